/*
 * The view owns one ValueAnimator that starts in the constructor and repeats without end. Each
 * tick stores a rotation angle and invalidates, so onDraw repaints a 90-degree stroke that begins
 * at that angle. stopAni cancels the animator, and the arc then stays at its last angle.
 */
package com.elravan.gallerylock.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * Loading view: a quarter arc turning once a second until stopAni().
 */
public class LoadingProgress extends View {

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF rect = new RectF();
    private float angle = 0;
    private ValueAnimator animator;

    public LoadingProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(6);
        paint.setColor(Color.parseColor("#7585e9"));
        animator = ValueAnimator.ofFloat(0, 360);
        animator.setDuration(1000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The value runs linearly from 0 to 360 degrees in each one-second cycle, for
                // example 90 after 250 ms.
                angle = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    public void stopAni() {
        animator.cancel();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The 6 px inset keeps the 6 px stroke, which is centred on the oval's edge, inside the
        // view's bounds.
        rect.set(6, 6, getWidth() - 6, getHeight() - 6);
        canvas.drawArc(rect, angle, 90, false, paint);
    }
}
