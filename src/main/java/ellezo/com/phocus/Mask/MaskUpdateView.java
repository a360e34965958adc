/*
 * Lets the user paint or erase a mask with finger strokes on a bitmap, and converts between that
 * bitmap and a single-channel OpenCV Mat. setMask colors a Mat into bitmapMask. A gesture must run
 * touchStart, then touchMove, then touchUp: it builds a Path wrapped in a FingerPath, and
 * drawToMask paints it into bitmapMask through canvasBitmap. After setMask and after each gesture,
 * a 256x256 copy goes into bitmapHistory, which OnUndo and OnRedo step through by index. getMask
 * reads the bitmap back as a 0/255 Mat, and nothing is drawn while Mode is MODE_NONE.
 */
package ellezo.com.phocus.Mask;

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

/**
 * Custom view that receives touch events to create a mask.
 */
public class MaskUpdateView extends View{
    /**
     * MODE_REMOVE makes setMode pick a CLEAR transfer mode. Every other value paints with a null
     * transfer mode.
     */
    public static final int MODE_REMOVE = 10;
    public static final int MODE_DRAW = 11;
    public static final int MODE_NONE = 12;

    Paint maskPaint = new Paint();
    /**
     * Assigning this field directly skips the xfermode update that setMode performs.
     */
    public int Mode = MODE_NONE;
    /**
     * Null paints the stroke color, and CLEAR erases pixels under the stroke. The value in effect
     * at touchStart is copied into that stroke's FingerPath.
     */
    private Xfermode xfermode = null;
    /**
     * Strokes made since the last history save; saveBitmapToList empties it.
     */
    private ArrayList<FingerPath> paths = new ArrayList<>();

    /* Touch parameters*/
    int brushSize = 30;
    private int touchStart = 0;
    private int touchMove = 1;
    private int touchUp = 2;
    int touchMode = touchStart;
    int maskColor;
    private Paint mPaint;
    private float mX, mY;
    private Path mPath;
    /**
     * Minimum movement, in pixels on either axis, before touchMove extends the path.
     */
    private static final float TOUCH_TOLERANCE = 4;


    MaskUpdateViewListener maskUpdateViewListener;
    List<Mat> matHistory = new ArrayList<>();
    List<Bitmap> bitmapHistory = new ArrayList<>();
    int maxListSize = 10;
    /**
     * Position in bitmapHistory of the entry last saved or restored.
     */
    int index = 0;

    // Mask Values
    Mat mask;
    /**
     * Sets the size of history entries and of the blank fallback mask in setMask. Its width also
     * tells setMask that an incoming Mat is history-sized.
     */
    Size sizeMask = new Size(256, 256);
    Bitmap bitmapMask;
    Canvas canvasBitmap = new Canvas();

    // Touch point for visual purposes;
    Paint touchPaint = new Paint();
    Point touchPoint = new Point();
    Boolean isDrawing = false;
    /**
     * While true, onDraw paints a brush-sized circle at touchPoint.
     */
    Boolean isTouchPointDrawable = false;

    /**
     * Setters
     */
    public void setMaskUpdateViewListener(MaskUpdateViewListener maskUpdateViewListener) {
        this.maskUpdateViewListener = maskUpdateViewListener;
    }


    /**
     * constructors for custom class
     */
    public MaskUpdateView(Context context) {
        super(context);
        maskColor = getResources().getColor(R.color.maskColor);
        init();
    }

