/*
 * Draws a mode picker as an arc of labelled dots on a large circle centred below the view, and
 * turns horizontal drags into steps between modes. A touch grows the circle with an animator, and
 * a drag worth more than 15 degrees (a full view width counts as 90) animates selectedAngle by one
 * 15-degree step. The end of that step reports the mode to a ModeListener and then shrinks the
 * circle again. onDraw rebuilds every dot position from the current radius and selectedAngle on
 * each frame, so the animators only change those two fields and call invalidate. Camera mode swaps
 * the seven-item set for four items by rewriting static angle fields shared by all instances;
 * while the circle is hidden, only the selected mode's name is drawn near the bottom.
 */
package ellezo.com.phocus;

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

public class ModeShower extends View {

    //modes
    public static final int PHOTO_MODE              = 110;
    /**
     * Mode ids are what setMode stores and hands to the listener; drawing and dragging work on
     * angles, and decideMode maps an angle back to one of these ids.
     */
    public static final int PORTRAIT_MODE           = 111;
    public static final int PORTRAIT_LIGHTING       = 112;
    public static final int MONO_LIGHTING           = 113;
    public static final int DETAIL_MODE             = 114;
    public static final int STYLIZE_MODE            = 115;
    public static final int COLOR_SPLASH_MODE       = 116;
    public static final int FADE_MODE               = 117;
    public static final int BRUSH                   = 118;

    /**
     * Each mode owns an angle in degrees, and the mode whose angle equals selectedAngle is the
     * chosen one; neighbouring modes sit 15 degrees apart because every drag step moves 15.
     */
    private static final int DETAIL_ANGLE       = 165;
    private static final int STYLIZE_ANGLE      = 180;
    private static final int COLOR_SPLASH_ANGLE = 135;
    private static final int FADE_ANGLE         = 150;

    /**
     * Not final: changeAnglesWithMode rewrites these, and being static the new values apply to
     * every ModeShower at once; the defaults hold only until setIsCamera is first called.
     */
    private static int PORTRAIT_MODE_ANGLE      = 90;
    private static int PHOTO_ANGLE              = 195;
    private static int PORTRAIT_LIGHTING_ANGLE  = 105;
    private static int MONO_LIGHTING_ANGLE      = 120;

    /**
     * While Visibility is VISIBLE onDraw paints the whole arc; while INVISIBLE it paints only the
     * selected mode's label.
     */
    private static final String VISIBLE         = "OPEN";
    private static final String INVISIBLE       = "CLOSE";

    /**
     * touchX is the X of ACTION_DOWN; deltaX is always measured from it, not from the previous
     * event.
     */
    float           touchX      = 0, deltaX = 0;
    // Set once the gesture has taken its one step, so later move and up events start no other.
    Boolean         isStepTaken = false;
    /**
     * Pixels per dp; at density 3.0 the 30 dp element radius becomes 90 px and the 12 dp text 36
     * px.
     */
    final float     scale       = getResources().getDisplayMetrics().density;
    Paint           circlePaint = new Paint();
    Integer         elementRadius  = 30;
    /**
     * Centre of the big circle, placed below the bottom edge so only its top arc shows in the
     * view.
     */
    Point           bigCircle   = new Point();
    Paint           bigCirclePaint   = new Paint();
    Paint           backgroundCirclePaint   = new Paint();
    /**
     * Latch for calculateBigCircle: once set, bigCircleRadius is left to the open and close
     * animators.
     */
    Boolean         isBigCircleCalculated = false;
    Integer         bigCircleRadius;
    ArrayList<Point> circlePoints = new ArrayList<>();
    /**
     * Each of these ends up pointing at one entry of circlePoints; if no sampled angle matches its
     * offset in a pass, it keeps the point from the previous pass.
     */
    Point           portraitModeCircle = new Point();
    Point           portraitLightingCircle = new Point();
    Point           monoLightingCircle = new Point();
    Point           detailCircle = new Point();
    Point           stylizeCircle = new Point();
    Point           colorSplashCircle = new Point();
    Point           fadeCircle = new Point();
    Point           photoCircle = new Point();
    private String  textPortraitMode = "PORTRAIT MODE";
    private String  textPortraitLighting = "STAGE LIGHTING";
    private String  textMonoLighting = "STAGE LIGHTING MONO";
    private String  textDetail = "DETAIL";
    private String  textStylize = "STYLIZE";
    private String  textColorSplash = "COLOR SPLASH";
    private String  textFade = "FADE";
    private String  textPhoto = "PHOTO";
    Integer         textSize = 12;
    TextPaint textPaint = new TextPaint();
    float ratio = 1;
    private String   Visibility = INVISIBLE;
    Float diffAngle = 0f;
    /**
     * Read from PORTRAIT_MODE_ANGLE at construction, so 90 by default; in camera mode 90 is
     * PHOTO_ANGLE instead.
     */
    int selectedAngle = PORTRAIT_MODE_ANGLE;
    /**
     * Last mode passed to setMode; null until the first step, decideMode or changeMode call.
     */
    public Integer Mode;

