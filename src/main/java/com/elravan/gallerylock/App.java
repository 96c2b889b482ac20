/*
 * Holds process-wide state: the App singleton, a list of open activities, and a lazily opened
 * database helper and writable database. On first launch, onCreate stores a start timestamp in
 * shared preferences for the countdown and for each trial. exitApp tears everything down: it
 * closes the database, removes the preference entries named under "keys" and finishes every
 * registered activity. Activities add themselves in onCreate and remove themselves in onDestroy.
 */
package com.elravan.gallerylock;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.android.sdk.base.BaseApplication;
import com.elravan.gallerylock.database.VaultDatabaseHelper;
import com.elravan.gallerylock.tool.PayHelper;
import com.elravan.gallerylock.tool.store.PreferenceStore;
import com.elravan.gallerylock.util.AppUtils;

import java.util.ArrayList;

public class App extends BaseApplication {

    /**
     * Every activity that calls registerActivity is kept here until it unregisters; exitApp walks
     * this list to finish them all.
     */
    public static ArrayList<Activity> activityStack = new ArrayList<>();

    public static App instance = null;

    public static VaultDatabaseHelper dbHelper = null;

    public static SQLiteDatabase database = null;

    /**
     * Normally onCreate has already stored the real instance. If this runs earlier, it builds a
     * bare App that has no context attached.
     */
    public static App getInstance() {
        if (instance == null) {
            synchronized (App.class) {
                if (instance == null) {
                    instance = new App();
                }
            }
        }
        return instance;
    }

    /**
     * The helper is created once and cached, so the context passed on later calls is ignored.
     */
    public static VaultDatabaseHelper getDbHelper(Context context) throws NullPointerException {
        if (dbHelper == null) {
            dbHelper = VaultDatabaseHelper.getInstance(context);
        }
        return dbHelper;
    }

    /**
     * Opens the writable database on the first call and returns the cached handle after that.
     * closeDatabases clears both fields, so the next call opens them again.
     */
    public static SQLiteDatabase getDatabase(Context context) throws NullPointerException {
        if (database != null) {
            return database;
        }
        if (dbHelper == null) {
            getDbHelper(context);
        }
        database = dbHelper.getWritableDatabase();

        return database;

    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        try {
            // -1 means nothing is stored yet. The first launch saves the current time, and later
            // launches keep that original start.
            long time = (long) AppUtils.getSharedValue(this, "countDown", -1L);
            if (time == -1) {
                AppUtils.saveSharedValue(this, "countDown", System.currentTimeMillis());
            }

            // InvaderActivity.getTryOutDay counts its trial days from this timestamp.
            time = (long) AppUtils.getSharedValue(this, "invaderTryTime", -1L);
            if (time == -1) {
                AppUtils.saveSharedValue(this, "invaderTryTime", System.currentTimeMillis());
            }

            // the similar trial start is only seeded together with the invader trial start
            ((Long) AppUtils.getSharedValue(this, "similarTryTime", -1L)).longValue();
            if (time == -1) {
                AppUtils.saveSharedValue(this, "similarTryTime", System.currentTimeMillis());
            }

            // Seeds the drive trial start the same way on first launch.
            time = (long) AppUtils.getSharedValue(this, "driveTryTime", -1L);
            if (time == -1) {
                AppUtils.saveSharedValue(this, "driveTryTime", System.currentTimeMillis());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The contains check keeps an activity from being listed twice.
     */
    public void registerActivity(Activity activity) {
        if (!activityStack.contains(activity)) {
            activityStack.add(activity);
        }
    }

    public void unregisterActivity(Activity activity) {
        if (activityStack.contains(activity)) {
            activityStack.remove(activity);
        }
    }

    /**
     * The database is closed before the helper, and both fields are nulled so that getDatabase
     * reopens them on demand.
     */
    public static void closeDatabases() throws Exception {
        if (database != null) {
            database.close();
            database = null;
        }
        if (dbHelper != null) {
            dbHelper.close();
            dbHelper = null;
        }
    }

    public void exitApp() {
        // Reset before the null check, so it runs on every call.
        PayHelper.skipGuide = false;
        if (activityStack == null) {
            return;
        }
        try {
            closeDatabases();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        try {
            PreferenceStore preferenceStore = PreferenceStore.getInstance(getApplicationContext());
            // "keys" is expected to hold a list of preference keys to wipe. If the list is
            // missing, the loop throws and the exception is caught, leaving the preferences
            // untouched.
            ArrayList<String> keys = (ArrayList<String>) preferenceStore.get("keys");

            for (String s : keys) {
                preferenceStore.remove(s);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Finishes every activity still registered; each one removes itself from the list in its
        // own onDestroy.
        for (Activity activity : activityStack) {
            activity.finish();
        }
    }
}
