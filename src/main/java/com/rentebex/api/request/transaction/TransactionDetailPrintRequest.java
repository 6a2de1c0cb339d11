/*
 * Fetches the printable detail of one transaction by order number and forwards the outcome to a
 * ResponseListener. execute sends the order number as a form parameter through ApiRequest, which
 * parses the reply into a TransactionDetailPrintResponse. A parsed reply is passed on only when
 * its success flag is set. Transport errors are forwarded with their status code and ErrorVo
 * unchanged.
 */
package com.rentebex.api.request.transaction;

import com.rentebex.controller.network.ApiRequest;
import com.rentebex.listeners.ResponseListener;
import com.rentebex.model.ErrorVo;
import com.rentebex.model.history.TransactionDetailPrintResponse;

import java.util.HashMap;

public class TransactionDetailPrintRequest {
    private String orderNumber;
    private ResponseListener<TransactionDetailPrintResponse> mVolleyResponseListener;

    public TransactionDetailPrintRequest(String orderNumber, ResponseListener<TransactionDetailPrintResponse> volleyResponseListener) {
        this.orderNumber = orderNumber;
        this.mVolleyResponseListener = volleyResponseListener;
    }

    public void execute() {
        HashMap<String, String> params = new HashMap<>();
        params.put("orderNumber", orderNumber);

        // The callback is registered after post and before execute, so it is in place by the time
        // the request is sent.
        ApiRequest apiRequest = new ApiRequest(this.getClass());
        apiRequest.post("https://payments.example/api/transactions/detail", params);
        apiRequest.setCallback(TransactionDetailPrintResponse.class, new ApiRequest.ResponseCallback<TransactionDetailPrintResponse>() {
            @Override
            public void onSuccessfulResponse(TransactionDetailPrintResponse response) {
                // A null or unsuccessful response is reported as status 0 with a null ErrorVo, so
                // the listener has to cope with a missing error object.
                if (response != null && response.isSuccess())
                    mVolleyResponseListener.onSuccessfulResponse(response);
                else
                    mVolleyResponseListener.onErrorResponse(0, null);
            }

            @Override
            public void onErrorResponse(int statusCode, ErrorVo errorVo) {
                mVolleyResponseListener.onErrorResponse(statusCode, errorVo);
            }
        });
        apiRequest.execute();
    }
}
