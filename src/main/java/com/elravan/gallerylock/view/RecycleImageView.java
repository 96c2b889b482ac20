/*
 * An ImageView that drops its drawable when detached from a window, so a detached view holds no
 * reference to the image it showed.
 */
package com.elravan.gallerylock.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * * when removed from window, set src to null。
 */
public class RecycleImageView extends ImageView {
    public RecycleImageView(Context context) {
        super(context);
    }

    public RecycleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecycleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public RecycleImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onDetachedFromWindow() {
        // The drawable is cleared after the superclass detach; a reattached view shows nothing
        // until a new image is set.
        super.onDetachedFromWindow();
        this.setImageDrawable(null);
    }
}
