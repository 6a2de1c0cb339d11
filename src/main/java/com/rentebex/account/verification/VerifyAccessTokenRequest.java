/*
 * Checks an access token for a given login type against the members API using a JSON body, and
 * reports the result to the listener. When the reply carries data with a phone number, that data
 * goes to AccountStatusHelper before the status code is examined, so this runs on both success and
 * failure replies. Only status 200 counts as success. Other replies pass on the server's status
 * and message, or status 0 with the localized server_error text when no message is present. The
 * listener is called without a null check, so one must be supplied.
 */
package com.rentebex.account.verification;

import android.text.TextUtils;

import com.rentebex.R;
import com.rentebex.controller.AppController;
import com.rentebex.controller.network.ApiRequest;
import com.rentebex.enums.LoginType;
import com.rentebex.listeners.ResponseListener;
import com.rentebex.model.ErrorVo;
import com.rentebex.model.sso.VerifyAccessTokenResponse;
import com.rentebex.utils.AccountStatusHelper;

import org.json.JSONObject;

public class VerifyAccessTokenRequest {
    private ResponseListener<VerifyAccessTokenResponse> mVolleyResponseListener;
    private String mAccessToken;
    private LoginType loginType;

    public VerifyAccessTokenRequest(String mAccessToken, LoginType loginType, ResponseListener<VerifyAccessTokenResponse> responseListener) {
        this.mAccessToken = mAccessToken;
        this.loginType = loginType;
        this.mVolleyResponseListener = responseListener;
    }

    public void execute() {
        JSONObject params = new JSONObject();

        try {
            params.put("accessToken", mAccessToken);
            // A null loginType throws here, and the catch returns early. No request is sent and
            // the listener is never called.
            params.put("loginType", loginType.getLoginTypeName());
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        ApiRequest apiRequest = new ApiRequest(getClass());
        apiRequest.postJson("https://api.service.example/v1/members/verifyAccessToken", params);
        apiRequest.setCallback(VerifyAccessTokenResponse.class, new ApiRequest.ResponseCallback<VerifyAccessTokenResponse>() {
            @Override
            public void onSuccessfulResponse(VerifyAccessTokenResponse response) {
                if (response != null) {
                    if (response.getData() != null && !TextUtils.isEmpty(response.getData().getPhoneNumber()))
                        AccountStatusHelper.handleStatusResponse(response.getData(), response.getData().getPhoneNumber());

                    // For example, status 401 with the message "expired" reaches
                    // onErrorResponse(401, ...) with that message. Status 401 with no message
                    // becomes status 0 with the generic text.
                    if (response.getStatusCode() == 200) {
                        mVolleyResponseListener.onSuccessfulResponse(response);
                    } else {
                        if (response != null && !TextUtils.isEmpty(response.getMessage()))
                            mVolleyResponseListener.onErrorResponse(response.getStatusCode(), new ErrorVo(response.getMessage()));
                        else
                            mVolleyResponseListener.onErrorResponse(0, new ErrorVo(AppController.getInstance().getString(R.string.server_error)));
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
}
