// Replacement for NewtonCradleLoading (not served): a row of five balls whose outer balls swing in
// turn while the loading runs.
package com.victor.loading.newton;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class NewtonCradleLoading extends View {
    static final int BALLS = 5;
    final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    ValueAnimator animator;
    float swing;

    public NewtonCradleLoading(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
    }

    public void setLoadingColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public boolean isStart() {
        return animator != null && animator.isRunning();
    }

    public void start() {
        stop();
        animator = ValueAnimator.ofFloat(-1, 1);
        animator.setDuration(400);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                swing = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    public void stop() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        swing = 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = Math.min(getWidth() / (BALLS * 2f + 4), getHeight() / 2f);
        float cy = getHeight() / 2f;
        float start = (getWidth() - BALLS * 2 * radius) / 2 + radius;
        for (int i = 0; i < BALLS; i++) {
            float dx = 0;
            if (i == 0 && swing < 0) {
                dx = swing * 2 * radius;
            } else if (i == BALLS - 1 && swing > 0) {
                dx = swing * 2 * radius;
            }
            canvas.drawCircle(start + i * 2 * radius + dx, cy, radius, paint);
        }
    }
}
