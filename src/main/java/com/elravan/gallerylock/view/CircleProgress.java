/*
 * Draws a circular progress ring and, once progress reaches the maximum, animates a tick made of
 * two line segments. Size comes from onMeasure and progress from setProgress and setMaxProgress.
 * onDraw schedules itself again every 10 ms through postInvalidateDelayed until the finished flag
 * is set. The tick's completion or removal from the window sets that flag, and setProgress clears
 * it to restart the loop.
 */
package com.elravan.gallerylock.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class CircleProgress extends View {

    private Paint paint = null;
    private int viewWidth;
    private int viewHeight;
    private int radius;

    /**
     * tickX and tickY mark the end of the first, down-right stroke, and innerStep and innerY the
     * end of the second, up-right stroke. Each advances one pixel per frame.
     */
    private int tickX = 0;
    private int tickY = 0;
    private int innerStep = 0;
    private int innerY = 0;
    private boolean finished = false;
    private int maxProgress = 100;
    /**
     * Starts equal to maxProgress, so the tick animation plays unless setProgress lowers the value
     * before the first draw.
     */
    private int progress = 100;

    public CircleProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    public CircleProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();

    }

    public CircleProgress(Context context) {
        super(context);
        initPaint();

    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        // Radius is half the shorter side minus 10 px of margin for the stroke: 200x300 gives 100
        // - 10 = 90.
        radius = (viewWidth > viewHeight ? viewHeight : viewWidth) / 2 - 10;
        setMeasuredDimension(viewWidth, viewHeight);
    }

    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);//空心
        paint.setStrokeWidth(5);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(Color.parseColor("#ececec"));
        canvas.drawCircle(viewWidth / 2, viewHeight / 2, radius, paint);
        paint.setColor(Color.parseColor("#7585e9"));
        RectF rect = new RectF(viewWidth / 2 - radius, viewHeight / 2 - radius, viewWidth / 2 + radius, viewHeight / 2 + radius);
        // Starts at -90 degrees, the top of the circle, and sweeps clockwise using float
        // arithmetic: progress 25 of 100 gives 90 degrees, a quarter ring.
        canvas.drawArc(rect, -90, (progress * 360.0f / maxProgress), false, paint);

        Log.e("==============", "progress =" + progress);
        // The tick starts left of centre by a fifth of the width: width 200 gives 100 - 40 = 60.
        int offsetX = viewWidth / 2 - viewWidth / 5;
        int startY = viewWidth / 2;
        if (progress >= maxProgress) {
            // First stroke: it grows one pixel diagonally per frame until its length reaches
            // radius/3, which takes 30 frames for radius 90.
            if (tickX < radius / 3) {
                tickX++;
                tickY++;
            }

            canvas.drawLine(offsetX, startY, offsetX + tickX, startY + tickY, paint);


            // At the corner the second stroke starts from the first stroke's end. Pushing tickX
            // past radius/3 stops both the first stroke and this corner step from repeating.
            if (tickX == radius / 3) {
                innerStep = tickX;
                innerY = tickY;
                tickX++;
                tickY++;

            }
            // Second stroke: it climbs one pixel up and right per frame until innerStep exceeds
            // the radius, from 30 to 91 for radius 90.
            if (tickX >= radius / 3 && innerStep <= radius) {
                innerStep++;
                innerY--;

            }
            canvas.drawLine(offsetX + tickX - 1, startY + tickY, offsetX + innerStep, startY + innerY, paint);

            if (innerStep > radius) {

                finished = true;
            }


        }
        Log.e("========", "boolean=" + finished);
        // finished becomes true only when the tick completes or on detach, so while progress stays
        // below the maximum the view keeps redrawing every 10 ms.
        if (!finished) {
            postInvalidateDelayed(10);
        }


    }

    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
    }

    public void setProgress(int progress) {
        finished = false;
        this.progress = progress;
        postInvalidate();
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Ends the redraw loop once the view leaves the window.
        finished = true;
    }
}
