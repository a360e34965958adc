/*
 * Layer over the camera preview that holds a ModeShower set to camera use and a
 * LightingOverlayView. When the ModeShower reports a new mode, the overlay is updated first and
 * then the outer ModeListener is told. A gesture detector is built with a listener that claims
 * down and fling events.
 */
package ellezo.com.phocus.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import androidx.core.view.GestureDetectorCompat;

import ellezo.com.phocus.R;

public class CameraModeController extends RelativeLayout {
    private GestureDetectorCompat mDetector;

    LightingOverlayView lightingOverlayView;
    public ModeShower modeShower;
    ModeListener modeListener;

    public void setModeListener(ModeListener modeListener) {
        this.modeListener = modeListener;
    }

    public CameraModeController(Context context) {
        super(context);
        init();
    }

    public CameraModeController(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CameraModeController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.camera_controller_layout, this);
        modeShower = findViewById(R.id.modeShower);
        modeShower.setIsCamera(true);
        lightingOverlayView = findViewById(R.id.lightingOverlayView);
        mDetector = new GestureDetectorCompat(getContext(),new GestureListener());
        modeShower.setModeListener(new ModeListener() {
            @Override
            public void onModeChanged(Integer mode) {
                lightingOverlayView.setMode(mode);
                // No null check here: setModeListener must run before the first mode change.
                modeListener.onModeChanged(mode);
            }
        });
    }

    class GestureListener extends GestureDetector.SimpleOnGestureListener {
        private static final String DEBUG_TAG = "Gestures";


        /**
         * Returning true for onDown lets a view that returns the detector's result keep receiving
         * the rest of the gesture.
         */
        @Override
        public boolean onDown(MotionEvent event) {
            return true;
        }

        @Override
        public boolean onFling(MotionEvent event1, MotionEvent event2,
                               float velocityX, float velocityY) {
            // Claims every fling without acting on it.
            return true;
        }
    }
}
