/*
 * Draws a quadratic curve from a fixed lower-left start point to a fixed upper-right end point,
 * bent by a middle control point that the user drags. Touch moves clamp the middle point into the
 * box spanned by the ends and redraw. On release, the listener is told of the new middle point and
 * copies of the three points are stored in CurvePoints under the current mode. Changing the mode
 * restores the stored copies for that mode. getPointList rescales the points so the box maps to
 * 0–255 on each axis.
 */
package ellezo.com.phocus.Fragments;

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

import ellezo.com.phocus.R;

public class CurveView extends View {

    private final Path mPath = new Path();
    private final Paint mPaint = new Paint();
    private final Paint mPaintDashed = new Paint();

    /**
     * Selects which CurvePoints slot savePoints writes and restorePoints reads; holds one of the
     * CurveFragment mode codes.
     */
    int curveMode;

    Point startPoint = new Point();
    Point endPoint = new Point();
    /**
     * A middle point at (0,0) is taken by onDraw to mean not yet placed and is moved to the view
     * centre.
     */
    Point middlePoint = new Point();

    CurvePoints curvePoints = new CurvePoints();

    CurveListener curveListener;

    /**
     * Only suppresses the listener callback on release; drags still move the point and are still
     * saved.
     */
    boolean isDisabled = false;


    public void setCurveListener(CurveListener curveListener) {
        this.curveListener = curveListener;
    }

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

    private void initializeView() {
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(5f);
        mPaint.setColor(getResources().getColor(R.color.white));
        mPaint.setAntiAlias(true);

        mPaintDashed.setStyle(Paint.Style.STROKE);
        mPaintDashed.setStrokeWidth(2f);
        mPaintDashed.setPathEffect(new DashPathEffect(new float[]{10, 10}, 0));
        mPaintDashed.setColor(Color.WHITE);

        // Puts the middle point into the unset state so the first draw centres it.
        middlePoint.x = 0;
        middlePoint.y = 0;

    }

