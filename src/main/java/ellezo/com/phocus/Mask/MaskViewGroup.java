/*
 * Inflates the mask_group layout, keeps its mask view and image view, and turns raw touch events
 * on the group into mask strokes. Down, move and up become touchStart, touchMove and touchUp on
 * the mask view, but only while no pinch is flagged and the mask view's mode isn't MODE_NONE.
 * After each forwarded touch-up, the mask is read back with getMask and passed to the
 * MaskListener. The scale callbacks only raise and clear the pinch flag, and each size change
 * copies the image view's layout params to the mask view.
 */
package ellezo.com.phocus.Mask;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import org.opencv.core.Mat;

import ellezo.com.phocus.R;

public class MaskViewGroup extends RelativeLayout implements ScaleGestureDetector.OnScaleGestureListener, MaskUpdateView.MaskUpdateViewListener {
    /**
     * Must be set before the first forwarded touch-up, since touchUp calls it without a null
     * check.
     */
    MaskListener maskListener;
    public MaskUpdateView maskView;
    ImageView imageView;
    public Bitmap imageBitmap;
    /**
     * While true, touches are not passed to the mask view.
     */
    Boolean isPinchDetected = false;

    public MaskViewGroup(Context context) {
        super(context);
        initiliazeViews();
    }

    public MaskViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        initiliazeViews();
    }

    public MaskViewGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initiliazeViews();
    }

    public MaskViewGroup(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initiliazeViews();
    }

    public void setMaskListener(MaskListener maskListener) {
        this.maskListener = maskListener;
    }

    private void initiliazeViews() {
        // Attaches the inflated children directly to this group before they are looked up.
        inflate(getContext(), R.layout.mask_group, this);
        maskView = findViewById(R.id.mask_view);
        maskView.setMaskUpdateViewListener(this);
        imageView = findViewById(R.id.image_view);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        // getAction is not masked, so multi-touch actions carrying pointer-index bits match no
        // case and are ignored, as is ACTION_CANCEL.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchStart(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                touchMove(x, y);
                break;
            case MotionEvent.ACTION_UP:
                touchUp();
                break;
        }
        // Returning true for every event keeps the group receiving the move and up events after a
        // down.
        return true;
    }

    private void touchStart(float x, float y) {
        // With MODE_NONE the stroke is never started, which keeps touchMove and touchUp from using
        // a missing path.
        if (!isPinchDetected && maskView.getMode() != MaskUpdateView.MODE_NONE) {
            maskView.touchStart(x, y);
            System.out.println("touching to mask");
        }
    }

    private void touchMove(float x, float y) {
        if (!isPinchDetected && maskView.getMode() != MaskUpdateView.MODE_NONE) {
            System.out.println("touching to mask");
            maskView.touchMove(x,y);
        }
    }

    private void touchUp() {
        if (!isPinchDetected && maskView.getMode() != MaskUpdateView.MODE_NONE) {
            maskView.touchUp();
            // Each forwarded stroke hands the listener a newly built 0/255 Mat.
            maskListener.onMaskChanged(maskView.getMask());
        }
    }


    public Bitmap getImageBitmap() {
        return imageBitmap;
    }

    public void setImageBitmap(Bitmap imageBitmap) {
        this.imageBitmap = imageBitmap;
        // Keeps the bitmap for getImageBitmap and also shows it in the image view.
        imageView.setImageBitmap(imageBitmap);
    }

    @Override
    public void onTouchDown(Point point) {

    }

    @Override
    public void onTouchUp(Point point) {

    }

    @Override
    public void onTouchMove(Point point) {

    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        isPinchDetected = true;
        return false;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        // Raises the flag as soon as a pinch starts, so later touch events in that gesture don't
        // draw on the mask.
        isPinchDetected = true;
        return false;

    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        // Lowering the flag lets the next touch-down start a stroke again.
        isPinchDetected = false;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Gives the mask view the same placement rules as the image view.
        maskView.setLayoutParams(imageView.getLayoutParams());
    }

    public interface MaskListener {
        /**
         * Receives the binary mask after each completed stroke.
         */
        void onMaskChanged(Mat mask);
    }
}
