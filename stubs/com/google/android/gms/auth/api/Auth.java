// Stand-in for Play services auth (the Play services APK and Google's sign-in service are not on
// this host): the entry points for Google sign-in and the phone-number hint picker. Both hand out
// intents that nothing on this host answers, so they never sign in or pick a number by
// themselves: a sign-in result reads as cancelled, unless a test's own call chose an account on
// Google's screen (chooseAccount), and the picker returns nothing.
package com.google.android.gms.auth.api;

import android.app.PendingIntent;
import android.content.Intent;

import com.google.android.gms.auth.api.credentials.CredentialsApi;
import com.google.android.gms.auth.api.credentials.HintRequest;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public final class Auth {

    private static final String SIGN_IN_ACTION = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    private static final String HINT_PICKER_ACTION = "com.google.android.gms.auth.api.credentials.PICKER";

    public static final Api<Void> CREDENTIALS_API = new Api<>("Auth.CREDENTIALS_API");
    public static final Api<GoogleSignInOptions> GOOGLE_SIGN_IN_API = new Api<>("Auth.GOOGLE_SIGN_IN_API");

    public static final CredentialsApi CredentialsApi = new CredentialsApi() {
        @Override
        public PendingIntent getHintPickerIntent(GoogleApiClient client, HintRequest request) {
            Intent intent = new Intent(HINT_PICKER_ACTION).setPackage(client.getContext().getPackageName());
            return PendingIntent.getActivity(client.getContext(), 0, intent, PendingIntent.FLAG_IMMUTABLE);
        }
    };

    public static final GoogleSignInApi GoogleSignInApi = new GoogleSignInApi() {
        @Override
        public Intent getSignInIntent(GoogleApiClient client) {
            return new Intent(SIGN_IN_ACTION).setPackage(client.getContext().getPackageName());
        }

        @Override
        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            GoogleSignInAccount account = chosenAccount;
            chosenAccount = null;
            return new GoogleSignInResult(account, new Status(account != null ? CommonStatusCodes.SUCCESS : CommonStatusCodes.CANCELED));
        }

        @Override
        public PendingResult<Status> signOut(GoogleApiClient client) {
            return new PendingResult<>(new Status(CommonStatusCodes.SUCCESS));
        }
    };

    private static GoogleSignInAccount chosenAccount;

    private Auth() {
    }

    /** The user picks this account on Google's sign-in screen (a test's own call), for the next sign-in. */
    public static void chooseAccount(GoogleSignInAccount account) {
        chosenAccount = account;
    }
}
