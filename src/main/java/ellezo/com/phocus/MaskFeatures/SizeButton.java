/*
 * Turns vertical drags into a brush size and draws a black dot of that size in its centre. Each
 * down, move, up or cancel takes the raw screen y and derives the size from it as a share of the
 * screen height times max. Each event reports y, the change since the previous event and the size
 * to two listeners, first the mask one and then the shower one. Both listeners must be set before
 * the first touch. init sets up the paints and is not called by the constructors. show and hide
 * slide the button in and out horizontally.
 */
package ellezo.com.phocus.MaskFeatures;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageButton;

import java.util.Objects;

import ellezo.com.phocus.R;
import ellezo.com.phocus.Utils;

public class SizeButton extends AppCompatImageButton {
    onTouchChanged onTouchChangedMask;
    onTouchChanged onTouchChangedShower;
    Context mContext;
    /**
     * mY is the last raw y; dY is the change from the previous event.
     */
    float mY = 0;
    float dY = 0;
    public int brushSize = 30;
    /**
     * Brush size reached at the bottom edge of the screen.
     */
    public int max = 200;
    /**
     * Both known modes draw the same dot; any other value draws nothing.
     */
    public String mode = MODE_CLOSED;
    public static String MODE_CLOSED = "MODE_CLOSED";
    public static String MODE_OPEN = "MODE_OPEN";
    Paint mCenterCirclePaint = new Paint();
    Paint mOrbitCirclePaint = new Paint();

    public interface onTouchChanged{
        void onTouchStart(float y,int size);
        void onTouchMove(float y,float dY,int size);
        void onTouchUp(float y,float dY,int size);
    }

    public void setOnTouchChangedMask(onTouchChanged onTouchChanged){
        this.onTouchChangedMask = onTouchChanged;
    }
    public void setOnTouchChangedShower(onTouchChanged onTouchChangedShower){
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

    public SizeButton(Context context) {
        super(context);
        mContext = context;
    }

    public SizeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public SizeButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }
    public void show(){
        setVisibility(View.VISIBLE);
        animate().translationX(0);
    }
    public void hide(){
        // Slides left by its own width but leaves the view visible; show also sets it visible
        // again.
        animate().translationX(-1 * getWidth());
    }

    public void init(){
        mCenterCirclePaint.setAntiAlias(true);
        mCenterCirclePaint.setColor(Color.BLACK);
        mCenterCirclePaint.setStyle(Paint.Style.FILL);
        int orbitColor = getResources().getColor(R.color.gray);
        mOrbitCirclePaint.setAntiAlias(true);
        mOrbitCirclePaint.setColor(orbitColor);
        mOrbitCirclePaint.setStyle(Paint.Style.STROKE);
        mOrbitCirclePaint.setStrokeWidth(3);
    }
    public boolean onTouchEvent(MotionEvent event){
        float x = event.getX();
        // Raw y makes the size depend on the position on screen, not within the button.
        float y = event.getRawY();
        int action = event.getAction();
        switch (action) {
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
    public void touchStart(float y){
        // On down, dY is measured from the last y of the previous gesture, or from 0 on the first
        // one.
        dY = y - mY;
        mY = y;
        brushSize = calculateBrushSize(mY);
        onTouchChangedMask.onTouchStart(mY,brushSize);
        onTouchChangedShower.onTouchStart(mY,brushSize);
        invalidate();
    }
    public void touchMove(float y){
        dY = y - mY;
        mY = y;
        brushSize = calculateBrushSize(mY);
        onTouchChangedMask.onTouchMove(mY,dY,brushSize);
        onTouchChangedShower.onTouchMove(mY,dY,brushSize);
        invalidate();
    }
    public void touchUp(float y){
        dY = y - mY;
        mY = y;
        brushSize = calculateBrushSize(mY);
        onTouchChangedMask.onTouchUp(mY,dY,brushSize);
        onTouchChangedShower.onTouchUp(mY,dY,brushSize);

        invalidate();
    }
    public void setMode(String mode){
        this.mode = mode;
    }
    public String getMode(){
        return mode;
    }
    public int calculateBrushSize(float y){
        // e.g. y 960 with a screen height of 1920 and max 200 gives 100. The result is not
        // clamped.
        return (int) (y/ Utils.getScreenHeight(mContext)*max);
    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (Objects.equals(mode, MODE_CLOSED)) {
            // The dot's radius is half the brush size.
            canvas.drawCircle(getWidth()/2,getHeight()/2,brushSize/2,mCenterCirclePaint);
        } else if (Objects.equals(mode, MODE_OPEN)){
            canvas.drawCircle(getWidth()/2,getHeight()/2,brushSize/2, mCenterCirclePaint);
        }
    }
}
