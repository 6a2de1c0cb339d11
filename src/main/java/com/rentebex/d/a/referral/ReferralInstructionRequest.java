/*
 * Posts an empty form to fetch referral instructions and forwards the reply. A non-null body with
 * isSuccess true goes to onSuccessfulResponse. A null body or a failed one is reported as code 0
 * with a null ErrorVo, discarding the body's status and message. Transport errors are forwarded
 * with their original code and ErrorVo, which may differ from that null.
 */
package com.rentebex.d.a.referral;

import com.rentebex.controller.network.ApiRequest;
import com.rentebex.listeners.ResponseListener;
import com.rentebex.model.ErrorVo;
import com.rentebex.model.referral.refferalinstruction.ReferralInstructionResponse;

import java.util.HashMap;

public class ReferralInstructionRequest {
    private ResponseListener<ReferralInstructionResponse> mVolleyResponseListener;

    public ReferralInstructionRequest(ResponseListener<ReferralInstructionResponse> mVolleyResponseListener) {
        this.mVolleyResponseListener = mVolleyResponseListener;
    }

    public void execute() {
        HashMap<String, String> params = new HashMap<>();
        ApiRequest request = new ApiRequest(getClass());
        request.post("https://service.example/api/referral/getReferralInstructions", params);
        request.setCallback(ReferralInstructionResponse.class, new ApiRequest.ResponseCallback<ReferralInstructionResponse>() {
            @Override
            public void onSuccessfulResponse(ReferralInstructionResponse response) {
                if (response != null && response.isSuccess()) {
                    mVolleyResponseListener.onSuccessfulResponse(response);
                } else {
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
