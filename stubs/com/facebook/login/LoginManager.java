// Stand-in for the Facebook Android SDK 4.x login/core (not served on Maven Central): the login flow. Facebook's sign-in service is not
// available, so a login never succeeds: the registered callback is told the login was cancelled.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

public class LoginManager {
    private static LoginManager instance;
    private FacebookCallback<LoginResult> callback;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        final FacebookCallback<LoginResult> current = callback;
        if (current != null) {
            new Handler(Looper.getMainLooper()).post(current::onCancel);
        }
    }

    public void logOut() {
    }
}
