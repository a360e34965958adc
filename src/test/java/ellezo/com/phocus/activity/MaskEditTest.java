/*
 * Robolectric tests for mask editing on the board screen. `masked` counts the non-zero pixels of
 * the board's mask with OpenCV. `stroke` drives a touch sequence on the mask view group and drains
 * the main looper, and `click` presses a view and drains it too. Tests start from
 * `BoardTest.open`, enter brush mode and compare mask pixel counts across strokes, undo and redo,
 * the eraser, brush sizes and the magic wand. The last test checks which buttons and rows each
 * mode shows.
 */
package ellezo.com.phocus.activity;

import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.robolectric.RobolectricTestRunner;

import ellezo.com.phocus.Photos;
import ellezo.com.phocus.R;
import ellezo.com.phocus.Start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MaskEditTest {

    static int masked(BoardActivity board) {
        // `Core.countNonZero` accepts only single-channel Mats, so `getMask` must return one here.
        return Core.countNonZero(board.boardUIHandler.getMask());
    }

    /** A stroke across the mask; its history copy is made when the finger lifts. */
    static void stroke(BoardActivity board, String... points) {
        Start.touch(board.findViewById(R.id.mask_view_group), points);
        // The looper is drained so that work queued when the finger lifts has run before the mask
        // is counted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void click(BoardActivity board, int id) {
        board.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void brushPaintsEraserClearsAndUndoRedoStepThroughStrokes() throws Exception {
        BoardActivity board = BoardTest.open();
        click(board, R.id.brush_button);
        int empty = masked(board);
        stroke(board, "0.2:0.5", "0.5:0.5", "0.8:0.5");
        int painted = masked(board);
        // A horizontal stroke across the middle must add more than 100 masked pixels.
        assertTrue(painted > empty + 100);

        click(board, R.id.undo_button);
        // Undo returns to the empty count within 50. Redo must come back within a tenth of the
        // painted count; for example, 3000 allows 2700 to 3300.
        assertEquals(empty, masked(board), 50);
        click(board, R.id.redo_button);
        assertEquals(painted, masked(board), painted / 10);

        click(board, R.id.eraser_button);
        stroke(board, "0.2:0.5", "0.5:0.5", "0.8:0.5");
        // Erasing along the same line must leave under half of the painted pixels.
        assertTrue(masked(board) < painted / 2);
    }

    @Test
    public void aTapPaintsADot() throws Exception {
        BoardActivity board = BoardTest.open();
        click(board, R.id.brush_button);
        int empty = masked(board);
        stroke(board, "0.5:0.5");
        // A single touch point with no movement still paints a spot of more than 100 pixels.
        assertTrue(masked(board) > empty + 100);
    }

    @Test
    public void brushSizeSetsTheStrokeWidth() throws Exception {
        BoardActivity board = BoardTest.open();
        click(board, R.id.brush_button);
        SeekBar bar = board.findViewById(R.id.seekbar_settings);
        bar.setProgress(10);
        stroke(board, "0.2:0.3", "0.5:0.3", "0.8:0.3");
        int thin = masked(board);
        bar.setProgress(60);
        stroke(board, "0.2:0.7", "0.5:0.7", "0.8:0.7");
        // The first stroke stays in the mask, so the thick stroke is measured as the increase. The
        // two strokes sit at different heights so they do not overlap.
        int thick = masked(board) - thin;
        // Progress 60 over progress 10 makes an expected ratio of 6 with a tolerance of 1.5. For
        // example, a thin count of 400 allows a thick count from 1800 to 3000.
        assertEquals(6.0, (double) thick / thin, 1.5);
    }

    @Test
    public void leavingTheBrushRendersTheNewMaskAndTheWandRefinesIt() throws Exception {
        final BoardActivity board = BoardTest.open();
        click(board, R.id.brush_button);
        SeekBar bar = board.findViewById(R.id.seekbar_settings);
        bar.setProgress(80);
        stroke(board, "0.35:0.5", "0.5:0.5", "0.65:0.5");
        // The Mat painted by hand is kept to compare against what the wand and the render leave
        // behind.
        final Mat painted = board.boardUIHandler.getMask();
        board.findViewById(R.id.magic_wand_button).performClick();
        // The wand shows the loading row while it works, so the test waits for the row to be
        // hidden.
        Photos.waitFor(() -> board.boardUIHandler.rowLoading.getVisibility() == View.GONE);
        Mat smart = board.boardUIHandler.getMask();
        // The refined mask keeps the painted mask's size and is not empty.
        assertEquals(painted.size(), smart.size());
        assertTrue(Core.countNonZero(smart) > 0);

        // Pressing the brush again leaves brush mode and must produce a new render.
        BoardTest.render(board, () -> board.findViewById(R.id.brush_button).performClick());
        assertNotSame(painted, board.phocusEffect.getMask());
        // The effect then holds a different Mat, sized like the full board image.
        assertEquals(board.image.size(), board.phocusEffect.getMask().size());
    }

    @Test
    public void brushAndEraserAreNeverBothOnAndSwitchTheButtons() throws Exception {
        BoardActivity board = BoardTest.open();
        BoardUIHandler ui = board.boardUIHandler;
        click(board, R.id.brush_button);
        // In brush mode, undo and the wand are shown, while export and the thumbnails are GONE.
        assertEquals(ui.STATE_OPEN, ui.brushButton.getTag());
        assertEquals(View.VISIBLE, ui.undoButton.getVisibility());
        assertEquals(View.VISIBLE, ui.magicWandButton.getVisibility());
        assertEquals(View.GONE, ui.exportButton.getVisibility());
        assertEquals(View.GONE, ui.thumbnailRow.getVisibility());

        click(board, R.id.eraser_button);
        assertEquals(ui.STATE_OPEN, ui.eraserButton.getTag());
        assertEquals(ui.STATE_CLOSED, ui.brushButton.getTag());
        // Switching to the eraser closes the brush, keeps the thumbnails INVISIBLE rather than
        // GONE, and sets the mask view mode to 10.
        assertEquals(View.INVISIBLE, ui.thumbnailRow.getVisibility());
        assertEquals(10, ui.maskViewGroup.maskView.getMode());

        // Pressing the eraser again ends mask editing. Redo turns INVISIBLE, the wand GONE, export
        // and the thumbnails come back, and the mode becomes 12.
        click(board, R.id.eraser_button);
        assertEquals(ui.STATE_CLOSED, ui.eraserButton.getTag());
        assertEquals(View.INVISIBLE, ui.redoButton.getVisibility());
        assertEquals(View.GONE, ui.magicWandButton.getVisibility());
        assertEquals(View.VISIBLE, ui.exportButton.getVisibility());
        assertEquals(View.VISIBLE, ui.thumbnailRow.getVisibility());
        assertEquals(12, ui.maskViewGroup.maskView.getMode());
    }
}
