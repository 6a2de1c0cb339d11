/*
 * Asks the server to resend a one-time code by posting the phone number as JSON, and maps the
 * reply onto the listener. A non-null reply with isSuccess true is success. A failed reply that
 * has a message becomes an error with its own status code. Anything else, including a null body,
 * becomes code 0 with server_error. Transport errors have their empty message replaced with
 * error_something_wrong before being forwarded.
 */
package com.rentebex.account.verification;

import android.text.TextUtils;

import com.rentebex.R;
import com.rentebex.controller.AppController;
import com.rentebex.controller.network.ApiRequest;
import com.rentebex.listeners.ResponseListener;
import com.rentebex.model.BaseResponse;
import com.rentebex.model.ErrorVo;

import org.json.JSONObject;

public class ResendOtpRequest {
    private String phoneNumber;
    private ResponseListener<BaseResponse> mVolleyResponseListener;

    public ResendOtpRequest(String phoneNumber, ResponseListener<BaseResponse> volleyResponseListener) {
        this.phoneNumber = phoneNumber;
        this.mVolleyResponseListener = volleyResponseListener;
    }

    public void execute() {
        JSONObject params = new JSONObject();
        // If the JSON put throws, the method returns without sending anything and without
        // notifying the listener.
        try {
            params.put("phoneNumber", phoneNumber);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        ApiRequest request = new ApiRequest(getClass());
        request.postJson("https://api.service.example/v1/members/resendOTP", params);
        request.setCallback(BaseResponse.class, new ApiRequest.ResponseCallback<BaseResponse>() {
            @Override
            public void onSuccessfulResponse(BaseResponse response) {
                if (response != null && response.isSuccess()) {
                    mVolleyResponseListener.onSuccessfulResponse(response);
                } else if (response != null && !TextUtils.isEmpty(response.getMessage())) {
                    mVolleyResponseListener.onErrorResponse(response.getStatusCode(), new ErrorVo(response.getMessage()));
                } else {
                    mVolleyResponseListener.onErrorResponse(0, new ErrorVo(AppController.getInstance().getString(R.string.server_error)));
                }
            }
            @Override
            public void onErrorResponse(int statusCode, ErrorVo errorVo) {
                // The incoming ErrorVo is changed in place, so the listener receives the
                // substituted text.
                if (TextUtils.isEmpty(errorVo.getMessage()))
                    errorVo.setMessage(AppController.getInstance().getString(R.string.error_something_wrong));
                mVolleyResponseListener.onErrorResponse(statusCode, errorVo);
            }
        });
        request.execute();
    }
}
