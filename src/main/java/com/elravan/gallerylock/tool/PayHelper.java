/*
 * Keeps the paid state as a Boolean under the key "pay" through AppUtils shared values. With a
 * null context, isPaid reports false and setPaid stores nothing.
 */
package com.elravan.gallerylock.tool;

import android.content.Context;

import com.elravan.gallerylock.util.AppUtils;

public class PayHelper {
    public static int maxGuideCount = 100;
    public static boolean paid = false;
    public static boolean guideShown;
    public static boolean skipGuide;
    public static boolean trialExpired;

    public static boolean isPaid(Context context) {
        if (context == null)
            return false;
        Object object = AppUtils.getSharedValue(context, "pay", Boolean.valueOf(false));
        // The stored value is cast to Boolean, so it must have been saved as one, as setPaid does.
        return ((Boolean) object).booleanValue();
    }

    public static void setPaid(Context context, boolean paid) {
        if (context == null)
            return;
        AppUtils.saveSharedValue(context, "pay", Boolean.valueOf(paid));
    }


}
