/*
 * Posts a phone number and an integer type as a JSON body to the forgot-PIN endpoint, waiting up
 * to 120000 ms (two minutes), and routes the reply to the listener. Success here means the body's
 * own status code equals 200, not an isSuccess flag. Any other code is reported with the body's
 * message exactly as sent, even when that message is empty. A null body reports code 0 with
 * server_error, and transport errors get the error_something_wrong text when their message is
 * empty.
 */
package com.rentebex.account.verification;

import android.text.TextUtils;

import com.rentebex.R;
import com.rentebex.controller.AppController;
import com.rentebex.controller.network.ApiRequest;
import com.rentebex.listeners.ResponseListener;
import com.rentebex.model.ErrorVo;
import com.rentebex.model.sso.ForgotPinResponse;

import org.json.JSONObject;

public class ForgotPinRequest {
    private String phoneNumber;
    private int type;
    private ResponseListener<ForgotPinResponse> mVolleyResponseListener;

    public ForgotPinRequest(String phoneNumber, int type, ResponseListener<ForgotPinResponse> volleyResponseListener) {
        this.phoneNumber = phoneNumber;
        this.type = type;
        this.mVolleyResponseListener = volleyResponseListener;
    }

    public void execute() {
        JSONObject params = new JSONObject();
        // If building the JSON throws, the method returns before any request is made, and the
        // listener gets neither callback.
        try {
            params.put("phoneNumber", phoneNumber);
            params.put("type", type);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        ApiRequest request = new ApiRequest(getClass());
        request.postJson("https://api.service.example/v1/members/forgotPin", params);
        request.setTimeoutMs(120000);
        request.setCallback(ForgotPinResponse.class, new ApiRequest.ResponseCallback<ForgotPinResponse>() {
            @Override
            public void onSuccessfulResponse(ForgotPinResponse response) {
                if (response != null) {
                    // For example, a body with status 201 is treated as an error and forwarded
                    // with code 201 and the body's message.
                    if (response.getStatusCode() == 200) {
                        mVolleyResponseListener.onSuccessfulResponse(response);
                    } else {
                        mVolleyResponseListener.onErrorResponse(response.getStatusCode(), new ErrorVo(response.getMessage()));
                    }
                } else {
                    mVolleyResponseListener.onErrorResponse(0, new ErrorVo(AppController.getInstance().getString(R.string.server_error)));
                }
            }
            @Override
            public void onErrorResponse(int statusCode, ErrorVo errorVo) {
                // The received ErrorVo is changed in place before being forwarded, so the listener
                // sees the filled-in text.
                if (TextUtils.isEmpty(errorVo.getMessage()))
                    errorVo.setMessage(AppController.getInstance().getString(R.string.error_something_wrong));
                mVolleyResponseListener.onErrorResponse(statusCode, errorVo);
            }
        });
        request.execute();
    }
}
