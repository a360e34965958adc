/*
 * A drawing overlay for editing a selection mask by finger. setMask turns an OpenCV mask into a
 * bitmap that is coloured where the mask is set and transparent elsewhere. touchStart, touchMove
 * and touchUp build a smoothed Path that, on release, is painted into that bitmap, either adding
 * colour or, in MODE_REMOVE, clearing it. After each setMask and each finished stroke a 256 by 256
 * copy goes into a short history that OnUndo and OnRedo step through, and getMask reads the bitmap
 * back as a binary one-channel Mat. The touch calls must come in down, move, up order, and setMask
 * must have made the bitmap before a mode other than MODE_NONE draws.
 */
package ellezo.com.phocus.MaskFeatures;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Xfermode;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

import ellezo.com.phocus.PhocusMethods.Helper;
import ellezo.com.phocus.R;

public class MaskUpdateView extends View {
    MaskUpdateViewListener maskUpdateViewListener;

    public void setMaskUpdateViewListener(MaskUpdateViewListener maskUpdateViewListener) {
        this.maskUpdateViewListener = maskUpdateViewListener;
    }

    public interface MaskUpdateViewListener {
        void onTouchDown(Point touchPoint);

        void onTouchMove(Point touchPoint);

        void onTouchUp(Point touchPoint);
    }

    Mat mask;
    /**
     * bitmapHistory holds at most maxListSize snapshots, each 256 by 256; index points at the one
     * last saved or restored.
     */
    List<Mat> matHistory = new ArrayList<>();
    List<Bitmap> bitmapHistory = new ArrayList<>();
    int maxListSize = 10;
    int index = 0;
    /**
     * Both the width that marks a mask at stored size in setMask and the size of the empty
     * fallback mask.
     */
    Size sizeMask = new Size(256, 256);
    Boolean isDrawing = false;
    int maskColor = getResources().getColor(R.color.maskColor);
    Paint maskPaint = new Paint();
    public static final int MODE_REMOVE = 10;
    public static final int MODE_DRAW = 11;
    public static final int MODE_NONE = 12;
    public int mode = MODE_NONE;



    private Paint mPaint;
    private Xfermode xfermode = null;
    private ArrayList<FingerPath> paths = new ArrayList<FingerPath>();
    private Path mPath;
    /**
     * Stroke width in pixels for new strokes, and the diameter of the touch indicator circle.
     */
    int brushSize = 30;
    private float mX, mY;
    /**
     * Moves shorter than 4 pixels on both axes are not added to the path.
     */
    private static final float TOUCH_TOLERANCE = 4;

    private int touchStart = 0;
    private int touchMove = 1;
    private int touchUp = 2;
    int touchMode = touchStart;

    /**
     * The edited mask, drawn to the screen as is; canvasBitmap paints strokes into it.
     */
    Bitmap bitmapMask;
    Canvas canvasBitmap = new Canvas();

    Paint touchPaint = new Paint();
    Point touchPoint = new Point();
    Boolean isTouchPointDrawable = false;


    public MaskUpdateView(Context context) {
        super(context);
        init();
    }

    public MaskUpdateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MaskUpdateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    public void init() {

        setDrawingCacheEnabled(true);

        maskColor = getResources().getColor(R.color.maskColor);
        maskPaint.setAntiAlias(true);

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setColor(maskColor);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setXfermode(null);


        touchPaint = new Paint();
        touchPaint.setStyle(Paint.Style.FILL);
        touchPaint.setColor(Color.WHITE);
        touchPaint.setAntiAlias(true);
        // Runs from the constructor before layout, when width and height are still 0, so the point
        // starts at the origin.
        stabilizeTouchPosition();


    }

    public void stabilizeTouchPosition() {
        touchPoint.x = getWidth() / 2;
        touchPoint.y = getHeight() / 2;
    }


