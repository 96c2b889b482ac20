package com.elravan.gallerylock.tool.google;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.elravan.gallerylock.R;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

/**
 * google login util.
 */
public class GoogleLoginUtil {

    public interface LoginCallback {
        void onSuccess(String email, Uri photoUrl);
        void onFailure();
    }

    public static GoogleLoginUtil instance;
    private GoogleApiClient apiClient = null;

    private GoogleLoginUtil() {
    }

    /**
     * Lazily created shared instance. The API client it holds is tied to the activity passed to
     * the most recent signIn.
     */
    public static GoogleLoginUtil getInstance() {
        if (instance == null) {
            synchronized (GoogleLoginUtil.class) {
                if (instance == null) {
                    instance = new GoogleLoginUtil();
                }
            }
        }
        return instance;
    }

    /**
     * Starts the sign-in flow. The caller's onActivityResult must match request code 9001 and pass
     * the result to handleSignInResult. Any exception is only logged.
     */
    public void signIn(final FragmentActivity activity) {
        try {
            // Any previous client is stopped and dropped first, because enableAutoManage rejects a
            // second auto-managed client on the same activity.
            if (apiClient != null) {
                apiClient.stopAutoManage(activity);
                if (apiClient.isConnected()) {
                    apiClient.disconnect();
                }
                apiClient = null;
            }
            Log.e("GoogleLoginUtil", "login=");
            GoogleSignInOptions gso = new GoogleSignInOptions
                    .Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .build();
            apiClient = new GoogleApiClient
                    .Builder(activity)
                    .enableAutoManage(activity,
                            new GoogleApiClient.OnConnectionFailedListener() {
                                @Override
                                public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
                                    Log.e("GoogleLoginUtil", "登陆失败");
                                    Toast.makeText(activity, activity.getString(R.string.connectFailed),
                                            Toast.LENGTH_LONG).show();
                                }
                            }) // 与FragmentActivity生命周期绑定
                    .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                    .build();
            // Only an intent is launched here. Success or failure arrives later through the
            // activity result.
            Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(apiClient);
            activity.startActivityForResult(signInIntent, 9001);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing before signIn has built a client. The status callback only logs.
     */
    public void signOut(final FragmentActivity activity) {
        try {
            Log.e("GoogleLoginUtil", "signOut=");
            if (apiClient == null) {
                return;
            }
            Log.e("GoogleLoginUtil", "signOut= =====");
            Auth.GoogleSignInApi.signOut(apiClient).setResultCallback(new ResultCallback<Status>() {

                @Override
                public void onResult(@NonNull Status signOutStatus) {
                    onSignOutStatus(signOutStatus);
                }

                public void onSignOutStatus(Status signOutStatus) {
                    Log.e("GoogleLoginUtil", "signOut status=" + signOutStatus);
                }
            });
            // The client is torn down right after the sign-out request is issued, so the next
            // signIn starts from a new client.
            if (apiClient != null) {
                apiClient.stopAutoManage(activity);
                if (apiClient.isConnected()) {
                    apiClient.disconnect();
                }
                apiClient = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null callback means no outcome is reported. A null result counts as failure.
     */
    public void handleSignInResult(GoogleSignInResult result, LoginCallback callback) {
        if (callback == null) return;
        if (result == null) {
            if (callback != null) {
                callback.onFailure();
            }
            return;
        }
        if (result.isSuccess()) {
            GoogleSignInAccount acct = result.getSignInAccount();
            if (callback != null) {
                // The email was requested in signIn's options. The photo URL may be null when the
                // account has none.
                callback.onSuccess(acct.getEmail(), acct.getPhotoUrl());
            }

        } else {
            if (callback != null) {
                callback.onFailure();
            }
        }
    }

}
