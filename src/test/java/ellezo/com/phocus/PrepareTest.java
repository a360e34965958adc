/*
 * Robolectric tests of the photo preparation screen, which turns and mirrors the photo named by
 * its uri extra and, on the tick, saves it and opens the editor with the saved file's Uri. shown()
 * reads the bitmap in the big image view, and saved() waits for the editor intent. Further tests
 * cover a start with no photo, a save that fails because a plain file takes the Phocus folder's
 * name, and the tutorial, whose prompts are answered with touches.
 */
package ellezo.com.phocus;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import ellezo.com.phocus.Activities.MainActivity;
import ellezo.com.phocus.activity.FirstActivity;
import ellezo.com.phocus.crop.ImageUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PrepareTest {

    static Bitmap shown(PrepareActivity prepare) {
        return ((BitmapDrawable) ((ImageView) prepare.findViewById(R.id.imageBig)).getDrawable()).getBitmap();
    }

    static Intent saved(final PrepareActivity prepare) throws Exception {
        // Saving finishes off the main thread, so the looper is driven until an activity start is
        // recorded, for up to 30 seconds.
        Photos.waitFor(() -> shadowOf(prepare).peekNextStartedActivity() != null);
        Intent main = shadowOf(prepare).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        return main;
    }

    @Test
    public void rotateAndMirrorTurnThePhotoAndTheTickOpensTheEditorWithIt() throws Exception {
        Uri photo = Photos.make(160, 120);
        Bitmap source = ImageUtils.getBitmapFromUri(org.robolectric.RuntimeEnvironment.getApplication(), photo);
        PrepareActivity prepare = Robolectric.buildActivity(PrepareActivity.class, new Intent().putExtra("uri", photo.toString())).setup().get();
        prepare.findViewById(R.id.rotateLeft).performClick();
        // A quarter turn swaps the sides, so the 160 by 120 photo is shown 120 pixels wide.
        assertEquals(120, shown(prepare).getWidth());
        // The turned photo's top-left pixel comes from the source's bottom-left pixel, (0, 119).
        assertEquals(source.getPixel(0, 119), shown(prepare).getPixel(0, 0));
        prepare.findViewById(R.id.rotateRight).performClick();
        prepare.findViewById(R.id.mirrorButton).performClick();
        // Turning right undoes the left turn; mirroring then brings the source's top-right pixel,
        // (159, 0), to the top-left.
        assertEquals(source.getPixel(159, 0), shown(prepare).getPixel(0, 0));

        prepare.findViewById(R.id.tick).performClick();
        Bitmap file = ImageUtils.getBitmapFromUri(prepare, saved(prepare).getData());
        // The saved file keeps the original 160 by 120 size, since the two turns cancel out.
        assertEquals(160, file.getWidth());
        assertEquals(120, file.getHeight());
    }

    @Test
    public void withoutAPhotoTheHomeScreenOpensWithTheError() {
        PrepareActivity prepare = Robolectric.buildActivity(PrepareActivity.class).setup().get();
        assertEquals(FirstActivity.class.getName(), shadowOf(prepare).getNextStartedActivity().getComponent().getClassName());
        assertEquals("There is an error occured while choosing photos !", ShadowToast.getTextOfLatestToast());
        assertTrue(prepare.isFinishing());
    }

    @Test
    public void aFailedSaveShowsTheErrorAndOpensNoEditor() throws Exception {
        File storage = Environment.getExternalStorageDirectory();
        storage.mkdirs();
        assertTrue(new File(storage, "Phocus").createNewFile());   // the photo folder cannot be made
        final PrepareActivity prepare = Robolectric.buildActivity(PrepareActivity.class,
                new Intent().putExtra("uri", Photos.make(160, 120).toString())).setup().get();
        prepare.findViewById(R.id.tick).performClick();
        // The wait ends once the tick is enabled again after the failed save.
        Photos.waitFor(() -> prepare.findViewById(R.id.tick).isEnabled());
        assertNull(shadowOf(prepare).getNextStartedActivity());
        assertEquals("Something went wrong!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theTutorialLoadsItsPhotoAndWalksItsPromptsToTheTick() throws Exception {
        PrepareActivity prepare = Robolectric.buildActivity(PrepareActivity.class, new Intent().setType("Tutorial")).setup().visible().get();
        // The tutorial supplies its own 240-pixel-wide photo, and its controls start out disabled.
        assertEquals(240, shown(prepare).getWidth());
        assertFalse(prepare.findViewById(R.id.tick).isEnabled());
        assertFalse(prepare.findViewById(R.id.rotateLeft).isEnabled());
        for (int id : new int[]{R.id.rotateLeft, R.id.rotateRight, R.id.mirrorButton, R.id.tick}) {
            // Each prompt gets 500 ms of looper time and frames (10 steps of 50 ms) to appear
            // before its view is touched at the centre.
            for (int i = 0; i < 10; i++) {
                Photos.waitFor(() -> false, 50);
                Start.frame(prepare.getWindow().getDecorView());
            }
            Start.touch(prepare.findViewById(id), "0.5:0.5");
        }
        // The editor intent keeps the Tutorial type.
        assertEquals("Tutorial", saved(prepare).getType());
    }
}
