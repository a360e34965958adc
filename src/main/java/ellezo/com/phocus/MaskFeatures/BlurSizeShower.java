/*
 * A slider view that previews a Gaussian blur strength on a 200 by 200 patch cut from the centre
 * of a source bitmap. setmBitmap cuts the patch with OpenCV and blurs it into a preview bitmap.
 * Each touch maps its x position to a blur size, re-blurs the unblurred patch and reports the size
 * to the onBlurSizeChanged listener. onDraw centres the framed preview and draws a track line
 * below it with a knob at the last touch x. subMat, blurredSubMat and blurredSubBitmap are state
 * that getSub rebuilds and blur refills.
 */
package ellezo.com.phocus.MaskFeatures;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.core.Rect;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

import ellezo.com.phocus.PhocusMethods.Helper;

public class BlurSizeShower extends View {
    Bitmap mBitmap;
    Bitmap blurredSubBitmap;
    Mat subMat;
    Mat blurredSubMat;
    int blurSize;
    /**
     * maxBlur is the size a full-width drag maps to in calculateBlur; together with minBlur it
     * sets the divisor of 199 in calculateStepSize.
     */
    int maxBlur = 200;
    int minBlur = 1;
    public static String MODE_OPEN = "OPEN";
    public static String MODE_CLOSED = "CLOSED";
    public String mode = MODE_CLOSED;
    Context mContext;
    onBlurSizeChanged onBlurSizeChanged;
    Paint rectPaint;
    Paint circlePaint;
    RectF rectF = new RectF();
    RectF screenRect = new RectF();
    public interface onBlurSizeChanged {
        void onBlurSizeChanged(int blurSize);
    }
    public void setOnBlurSizeChanged(BlurSizeShower.onBlurSizeChanged onBlurSizeChangedListener) {
        this.onBlurSizeChanged = onBlurSizeChangedListener;
    }
    public BlurSizeShower(Context context) {
        super(context);
        init();

    }

    public BlurSizeShower(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BlurSizeShower(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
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

    /**
     * mBitmap must already be set, since the patch is cut and blurred again from it at the new
     * size; the listener is not called here.
     */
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

    public int stepSize = 0;

    public int calculateStepSize() {
        int stepSize;
        // Width per blur step: a 995-pixel view gives 995 / 199 = 5. A view narrower than 199
        // pixels, or one not yet laid out, gives 0.
        stepSize = (int) ((float) getWidth() / (maxBlur - minBlur));
        return stepSize;
    }

    public void setmBitmap(Bitmap mBitmap) {
        this.mBitmap = mBitmap;
        getSub(mBitmap);
        invalidate();
    }

    /**
     * The bitmap must be at least 200 by 200, or the centred rectangle falls outside it and submat
     * fails. The first blur runs in place on the clone; later calls from calculateBlur blur from
     * subMat instead.
     */
    public void getSub(Bitmap bitmap) {
        Mat sourceMat = new Mat();
        Utils.bitmapToMat(bitmap, sourceMat);
        Rect rect = new Rect();
        // 200x200 region centred in the bitmap
        rect.x = bitmap.getWidth() / 2 - 100;
        rect.y = bitmap.getHeight() / 2 - 100;
        rect.width = 200;
        rect.height = 200;

        // For a 1080 by 1920 bitmap the rectangle starts at (440, 860). The clone gives the
        // preview a buffer of its own, and the preview bitmap is made at the patch size because
        // Utils.matToBitmap needs matching dimensions.
        subMat = sourceMat.submat(rect);
        blurredSubMat = subMat.clone();
        blurredSubBitmap = Bitmap.createBitmap(subMat.width(), subMat.height(), Bitmap.Config.RGB_565);
        blur(blurredSubMat);
    }

    public void blur(Mat matSub) {
        stepSize = calculateStepSize();
        // GaussianBlur needs an odd kernel size, so an even size is raised by one, e.g. 50 becomes
        // 51. Helper.adjustAmount then gets the whole bitmap's size, not the patch's.
        int blurSize = getOdd(getBlurSize());
        int blurSizeAdjusted = Helper.adjustAmount(new Size(mBitmap.getWidth(),mBitmap.getHeight()),blurSize);
        // The result always lands in blurredSubMat, so blurring from subMat starts from the
        // untouched patch each time and repeated drags do not stack.
        Imgproc.GaussianBlur(matSub, blurredSubMat, new org.opencv.core.Size(blurSizeAdjusted, blurSizeAdjusted), 0f);
        Utils.matToBitmap(blurredSubMat, blurredSubBitmap);
    }

    /**
     * number % 2 == 1 holds only for positive odd numbers; every other value gets 1 added, e.g. 0
     * becomes 1.
     */
    public int getOdd(int number) {
        if (number % 2 == 1) {
            return number;
        } else {
            return number + 1;
        }
    }


    public void calculateBlur(float mX) {
        // Maps x across the width to 0 to maxBlur: on a 1000-pixel view, x = 250 gives 50. x is
        // used as reported, so a drag past the right edge gives more than 200 and one past the
        // left edge a negative size. The patch must exist and the listener must be set before the
        // first touch, as both are used without checks.
        blurSize = (int) ((mX / (float) getWidth()) * maxBlur);
        blur(subMat);
        onBlurSizeChanged.onBlurSizeChanged(blurSize);
    }


    float mX = 0;


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchStart(x, y);
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                touchMove(x, y);
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                touchUp(x, y);
                invalidate();
                break;
            case MotionEvent.ACTION_CANCEL:
                invalidate();
                break;
        }
        // Every event is consumed so the view keeps getting the move and up events of the gesture.
        return true;
    }

    /**
     * Down, move and up all do the same: store x for the knob and recompute the blur.
     */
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

    /**
     * INVISIBLE hides the view but keeps its place in the layout.
     */
    public void show(){
        setVisibility(VISIBLE);
    }

    public void hide(){
        setVisibility(INVISIBLE);
    }



    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        screenRect.left = 0;
        screenRect.top = 0;
        screenRect.bottom = getHeight();
        screenRect.right = getWidth();


        // Nothing is drawn until setmBitmap has produced a preview.
        if (blurredSubBitmap != null) {

            rectF.left = getWidth() / 2 - blurredSubBitmap.getWidth() / 2;
            rectF.top = getHeight() / 2 - blurredSubBitmap.getHeight() / 2;
            rectF.right = rectF.left + blurredSubBitmap.getWidth();
            rectF.bottom = rectF.top + blurredSubBitmap.getHeight();
            canvas.drawRect(rectF, rectPaint);
            // The knob and track share y = (h + h/2 + patch height) / 2 in integer maths: for h =
            // 1000 and a 200-pixel patch, (1000 + 500 + 200) / 2 = 850, below the preview, which
            // ends at 600.
            canvas.drawCircle(mX, (getHeight() + getHeight() / 2 + blurredSubBitmap.getHeight()) / 2,
                    25f,
                    circlePaint);
            canvas.drawLine(0f, (getHeight() + getHeight() / 2 + blurredSubBitmap.getHeight()) / 2,
                    getWidth(), (getHeight() + getHeight() / 2 + blurredSubBitmap.getHeight()) / 2,
                    rectPaint);

            // The preview is drawn last, at the same bounds as the frame, so it sits on top of it.
            canvas.drawBitmap(blurredSubBitmap,
                    getWidth() / 2 - blurredSubBitmap.getWidth() / 2,
                    getHeight() / 2 - blurredSubBitmap.getHeight() / 2, new Paint());

        }

    }
}
