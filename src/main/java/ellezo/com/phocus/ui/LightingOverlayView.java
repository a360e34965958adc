/*
 * Draws a dimming layer over the camera preview with a see-through circle for modes other than
 * portrait and photo, animating the circle's radius as it opens and closes. setMode decides
 * whether to open or close; the animators update centerCircleRadius and the isDrawing and isOpen
 * flags and invalidate, and onDraw recomputes the circle from the current size and paints it.
 */
package ellezo.com.phocus.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

/**
 * Dims the preview and cuts a clear circle in it for modes other than portrait and photo.
 */
public class LightingOverlayView extends View {

    private Integer mode=ModeShower.PORTRAIT_MODE;
    /**
     * isDrawing gates all drawing in onDraw, and isOpen keeps a repeated setMode from restarting
     * the open animation.
     */
    Boolean isDrawing=false;
    Boolean isOpen=false;

    /**
     * Black at alpha 140 of 255, so about 55% opaque.
     */
    int backgroundColorLighting = Color.argb(140,0,0,0);

    int circleColor = Color.rgb(255,255,255);
    Paint centerCirclePaint = new Paint();
    int centerCircleRadius;
    Point centerCircle = new Point();

    // 用来填充圆圈中心的 Paint，使我们能透过圆圈中心区域看到相机拍摄的预览。
    Paint centerInsidePaint = new Paint();

    public LightingOverlayView(Context context) {
        super(context);
        init();
    }

    public LightingOverlayView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LightingOverlayView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // 圆圈中心的 Paint 设置为透明，我们才能在圆圈中看到相机拍摄的预览画面。
        centerCirclePaint.setColor(circleColor);
        centerCirclePaint.setStyle(Paint.Style.STROKE);
        centerCirclePaint.setAntiAlias(true);
        centerCirclePaint.setStrokeWidth(5);

        centerInsidePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        centerInsidePaint.setAntiAlias(true);
        centerInsidePaint.setStyle(Paint.Style.FILL);

        // 确保我们的 View 能够获得绘图的舞台。
        // setWillNotDraw 这个设置默认为 false，但我们要显示设置一下让它看起来更清晰。
        this.setWillNotDraw(false);

    }

    // 计算并设定显示圆圈的位置和半径。
    private void calculateCenterCircle() {
        // A radius under 50, including 0 before any animation, is replaced by 0.4 of the width,
        // e.g. 432 for a width of 1080.
        if (centerCircleRadius < 50) {
            centerCircleRadius = (int)(getWidth() / 2 * 0.8);
        }
        centerCircle.x = getWidth() / 2;
        // The center sits two fifths down, e.g. y 768 for a height of 1920.
        centerCircle.y = getHeight() * 2 / 5;
    }

    public void setMode(Integer mode){
        this.mode=mode;
        // 模式 111 和 110 不显示圆圈遮罩
        if (!this.mode.equals(ModeShower.PORTRAIT_MODE) && !this.mode.equals(ModeShower.PHOTO_MODE)){
            if (!isOpen) {
                openLightingOverlay();

            }
            // Drawing starts at once, before the first animation frame.
            isDrawing=true;

        } else if (isDrawing){
            // Portrait or photo closes the overlay only if it is being drawn.
            closeLightingOverlay();
   }
    }

    private void openLightingOverlay(){
        // Shrinks the radius from 1000 to 0.4 of the width over two seconds; the width is read
        // here, so before layout the end value is 0 and calculateCenterCircle then draws 0.4 of
        // the width.
        ValueAnimator animator = ValueAnimator.ofInt(1000, (int) (getWidth() / 2 * 0.8));
        animator.setDuration(2000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                centerCircleRadius = (int) animation.getAnimatedValue();
                isDrawing=true;
                isOpen=true;
                invalidate();
            }
        });
        animator.start();
    }

    private void closeLightingOverlay(){
        ValueAnimator animator = ValueAnimator.ofInt(centerCircleRadius, 1000);
        animator.setDuration(2000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                centerCircleRadius = (int) animation.getAnimatedValue();
                // The flags drop once the radius passes 900, so the overlay vanishes before the
                // radius reaches 1000.
                if (centerCircleRadius>900) {
                    isDrawing = false;
                    isOpen = false;
                }else
                    isDrawing =true;
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isDrawing) {
            // 操作“显示模式”切换，需要在每次重绘时重新计算需要的位置和尺寸
            // 这一步并非最优，但最方便
            calculateCenterCircle();

            // Dims the whole view first; the ring is then stroked and the disc inside it cleared.
            canvas.drawColor(backgroundColorLighting);


            // 画出圆圈中间这个“洞”
            canvas.drawCircle(
                    centerCircle.x,
                    centerCircle.y,
                    centerCircleRadius,
                    centerCirclePaint);
            canvas.drawCircle(
                    centerCircle.x,
                    centerCircle.y,
                    centerCircleRadius,
                    centerInsidePaint);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Redraws after layout, since the circle's place and size come from the current width and
        // height.
        invalidate();
    }

}
