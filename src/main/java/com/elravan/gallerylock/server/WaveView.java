/*
 * Draws a repeating ripple: a circle centred in the view grows by radiusStep each frame until it
 * passes radius, then restarts from zero. Each onDraw schedules a Handler message that calls
 * invalidate, so frames keep coming only while running is true. cancelAni removes any pending
 * messages.
 */
package com.elravan.gallerylock.server;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

public class WaveView extends View {
    private int viewWidth = 0;
    private int viewHeight = 0;
    private int radius = 160;// 圆半径
    private int waveRadius = 0;// 波纹半径
    private Paint paint;
    private int radiusStep = 5;// 半径步进
    private int frameWhat = 0;
    private int frameDelay = 10;
    private boolean running = false;
    /**
     * Created without a Looper argument, so it binds to the thread that constructs the view,
     * normally the UI thread.
     */
    private Handler frameHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == frameWhat) {
                invalidate();
            }
        }
    };
    public WaveView(Context context) {
        super(context);
        initPaint();
    }

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public WaveView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(viewWidth, viewHeight);
        if (viewWidth < viewHeight) {
            // Half the shorter side less a 50-pixel margin: a 400 by 600 view gives 150.
            radius = viewWidth / 2 - 50;
        } else {
            radius = viewHeight / 2 - 50;
        }
        if (radius <= 0) {
            radius = 160;
        }
    }
    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);// 设置画笔为抗锯齿
        paint.setColor(0xff00ff00);//设置画笔颜色

        // Both sizes are still 0 when the constructors call this, so radius becomes -50 until
        // onMeasure sets it.
        if (viewWidth < viewHeight) {
            radius = viewWidth / 2 - 50;
        } else {
            radius = viewHeight / 2 - 50;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!running)
            return;

        waveRadius += radiusStep;
        frameDelay = 20;

        if (waveRadius > radius) {//重新开始动画
            waveRadius = 0;
            frameDelay = 2;
        }
        canvas.drawCircle(viewWidth / 2, viewHeight / 2, waveRadius, paint);
        // Frames repeat every 1000 / 20 = 50 ms, while after a reset the wait is 1000 / 2 = 500
        // ms. With radius 150 a wave takes 30 frames, about 1.5 seconds.
        frameHandler.sendEmptyMessageDelayed(frameWhat, 1000 / frameDelay);//延时后通知重绘
    }

    /**
     * 开始动画
     */
    public void startAni() {
        if (!running) {
            running = true;
            // postInvalidate works from any thread, and the first onDraw starts the message loop.
            postInvalidate();// 子线程刷新界面
        }
    }
    /**
     * 取消动画
     */
    public void cancelAni() {
        if (!running)
            return;
        running = false;
        if (frameHandler != null) {
            frameHandler.removeMessages(frameWhat);        }
    }
}
