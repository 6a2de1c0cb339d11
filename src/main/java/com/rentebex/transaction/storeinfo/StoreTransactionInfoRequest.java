/*
 * Sends the caller's JSON payload, wrapped under the caller's key, as a POST to the
 * store-transaction-info endpoint through ApiRequest. The parsed response is mapped onto the
 * caller's ResponseListener. Successful responses pass through unchanged, a non-success response
 * becomes an ErrorVo, and transport errors are forwarded as they are. The constructor only stores
 * its inputs, and nothing is sent until execute is called.
 */
package com.rentebex.transaction.storeinfo;

import com.rentebex.controller.network.ApiRequest;
import com.rentebex.listeners.ResponseListener;
import com.rentebex.model.ErrorVo;
import com.rentebex.model.transaction.storetransactioninfo.StoreTransactionInfoResponse;
import com.crashlytics.android.Crashlytics;

import org.json.JSONObject;

public class StoreTransactionInfoRequest {

    /**
     * The caller's listener, which receives the outcome of every response callback below.
     */
    private ResponseListener<StoreTransactionInfoResponse> mVolleyResponseListener;
    private JSONObject payload, requestBody;
    private String payloadKey;

    public StoreTransactionInfoRequest(String payloadKey, JSONObject payload, ResponseListener<StoreTransactionInfoResponse> responseListener) {
        mVolleyResponseListener = responseListener;
        this.payload = payload;
        this.payloadKey = payloadKey;
    }

    public void execute() {

        // A new body is built on each execute, so repeated calls do not carry over earlier
        // content.
        requestBody = new JSONObject();

        try {
            // If put throws, the failure is only logged and the request is still sent with
            // whatever the body holds.
            requestBody.put(payloadKey, payload);
        } catch (Exception exception) {
            Crashlytics.logException(exception);
        }

        ApiRequest apiRequest = new ApiRequest(getClass());

        apiRequest.postJson("https://payments.example/api/storeTransactionInfo", requestBody);
        // The response is parsed into StoreTransactionInfoResponse before this callback runs.
        apiRequest.setCallback(StoreTransactionInfoResponse.class, new ApiRequest.ResponseCallback<StoreTransactionInfoResponse>() {
            @Override
            public void onSuccessfulResponse(StoreTransactionInfoResponse response) {

                if (response.isSuccess()) {
                    mVolleyResponseListener.onSuccessfulResponse(response);
                } else {
                    ErrorVo error = new ErrorVo();
                    // Status codes 202 and 203 are forwarded together with their code, which is
                    // also stored on the error.
                    if (response.getStatusCode() == 202 || response.getStatusCode() == 203) {
                        error.setMessage(response.getMessage());
                        error.setStatusCode(response.getStatusCode());
                        error.setSuccess(response.isSuccess());
                        mVolleyResponseListener.onErrorResponse(response.getStatusCode(), error);
                    } else {
                        // Every other non-success response is reported with status 0 and no status
                        // code stored on the error.
                        error.setMessage(response.getMessage());
                        error.setSuccess(response.isSuccess());
                        mVolleyResponseListener.onErrorResponse(0, error);
                    }
                }
            }

            @Override
            public void onErrorResponse(int statusCode, ErrorVo errorVo) {
                // Errors reported by ApiRequest pass through with their original status and error
                // object.
                mVolleyResponseListener.onErrorResponse(statusCode, errorVo);
            }
        });

        // execute is called last, after the URL, body and callback have all been set.
        apiRequest.execute();
    }
}
