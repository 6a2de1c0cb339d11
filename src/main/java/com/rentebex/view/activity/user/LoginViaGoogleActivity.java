/*
 * Runs a single Google sign-in and hands the account details back to the activity that launched
 * this one. onCreate builds a GoogleApiClient that requests the email and an ID token, then
 * launches the sign-in screen only on a fresh start. onActivityResult passes the matching result
 * to handleSignInResult. On success the account is copied into a UserAccessTokenInfo and returned
 * with RESULT_OK under the "userGoogleInfo" extra. Both the success and failure paths sign the
 * client out and finish, so each launch ends after one sign-in attempt.
 */
package com.rentebex.view.activity.user;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.rentebex.R;
import com.rentebex.model.user.UserAccessTokenInfo;
import com.rentebex.view.activity.BaseActivity;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

public class LoginViaGoogleActivity extends BaseActivity implements GoogleApiClient.OnConnectionFailedListener {
    private GoogleApiClient googleApiClient;
    /**
     * One value serves both startActivityForResult and the check in onActivityResult, so the two
     * always agree.
     */
    private int signInRequestCode = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initData();
        // A recreated activity, for example after rotation, skips this step so it does not open a
        // second sign-in screen while the first result is still due.
        if (savedInstanceState == null) {
            startSignIn();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == signInRequestCode) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            // A null result is treated as a failure by handleSignInResult.
            handleSignInResult(result);
        }
    }

    /**
     * Initializes the data
     */
    private void initData() {
        GoogleSignInOptions signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestIdToken(getString(R.string.default_web_client_id))
                .build();
        googleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, signInOptions)
                .build();
    }

    /**
     * Start the Google sign-in process
     */
    private void startSignIn() {
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
        startActivityForResult(signInIntent, signInRequestCode);
    }

    /**
     * Handles the result of sign-in
     *
     * @param result User's authentication result
     */
    private void handleSignInResult(GoogleSignInResult result) {
        if (result != null && result.isSuccess()) {
            GoogleSignInAccount acct = result.getSignInAccount();
            returnResult(toAccessTokenInfo(acct));
        } else {
            // This path never calls setResult, so the caller receives RESULT_CANCELED when sign-in
            // is cancelled, fails or returns null.
            signOut();
            finish();
        }
    }

    /**
     * Returns the sign-in success result
     *
     * @param userInfo User details
     */
    private void returnResult(UserAccessTokenInfo userInfo) {
        Intent result = new Intent();
        result.putExtra("userGoogleInfo", userInfo);
        setResult(RESULT_OK, result);
        // Signing out after the result is stored clears the cached Google account, so a later
        // launch does not silently reuse it.
        signOut();
        finish();
    }

    /**
     * Converts the signed-in account data to UserAccessTokenInfo
     *
     * @param account The signed-in Google account
     * @return UserAccessTokenInfo
     */
    private UserAccessTokenInfo toAccessTokenInfo(GoogleSignInAccount account) {
        UserAccessTokenInfo userInfo = new UserAccessTokenInfo();

        // A null account still produces an empty, non-null UserAccessTokenInfo for the extra.
        if (account != null) {
            userInfo.setAccesToken(account.getIdToken());
            userInfo.setEmailId(account.getEmail());
            userInfo.setName(account.getDisplayName());
            userInfo.setFirstName(account.getGivenName());
            userInfo.setLastName(account.getFamilyName());
        }

        return userInfo;
    }

    /**
     * Signs the user out of the Google client
     */
    private void signOut() {
        try {
            // The sign-out runs without waiting, and its status is ignored, so finish() runs right
            // away. Any exception is printed and sent to Crashlytics instead of blocking the
            // return.
            Auth.GoogleSignInApi.signOut(googleApiClient).setResultCallback(new ResultCallback<Status>() {
                @Override
                public void onResult(@NonNull Status status) {
                }
            });
        } catch (Exception exception) {
            exception.printStackTrace();
            Crashlytics.logException(exception);
        }
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }
}
