/*
 * Steps run in a fixed chain, and each callback starts the next: onCreate, then signInToFirebase,
 * then syncUserData, then finishSync. Success and error paths both move the chain forward, so the
 * screen always leaves through finishSync. The two flags read once in onCreate decide whether the
 * server refresh runs and how the screen exits.
 */
package com.rentebex.view.activity.onboarding;

import android.content.Intent;
import android.os.Bundle;

import com.rentebex.R;
import com.rentebex.account.verification.UserDataRequest;
import com.rentebex.api.FirebaseTokenRequest;
import com.rentebex.controller.firebase.FirebaseManager;
import com.rentebex.listeners.ResponseListener;
import com.rentebex.model.ErrorVo;
import com.rentebex.model.User;
import com.rentebex.model.firebase.FirebaseToken;
import com.rentebex.utils.AppPreferences;
import com.rentebex.view.activity.BaseActivity;
import com.rentebex.view.activity.HomeActivity;

/**
 * Shown right after login. It fetches the user's Firebase custom token, signs in to Firebase with it
 * (which starts loading the user's stored data) and, with "user_data", refreshes the user from the
 * server. Then it returns RESULT_OK to its caller when "should_call_on_activity_result" is set, or
 * opens Home otherwise. A failed step does not stop the login: the next one still runs.
 */
public class FireBaseSyncActivity extends BaseActivity {

    /**
     * Read from the "user_data" extra; it defaults to false, which skips the server refresh.
     */
    private boolean shouldSyncUserData;
    /**
     * Read from the "should_call_on_activity_result" extra; it defaults to false, which makes the
     * screen open Home.
     */
    private boolean shouldCallOnActivityResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_firebase_sync);
        shouldSyncUserData = getIntent().getBooleanExtra("user_data", false);
        shouldCallOnActivityResult = getIntent().getBooleanExtra("should_call_on_activity_result", false);

        // The token request needs the stored user's phone number.
        if (AppPreferences.getUserData() == null) {
            // With no stored user, both requests are skipped and the screen exits at once.
            finishSync();
        } else {
            signInToFirebase();
        }
    }

    private void signInToFirebase() {
        new FirebaseTokenRequest(new ResponseListener<FirebaseToken>() {
            @Override
            public void onSuccessfulResponse(FirebaseToken token) {
                // A response without token data skips the Firebase sign-in, but the chain still
                // goes on.
                if (token.getFirebaseTokenData() != null) {
                    FirebaseManager.getInstance().initUserData(token.getFirebaseTokenData().getToken());
                }
                syncUserData();
            }

            @Override
            public void onErrorResponse(int statusCode, ErrorVo errorVo) {
                syncUserData();
            }
        }).execute();
    }

    private void syncUserData() {
        // Without the "user_data" flag the refresh is skipped and the screen exits straight away.
        if (!shouldSyncUserData) {
            finishSync();
            return;
        }
        new UserDataRequest(this, new UserDataRequest.UserDataCallback() {
            @Override
            public void onSuccessListener(User userData) {
                finishSync();
            }

            @Override
            public void onUserDataFailed() {
                finishSync();
            }
        }).execute();
    }

    private void finishSync() {
        // If the activity is already finishing, for example after back was pressed while a request
        // ran, it does not return a result or open Home a second time.
        if (isFinishing()) {
            return;
        }
        if (shouldCallOnActivityResult) {
            setResult(RESULT_OK);
        } else {
            Intent intent = new Intent(this, HomeActivity.class);
            // Clearing the task removes the login screens, so back from Home doesn't return to
            // them.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
        finish();
    }
}
