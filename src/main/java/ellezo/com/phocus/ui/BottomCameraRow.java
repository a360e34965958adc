/*
 * Bar of camera controls that inflates bottom_camera_row and forwards its three buttons to one
 * CameraRowListener: shutter taps go to onTakePicture, facing taps to onCameraFacingChanged, and
 * each flash mode change, as the new mode string, to onFlashTapped. Every constructor runs init,
 * so the buttons are wired however the view is created.
 */
package ellezo.com.phocus.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import ellezo.com.phocus.R;

public class BottomCameraRow extends RelativeLayout {

    public interface CameraRowListener {
        void onTakePicture();
        void onFlashTapped(String mode);
        void onCameraFacingChanged();
    }

    FlashButton flashButton;
    ImageButton shutterButton;
    ImageButton facingButton;
    CameraRowListener cameraRowListener;

    /**
     * The handlers call the listener with no null check, so it must be set before the user can tap
     * any button.
     */
    public void setCameraRowListener(CameraRowListener cameraRowListener) {
        this.cameraRowListener = cameraRowListener;
    }

    public BottomCameraRow(Context context) {
        super(context);
        init();
    }

    public BottomCameraRow(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BottomCameraRow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.bottom_camera_row, this);
        flashButton = findViewById(R.id.flashButton);
        shutterButton = findViewById(R.id.shutterButton);
        // Clips the shutter's drawing to its outline, the shape of its background.
        shutterButton.setClipToOutline(true);
        facingButton = findViewById(R.id.cameraFacingButton);
        facingButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                cameraRowListener.onCameraFacingChanged();
            }
        });

        flashButton.setFlashModeListener(new FlashButton.FlashModeListener() {
            @Override
            public void OnModeChanged(String mode) {
                cameraRowListener.onFlashTapped(mode);
            }
        });

        shutterButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                cameraRowListener.onTakePicture();
            }
        });

    }
}
