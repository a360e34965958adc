/*
 * Draws a ring of mode choices on a large circle centered below the view's bottom edge, and lets a
 * horizontal swipe rotate it one 15-degree step per gesture. A touch opens the circle with a
 * radius animation. A swipe wider than a sixth of the view width makes moveCircles animate
 * selectedAngle by 15 degrees. When that animation ends, the circle closes after a delay and
 * decideMode turns the final angle into a mode sent to the ModeListener. onDraw recomputes element
 * positions from selectedAngle and bigCircleRadius on each frame, so the animators only change
 * those fields and call invalidate; while the circle is closed, only the current angle's label is
 * drawn.
 */
package ellezo.com.phocus.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

import ellezo.com.phocus.R;

public class ModeShower extends View {

    /**
     * Mode codes handed to setMode and the listener; BRUSH has no angle here, so decideMode never
     * yields it.
     */
    public static final int PHOTO_MODE = 110;
    public static final int PORTRAIT_MODE = 111;
    public static final int PORTRAIT_LIGHTING = 112;
    public static final int MONO_LIGHTING = 113;
    public static final int DETAIL_MODE = 114;
    public static final int STYLIZE_MODE = 115;
    public static final int COLOR_SPLASH_MODE = 116;
    public static final int FADE_MODE = 117;
    public static final int BRUSH = 118;
    /**
     * touchX is the x of ACTION_DOWN, and deltaX is measured from it rather than from the previous
     * move, so the whole gesture distance counts.
     */
    float touchX = 0, deltaX = 0;
    /**
     * Set once the gesture has taken its one step, so later move and up events start no other.
     */
    Boolean isStepTaken = false;
    /**
     * A field initializer runs before the constructor body calls init(), so the dp-to-pixel factor
     * is ready there.
     */
    final float scale = getResources().getDisplayMetrics().density;
    public Integer Mode;
    Paint circlePaint = new Paint();
    /**
     * 30 dp, turned into pixels by init; the full radius of the element sitting at the top of the
     * ring.
     */
    Integer elementRadius = 30;


    /**
     * Center of the ring, set by calculateBigCircle; bigCircleRadius is later driven by the open
     * and close animators.
     */
    Point bigCircle = new Point();
    Integer bigCircleRadius;
    Paint bigCirclePaint = new Paint();
    Paint backgroundCirclePaint = new Paint();

    Boolean isBigCircleCalculated = false;
    ArrayList<Point> circlePoints = new ArrayList<>();

    /**
     * Each holds the circlePoints entry at its element's current angle and is reassigned on every
     * draw.
     */
    Point portraitModeCircle = new Point(), portraitLightingCircle = new Point(), monoLightingCircle = new Point()
            , detailCircle = new Point(), stylizeCircle = new Point(),
            colorSplashCircle = new Point(), fadeCircle = new Point(), photoCircle = new Point();

    private String textPortraitMode = "PORTRAIT MODE";
    private String textPortraitLighting = "STAGE LIGHTING";
    private String textMonoLighting = "STAGE LIGHTING MONO";
    private String textDetail = "DETAIL";
    private String textStylize = "STYLIZE";
    private String textColorSplash = "COLOR SPLASH";
    private String textFade = "FADE";
    private String textPhoto = "PHOTO";
    /**
     * 12 dp, turned into pixels by init, then scaled per element in onDraw.
     */
    Integer textSize = 12;
    TextPaint textPaint = new TextPaint();
    float ratio = 1;

    private static final String INVISIBLE = "CLOSE";
    private static final String VISIBLE = "OPEN";
    /**
     * "OPEN" while onDraw draws the ring, "CLOSE" while it draws only the chosen label; compared
     * with equals.
     */
    private String Visibility = "CLOSE";

