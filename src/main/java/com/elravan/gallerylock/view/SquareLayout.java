/*
 * Measures a FrameLayout using its width constraint for both dimensions, so width and height come
 * out equal.
 */
package com.elravan.gallerylock.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 高度与宽度相同
 */
public class SquareLayout extends FrameLayout{
    public SquareLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SquareLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareLayout(Context context) {
        super(context);
    }

    /**
     * For example, an exact 320 px width spec gives a 320 x 320 layout; the parent's height spec
     * is ignored.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
