/*
 * Registers a member by posting eight fields from a RegisterUserRequest as JSON with a 120000 ms
 * timeout. On a 200 reply it sets up the local session before telling the listener: it saves user
 * data and docket to AppPreferences, stores a fixed version code and name, turns off the
 * fingerprint setup dialog, starts the session timer and applies the user's language. When a new
 * PIN was sent, it also passes the phone and plain PIN to storeHashedValue. Non-200 replies become
 * errors carrying the body's message, or code 0 and server_error when there is no message or no
 * body.
 */
package com.rentebex.account.verification;

import android.text.TextUtils;

import com.rentebex.R;
import com.rentebex.controller.AppController;
import com.rentebex.controller.network.ApiRequest;
import com.rentebex.controller.session.SessionManager;
import com.rentebex.listeners.ResponseListener;
import com.rentebex.model.ErrorVo;
import com.rentebex.model.sso.RegisterUserRequest;
import com.rentebex.model.sso.RegisterUserResponse;
import com.rentebex.utils.AppPreferences;
import com.rentebex.utils.AyoUtils;

import org.json.JSONObject;

public class RegisterRequest {
    /**
     * Holds the registration input. Inside execute it is hidden by a local ApiRequest with the
     * same name, which is why the callback reaches it as RegisterRequest.this.request.
     */
    private RegisterUserRequest request;
    private ResponseListener<RegisterUserResponse> mVolleyResponseListener;

    public RegisterRequest(RegisterUserRequest request, ResponseListener<RegisterUserResponse> volleyResponseListener) {
        this.request = request;
        this.mVolleyResponseListener = volleyResponseListener;
    }

    public void execute() {
        JSONObject params = new JSONObject();
        try {
            params.put("phoneNumber", request.getPhoneNumber());
            // typeIndex is sent as a JSON string, while the other fields go in with their getter
            // types.
            params.put("typeIndex", String.valueOf(request.getTypeIndex()));
            params.put("ageRange", request.getAgeRange());
            params.put("newPin", request.getNewPin());
            params.put("language", request.getLanguage());
            params.put("accessToken", request.getAccessToken());
            params.put("email", request.getEmail());
            params.put("loginType", request.getLoginType());
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // From here on, request means this ApiRequest, not the registration input field.
        ApiRequest request = new ApiRequest(getClass());
        request.postJson("https://api.service.example/v1/members/registerAPI", params);
        request.setTimeoutMs(120000);
        request.setCallback(RegisterUserResponse.class, new ApiRequest.ResponseCallback<RegisterUserResponse>() {
            @Override
            public void onSuccessfulResponse(RegisterUserResponse response) {
                // Success depends only on the body's status code being 200; no isSuccess flag is
                // consulted.
                if (response != null && response.getStatusCode() == 200) {
                    // All three of data, user data and docket must be present. If any is missing,
                    // nothing is stored, but the listener still gets the success call below.
                    if (response.getData() != null && response.getData().getUserData() != null && response.getData().getDocket() != null) {
                        AppPreferences.setUserData(response.getData().getUserData());
                        AppPreferences.setDocket(response.getData().getDocket());
                        AppPreferences.setLastAppVersionCode(127);
                        AppPreferences.setLastAppVersionName("6.2.2");
                        AppPreferences.setShowSetupFingerprintDialog(false);
                        SessionManager.startSessionTimer();
                        AyoUtils.setAppLocale(response.getData().getUserData().getUserLanguage());
                        // The check and the stored value use different getters: getNewPin decides
                        // whether to store, and getPlainNewPin supplies what is stored, keyed by
                        // the phone from the reply.
                        if (!TextUtils.isEmpty(RegisterRequest.this.request.getNewPin())) {
                            AyoUtils.storeHashedValue(response.getData().getUserData().getUserPhone(), RegisterRequest.this.request.getPlainNewPin());
                        }
                    }
                    mVolleyResponseListener.onSuccessfulResponse(response);
                } else if (response != null && !TextUtils.isEmpty(response.getMessage())) {
                    mVolleyResponseListener.onErrorResponse(response.getStatusCode(), new ErrorVo(response.getMessage()));
                } else {
                    mVolleyResponseListener.onErrorResponse(0, new ErrorVo(AppController.getInstance().getString(R.string.server_error)));
                }
            }
            @Override
            public void onErrorResponse(int httpStatusCode, ErrorVo errorVo) {
                // A non-empty message is kept; otherwise error_something_wrong is written into the
                // same ErrorVo before it is forwarded.
                errorVo.setMessage(!TextUtils.isEmpty(errorVo.getMessage()) ? errorVo.getMessage() : AppController.getInstance().getString(R.string.error_something_wrong));
                mVolleyResponseListener.onErrorResponse(httpStatusCode, errorVo);
            }
        });
        request.execute();
    }
}
