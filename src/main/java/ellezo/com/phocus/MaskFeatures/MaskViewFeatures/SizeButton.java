/*
 * A vertical brush-size control: the finger's raw screen Y is scaled against the screen height to
 * a size from 0 to max. Each touch phase passes that size, along with the position and its change
 * since the last event, to two listeners, one set by MaskView and one by SizeShower. Both
 * listeners must be registered before any touch, since each phase calls both without a null check.
 * init prepares the paints, and onDraw shows the current size as a filled circle centered in the
 * button.
 */
package ellezo.com.phocus.MaskFeatures.MaskViewFeatures;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import androidx.appcompat.widget.AppCompatImageButton;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.Objects;

import ellezo.com.phocus.R;
import ellezo.com.phocus.Utils;

public class SizeButton extends AppCompatImageButton {
    public static String MODE_OPEN = "MODE_OPEN";
    public static String MODE_CLOSED = "MODE_CLOSED";
    Context mContext;

    public interface onTouchChanged{
        void onTouchStart(float mY, int brushSize);
        void onTouchMove(float mY, float dY, int brushSize);
        void onTouchUp(float mY, float dY, int brushSize);
    }

    onTouchChanged onTouchChangedMask;
    onTouchChanged onTouchChangedShower;

    /**
     * The last raw screen Y and its change from the one before; both carry over between gestures,
     * so on a touch down dY is measured from where the previous gesture ended.
     */
    float mY =0;
    float dY = 0;
    public int brushSize = 30;
    /**
     * Top of the size scale in calculateBrushSize, reached when the raw Y equals the screen
     * height.
     */
    public int max = 200;
    public String mode = MODE_CLOSED;

    Paint mCenterCirclePaint = new Paint();
    Paint mOrbitCirclePaint = new Paint();

    public SizeButton(Context context) {
        super(context);
        mContext = context;
    }

    public SizeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public SizeButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    public void setOnTouchChangedMask(onTouchChanged onTouchChangedMask) {
        this.onTouchChangedMask = onTouchChangedMask;
    }

    public void setOnTouchChangedShower(onTouchChanged onTouchChangedShower) {
        this.onTouchChangedShower = onTouchChangedShower;
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public int getBrushSize() {
        return brushSize;
    }

    public void setBrushSize(int brushSize) {
        this.brushSize = brushSize;
    }

    /**
     * show returns the button to its laid-out place; hide slides it left by its own width but
     * leaves its visibility unchanged.
     */
    public void show(){
        this.setVisibility(VISIBLE);
        this.animate().translationX(0);
    }
    public void hide(){
        this.animate().translationX(this.getWidth()*-1);
    }

    public void init(){
        mCenterCirclePaint.setAntiAlias(true);
        mCenterCirclePaint.setColor(Color.BLACK);
        mCenterCirclePaint.setStyle(Paint.Style.FILL);

        int color = getResources().getColor(R.color.gray);

        mOrbitCirclePaint.setAntiAlias(true);
        mOrbitCirclePaint.setColor(color);
        mOrbitCirclePaint.setStyle(Paint.Style.STROKE);
        mOrbitCirclePaint.setStrokeWidth(3);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        // Uses raw screen Y rather than view Y, so dragging past the button's edges keeps changing
        // the size across the whole screen height.
        float y = event.getRawY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchStart(y);
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                touchMove(y);
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                touchUp(y);
                invalidate();
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture ends like a release, so both listeners close the stroke.
                touchUp(y);
                invalidate();
                break;
        }
        return true;
    }

    /**
     * Every touch phase follows the same order: update dY and mY, recompute brushSize, then notify
     * the mask listener before the shower listener.
     */
    public void touchStart(float y){
        dY = y - mY;
        mY = y;

        System.out.println("mY = "+ mY);

        brushSize = calculateBrushSize(mY);

        onTouchChangedMask.onTouchStart(mY, brushSize);
        onTouchChangedShower.onTouchStart(mY, brushSize);

        System.out.println("brushSize = "+ brushSize);

        invalidate();
    }

    public void touchMove(float y){
        dY = y - mY;
        mY = y;

        System.out.println("mY = " + mY);

        brushSize = calculateBrushSize(mY);

        onTouchChangedMask.onTouchMove(mY,dY,brushSize);
        onTouchChangedShower.onTouchMove(mY,dY,brushSize);

        System.out.println("brushSize = " + brushSize);

        invalidate();
    }

    public void touchUp(float y){
        dY= y - mY;
        mY = y;

        System.out.println("mY = " + mY);

        brushSize = calculateBrushSize(mY);

        onTouchChangedMask.onTouchUp(mY,dY,brushSize);
        onTouchChangedShower.onTouchUp(mY,dY,brushSize);

        System.out.println("brushSize = " + brushSize);

        invalidate();
    }

    public void setMode(String mode){
        this.mode = mode;
    }

    public String getMode() {
        return mode;
    }

    // maps the vertical screen position to a brush size between 0 and max
    public int calculateBrushSize(float mY){
        // A linear scale truncated to int. Example: if Utils.getScreenHeight returns 2000 and max
        // is 200, y = 500 gives 500 / 2000 × 200 = 50 and y = 1999 gives 199.9, truncated to 199;
        // the result is not clamped.
        int brushSize =(int)(mY / Utils.getScreenHeight(mContext) * max);
        System.out.println("brushSize = " + brushSize);
        return brushSize;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(Objects.equals(mode,MODE_CLOSED)){
            // The radius is half the size, so the circle's diameter equals the brush size in
            // pixels.
            canvas.drawCircle(getWidth()/2,getHeight()/2,brushSize/2,mCenterCirclePaint);
        }else if(Objects.equals(mode,MODE_OPEN)){
            canvas.drawCircle(getWidth()/2,getHeight()/2,brushSize/2,mCenterCirclePaint);
        }
    }
}
