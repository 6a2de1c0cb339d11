/*
 * Sends a resend-verification-email POST for the stored user and passes the outcome to a listener
 * supplied by the caller. The user id is read from AppPreferences when execute runs, and the
 * optional action is added only when it is non-empty. A reply counts as success only when it
 * parses and its isSuccess flag is set. Every other outcome, including an exception thrown while
 * handling the reply, reaches the listener as an error with code 0 and an empty ErrorVo.
 */
package com.rentebex.account.verification;

import android.text.TextUtils;

import com.rentebex.controller.network.ApiRequest;
import com.rentebex.listeners.ResponseListener;
import com.rentebex.model.ErrorVo;
import com.rentebex.model.sso.ResendVerificationEmailResponse;
import com.rentebex.utils.AppPreferences;
import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;

import java.util.HashMap;

public class ResendVerificationEmailRequest {
    private String action;

    private ResponseListener<ResendVerificationEmailResponse> mVolleyResponseListener;

    public ResendVerificationEmailRequest(String action, ResponseListener<ResendVerificationEmailResponse> responseListener) {
        this.action = action;
        this.mVolleyResponseListener = responseListener;
    }

    public void execute() {
        HashMap<String, String> params = new HashMap<>();
        try {
            // If getUserData() returns null, this line throws and the catch below swallows the
            // exception, so the request still goes out without a userId.
            params.put("userId", String.valueOf(AppPreferences.getUserData().getUserId()));
            if (!TextUtils.isEmpty(action)) params.put("action", action);
        } catch (Exception e) {
            e.printStackTrace();
        }

        ApiRequest apiRequest = new ApiRequest(getClass());
        apiRequest.post("https://www.service.example/api/users/resendVerificationEmail", params);
        apiRequest.setCallback(ResendVerificationEmailResponse.class, new ApiRequest.ResponseCallback<ResendVerificationEmailResponse>() {
            @Override
            public void onSuccessfulResponse(ResendVerificationEmailResponse response) {
                try {
                    if (response != null && response.isSuccess()) {
                        if (mVolleyResponseListener != null) mVolleyResponseListener.onSuccessfulResponse(response);
                    } else {
                        if (mVolleyResponseListener != null) mVolleyResponseListener.onErrorResponse(0, new ErrorVo());
                    }
                } catch (Exception e) {
                    // The raw response is logged as JSON ahead of the exception, so the crash
                    // report shows the payload that failed to process.
                    Crashlytics.log(new Gson().toJson(response));
                    Crashlytics.logException(e);
                    e.printStackTrace();

                    if (mVolleyResponseListener != null) mVolleyResponseListener.onErrorResponse(0, new ErrorVo());
                }
            }

            @Override
            public void onErrorResponse(int statusCode, ErrorVo errorVo) {
                if (mVolleyResponseListener != null) mVolleyResponseListener.onErrorResponse(statusCode, errorVo);
            }
        });
        apiRequest.execute();
    }
}
