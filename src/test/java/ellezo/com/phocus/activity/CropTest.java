/*
 * Robolectric tests for the crop screen. `open` builds CropActivity from an intent carrying a
 * photo uri. `ok` presses the ok button, drains the main looper, asserts that BoardActivity was
 * started and decodes the photo passed under "imageUri". The tests cover rotating both ways,
 * cropping by dragging, repeated crop presses, cancelling, and the home-screen pick flow that
 * hands a chosen uri to the crop screen.
 */
package ellezo.com.phocus.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ellezo.com.phocus.Photos;
import ellezo.com.phocus.R;
import ellezo.com.phocus.Start;
import ellezo.com.phocus.crop.ImageUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CropTest {

    static CropActivity open(Uri photo) {
        return Robolectric.buildActivity(CropActivity.class, new Intent().putExtra("imageUri", photo)).setup().visible().get();
    }

    /** Presses ok and reads the photo handed to the board. */
    static Bitmap ok(CropActivity crop) {
        crop.findViewById(R.id.ok_button).performClick();
        // The looper is drained so the board intent has been started before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent board = shadowOf(crop).getNextStartedActivity();
        assertEquals(BoardActivity.class.getName(), board.getComponent().getClassName());
        return ImageUtils.getBitmapFromUri(crop, (Uri) board.getParcelableExtra("imageUri"));
    }

    @Test
    public void rotateTurnsThePhoto() throws Exception {
        Uri photo = Photos.make(160, 120);
        Bitmap source = ImageUtils.getBitmapFromUri(org.robolectric.RuntimeEnvironment.getApplication(), photo);
        CropActivity crop = open(photo);
        crop.findViewById(R.id.flip_to_right).performClick();
        Bitmap right = ok(crop);
        // Turning a 160x120 photo right gives 120x160. The source's bottom-left pixel (0, 119)
        // lands at the top left, which is a clockwise turn.
        assertEquals(120, right.getWidth());
        assertEquals(160, right.getHeight());
        assertEquals(source.getPixel(0, 119), right.getPixel(0, 0));

        // A fresh activity built from the same uri starts from the unrotated photo, so the left
        // turn is tested on its own.
        crop = open(photo);
        crop.findViewById(R.id.flip_to_left).performClick();
        // A left turn brings the source's top-right pixel (159, 0) to the top left, which is
        // counter-clockwise.
        assertEquals(source.getPixel(159, 0), ok(crop).getPixel(0, 0));
    }

    @Test
    public void okCropsToTheFrameAndOpensTheBoard() throws Exception {
        CropActivity crop = open(Photos.make(160, 120));
        // The drag runs from "0.0:0.5" to "0.5:0.5". The expected crop keeps about 80 of 160
        // columns (within 2) and all 120 rows, so only the frame's left side moved.
        Start.touch(crop.findViewById(R.id.cropImageView), "0.0:0.5", "0.25:0.5", "0.5:0.5");
        Bitmap cropped = ok(crop);
        assertEquals(80, cropped.getWidth(), 2);
        assertEquals(120, cropped.getHeight());
    }

    @Test
    public void pressingCropTwiceThenOkStillOpensTheBoard() throws Exception {
        CropActivity crop = open(Photos.make(160, 120));
        crop.findViewById(R.id.crop).performClick();
        crop.findViewById(R.id.crop).performClick();
        // Two crop presses without moving the frame still give the full 160x120, and ok still
        // starts the board.
        Bitmap cropped = ok(crop);
        assertEquals(160, cropped.getWidth());
        assertEquals(120, cropped.getHeight());
    }

    @Test
    public void cancelCloses() throws Exception {
        CropActivity crop = open(Photos.make(160, 120));
        crop.findViewById(R.id.cancel_button).performClick();
        // Finishing is visible right after the click with no looper drain, so cancel finishes the
        // activity synchronously.
        assertTrue(crop.isFinishing());
    }

    @Test
    public void aPhotoPickedOnTheHomeScreenReachesTheCropScreen() throws Exception {
        FirstActivity home = Robolectric.buildActivity(FirstActivity.class).setup().get();
        home.findViewById(R.id.home_pick).performClick();
        Intent pick = shadowOf(home).getNextStartedActivity();
        // The picker is asked for any image type with GET_CONTENT.
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());

        Uri photo = Photos.make(40, 30);
        // The picker's reply is fed back to the home screen with the photo as data, and the home
        // screen must then start CropActivity with that same uri under "imageUri".
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
        Intent crop = shadowOf(home).getNextStartedActivity();
        assertEquals(CropActivity.class.getName(), crop.getComponent().getClassName());
        assertEquals(photo, crop.getParcelableExtra("imageUri"));
    }

}
