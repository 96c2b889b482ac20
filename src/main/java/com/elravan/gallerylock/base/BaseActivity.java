/*
 * Supplies the shared base for the app's activities. It registers a receiver for the system
 * close-dialogs broadcast, calls into c at each lifecycle step, and offers view, toast and
 * progress-dialog helpers. For Drive access a subclass can call showAccountChooseDialog, which
 * stores the picked Google account in mAccount and then builds and connects mGoogleApiClient.
 * Connection results reach the subclass through the onDrive hooks. showFullAd calls c.a with
 * adCallback only for unpaid users whose JSON count is 1, and adShowState turns false when no ad
 * will show.
 */
package com.elravan.gallerylock.base;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.client.b;
import com.android.client.c;
import com.elravan.gallerylock.App;
import com.elravan.gallerylock.R;
import com.elravan.gallerylock.dialog.AccountChooseDialog;
import com.elravan.gallerylock.tool.PayHelper;
import com.elravan.gallerylock.tool.c.JsonUtils;
import com.elravan.gallerylock.vault.VaultFragment;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.Drive;

import java.util.ArrayList;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Null until buildGoogleApiClient runs, and set back to null by disConnect; connect and
     * reConnect do nothing while it is null.
     */
    protected GoogleApiClient mGoogleApiClient;
    protected VaultFragment mVaultFragment;
    protected ProgressDialog mProgressDialog;
    /**
     * Registered in onCreate and unregistered in onDestroy; any ACTION_CLOSE_SYSTEM_DIALOGS
     * broadcast received in between calls the App instance's exitApp.
     */
    BroadcastReceiver closeDialogReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            App.getInstance().exitApp();
        }
    };
    /**
     * Starts true and only ever becomes false in this class, through callbacks d and f or through
     * showFullAd when the JSON count is not 1.
     */
    protected boolean adShowState = true;
    private b adCallback = new b() {
        @Override
        public void a() {
            super.a();
        }

        @Override
        public void d() {
            super.d();
            // d() and f() clear adShowState; showFullAd also clears it when no ad is due.
            adShowState = false;
        }

        // Callback b becomes a setFinish(true) call, so a subclass that overrides setFinish can
        // react to it.
        @Override
        public void b() {
            super.b();
            setFinish(true);
        }

        @Override
        public void f() {
            super.f();
            adShowState = false;
        }
    };
    // Google Client
    protected Account mAccount = null;
    /**
     * Both listeners only log and forward to the onDrive hooks, so a subclass reacts to connection
     * events by overriding those hooks.
     */
    private GoogleApiClient.ConnectionCallbacks connectionCallbacks = new GoogleApiClient.ConnectionCallbacks() {
        @Override
        public void onConnected(Bundle bundle) {
            Log.d("BaseActivity", "onConnected bundle=" + bundle);
            onDriveConnected(bundle);
        }

        @Override
        public void onConnectionSuspended(int i) {
            Log.d("BaseActivity", "onConnectionSuspended i=" + i);
            onDriveConnectionSuspended(i);

        }
    };
    private GoogleApiClient.OnConnectionFailedListener connectionFailedListener = new GoogleApiClient.OnConnectionFailedListener() {
        @Override
        public void onConnectionFailed(ConnectionResult connectionResult) {
            Log.d("BaseActivity", "onConnectionFailed");
            onDriveConnectionFailed(connectionResult);
        }
    };

    protected abstract void initViews();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        c.a(this);

        // Paired with unregisterReceiver in onDestroy, because unregistering a receiver that is
        // not registered throws IllegalArgumentException.
        registerReceiver(closeDialogReceiver, new IntentFilter(
                Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }

    @Override
    protected void onResume() {
        super.onResume();
        c.b(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        c.c();
    }

    @Override
    protected void onStart() {
        super.onStart();
        c.a();
    }

    @Override
    protected void onStop() {
        super.onStop();
        c.b();
    }

    /**
     * Releases the receiver, the Drive client and any open progress dialog before super.onDestroy
     * runs.
     */
    @Override
    protected void onDestroy() {
        c.f();

        unregisterReceiver(closeDialogReceiver);

        disConnect();
        cancelProgressDialog();
        super.onDestroy();
    }

    /**
     * The cast to T is unchecked, so a wrong type fails with ClassCastException at the caller's
     * assignment, and an id not in the layout yields null.
     */
    protected <T extends View> T find(int viewId) {
        return findViewById(viewId);
    }

    protected void makeToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Only the latest dialog is kept in mProgressDialog, so cancelProgressDialog dismisses that
     * one alone.
     */
    protected void showProgressDialog(String title, String content) {
        mProgressDialog = ProgressDialog.show(this, title, content);
    }

    /**
     * With no dialog held it only clears the field, so onDestroy can call it unconditionally.
     */
    protected void cancelProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        mProgressDialog = null;
    }

    /**
     * Paid users return at once with adShowState unchanged. Otherwise the integer that
     * JsonUtils.getJsonInt reads under jsonName from c.h() decides: 1 calls c.a(placement,
     * adCallback), and any other value, e.g. 0, sets adShowState to false.
     */
    protected void showFullAd(String placement, String jsonName) {
        if (PayHelper.isPaid(this))
            return;
        int count = JsonUtils.getJsonInt(c.h(), jsonName);
        if (count == 1) {
            if (!PayHelper.isPaid(this))
                c.a(placement, adCallback);
        } else {
            adShowState = false;
        }
    }

    /**
     * Empty hook; its only caller here is adCallback.b, which passes true.
     */
    protected void setFinish(boolean finish) {

    }

    // Create Google Client Instance.
    protected void buildGoogleApiClient() {
        try {
            // An earlier client is disconnected and replaced, so picking another account starts a
            // fresh connection.
            if (mGoogleApiClient != null) {
                try {
                    mGoogleApiClient.disconnect();
                    mGoogleApiClient = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // mAccount must already be set, as showAccountChooseDialog does. If it is null,
            // reading mAccount.name throws after any old client was dropped, the outer catch logs
            // it, and neither connect nor the dialog happens.
            mGoogleApiClient = new GoogleApiClient.Builder(BaseActivity.this)
                    .addApi(Drive.API)
                    .setAccountName(mAccount.name)
                    .addScope(Drive.SCOPE_FILE)
                    .addConnectionCallbacks(connectionCallbacks)
                    .addOnConnectionFailedListener(connectionFailedListener)
                    .build();
            mGoogleApiClient.connect();
            // The connecting dialog stays up until cancelProgressDialog is called; this class does
            // that only in onDestroy.
            showProgressDialog("", getString(R.string.connecting));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Choose Account
    protected void showAccountChooseDialog() {
        Account[] accounts = AccountManager.get(this).getAccounts();
        ArrayList<Account> accountList = new ArrayList<>();
        for (Account account : accounts) {
            // The account type is lower-cased first, so "COM.GOOGLE" also passes; the dialog is
            // shown even when the filtered list is empty.
            if (TextUtils.equals(account.type.toLowerCase(), "com.google")) {
                accountList.add(account);
            }
        }
        AccountChooseDialog accountDialog = new AccountChooseDialog(this);
        accountDialog.setData(accountList).setContent(R.layout.layout_account_select).setOnSelectListener(new AccountChooseDialog.AccountSelectListener() {
            @Override
            public void onAccountSelected(Account account) {
                // The account is stored before building, since buildGoogleApiClient reads
                // mAccount.name.
                BaseActivity.this.mAccount = account;
                buildGoogleApiClient();
            }
        }).show();
    }

    // Google Connection
    public void connect() {
        try {
            if (mGoogleApiClient != null)
                mGoogleApiClient.connect();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Like connect, this does nothing until a client has been built, and again after disConnect
     * until buildGoogleApiClient runs.
     */
    public void reConnect() {
        try {
            if (mGoogleApiClient != null)
                mGoogleApiClient.reconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Nulling the field after disconnecting makes later connect and reConnect calls do nothing;
     * onDestroy relies on this to release the client.
     */
    public void disConnect() {
        try {
            if (mGoogleApiClient != null) {
                mGoogleApiClient.disconnect();
                mGoogleApiClient = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 接口回调，由子类实现不同操作
    protected void onDriveConnected(Bundle bundle) {
    }

    protected void onDriveConnectionFailed(ConnectionResult connectionResult) {
    }

    protected void onDriveConnectionSuspended(int i) {
    }
}
