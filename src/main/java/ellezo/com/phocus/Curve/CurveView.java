/*
 * Draws a quadratic curve from a point near the lower left to one near the upper right of the
 * view, with a draggable control point between them, and keeps one saved set of points per curve
 * mode. Touch events move the control point, clamped to the box spanned by the two ends. On
 * release the point is reported to the CurveListener and copied into CurvePoints under the current
 * mode. setCurveMode swaps in the copies saved for the new mode, and onDraw repaints from the
 * three point fields. getPointList rescales the points to 0..255 inside that box for callers.
 */
package ellezo.com.phocus.Curve;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

import org.opencv.core.Point;

import ellezo.com.phocus.Fragments.CurveFragment;
import ellezo.com.phocus.R;

public class CurveView extends View {

    private final Path mPath = new Path();
    private final Paint mPaint = new Paint();
    private final Paint mPaintDashed = new Paint();
    /**
     * Start, end and control points in view pixels. onDraw overwrites start and end on every pass,
     * so only middlePoint keeps state set by touches or by restorePoints.
     */
    Point startPoint = new Point();
    Point endPoint = new Point();
    Point middlePoint = new Point();
    CurveListener curveListener;
    /**
     * Only stops the listener call in touchUp; dragging, saving and drawing still happen while
     * disabled.
     */
    boolean isDisabled = false;
    /**
     * Chooses which CurvePoints list savePoints writes and restorePoints reads. Any value other
     * than the foreground and background constants uses allPoints.
     */
    int curveMode;
    CurvePoints curvePoints = new CurvePoints();

    public CurveView(Context context) {
        super(context);
        initializeView();
    }

