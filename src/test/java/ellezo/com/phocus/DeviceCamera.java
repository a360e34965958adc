/*
 * Robolectric shadow for android.hardware.Camera: install() encodes a bitmap to JPEG bytes kept in
 * a static field and registers two cameras with camcorder profiles. showPreviews() fires the
 * surface-available callback on every TextureView that has a listener. takePicture() then delivers
 * the stored bytes to the JPEG callback at once. install() has to run before a picture is taken,
 * or the callback receives null.
 */
package ellezo.com.phocus;

import android.hardware.Camera;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;

/**
 * Stand-in for the camera device (Robolectric's camera hands out empty pictures): a shot delivers
 * the JPEG bytes of the scene set here.
 */
@Implements(Camera.class)
public class DeviceCamera extends ShadowCamera {
    /**
     * Static, so every shadowed camera shares it, and it keeps its value between tests until
     * install() overwrites it.
     */
    public static byte[] scene;

    /** A back (0) and a front (1) camera whose pictures show the given scene. */
    public static void install(Bitmap picture) {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // Quality 100 keeps the delivered picture as close to the bitmap as JPEG allows.
        picture.compress(Bitmap.CompressFormat.JPEG, 100, jpeg);
        scene = jpeg.toByteArray();
        // Id 0 is the back camera and id 1 the front.
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id == 0 ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
            ShadowCamera.addCameraInfo(id, info);
            for (int quality = CamcorderProfile.QUALITY_LOW; quality <= CamcorderProfile.QUALITY_2160P; quality++) {
                // Adds a profile for each quality constant from QUALITY_LOW to QUALITY_2160P, all
                // with the same 640x480 H.264 and AAC settings, so any quality the app looks up is
                // found.
                ShadowCamcorderProfile.addProfile(id, quality, ShadowCamcorderProfile.createProfile(
                        30, MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264, 2000000, 30, 640, 480,
                        MediaRecorder.AudioEncoder.AAC, 128000, 44100, 2, quality));
            }
        }
    }

    /** The host hands each camera preview its surface, as the display does on a device. */
    public static void showPreviews(View view) {
        // Math.max(1, ...) keeps the reported size positive for a view not yet laid out, whose
        // width and height are still 0; a TextureView is not searched further.
        if (view instanceof TextureView && ((TextureView) view).getSurfaceTextureListener() != null) {
            ((TextureView) view).getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(false), Math.max(1, view.getWidth()), Math.max(1, view.getHeight()));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                showPreviews(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    @Implementation
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                               Camera.PictureCallback postview, Camera.PictureCallback jpeg) {
        // Both callbacks run at once on the calling thread; raw and postview are never called.
        if (shutter != null) {
            shutter.onShutter();
        }
        if (jpeg != null) {
            // The Camera argument is null, so a callback that uses it would fail.
            jpeg.onPictureTaken(scene, null);
        }
    }
}