    /**
     * Chooses between the four-item camera set and the seven-item set in the drawing, stepping and
     * angle tables.
     */
    private Boolean isCamera  = false;

    private ModeListener modeListener;

    public interface ModeListener {
        void onModeChanged(Integer newMode);
    }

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

    /**
     * Converts the dp sizes to pixels once and sets up the white paints; the constructors call it,
     * so calling it again would scale the sizes twice.
     */
    private void init() {
        elementRadius = (int) (elementRadius * scale);
        textSize = (int) (textSize * scale);

        int backgroundColor = Color.rgb(255, 255, 255);

        bigCirclePaint.setColor(backgroundColor);
        bigCirclePaint.setStyle(Paint.Style.STROKE);
        // The ring width is 5 raw pixels, not scaled by density.
        bigCirclePaint.setStrokeWidth(5);
        bigCirclePaint.setAntiAlias(true);

        circlePaint.setColor(backgroundColor);
        circlePaint.setAntiAlias(true);
        circlePaint.setStyle(Paint.Style.FILL);

        textPaint.setColor(backgroundColor);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(textSize);
        textPaint.setAntiAlias(true);
        textPaint.setTypeface(Typeface.DEFAULT);

        backgroundCirclePaint.setAntiAlias(true);
        int transparentColor = getResources().getColor(R.color.colorTransparentBackground);
        backgroundCirclePaint.setColor(transparentColor);

    }

    /**
     * The circle comes first because the point sampling reads its centre and radius.
     */
    private void calculateCircleElements() {
        calculateBigCircle();
        calculateBigCircleOnPoints();
    }

    /**
     * For a 1080 x 400 view the centre is (540, 940) and the radius 900, so the top of the circle
     * sits at y = 40 inside the view.
     */
    private void calculateBigCircle() {
        if (!isBigCircleCalculated) {
            bigCircle.x = getWidth() / 2;
            bigCircle.y = getHeight() + getWidth() / 2;
            bigCircleRadius = (int) (getWidth() * 5 / 6);
            // Before layout the width is 0 and the radius 0, so the latch stays open and the next
            // draw retries; without the latch every draw would reset the radius to full size and
            // undo the open and close animations.
            if (bigCircleRadius > 50) isBigCircleCalculated = true;
        }
    }

    /**
     * Samples integer degrees 0 to 299 at the current radius, so the dots ride the circle outward
     * and inward as it grows and shrinks. Y is subtracted because screen Y grows downward, which
     * puts 90 degrees straight above the centre.
     */
    private void calculateBigCircleOnPoints() {
        circlePoints.clear();
        for (int i = 0; i < 300; i++) {
            Point tempPoint = new Point();
            tempPoint.x = bigCircle.x + (int) (bigCircleRadius * Math.cos(Math.toRadians(i)));
            tempPoint.y = bigCircle.y - (int) (bigCircleRadius * Math.sin(Math.toRadians(i)));
            // circlePoints is cleared above and refilled on every draw, so it holds 300 points.
            circlePoints.add(tempPoint);
            // The item k steps along the list is placed at selectedAngle - 15k, and its own angle
            // is base + 15k, so whichever item's angle equals selectedAngle lands at 90 degrees,
            // top centre. Camera example: at selectedAngle 105 the portrait dot sits at 90, photo
            // at 105 (left of top) and portrait lighting at 75 (right).
            if (isCamera) {
                if (i == selectedAngle - 00) photoCircle = tempPoint;
                if (i == selectedAngle - 15) portraitModeCircle = tempPoint;
                if (i == selectedAngle - 30) portraitLightingCircle = tempPoint;
                if (i == selectedAngle - 45) monoLightingCircle = tempPoint;
            } else {
                if (i == selectedAngle - 00) portraitModeCircle = tempPoint;
                if (i == selectedAngle - 15) portraitLightingCircle = tempPoint;
                if (i == selectedAngle - 30) monoLightingCircle = tempPoint;
                if (i == selectedAngle - 45) colorSplashCircle = tempPoint;
                if (i == selectedAngle - 60) fadeCircle = tempPoint;
                if (i == selectedAngle - 75) detailCircle = tempPoint;
                if (i == selectedAngle - 90) stylizeCircle = tempPoint;
            }
        }
    }

