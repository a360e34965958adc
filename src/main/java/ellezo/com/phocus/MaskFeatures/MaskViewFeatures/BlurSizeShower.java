/*
 * Shows a live preview of blur strength, with a horizontal slider to pick it. When a bitmap is
 * given, a central region of up to 200x200 pixels is cut out with OpenCV and kept as subMat. Each
 * blur size is made odd and Gaussian-blurred into blurredSubMat, then copied into
 * blurredSubBitmap. onDraw shows that bitmap centred in a white frame, with a slider line and
 * thumb below it. Touch x positions set the blur size, re-blur the cached region and report the
 * size to the listener. A bitmap must be set before setBlurSize or any touch, and a listener
 * before any touch.
 */
package ellezo.com.phocus.MaskFeatures.MaskViewFeatures;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import androidx.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

import ellezo.com.phocus.PhocusMethods.Helper;

public class BlurSizeShower extends View {

    /**
     * Mode values; this class only stores and returns the mode, and drawing ignores it.
     */
    public static String MODE_OPEN = "OPEN";
    public static String MODE_CLOSED = "CLOSED";
    int blurSize;
    Bitmap mBitmap;
    Bitmap blurredSubBitmap;
    Mat blurredSubMat;
    Mat subMat;
    /**
     * Full view width maps to maxBlur in calculateBlur; minBlur is read only by calculateStepSize.
     */
    int maxBlur = 200;
    int minBlur = 1;
    public String mode = MODE_CLOSED;
    Paint rectPaint;
    RectF rectF = new RectF();
    RectF screenRect = new RectF();
    /**
     * Recomputed on every blur; for example, a 1080-pixel-wide view gives 1080/199 = 5.43,
     * truncated to 5.
     */
    public int stepSize = 0;
    /**
     * Last touch x, also used as the slider thumb's centre in onDraw.
     */
    float mX = 0;
    Context mContext;
    onBlurSizeChanged onBlurSizeChanged;
    Paint circlePaint;

    public BlurSizeShower(Context context) {
        super(context);
        init();
    }

