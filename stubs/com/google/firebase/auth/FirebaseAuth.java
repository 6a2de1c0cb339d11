// Stand-in for Firebase Auth (not served on Maven Central): the hosted sign-in service is not
// rebuilt. signInWithCustomToken accepts any non-empty token the app got from its backend and
// signs in a user whose uid is the token's "uid" claim (a JWT custom token), or the token itself
// when it is not a JWT; an empty token fails. The user is kept for the life of the process.
package com.google.firebase.auth;

import android.text.TextUtils;
import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONObject;

public class FirebaseAuth {

    private static FirebaseAuth instance;

    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /**
     * Completes at once without checking the token's signature, unlike Firebase, whose backend
     * verifies it and fails the Task for an invalid token.
     */
    public Task<AuthResult> signInWithCustomToken(String token) {
        if (TextUtils.isEmpty(token)) {
            return Tasks.forException(new IllegalArgumentException("Given custom token is empty"));
        }
        FirebaseUser user = new FirebaseUser(uidFromToken(token));
        synchronized (this) {
            currentUser = user;
        }
        return Tasks.<AuthResult>forResult(new AuthResult() {
        });
    }

    public synchronized void signOut() {
        currentUser = null;
    }

    private static String uidFromToken(String token) {
        String[] parts = token.split("\\.");
        if (parts.length == 3) {
            try {
                byte[] payload = Base64.decode(parts[1], Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
                String uid = new JSONObject(new String(payload, "UTF-8")).optString("uid");
                if (!TextUtils.isEmpty(uid)) {
                    return uid;
                }
            } catch (Exception ignored) {
                // not a JWT: the token itself names the user
            }
        }
        return token;
    }
}
