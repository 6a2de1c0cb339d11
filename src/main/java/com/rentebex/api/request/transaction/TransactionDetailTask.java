/*
 * Loads the detail of one transaction by order number from a second detail endpoint and relays the
 * result to a ResponseListener typed for TransactionDetailResponse. It follows the same steps as
 * TransactionDetailPrintRequest: the order number goes as a form parameter, and only a non-null
 * response with its success flag set reaches onSuccessfulResponse. Lower-level errors pass through
 * with the original status code and ErrorVo.
 */
package com.rentebex.api.request.transaction;

import com.rentebex.controller.network.ApiRequest;
import com.rentebex.listeners.ResponseListener;
import com.rentebex.model.ErrorVo;
import com.rentebex.model.transaction.TransactionDetailResponse;

import java.util.HashMap;

public class TransactionDetailTask {
    private String orderNumber;
    private ResponseListener<TransactionDetailResponse> mVolleyResponseListener;

    public TransactionDetailTask(String orderNumber, ResponseListener<TransactionDetailResponse> volleyResponseListener) {
        this.orderNumber = orderNumber;
        this.mVolleyResponseListener = volleyResponseListener;
    }

    public void execute() {
        HashMap<String, String> params = new HashMap<>();
        params.put("orderNumber", orderNumber);

        ApiRequest apiRequest = new ApiRequest(this.getClass());
        apiRequest.post("https://payments.example/api/transactions/detailV2", params);
        apiRequest.setCallback(TransactionDetailResponse.class, new ApiRequest.ResponseCallback<TransactionDetailResponse>() {
            @Override
            public void onSuccessfulResponse(TransactionDetailResponse response) {
                // A reply that parsed to null or has success false is reported as status 0 with no
                // ErrorVo, not with the server's own code.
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
        // setCallback has already run above, which the request needs before it is sent.
        apiRequest.execute();
    }
}
