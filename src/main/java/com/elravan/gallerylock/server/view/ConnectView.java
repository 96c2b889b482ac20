/*
 * Draws a connection status strip in one of three modes: a looping row of growing dots, a row of
 * error images or a row of success images. The public methods set the mode flags and request a
 * redraw. In dot mode, draw queues a delayed handler message, and when it arrives the view is
 * invalidated again; the loop continues until a mode change or stop removes that message. Measured
 * height comes from the success image, and the load methods decode again any image that destroy
 * has freed.
 */
package com.elravan.gallerylock.server.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.elravan.gallerylock.R;

public class ConnectView extends View {

    /**
     * 动画是否开启
     */
    private boolean animating = false;
    /**
     * 连接错误、连接成功 动画
     */
    private boolean showError = false, showSuccess = false;
    /**
     * 设置动画Message.what
     */
    private int animMessageId = 0;
    /*
     * 控件view的高宽
     * */
    private int viewWidth, viewHeight;

    private Paint paint = null;
    /*
     * 动画圆点半径 间距等
     * */
    private int dotRadius = 0, dotDivisor = 22, dotCount = 1;
    /**
     * 动画圆点颜色
     */
    private String colors[] = {"#3379b2fe", "#6679b2fe", "#9979b2fe", "#cc79b2fe", "#e579b2fe", "#79b2fe"};
    /*
     * 错误 成功页bitmap对象
     * */
    private Bitmap errorBitmap = null, errorPointBitmap = null, succeedBitmap = null, succeedPointBitmap = null;
    /**
     * The handler is bound to the looper of the thread that creates the view. Only a message whose
     * what equals animMessageId triggers the next frame through postInvalidate.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == animMessageId) {
                postInvalidate();
            }
        }
    };

    public ConnectView(Context context) {
        super(context);
    }

    public ConnectView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ConnectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        this.viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        // Example: a 440 px wide view gives a radius of 20. Dot i is centered at i * 4 * 20 + 20,
        // so the sixth dot (i = 5) ends exactly at 440 px, because (4i + 2) radii equals 22 radii.
        this.dotRadius = viewWidth / dotDivisor;

        loadSucceedBitmaps();
        // Height always follows the success image, which is decoded here if it is absent or has
        // been recycled by destroy.
        this.viewHeight = succeedBitmap.getHeight();
        setMeasuredDimension(viewWidth, viewHeight);
    }

    private void initPaint() {
        this.dotRadius = viewWidth / dotDivisor;
        if (paint == null) {
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.parseColor(colors[3]));
        }
    }


    /*
                    获取错误页bitmap对象
         */
    private void loadErrorBitmaps() {
        if (errorBitmap == null || errorBitmap.isRecycled())
            errorBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.error);
        if (errorPointBitmap == null || errorPointBitmap.isRecycled())
            errorPointBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.error_point);
    }

    /*
        获取成功页bitmap对象
     */
    private void loadSucceedBitmaps() {
        if (succeedBitmap == null || succeedBitmap.isRecycled())
            succeedBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.succeed);
        if (succeedPointBitmap == null || succeedPointBitmap.isRecycled())
            succeedPointBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.succeed_point);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (!animating)
            return;
        if (showError) {
            loadErrorBitmaps();
            int errorW = errorBitmap.getWidth(), errorH = errorBitmap.getHeight(), errorPointW = errorPointBitmap.getWidth(), errorPointH = errorPointBitmap.getHeight();
            // topY centers the small point images vertically against the larger error image, and
            // space splits the leftover width into four equal gaps.
            int topY = (errorH - errorPointH) / 2;
            // Example: with width 400, a 20 px point and a 120 px error image, space is (400 - 80
            // - 120) / 4 = 50, so the images sit at x 0, 70, 140, 310 and 380, and the last one
            // ends at 400.
            int space = (viewWidth - errorPointW * 4 - errorW) / 4;

            setMeasuredDimension(viewWidth, errorH);

            canvas.drawBitmap(errorPointBitmap, 0, topY, null);
            canvas.drawBitmap(errorPointBitmap, errorPointW + space, topY, null);
            canvas.drawBitmap(errorBitmap, (errorPointW + space) * 2, 0, null);
            canvas.drawBitmap(errorPointBitmap, errorPointW * 2 + space * 3 + errorW, topY, null);
            canvas.drawBitmap(errorPointBitmap, errorPointW * 3 + space * 4 + errorW, topY, null);
        } else if (showSuccess) {
            // Uses the same layout as the error branch with the success images. Neither branch
            // queues a message, so these modes draw once per invalidate.
            loadSucceedBitmaps();
            int succeedW = succeedBitmap.getWidth(), succeedH = succeedBitmap.getHeight(), succeedPointW = succeedPointBitmap.getWidth(), succeedPointH = succeedPointBitmap.getHeight();
            int topY = (succeedH - succeedPointH) / 2;
            int space = (viewWidth - succeedPointW * 4 - succeedW) / 4;
            setMeasuredDimension(viewWidth, succeedH);
            canvas.drawBitmap(succeedPointBitmap, 0, topY, null);
            canvas.drawBitmap(succeedPointBitmap, succeedPointW + space, topY, null);
            canvas.drawBitmap(succeedBitmap, (succeedPointW + space) * 2, 0, null);
            canvas.drawBitmap(succeedPointBitmap, succeedPointW * 2 + space * 3 + succeedW, topY, null);
            canvas.drawBitmap(succeedPointBitmap, succeedPointW * 3 + space * 4 + succeedW, topY, null);
        } else {
            initPaint();
            for (int i = 0; i < dotCount; i++) {
                paint.setColor(Color.parseColor(colors[i]));
                // The dots share the vertical center line of the view and are spaced four radii
                // apart, center to center.
                canvas.drawCircle(i * 4 * dotRadius + dotRadius, viewHeight / 2, dotRadius, paint);
            }
            // Resetting to 0 before the increment makes the count run 1, 2, ... 6 and then back to
            // 1, so a full cycle takes six frames.
            if (dotCount == colors.length) {
                dotCount = 0;
            }
            dotCount++;
            // Queues the next frame about three times per second, in place of any frame already
            // queued, so extra draws do not start further frame loops.
            handler.removeMessages(animMessageId);
            handler.sendEmptyMessageDelayed(animMessageId, 333);
        }
    }


    /**
     * dotCount is not reset, so a restarted loop continues from the count it last reached.
     */
    public void playConnectAni() {
        this.animating = true;
        this.showError = false;
        this.showSuccess = false;
        postInvalidate();
    }

    public void stopConnectAni() {
        // A second stop call does nothing, and so does not run destroy again.
        if (!animating) {
            return;
        }
        this.animating = false;
        this.showError = false;
        this.showSuccess = false;
        if (handler != null) {
            handler.removeMessages(animMessageId);
        }
        destroy();
    }

    public void setError() {
        animating = true;
        showError = true;
        showSuccess = false;
        // Removing the queued frame ends the dot loop, so the single redraw that follows shows
        // only the error row.
        if (handler != null)
            handler.removeMessages(animMessageId);
        postInvalidate();
    }

    public void setSuccess() {
        animating = true;
        showError = false;
        showSuccess = true;
        if (handler != null)
            handler.removeMessages(animMessageId);
        postInvalidate();
    }

    /**
     * Recycled images are decoded again by the load methods the next time they are drawn.
     */
    public void destroy() {
        if (errorBitmap != null && !errorBitmap.isRecycled())
            errorBitmap.recycle();
        if (errorPointBitmap != null && !errorPointBitmap.isRecycled())
            errorPointBitmap.recycle();
        if (succeedBitmap != null && !succeedBitmap.isRecycled())
            succeedBitmap.recycle();
        if (succeedPointBitmap != null && !succeedPointBitmap.isRecycled())
            succeedPointBitmap.recycle();
    }
}
