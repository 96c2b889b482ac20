package com.elravan.gallerylock.util;

import android.content.Context;

/**
 * Settings (video mute, delete originals, last scan time), kept with AppUtils' stored values.
 */
public class PreferenceUtils {

    public static Object getPreference(Context context, String key, Object defaultValue) {
        return AppUtils.getSharedValue(context, key, defaultValue);
    }

    public static void putPreference(Context context, String key, Object value) {
        AppUtils.saveSharedValue(context, key, value);
    }
}
