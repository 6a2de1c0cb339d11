/*
 * Posts a latitude/longitude pair to the agent-locations endpoint and turns the reply into one of
 * two listener calls. execute builds a form body from the strings given to the constructor,
 * registers a callback on ApiRequest and only then starts it. The callback forwards a response
 * whose success flag is true, and rewraps a false flag as an ErrorVo with status 0, so
 * server-declared failures reach the caller on the same error path as transport errors.
 */
package com.rentebex.location;

import com.rentebex.controller.network.ApiRequest;
import com.rentebex.listeners.ResponseListener;
import com.rentebex.model.ErrorVo;
import com.rentebex.model.location.btpnwow.BTPNWowAgentListResponse;

import java.util.HashMap;

public class AgentLocationRequest {

    private ResponseListener<BTPNWowAgentListResponse> mVolleyResponseListener;

    String latitude;
    String longitude;

    public AgentLocationRequest(String latitude, String longitude,
                                ResponseListener<BTPNWowAgentListResponse> volleyResponseListener) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.mVolleyResponseListener = volleyResponseListener;
    }

    public void execute() {
        HashMap<String, String> bodyMap = new HashMap<>();
        // The coordinates are sent as the strings given, with no parsing or range check here.
        bodyMap.put("latitude", latitude);
        bodyMap.put("longitude", longitude);

        ApiRequest categoryListDetailsRequest = new ApiRequest(this.getClass());

        categoryListDetailsRequest.post("https://backend.example/getBtpnAgentLocations", bodyMap);
        // The handlers are set after the URL and body and before execute, so they are in place
        // when the request starts.
        categoryListDetailsRequest.setCallback(BTPNWowAgentListResponse.class, new ApiRequest.ResponseCallback<BTPNWowAgentListResponse>() {

            @Override
            public void onSuccessfulResponse(BTPNWowAgentListResponse agentList) {
                if (agentList.isSuccess()) {
                    mVolleyResponseListener.onSuccessfulResponse(agentList);
                } else {
                    // Status 0 is used because no HTTP error occurred, and the server's own
                    // message travels in the ErrorVo.
                    ErrorVo errorVo = new ErrorVo();
                    errorVo.setMessage(agentList.getMessage());
                    errorVo.setSuccess(agentList.isSuccess());
                    mVolleyResponseListener.onErrorResponse(0, errorVo);
                }
            }

            @Override
            public void onErrorResponse(int statusCode, ErrorVo errorVo) {
                mVolleyResponseListener.onErrorResponse(statusCode, errorVo);
            }
        });

        categoryListDetailsRequest.execute();
    }

}
