/*
 * Shows a size preview while SizeButton is dragged: setSizeButton registers this view as the
 * button's second listener. A touch start slides the view in, each move places a filled circle of
 * the brush size at the finger's Y, and a release slides it out. The mode controls drawing, so the
 * circle appears only in MODE_OPEN.
 */
package ellezo.com.phocus.MaskFeatures.MaskViewFeatures;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import androidx.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import java.util.Objects;

import ellezo.com.phocus.R;

public class SizeShower extends View{

    SizeButton sizeButton;
    float dY = 0;
    float mY = 0;
    public static String MODE_OPEN = "MODE_OPEN";
    public static String MODE_CLOSED = "MODE_CLOSED";
    public String mode = MODE_CLOSED;
    public int brushSize;
    Paint mCenterCirclePaint = new Paint();
    Paint mOrbitCirclePaint = new Paint();

    /**
     * x is set once in init to half the width, which is 0 if init runs before layout; y follows
     * the finger through the touch methods.
     */
    PointF circlePoint = new PointF();

    public SizeShower(Context context) {
        super(context);
    }

    public SizeShower(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SizeShower(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void init(){
        mCenterCirclePaint.setAntiAlias(true);
        mCenterCirclePaint.setColor(Color.BLACK);
        mCenterCirclePaint.setStyle(Paint.Style.FILL);

        int color = getResources().getColor(R.color.gray);

        setScaleX((float) 0);

        mOrbitCirclePaint.setAntiAlias(true);
        mOrbitCirclePaint.setColor(color);
        mOrbitCirclePaint.setStyle(Paint.Style.STROKE);
        mOrbitCirclePaint.setStrokeWidth(3);

        circlePoint.x = getWidth()/2;
    }

    public int getBrushSize() {
        return brushSize;
    }

    public void setBrushSize(int brushSize) {
        this.brushSize = brushSize;
    }

    public String getMode() {
        return mode;
    }

    /**
     * Closing slides the view right by its own width without hiding it; opening makes it visible
     * and returns it to translation 0, so the two undo each other.
     */
    public void setMode(String mode) {
        this.mode = mode;
        if(Objects.equals(this.mode,MODE_CLOSED)){
            animate().translationX(getWidth());
        }else if(Objects.equals(this.mode,MODE_OPEN)){
            setVisibility(VISIBLE);
            this.animate().translationX(0);
        }
    }

    public float getdY() {
        return dY;
    }

    public void setdY(float dY) {
        this.dY = dY;
    }

    public float getmY() {
        return mY;
    }

    public void setmY(float mY) {
        this.mY = mY;
    }

    /**
     * brushSize is not updated on start, so the circle keeps the size from the previous gesture
     * until the first move.
     */
    public void touchStart(float mY){
        setMode(MODE_OPEN);
        System.out.println("ss ts");
        circlePoint.y = mY;
        invalidate();
    }

    public void touchMove(float mY, float dY){
        System.out.println("ss tm");
        circlePoint.y = mY;
        invalidate();
    }

    /**
     * After closing, onDraw draws nothing, because mode is no longer MODE_OPEN.
     */
    public void touchUp(float mY, float dY){
        System.out.println("ss tu");
        circlePoint.y = mY;
        setMode(MODE_CLOSED);
        invalidate();
    }

    public SizeButton getSizeButton() {
        return sizeButton;
    }

    public void setSizeButton(SizeButton sizeButton) {
        this.sizeButton = sizeButton;
        System.out.println("sizeButton has been set");

        // The callbacks call setMode again after touchStart and touchUp have set it; brushSize is
        // passed on for move and up, but not for start.
        this.sizeButton.setOnTouchChangedShower(new SizeButton.onTouchChanged() {
            @Override
            public void onTouchStart(float mY, int brushSize) {
                touchStart(mY);
                setMode(MODE_OPEN);
            }

            @Override
            public void onTouchMove(float mY, float dY, int brushSize) {
                touchMove(mY, dY);
                setBrushSize(brushSize);
            }

            @Override
            public void onTouchUp(float mY, float dY, int brushSize) {
                touchUp(mY, dY);
                setBrushSize(brushSize);
                setMode(MODE_CLOSED);
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The circle is drawn only while open, with its center Y clamped by the radius. Example:
        // with height 1000 and brushSize 100, a finger at y 20 centers at max(50, 20) = 50, and
        // one at y 990 at min(950, 990) = 950.
        if(Objects.equals(mode,MODE_OPEN)){
            // keep the circle inside the view vertically
            canvas.drawCircle(
                    circlePoint.x,Math.min(getHeight() - brushSize/2, Math.max(brushSize/2, circlePoint.y))
                    ,brushSize/2,mCenterCirclePaint);
        }
    }
}
