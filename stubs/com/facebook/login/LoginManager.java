// Stand-in for the Facebook Android SDK 4.x login/core (not served on Maven Central): the login flow. Facebook's sign-in service is not
// available, so a login never succeeds by itself: the registered callback is told the login was cancelled, unless a test's own
// call chose an account on Facebook's screen (chooseAccount).
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.GraphRequest;

import org.json.JSONObject;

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

    /**
     * The callback manager argument is ignored; the SDK delivers login results through it from
     * onActivityResult.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    private static AccessToken chosenAccount;

    /** The user logs in on Facebook's screen with this account and profile (a test's own call), for the next login. */
    public static void chooseAccount(AccessToken accessToken, JSONObject profile) {
        chosenAccount = accessToken;
        GraphRequest.setProfile(accessToken, profile);
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        final FacebookCallback<LoginResult> current = callback;
        final AccessToken account = chosenAccount;
        chosenAccount = null;
        if (current != null) {
            new Handler(Looper.getMainLooper()).post(account != null ? () -> current.onSuccess(new LoginResult(account)) : current::onCancel);
        }
    }

    /**
     * Does nothing here, unlike the SDK, which clears the current access token and profile.
     */
    public void logOut() {
    }
}