    public BlurSizeShower(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BlurSizeShower(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void setOnBlurSizeChanged(BlurSizeShower.onBlurSizeChanged listener) {
        this.onBlurSizeChanged = listener;
    }

    public interface onBlurSizeChanged {
        void onBlurSizeChanged(int blurSize);
    }

    public void init() {
        rectPaint = new Paint();
        rectPaint.setAntiAlias(true);
        rectPaint.setStyle(Paint.Style.STROKE);
        rectPaint.setColor(Color.WHITE);

        circlePaint = new Paint();
        circlePaint.setAntiAlias(true);
        circlePaint.setColor(Color.WHITE);
        circlePaint.setStyle(Paint.Style.FILL);
    }

    public int getBlurSize() {
        return blurSize;
    }

    public void setBlurSize(int blurSize) {
        this.blurSize = blurSize;
        getSub(mBitmap);
        invalidate();
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public Bitmap getmBitmap() {
        return mBitmap;
    }

    public int calculateStepSize() {
        // Width divided by 199 (maxBlur - minBlur), truncated, so any view narrower than 199
        // pixels gives 0.
        return (int) (getWidth() / ((float) (maxBlur - minBlur)));
    }

    public void setmBitmap(Bitmap mBitmap) {
        this.mBitmap = mBitmap;
        getSub(mBitmap);
        invalidate();
    }

    // Takes a 200x200 preview region (smaller on a smaller bitmap) from the centre of the bitmap
    // and blurs it
    public void getSub(Bitmap mBitmap) {
        Mat imageMat = new Mat();
        Utils.bitmapToMat(mBitmap, imageMat);
        org.opencv.core.Rect r = new org.opencv.core.Rect();
        // Example: a 1000x800 bitmap gives x=400, y=300, 200x200; a 150-pixel-wide one gives
        // x=max(0,75-100)=0, width 150.
        r.x = Math.max(0, mBitmap.getWidth() / 2 - 100);
        r.y = Math.max(0, mBitmap.getHeight() / 2 - 100);
        r.width = Math.min(200, mBitmap.getWidth());
        r.height = Math.min(200, mBitmap.getHeight());

        // The previous preview matrices and the full image are released; only the region is kept.
        if (subMat != null) {
            subMat.release();
            blurredSubMat.release();
        }
        // The clone gives subMat its own pixels, so imageMat can be released on the next line.
        subMat = imageMat.submat(r).clone();
        imageMat.release();
        // blurredSubMat starts as a same-sized copy to serve as the blur target, and the bitmap
        // matches its size for matToBitmap.
        blurredSubMat = subMat.clone();
        blurredSubBitmap = Bitmap.createBitmap(subMat.width(), subMat.height(), Bitmap.Config.RGB_565);
        blur(blurredSubMat);

    }

    public void blur(Mat subMat) {
        stepSize = calculateStepSize();
        // OpenCV Gaussian kernel sizes must be odd, so for example 40 becomes 41.
        int blur = getOdd(getBlurSize());
        blur = Helper.adjustAmount(new Size(mBitmap.getWidth(), mBitmap.getHeight()), blur);
        // The source is the parameter and the target is always blurredSubMat; getSub passes
        // blurredSubMat itself, while calculateBlur passes the unblurred subMat.
        Imgproc.GaussianBlur(subMat, blurredSubMat, new Size(blur, blur), 0);
        Utils.matToBitmap(blurredSubMat, blurredSubBitmap);
    }

    public int getOdd(int blur) {
        if (blur % 2 == 1) {
            return blur;
        } else {
            return blur + 1;
        }
    }

    public void calculateBlur(float mX) {
        // Example: in a 1000-wide view, x=250 gives 250/1000*200 = 50; x outside the view gives
        // values below 0 or above maxBlur, since nothing clamps it.
        blurSize = (int) (mX / getWidth() * maxBlur);
        blur(subMat);
        // No null check, so setOnBlurSizeChanged must have been called before the first touch.
        this.onBlurSizeChanged.onBlurSizeChanged(blurSize);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        // Down, move and up each recompute the blur from x, while cancel only redraws; returning
        // true keeps the rest of the gesture coming to this view.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchStart(x, y);
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                touchUp(x, y);
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                touchMove(x, y);
                invalidate();
                break;
            case MotionEvent.ACTION_CANCEL:
                invalidate();
                break;
        }
        return true;
    }

    public void touchStart(float x, float y) {
        mX = x;
        calculateBlur(mX);
    }

    public void touchMove(float x, float y) {
        mX = x;
        calculateBlur(mX);

    }

    public void touchUp(float x, float y) {
        mX = x;
        calculateBlur(mX);

    }

    public void show() {
        this.setVisibility(View.VISIBLE);
    }

    public void hide() {
        this.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        screenRect.left = 0;
        screenRect.top = 0;
        screenRect.bottom = getHeight();
        screenRect.right = getWidth();
        if (blurredSubBitmap != null) {
            // Centres the frame on the view, at the same spot where the bitmap is drawn below.
            rectF.left = (getWidth() / 2) - (blurredSubBitmap.getWidth() / 2);
            rectF.top = (getHeight() / 2) - (blurredSubBitmap.getHeight() / 2);
            rectF.right = rectF.left + blurredSubBitmap.getWidth();
            rectF.bottom = rectF.top + blurredSubBitmap.getHeight();
            canvas.drawRect(rectF, rectPaint);
            // Slider y uses integer math; for example, height 1000 and preview height 200 give
            // (1000+500+200)/2 = 850, below the preview's bottom edge at 600.
            canvas.drawCircle(mX, (getHeight() + ((getHeight() / 2) + blurredSubBitmap.getHeight())) / 2, 25, circlePaint);
            canvas.drawLine(0, (getHeight() + ((getHeight() / 2) + blurredSubBitmap.getHeight())) / 2, getWidth(), (getHeight() + ((getHeight() / 2) + blurredSubBitmap.getHeight())) / 2, rectPaint);
            // Drawn after the frame, so the bitmap covers the inner half of the frame's stroke.
            canvas.drawBitmap(blurredSubBitmap, (getWidth() / 2) - (blurredSubBitmap.getWidth() / 2), (getHeight() / 2) - (blurredSubBitmap.getHeight() / 2), new Paint());

        }
    }
}
