/*
 * Posts one transaction id for a manual advice check and reports a TransactionDetailResponse to a
 * ResponseListener. Unlike the detail requests, the id is sent as a JSON body. Replies are split
 * three ways: success goes to onSuccessfulResponse; an unsuccessful reply with status code 201
 * goes to the error path with the server's own message; anything else, including a null reply,
 * becomes status 0 with the generic server error string.
 */
package com.rentebex.api.request.transaction;

import com.rentebex.R;
import com.rentebex.controller.AppController;
import com.rentebex.controller.network.ApiRequest;
import com.rentebex.listeners.ResponseListener;
import com.rentebex.model.ErrorVo;
import com.rentebex.model.transaction.TransactionDetailResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class TransactionManualAdviceRequest {
    private long transactionId;
    private ResponseListener<TransactionDetailResponse> mVolleyResponseListener;

    public TransactionManualAdviceRequest(long transactionId, ResponseListener<TransactionDetailResponse> volleyResponseListener) {
        this.transactionId = transactionId;
        this.mVolleyResponseListener = volleyResponseListener;
    }

    public void execute() {
        JSONObject jsonObject = new JSONObject();
        try {
            // The id is put as a long, so the body carries a JSON number rather than a string.
            jsonObject.put("transactionId", transactionId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ApiRequest apiRequest = new ApiRequest(getClass());
        apiRequest.postJson("https://payments.example/api/transactions/checkManualAdvice", jsonObject);
        apiRequest.setCallback(TransactionDetailResponse.class, new ApiRequest.ResponseCallback<TransactionDetailResponse>() {
            @Override
            public void onSuccessfulResponse(TransactionDetailResponse response) {
                // Success is tested first, so a successful reply with code 201 still counts as
                // success. For example, success false with 201 and message M gives
                // onErrorResponse(201, ErrorVo(M)), while success false with 500 gives
                // onErrorResponse(0, ErrorVo(server_error)).
                if (response != null && response.isSuccess()) {
                    mVolleyResponseListener.onSuccessfulResponse(response);
                } else if (response != null && response.getStatusCode() == 201) {
                    mVolleyResponseListener.onErrorResponse(response.getStatusCode(), new ErrorVo(response.getMessage()));
                } else {
                    mVolleyResponseListener.onErrorResponse(0, new ErrorVo(AppController.getInstance().getString(R.string.server_error)));
                }
            }

            @Override
            public void onErrorResponse(int statusCode, ErrorVo errorVo) {
                // Transport errors skip the three-way split and reach the listener with the
                // ApiRequest status code and ErrorVo unchanged.
                mVolleyResponseListener.onErrorResponse(statusCode, errorVo);
            }
        });
        apiRequest.execute();
    }
}