    public void disable(){
        isDisabled = true;
    }
    public void enable(){
        isDisabled = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                touchStart(event);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                touchMove(event);
                break;
            }
            case MotionEvent.ACTION_UP:{
                touchUp(event);
                break;
            }

        }
        return true;
    }

    private void touchStart(MotionEvent event) {
        invalidate();
    }

    private void touchMove(MotionEvent event) {
        // Clamps the touch into the box between the ends; x runs from start.x to end.x and y from
        // end.y (top) to start.y (bottom). Example in a 1000-wide view: start.x 200, end.x 800,
        // touch x 900 gives min(900, 800) = 800, then max(800, 200) = 800.
        middlePoint.x = (int) Math.max(Math.min(event.getX(), endPoint.x), startPoint.x);
        middlePoint.y = (int) Math.max(Math.min(event.getY(), startPoint.y), endPoint.y);
        invalidate();

    }

    private void touchUp(MotionEvent event) {
        middlePoint.x = (int) Math.max(Math.min(event.getX(), endPoint.x), startPoint.x);
        middlePoint.y = (int) Math.max(Math.min(event.getY(), startPoint.y), endPoint.y);
        // The listener is only called when enabled, so it must be non-null whenever the view is
        // enabled.
        if(!isDisabled)
            curveListener.onMidPointChanged(middlePoint);
        // Saving happens after the listener call, so the stored curve for this mode always holds
        // the released position.
        savePoints();
        invalidate();
    }

    /**
     * Stores copies of the points the view keeps drawing, so later drags leave the stored lists as
     * they are.
     */
    private void savePoints(){
        System.out.println("savePoints");
        if(curveMode == CurveFragment.CURVE_MODE_FOREGROUND) {
            curvePoints.setForegroundPoints(getViewPointList());
            System.out.println("mode = foreground");
        }
        else if(curveMode == CurveFragment.CURVE_MODE_BACKGROUND) {
            curvePoints.setBackgroundPoints(getViewPointList());
            System.out.println("mode = background");
        }

        else {
            curvePoints.setAllPoints(getViewPointList());
            System.out.println("mode = all");
        }

        System.out.println("saving Points = "+ getViewPointList().get(0)+ getViewPointList().get(1)+ getViewPointList().get(2));
    }

    public int getCurveMode() {
        return curveMode;
    }

    /**
     * Setting a mode immediately reloads that mode's saved points, if any, and redraws.
     */
    public void setCurveMode(int mode){
        curveMode = mode;
        System.out.println("curve Mode = "+ mode);
        restorePoints();
    }

    private void restorePoints(){
        // If nothing has been saved for any mode, or nothing for this one, the current points stay
        // as they are, so the curve carries over unchanged.
        if(!curvePoints.isEmpty()) {
            if (curveMode == CurveFragment.CURVE_MODE_FOREGROUND) {
                if (curvePoints.getForegroundPoints().size() > 0) {
                    // Clones are taken so later drags, which change middlePoint in place, do not
                    // alter the stored list; indices 0, 1 and 2 are start, middle and end.
                    startPoint = curvePoints.getForegroundPoints().get(0).clone();
                    middlePoint = curvePoints.getForegroundPoints().get(1).clone();
                    endPoint = curvePoints.getForegroundPoints().get(2).clone();
                }
            } else if (curveMode == CurveFragment.CURVE_MODE_BACKGROUND) {
                if (curvePoints.getBackgroundPoints().size() > 0) {
                    startPoint = curvePoints.getBackgroundPoints().get(0).clone();
                    middlePoint = curvePoints.getBackgroundPoints().get(1).clone();
                    endPoint = curvePoints.getBackgroundPoints().get(2).clone();
                }
            } else {
                if (curvePoints.getAllPoints().size() > 0) {
                    startPoint = curvePoints.getAllPoints().get(0).clone();
                    middlePoint = curvePoints.getAllPoints().get(1).clone();
                    endPoint = curvePoints.getAllPoints().get(2).clone();
                }
            }

        }
        System.out.println("startPoint = "+startPoint);
        System.out.println("middlePoint = "+middlePoint);
        System.out.println("endPoint = "+endPoint);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        mPath.reset();
        //Starting point
        startPoint.x = (int) (getWidth() * 0.2);
        startPoint.y = (int) (getHeight() * 0.8);

        //Ending point
        endPoint.x = (int) (getWidth() * 0.8);
        endPoint.y = (int) (getHeight() * 0.2);


        // Only the first draw, or a draw after (0,0) was loaded, centres the middle point.
        if (middlePoint.x == 0 && middlePoint.y == 0) {
            middlePoint.x = getWidth() / 2;
            middlePoint.y = getHeight() / 2;
        }

        // A new path is built on every draw from the current three points.
        Path path = drawCurve(startPoint, middlePoint, endPoint);
        canvas.drawPath(path, mPaint);

        canvas.drawPath(mPath, mPaint);
        //Draw End Point
        canvas.drawCircle((float) endPoint.x, (float) endPoint.y, 10, mPaint);
        //Draw Start Point
        canvas.drawCircle((float) startPoint.x, (float) startPoint.y, 10, mPaint);
        //Draw Middle Point
        canvas.drawCircle((float) middlePoint.x, (float) middlePoint.y, 10, mPaint);
        //Draw PathDashed
        canvas.drawLine((float) startPoint.x, (float) startPoint.y, (float) middlePoint.x, (float) middlePoint.y, mPaintDashed);
        // Together with the line above, these dashed segments join each end to the middle control
        // point, showing how it pulls the curve.
        canvas.drawLine((float) middlePoint.x, (float) middlePoint.y, (float) endPoint.x, (float) endPoint.y, mPaintDashed);
    }

    /**
     * quadTo uses the middle point as a control point, so the curve passes through the start and
     * end but only bends toward the middle point.
     */
    private Path drawCurve(Point startPoint, Point middlePoint, Point endPoint) {
        Path path = new Path();
        path.moveTo((float) startPoint.x, (float) startPoint.y);

        //Quadratic
        path.quadTo((float) middlePoint.x, (float) middlePoint.y, (float) endPoint.x, (float) endPoint.y);

        return path;
    }

    /**
     * Walks the path with PathMeasure and takes the position at half its total length; the tangent
     * output is not requested.
     */
    private float[] getMiddlePointFromPath(Path path) {
        PathMeasure pathMeasure = new PathMeasure(path, false);
        float coords[] = {0f, 0f};
        pathMeasure.getPosTan(pathMeasure.getLength() * 0.5f, coords, null);
        return coords;
    }


    /**
     * These getters return the live objects that touches and draws change, not copies.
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
     * Each point is scaled by normalizePoint, so the start maps to about (0, 255) and the end to
     * about (255, 0).
     */
    public ArrayList<Point> getPointList(){
        ArrayList<Point> list = new ArrayList<>();
        list.add(normalizePoint(startPoint));
        list.add(normalizePoint(middlePoint));
        list.add(normalizePoint(endPoint));

        System.out.println("normalizedStart = "+normalizePoint(startPoint));
        System.out.println("normalizedMid = "+normalizePoint(middlePoint));
        System.out.println("normalizedEnd = "+normalizePoint(endPoint));

        return list;
    }
    /**
     * Pixel-space copies in start, middle, end order; this is the form savePoints stores and
     * restorePoints reads back.
     */
    public ArrayList<Point> getViewPointList(){
        ArrayList<Point> list = new ArrayList<>();
        list.add(startPoint.clone());
        list.add(middlePoint.clone());
        list.add(endPoint.clone());
        return list;
    }

    /**
     * Shifts by start.x and end.y, then scales the box to 0–255. Example in a 1000×500 view: start
     * (200, 400) and end (800, 100) give width 600, height 300, scaleX 0.425 and scaleY 0.85; a
     * middle point at (500, 250) becomes (300 × 0.425, 150 × 0.85) = (127.5, 127.5), truncated to
     * (127, 127).
     */
    public Point normalizePoint(Point point){
        Point p = new Point();
        int width = (int)Math.abs(startPoint.x - endPoint.x);
        int height = (int)Math.abs(startPoint.y - endPoint.y);
        float scaleX = 255F / width;
        float scaleY = 255F / height;
        p.x = (int) ((point.x - startPoint.x) * scaleX);
        p.y = (int) ((point.y - endPoint.y) * scaleY);
        return p;
    }

    /**
     * Holds one saved three-point list per mode; each setter stores the list it is given, which
     * savePoints always builds fresh from clones.
     */
    public class CurvePoints{
        ArrayList<Point> foregroundPoints = new ArrayList<>();
        ArrayList<Point> backgroundPoints = new ArrayList<>();
        ArrayList<Point> allPoints = new ArrayList<>();
        boolean isEmpty = true;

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
         * Recomputed on each call, so it reports true only while all three lists are empty.
         */
        public boolean isEmpty(){
            if(foregroundPoints.size() == 0 && backgroundPoints.size() ==0 && allPoints.size() ==0){
                isEmpty = true;
            }else {
                isEmpty = false;
            }
            return isEmpty;
        }
    }


    public interface CurveListener{
        void onMidPointChanged(Point point);
    }
}
