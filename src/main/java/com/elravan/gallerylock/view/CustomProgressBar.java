/*
 * Horizontal progress bar drawn as a full-size grey rectangle covered by a coloured rectangle
 * whose width is progress over max. setProgress caps the value at max and triggers a redraw. The
 * view takes whatever size its parent offers.
 */
package com.elravan.gallerylock.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class CustomProgressBar extends View {

    private Paint paint;
    private int viewWidth;
    private int viewHeight;
    private int max = 100;
    private int progress = 1;

    public CustomProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();

    }

    public CustomProgressBar(Context context) {
        this(context, null);
        initPaint();

    }

    public CustomProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        initPaint();

    }

    private void initPaint() {
        // Clears the will-not-draw flag so onDraw is called for this view.
        setWillNotDraw(false);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(10);
        paint.setStyle(Paint.Style.FILL);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(viewWidth, viewHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(Color.GRAY);
        canvas.drawRect(new Rect(0, 0, viewWidth, viewHeight), paint);

        paint.setColor(Color.parseColor("#7585e9"));
        // Multiplies before dividing so integer math keeps precision: width 300, progress 40, max
        // 100 gives 12000 / 100 = 120 px.
        canvas.drawRect(new Rect(0, 0, viewWidth * progress / max, viewHeight), paint);

    }


    /**
     * Takes effect on the next draw; it neither re-clamps the stored progress nor triggers a
     * redraw.
     */
    public void setMax(int max) {

        this.max = max;
    }

    public int getProgress() {

        return progress;
    }

    public void setProgress(int progress) {
        Log.e("=========", "setProgress progress=" + progress);
        // Values above max are reduced to max, so the coloured rectangle stops at the view's
        // width.
        progress = progress >= max ? max : progress;
        Log.e("=========", "setProgress progress=" + progress);
        this.progress = progress;
        invalidate();
    }
}
