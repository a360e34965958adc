/*
 * Robolectric tests for the camera screen, with DeviceCamera installed as a shadow that feeds a
 * fixed scene. `open` paints a 64x48 scene, red on the left half and blue on the right, then
 * installs it and grants the camera permission. It then reaches CameraActivity through the home
 * screen's camera button and pushes previews into the CameraView. `shoot` presses the shutter,
 * waits for the crop screen to be started and decodes the photo handed to it. Because the scene is
 * split left and right, a mirrored shot swaps the two colours, which is how the front-camera test
 * detects mirroring.
 */
package ellezo.com.phocus.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;

import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.controls.Facing;
import com.otaliastudios.cameraview.controls.Flash;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import ellezo.com.phocus.DeviceCamera;
import ellezo.com.phocus.Photos;
import ellezo.com.phocus.R;
import ellezo.com.phocus.crop.ImageUtils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceCamera.class)
public class CameraTest {

    /** The camera sees a red left half and a blue right half. */
    static CameraActivity open() throws Exception {
        Bitmap scene = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        scene.eraseColor(Color.RED);
        // Columns 32 to 63 of all 48 rows turn blue, so columns 0 to 31 stay red.
        for (int y = 0; y < 48; y++) {
            for (int x = 32; x < 64; x++) {
                scene.setPixel(x, y, Color.BLUE);
            }
        }
        DeviceCamera.install(scene);
        // The permission is granted on the application before the home screen is built. The
        // assertion below then expects the camera button to start CameraActivity directly.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        FirstActivity home = Robolectric.buildActivity(FirstActivity.class).setup().get();
        home.findViewById(R.id.home_camera).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), intent.getComponent().getClassName());
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, intent).setup().visible().get();
        DeviceCamera.showPreviews(camera.findViewById(R.id.camera_view));
        // The condition is never true, so the call only spends the given span, giving the pushed
        // previews time to reach the camera view.
        Photos.waitFor(() -> false, 1000);
        return camera;
    }

    static Bitmap shoot(final CameraActivity camera) throws Exception {
        camera.findViewById(R.id.shutterButton).performClick();
        // `peekNextStartedActivity` leaves the intent queued, so the next line can still take it
        // with `getNextStartedActivity`.
        Photos.waitFor(() -> shadowOf(camera).peekNextStartedActivity() != null);
        Intent crop = shadowOf(camera).getNextStartedActivity();
        assertEquals(CropActivity.class.getName(), crop.getComponent().getClassName());
        return ImageUtils.getBitmapFromUri(camera, (Uri) crop.getParcelableExtra("imageUri"));
    }

    /**
     * Only red and blue are compared, each within 40. That still separates pure red (255, 0) from
     * pure blue (0, 255) by a wide margin while tolerating small colour shifts.
     */
    static void near(int expected, int actual) {
        assertEquals(Color.red(expected), Color.red(actual), 40);
        assertEquals(Color.blue(expected), Color.blue(actual), 40);
    }

    @Test
    public void aBackCameraShotIsSavedAsItIsAndOpensTheCropScreen() throws Exception {
        Bitmap saved = shoot(open());
        // A width of 64 matches the scene, so the shot is saved unscaled. The pixel at x = 8 lies
        // in the red half and x = 56 in the blue half.
        assertEquals(64, saved.getWidth());
        near(Color.RED, saved.getPixel(8, 24));
        near(Color.BLUE, saved.getPixel(56, 24));
    }

    @Test
    public void aFrontCameraShotIsMirroredAndFacingToggles() throws Exception {
        CameraActivity camera = open();
        CameraView view = camera.findViewById(R.id.camera_view);
        camera.findViewById(R.id.cameraFacingButton).performClick();
        assertEquals(Facing.FRONT, view.getFacing());
        // After switching to the front camera, previews are pushed into the same view again and
        // given time, as in `open`.
        DeviceCamera.showPreviews(view);
        Photos.waitFor(() -> false, 1000);
        Bitmap saved = shoot(camera);
        // Mirroring maps x = 8 to 63 - 8 = 55, which is in the blue half, so the colours swap.
        near(Color.BLUE, saved.getPixel(8, 24));
        near(Color.RED, saved.getPixel(56, 24));

        // A second press returns to the back camera, so the button toggles between the two.
        camera.findViewById(R.id.cameraFacingButton).performClick();
        assertEquals(Facing.BACK, view.getFacing());
    }

    @Test
    public void flashCyclesAutoOnOffAuto() throws Exception {
        CameraActivity camera = open();
        CameraView view = camera.findViewById(R.id.camera_view);
        android.widget.TextView label = camera.findViewById(R.id.flashTextView);
        // Flash starts at AUTO, and the label shows the enum name of the current mode.
        assertEquals("AUTO", label.getText().toString());
        Flash[] expected = {Flash.ON, Flash.OFF, Flash.AUTO};
        for (Flash flash : expected) {
            camera.findViewById(R.id.flashButton).performClick();
            // The main looper is drained after each press so that queued UI updates have run
            // before the label and the view are read.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(flash.name(), label.getText().toString());
            assertEquals(flash, view.getFlash());
        }
    }
}
