/*
 * Takes a photo with the CameraView library in picture mode without audio, saves it through
 * ImageUtils and opens CropActivity with the saved image's Uri under the extra "imageUri". Shots
 * from the front camera are mirrored horizontally before saving. The camera is opened in onResume
 * and closed in onPause. The BottomCameraRow drives the shutter, flash and facing through the
 * CameraRowListener callbacks.
 */
package ellezo.com.phocus.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;

import androidx.appcompat.app.AppCompatActivity;

import com.otaliastudios.cameraview.BitmapCallback;
import com.otaliastudios.cameraview.CameraListener;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.PictureResult;
import com.otaliastudios.cameraview.controls.Audio;
import com.otaliastudios.cameraview.controls.Facing;
import com.otaliastudios.cameraview.controls.Flash;
import com.otaliastudios.cameraview.controls.Mode;
import com.otaliastudios.cameraview.gesture.Gesture;
import com.otaliastudios.cameraview.gesture.GestureAction;

import ellezo.com.phocus.R;
import ellezo.com.phocus.crop.ImageUtils;
import ellezo.com.phocus.ui.BottomCameraRow;

public class CameraActivity extends AppCompatActivity implements BottomCameraRow.CameraRowListener {

    CameraView cameraView;
    private BottomCameraRow bottomCameraRow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);

        cameraView = (CameraView) findViewById(R.id.camera_view);
        cameraView.setMode(Mode.PICTURE);
        cameraView.setAudio(Audio.OFF);
        cameraView.mapGesture(Gesture.SCROLL_VERTICAL, GestureAction.EXPOSURE_CORRECTION); // Brightness
        cameraView.mapGesture(Gesture.TAP, GestureAction.AUTO_FOCUS); // Focus
        cameraView.mapGesture(Gesture.PINCH, GestureAction.ZOOM); // Pinch to zoom

        // Capture is asynchronous: takePicture leads to onPictureTaken, the result is decoded to a
        // Bitmap in a further callback, and only then is it saved and handed on.
        cameraView.addCameraListener(new CameraListener() {
            @Override
            public void onPictureTaken(PictureResult result) {
                result.toBitmap(
                        new BitmapCallback() {
                            @Override
                            public void onBitmapReady(Bitmap bitmap) {
                                // A front camera image is copied to a mutable ARGB_8888 bitmap and
                                // mirrored, so it is saved flipped left to right; back camera
                                // shots are saved as delivered.
                                if (cameraView.getFacing() == Facing.FRONT) {
                                    Bitmap imageWithReflection = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                                    imageWithReflection = applyReflection(imageWithReflection);
                                    Uri uri = ImageUtils.saveImage(imageWithReflection, CameraActivity.this);
                                    sendFileToBoard(uri);

                                } else {
                                    Uri uri = ImageUtils.saveImage(bitmap, CameraActivity.this);
                                    sendFileToBoard(uri);
                                }
                            }
                        });
            }
        });

        bottomCameraRow = (BottomCameraRow) findViewById(R.id.bottom_camera_row);
        bottomCameraRow.setCameraRowListener(this);

    }

    /**
     * preScale(-1, 1) negates x, so createBitmap with this matrix mirrors the image left to right.
     * Filtering is off, and the density is set to the default of 160 dpi.
     */
    public Bitmap applyReflection(Bitmap bitmap){
        Matrix matrix = new Matrix();
        matrix.preScale(-1,1);
        Bitmap reflectedImage = Bitmap.createBitmap(bitmap, 0,0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
        reflectedImage.setDensity(DisplayMetrics.DENSITY_DEFAULT);
        return reflectedImage;
    }

    private void sendFileToBoard(Uri uri) {
        Intent intent = new Intent(CameraActivity.this, CropActivity.class);
        // Uri is Parcelable, so putExtra stores it directly under the "imageUri" key.
        intent.putExtra("imageUri", uri);
        startActivity(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The camera is opened here and closed in onPause, so it is held only while the activity
        // is in the foreground; the row listener is set again on each resume.
        cameraView.open();
        bottomCameraRow.setCameraRowListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        cameraView.close();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cameraView.destroy();
    }

    @Override
    public void onTakePicture() {
        cameraView.takePicture();
    }

    @Override
    public void onFlashTapped(String method) {
        // Only "OFF", "ON" and "AUTO" change the flash; any other string is ignored, and a null
        // one fails on equals.
        if (method.equals("OFF")) {
            cameraView.setFlash(Flash.OFF);
        } else if (method.equals("ON")) {
            cameraView.setFlash(Flash.ON);
        } else if (method.equals("AUTO")) {
            cameraView.setFlash(Flash.AUTO);
        }
    }

    @Override
    public void onCameraFacingChanged() {
        System.out.println("onCameraFacingChanged");
        // Toggles between back and front; any other facing is left as it is.
        if (cameraView.getFacing() == Facing.BACK) {
            cameraView.setFacing(Facing.FRONT);
        }else if (cameraView.getFacing() == Facing.FRONT) {
            cameraView.setFacing(Facing.BACK);
        }
    }


}
