/*
 * Sends a notification's id to the backend as "pnId" and relays the outcome to an optional
 * listener. execute posts the form body through ApiRequest. The callback forwards replies whose
 * success flag is true, maps a false flag to onErrorResponse(0, null), and passes transport errors
 * through unchanged. A null listener is allowed: the request is still sent and its result is
 * dropped.
 */
package com.rentebex.notification;

import com.rentebex.controller.network.ApiRequest;
import com.rentebex.listeners.ResponseListener;
import com.rentebex.model.BaseResponse;
import com.rentebex.model.ErrorVo;

import java.util.HashMap;

public class NotificationUpdateRequest {

    private int notificationId;
    private ResponseListener<BaseResponse> mVolleyResponseListener;


    public NotificationUpdateRequest(int notificationId, ResponseListener<BaseResponse> volleyResponseListener) {

        this.notificationId = notificationId;
        this.mVolleyResponseListener = volleyResponseListener;
    }

    public void execute() {

        HashMap<String, String> bodyMap = new HashMap<>();
        // The int id is sent as its decimal string, so 42 becomes "42".
        bodyMap.put("pnId", String.valueOf(notificationId));

        ApiRequest categoryListDetailsRequest = new ApiRequest(this.getClass());

        categoryListDetailsRequest.post("https://backend.example/api/notifications/update", bodyMap);
        categoryListDetailsRequest.setCallback(BaseResponse.class, new ApiRequest.ResponseCallback<BaseResponse>() {

            @Override
            public void onSuccessfulResponse(BaseResponse response) {

                if (mVolleyResponseListener != null) {
                    if (response.isSuccess()) {

                        mVolleyResponseListener.onSuccessfulResponse(response);
                    } else {

                        // Unlike the transport-error path, a server-reported failure carries no
                        // ErrorVo, so listeners must handle a null error object.
                        mVolleyResponseListener.onErrorResponse(0, null);
                    }
                }
            }

            @Override
            public void onErrorResponse(int statusCode, ErrorVo errorVo) {

                if (mVolleyResponseListener != null) {
                    mVolleyResponseListener.onErrorResponse(statusCode, errorVo);
                }
            }
        });

        categoryListDetailsRequest.execute();
    }
}
