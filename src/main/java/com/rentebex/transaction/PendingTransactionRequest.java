/*
 * Asks the backend whether the user has pending transactions for a payment mode, secondary mode
 * and channel code, and reports the answer to a ResponseListener. execute first requires saved
 * user data. Without it, the event is logged to Crashlytics, nothing is sent, and the listener is
 * never called. Otherwise the three values are posted through ApiRequest. A true success flag goes
 * to onSuccessfulResponse, and a false one becomes an ErrorVo with the server's message and status
 * 0.
 */
package com.rentebex.transaction;

import com.rentebex.controller.network.ApiRequest;
import com.rentebex.listeners.ResponseListener;
import com.rentebex.model.ErrorVo;
import com.rentebex.model.transaction.PendingTransactionResponse;
import com.rentebex.utils.AppPreferences;
import com.crashlytics.android.Crashlytics;

import java.util.HashMap;

public class PendingTransactionRequest {

    private String mode;
    private String secondaryMode;
    private String channelCode;

    private ResponseListener<PendingTransactionResponse> mVolleyResponseListener;

    public PendingTransactionRequest(String mode, String secondaryMode, String channelCode,
                                     ResponseListener<PendingTransactionResponse> responseListener) {

        this.mode = mode;
        this.secondaryMode = secondaryMode;
        this.channelCode = channelCode;
        this.mVolleyResponseListener = responseListener;
    }


    public void execute() {

        // Callers get no callback at all in this case, so a screen waiting on the listener must
        // not depend on one.
        if (AppPreferences.getUserData() == null) {
            // The user data is null on this path, so the logged text always ends with "null".
            String log = getClass() + "Login Response " + AppPreferences.getUserData();
            Crashlytics.log(log);
            Crashlytics.logException(new Exception(getClass() + "Login response null"));

            return;
        }

        HashMap<String, String> bodyMap = new HashMap<>();

        bodyMap.put("mode", mode);
        bodyMap.put("secondaryMode", secondaryMode);
        // The channel code is sent under the key "paymentChannelCode".
        bodyMap.put("paymentChannelCode", channelCode);

        ApiRequest loginRequest = new ApiRequest(this.getClass());

        loginRequest.post("https://backend.example/api/transactions/checkPendingTransactions", bodyMap);
        loginRequest.setCallback(PendingTransactionResponse.class, new ApiRequest.ResponseCallback<PendingTransactionResponse>() {

            @Override
            public void onSuccessfulResponse(PendingTransactionResponse pendingTransactionResponse) {

                if (pendingTransactionResponse.isSuccess()) {
                    mVolleyResponseListener.onSuccessfulResponse(pendingTransactionResponse);
                } else {
                    ErrorVo errorVo = new ErrorVo();
                    errorVo.setMessage(pendingTransactionResponse.getMessage());
                    errorVo.setSuccess(pendingTransactionResponse.isSuccess());
                    // Status 0 marks a reply that arrived but reported failure, and its message is
                    // carried in the ErrorVo.
                    mVolleyResponseListener.onErrorResponse(0, errorVo);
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
