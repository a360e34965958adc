/*
 * Robolectric tests for the curve panel on the board screen. Each test opens a rendered board
 * through `BoardTest.open`. `click` presses a view and drains the main looper so queued UI work
 * has run before any assertion, and `panel` looks up the CurveFragment by its "CURVE" tag. The
 * tests cover showing and hiding the panel along with the rows it replaces, the mode sequence
 * driven by the two buttons, separate saved curves per mode, and the re-render after a drag.
 */
package ellezo.com.phocus.activity;

import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.core.Point;
import org.robolectric.RobolectricTestRunner;

import ellezo.com.phocus.Fragments.CurveFragment;
import ellezo.com.phocus.Fragments.CurveView;
import ellezo.com.phocus.Photos;
import ellezo.com.phocus.R;
import ellezo.com.phocus.Start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CurveTest {

    static CurveFragment panel(BoardActivity board) {
        return (CurveFragment) board.getSupportFragmentManager().findFragmentByTag("CURVE");
    }

    static void click(BoardActivity board, int id) {
        board.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void curveButtonShowsThePanelAndAgainHidesItAndRestoresTheRows() throws Exception {
        BoardActivity board = BoardTest.open();
        click(board, R.id.curve_button);
        assertFalse(panel(board).isHidden());
        // While the panel is shown, the thumbnail and settings rows are GONE and the settings
        // button is tagged as closed.
        assertEquals(View.GONE, board.findViewById(R.id.thumbnail_row).getVisibility());
        assertEquals(View.GONE, board.findViewById(R.id.row_settings).getVisibility());
        assertEquals(board.boardUIHandler.STATE_CLOSED, board.findViewById(R.id.settings_button).getTag());

        click(board, R.id.curve_button);
        // A second press hides the panel and brings back both the thumbnail row and the top row.
        assertTrue(panel(board).isHidden());
        assertEquals(View.VISIBLE, board.findViewById(R.id.thumbnail_row).getVisibility());
        assertEquals(View.VISIBLE, board.findViewById(R.id.table_row_top).getVisibility());
    }

    @Test
    public void theTwoButtonsPickAllBackgroundOrForeground() throws Exception {
        BoardActivity board = BoardTest.open();
        click(board, R.id.curve_button);
        CurveView chart = board.findViewById(R.id.chart);
        // The mode starts at FOREGROUND. The background button leads to ALL, the foreground button
        // from ALL leads to BACKGROUND, and the background button from BACKGROUND leads to ALL
        // again.
        assertEquals(CurveFragment.CURVE_MODE_FOREGROUND, chart.getCurveMode());
        click(board, R.id.backgroundButton);
        assertEquals(CurveFragment.CURVE_MODE_ALL, chart.getCurveMode());
        click(board, R.id.foregroundButton);
        assertEquals(CurveFragment.CURVE_MODE_BACKGROUND, chart.getCurveMode());
        click(board, R.id.backgroundButton);
        assertEquals(CurveFragment.CURVE_MODE_ALL, chart.getCurveMode());
    }

    @Test
    public void aDragInAnotherModeLeavesTheSavedCurveAlone() throws Exception {
        BoardActivity board = BoardTest.open();
        click(board, R.id.curve_button);
        CurveView chart = board.findViewById(R.id.chart);
        Start.touch(chart, "0.5:0.5", "0.4:0.3");
        // The point is cloned so the later comparison uses its value at this moment, even if the
        // returned Point object changes afterwards.
        Point foreground = chart.getMiddlePoint().clone();
        click(board, R.id.backgroundButton);
        Start.touch(chart, "0.5:0.5", "0.6:0.7");
        // From ALL, another background press returns to FOREGROUND. That mode's middle point must
        // equal the copy, so the drag made in ALL was not saved into it.
        click(board, R.id.backgroundButton);
        assertEquals(CurveFragment.CURVE_MODE_FOREGROUND, chart.getCurveMode());
        assertEquals(foreground, chart.getMiddlePoint());
    }

    @Test
    public void draggingTheMidPointReRendersThePhoto() throws Exception {
        final BoardActivity board = BoardTest.open();
        click(board, R.id.curve_button);
        // The test works in ALL mode, where the drag must change the rendered photo.
        click(board, R.id.backgroundButton);
        Bitmap before = board.boardUIHandler.outputBitmap;
        Bitmap brighter = BoardTest.render(board, () -> Start.touch(board.findViewById(R.id.chart), "0.5:0.5", "0.45:0.3", "0.4:0.25"));
        // Pulling the middle point up and to the left must raise the mean, sampled with argument
        // 8, by more than 20.
        assertTrue(Photos.mean(brighter, 8) > Photos.mean(before, 8) + 20);
    }
}
