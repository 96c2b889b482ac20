/*
 * Static helpers that read the display metrics of the given context's resources afresh on every
 * call, so they follow configuration changes.
 */
package com.elravan.gallerylock.util;

import android.content.Context;
import android.util.TypedValue;

/**
 * Unit conversion and screen size in pixels, in the current orientation.
 */
public class DisplayUtils {

    /**
     * Scales by the display density and rounds to the nearest pixel: 10 dp at density 2.75 is
     * 27.5, which rounds to 28.
     */
    public static int dpToPx(Context context, float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    /**
     * Like dpToPx, but the user's font scale is also applied, so the result grows with the system
     * text size.
     */
    public static int spToPx(Context context, float sp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                context.getResources().getDisplayMetrics()));
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
