/*
 * Refreshes the signed-in user's profile by posting the stored user id, and the docket as
 * authToken, as JSON with a 120000 ms timeout. On a reply with isSuccess true it indexes suspended
 * modules by code, saves the user to AppPreferences and hands the user to the UserDataCallback.
 * Whatever happens in the success handler, it then records the call time and runs the
 * UserDefaultManager and CleverTapManager steps. A transport error only calls onUserDataFailed and
 * skips those follow-up steps.
 */
package com.rentebex.account.verification;

import com.rentebex.analytics.CleverTapManager;
import com.rentebex.controller.firebase.UserDefaultManager;
import com.rentebex.controller.network.ApiRequest;
import com.rentebex.model.ErrorVo;
import com.rentebex.model.User;
import com.rentebex.model.user.suspended.SuspendedModule;
import com.rentebex.utils.AppPreferences;
import com.rentebex.utils.TimeUtils;
import com.rentebex.view.activity.BaseActivity;
import com.crashlytics.android.Crashlytics;

import org.json.JSONObject;

public class UserDataRequest {
    private UserDataCallback callback;
    private BaseActivity activity;
    public UserDataRequest(BaseActivity context, UserDataCallback callback) {
        this.callback = callback;
        this.activity = context;
    }

    public void execute() {
        JSONObject params = new JSONObject();
        try {
            // Any exception while reading the stored user id or docket is caught below, and the
            // method returns with no request and no callback.
            params.put("userId", String.valueOf(AppPreferences.getUserData().getUserId()));
            params.put("authToken", AppPreferences.getDocket());
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        ApiRequest request = new ApiRequest(getClass());
        request.postJson("https://service.example/getUserDataApi", params);
        request.setTimeoutMs(120000);
        request.setCallback(User.class, new ApiRequest.ResponseCallback<User>() {
            @Override
            public void onSuccessfulResponse(User user) {
                // Exceptions from the body, from saving or from the callback itself are only
                // printed; they are not reported to the UserDataCallback.
                try {
                    if (user.isSuccess()) {
                        // indexSuspendedModules returns the same object it was given, so the user
                        // saved and the user passed to the callback both carry the filled module
                        // map.
                        User indexedUser = indexSuspendedModules(user);
                        if (indexedUser != null)
                            AppPreferences.setUserData(indexedUser);
                        else
                            AppPreferences.setUserData(user);
                        callback.onSuccessListener(user);
                    } else {
                        callback.onUserDataFailed();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Placed in finally, so the timestamp, paid-status mark and profile push run
                    // after success, after a failed status, and after a caught exception alike.
                    AppPreferences.setLastUserDataCalledTime(TimeUtils.now().getTimeInMillis());
                    UserDefaultManager.getInstance().markAcquiredIfPaid();
                    CleverTapManager.getInstance().pushUserProfile();
                }
            }

            @Override
            public void onErrorResponse(int statusCode, ErrorVo errorVo) {
                callback.onUserDataFailed();
            }
        });
        request.execute();
    }

    /**
     * Receives the outcome of execute. onSuccessListener gets the parsed user after it has been
     * saved, and onUserDataFailed covers both a failed status and a transport error.
     */
    public interface UserDataCallback {
        void onSuccessListener(User userData);

        void onUserDataFailed();
    }

    // Fills the user's suspended-module map keyed by module code
    private User indexSuspendedModules(User user) {
        // The map is filled only when the suspended status is true and the module list is
        // non-empty. A later module with the same code replaces an earlier one. Exceptions, for
        // example from a null module list, are logged to Crashlytics and the user is still
        // returned.
        try {
            if (user != null && user.getSuspended() != null) {
                if (user.getSuspended().getStatus() && user.getSuspended().getModuleData().size() > 0) {
                    for (SuspendedModule suspendedModule : user.getSuspended().getModuleData()) {
                        user.getSuspendedModuleHashMap().put(suspendedModule.getCode(), suspendedModule);
                    }
                }
            }
        } catch (Exception exp) {
            Crashlytics.logException(exp);
        }
        return user;
    }
}
