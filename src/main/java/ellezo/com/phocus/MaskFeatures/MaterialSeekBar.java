/*
 * Draws a horizontal size slider as a white line with a white circle on it. A touch sets the size
 * to a percentage of the view width, clamped to 5..100, moves the circle and reports the size
 * through SizeListener on every down and move, and again on release. The circle's diameter follows
 * the size only in BRUSH mode. In the lighting and portrait modes it is fixed from the view
 * height. setSize moves the circle from code without calling the listener.
 */
package ellezo.com.phocus.MaskFeatures;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import ellezo.com.phocus.ModeShower;

public class MaterialSeekBar extends View {
    Paint linePaint = new Paint();
    Paint circlePaint = new Paint();
    Point startPointLine = new Point();
    Point endPointLine = new Point();
    Point circlePoint = new Point();
    /**
     * Size as a percentage of the view width.
     */
    int size = 30;
    int circleSize;
    /**
     * Last touch x, reused on release.
     */
    float mX = 0;
    SizeListener sizeListener;
    /**
     * Selects the rule used for the circle's diameter.
     */
    private int Mode = ModeShower.BRUSH;
    public void setSizeListener(SizeListener sizeListener){
        this.sizeListener = sizeListener;
    }
    public MaterialSeekBar(Context context) {
        super(context);
        init();
    }
    public MaterialSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MaterialSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }
    public interface SizeListener{
        void onSizeChanged(int size);
        void onTouchUpSizeChanged(int size);
    }
    private void init(){
        circlePaint.setColor(Color.WHITE);
        circlePaint.setAntiAlias(true);
        circlePaint.setStyle(Paint.Style.FILL);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setAntiAlias(true);
        linePaint.setColor(Color.WHITE);
        linePaint.setStrokeWidth(5f);
    }
    /**
     * The x position is width times s/100, clamped to the line ends; e.g. width 1000 and s 30 give
     * 300, inside 50..950, while s 2 gives 20, which is raised to 50. The line ends are first set
     * in onDraw, so before that both are 0 and the circle sits at x 0. In any mode not listed,
     * circleSize is left unchanged.
     */
    private void calculateCirclePositionWithSize(int s){
        circlePoint.y = getHeight()/2;
        circlePoint.x = (int)(getWidth()*((float)s/100));
        circlePoint.x = (int)Math.max(startPointLine.x,Math.min(endPointLine.x,circlePoint.x));
        // circle follows the brush size only in brush mode, otherwise it is fixed to the bar height
        if (Mode == ModeShower.BRUSH)
            circleSize = s;
        else if (Mode == ModeShower.MONO_LIGHTING || Mode == ModeShower.PORTRAIT_LIGHTING)
            circleSize = (getHeight()-10)/2;
        else if (Mode == ModeShower.PORTRAIT_MODE)
            circleSize = (getHeight()-10)/2;
        invalidate();
    }
    /**
     * Puts the circle directly under the finger, clamped to the line ends; the caller does the
     * redraw.
     */
    private void calculateCirclePosition(float x){
        circlePoint.y = getHeight()/2;
        circlePoint.x = (int)x;
        circlePoint.x = (int)Math.max(startPointLine.x,Math.min(endPointLine.x,circlePoint.x));
    }
    private void calculateSize(float x){
        // The same full-width percentage the circle is drawn at, so the circle stays under the
        // finger; e.g. width 1000 and x 500 gives 50.
        size = (int)(x/getWidth()*100);
        size = Math.min(100,size);
        // e.g. x 20 on width 1000 gives 2, which is raised to 5.
        size = Math.max(5,size);
        // Called without a null check, so the listener must be set before the first touch.
        sizeListener.onSizeChanged(size);
        if (Mode == ModeShower.BRUSH)
            circleSize = size;
        else if (Mode == ModeShower.MONO_LIGHTING || Mode == ModeShower.PORTRAIT_LIGHTING)
            circleSize = (getHeight()-10)/2;
        else if (Mode == ModeShower.PORTRAIT_MODE)
            circleSize = (getHeight()-10)/2;

    }
    /**
     * Returns true so the view keeps receiving move and up events. Cancel only redraws and does
     * not notify the listener.
     */
    public boolean onTouchEvent(MotionEvent event){
        float x = event.getX();
        float y = event.getY();
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mX = x;
                touchStart(x);
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                mX = x;
                touchMove(x);
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                mX = x;
                touchUp();
                invalidate();
                break;
            case MotionEvent.ACTION_CANCEL:
                invalidate();
                break;
        }
        return true;
    }
    private void touchStart(float x){
        calculateCirclePosition(x);
        calculateSize(x);
    }
    private void touchMove(float x){
        calculateCirclePosition(x);
        calculateSize(x);
    }
    /**
     * Uses the x stored from the release event, so the listener gets onSizeChanged and then
     * onTouchUpSizeChanged with the same size.
     */
    private void touchUp(){
        calculateCirclePosition(mX);
        calculateSize(mX);
        sizeListener.onTouchUpSizeChanged(size);
    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getWidth()!=0||getHeight()!=0){
            // The line is inset 50 px from each side at mid-height.
            startPointLine.x = 50;
            startPointLine.y = getHeight()/2;
            endPointLine.x = getWidth()-50;
            endPointLine.y = getHeight()/2;
        }
        // Recomputed from the size on each draw, so the circle matches the current mode and
        // dimensions.
        calculateCirclePositionWithSize(size);
        canvas.drawCircle(circlePoint.x,circlePoint.y,circleSize/2,circlePaint);
        canvas.drawLine(startPointLine.x,startPointLine.y,endPointLine.x,endPointLine.y,linePaint);
    }
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Repositions the circle once the view's size is known.
        calculateCirclePositionWithSize(size);
    }
    public void setMode(int mode){
        Mode = mode;
    }
    public void setSize(int sizeT){
        size = sizeT;
        calculateCirclePositionWithSize(sizeT);
    }
}
