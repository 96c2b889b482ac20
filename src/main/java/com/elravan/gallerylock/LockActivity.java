/*
 * Presents a gesture-pattern lock that checks gestures against the pattern stored in
 * "table_password" through App's shared helper and database. With no stored pattern, the first
 * gesture is held in StorageConfig.pendingPassword, and a matching second gesture saves it and
 * closes the screen. With a stored pattern, a matching gesture closes the screen. With a "reset"
 * extra, the stored pattern must be entered; a match deletes it and switches to set-up mode. Back
 * exits the whole app.
 */
package com.elravan.gallerylock;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.elravan.gallerylock.base.BaseActivity;
import com.elravan.gallerylock.database.VaultDatabaseHelper;
import com.elravan.gallerylock.tool.StorageConfig;
import com.elravan.gallerylock.view.lock.Drawl;
import com.elravan.gallerylock.view.lock.GestureLockView;

public class LockActivity extends BaseActivity {
    private FrameLayout lockContainer;

    /**
     * Set only by the presence of a "reset" extra, and cleared after a successful reset.
     */
    private boolean isResetting = false;

    private GestureLockView gestureView;
    /**
     * Empty or null means no pattern is set; it is nulled after a reset so the set-up path runs
     * next.
     */
    private String password;
    private SQLiteDatabase database;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock);
        App.getInstance().registerActivity(this);
        initViews();
    }

    @Override
    protected void initViews() {
        lockContainer = find(R.id.lockContainer);
        if (getIntent().hasExtra("reset")) {
            isResetting = true;
        } else {
            isResetting = false;
        }
        setupGestureLock();
    }

    @Override
    public void onBackPressed() {
        // exitApp finishes every registered activity, including this one, so back cannot reveal
        // the screens underneath.
        App.getInstance().exitApp();
        super.onBackPressed();
    }

    public void setFinish() {
        finish();
    }

    private void setupGestureLock() {
        final VaultDatabaseHelper dbHelper = App.getDbHelper(this);
        database = App.getDatabase(this);

        // Read once here; every later gesture is compared with this cached value.
        password = dbHelper.getPassword(database, "table_password");
        if (TextUtils.isEmpty(password)) {
            makeToast(getString(R.string.setPwd));
        }
        if (isResetting) {
            makeToast(getString(R.string.enterWrightPwd));
        }

        gestureView = new GestureLockView(this, new Drawl.GestureListener() {
            @Override
            public void onGesture(String pattern) {
                if (isResetting) {
                    // After a successful reset, password is null and isResetting is false, so the
                    // next gestures on the same screen set a new pattern.
                    if (!TextUtils.isEmpty(password) && TextUtils.equals(password, pattern)) {
                        if (TextUtils.equals(password, pattern)) {
                            makeToast(getString(R.string.resetPwdSuccess));
                            dbHelper.deletePassword(database, "table_password", password);
                            password = null;
                            isResetting = false;
                        }
                    } else {
                        makeToast(getString(R.string.wrongPwd));
                    }
                } else {
                    //进入应用时验证密码
                    if (TextUtils.isEmpty(password)) {
                        //还未填写app密码则再次确认
                        if (TextUtils.isEmpty(StorageConfig.pendingPassword)) {//如果未填写过密码则缓存本次密码
                            // A first entry is only held in memory; nothing is saved until a
                            // second entry matches it.
                            StorageConfig.pendingPassword = pattern;
                            makeToast(getString(R.string.enterPwdAgain));
                        } else {
                            if (TextUtils.equals(StorageConfig.pendingPassword, pattern)) {
                                makeToast(getString(R.string.setPwdSuccess));
                                // The table is created on demand before the first insert.
                                if (!dbHelper.tableExists(database, "table_password")) {
                                    dbHelper.createPasswordTable(database, "table_password");
                                }
                                dbHelper.insertPassword(database, "table_password", pattern);
                                setFinish();
                            } else {
                                // On a mismatch the pending pattern is cleared, so the next
                                // gesture starts over as a new first entry.
                                StorageConfig.pendingPassword = null;
                                makeToast(getString(R.string.wrongPwdTwoTimes));
                            }
                        }
                    } else {// 已经填充app密码，判断是否是正确的密码
                        if (TextUtils.equals(password, pattern)) {
                            setFinish();
                        } else {
                            makeToast(getString(R.string.wrongPwd));
                        }
                    }

                }
            }
        });
        // The lock view is shown by attaching it to the container from the layout.
        gestureView.setParentView(lockContainer);

    }

    @Override
    protected void onDestroy() {
        try {
            App.getInstance().unregisterActivity(this);
            // The pending pattern is static, so it is cleared here to keep a half-finished set-up
            // from carrying over to the next lock screen.
            StorageConfig.pendingPassword = null;
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroy();
    }

}
