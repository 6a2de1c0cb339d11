/*
 * Verifies a phone number together with a login type and access token through the members API. On
 * success it updates the account status and the analytics phone profile. Success is decided by
 * isSuccess, not by the status code. The listener is told of success first, so AccountStatusHelper
 * and the phone-profile push run only after the listener's callback returns. Failed replies keep
 * the server's status code and use the server's message, falling back to the localized
 * server_error text.
 */
package com.rentebex.account.verification;

import android.text.TextUtils;

import com.rentebex.R;
import com.rentebex.analytics.CleverTapManager;
import com.rentebex.controller.AppController;
import com.rentebex.controller.network.ApiRequest;
import com.rentebex.listeners.ResponseListener;
import com.rentebex.model.ErrorVo;
import com.rentebex.model.sso.VerifyAccountResponse;
import com.rentebex.utils.AccountStatusHelper;
import com.crashlytics.android.Crashlytics;

import org.json.JSONObject;

public class VerifyAccountRequest {
    private String phoneNumber;
    private String loginType;
    private String accessToken;

    private ResponseListener<VerifyAccountResponse> mVolleyResponseListener;

    public VerifyAccountRequest(String phoneNumber, String loginType, String accessToken, ResponseListener<VerifyAccountResponse> responseListener) {
        this.phoneNumber = phoneNumber;
        this.loginType = loginType;
        this.accessToken = accessToken;
        this.mVolleyResponseListener = responseListener;
    }

    public void execute() {
        JSONObject params = new JSONObject();

        try {
            params.put("phoneNumber", phoneNumber);
            params.put("loginType", loginType);
            params.put("accessToken", accessToken);
        } catch (Exception e) {
            e.printStackTrace();
            // If building the JSON fails, nothing is sent and the listener is never called.
            return;
        }

        ApiRequest apiRequest = new ApiRequest(getClass());
        apiRequest.postJson("https://api.service.example/v1/members/verifyAccount", params);
        apiRequest.setCallback(VerifyAccountResponse.class, new ApiRequest.ResponseCallback<VerifyAccountResponse>() {
            @Override
            public void onSuccessfulResponse(VerifyAccountResponse response) {
                if (response != null) {
                    if (response.isSuccess()) {
                        mVolleyResponseListener.onSuccessfulResponse(response);

                        // The phone number passed to the helper is the one this request sent, not
                        // the one in the reply.
                        if (response.getData() != null)
                            AccountStatusHelper.handleStatusResponse(response.getData(), phoneNumber);

                        storePhoneNumber(response);
                    } else {
                        if (TextUtils.isEmpty(response.getMessage()))
                            mVolleyResponseListener.onErrorResponse(response.getStatusCode(), new ErrorVo(AppController.getInstance().getString(R.string.server_error)));
                        else
                            mVolleyResponseListener.onErrorResponse(response.getStatusCode(), new ErrorVo(response.getMessage()));
                    }
                } else {
                    mVolleyResponseListener.onErrorResponse(0, new ErrorVo(AppController.getInstance().getString(R.string.server_error)));
                }
            }

            @Override
            public void onErrorResponse(int statusCode, ErrorVo errorVo) {
                mVolleyResponseListener.onErrorResponse(statusCode, errorVo);
            }
        });
        apiRequest.execute();
    }

    /**
     * Uses the reply's phone number when present and otherwise falls back to the number that was
     * sent. When falling back, the raw number is pushed once as is and then again after prefixing.
     * A leading zero is added when missing, so "812345" becomes "0812345" while "0812345" stays
     * unchanged. Any exception, such as null data in the reply, is only logged to Crashlytics.
     */
    private void storePhoneNumber(VerifyAccountResponse response) {
        try {
            String phone;
            if (TextUtils.isEmpty(response.getData().getPhoneNumber())) {
                CleverTapManager.getInstance().pushPhoneProfile(phoneNumber);
                phone = phoneNumber;
            } else {
                phone = response.getData().getPhoneNumber();
            }

            if (!phone.startsWith("0")) phone = "0" + phone;
            CleverTapManager.getInstance().pushPhoneProfile(phone);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }
}
