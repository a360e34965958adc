/*
 * A touch-drawing overlay that keeps two bitmaps in step: a colored preview shown on screen, and a
 * mask painted white where the user selects and black where the user erases. Each touch gesture
 * builds a Path, which is stored as a FingerPath. onDraw replays every stored stroke onto both
 * bitmaps and then shows the preview. init must run first, because it creates the bitmaps and
 * canvases that drawing, undo and redo write to. setMaskAndBitmap swaps in an externally computed
 * mask, keeps copies of it as a baseline and drops the stroke history; undo and redo then restore
 * that baseline.
 */
package ellezo.com.phocus.MaskFeatures;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.EmbossMaskFilter;
import android.graphics.MaskFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Xfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

import java.util.ArrayList;

import org.opencv.android.Utils;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

import ellezo.com.phocus.R;

public class MaskView extends AppCompatImageView {
    /**
     * Last touch position in view pixels, updated on every touch event; it is only created in
     * init.
     */
    private PointF zoomPos;
    /**
     * Change this through setMode so that xfermode and the mask color follow it; assigning the
     * public field directly leaves them unchanged.
     */
    public int mode = MODE_DRAW;
    int order;
    /**
     * sizeOfOriginal is the size getMask scales the mask back to; sizeCalculated is the size of
     * both drawing bitmaps.
     */
    public Point sizeOfOriginal, sizeCalculated;
    public static final int MODE_REMOVE = 10;
    public static final int MODE_DRAW = 11;
    SizeButton sizeButton;

    public static final int DEFAULT_BG_COLOR = Color.WHITE;
    public static final int DEFAULT_COLOR = Color.RED;
    /**
     * Static, so a change affects every view whose init runs afterwards; init copies it into
     * strokeWidth.
     */
    public static int BRUSH_SIZE = 200;
    /**
     * A move is ignored unless one axis changes by at least 4 px: from (10,10), a move to (12,13)
     * adds nothing, while (14,10) adds a segment.
     */
    private static final float TOUCH_TOLERANCE = 4;
    public static int GC_BGD = Color.BLACK;    // 0 (for sure background)
    /**
     * White becomes 255 in the grayscale mask from getMask, marking painted pixels as foreground.
     */
    public static int GC_PR_FGD = Color.WHITE;
    private int backgroundColor;
    private boolean emboss;
    private boolean blur;

    /**
     * The preview is ARGB so that remove-mode strokes can clear it to transparent; the mask is
     * RGB_565 and has no alpha.
     */
    private Bitmap mBitmap;
    private Bitmap mMaskBitmap;

    /**
     * Baseline copies taken in setMaskAndBitmap, which setUndo and setRedo copy back over the live
     * bitmaps.
     */
    Bitmap bitmapMask = null;

    Bitmap bitmapNormal = null;

    private Canvas mCanvas;
    private Path mPath;
    private Canvas mCanvasMask;
    private Paint mBitmapPaint;
    private Paint mPaint;
    private Paint mPaintMask;
    private MaskFilter mEmboss;
    private MaskFilter mBlur;
    private int currentColor;
    private int strokeWidth;
    private int maskCurrentColor;
    private int maskBackgroundColor;
    private float mX, mY;
    /**
     * paths is replayed in order on every onDraw; pathsRedo holds undone strokes, and its last
     * entry is the next one redone.
     */
    private ArrayList<FingerPath> paths;
    private ArrayList<FingerPath> pathsRedo;

    /**
     * Null in draw mode, CLEAR in remove mode; each new FingerPath takes the value in force when
     * the touch starts.
     */
    private Xfermode xfermode;
    private boolean undoable;

    private boolean redoable;
    /**
     * Set by an undo so that the next ACTION_DOWN empties the redo list, since a new stroke ends
     * redo history.
     */
    private boolean criticalValue;

    public TouchListener touchListener;

    private boolean isSmartSelectionApplied = false;

    public MaskView(Context context) {
        this(context, null);
    }

