/*
 * A VideoView that hands each touch to one registered callback and leaves key and trackball input
 * unhandled. It also does not attach the stock playback controller. The owner must call addOnTouch
 * before any touch reaches the view, because onTouchEvent calls the listener directly.
 */
package com.elravan.gallerylock.videoplay;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.MediaController;
import android.widget.VideoView;

public class CustomVideoView extends VideoView {

    private TouchListener touchListener;
    private MediaController mediaController;
    int defaultWidth = 1920;
    int defaultHeight = 1080;

    /**
     * Only one listener is held, so a later call replaces the earlier one.
     */
    public void addOnTouch(TouchListener listener) {
        this.touchListener = listener;
    }


    public CustomVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    public CustomVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomVideoView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }

    /**
     * Returns false without calling super, so VideoView's own key handling is skipped and the key
     * passes on to the parent or activity.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }


    /**
     * Returning false declines the gesture at ACTION_DOWN, so Android stops sending that gesture's
     * later move and up events. The listener therefore fires about once per tap, not once per
     * event.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        touchListener.onTouch();

        return false;
    }


    @Override
    public boolean onTrackballEvent(MotionEvent event) {
        return false;


    }


    /**
     * The controller is not passed on to VideoView, so no stock overlay is attached. Playback
     * controls come only from the owning screen's layout.
     */
    @Override
    public void setMediaController(MediaController controller) {
        if (mediaController != null)
            mediaController.hide();

    }

    /**
     * Implemented by the owner to react to taps; it receives no event details.
     */
    public interface TouchListener {
        void onTouch();
    }
}
