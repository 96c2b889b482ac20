/*
 * Wraps one Drawl. On every measure pass it sets the child's size to the smaller of the offered
 * width and height before measuring, so the drawing area is always square, and the frame's centre
 * gravity places it. setParentView adds this view to a parent, filling it in both directions.
 */
package com.elravan.gallerylock.view.lock;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Pattern lock screen: holds a square {@link Drawl} centred in the space it is given.
 */
public class GestureLockView extends FrameLayout {

    private Drawl drawl;

    public GestureLockView(Context context, Drawl.GestureListener listener) {
        super(context);
        drawl = new Drawl(context, listener);
        // The 0x0 size only holds a place; onMeasure replaces it before the child is ever
        // measured.
        addView(drawl, new LayoutParams(0, 0, Gravity.CENTER));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Offered 1080x1600, the Drawl becomes 1080x1080, centred with 260 px above and 260 px
        // below.
        int side = Math.min(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        drawl.getLayoutParams().width = side;
        drawl.getLayoutParams().height = side;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setParentView(ViewGroup parent) {
        parent.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
