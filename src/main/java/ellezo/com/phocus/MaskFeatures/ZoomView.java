/*
 * Draws a 1:1 window of a bitmap, a view-sized crop around a given point, with white crosshair
 * lines and a filled circle of the brush size at the view center. Callers set the bitmap, the
 * position in bitmap pixels and the size. setPosition and setScale redraw at once, while setSize
 * and setBitmap take effect on the next draw.
 */
package ellezo.com.phocus.MaskFeatures;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

import ellezo.com.phocus.R;

public class ZoomView extends View {

    Bitmap bitmap;
    Point position;
    private int size;
    /**
     * Field initializers run after super() and before each constructor's init call, so centerPaint
     * gets this color.
     */
    int maskColor = getResources().getColor(R.color.maskColor);
    Paint mPaint;
    Paint linePaint;
    Paint centerPaint;
    Float scale;

    public ZoomView(Context context) {
        super(context);
        init();
    }

    public ZoomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ZoomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
        mPaint = new Paint();
        mPaint.setAntiAlias(true);

        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setColor(Color.rgb(255, 255, 255));
        linePaint.setStrokeWidth(2f);

        centerPaint = new Paint();
        centerPaint.setAntiAlias(true);
        centerPaint.setColor(maskColor);
        centerPaint.setStyle(Paint.Style.FILL);
    }

    public void setPosition(Point position) {
        this.position = position;
        invalidate();
    }

    public void setScale(float scale) {
        this.scale = scale;
        invalidate();
    }

    public void setSize(int size) {
        this.size = size;
    }

    /**
     * A null bitmap leaves the previous one in place. The whole bitmap is kept; onDraw cuts the
     * view-sized window around the position out of it.
     */
    public void setBitmap(Bitmap bitmap) {
        if(bitmap != null) {
            this.bitmap = bitmap;
        }
    }
    /**
     * The bitmap must be at least as wide and tall as the view, or createBitmap throws. With a
     * 200x200 view, a 1000x800 bitmap and point (950, 100): dX = min(850, 900) = 850, and since
     * 850 + 200 > 1000 it moves to 800; dY = 0, so the crop runs from (800, 0) to (1000, 200).
     */
    private Bitmap calculateScaledBitmap(Bitmap bitmap, Point point){
        //need to scale point
        int dX = Math.min(Math.max(0, point.x- getWidth()/2), bitmap.getWidth() - getWidth()/2);
        int dY = Math.min(Math.max(0, point.y - getHeight()/2), bitmap.getHeight() - getHeight()/2);
        return Bitmap.createBitmap(bitmap,
                dX + getWidth() > bitmap.getWidth()? bitmap.getWidth() - getWidth():dX,
                dY + getHeight() > bitmap.getHeight() ? bitmap.getHeight() - getHeight():dY,
                getWidth(),
                getHeight()
        );
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Draws nothing until both a position and a bitmap have been set. The window around the
        // position is drawn at (0, 0).
        if (position != null && bitmap != null) {
            // Near the edges the crop is clamped, so the crosshair marks the view center rather
            // than the point; in the example above the point sits at (150, 100) in the view.
            canvas.drawBitmap(calculateScaledBitmap(bitmap, position), 0, 0, mPaint);
            canvas.drawLine(0, getHeight()/2f, getWidth(), getHeight()/2f, linePaint);
            canvas.drawLine(getWidth()/2f, 0, getWidth()/2f, getHeight(), linePaint);
            canvas.drawCircle(getWidth()/2f, getHeight()/2f, size/2f, centerPaint);
        }
        super.onDraw(canvas);
    }
}
