/*
 * Posts an empty form to fetch recharge data. Only a non-null reply with isSuccess true is passed
 * on as success. Anything else, including a null body, reaches the listener as error code 0 with a
 * null ErrorVo, so the listener must handle a null error object. Transport errors pass through
 * unchanged.
 */
package com.rentebex.d.a.recharge;

import com.rentebex.controller.network.ApiRequest;
import com.rentebex.listeners.ResponseListener;
import com.rentebex.model.ErrorVo;
import com.rentebex.model.rechargedata.RechargeDataResponse;

import java.util.HashMap;

public class RechargeDataRequest {
    private ResponseListener<RechargeDataResponse> mVolleyResponseListener;

    public RechargeDataRequest(ResponseListener<RechargeDataResponse> mVolleyResponseListener) {
        this.mVolleyResponseListener = mVolleyResponseListener;
    }

    public void execute() {
        HashMap<String, String> params = new HashMap<>();
        ApiRequest request = new ApiRequest(getClass());
        request.post("https://service.example/api/products/getRechargeData/v4", params);
        request.setCallback(RechargeDataResponse.class, new ApiRequest.ResponseCallback<RechargeDataResponse>() {
            @Override
            public void onSuccessfulResponse(RechargeDataResponse response) {
                if (response != null && response.isSuccess()) {
                    mVolleyResponseListener.onSuccessfulResponse(response);
                } else {
                    // The failed body's own status code and message are dropped here; the listener
                    // only learns that the call did not succeed.
                    mVolleyResponseListener.onErrorResponse(0, null);
                }
            }
            @Override
            public void onErrorResponse(int httpStatusCode, ErrorVo errorVo) {
                mVolleyResponseListener.onErrorResponse(httpStatusCode, errorVo);
            }
        });
        request.execute();
    }
}
