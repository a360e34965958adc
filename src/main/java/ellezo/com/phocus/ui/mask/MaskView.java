package ellezo.com.phocus.ui.mask;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import d.e.b.c.u.d_2;

import phocus.app.core.ui.mask.EditHistory;

import ellezo.com.phocus.R;

/**
 * Draws the image with an editable mask on top; brush strokes paint onto maskBitmap and each
 * finished stroke is pushed to the shared edit history.
 */
public class MaskView extends View {

    // original image the mask relates to
    public Bitmap imageBitmap;

    // mask for display of original image
    public Bitmap maskBitmap;

    // cached states
    public float lastX;
    public float lastY;
    public Path currentPath = new Path();
    public Path guidePath;
    public Paint paint;
    /**
     * Resolved at field initialisation, which runs after the View super constructor, so resources
     * are available.
     */
    public int maskColor = getResources().getColor(R.color.maskColor);

    public RayImageView.DrawMode action;

    // history
    public EditHistory editHistory;
    public Boolean maskVisible;

    // define a threshold for motion event to be a move so that jitter is mitigated
    private static final float TOUCH_TOLERANCE = 4;

    /**
     * Draws the bitmap scaled to the target width into a new transparent bitmap of the target size,
     * centered vertically, invalidates the view and returns the new bitmap.
     *
     * @param bitmap            original bitmap
     * @param targetWidth       width of the view
     * @param targetHeight      height of the view
     * @return                  the fitted bitmap, or the given one when there is nothing to fit
     */
    public final Bitmap fitBitmap(Bitmap bitmap, int targetWidth, int targetHeight) {
        // if the bitmap is not ready yet, will throw null pointer exception
        if (targetWidth > 0 && targetHeight > 0 && bitmap != null) {
            // The scaled result is drawn into this new bitmap, which is returned; the caller's
            // bitmap stays unchanged.
            Bitmap target = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
            float currentWidth = bitmap.getWidth();
            float currentHeight = bitmap.getHeight();
            Canvas c = new Canvas(target);
            float xScale = targetWidth/currentWidth;
            // Height uses the width factor so the aspect ratio is kept; e.g. 1000x500 into 500x800
            // gives scale 0.5, a 250 tall image offset by 275 to sit centred.
            float yScale = xScale; // make sure the scaling is uniform, otherwise messy!
            Matrix scaleMatrix = new Matrix();
            // postTranslate then preScale means the image is scaled first and then moved down, so
            // the offset is in target pixels.
            scaleMatrix.postTranslate(0, (targetHeight - currentHeight * yScale) / 2);
            scaleMatrix.preScale(xScale, yScale);
            Paint paint = new Paint();
            paint.setFilterBitmap(true);
            c.drawBitmap(bitmap, scaleMatrix, paint);
            target.setHasAlpha(true);
            invalidate();
            return target;
        }
        return bitmap;
    }

    /**
     * Produces a pure black and white mask at full size: pixels with HSV value above 0.5 become
     * white, the rest black. Thresholding runs on a half-sized copy to quarter the work.
     */
    public Bitmap getCurrentMaskBitmap() {

        Bitmap halfSized = Bitmap.createScaledBitmap(maskBitmap, maskBitmap.getWidth() / 2, maskBitmap.getHeight() / 2, true);
        Bitmap blackAndWhite = Bitmap.createBitmap(halfSized.getWidth(), halfSized.getHeight(), Bitmap.Config.RGB_565);
        int newWidth  = halfSized.getWidth();
        int newHeight = halfSized.getHeight();

        int maxwidth = newWidth * newHeight;

        int[] pixels = new int[maxwidth];
        halfSized.getPixels(pixels, 0, newWidth, 0, 0, newWidth, newHeight);

        int mPixel;

        int k=0;

        float[] hsv = new float[3];

        for (int i = 0; i < newHeight; ++i)
        {
            for (int j = 0; j < newWidth && k<maxwidth; ++j, k++)
            {
                mPixel = pixels[k];

                Color.colorToHSV(mPixel, hsv);

                if (hsv[2] > 0.5f) {
                    pixels[k] = 0xFFFFFFFF;
                }
                else {
                    pixels[k] = 0xFF000000;
                }

            }
        }

        blackAndWhite.setPixels(pixels, 0, newWidth, 0, 0, newWidth, newHeight);
        // Unfiltered scaling back to the mask's own size keeps the edges pure black and white.
        Bitmap b = Bitmap.createScaledBitmap(blackAndWhite, maskBitmap.getWidth(), maskBitmap.getHeight(), false);

        return b;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        if (imageBitmap != null && maskBitmap != null) {
            // first draw the real image
            canvas.drawBitmap(imageBitmap, 0, 0, null);

            // then draw the mask
            if (action == RayImageView.DrawMode.BRUSH || action == RayImageView.DrawMode.ERASER) {
                // The current stroke is burned into maskBitmap on every draw, so the stroke is
                // applied cumulatively while drawing.
                Canvas drawCanvas = new Canvas(maskBitmap);
                drawCanvas.drawPath(currentPath, paint);
                // SRC_IN keeps each pixel's alpha but replaces its colour, so brushed areas always
                // show in maskColor.
                maskBitmap = tintBitmap(maskBitmap, maskColor, PorterDuff.Mode.SRC_IN);
            }

            // maskVisible is a Boolean; unboxing throws if it is ever set to null.
            if (maskVisible) {
                canvas.drawBitmap(maskBitmap, 0, 0, null);
            }
        }
        canvas.restore();
    }

