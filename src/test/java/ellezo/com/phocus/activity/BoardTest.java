/*
 * Robolectric tests for the board screen, where a generated photo is rendered in one of several
 * modes. `open` builds a BoardActivity from an intent carrying a 160x120 photo and blocks until
 * the first output bitmap exists and the loading row is hidden. `render` runs a UI action and
 * blocks until `outputBitmap` is replaced by a different object. CurveTest and MaskEditTest reuse
 * both helpers, so their tests also start from an idle, rendered board.
 */
package ellezo.com.phocus.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ellezo.com.phocus.Photos;
import ellezo.com.phocus.R;
import ellezo.com.phocus.crop.ImageUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BoardTest {

    /** Opens the board the way the crop screen does and waits for the first render. */
    static BoardActivity open() throws Exception {
        Intent intent = new Intent().putExtra("imageUri", Photos.make(160, 120, true));
        final BoardActivity board = Robolectric.buildActivity(BoardActivity.class, intent).setup().visible().get();
        // The input bitmap is asserted straight after setup, before any wait, so it must already
        // be decoded by then; only the output render is waited for.
        assertNotNull(board.boardUIHandler.inputBitmap);
        // Waiting on both the bitmap and the hidden loading row means the returned board is idle,
        // and `render` then detects a new frame against this first bitmap.
        Photos.waitFor(() -> board.boardUIHandler.outputBitmap != null && board.boardUIHandler.rowLoading.getVisibility() == View.GONE);
        return board;
    }

    static Bitmap render(final BoardActivity board, Runnable action) throws Exception {
        // The wait below compares references, not pixels, so an action that redraws into the same
        // Bitmap object would never satisfy the condition.
        final Bitmap before = board.boardUIHandler.outputBitmap;
        action.run();
        Photos.waitFor(() -> board.boardUIHandler.outputBitmap != before);
        return board.boardUIHandler.outputBitmap;
    }

    @Test
    public void opensWithThePhotoThenEightThumbnailsAndATapRendersThatMode() throws Exception {
        final BoardActivity board = open();
        // Eight children are expected, and tapping child 2 below must leave the effect in mode 2,
        // so child index and mode number match at least there.
        assertEquals(8, board.boardUIHandler.thumbnailRow.getChildCount());
        // The output keeps the source width of 160, so the render is not scaled down.
        assertEquals(160, board.boardUIHandler.outputBitmap.getWidth());

        Bitmap mono = render(board, () -> board.boardUIHandler.thumbnailRow.getChildAt(2).performClick());
        assertEquals(2, board.phocusEffect.getMode());
        assertEquals(160, mono.getWidth());
        // The centre of the 160x120 render is sampled; red, green and blue within 2 of each other
        // mean a grey pixel, allowing for rounding.
        int c = mono.getPixel(80, 60);
        assertEquals(Color.red(c), Color.green(c), 2);
        assertEquals(Color.green(c), Color.blue(c), 2);
    }

    @Test
    public void settingsBarReRendersTheDefaultModeAndOnlyStoresForOthers() throws Exception {
        final BoardActivity board = open();
        final SeekBar bar = board.findViewById(R.id.seekbar_settings);
        Bitmap blurred = render(board, () -> {
            // `setProgress` alone does not call `onStopTrackingTouch`, so the listener is invoked
            // by hand; the render waited for comes from that call.
            bar.setProgress(80);
            shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        });
        // The blur size follows the progress value directly, so 80 becomes 80.
        assertEquals(80, board.phocusEffect.getBlurSize());
        assertNotNull(blurred);

        render(board, () -> board.boardUIHandler.thumbnailRow.getChildAt(4).performClick());
        // This is the mode 4 frame; it is kept so the identity check below can show that no new
        // render replaced it.
        Bitmap fade = board.boardUIHandler.outputBitmap;
        bar.setProgress(10);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        // The main looper is drained so that any main-thread work queued by the stop-touch call
        // has run before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(10, board.phocusEffect.getBlurSize());
        // The value 10 is stored, but the bitmap is the same object, so outside the default mode
        // the bar does not trigger a re-render.
        assertSame(fade, board.boardUIHandler.outputBitmap);
    }

    @Test
    public void phocusButtonShowsAndHidesTheThumbnails() throws Exception {
        BoardActivity board = open();
        View row = board.findViewById(R.id.thumbnail_row);
        board.findViewById(R.id.phocus_button).performClick();
        assertEquals(View.GONE, row.getVisibility());
        // Each click flips the row: the first hides it with GONE and the second shows it again.
        board.findViewById(R.id.phocus_button).performClick();
        assertEquals(View.VISIBLE, row.getVisibility());
    }

    @Test
    public void exportSavesTheRenderAndOpensTheEditScreen() throws Exception {
        BoardActivity board = open();
        board.findViewById(R.id.export_button).performClick();
        Intent edit = shadowOf(board).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), edit.getComponent().getClassName());
        // The saved photo comes back under the same "imageUri" extra that the other screens read.
        Uri saved = edit.getParcelableExtra("imageUri");
        Bitmap file = ImageUtils.getBitmapFromUri(board, saved);
        Bitmap shown = board.boardUIHandler.outputBitmap;
        assertEquals(shown.getWidth(), file.getWidth());
        assertEquals(shown.getPixel(40, 30), file.getPixel(40, 30));
        // Width and the pixel at (40, 30) must match exactly, while `assertNotSame` shows the file
        // was decoded anew rather than being the shown bitmap itself.
        assertNotSame(shown, file);
    }
}
