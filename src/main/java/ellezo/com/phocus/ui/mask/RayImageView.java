/*
 * Composite view that inflates ray_image_view and holds a MaskView for painting a mask over an
 * image, plus a gesture view whose controller settings are set once at construction. Most methods
 * forward to the MaskView. setMaskVisibility also flips a gesture controller flag and, when a
 * listener is set, rasterises the mask into AppState.
 */
package ellezo.com.phocus.ui.mask;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import d.b.a.j.b.d_2;

import phocus.app.core.AppState;
import phocus.app.core.ui.mask.RayImageClickListener;

import ellezo.com.phocus.MainActivity;
import ellezo.com.phocus.R;

public class RayImageView extends RelativeLayout{

    /**
     * Mode read by MaskView: BRUSH and ERASER let touches draw into the mask, while ZOOM hands
     * touches to the default view handling.
     */
    public enum DrawMode {
        BRUSH,
        ERASER,
        ZOOM
    }

    public MaskView maskView;
    public d_2 gestureView;

    public Bitmap inputBitmap;

    public interface RayImageListener {
    }

    public RayImageListener listener;

    public RayImageView(Context context, AttributeSet attributeSet){
        super(context, attributeSet);
        inflate(getContext(), R.layout.ray_image_view, this);

        setOnClickListener(new RayImageClickListener(this));

        maskView = findViewById(R.id.maskView);
        // The order matters: setStrokeWidth copies the paint, so the copy keeps the BRUSH transfer
        // mode and alpha 100 set here.
        maskView.setAction(DrawMode.BRUSH);
        maskView.setStrokeWidth(50);

        gestureView = findViewById(R.id.gestureView);

        d.b.a.d_2 set = gestureView.getController().M;
        set.i = 3.0f;
        set.h = 0.5f;
        set.r = false;
        set.t = true;
        set.w = false;
    }

    public void setListener(RayImageListener listener) {
        this.listener = listener;
    }

    public void setInputBitmap(Bitmap bitmap) {
        inputBitmap = bitmap;
        maskView.setImageBitmap(inputBitmap);
    }

    /**
     * MaskView sizes its layout params from the image bitmap, so setInputBitmap must run first;
     * before layout gives a nonzero size, the mask is stored unfitted and not pushed to history.
     */
    public void setMaskBitmap(Bitmap bitmap) {
        maskView.setMaskBitmap(bitmap);
    }

    public void setMaskViewAction(DrawMode action) {
        maskView.setAction(action);
    }

    public void setMaskVisibility(Boolean vis) {
        System.out.println("mask visibility set");
        // Forcing BRUSH first means a true value resumes brush drawing, while a false value lets
        // MaskView switch the mode to ZOOM so touches stop drawing.
        maskView.setAction(DrawMode.BRUSH);
        maskView.setMaskVisibility(vis);
        gestureView.getController().M.r = !vis;

        if (listener != null) {
            Bitmap localMaskBitmap = maskView.getCurrentMaskBitmap();

            // The listener must be a MainActivity, or this cast throws ClassCastException.
            MainActivity activity = (MainActivity) listener;
            AppState.maskBitmap = localMaskBitmap;
            AppState.maskedBitmap = d.e.b.c.u.d_2.P(AppState.originalBitmap, localMaskBitmap);
        }

        // refresh the scale of the image when the mask display is toggled
        RelativeLayout mZoomLayout = findViewById(R.id.rl_zoom);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mZoomLayout.getLayoutParams();
        layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        layoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        mZoomLayout.setLayoutParams(layoutParams);

    }

    public Bitmap getInputBitmap() {
        return inputBitmap;
    }

    public void setHardness(Integer hardness) {
        maskView.setHardness(hardness);
    }

    public void setStrokeWidth(Integer strokeWidth) {
        maskView.setStrokeWidth(strokeWidth);
    }

    public Boolean getMaskVisibility() {
        return maskView.maskVisible;
    }
}