    /**
     * A drag across the full width maps to 90 degrees; on a 1080 px view, 200 px gives about 16.7,
     * just past the 15-degree step threshold.
     */
    private float calculateDiffAngle(float diffX) {
        return ((diffX / getWidth()) * 90);
    }

    /**
     * Grows the radius from 0 to full over 500 ms, redrawing each frame; Visibility turns VISIBLE
     * right away so onDraw paints the arc while it grows.
     */
    private void openBigCircle() {
        ValueAnimator valueAnimator = ValueAnimator.ofInt(0, (int) (getWidth() * 5 / 6));
        valueAnimator.setDuration(500);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                bigCircleRadius = (Integer) animation.getAnimatedValue();
                invalidate();
            }
        });
        valueAnimator.start();
        Visibility = VISIBLE;

    }

    /**
     * Waits 500 ms on a Handler bound to the calling thread's looper, then shrinks the circle over
     * 1000 ms; the delay leaves the just-chosen mode on screen for a moment before it closes.
     */
    private void closeBigCircle() {

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Always shrinks from full size, whatever the radius is at that moment.
                ValueAnimator valueAnimator = ValueAnimator.ofInt( (int) (getWidth() * 5 / 6), 0);
                valueAnimator.setDuration(1000);
                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        bigCircleRadius = (Integer) animation.getAnimatedValue();
                        invalidate();
                        // Under 5 px the arc is treated as closed and onDraw switches to the
                        // single label.
                        if (bigCircleRadius < 5) {
                            Visibility = INVISIBLE;
                        }
                    }
                });
                valueAnimator.start();
            }
        }, 500);

    }

    /**
     * Animates selectedAngle over 500 ms; since onDraw derives every dot from it, all items slide
     * together. When the value reaches end, the close is scheduled and the landed angle is
     * reported through decideMode.
     */
    private void moveCircles(int start, final int end) {
        ValueAnimator valueAnimator = ValueAnimator.ofInt(start, end);
        valueAnimator.setDuration(500);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                selectedAngle = (Integer) animation.getAnimatedValue();
                ratio = selectedAngle / (end);
                // Forced on each frame so the arc stays drawn for the whole step.
                Visibility = VISIBLE;
                if (selectedAngle == end) {
                    closeBigCircle();
                    decideMode(selectedAngle);
                }
                invalidate();
            }
        });
        valueAnimator.start();
    }

    /**
     * The first matching angle wins. In camera mode MONO_LIGHTING_ANGLE and COLOR_SPLASH_ANGLE are
     * both 135, so 135 reports MONO_LIGHTING because it is tested first; an angle that matches
     * none reports nothing.
     */
    private void decideMode(int selectedAngle) {
        if (selectedAngle == PORTRAIT_MODE_ANGLE) {
            setMode(PORTRAIT_MODE);
        } else if (selectedAngle == PORTRAIT_LIGHTING_ANGLE) {
            setMode(PORTRAIT_LIGHTING);
        } else if (selectedAngle == MONO_LIGHTING_ANGLE) {
            setMode(MONO_LIGHTING);
        } else if (selectedAngle == DETAIL_ANGLE) {
            setMode(DETAIL_MODE);
        } else if (selectedAngle == STYLIZE_ANGLE) {
            setMode(STYLIZE_MODE);
        } else if (selectedAngle == COLOR_SPLASH_ANGLE) {
            setMode(COLOR_SPLASH_MODE);
        } else if (selectedAngle == FADE_ANGLE) {
            setMode(FADE_MODE);
        } else if (selectedAngle == PHOTO_ANGLE) {
            setMode(PHOTO_MODE);
        }
    }

    /**
     * A drag to the right (positive angle) steps selectedAngle down by 15, clamped at the set's
     * first angle, which shifts the dots rightward; a drag to the left steps up, clamped at
     * maxAngle. Example: outside camera mode at 90, dragging right gives max(90, 75) = 90, so
     * moveCircles runs in place and still closes the arc and reports the current mode.
     */
    private void calculateSelectedAngle(float diffAngle) {
        int maxAngle;
        // Read at call time, so it follows whatever changeAnglesWithMode last wrote: 135 in camera
        // mode.
        if (isCamera) maxAngle = MONO_LIGHTING_ANGLE;
        else maxAngle = STYLIZE_ANGLE;
        if (diffAngle > 15) {
            if (isCamera)
                moveCircles(selectedAngle, Math.max(PHOTO_ANGLE, selectedAngle - 15));
            else
                moveCircles(selectedAngle, Math.max(PORTRAIT_MODE_ANGLE, selectedAngle - 15));
        } else if (diffAngle < -15) {
            moveCircles(selectedAngle, Math.min(selectedAngle + 15, maxAngle));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                touchX = event.getX();
                isStepTaken = false;
                // Opens only from the hidden state, so a touch while the arc is showing does not
                // restart the grow animation.
                if (Visibility.equals(INVISIBLE)) {
                    openBigCircle();
                }
                invalidate();
                break;

            case MotionEvent.ACTION_MOVE:
                deltaX = event.getX() - touchX;
                diffAngle = calculateDiffAngle(deltaX);
                // Move events measure their distance from the first touch, so only the first move
                // past the threshold takes a step; a long drag starts no more step animations.
                if (!isStepTaken) {
                    calculateSelectedAngle(diffAngle);
                    isStepTaken = Math.abs(diffAngle) > 15;
                }
                invalidate();
                break;

            case MotionEvent.ACTION_UP:
                // Recomputed from the final position, so a quick flick that crossed the threshold
                // without a move event past it still takes its step here.
                deltaX = event.getX() - touchX;
                diffAngle = calculateDiffAngle(deltaX);
                if (!isStepTaken) {
                    calculateSelectedAngle(diffAngle);
                    // A gesture shorter than a step picks nothing and closes the arc it opened.
                    if (Math.abs(diffAngle) <= 15) {
                        closeBigCircle();
                    }
                }
                invalidate();
                break;

            // A cancelled gesture takes no step and only closes the arc if it is showing.
            case MotionEvent.ACTION_CANCEL:
                if (Visibility.equals(VISIBLE)) {
                    closeBigCircle();
                }
                invalidate();
                break;

            default:
                break;

        }

        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        calculateCircleElements();

        if (Visibility.equals(VISIBLE)) {

            // The shadow blur grows with the radius, and the backing disc is drawn at 1.2 times
            // the radius so it reaches past the ring.
            backgroundCirclePaint.setShadowLayer(bigCircleRadius * .5f, 0, 0, Color.argb(80,0,0,0));
            canvas.drawCircle(bigCircle.x, bigCircle.y, bigCircleRadius * 1.2f, backgroundCirclePaint);

            if(isCamera) {
                // Dot size is elementRadius times the cosine of twice its distance from
                // selectedAngle: full at 0 degrees, about 0.87 at 15 and zero at 45, so only the
                // nearest neighbours stay visible. Labels sit two element radii above their dots.
                canvas.drawCircle(photoCircle.x, photoCircle.y, (float) (elementRadius * (Math.cos(Math.toRadians(Math.abs(selectedAngle - PHOTO_ANGLE) * 2)))), circlePaint);
                canvas.drawCircle(portraitModeCircle.x, portraitModeCircle.y, (float) (elementRadius * (Math.cos(Math.toRadians(Math.abs(selectedAngle - PORTRAIT_MODE_ANGLE) * 2)))), circlePaint);
                canvas.drawCircle(portraitLightingCircle.x, portraitLightingCircle.y, (float) (elementRadius * (Math.cos(Math.toRadians(Math.abs(selectedAngle - PORTRAIT_LIGHTING_ANGLE) * 2)))), circlePaint);
                canvas.drawCircle(monoLightingCircle.x, monoLightingCircle.y, (float) (elementRadius * (Math.cos(Math.toRadians(Math.abs(selectedAngle - MONO_LIGHTING_ANGLE) * 2)))), circlePaint);

                // textPaint is shared, so each label sets its own scaled size just before it is
                // drawn, with the same cosine as its dot.
                textPaint.setTextSize((float) (textSize * (Math.cos(Math.toRadians(Math.abs(selectedAngle - PHOTO_ANGLE) * 2)))));
                canvas.drawText(textPhoto, photoCircle.x, photoCircle.y - elementRadius * 2, textPaint);
                textPaint.setTextSize((float) (textSize * (Math.cos(Math.toRadians(Math.abs(selectedAngle - PORTRAIT_MODE_ANGLE) * 2)))));
                canvas.drawText(textPortraitMode, portraitModeCircle.x, portraitModeCircle.y - elementRadius * 2, textPaint);
                textPaint.setTextSize((float) (textSize * (Math.cos(Math.toRadians(Math.abs(selectedAngle - PORTRAIT_LIGHTING_ANGLE) * 2)))));
                canvas.drawText(textPortraitLighting, portraitLightingCircle.x, portraitLightingCircle.y - elementRadius * 2, textPaint);
                textPaint.setTextSize((float) (textSize * (Math.cos(Math.toRadians(Math.abs(selectedAngle - MONO_LIGHTING_ANGLE) * 2)))));
                canvas.drawText(textMonoLighting, monoLightingCircle.x, monoLightingCircle.y - elementRadius * 2, textPaint);
            }

            else {
                canvas.drawCircle(portraitModeCircle.x, portraitModeCircle.y, (float) (elementRadius * (Math.cos(Math.toRadians(Math.abs(selectedAngle - PORTRAIT_MODE_ANGLE) * 2)))), circlePaint);
                canvas.drawCircle(portraitLightingCircle.x, portraitLightingCircle.y, (float) (elementRadius * (Math.cos(Math.toRadians(Math.abs(selectedAngle - PORTRAIT_LIGHTING_ANGLE) * 2)))), circlePaint);
                canvas.drawCircle(monoLightingCircle.x, monoLightingCircle.y, (float) (elementRadius * (Math.cos(Math.toRadians(Math.abs(selectedAngle - MONO_LIGHTING_ANGLE) * 2)))), circlePaint);
                canvas.drawCircle(detailCircle.x, detailCircle.y, (float) (elementRadius * (Math.cos(Math.toRadians(Math.abs(selectedAngle - DETAIL_ANGLE) * 2)))), circlePaint);
                canvas.drawCircle(stylizeCircle.x, stylizeCircle.y, (float) (elementRadius * (Math.cos(Math.toRadians(Math.abs(selectedAngle - STYLIZE_ANGLE) * 2)))), circlePaint);
                canvas.drawCircle(colorSplashCircle.x, colorSplashCircle.y, (float) (elementRadius * (Math.cos(Math.toRadians(Math.abs(selectedAngle - COLOR_SPLASH_ANGLE) * 2)))), circlePaint);
                canvas.drawCircle(fadeCircle.x, fadeCircle.y, (float) (elementRadius * (Math.cos(Math.toRadians(Math.abs(selectedAngle - FADE_ANGLE) * 2)))), circlePaint);

                textPaint.setTextSize((float) (textSize * (Math.cos(Math.toRadians(Math.abs(selectedAngle - PORTRAIT_MODE_ANGLE) * 2)))));
                canvas.drawText(textPortraitMode, portraitModeCircle.x, portraitModeCircle.y - elementRadius * 2, textPaint);
                textPaint.setTextSize((float) (textSize * (Math.cos(Math.toRadians(Math.abs(selectedAngle - PORTRAIT_LIGHTING_ANGLE) * 2)))));
                canvas.drawText(textPortraitLighting, portraitLightingCircle.x, portraitLightingCircle.y - elementRadius * 2, textPaint);
                textPaint.setTextSize((float) (textSize * (Math.cos(Math.toRadians(Math.abs(selectedAngle - MONO_LIGHTING_ANGLE) * 2)))));
                canvas.drawText(textMonoLighting, monoLightingCircle.x, monoLightingCircle.y - elementRadius * 2, textPaint);
                textPaint.setTextSize((float) (textSize * (Math.cos(Math.toRadians(Math.abs(selectedAngle - DETAIL_ANGLE) * 2)))));
                canvas.drawText(textDetail, detailCircle.x, detailCircle.y - elementRadius * 2, textPaint);
                textPaint.setTextSize((float) (textSize * (Math.cos(Math.toRadians(Math.abs(selectedAngle - STYLIZE_ANGLE) * 2)))));
                canvas.drawText(textStylize, stylizeCircle.x, stylizeCircle.y - elementRadius * 2, textPaint);
                textPaint.setTextSize((float) (textSize * (Math.cos(Math.toRadians(Math.abs(selectedAngle - COLOR_SPLASH_ANGLE) * 2)))));
                canvas.drawText(textColorSplash, colorSplashCircle.x, colorSplashCircle.y - elementRadius * 2, textPaint);
                textPaint.setTextSize((float) (textSize * (Math.cos(Math.toRadians(Math.abs(selectedAngle - FADE_ANGLE) * 2)))));
                canvas.drawText(textFade, fadeCircle.x, fadeCircle.y - elementRadius * 2, textPaint);
            }

            // The ring is drawn last so it lies over the backing disc and the dots.
            canvas.drawCircle(bigCircle.x, bigCircle.y, bigCircleRadius, bigCirclePaint);

        } else {

            // Resets the size that the visible branch left scaled down for its last label.
            textPaint.setTextSize(textSize);
            // The label goes at the horizontal centre with its baseline at 95% of the height; the
            // angle tests run in the same order as decideMode, so 135 in camera mode shows the
            // mono lighting label.
            if (selectedAngle == PORTRAIT_MODE_ANGLE) {
                canvas.drawText(textPortraitMode, getWidth() / 2, getHeight() * .95f, textPaint);
            } else if (selectedAngle == PORTRAIT_LIGHTING_ANGLE) {
                canvas.drawText(textPortraitLighting, getWidth() / 2, getHeight() * .95f, textPaint);
            } else if (selectedAngle == MONO_LIGHTING_ANGLE) {
                canvas.drawText(textMonoLighting, getWidth() / 2, getHeight() * .95f, textPaint);
            } else if (selectedAngle == DETAIL_ANGLE) {
                canvas.drawText(textDetail, getWidth() / 2, getHeight() * .95f, textPaint);
            } else if (selectedAngle == STYLIZE_ANGLE) {
                canvas.drawText(textStylize, getWidth() / 2, getHeight() * .95f, textPaint);
            } else if (selectedAngle == COLOR_SPLASH_ANGLE) {
                canvas.drawText(textColorSplash, getWidth() / 2, getHeight() * .95f, textPaint);
            } else if (selectedAngle == FADE_ANGLE) {
                canvas.drawText(textFade, getWidth() / 2, getHeight() * .95f, textPaint);
            } else if (selectedAngle == PHOTO_ANGLE) {
                canvas.drawText(textPhoto, getWidth() / 2, getHeight() * .95f, textPaint);
            }

        }
    }

    /**
     * Rewrites the static angle table but leaves selectedAngle alone, so an angle of 90 means
     * photo after switching to camera mode and portrait mode after switching back.
     */
    public void setIsCamera(Boolean isCamera) {
        this.isCamera = isCamera;
        changeAnglesWithMode();
    }

    /**
     * The listener is called with no null check, so setModeListener has to be called before any
     * step lands or changeMode runs.
     */
    public void setMode(Integer NewMode) {
        Mode = NewMode;
        modeListener.onModeChanged(Mode);
    }

    /**
     * Camera mode lays out photo, portrait, portrait lighting and mono lighting at 90 to 135;
     * otherwise portrait mode is the first item at 90, and the fixed angles hold the other four
     * modes.
     */
    private void changeAnglesWithMode() {
        if(isCamera) {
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
     * Only PHOTO_MODE is acted on; any other value falls through the switch and changes nothing.
     * setMode reports right away, and decideMode reports again when the move animation lands on
     * PHOTO_ANGLE.
     */
    public void changeMode(int mode) {
        switch(mode) {
            case PHOTO_MODE:
                openBigCircle();
                moveCircles(selectedAngle, PHOTO_ANGLE);
                setMode(mode);
                break;
        }
    }

    /**
     * Holds one listener; a later call replaces the earlier one.
     */
    public void setModeListener(ModeListener listener) {
        this.modeListener = listener;
    }

}
