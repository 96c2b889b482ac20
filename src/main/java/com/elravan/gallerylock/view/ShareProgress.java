/*
 * Draws a circular progress ring and, once progress reaches the maximum, a white disc with a check
 * mark drawn stroke by stroke. Below the maximum it shows a faint ring, a white arc clockwise from
 * the top and a centered percentage. Each onDraw reposts itself 10 ms later until finished is set,
 * either by the completed check, by detach or by destroy. setProgress resets the check and
 * restarts the loop.
 */
package com.elravan.gallerylock.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.elravan.gallerylock.util.DisplayUtils;

public class ShareProgress extends View {
    private int radius;
    private int viewWidth;
    private int viewHeight;

    private Paint paint = null;
    /**
     * Check-mark leg offsets in pixels, advanced one per frame; setProgress zeroes all four.
     */
    private int checkLeg = 0;
    private int checkLegY = 0;
    private int checkLeg2 = 0;
    private int checkLeg2Y = 0;
    private boolean finished = false;

    private int maxProgress;
    private int progress;

    /**
     * Both values default to 100, so an unconfigured view goes straight to the check animation.
     */
    public ShareProgress(Context context) {
        super(context);
        maxProgress = 100;
        progress = 100;
        initPaint();
    }

    public ShareProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        maxProgress = 100;
        progress = 100;
        initPaint();
    }

    public ShareProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        maxProgress = 100;
        progress = 100;
        initPaint();
    }

    /**
     * Uses the spec sizes as given, whatever the mode; the radius keeps 10 px inside half the
     * smaller side, so 200 x 300 gives radius 90.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        radius = ((viewWidth > viewHeight? viewHeight : viewWidth) / 2 - 10);
        setMeasuredDimension(viewWidth, viewHeight);
    }

    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(10);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setStrokeWidth(10);

        //draw out circle
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.parseColor("#66000000"));
        canvas.drawCircle(viewWidth / 2, viewHeight / 2, radius, paint);

        paint.setColor(Color.parseColor("#ffffff"));
        // The sweep is progress / max of 360°, starting at -90° (the top); for example, 25 of 100
        // sweeps 90°.
        canvas.drawArc(new RectF(viewWidth / 2 - radius, viewHeight / 2 - radius, viewWidth / 2 + radius,
                viewHeight / 2 + radius), -90, progress * 360f / maxProgress, false, paint);

        // x sits a fifth of the width left of center, and y is half the width.
        if(progress >= maxProgress) {
            int x = viewWidth / 2 - viewWidth / 5;
            int y = viewWidth / 2;

            paint.setColor(Color.WHITE);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(viewWidth / 2, viewHeight / 2, radius, paint);

            paint.setColor(Color.parseColor("#7585e9"));
            paint.setStyle(Paint.Style.STROKE);

            // The first leg goes down-right at 45° until it reaches radius / 3, which takes 30
            // frames for radius 90.
            if(checkLeg < radius / 3) {
                checkLeg++;
                checkLegY++;
            }

            canvas.drawLine(x, y, x + checkLeg, y + checkLegY, paint);

            // Runs on the one frame the first leg equals radius / 3: it anchors the second leg
            // there and pushes checkLeg past the limit, so neither block repeats.
            if(checkLeg == radius / 3) {
                checkLeg2 = checkLeg;
                checkLeg2Y = checkLegY;
                checkLeg++;
                checkLegY++;
            }

            // The second leg climbs up-right one pixel per frame; for radius 90 it stops at 91,
            // about 61 frames later, and finished ends the loop.
            if(checkLeg >= radius / 3 && checkLeg2 <= radius) {
                checkLeg2++;
                checkLeg2Y--;
            }

            if(checkLeg2 != 0) {
                canvas.drawLine(x + checkLeg - 5, y + checkLegY, x + checkLeg2, y + checkLeg2Y, paint);
            }
            if(checkLeg2 > radius) {
                finished = true;
            }
        } else {
            paint.setStrokeWidth(2);
            paint.setStyle(Paint.Style.FILL);
            paint.setTextSize(DisplayUtils.spToPx(getContext(), 18.0f));
            paint.setColor(Color.parseColor("#ffffff"));
            // The percentage is rounded, so 33 of 120 gives 27.5, shown as 28%. The text is
            // centered horizontally by its measured width, with its baseline on the vertical
            // center.
            float percent = 1.0f * progress / maxProgress;
            String text = Math.round(100 * percent) + "%";
            Rect rect = new Rect();
            paint.getTextBounds(text, 0, text.length(), rect);
            int textWidth = rect.width();
            canvas.drawText(text, (viewWidth - textWidth) / 2, viewHeight / 2, paint);
        }

        if(!finished) {
            postInvalidateDelayed(10);
        }
    }

    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
    }

    public void setProgress(int progress) {
        // Clearing finished restarts the redraw loop, and the check-leg counters start again, so a
        // second completion draws the check animation anew.
        finished = false;
        checkLeg = checkLegY = checkLeg2 = checkLeg2Y = 0;
        this.progress = progress;

        postInvalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        finished = true;
    }

    public void destroy() {
        finished = true;
    }
}
