/*
 * Reports two device integrity flags to the server as a form POST and forwards the reply without
 * inspecting it. Both flags are sent as the strings "true" or "false". No success or null check is
 * made, so a null or failed body still reaches onSuccessfulResponse. The listener is optional, and
 * both callbacks do nothing when it is null.
 */
package com.rentebex.d.a.safetynet;

import com.rentebex.controller.network.ApiRequest;
import com.rentebex.listeners.ResponseListener;
import com.rentebex.model.ErrorVo;
import com.rentebex.model.safetynet.SafetyNetResponse;

import java.util.HashMap;

public class SafetyNetVerifyRequest {
    private boolean ctsProfileMatch;
    private boolean basicIntegrity;
    private ResponseListener<SafetyNetResponse> mVolleyResponseListener;

    public SafetyNetVerifyRequest(boolean ctsProfileMatch, boolean basicIntegrity, ResponseListener<SafetyNetResponse> mVolleyResponseListener) {
        this.ctsProfileMatch = ctsProfileMatch;
        this.basicIntegrity = basicIntegrity;
        this.mVolleyResponseListener = mVolleyResponseListener;
    }

    public void execute() {
        HashMap<String, String> params = new HashMap<>();
        // String.valueOf turns each boolean into "true" or "false"; for example, a false
        // ctsProfileMatch is sent as "false".
        params.put("ctsProfileMatch", String.valueOf(ctsProfileMatch));
        params.put("basicIntegrity", String.valueOf(basicIntegrity));
        ApiRequest request = new ApiRequest(getClass());
        request.post("https://service.example/api/logs/verifySafetyNet", params);
        request.setCallback(SafetyNetResponse.class, new ApiRequest.ResponseCallback<SafetyNetResponse>() {
            @Override
            public void onSuccessfulResponse(SafetyNetResponse response) {
                if (mVolleyResponseListener != null) {
                    mVolleyResponseListener.onSuccessfulResponse(response);
                }
            }
            @Override
            public void onErrorResponse(int httpStatusCode, ErrorVo errorVo) {
                if (mVolleyResponseListener != null) {
                    mVolleyResponseListener.onErrorResponse(httpStatusCode, errorVo);
                }
            }
        });
        request.execute();
    }
}