    public CurveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeView();
    }

    public CurveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initializeView();
    }

    public CurveView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initializeView();
    }

    public void setCurveListener(CurveListener listener) {
        this.curveListener = listener;
    }

    private void initializeView() {
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(5);
        mPaint.setColor(getResources().getColor(R.color.white));
        mPaint.setAntiAlias(true);
        mPaintDashed.setStyle(Paint.Style.STROKE);
        mPaintDashed.setStrokeWidth(2);
        // Dashes of 10 pixels drawn and 10 skipped, used for the guide lines to the control point.
        mPaintDashed.setPathEffect(new DashPathEffect(new float[]{10, 10}, 0));
        mPaintDashed.setColor(Color.WHITE);

        // (0,0) marks the control point as unset, and onDraw then places it at the view's centre.
        middlePoint.x = 0;
        middlePoint.y = 0;

    }

    public void disable() {
        isDisabled = true;
    }

    public void enable() {
        isDisabled = false;
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchStart(event);
                break;
            case MotionEvent.ACTION_MOVE:
                touchMove(event);
                break;
            case MotionEvent.ACTION_UP:
                touchUp(event);
                break;
        }
        // Returning true consumes the gesture, so the view keeps getting MOVE and UP events after
        // DOWN. Other actions such as ACTION_CANCEL are ignored, which leaves the last dragged
        // position unsaved and unreported.
        return true;
    }

    /**
     * A press alone does not move the control point; it jumps to the finger on the first move.
     */
    private void touchStart(MotionEvent event) {

        invalidate();
    }

    private void touchMove(MotionEvent event) {
        // Clamps x to [start.x, end.x] and y to [end.y, start.y], since the end lies above the
        // start on screen. With a 1000x500 view, start is (200,400) and end is (800,100), so a
        // touch at (900,50) gives (800,100). Values are truncated to whole pixels.
        middlePoint.x = (int) (Math.max((Math.min(event.getX(), endPoint.x)), startPoint.x));
        middlePoint.y = (int)  (Math.max((Math.min(event.getY(), startPoint.y)), endPoint.y));
        invalidate();
    }

    private void touchUp(MotionEvent event) {
        // Same clamping as touchMove, so the release position counts even when no move event came
        // before it.
        middlePoint.x = (int) (Math.max((Math.min(event.getX(), endPoint.x)), startPoint.x));
        middlePoint.y = (int)  (Math.max((Math.min(event.getY(), startPoint.y)), endPoint.y));
        // The listener gets the live middlePoint object in view pixels, not a normalized copy. It
        // is called without a null check, so it must be set before any release while enabled.
        if (!isDisabled) {
            curveListener.onMidPointChanged(middlePoint);
        }
        // Saving happens whether or not the view is disabled.
        savePoints();
        invalidate();
    }

    /**
     * The list stores copies of the points, so later drags, in this mode or another, leave the
     * saved entry as it is.
     */
    private void savePoints() {
        System.out.println("savePoints");
        // Each branch stores three copies in the order start, middle, end, which is the order
        // restorePoints reads back by index.
        if (curveMode == CurveFragment.CURVE_MODE_FOREGROUND) {
            curvePoints.foregroundPoints = getViewPointList();
            System.out.println("mode = foreground");
        }
        else if (curveMode == CurveFragment.CURVE_MODE_BACKGROUND) {
            curvePoints.backgroundPoints = getViewPointList();
            System.out.println("mode = background");
        }
        else {
            curvePoints.allPoints = getViewPointList();
            System.out.println("mode = all");
        }
        System.out.println("saving Points = " +getViewPointList().get(0)+ getViewPointList().get(1)+getViewPointList().get(2));
    }


    public int getCurveMode() {
        return curveMode;
    }

    public void setCurveMode(int curveMode) {
        this.curveMode = curveMode;
        System.out.println("curve Mode = " +curveMode);
        // The mode field is set first so that restorePoints reads the new mode's list.
        restorePoints();
    }

    private void restorePoints() {
        // If nothing is saved in any mode, or the new mode's list is empty, the fields keep their
        // current values, so the curve from the previous mode carries over.
        if (!curvePoints.isEmpty()) {
            if (curveMode == CurveFragment.CURVE_MODE_FOREGROUND) {
                if(curvePoints.foregroundPoints.size() > 0) {
                    // The fields get copies, so dragging changes the saved points only on the
                    // next release.
                    startPoint = curvePoints.getForegroundPoints().get(0).clone();
                    middlePoint = curvePoints.getForegroundPoints().get(1).clone();
                    endPoint = curvePoints.getForegroundPoints().get(2).clone();
                }
            }
            else if (curveMode == CurveFragment.CURVE_MODE_BACKGROUND) {
                if (curvePoints.backgroundPoints.size() > 0) {
                    startPoint = curvePoints.getBackgroundPoints().get(0).clone();
                    middlePoint = curvePoints.getBackgroundPoints().get(1).clone();
                    endPoint = curvePoints.getBackgroundPoints().get(2).clone();
                }
            }
            else {
                if (curvePoints.allPoints.size() > 0) {
                    startPoint = curvePoints.getAllPoints().get(0).clone();
                    middlePoint = curvePoints.getAllPoints().get(1).clone();
                    endPoint = curvePoints.getAllPoints().get(2).clone();
                }
            }
        }
        System.out.println("startPoint = " +startPoint);
        System.out.println("middlePoint = " +middlePoint);
        System.out.println("endPoint = " +endPoint);
        // onDraw recomputes start and end from the view size, so of the restored points only the
        // middle one changes what is drawn.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mPath.reset();
        // The ends sit at 20% and 80% of width and height and follow the view size on every draw;
        // for example, a 1000x500 view gives start (200,400) and end (800,100).
        startPoint.x = (int) (getWidth() * 0.2);
        startPoint.y = (int) (getHeight() * 0.8);
        endPoint.x = (int) (getWidth() * 0.8);
        endPoint.y = (int) (getHeight() * 0.2);
        if (middlePoint.x == 0 && middlePoint.y == 0) {
            middlePoint.x = getWidth() / 2;
            middlePoint.y = getHeight() / 2;
        }
        // The control point is not on the curve itself. The dashed lines from each end to it show
        // the curve's tangents at those ends.
        canvas.drawPath(drawCurve(startPoint, middlePoint, endPoint), mPaint);
        canvas.drawPath(mPath, mPaint);
        canvas.drawCircle((float) endPoint.x, (float) endPoint.y, 10, mPaint);
        canvas.drawCircle((float) startPoint.x, (float) startPoint.y, 10, mPaint);
        canvas.drawCircle((float) middlePoint.x, (float) middlePoint.y, 10, mPaint);
        canvas.drawLine((float) startPoint.x, (float) startPoint.y, (float) middlePoint.x, (float) middlePoint.y, mPaintDashed);
        canvas.drawLine((float) middlePoint.x, (float) middlePoint.y, (float) endPoint.x, (float) endPoint.y, mPaintDashed);
    }

    /**
     * Builds a new Path on each call: a quadratic Bezier from startPoint to endPoint that bends
     * toward midPoint, with coordinates converted from double to float.
     */
    private Path drawCurve(Point startPoint, Point midPoint, Point endPoint) {
        Path path = new Path();
        path.moveTo((float) startPoint.x, (float) startPoint.y);
        path.quadTo((float) midPoint.x, (float) midPoint.y, (float) endPoint.x, (float) endPoint.y);
        return path;
    }

    /**
     * Measures the open path and returns the x,y position at half its arc length. For a bent curve
     * this position differs from the control point.
     */
    private float[] getMiddlePointFromPath(Path path) {
        PathMeasure pathMeasure = new PathMeasure(path, false);
        float length = pathMeasure.getLength();
        float[] pos = {0f, 0f};
        pathMeasure.getPosTan(length * 0.5f, pos, null);
        return pos;
    }

    /**
     * Returns the live field, not a copy, and onDraw overwrites start and end in place on the next
     * draw.
     */
    public Point getStartPoint() {
        return startPoint;
    }

    public Point getEndPoint() {
        return endPoint;
    }

    public Point getMiddlePoint() {
        return middlePoint;
    }

    /**
     * Rescales the three points into the box between start and end, in the fixed order start,
     * middle, end. Start maps to (0,255) and end to (255,0), so y still grows downward.
     */
    public ArrayList<Point> getPointList() {
        ArrayList<Point> points = new ArrayList<>();
        points.add(normalizePoint(startPoint));
        points.add( 1, normalizePoint(middlePoint));
        points.add(2, normalizePoint(endPoint));
        System.out.println("normalizedStart = "+normalizePoint(startPoint) );
        System.out.println("normalizedMid = "+normalizePoint(middlePoint) );
        System.out.println("normalizedEnd = "+normalizePoint(endPoint) );
        return points;
    }

    public ArrayList<Point> getViewPointList() {
        ArrayList<Point> points = new ArrayList<>();
        points.add(startPoint.clone());
        points.add( 1, middlePoint.clone());
        points.add(2, endPoint.clone());
        return points;
    }


    /**
     * x is measured from start.x and y from end.y (the top), each scaled by 255 over the box size.
     * With start (200,400), end (800,100) and a point at (500,250), x = 300 * 255/600 = 127.5 and
     * y = 150 * 255/300 = 127.5, both truncated to 127. If start and end share a coordinate the
     * factor is infinite; the int cast then gives 0 for a zero offset and an int limit otherwise.
     */
    public Point normalizePoint(Point point) {
        Point normalizedPoint = new Point();
        int viewWidth = (int) Math.abs(startPoint.x - endPoint.x);
        int viewHeight = (int) Math.abs(startPoint.y - endPoint.y);
        normalizedPoint.x = (int) ((point.x-startPoint.x) * (255f/viewWidth));
        normalizedPoint.y = (int) ((point.y-endPoint.y) * (255f/viewHeight));
        return normalizedPoint;
    }

    /**
     * Receives the clamped control point, in view pixels, each time a drag ends while the view is
     * enabled.
     */
    public interface CurveListener {
        void onMidPointChanged(Point point);
    }

    /**
     * Holds one saved list per mode. Each list is either empty or holds three copies in start,
     * middle, end order as written by savePoints.
     */
    public class CurvePoints {
        ArrayList<Point> foregroundPoints = new ArrayList<>();
        ArrayList<Point> backgroundPoints = new ArrayList<>();
        ArrayList<Point> allPoints = new ArrayList<>();
        boolean isEmpty =  true;

        public ArrayList<Point> getForegroundPoints() {
            return foregroundPoints;
        }

        public void setForegroundPoints(ArrayList<Point> foregroundPoints) {
            this.foregroundPoints = foregroundPoints;
        }

        public ArrayList<Point> getBackgroundPoints() {
            return backgroundPoints;
        }

        public void setBackgroundPoints(ArrayList<Point> backgroundPoints) {
            this.backgroundPoints = backgroundPoints;
        }

        public ArrayList<Point> getAllPoints() {
            return allPoints;
        }

        public void setAllPoints(ArrayList<Point> allPoints) {
            this.allPoints = allPoints;
        }

        /**
         * The cached flag is recomputed from the three lists on every call, so the result reflects
         * lists replaced through savePoints or the setters.
         */
        public boolean isEmpty() {
            if (foregroundPoints.size() == 0 && backgroundPoints.size() ==0 && allPoints.size() ==0){
                isEmpty = true;
            }
            else {
                isEmpty = false;
            }
            return isEmpty;
        }
    }
}
