/*
 * Fetches the status of one order from the backend and accepts it only when the reply's success
 * field is the string "1". execute requires saved user data; without it, it logs to Crashlytics
 * and returns without sending or calling back. Otherwise it posts the user id and order number
 * through ApiRequest. Any other reply goes to onErrorResponse(0, null), and transport errors pass
 * through unchanged.
 */
package com.rentebex.transaction;

import android.text.TextUtils;

import com.rentebex.controller.network.ApiRequest;
import com.rentebex.listeners.ResponseListener;
import com.rentebex.model.ErrorVo;
import com.rentebex.model.RechargeResponse;
import com.rentebex.utils.AppPreferences;
import com.crashlytics.android.Crashlytics;

import java.util.HashMap;

public class TransactionStatusRequest {

    private String orderNumber;
    private ResponseListener<RechargeResponse> mVolleyResponseListener;


    public TransactionStatusRequest(String orderNumber,
                                    ResponseListener<RechargeResponse> responseListener) {

        this.orderNumber = orderNumber;
        this.mVolleyResponseListener = responseListener;
    }

    public void execute() {

        if (AppPreferences.getUserData() == null) {
            String log = getClass() + "Login Response " + AppPreferences.getUserData();
            Crashlytics.log(log);
            Crashlytics.logException(new Exception(getClass() + "Login response null"));

            return;
        }

        HashMap<String, String> bodyMap = new HashMap<>();

        // The user id is sent under the key "mode", not under a user-id key.
        bodyMap.put("mode", String.valueOf(AppPreferences.getUserData().getUserId()));
        bodyMap.put("orderNo", orderNumber);

        ApiRequest loginRequest = new ApiRequest(this.getClass());

        loginRequest.post("https://backend.example/api/transactions/status", bodyMap);
        loginRequest.setCallback(RechargeResponse.class, new ApiRequest.ResponseCallback<RechargeResponse>() {

            @Override
            public void onSuccessfulResponse(RechargeResponse response) {

                // "1" passes this check. "0", an empty or null success field, or a null response
                // all take the error branch.
                if (response != null && !TextUtils.isEmpty(response.getSuccess()) && response.getSuccess().equals("1")) {
                    mVolleyResponseListener.onSuccessfulResponse(response);
                } else {
                    // No ErrorVo is built for a rejected status, so listeners must handle a null
                    // error object.
                    mVolleyResponseListener.onErrorResponse(0, null);
                }
            }

            @Override
            public void onErrorResponse(int statusCode, ErrorVo errorVo) {
                mVolleyResponseListener.onErrorResponse(statusCode, errorVo);
            }
        });

        loginRequest.execute();
    }
}