    /**
     * Schedules the circle to be hidden after one second on a Handler bound to the calling
     * thread's looper; that reset does not invalidate, so the circle goes at the next redraw after
     * it.
     */
    public void setIsTouchPointDrawable(Boolean isTouchPointDrawable) {
        this.isTouchPointDrawable = isTouchPointDrawable;
        if (this.isTouchPointDrawable) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    MaskUpdateView.this.isTouchPointDrawable = false;
                }
            }, 1000);
        }
        invalidate();
    }

    public void setMask(Mat srcMask) {
        if (srcMask != null) {
            try {
                // A 256-wide mask is treated as the small stored size and scaled up to the current
                // mask bitmap; before there is one it is taken at its own size.
                if (srcMask.width() == sizeMask.width && bitmapMask != null) {
                    Imgproc.resize(srcMask, srcMask, new Size(bitmapMask.getWidth(), bitmapMask.getHeight()));
                }
                // copyMask becomes the coloured bitmap, and invertedMask marks where that bitmap
                // must be transparent.
                this.mask = srcMask.clone();
                Mat copyMask = this.mask.clone();
                Mat invertedMask = this.mask.clone();
                Scalar color = new Scalar(Color.red(maskColor), Color.green(maskColor), Color.blue(maskColor), Color.alpha(maskColor));
                Scalar alpha = new Scalar(0, 0, 0, 0);
                Core.bitwise_not(invertedMask, invertedMask);

                // A one-channel mask is expanded to RGBA so the four-value colour and full
                // transparency can be written into it.
                if (copyMask.channels() == 1) {
                    Imgproc.cvtColor(copyMask, copyMask, Imgproc.COLOR_GRAY2RGBA);
                }

                // Non-zero mask pixels get maskColor, then pixels whose inverse is non-zero become
                // transparent. Where both apply the second write wins, so a mask value of 100
                // (inverse 155) ends transparent and only 255 stays coloured.
                copyMask.setTo(color, this.mask);
                copyMask.setTo(alpha, invertedMask);
                bitmapMask = Helper.matToBitmap(copyMask);

                // Records the new mask as a history entry and drops pending strokes, then binds
                // the canvas that later strokes draw into.
                saveBitmapToList();
                canvasBitmap = new Canvas(bitmapMask);
                canvasBitmap.setBitmap(bitmapMask);
                invalidate();
            } catch (Exception e) {
                // On any failure falls back to an empty 256 by 256 mask, which goes through the
                // same steps and gives an all-transparent bitmap.
                setMask(Mat.zeros(sizeMask, CvType.CV_8UC1));
            }
        }
    }


    /**
     * Reads the current bitmap back, so finished strokes are included. The grey image is
     * thresholded above 1: values 0 and 1 become 0, 2 to 255 become 255. Erased and transparent
     * pixels are all zero, so they read back as 0.
     */
    public Mat getMask() {
        mask = Helper.bitmapToMat(bitmapMask);
        if (mask.channels() == 3) {
            Imgproc.cvtColor(mask, mask, Imgproc.COLOR_BGR2GRAY);
        } else if (mask.channels() == 4) {
            Imgproc.cvtColor(mask, mask, Imgproc.COLOR_BGRA2GRAY);
        }
        Imgproc.threshold(mask, mask, 1, 255, Imgproc.THRESH_BINARY);
        return mask;
    }


    /**
     * The FingerPath is stored holding this same Path, so later quadTo and lineTo calls extend the
     * stored stroke. It keeps the xfermode object current at touch-down, so a mode change
     * mid-stroke does not affect it.
     */
    public void touchStart(float x, float y) {
        touchMode = touchStart;

        mPath = new Path();
        FingerPath fp;
        if (mode == MODE_DRAW) {
            fp = new FingerPath(mPath, maskColor, brushSize, xfermode);
        } else {
            fp = new FingerPath(mPath, maskColor, brushSize, xfermode);
        }

        paths.add(fp);
        mPath.reset();
        mPath.moveTo(x, y);
        mX = x;
        mY = y;
        {
            touchPoint.x = (int) mX;
            touchPoint.y = (int) mY;
            isTouchPointDrawable = true;
        }

        invalidate();
    }

    public void touchMove(float x, float y) {
        isDrawing = true;
        touchMode = touchMove;
        float dx = Math.abs(x - mX);
        float dy = Math.abs(y - mY);
        if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
            // Curves to the midpoint of the last point and the new one, with the last point as
            // control, which smooths the line: from (10, 10) to (20, 10) it curves to (15, 10).
            mPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
            mX = x;
            mY = y;
        }
        // The indicator follows the last accepted point, not the raw touch.
        touchPoint.x = (int) mX;
        touchPoint.y = (int) mY;
        isTouchPointDrawable = true;
        invalidate();
    }

    /**
     * Needs a prior touchStart for mPath. Ends the path at the last accepted point, paints pending
     * strokes into the bitmap, then snapshots it, which also empties paths.
     */
    public void touchUp() {
        isDrawing = false;
        touchMode = touchUp;
        mPath.lineTo(mX, mY);
        drawToMask();
        saveBitmapToList();
        {
            touchPoint.x = (int) mX;
            touchPoint.y = (int) mY;
            isTouchPointDrawable = false;
        }
        invalidate();
    }

    /**
     * saves current mask bitmap to the list, on the UI thread that also draws the strokes, and
     * points the undo index at that newest entry
     */
    private void saveBitmapToList() {

        // Snapshots are 256 by 256 whatever the view size, so undo and redo restore a rescaled,
        // lower-resolution copy.
        bitmapHistory.add(Bitmap.createScaledBitmap(bitmapMask, 256, 256, true));
        clearList();
        index = bitmapHistory.size() - 1;
        // Emptying paths keeps drawToMask from painting finished strokes again.
        paths.clear();

    }

    /**
     * clears the list up to the maxListSize variable
     */
    private void clearList() {
        if (matHistory.size() > maxListSize) {
            // Keeps the maxListSize newest entries, copied out so the dropped ones are let go: with
            // 11 entries this keeps entries 1 to 10.
            matHistory = new ArrayList<>(matHistory.subList(matHistory.size() - maxListSize, matHistory.size()));
        }
        // The same trim for snapshots; index is set from the trimmed size afterwards, so with 11
        // entries it ends at 9.
        if (bitmapHistory.size() > maxListSize) {
            bitmapHistory = new ArrayList<>(bitmapHistory.subList(bitmapHistory.size() - maxListSize, bitmapHistory.size()));
        }
    }

    private void drawToMask() {


        // Rebinds each time, since onDraw, OnUndo and OnRedo replace bitmapMask with a new bitmap
        // that the canvas would otherwise not draw into.
        canvasBitmap.setBitmap(bitmapMask);
        for (FingerPath fp : paths) {
            // Each stroke uses its own xfermode: CLEAR erases pixels to transparent, null paints
            // the stroke colour.
            mPaint.setXfermode(fp.xfermode);
            mPaint.setColor(fp.color);
            mPaint.setStrokeWidth(fp.strokeWidth);
            mPaint.setMaskFilter(null);
            canvasBitmap.drawPath(fp.path, mPaint);
        }

    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // In MODE_NONE nothing is drawn, so the mask is hidden.
        if (mode != MODE_NONE) {
            if (isDrawing) {
                // Repaints every stroke still in paths onto the mask on each frame until the
                // snapshot at the end of the stroke clears them.
                this.drawToMask();
            }
            if (bitmapMask != null) {
                // Touch coordinates are view pixels, so the mask is rescaled to the view size;
                // only a width difference triggers this, and not while the view has no size.
                if (bitmapMask.getWidth() != getWidth()) {
                    if (getWidth() > 0 && getHeight() > 0) {
                        bitmapMask = Bitmap.createScaledBitmap(bitmapMask, getWidth(), getHeight(), true);
                    }
                }
            }
            // bitmapMask must exist by now, made by setMask.
            canvas.drawBitmap(bitmapMask, 0, 0, maskPaint);
            if (isTouchPointDrawable) {
                canvas.drawCircle(touchPoint.x, touchPoint.y, (float) brushSize / 2, touchPaint);
            }
        }

    }

    public void OnUndo() {
        try {
            // Steps back one, clamped to the list: with 3 entries, index 2 becomes 1 and index 0
            // stays 0. With no entries index becomes -1 and get throws, which the catch absorbs,
            // leaving the bitmap unchanged.
            index = Math.min(Math.max(0, index - 1), bitmapHistory.size() - 1);
            bitmapMask = Bitmap.createScaledBitmap(bitmapHistory.get(index), bitmapMask.getWidth(), bitmapMask.getHeight(), true);
            invalidate();
        } catch (IndexOutOfBoundsException e) {

        }


    }


    public void OnRedo() {
        try {
            // Steps forward one, clamped: with 3 entries index 2 stays 2. The 256 by 256 snapshot
            // is scaled back to the current bitmap size.
            index = Math.max(Math.min(bitmapHistory.size() - 1, index + 1), 0);
            bitmapMask = Bitmap.createScaledBitmap(bitmapHistory.get(index), bitmapMask.getWidth(), bitmapMask.getHeight(), true);
            invalidate();
        } catch (IndexOutOfBoundsException e) {

        }
    }


    /**
     * Applies to strokes started afterwards, and to the indicator circle at once.
     */
    public void setBrushSize(int strokeWidth) {
        this.brushSize = strokeWidth;
    }


    /**
     * The xfermode is read at the next touchStart, so a stroke in progress keeps its mode; any
     * value other than MODE_REMOVE draws normally.
     */
    public void setMode(int mode) {
        this.mode = mode;
        if (mode == MODE_REMOVE) {
            xfermode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
        } else {
            xfermode = null;
        }
        invalidate();
    }

    public int getMode() {
        return mode;
    }

}