    /**
     * Sets up the mask drawing paint and the edit history.
     *
     * @param context           view context
     * @param attributeSet      user-defined attributes
     */
    public MaskView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        maskVisible = true;

        // mask drawing tool
        guidePath = new Path();

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setDither(true);
        paint.setAntiAlias(true);
        paint.setColor(maskColor);
        paint.setAlpha(0xFF);
        // Starts in eraser mode: CLEAR wipes mask pixels wherever the path is drawn.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);

        // History
        editHistory = EditHistory.getInstance();
    }

    public void setImageBitmap(Bitmap bitmap) {
        imageBitmap = bitmap;
        System.out.println("imageBitmap MaskView = " + imageBitmap.getWidth());
        System.out.println("this width = " + getWidth() + " height = " + getHeight());
        // The image is resized to the current view size; with a zero-sized view before layout the
        // result depends on u0.
        imageBitmap = d_2.u0(imageBitmap, getWidth(), getHeight());

        ViewGroup.LayoutParams params = getLayoutParams();
        // The view is resized to the fitted image so touch coordinates line up with bitmap pixels.
        params.width = imageBitmap.getWidth();
        params.height = imageBitmap.getHeight();
        setLayoutParams(params);
    }

    public void setMaskBitmap(Bitmap bitmap) {
        maskBitmap = bitmap;
        // Only runs once laid out; before that the mask is kept as given and nothing is pushed to
        // history.
        if (getWidth() > 0 && getHeight() > 0) {
            maskBitmap = fitBitmap(maskBitmap, getWidth(), getHeight());
            maskBitmap = tintBitmap(maskBitmap, maskColor, PorterDuff.Mode.SRC_IN);

            // re-draw it to target the transparency
            Bitmap target = Bitmap.createBitmap(maskBitmap.getWidth(), maskBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(target);
            canvas.drawARGB(0x00, 0x00, 0x00, 0x00);
            Paint bitmapPaint = new Paint();
            // Alpha 100 of 255 makes the mask roughly 40% opaque so the image shows through.
            bitmapPaint.setAlpha(100);
            canvas.drawBitmap(maskBitmap, 0, 0, bitmapPaint);
            maskBitmap = target;

            maskBitmap = d_2.u0(maskBitmap, getWidth(), getHeight());

            ViewGroup.LayoutParams params = getLayoutParams();
            // Reads imageBitmap, so setImageBitmap must have been called first.
            params.width = imageBitmap.getWidth();
            params.height = imageBitmap.getHeight();
            setLayoutParams(params);

            // The fitted mask becomes the first history entry, giving undo a base state.
            editHistory.push(maskBitmap);
        }
    }

    public void setMaskVisibility(Boolean vis) {
        maskVisible = vis;
        if (!maskVisible) {
            // Hiding the mask also stops drawing, so touches pass on for zooming.
            action = RayImageView.DrawMode.ZOOM;
        }
    }

    public void setStrokeWidth(int width) {
        // A fresh copy so a Paint already used elsewhere is not changed in place.
        paint = new Paint(paint); // make a copy of it
        paint.setStrokeWidth(width);
    }

    public void setHardness(int hardness) {
        // Hardness 100 gives a blur radius of 0; hardness 0 gives about 33.3. A radius of exactly
        // 0 may be rejected by BlurMaskFilter.
        paint.setMaskFilter(new BlurMaskFilter(((100-hardness)/3.0f), BlurMaskFilter.Blur.NORMAL));
    }

    /**
     * Tint a bitmap with a user-customized color.
     *
     * @param src       source bitmap
     * @param color     colour to be tinted
     * @param mode      specify how the colour is applied
     * @return          a tinted bitmap with the target colour
     */
    public final Bitmap tintBitmap(Bitmap src, int color, PorterDuff.Mode mode) {
        Bitmap target = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        ColorFilter filter = new PorterDuffColorFilter(color, mode);
        paint.setColorFilter(filter);
        Canvas canvas = new Canvas(target);
        canvas.drawBitmap(src,0,0, paint);

        return target;
    }

    @Override
    public void onSizeChanged(int width, int height, int oldw, int oldh) {
        super.onSizeChanged(width, height, oldw, oldh);
        // scales image bitmap and mask bitmap
        imageBitmap = fitBitmap(imageBitmap, width, height);
        maskBitmap = fitBitmap(maskBitmap, width, height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        System.out.println("ontouch = " + event.getPointerCount());
        // draw on the mask unless the view is in zoom mode
        if (imageBitmap != null && action != RayImageView.DrawMode.ZOOM) {
            switch (event.getAction()) {
                // single touch / first touch reaches
                case MotionEvent.ACTION_DOWN:
                    float x = event.getX();
                    float y = event.getY();
                    lastX = x;
                    lastY = y;
                    // Each touch starts a fresh path so earlier strokes, already burned into the
                    // mask, are not redrawn.
                    currentPath = new Path();
                    // start the path
                    currentPath.moveTo(x, y);
                    if (action == RayImageView.DrawMode.BRUSH || action == RayImageView.DrawMode.ERASER) {
                        guidePath.moveTo(x, y);
                    }
                    invalidate();
                    return true;
                case MotionEvent.ACTION_MOVE:
                    x = event.getX();
                    y = event.getY();
                    if (action == RayImageView.DrawMode.BRUSH || action == RayImageView.DrawMode.ERASER) {
                        float dx = Math.abs(x - lastX);
                        float dy = Math.abs(y - lastY);
                        if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
                            // Curves to the midpoint between the previous and current points,
                            // using the previous point as control, for a smooth stroke.
                            currentPath.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
                            lastX = x;
                            lastY = y;
                        }
                    }
                    invalidate();
                    return true;
                case MotionEvent.ACTION_UP:
                    if (action == RayImageView.DrawMode.BRUSH || action == RayImageView.DrawMode.ERASER) {
                        // Finishes the stroke at the last accepted point, which can trail the
                        // finger by up to the tolerance.
                        currentPath.lineTo(lastX, lastY);
                        // The whole stroke is burned in now, before the path is reset, as onDraw
                        // does while drawing.
                        new Canvas(maskBitmap).drawPath(currentPath, paint);
                        maskBitmap = tintBitmap(maskBitmap, maskColor, PorterDuff.Mode.SRC_IN);
                        currentPath = new Path(); // re-initialize path

                        System.out.println("historye pushland\u0131");
                        // The bitmap reference is pushed; onDraw replaces maskBitmap with a new
                        // bitmap on each draw rather than editing it.
                        editHistory.push(maskBitmap);
                    }

                    invalidate();
                    return true;
            }

            // let the touch escape to image view when the action mode is not set to DRAW
            return super.onTouchEvent(event);
        }
        else {
            // pinch and zoom enabled
            return super.onTouchEvent(event);
        }
    }

    public void setAction(RayImageView.DrawMode action) {
        this.action = action;
        if (action == RayImageView.DrawMode.BRUSH) {
            // DST_ATOP paints only where mask content exists, tinted afterwards; alpha 100 matches
            // the translucent mask.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP));
            paint.setAlpha(100);
            System.out.println("alpha has been set to 100");
        }
        else if (action == RayImageView.DrawMode.ERASER) {
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            paint.setAlpha(0xFF);
        }
        invalidate();
    }
}
