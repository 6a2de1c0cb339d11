// Stand-in for Play services auth (Google sign-in): the outcome of a sign-in: an account and a
// status.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

public class GoogleSignInResult {

    private final GoogleSignInAccount account;
    private final Status status;

    public GoogleSignInResult(GoogleSignInAccount account, Status status) {
        this.account = account;
        this.status = status;
    }

    public boolean isSuccess() {
        // Only SUCCESS counts; Play services also treats negative codes as success.
        return status.getStatusCode() == CommonStatusCodes.SUCCESS;
    }

    public GoogleSignInAccount getSignInAccount() {
        return account;
    }
}
