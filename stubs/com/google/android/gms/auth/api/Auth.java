// Stands in for Google sign-in's entry point. Google's sign-in needs the Play services app, which
// no host here has: the sign-in intent names an action that only a host may answer, and the
// result is read from the extras of the Intent that comes back to onActivityResult
// (GoogleSignInAccount.EXTRA_EMAIL, GoogleSignInAccount.EXTRA_PHOTO_URL).
package com.google.android.gms.auth.api;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class Auth {

    public static final Api<GoogleSignInOptions> GOOGLE_SIGN_IN_API = new Api<>();

    public static final SignInApi GoogleSignInApi = new SignInApi();

    public static class SignInApi {

        public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

        public Intent getSignInIntent(GoogleApiClient client) {
            return new Intent(ACTION_SIGN_IN);
        }

        /**
         * Null without an Intent; a failed result when the Intent holds no email.
         */
        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            if (data == null) {
                return null;
            }
            String email = data.getStringExtra(GoogleSignInAccount.EXTRA_EMAIL);
            if (email == null) {
                return new GoogleSignInResult(null);
            }
            String photoUrl = data.getStringExtra(GoogleSignInAccount.EXTRA_PHOTO_URL);
            return new GoogleSignInResult(new GoogleSignInAccount(email,
                    photoUrl == null ? null : Uri.parse(photoUrl)));
        }

        public PendingResult<Status> signOut(GoogleApiClient client) {
            return new PendingResult<>(Status.SUCCESS);
        }
    }
}
