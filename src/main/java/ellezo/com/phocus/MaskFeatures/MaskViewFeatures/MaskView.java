/*
 * Lets the user paint strokes over an image and keeps two layers in step: a colored ARGB overlay
 * that is shown on screen, and an RGB_565 mask where drawn pixels are white (GC_PR_FGD) and erased
 * or untouched pixels are black (GC_BGD). Touch events build each stroke as a Path inside a
 * FingerPath, which captures the brush settings at the start of the stroke. onDraw replays every
 * recorded stroke onto both bitmaps. init must run before any touch or draw, and touchListener
 * must be set first too. Undo and redo move strokes between paths and pathsRedo, and getMask hands
 * the mask to OpenCV at the original image's size.
 */
package ellezo.com.phocus.MaskFeatures.MaskViewFeatures;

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
import androidx.appcompat.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;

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
     * Minimum movement in pixels along either axis before touchMove extends the path; smaller
     * jitters are ignored until the finger has moved this far from the last accepted point.
     */
    private static final float TOUCH_TOLERANCE = 4;
    /**
     * Starting stroke width that init copies into strokeWidth; it is static and not final, so
     * changing it affects every later init of any MaskView.
     */
    public static int BRUSH_SIZE = 200;
    public static final int DEFAULT_COLOR = Color.RED;
    public static final int DEFAULT_BG_COLOR = Color.WHITE;
    public static final int MODE_REMOVE = 10;
    public static final int MODE_DRAW = 11;

    /**
     * A stroke writes GC_PR_FGD into the mask in draw mode and GC_BGD in remove mode (see
     * setMode); an untouched mask stays black, which equals GC_BGD.
     */
    public static int GC_BGD = 0xff000000;	//  definitely background
    public static int GC_PR_FGD = 0xffffffff;//  probably foreground

    //drawing path
    private Path mPath;
    // one canvas for normal drawings and one for mask drawing
    private Canvas mCanvas;
    private Canvas mCanvasMask;
    //canvas bitmap
    private Bitmap mBitmap;
    private Bitmap mMaskBitmap;
    // one bitmap for the normal drawing and one for the mask
    private Paint mBitmapPaint = new Paint(Paint.DITHER_FLAG);


    //paints and colors for drawing
    private Paint mPaint;
    private Paint mPaintMask;

    /**
     * Every onDraw replays these strokes in order; the last element is the one undo removes.
     */
    private ArrayList<FingerPath> paths = new ArrayList<FingerPath>();
    /**
     * Holds the strokes taken off by undo, last in first out; it is emptied when a new stroke
     * starts after an undo, and by setMaskAndBitmap.
     */
    private ArrayList<FingerPath> pathsRedo = new ArrayList<FingerPath>();

    private int currentColor;
    private int maskCurrentColor = GC_PR_FGD;
    private int backgroundColor = DEFAULT_BG_COLOR;
    private int maskBackgroundColor = GC_BGD;
    private int strokeWidth;
    public int mode = MODE_DRAW ;



    private boolean emboss;
    private boolean blur;
    private MaskFilter mEmboss;
    private MaskFilter mBlur;
    /**
     * Null while drawing; setMode stores a CLEAR transfer mode here for removing, so each stroke
     * created with it erases overlay pixels to transparent.
     */
    private Xfermode xfermode = null;

    private float mX, mY;

    public Point sizeOfOriginal;
    public Point sizeCalculated;

    private boolean undoable = false;
    private boolean redoable = false;
    /**
     * Set by an undo; the next touch down resets it and empties pathsRedo, so undone strokes can't
     * be redone once a new stroke starts.
     */
    private boolean criticalValue = false;
    /**
     * Set by setMaskAndBitmap; after that, undo and redo restore the bitmapNormal and bitmapMask
     * snapshots and replay the strokes on top of them.
     */
    private boolean isSmartSelectionApplied = false;


    private PointF zoomPos;
    /**
     * Snapshots taken right after setMaskAndBitmap; undo and redo draw on copies of them, so the
     * imported state never changes.
     */
    Bitmap bitmapMask=null;
    Bitmap bitmapNormal=null;
    int order;

    /**
     * Called from onTouchEvent: onXYChanged for every event, in view coordinates, then onMove,
     * onUp or onCancel by action; a touch down triggers only onXYChanged.
     */
    public interface TouchListener{
        void onXYChanged(float x, float y);
        void onUp();
        void onMove();
        void onCancel();
    }

    public TouchListener touchListener;

    public void setTouchListener(TouchListener touchListener) {
        this.touchListener = touchListener;
    }

    public MaskView(Context context) {
        this(context, null);
    }

    /**
     * Style, join, cap and antialias set here stay for good; onDraw overwrites the color, width,
     * mask filter and transfer mode for each stroke.
     */
    public MaskView(Context context, AttributeSet attrs) {
        super(context, attrs);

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

        mEmboss = new EmbossMaskFilter(new float[] {1, 1, 1}, 0.4f, 6, 3.5f);
        mBlur = new BlurMaskFilter(5, BlurMaskFilter.Blur.NORMAL);

    }

    /**
     * Creates zoomPos, both bitmaps and their canvases, so it must run before touches or drawing;
     * sizeCalculated sets the drawing size, and sizeOfOriginal is the size getMask scales back to.
     */
    public void init(Point sizeOfOriginal, Point sizeCalculated){


        setDrawingCacheEnabled(true);

        zoomPos = new PointF(0.0f,0.0f);
        this.sizeOfOriginal = sizeOfOriginal;
        this.sizeCalculated = sizeCalculated;


        int width = sizeCalculated.x;
        int height = sizeCalculated.y;
        mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // RGB_565 has no alpha, so the mask starts as opaque black.
        mMaskBitmap = Bitmap.createBitmap(width, height,Bitmap.Config.RGB_565);


        mCanvas = new Canvas(mBitmap);
        mCanvasMask = new Canvas(mMaskBitmap);
        // Resets the mask colors along with the resource colors, so maskCurrentColor goes back to
        // the draw-mode value even if setMode(MODE_REMOVE) ran before init.
        backgroundColor = getResources().getColor(R.color.maskBackgroundColor);
        currentColor = getResources().getColor(R.color.maskColor);
        strokeWidth = BRUSH_SIZE;
        maskBackgroundColor = GC_BGD;
        maskCurrentColor = GC_PR_FGD;

        // onDraw does not call super.onDraw; it draws the mBitmap field itself, so the screen
        // follows that field even after setMaskAndBitmap or undo replace the bitmap.
        setImageBitmap(mBitmap);


    }

    public void normal() {
        emboss = false;
        blur = false;
    }

    /**
     * Strokes are drawn onto the offscreen bitmaps without clearing them first, so a stroke stays
     * drawn until undo or redo wipes the canvases and the shorter or longer list is replayed.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // the paths are drawn here rather than in touchUp
        for (FingerPath fp : paths) {

            // All strokes share the two paints, so every setting is reset per stroke; without
            // clearing the mask filter, an embossed stroke's filter would carry into the next
            // plain one.
            mPaintMask.setColor(fp.maskColor);
            mPaintMask.setStrokeWidth(fp.strokeWidth);
            mPaintMask.setMaskFilter(null);
            mPaintMask.setXfermode(null);

            mPaint.setXfermode(fp.xfermode);
            mPaint.setColor(fp.color);
            mPaint.setStrokeWidth(fp.strokeWidth);
            mPaint.setMaskFilter(null);

            // Emboss takes priority when a stroke has both flags set.
            if (fp.emboss) {
                mPaint.setMaskFilter(mEmboss);
                mPaintMask.setMaskFilter(mEmboss);
            }
            else if (fp.blur) {
                mPaint.setMaskFilter(mBlur);
                mPaintMask.setMaskFilter(mBlur);
            }
            // mask
            mCanvasMask.drawPath(fp.path, mPaintMask);
            mCanvas.drawPath(fp.path, mPaint);
            // write the mask bitmap into mCanvasMask
            mCanvasMask.drawBitmap(this.mMaskBitmap, 0, 0, mPaintMask);
        }


        // Only the colored overlay reaches the screen; the mask stays offscreen.
        canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);

        Paint tempPaint = new Paint();
        tempPaint.setColor(Color.WHITE);
        tempPaint.setTextSize(50);
    }

    private void touchStart(float x, float y) {
        // The new Path is stored in the FingerPath before moveTo, and later moves keep adding to
        // this same object, so the recorded stroke grows and is drawn while the finger is still
        // down.
        mPath = new Path();
        FingerPath fp = null;
        if(mode == MODE_DRAW){
            // Both branches build the same FingerPath; the mode comes through xfermode and
            // maskCurrentColor, which setMode already set. These are captured here with color,
            // width and filters, so later changes don't alter this stroke.
            fp = new FingerPath(currentColor, maskCurrentColor, emboss, blur, strokeWidth, mPath , xfermode , null ,null);
        }else {
            fp = new FingerPath(currentColor, maskCurrentColor, emboss, blur, strokeWidth, mPath , xfermode , null,null);
        }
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
            // Smooths the line with a quadratic curve: the last accepted point is the control
            // point and the midpoint to the new point is the end. Example: from last (10, 10) to
            // new (20, 10), dx is 10 ≥ 4, so the curve ends at (15, 10) and (20, 10) becomes the
            // last point.
            mPath.quadTo( mX, mY, (x + mX)/2, (y + mY)/2);
            mX = x;
            mY = y;
        }
    }

    private void touchUp() {
        // Extends the stroke from the last curve end, which is a midpoint, to the last accepted
        // point.
        mPath.lineTo(mX, mY);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // zoomPos (created by init) and touchListener are used without a null check, so both must
        // exist before the first event.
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
            case MotionEvent.ACTION_CANCEL:
                invalidate();
                touchListener.onCancel();
                break;
        }
        // Returning true for every action keeps the gesture with this view, so move and up events
        // arrive after down.
        return true;
    }

    /**
     * Applies only to strokes started afterwards, since each FingerPath keeps the width it was
     * created with.
     */
    public void setBrushSize(int brushSize) {
        this.strokeWidth = brushSize;
    }

    public int getBrushSize() {
        return strokeWidth;
    }

    public void setBrushColor(int brushColor) {
        this.currentColor = brushColor;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }


    /**
     * bitmapToMat gives four channels, resize scales them to sizeOfOriginal, and the gray
     * conversion makes pure black 0 and pure white 255, with in-between values on anti-aliased or
     * interpolated edges. Example: a 540 x 720 mask with sizeOfOriginal (1080, 1440) is doubled in
     * each direction.
     */
    public Mat getMask() {
        Mat M = new Mat();
        Utils.bitmapToMat(mMaskBitmap, M);
        Imgproc.resize(M,M,new Size(sizeOfOriginal.x,sizeOfOriginal.y));
        Imgproc.cvtColor(M,M,Imgproc.COLOR_BGRA2GRAY);
        return M;
    }

    public Bitmap getMaskBitmap(){
        return mMaskBitmap;
    }

    /**
     * Replaces both layers from an outside mask, resized to the view's current width and height.
     * The mask copies the input, and the overlay gets the brush color wherever the input's gray
     * value is nonzero. Both results are then snapshotted as the base that undo and redo restore.
     */
    public void setMaskAndBitmap(Bitmap input){
        Mat M = new Mat();
        Utils.bitmapToMat(input,M);
        Imgproc.resize(M,M,new Size(getWidth(),getHeight()));
        mMaskBitmap = Bitmap.createBitmap(M.width(),M.height(), Bitmap.Config.RGB_565);
        Utils.matToBitmap(M,mMaskBitmap);
        // The one-channel gray Mat serves as the copy mask below: any nonzero pixel selects, so
        // even a dark gray input pixel becomes fully colored.
        Imgproc.cvtColor(M,M,Imgproc.COLOR_BGR2GRAY);
        int r = Color.red(currentColor);
        int g = Color.green(currentColor);
        int b = Color.blue(currentColor);
        int a = Color.alpha(currentColor);
        // The Scalar's r, g, b, a order matches the RGBA layout that matToBitmap expects for a
        // four-channel Mat. Example: brush color 0x80FF0000 fills original with (255, 0, 0, 128).
        Scalar s = new Scalar(r,g,b,a);
        Mat original = new Mat(M.size(), CvType.CV_8UC4,s);
        mBitmap = Bitmap.createBitmap(original.width(),original.height(), Bitmap.Config.ARGB_8888);

        // keep the brush color only where the mask is set
        Mat output = new Mat();
        original.copyTo(output, M);

        Utils.matToBitmap(output,mBitmap);
        M.release();
        original.release();
        output.release();

        // These are copies, not references, so strokes drawn on mBitmap and mMaskBitmap never
        // reach the snapshots.
        bitmapNormal = mBitmap.copy(mBitmap.getConfig(),true);
        bitmapMask = mMaskBitmap.copy(mMaskBitmap.getConfig(),true);

        mCanvas.setBitmap(mBitmap);
        mCanvasMask.setBitmap(mMaskBitmap);
        order = paths.size()-1;
        setVisibility(VISIBLE);

        bringToFront();
        // Cleared after order is read, so order is the index of the last stroke before the reset,
        // or -1 if there were none. Undone strokes can no longer be redone over the new mask.
        paths.clear();
        pathsRedo.clear();
        invalidate();
        isSmartSelectionApplied = true;
    }


    public int getMode() {
        return mode;
    }

    /**
     * MODE_REMOVE makes later strokes erase the overlay with CLEAR and paint GC_BGD into the mask;
     * any other value goes back to drawing with GC_PR_FGD.
     */
    public void setMode(int mode) {
        this.mode = mode;
        if(this.mode == MODE_REMOVE){
            xfermode =  new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
            maskCurrentColor = GC_BGD;
        }else{
            xfermode =  null;
            maskCurrentColor = GC_PR_FGD;
        }
    }

    /**
     * Wipes both canvases and moves the newest stroke to pathsRedo, so the next onDraw replays the
     * rest onto empty bitmaps; after a smart selection it also swaps in fresh snapshot copies,
     * even when there was nothing to undo. Example: three strokes become two, and the third waits
     * in pathsRedo.
     */
    public void setUndo(){
        checkUndo();
        if (undoable) {
            mCanvas.drawColor(0,PorterDuff.Mode.CLEAR);
            mCanvasMask.drawColor(0,PorterDuff.Mode.CLEAR);
            pathsRedo.add(paths.get(paths.size() - 1));
            paths.remove(paths.size() - 1); // Remove last path
            criticalValue = true;
            invalidate();
        }
        if(isSmartSelectionApplied && bitmapNormal !=null && bitmapMask!=null) {
            mBitmap = bitmapNormal.copy(bitmapNormal.getConfig(), true);
            mMaskBitmap = bitmapMask.copy(bitmapMask.getConfig(), true);
            mCanvas = new Canvas(mBitmap);
            mCanvasMask = new Canvas(mMaskBitmap);
            invalidate();
        }
    }

    /**
     * Mirrors setUndo: the newest undone stroke goes back to the end of paths and every stroke is
     * replayed. It leaves criticalValue set, so a new stroke still clears the remaining redo
     * history.
     */
    public void setRedo(){
        checkRedo();
        if (redoable) {
            mCanvas.drawColor(0,PorterDuff.Mode.CLEAR);
            mCanvasMask.drawColor(0,PorterDuff.Mode.CLEAR);
            paths.add(pathsRedo.get(pathsRedo.size() - 1));
            pathsRedo.remove(pathsRedo.size() - 1); // Remove last path
            invalidate();
        }
        if(isSmartSelectionApplied && bitmapNormal !=null && bitmapMask!=null) {
            mBitmap = bitmapNormal.copy(bitmapNormal.getConfig(), true);
            mMaskBitmap = bitmapMask.copy(bitmapMask.getConfig(), true);
            mCanvasMask = new Canvas(mMaskBitmap);
            mCanvas = new Canvas(mBitmap);
            invalidate();
        }
    }

    SizeButton sizeButton;

    public SizeButton getSizeButton() {
        return sizeButton;
    }

    /**
     * Every touch phase on the button only sets the stroke width, so the chosen size applies to
     * later strokes. The button calls both its listeners without null checks, so a SizeShower must
     * be wired to it as well.
     */
    public void setSizeButton(SizeButton sizeButton) {
        this.sizeButton = sizeButton;

        this.sizeButton.setOnTouchChangedMask(new SizeButton.onTouchChanged() {
            @Override
            public void onTouchStart(float mY, int brushSize) {
                setBrushSize(brushSize);
            }

            @Override
            public void onTouchMove(float mY, float dY, int brushSize) {
                setBrushSize(brushSize);
            }

            @Override
            public void onTouchUp(float mY, float dY, int brushSize) {
                setBrushSize(brushSize);
            }
        });
    }

    public void clearRedo(){
        pathsRedo.clear();
    }

    /**
     * undoable and redoable change only when checkUndo and checkRedo run (setUndo and setRedo run
     * them first), so isUndoable and isRedoable can lag behind the lists until then.
     */
    public void checkUndo(){
        if(paths.size()>0) {
            undoable = true;
        } else if(paths.size()<1){
            undoable = false;
        }
    }

    public void checkRedo(){
        if(pathsRedo.size()>0) {
            redoable = true;
        } else{
            redoable = false;
        }
    }

    public boolean isUndoable() {
        return undoable;
    }

    public void setUndoable(boolean undoable) {
        this.undoable = undoable;
    }

    public boolean isRedoable() {
        return redoable;
    }

    public void setRedoable(boolean redoable) {
        this.redoable = redoable;
    }


}
