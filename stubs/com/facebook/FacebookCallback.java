// Stand-in for the Facebook Android SDK 4.x login/core (not served on Maven Central): the outcome of a login.
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