    public MaskUpdateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maskColor = getResources().getColor(R.color.maskColor);
        init();
    }

    public MaskUpdateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        maskColor = getResources().getColor(R.color.maskColor);
        init();
    }

    /**
     * Initialization
     */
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
        // Inside a constructor the view has not been laid out, so width and height are 0 and the
        // point starts at (0,0).
        stabilizeTouchPosition();
    }

    public void stabilizeTouchPosition() {
        touchPoint.x = this.getWidth() / 2;
        touchPoint.y = this.getHeight() / 2;
    }

    public void setIsTouchPointDrawable(Boolean b) {
        isTouchPointDrawable = b;
        if (b) {
            // The posted reset clears the flag after 1000 ms but does not invalidate, so the
            // circle stays on screen until the next redraw.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    isTouchPointDrawable = false;
                }
            }, 1000);
        }
        invalidate();
    }

    /**
     * A 256-wide mat is taken as a stored history-size mask and is scaled up to the current bitmap
     * first, when there is one; before that it is taken at its own size.
     */
    public void setMask(Mat mat) {
        if (mat != null) {
            try {
                // The resize writes back into mat, so the caller's Mat changes too. For example, a
                // 256x256 history mask becomes 1080x1440 when bitmapMask is 1080x1440.
                if (mat.width() == sizeMask.width && bitmapMask != null) {
                    Imgproc.resize(mat, mat, new Size(bitmapMask.getWidth(), bitmapMask.getHeight()));
                }
                mask = mat.clone();
                Mat copyMask = mask.clone();
                Mat invertedMask = mask.clone();
                // Components are given in R, G, B, A order to match the RGBA layout produced
                // below.
                Scalar colorScalar = new Scalar(Color.red(maskColor), Color.green(maskColor), Color.blue(maskColor), Color.alpha(maskColor));
                Scalar colorScalarErase = new Scalar(0, 0, 0, 0);
                // For a 0/255 mask, 255 pixels get maskColor and 0 pixels get all-zero values. A
                // value such as 100 inverts to 155, so both setTo calls hit that pixel and the
                // erase, which runs second, wins.
                Core.bitwise_not(invertedMask, invertedMask);

                if (copyMask.channels() == 1) {
                    Imgproc.cvtColor(copyMask, copyMask, Imgproc.COLOR_GRAY2RGBA);
                }
                copyMask.setTo(colorScalar, mask);
                copyMask.setTo(colorScalarErase, invertedMask);

                bitmapMask = Helper.matToBitmap(copyMask);

                // Records the new mask as a history entry and discards any pending strokes.
                saveBitmapToList();

                canvasBitmap = new Canvas(bitmapMask);
                canvasBitmap.setBitmap(bitmapMask);

                invalidate();
            } catch (Exception e) {
                // Any failure falls back to an all-zero 256x256 single-channel mask, which shows
                // as an empty mask.
                setMask(Mat.zeros(sizeMask, CvType.CV_8UC1));
            }
        }
    }

    public Mat getMask() {

        // Overwrites the mask field with a fresh conversion of the current bitmap.
        mask = Helper.bitmapToMat(bitmapMask);
        if(mask.channels() == 3){
            Imgproc.cvtColor(mask,mask,Imgproc.COLOR_BGR2GRAY);
        }else if(mask.channels() == 4){
            Imgproc.cvtColor(mask,mask,Imgproc.COLOR_BGRA2GRAY);
        }
        // Pixels with a gray level above 1 become 255 and the rest 0, so all-zero pixels, like
        // erased ones, read as 0.
        Imgproc.threshold(mask, mask, 1, 255, Imgproc.THRESH_BINARY);
        return mask;
    }

    public void touchStart(float x, float y) {
        touchMode = touchStart;
        // Each gesture gets a new Path, so strokes already in the list keep their own.
        mPath = new Path();

        FingerPath fp = null;
        if (Mode == MODE_DRAW) {
            fp = new FingerPath(mPath, maskColor, brushSize, xfermode);
        } else {
            fp = new FingerPath(mPath, maskColor, brushSize, xfermode);
        }
        // The stroke is added before any points exist. It shares mPath, so later quadTo and lineTo
        // calls extend it.
        paths.add(fp);
        mPath.reset();
        mPath.moveTo(x, y);
        mX = x;
        mY = y;
        touchPoint.x = (int) x;
        touchPoint.y = (int) mY;
        isTouchPointDrawable = true;
        invalidate();
    }

    public void touchMove(float x, float y) {
        isDrawing = true;
        touchMode = touchMove;
        float dx = Math.abs(x - mX);
        float dy = Math.abs(y - mY);
        // Smaller moves leave mX/mY unchanged, so they add up until the tolerance is crossed.
        if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
            // Curves toward the midpoint using the last point as control. For example, moving from
            // (10,10) to (20,10) draws a curve ending at (15,10).
            mPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
            mX = x;
            mY = y;
        }
        touchPoint.x = (int) mX;
        touchPoint.y = (int) mY;
        isTouchPointDrawable = true;
        invalidate();
    }

    public void touchUp() {
        isDrawing = false;
        touchMode = touchUp;
        // Finishes the last half-segment, from the final midpoint to the last accepted point.
        mPath.lineTo(mX, mY);
        // Painting must come first, because saveBitmapToList both snapshots the bitmap and clears
        // paths.
        drawToMask();
        saveBitmapToList();
        touchPoint.x = (int) mX;
        touchPoint.y = (int) mY;
        isTouchPointDrawable = false;
        invalidate();
    }

    /**
     * Saves a 256x256 copy of the mask to the history on the UI thread, which also draws the
     * strokes, then points the undo index at that newest entry and drops the finished strokes.
     */
    private void saveBitmapToList() {
        // History is kept at 256x256, and undo scales it back up, so restored masks lose detail at
        // larger sizes.
        bitmapHistory.add(Bitmap.createScaledBitmap(bitmapMask, 256, 256, true));
        clearList();
        // Saves always append, so after an undo, the entries past the old index stay in the list
        // below the new one.
        index = bitmapHistory.size() - 1;
        paths.clear();
    }

    /**
     * Keeps the maxListSize newest entries, copied out so the dropped ones are let go.
     */
    private void clearList() {
        if (matHistory.size() > maxListSize) {
            // Copying the sublist keeps only the newest maxListSize entries.
            matHistory = new ArrayList<>(matHistory.subList(matHistory.size() - maxListSize, matHistory.size()));
        }
        if (bitmapHistory.size() > maxListSize) {
            bitmapHistory = new ArrayList<>(bitmapHistory.subList(bitmapHistory.size() - maxListSize, bitmapHistory.size()));
        }
    }

    private void drawToMask() {
        // Rebinds every time, because onDraw, OnUndo and OnRedo replace bitmapMask with new Bitmap
        // objects.
        canvasBitmap.setBitmap(bitmapMask);
        // Strokes go straight into bitmapMask. During a drag, each frame repaints the same
        // in-progress path over pixels it already covered.
        for (FingerPath fp : paths) {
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
        if (Mode != MODE_NONE) {
            if (isDrawing) {
                drawToMask();
            }

            // Stretches the mask to the view's size whenever the widths differ. For example, a
            // 256-wide mask from setMask becomes view-sized on the first draw.
            if (bitmapMask != null && bitmapMask.getWidth() != getWidth() && getWidth() > 0 && getHeight() > 0) {
                bitmapMask = Bitmap.createScaledBitmap(bitmapMask, getWidth(), getHeight(), true);
            }
            // bitmapMask must already be set, by setMask, before the view draws in any mode other
            // than MODE_NONE.
            canvas.drawBitmap(bitmapMask, 0, 0, maskPaint);

            if (isTouchPointDrawable) {
                // The radius is half the brush size, so the circle matches the stroke width.
                canvas.drawCircle(touchPoint.x, touchPoint.y, brushSize / 2.0f, touchPaint);
            }
        }
    }


    public void OnUndo() {
        try {
            // Steps back but never below 0, so index 3 becomes 2 and index 0 stays 0. An empty
            // history gives -1, and the get below throws, which is caught and changes nothing.
            index = Math.min(Math.max(0, index - 1), bitmapHistory.size() - 1);
            // Scales the 256x256 entry back up to the current mask size.
            bitmapMask = Bitmap.createScaledBitmap(bitmapHistory.get(index), bitmapMask.getWidth(), bitmapMask.getHeight(), true);
            invalidate();
        } catch (IndexOutOfBoundsException e) {

        }
    }

    public void OnRedo() {
        try {
            // Steps forward but stops at the newest entry.
            index = Math.max(Math.min(bitmapHistory.size() - 1, index + 1), 0);
            bitmapMask = Bitmap.createScaledBitmap(bitmapHistory.get(index), bitmapMask.getWidth(), bitmapMask.getHeight(), true);
            invalidate();
        } catch (IndexOutOfBoundsException e) {

        }
    }

    /**
     * Applies to strokes started afterwards and to the touch circle.
     */
    public void setBrushSize(int brushSize) {
        this.brushSize = brushSize;
    }

    public void setMode(int mode) {
        this.Mode = mode;
        if (Mode == MODE_REMOVE) {
            xfermode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
        } else {
            xfermode = null;
        }
        invalidate();
    }

    public int getMode() {
        return Mode;
    }


    /**
     *  Listener
     */
    public interface MaskUpdateViewListener {
        /**
         * Callbacks a host can implement to receive touch-down, touch-up and touch-move points.
         */
        void onTouchDown(Point point);

        void onTouchUp(Point point);

        void onTouchMove(Point point);
    }
}
