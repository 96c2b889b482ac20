package com.elravan.gallerylock;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.recycle.bin.RecycleBinManager;
import com.elravan.gallerylock.database.VaultDatabaseHelper;
import com.elravan.gallerylock.dialog.AlertDialogs;
import com.elravan.gallerylock.tool.PayHelper;
import com.elravan.gallerylock.tool.StorageConfig;
import com.elravan.gallerylock.tool.d.GalleryChangeNotifier;
import com.elravan.gallerylock.tool.d.ObserverDispatcher;
import com.elravan.gallerylock.tool.d.VaultTaskNotifier;
import com.elravan.gallerylock.tool.store.PreferenceStore;
import com.elravan.gallerylock.util.AppUtils;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Objects;
import java.util.function.BooleanSupplier;

/** Test helpers: a fresh app state, typing on the calculator's keys, finding views by text. */
public class Ui {

    /** The app keeps its state in statics, which outlive one test; start each test from none. */
    public static void fresh() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        App.closeDatabases();
        VaultDatabaseHelper.instance = null;
        PreferenceStore.instance = null;
        StorageConfig.pendingPassword = null;
        App.activityStack.clear();
        GalleryChangeNotifier.listeners.clear();
        VaultTaskNotifier.listeners.clear();
        set(ObserverDispatcher.class, "instance", null);
        set(RecycleBinManager.class, "instance", null);
        set(AlertDialogs.class, "recoveryShown", false);
        AppUtils.setTaskRunning(false);
        AppUtils.setEnabled(true);
        AppUtils.setFinishAnimationPending(false);
        PayHelper.skipGuide = false;
        PayHelper.trialExpired = false;
    }

    private static void set(Class<?> type, String field, Object value) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** A file at this path under external storage that holds its own path. */
    public static File write(String path) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(path.getBytes());
        }
        return file;
    }

    static void savePassword(String password) {
        VaultDatabaseHelper helper = App.getDbHelper(RuntimeEnvironment.getApplication());
        helper.createPasswordTable(App.getDatabase(RuntimeEnvironment.getApplication()), "table_password");
        helper.insertPassword(App.getDatabase(RuntimeEnvironment.getApplication()), "table_password", password);
    }

    /** Taps the calculator's keys: digits, + - * / = . %, s for the sign key, < for backspace. */
    static void type(Activity calculator, String keys) {
        String names = "0123456789+-*/=.%s<";
        int[] ids = {R.id.num_zero, R.id.num_one, R.id.num_two, R.id.num_three, R.id.num_four, R.id.num_five,
                R.id.num_six, R.id.num_seven, R.id.num_eight, R.id.num_nine, R.id.plus_btn, R.id.subtract_btn,
                R.id.multiply_btn, R.id.divide_btn, R.id.equal_btn, R.id.dot_btn, R.id.percent_btn,
                R.id.delete_btn, R.id.ac_btn};
        for (char key : keys.toCharArray()) {
            calculator.findViewById(ids[names.indexOf(key)]).performClick();
        }
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    public static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()));
    }

    /** The view showing this text (a drawer's views too: Robolectric draws no frame that slides it open). */
    static View withText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The next activity started by this one (the permission request is skipped). */
    static String started(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        while (next != null && next.getComponent() == null) {
            next = shadowOf(activity).getNextStartedActivity();
        }
        return next == null ? null : next.getComponent().getShortClassName();
    }

    /** The next intent with this action (null: none) that was started from this one (others are skipped). */
    static Intent started(Activity activity, String action) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        while (next != null && !Objects.equals(action, next.getAction())) {
            next = shadowOf(activity).getNextStartedActivity();
        }
        return next;
    }

    /** Runs the main looper, background threads included, until the condition holds (at most 20 s). */
    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }
}
