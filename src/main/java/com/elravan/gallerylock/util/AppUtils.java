package com.elravan.gallerylock.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.Random;

/**
 * Stored values, storage path, trial days, the running vault task's flags and small helpers.
 */
public class AppUtils {
    private static final String PREFS = "prefs";
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    /** A vault task (hide, unhide) is running. */
    private static volatile boolean taskRunning = false;
    /** The running vault task may go on; false cancels it. */
    private static volatile boolean enabled = true;
    /** A vault task was started from the media grid and its finish animation has not played yet. */
    private static volatile boolean finishAnimationPending = false;

    /**
     * Reads a stored value of the default value's type (Integer, Long, Boolean, else String).
     */
    public static Object getSharedValue(Context context, String key, Object defaultValue) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (defaultValue instanceof Integer) {
            return preferences.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Long) {
            return preferences.getLong(key, (Long) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            return preferences.getBoolean(key, (Boolean) defaultValue);
        }
        return preferences.getString(key, (String) defaultValue);
    }

    public static void saveSharedValue(Context context, String key, Object value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            editor.putString(key, value == null ? null : value.toString());
        }
        editor.apply();
    }

    /**
     * The external storage root ending in "/", or "" when it is not mounted.
     */
    public static String getStoragePath() {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return "";
        }
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
    }

    public static void setTaskRunning(boolean value) {
        taskRunning = value;
    }

    public static boolean isTaskRunning() {
        return taskRunning;
    }

    public static void setEnabled(boolean value) {
        enabled = value;
    }

    public static boolean getEnabled() {
        return enabled;
    }

    public static void setFinishAnimationPending(boolean value) {
        finishAnimationPending = value;
    }

    public static boolean isFinishAnimationPending() {
        return finishAnimationPending;
    }

    /**
     * Days left of the 7-day trial that started at "countDown"; below 0 once it is over.
     */
    public static int getRemainingDays(Context context) {
        long start = (Long) getSharedValue(context, "countDown", -1L);
        return (int) (7 - daysSince(start));
    }

    /**
     * True outside 0..7, where a trial's remaining days no longer count.
     */
    public static boolean isOutOfRange(int days) {
        return days > 7 || days < 0;
    }

    /** Whole days from the given time (milliseconds) until now. */
    public static long daysSince(long time) {
        return (System.currentTimeMillis() - time) / DAY_MILLIS;
    }

    /** The lowercase hex MD5 of the text, or "" when MD5 is unavailable. */
    public static String md5Hash(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes());
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }
    }

    /** Random letters and digits. */
    public static String generateRandomString(int length) {
        String chars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        Random random = new Random();
        StringBuilder builder = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            builder.append(chars.charAt(random.nextInt(chars.length())));
        }
        return builder.toString();
    }

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /** Opens the app's store page in the store app, or in a browser when there is none. */
    public static void openStoreLink(Context context, String packageName) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(toPlayStoreUrl(packageName))));
            } catch (ActivityNotFoundException e1) {
                e1.printStackTrace();
            }
        }
    }

    public static String toPlayStoreUrl(String packageName) {
        return "https://play.google.com/store/apps/details?id=" + packageName;
    }

    public static void playVideo(Context context, String path) {
        Intent intent = new Intent();
        intent.setClassName(context, "com.elravan.gallerylock.videoplay.VideoActivity");
        intent.putExtra("video_path", path);
        context.startActivity(intent);
    }

    /**
     * A bitmap decode divisor for an image side: the largest power of two that keeps the side at
     * 256 px or more (1080 gives 4), at least 1.
     */
    public static int getSampleSize(int side) {
        int divisor = 1;
        while (side / (divisor * 2) >= 256) {
            divisor *= 2;
        }
        return divisor;
    }

    /** The file's size as B, KB, MB or GB, e.g. "1.5MB". */
    public static String getFormattedFileSize(File file) {
        long size = file.length();
        if (size < 1024) {
            return size + "B";
        }
        String[] units = {"KB", "MB", "GB"};
        double value = size;
        int unit = -1;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f%s", value, units[unit]);
    }

    /** Lets the user pick a file, starting at dir where the picker supports it. */
    public static void openFilePicker(Context context, String dir) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setDataAndType(Uri.parse(dir), "*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        context.startActivity(Intent.createChooser(intent, null));
    }
}
