/*
 * Shows a filled circle the size of the current brush that follows a vertical touch position and
 * slides in from the right edge while a touch is active. A paired SizeButton drives it:
 * setSizeButton registers callbacks that pass touch start, move and up to touchStart, touchMove
 * and touchUp, along with the button's brush size. The mode string is shared state: setMode
 * animates the slide and onDraw paints only in MODE_OPEN. No constructor calls init, so the owner
 * must call it after layout for the paints and the x position to be set.
 */
package ellezo.com.phocus.MaskFeatures;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

import java.util.Objects;

import ellezo.com.phocus.R;

public class SizeShower extends View {
    float dY = 0;
    float mY = 0;

    /**
     * Compared with Objects.equals, so a string other than the two constants is stored but neither
     * animates nor draws.
     */
    public String mode = MODE_CLOSED;

    public static String MODE_CLOSED = "MODE_CLOSED";
    public static String MODE_OPEN = "MODE_OPEN";
    Paint mCenterCirclePaint = new Paint();
    Paint mOrbitCirclePaint = new Paint();
    PointF circlePoint = new PointF();
    SizeButton sizeButton;
    public int brushSize;

    public SizeShower(Context context) {
        super(context);
    }

    public SizeShower(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SizeShower(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void init(){
        mCenterCirclePaint.setAntiAlias(true);
        mCenterCirclePaint.setColor(Color.BLACK);
        mCenterCirclePaint.setStyle(Paint.Style.FILL);

        int gray = getResources().getColor(R.color.gray);
        // Zero horizontal scale collapses the view to no width on screen until the scale is set
        // again.
        setScaleX(0);

        mOrbitCirclePaint.setAntiAlias(true);
        mOrbitCirclePaint.setColor(gray);
        mOrbitCirclePaint.setStyle(Paint.Style.STROKE);
        mOrbitCirclePaint.setStrokeWidth(3.0f);

        // getWidth() is 0 before layout, so calling init too early puts the circle at x = 0; a
        // width of 301 gives 150 by integer division.
        circlePoint.x = this.getWidth()/2;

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

    public void setMode(String mode) {

        this.mode = mode;
        if(Objects.equals(mode, MODE_CLOSED)){
            // Slides the view right by its own width, just past its right edge; visibility is not
            // changed here.
            animate().translationX(this.getWidth());
        }else if(Objects.equals(mode, MODE_OPEN)){
            // Visibility is set before the slide back to 0 so that a view hidden elsewhere shows
            // as it slides in.
            this.setVisibility(View.VISIBLE);
            animate().translationX(0);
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

    public void touchStart(float y) {
        setMode(MODE_OPEN);
        circlePoint.y = y;
        invalidate();
    }

    public void touchMove(float y, float size) {
        circlePoint.y = y;
        invalidate();
    }

    public void touchUp(float y, float size) {
        circlePoint.y = y;
        setMode(MODE_CLOSED);
        invalidate();
    }

    public SizeButton getSizeButton() {
        return sizeButton;
    }

    public void setSizeButton(SizeButton sizeButton) {
        this.sizeButton = sizeButton;
        this.sizeButton.setOnTouchChangedShower(new SizeButton.onTouchChanged() {
            @Override
            public void onTouchStart(float y, int size) {
                touchStart(y);
                setMode(SizeShower.MODE_OPEN);
            }

            @Override
            public void onTouchMove(float y, float size, int brushSize) {
                touchMove(y, size);
                // invalidate only schedules a redraw, so the brush size set just after it is the
                // one onDraw uses.
                setBrushSize(brushSize);
            }

            @Override
            public void onTouchUp(float y, float size, int brushSize) {
                touchUp(y, size);
                setBrushSize(brushSize);
                setMode(SizeShower.MODE_CLOSED);
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The y position is clamped to the range [brushSize/2, height - brushSize/2]. With height
        // 400 and brushSize 40, a touch at y = 10 draws at 20 and one at 395 draws at 380.
        // brushSize/2 is integer division, so 41 gives a radius of 20.
        if(Objects.equals(mode, MODE_OPEN)){
            canvas.drawCircle(
                    circlePoint.x,
                    Math.min((this.getHeight() - brushSize / 2), Math.max(brushSize / 2, circlePoint.y)),
                    brushSize / 2,
                    mCenterCirclePaint);
        }
    }
}