    public MaskView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The colors set on the paints here are placeholders per stroke; onDraw overwrites color,
        // width, filter and xfermode before each draw.
        paths = new ArrayList<>();
        pathsRedo = new ArrayList<>();
        maskCurrentColor = GC_PR_FGD;
        maskBackgroundColor = GC_BGD;
        xfermode = null;
        backgroundColor = DEFAULT_BG_COLOR;
        mBitmapPaint = new Paint(Paint.DITHER_FLAG);
        undoable = false;
        redoable = false;
        criticalValue = false;
        mPaintMask = new Paint();
        mPaintMask.setAntiAlias(true);
        mPaintMask.setDither(true);
        mPaintMask.setStyle(Paint.Style.STROKE);
        mPaintMask.setStrokeJoin(Paint.Join.ROUND);
        mPaintMask.setStrokeCap(Paint.Cap.ROUND);
        mPaintMask.setXfermode(null);
        mPaintMask.setColor(GC_PR_FGD);
        mPaintMask.setAlpha(0xff);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setColor(DEFAULT_COLOR);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setXfermode(null);
        mPaint.setAlpha(0xff);
        // Both filters are built once and shared by every stroke that has emboss or blur set.
        mEmboss = new EmbossMaskFilter(new float[]{1, 1, 1}, 0.4f, 6, 3.5f);
        mBlur = new BlurMaskFilter(5, BlurMaskFilter.Blur.NORMAL);
    }

    public void setTouchListener(MaskView.TouchListener touchListener) {
        this.touchListener = touchListener;
    }

    /**
     * Must be called before any touch event or drawing, since it creates zoomPos, the bitmaps and
     * both canvases.
     */
    public void init(Point sizeOfOriginal, Point sizeCalculated) {
        setDrawingCacheEnabled(true);
        zoomPos = new PointF(0,0);

        this.sizeOfOriginal = sizeOfOriginal;
        this.sizeCalculated = sizeCalculated;

        int width = sizeCalculated.x;
        int height = sizeCalculated.y;

        mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        mMaskBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        mCanvas = new Canvas(mBitmap);
        mCanvasMask = new Canvas(mMaskBitmap);

        backgroundColor = getResources().getColor(R.color.maskBackgroundColor);
        currentColor = getResources().getColor(R.color.maskColor);
        strokeWidth = BRUSH_SIZE;
        maskBackgroundColor = GC_BGD;
        maskCurrentColor = GC_PR_FGD;

        // The view displays mBitmap, so strokes drawn into it through mCanvas become visible.
        setImageBitmap(mBitmap);
    }

    public void normal() {
        emboss = false;
        blur = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Each frame replays every stored stroke onto the persistent bitmaps, then draws the
        // preview onto the view canvas.
        for (FingerPath fp : paths) {
            // Paint state is reset for every stroke so that a filter or xfermode from an earlier
            // stroke does not carry over.
            mPaintMask.setColor(fp.maskColor);
            mPaintMask.setStrokeWidth(fp.strokeWidth);
            mPaintMask.setMaskFilter(null);
            mPaintMask.setXfermode(null);
            mPaint.setXfermode(fp.xfermode);
            mPaint.setColor(fp.color);
            mPaint.setStrokeWidth(fp.strokeWidth);
            mPaint.setMaskFilter(null);

            // If a stroke has both flags, emboss wins and blur is not applied.
            if (fp.emboss) {
                mPaint.setMaskFilter(mEmboss);
                mPaintMask.setMaskFilter(mEmboss);
            } else if (fp.blur) {
                mPaint.setMaskFilter(mBlur);
                mPaintMask.setMaskFilter(mBlur);
            }

            // The mask paint never gets the CLEAR xfermode, so in remove mode the stroke paints
            // the black background color instead of erasing.
            mCanvasMask.drawPath(fp.path, mPaintMask);
            // In remove mode the CLEAR xfermode erases preview pixels to transparent rather than
            // drawing color.
            mCanvas.drawPath(fp.path, mPaint);
            mCanvasMask.drawBitmap(mMaskBitmap, 0, 0, mPaintMask);
        }

        canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);

        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setTextSize(50f);
    }

    /**
     * The FingerPath holds this same mPath object, so the quadTo calls made later in touchMove
     * extend the stored stroke.
     */
    private void touchStart(float x, float y) {
        mPath = new Path();

        final FingerPath fp;
        if (mode == MODE_DRAW)
            fp = new FingerPath(currentColor, maskCurrentColor, emboss, blur, strokeWidth, mPath, xfermode, null, null);
        else
            fp = new FingerPath(currentColor, maskCurrentColor, emboss, blur, strokeWidth, mPath, xfermode, null, null);
        paths.add(fp);
        mPath.reset();
        mPath.moveTo(x, y);
        mX = x;
        mY = y;
    }

    private void touchMove(float x, float y) {
        float dx = Math.abs(x - mX);
        float dy = Math.abs(y - mY);

        if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
            // Curves to the midpoint, using the previous point as control, to smooth the line:
            // from (0,0) to (10,6), the control is (0,0) and the end is (5,3).
            mPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
            mX = x;
            mY = y;
        }
    }

    private void touchUp() {
        // The curve stops at a midpoint, so a straight segment to the last accepted point
        // completes the stroke.
        mPath.lineTo(mX, mY);
    }

    /**
     * Needs init and setTouchListener first; it returns true so the view keeps receiving the rest
     * of the gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        zoomPos.x = x;
        zoomPos.y = y;
        touchListener.onXYChanged(x,y);
        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                if (criticalValue) {
                    criticalValue = false;
                    clearRedo();
                }

                touchStart(x, y);
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                touchMove(x, y);
                invalidate();
                touchListener.onMove();
                break;
            case MotionEvent.ACTION_UP:
                touchUp();
                invalidate();
                touchListener.onUp();
                break;
            // A cancelled gesture keeps its partial stroke in paths.
            case MotionEvent.ACTION_CANCEL:
                invalidate();
                touchListener.onCancel();
                break;
        }
        return true;
    }

    public void setBrushSize(int strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public int getBrushSize() {
        return strokeWidth;
    }

    public void setBrushColor(int currentColor) {
        this.currentColor = currentColor;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    /**
     * Returns a single-channel Mat at sizeOfOriginal; scaling blends stroke edges into gray values
     * between 0 and 255.
     */
    public Mat getMask() {
        Mat mat = new Mat();
        Utils.bitmapToMat(mMaskBitmap, mat);
        Imgproc.resize(mat, mat, new Size(sizeOfOriginal.x,sizeOfOriginal.y));
        Imgproc.cvtColor(mat, mat, Imgproc.COLOR_BGRA2GRAY);
        return mat;
    }

    public Bitmap getMaskBitmap() {
        return mMaskBitmap;
    }

    public void setMask(Mat mask) {
    }

    /**
     * The given bitmap is taken as the mask and scaled to the view's current size; its nonzero
     * gray pixels get the brush color in the new preview.
     */
    public void setMaskAndBitmap(Bitmap bm) {

        Mat mask = new Mat();
        Utils.bitmapToMat(bm, mask);

        Imgproc.resize(mask, mask, new Size(getWidth(), getHeight()));
        mMaskBitmap = Bitmap.createBitmap(mask.width(), mask.height(), Bitmap.Config.RGB_565);
        Utils.matToBitmap(mask, mMaskBitmap);

        Imgproc.cvtColor(mask, mask, Imgproc.COLOR_BGR2GRAY);

        int red = Color.red(currentColor),
                green = Color.green(currentColor),
                blue = Color.blue(currentColor),
                alpha = Color.alpha(currentColor);

        // The Scalar is ordered red, green, blue, alpha to match the RGBA layout that matToBitmap
        // expects.
        Scalar scalar = new Scalar(red, green, blue, alpha);
        Mat alphaPixel = new Mat(mask.size(), CvType.CV_8UC4, scalar);

        mBitmap = Bitmap.createBitmap(alphaPixel.width(), alphaPixel.height(), Bitmap.Config.ARGB_8888);
        Mat result = new Mat();
        // Only pixels where the gray mask is nonzero receive the brush color.
        alphaPixel.copyTo(result, mask);
        Utils.matToBitmap(result, mBitmap);
        mask.release();
        alphaPixel.release();
        result.release();

        // Mutable copies kept as the baseline that undo and redo restore.
        bitmapNormal = mBitmap.copy(mBitmap.getConfig(), true);
        bitmapMask = mMaskBitmap.copy(mMaskBitmap.getConfig(), true);

        // The existing canvases are pointed at the new bitmaps so that later strokes draw onto
        // them.
        mCanvas.setBitmap(mBitmap);
        mCanvasMask.setBitmap(mMaskBitmap);

        order = paths.size()-1;

        setVisibility(VISIBLE);
        bringToFront();
        // Earlier strokes are dropped because they are already baked into the new bitmaps, and
        // replaying them would draw them twice; undone ones can no longer be redone over them.
        paths.clear();
        pathsRedo.clear();
        invalidate();
        isSmartSelectionApplied = true;
    }

    public int getMode() {
        return mode;
    }

    /**
     * Remove mode erases the preview and paints black into the mask; draw mode paints normally and
     * white into the mask.
     */
    public void setMode(int mode) {
        this.mode = mode;
        if (mode == MODE_REMOVE) {
            xfermode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
            maskCurrentColor = GC_BGD;
        } else {
            xfermode = null;
            maskCurrentColor = GC_PR_FGD;
        }
    }

    /**
     * Clears both bitmaps and moves the last stroke to pathsRedo, so the following onDraw repaints
     * only the strokes that remain.
     */
    public void setUndo() {
        checkUndo();
        if (undoable) {
            mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            mCanvasMask.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            pathsRedo.add(paths.get(paths.size() - 1));
            paths.remove(paths.size() - 1);
            criticalValue = true;
            invalidate();
        }

        // After a smart selection, the live bitmaps are replaced with fresh copies of the baseline
        // on new canvases.
        if (isSmartSelectionApplied && bitmapNormal != null && bitmapMask != null) {
            mBitmap = bitmapNormal.copy(bitmapNormal.getConfig(), true);
            mMaskBitmap = bitmapMask.copy(bitmapMask.getConfig(), true);
            mCanvas = new Canvas(mBitmap);
            mCanvasMask = new Canvas(mMaskBitmap);
            invalidate();
        }
    }

    /**
     * Mirrors setUndo: clears both bitmaps and moves the last undone stroke back into paths for
     * onDraw to repaint.
     */
    public void setRedo() {
        checkRedo();
        if (redoable) {
            mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            mCanvasMask.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            paths.add(pathsRedo.get(pathsRedo.size() - 1));
            pathsRedo.remove(pathsRedo.size() - 1);
            invalidate();
        }

        if (isSmartSelectionApplied && bitmapNormal != null && bitmapMask != null) {
            mBitmap = bitmapNormal.copy(bitmapNormal.getConfig(), true);
            mMaskBitmap = bitmapMask.copy(bitmapMask.getConfig(), true);
            mCanvasMask = new Canvas(mMaskBitmap);
            mCanvas = new Canvas(mBitmap);
            invalidate();
        }
    }

    public SizeButton getSizeButton() {
        return sizeButton;
    }

    /**
     * All three callbacks only update strokeWidth, which affects the next stroke, because each
     * FingerPath captures its width when it starts.
     */
    public void setSizeButton(SizeButton sizeButton) {
        this.sizeButton = sizeButton;
        this.sizeButton.setOnTouchChangedMask(new SizeButton.onTouchChanged() {
            @Override
            public void onTouchStart(float action, int brushSize) {
                setBrushSize(brushSize);
            }

            @Override
            public void onTouchMove(float action, float progress, int brushSize) {
                setBrushSize(brushSize);
            }

            @Override
            public void onTouchUp(float action, float progress, int brushSize) {
                setBrushSize(brushSize);
            }
        });
    }

    public void clearRedo() {
        pathsRedo.clear();
    }

    /**
     * Refreshes the flag from the list size; setUndo and setRedo call these checks first so they
     * act on current state.
     */
    public void checkUndo() {
        if (paths.size() > 0) {
            undoable = true;
        } else if (paths.size() < 1) {
            undoable = false;
        }
    }

    public void checkRedo() {
        if (pathsRedo.size() > 0) {
            redoable = true;
        } else {
            redoable = false;
        }
    }

    public boolean isUndoable() {
        return undoable;
    }

    /**
     * The value set here holds only until the next checkUndo or checkRedo recomputes it.
     */
    public void setUndoable(boolean checkUndo) {
        undoable = checkUndo;
    }

    public boolean isRedoable() {
        return redoable;
    }

    public void setRedoable(boolean checkRedo) {
        redoable = checkRedo;
    }

    /**
     * onXYChanged runs for every event before its action is handled; onMove, onUp and onCancel run
     * after the view is invalidated.
     */
    public interface TouchListener {
        void onXYChanged(float x, float y);

        void onMove();

        void onUp();

        void onCancel();
    }
}
