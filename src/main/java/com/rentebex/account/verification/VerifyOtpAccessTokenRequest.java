/*
 * Submits a one-time password, together with the phone number, access token and login type, to the
 * members OTP endpoint as JSON, and reports the reply to the listener. The OTP is Base64-encoded
 * without line wrapping before sending, and the request uses a two-minute timeout. A reply counts
 * as success only with status 200. Other replies carry the server's status and message, or status
 * 0 with the server_error text when there is no message.
 */
package com.rentebex.account.verification;

import android.text.TextUtils;

import com.rentebex.R;
import com.rentebex.controller.AppController;
import com.rentebex.controller.network.ApiRequest;
import com.rentebex.enums.LoginType;
import com.rentebex.listeners.ResponseListener;
import com.rentebex.model.ErrorVo;
import com.rentebex.model.sso.VerifyUserOtpResponse;
import com.rentebex.utils.AyoUtils;

import org.json.JSONObject;

public class VerifyOtpAccessTokenRequest {
    private String phoneNumber;
    private String otp;
    private String mAccessToken;
    private LoginType loginType;

    private ResponseListener<VerifyUserOtpResponse> mVolleyResponseListener;

    public VerifyOtpAccessTokenRequest(String phoneNumber, String otp, String accessToken, LoginType loginType, ResponseListener<VerifyUserOtpResponse> responseListener) {
        this.phoneNumber = phoneNumber;
        this.otp = otp;
        this.mAccessToken = accessToken;
        this.loginType = loginType;
        this.mVolleyResponseListener = responseListener;
    }

    public void execute() {
        JSONObject params = new JSONObject();

        try {
            params.put("phoneNumber", phoneNumber);

            params.put("OTP", AyoUtils.base64EncodeNoWrap(otp));
            params.put("accessToken", mAccessToken);

            // A null loginType, or any failed put, aborts before a request is made, and the
            // listener is not told.
            params.put("loginType", loginType.getLoginTypeName());
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        ApiRequest apiRequest = new ApiRequest(getClass());
        apiRequest.postJson("https://api.service.example/v1/members/verifyOTP", params);
        apiRequest.setTimeoutMs(120000); // 2 Mins
        apiRequest.setCallback(VerifyUserOtpResponse.class, new ApiRequest.ResponseCallback<VerifyUserOtpResponse>() {
            @Override
            public void onSuccessfulResponse(VerifyUserOtpResponse response) {
                if (response != null && response.getStatusCode() == 200) {
                    mVolleyResponseListener.onSuccessfulResponse(response);
                } else {
                    if (response != null && !TextUtils.isEmpty(response.getMessage()))
                        mVolleyResponseListener.onErrorResponse(response.getStatusCode(), new ErrorVo(response.getMessage()));
                    else
                        mVolleyResponseListener.onErrorResponse(0, new ErrorVo(AppController.getInstance().getString(R.string.server_error)));
                }
            }

            @Override
            public void onErrorResponse(int statusCode, ErrorVo errorVo) {
                // Network errors with a blank message get the generic error_something_wrong text,
                // so the listener always has a message to show. errorVo is used here without a
                // null check.
                if (TextUtils.isEmpty(errorVo.getMessage()))
                    errorVo.setMessage(AppController.getInstance().getString(R.string.error_something_wrong));

                mVolleyResponseListener.onErrorResponse(statusCode, errorVo);
            }
        });
        apiRequest.execute();
    }
}