    /**
     * Each angle is the value of selectedAngle at which that element sits at 90 degrees, the top
     * of the ring. These are non-final statics shared by every instance and rewritten by
     * changeAnglesWithMode. Example: stylize is placed at selectedAngle - 90, so it reaches the
     * top when selectedAngle is 180.
     */
    private static int PHOTO_ANGLE = 195;
    private static int PORTRAIT_MODE_ANGLE = 90;
    private static int PORTRAIT_LIGHTING_ANGLE = 105;
    private static  int MONO_LIGHTING_ANGLE = 120;
    private static final int DETAIL_ANGLE = 165;
    private static final int STYLIZE_ANGLE = 180;
    private static final int COLOR_SPLASH_ANGLE = 135;
    private static final int FADE_ANGLE = 150;
    Float diffAngle = 0f;
    /**
     * Angle of the first element of the active set; the element at the top is the chosen one.
     */
    int selectedAngle = PORTRAIT_MODE_ANGLE;
    private Boolean isCamera = false;

    private ModeListener modeListener;

    public ModeShower(Context context) {
        super(context);
        init();
    }

    public ModeShower(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ModeShower(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();

    }


    private void init() {

        // Converts the dp sizes to pixels once; calling init again would scale them twice.
        elementRadius = (int) (elementRadius * scale);
        textSize = (int) (textSize * scale);
        int paintColor = Color.rgb(255, 255, 255);
        bigCirclePaint.setColor(paintColor);
        bigCirclePaint.setStyle(Paint.Style.STROKE);
        bigCirclePaint.setStrokeWidth(5);
        bigCirclePaint.setAntiAlias(true);

        circlePaint.setColor(paintColor);
        circlePaint.setAntiAlias(true);
        circlePaint.setStyle(Paint.Style.FILL);

        textPaint.setColor(paintColor);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(textSize);
        textPaint.setAntiAlias(true);
        textPaint.setTypeface(Typeface.DEFAULT);

        backgroundCirclePaint.setAntiAlias(true);
        // Translucent disc drawn behind the ring, with a shadow added in onDraw.
        int colorTransparentBackground = getResources().getColor(R.color.colorTransparentBackground);
        backgroundCirclePaint.setColor(colorTransparentBackground);

    }

    private void calculateCircleElements() {

        calculateBigCircle();
        calculateBigCircleOnPoints();

    }

    /**
     * Example with width 1080: center (540, height + 540) and radius 900, so the top of the ring
     * is 360 px above the bottom edge. Before layout, width 0 gives radius 0, the flag stays
     * false, and the next draw tries again. Once set, a later size change does not move the
     * center.
     */
    private void calculateBigCircle() {
        if (!isBigCircleCalculated) {
            bigCircle.x = getWidth() / 2;
            bigCircle.y = getHeight() + getWidth() / 2;
            bigCircleRadius = (int) (5 * getWidth() / 6.0f);
            if (bigCircleRadius > 50) {
                isBigCircleCalculated = true;
            }
        }
    }

    // Places each mode element on the big circle, 15 degrees apart, starting at the selected angle
    private void calculateBigCircleOnPoints() {
        // Angles run from 0 to 299 degrees. An element whose target angle falls outside that range
        // keeps its earlier Point. The points of the last draw are dropped first.
        circlePoints.clear();
        for (int i = 0; i < 300; i++) {
            Point p = new Point();
            // y is subtracted because screen y grows downward: at 90 degrees the point is (cx, cy
            // - r), straight above the center, and larger angles lie to the left.
            p.x = bigCircle.x +
                    (int) (bigCircleRadius * Math.cos(Math.toRadians(i)));
            p.y = (int) bigCircle.y -
                    (int) (bigCircleRadius * Math.sin(Math.toRadians(i)));
            circlePoints.add(p);

            // Element k of the set gets selectedAngle - 15k. Example in camera mode with
            // selectedAngle 105: photo is at 105 and portrait mode is at 90, the top.
            if (isCamera) {
                if (i == selectedAngle)
                    photoCircle = p;
                if (i == selectedAngle - 15)
                    portraitModeCircle = p;
                if (i == selectedAngle - 30)
                    portraitLightingCircle = p;
                if (i == selectedAngle - 45)
                    monoLightingCircle = p;
            } else {
                if (i == selectedAngle)
                    portraitModeCircle = p;
                if (i == selectedAngle - 15)
                    portraitLightingCircle = p;
                if (i == selectedAngle - 30)
                    monoLightingCircle = p;
                if (i == selectedAngle - 45)
                    colorSplashCircle = p;
                if (i == selectedAngle - 60)
                    fadeCircle = p;
                if (i == selectedAngle - 75)
                    detailCircle = p;
                if (i == selectedAngle - 90)
                    stylizeCircle = p;
            }

        }
    }


    /**
     * A swipe across the full width maps to 90 degrees. Example: width 1080 and dx 200 give 16.7,
     * more than 15, so a step is taken; any swipe over width/6 (180 px) qualifies.
     */
    private float calculateDiffAngle(float distanceX) {
        float percent = distanceX / getWidth();
        return percent * 90;
    }

    /**
     * Grows the radius from 0 to 5/6 of the width over 500 ms. Visibility is set at once, so
     * onDraw draws the growing ring from the first frame.
     */
    private void openBigCircle() {
        ValueAnimator anim = ValueAnimator.ofInt(0, (int) (5 * getWidth() / 6.0f));
        anim.setDuration(500);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                bigCircleRadius = (Integer) animation.getAnimatedValue();
                invalidate();
            }
        });
        anim.start();
        Visibility = VISIBLE;
    }

    /**
     * The Handler posts on the calling thread's looper. After 500 ms the radius shrinks over 1000
     * ms, and Visibility turns to CLOSE only once it drops below 5 px, so the shrink stays visible
     * before onDraw switches to the label.
     */
    private void closeBigCircle() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {

                ValueAnimator anim = ValueAnimator.ofInt((int) (5 * getWidth() / 6.0f), 0);
                anim.setDuration(1000);
                anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        bigCircleRadius = (Integer) animation.getAnimatedValue();
                        invalidate();
                        if (bigCircleRadius < 5) {
                            Visibility = INVISIBLE;
                        }
                    }
                });
                anim.start();
            }
        }, 500);

    }

    /**
     * Animates selectedAngle from first to end over 500 ms; onDraw re-places the elements each
     * frame, so the ring appears to turn.
     */
    private void moveCircles(int first, final int end) {
        ValueAnimator anim = ValueAnimator.ofInt(first, end);
        anim.setDuration(500);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                selectedAngle = (Integer) animation.getAnimatedValue();
                ratio = selectedAngle / end;
                // Keeps onDraw in the ring branch for each frame of the rotation.
                Visibility = VISIBLE;
                // When the animated value reaches end, the delayed close is scheduled and the mode
                // for the landing angle is sent, so the ring stays open about 500 ms showing the
                // choice.
                if (selectedAngle == end){
                    closeBigCircle();
                    decideMode(selectedAngle);
                }
                invalidate();
            }
        });
        anim.start();
    }

    /**
     * Checks run in order and the first match wins: in camera mode 135 is both MONO_LIGHTING_ANGLE
     * and COLOR_SPLASH_ANGLE, and it yields MONO_LIGHTING. An angle matching nothing leaves Mode
     * unchanged.
     */
    private void decideMode(int angle) {
        if (angle == PORTRAIT_MODE_ANGLE) {
            setMode(PORTRAIT_MODE);
        }
        else if (angle == PORTRAIT_LIGHTING_ANGLE) {
            setMode(PORTRAIT_LIGHTING);
        }
        else if (angle == MONO_LIGHTING_ANGLE) {
            setMode(MONO_LIGHTING);
        }
        else if (angle == DETAIL_ANGLE) {
            setMode(DETAIL_MODE);
        }
        else if (angle == STYLIZE_ANGLE) {
            setMode(STYLIZE_MODE);
        }
        else if (angle == COLOR_SPLASH_ANGLE) {
            setMode(COLOR_SPLASH_MODE);
        }
        else if (angle == FADE_ANGLE) {
            setMode(FADE_MODE);
        }
        else if (angle == PHOTO_ANGLE) {
            setMode(PHOTO_MODE);
        }
    }


    /**
     * A swipe right (positive diff) lowers the angle by 15 and a swipe left raises it, clamped to
     * the set's bounds; a diff within ±15 does nothing. Example, not in camera mode at 90 swiping
     * right: max(90, 75) is 90, so the animation runs 90 to 90 and the same mode is decided again.
     */
    private void calculateSelectedAngle(float diffAngle) {
        int maxAngle = isCamera ? MONO_LIGHTING_ANGLE : STYLIZE_ANGLE;
        if (diffAngle > 15) {
            if (isCamera) {
                moveCircles(selectedAngle, Math.max(PHOTO_ANGLE, selectedAngle - 15));
            }
            else {
                moveCircles(selectedAngle, Math.max(PORTRAIT_MODE_ANGLE, selectedAngle - 15));
            }

        } else if (diffAngle < -15) {
            moveCircles(selectedAngle, Math.min(selectedAngle + 15, maxAngle));

        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                touchX = event.getX();
                // Reset per gesture so each new touch may take one step.
                isStepTaken = false;
                if (Visibility.equals(INVISIBLE))
                    openBigCircle();
                invalidate();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                deltaX = event.getX() - touchX;
                diffAngle = calculateDiffAngle(deltaX);

                if (!isStepTaken) {
                    calculateSelectedAngle(diffAngle);
                    // Uses the same threshold as calculateSelectedAngle, so the flag is set
                    // exactly when a rotation was started.
                    isStepTaken = Math.abs(diffAngle) > 15;
                }

                invalidate();
                break;
            }
            case MotionEvent.ACTION_UP: {
                deltaX = event.getX() - touchX;
                diffAngle = calculateDiffAngle(deltaX);
                if (!isStepTaken) {
                    // A quick swipe with no qualifying move can still take its step here on
                    // release.
                    calculateSelectedAngle(diffAngle);
                    // A gesture shorter than a step picks nothing and closes the arc it opened.
                    if (Math.abs(diffAngle) <= 15) {
                        closeBigCircle();
                    }
                }
                invalidate();
                break;

            }
            case MotionEvent.ACTION_CANCEL: {
                // A cancelled gesture closes an open ring without choosing a mode.
                if (Visibility.equals(VISIBLE)) {
                    closeBigCircle();
                }
                invalidate();

                break;
            }
            default:
                break;
        }
        // Returning true for ACTION_DOWN keeps the rest of the gesture coming to this view.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Positions depend on the animated radius too, so elements slide in and out with the ring.
        calculateCircleElements();

        if (Visibility.equals(VISIBLE)) {
            // Shadow blur grows with the animated radius; the disc is 1.2 times the ring radius.
            backgroundCirclePaint.setShadowLayer(bigCircleRadius * 0.5f, 0, 0, Color.argb(80, 0, 0, 0));
            canvas.drawCircle(bigCircle.x, bigCircle.y, bigCircleRadius * 1.2f, backgroundCirclePaint);

            if (isCamera) {
                // Size is elementRadius * cos(2 * distance from the element's angle). Example with
                // elementRadius 90 px: 0 degrees away gives 90, 15 gives about 78, 30 gives 45,
                // and 45 gives 0, so elements shrink as they leave the top.
                canvas.drawCircle(photoCircle.x, photoCircle.y, (float) (elementRadius * Math.cos(Math.toRadians(Math.abs(selectedAngle - PHOTO_ANGLE) * 2))), circlePaint);
                canvas.drawCircle(portraitModeCircle.x, portraitModeCircle.y, (float) (elementRadius * Math.cos(Math.toRadians(Math.abs(selectedAngle - PORTRAIT_MODE_ANGLE) * 2))), circlePaint);
                canvas.drawCircle(portraitLightingCircle.x, portraitLightingCircle.y, (float) (elementRadius * Math.cos(Math.toRadians(Math.abs(selectedAngle - PORTRAIT_LIGHTING_ANGLE) * 2))), circlePaint);
                canvas.drawCircle(monoLightingCircle.x, monoLightingCircle.y, (float) (elementRadius * Math.cos(Math.toRadians(Math.abs(selectedAngle - MONO_LIGHTING_ANGLE) * 2))), circlePaint);

                textPaint.setTextSize((float) (textSize * Math.cos(Math.toRadians(Math.abs(selectedAngle - PHOTO_ANGLE) * 2))));
                // Labels sit two element radii above each element's center and use the same cosine
                // scale as the circles.
                canvas.drawText(textPhoto, photoCircle.x, photoCircle.y - elementRadius * 2, textPaint);
                textPaint.setTextSize((float) (textSize * Math.cos(Math.toRadians(Math.abs(selectedAngle - PORTRAIT_MODE_ANGLE) * 2))));
                canvas.drawText(textPortraitMode, portraitModeCircle.x, portraitModeCircle.y - elementRadius * 2, textPaint);
                textPaint.setTextSize((float) (textSize * Math.cos(Math.toRadians(Math.abs(selectedAngle - PORTRAIT_LIGHTING_ANGLE) * 2))));
                canvas.drawText(textPortraitLighting, portraitLightingCircle.x, portraitLightingCircle.y - elementRadius * 2, textPaint);
                textPaint.setTextSize((float) (textSize * Math.cos(Math.toRadians(Math.abs(selectedAngle - MONO_LIGHTING_ANGLE) * 2))));
                canvas.drawText(textMonoLighting, monoLightingCircle.x, monoLightingCircle.y - elementRadius * 2, textPaint);
            } else {
                canvas.drawCircle(portraitModeCircle.x, portraitModeCircle.y, (float) (elementRadius * Math.cos(Math.toRadians(Math.abs(selectedAngle - PORTRAIT_MODE_ANGLE) * 2))), circlePaint);
                canvas.drawCircle(portraitLightingCircle.x, portraitLightingCircle.y, (float) (elementRadius * Math.cos(Math.toRadians(Math.abs(selectedAngle - PORTRAIT_LIGHTING_ANGLE) * 2))), circlePaint);
                canvas.drawCircle(monoLightingCircle.x, monoLightingCircle.y, (float) (elementRadius * Math.cos(Math.toRadians(Math.abs(selectedAngle - MONO_LIGHTING_ANGLE) * 2))), circlePaint);
                canvas.drawCircle(detailCircle.x, detailCircle.y, (float) (elementRadius * Math.cos(Math.toRadians(Math.abs(selectedAngle - DETAIL_ANGLE) * 2))), circlePaint);
                canvas.drawCircle(stylizeCircle.x, stylizeCircle.y, (float) (elementRadius * Math.cos(Math.toRadians(Math.abs(selectedAngle - STYLIZE_ANGLE) * 2))), circlePaint);
                canvas.drawCircle(colorSplashCircle.x, colorSplashCircle.y, (float) (elementRadius * Math.cos(Math.toRadians(Math.abs(selectedAngle - COLOR_SPLASH_ANGLE) * 2))), circlePaint);
                canvas.drawCircle(fadeCircle.x, fadeCircle.y, (float) (elementRadius * Math.cos(Math.toRadians(Math.abs(selectedAngle - FADE_ANGLE) * 2))), circlePaint);

                textPaint.setTextSize((float) (textSize * Math.cos(Math.toRadians(Math.abs(selectedAngle - PORTRAIT_MODE_ANGLE) * 2))));
                canvas.drawText(textPortraitMode, portraitModeCircle.x, portraitModeCircle.y - elementRadius * 2, textPaint);
                textPaint.setTextSize((float) (textSize * Math.cos(Math.toRadians(Math.abs(selectedAngle - PORTRAIT_LIGHTING_ANGLE) * 2))));
                canvas.drawText(textPortraitLighting, portraitLightingCircle.x, portraitLightingCircle.y - elementRadius * 2, textPaint);
                textPaint.setTextSize((float) (textSize * Math.cos(Math.toRadians(Math.abs(selectedAngle - MONO_LIGHTING_ANGLE) * 2))));
                canvas.drawText(textMonoLighting, monoLightingCircle.x, monoLightingCircle.y - elementRadius * 2, textPaint);
                textPaint.setTextSize((float) (textSize * Math.cos(Math.toRadians(Math.abs(selectedAngle - DETAIL_ANGLE) * 2))));
                canvas.drawText(textDetail, detailCircle.x, detailCircle.y - elementRadius * 2, textPaint);
                textPaint.setTextSize((float) (textSize * Math.cos(Math.toRadians(Math.abs(selectedAngle - STYLIZE_ANGLE) * 2))));
                canvas.drawText(textStylize, stylizeCircle.x, stylizeCircle.y - elementRadius * 2, textPaint);
                textPaint.setTextSize((float) (textSize * Math.cos(Math.toRadians(Math.abs(selectedAngle - COLOR_SPLASH_ANGLE) * 2))));
                canvas.drawText(textColorSplash, colorSplashCircle.x, colorSplashCircle.y - elementRadius * 2, textPaint);
                textPaint.setTextSize((float) (textSize * Math.cos(Math.toRadians(Math.abs(selectedAngle - FADE_ANGLE) * 2))));
                canvas.drawText(textFade, fadeCircle.x, fadeCircle.y - elementRadius * 2, textPaint);
            }

            // The ring outline is drawn last so it lies over the elements.
            canvas.drawCircle(bigCircle.x, bigCircle.y, bigCircleRadius, bigCirclePaint);
        } else {
            // Resets the size, because the ring branch leaves textPaint scaled for the last
            // element.
            textPaint.setTextSize(textSize);
            // The label is centered at 95% of the height; the first matching angle wins, and an
            // angle matching none draws nothing.
            if (selectedAngle == PORTRAIT_MODE_ANGLE) {
                canvas.drawText(textPortraitMode, getWidth() / 2, getHeight() * 0.95f, textPaint);
            }
            else if (selectedAngle == PORTRAIT_LIGHTING_ANGLE) {
                canvas.drawText(textPortraitLighting, getWidth() / 2, getHeight() * 0.95f, textPaint);
            }
           else if (selectedAngle == MONO_LIGHTING_ANGLE) {
                canvas.drawText(textMonoLighting, getWidth() / 2, getHeight() * 0.95f, textPaint);
            }
            else if (selectedAngle == DETAIL_ANGLE) {
                canvas.drawText(textDetail, getWidth() / 2, getHeight() * 0.95f, textPaint);
            }
           else if (selectedAngle == STYLIZE_ANGLE) {
                canvas.drawText(textStylize, getWidth() / 2, getHeight() * 0.95f, textPaint);
            }
            else if (selectedAngle == COLOR_SPLASH_ANGLE) {
                canvas.drawText(textColorSplash, getWidth() / 2, getHeight() * 0.95f, textPaint);
            }
            else if (selectedAngle == FADE_ANGLE) {
                canvas.drawText(textFade, getWidth() / 2, getHeight() * 0.95f, textPaint);
            }
            else if (selectedAngle == PHOTO_ANGLE) {
                canvas.drawText(textPhoto, getWidth() / 2, getHeight() * 0.95f, textPaint);
            }
        }
    }

    /**
     * selectedAngle is left as is, so the same angle may now name another element. Example: 90
     * means PORTRAIT_MODE outside camera mode and PHOTO after setIsCamera(true).
     */
    public void setIsCamera(Boolean b) {
        isCamera = b;
        changeAnglesWithMode();
    }

    /**
     * setModeListener must have been called first; the listener is told on each call, even if the
     * mode is unchanged.
     */
    public void setMode(Integer mode) {
        this.Mode = mode;
        modeListener.onModeChanged(mode);
    }

    /**
     * Rewrites the static angles, so the change applies to every ModeShower instance.
     */
    private void changeAnglesWithMode() {
        if (isCamera) {
            PHOTO_ANGLE = 90;
            PORTRAIT_MODE_ANGLE = 105;
            PORTRAIT_LIGHTING_ANGLE = 120;
            MONO_LIGHTING_ANGLE = 135;
        }
        else {
            PORTRAIT_MODE_ANGLE = 90;
            PHOTO_ANGLE = 75;
            PORTRAIT_LIGHTING_ANGLE = 105;
            MONO_LIGHTING_ANGLE = 120;
        }
    }

    /**
     * Only PHOTO_MODE acts. setMode runs now, and decideMode runs again when the animation reaches
     * PHOTO_ANGLE, so the listener hears PHOTO_MODE twice.
     */
    public void changeMode(int mode) {
        if (mode == PHOTO_MODE) {
            openBigCircle();
            moveCircles(selectedAngle, PHOTO_ANGLE);
            setMode(mode);
        }
    }

    public void setModeListener(ModeListener modeListener) {
        this.modeListener = modeListener;
    }
}
