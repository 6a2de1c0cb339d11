/*
 * Sends a one-time code as a form POST to delete the account and turns the reply into exactly one
 * listener call. A non-null reply whose isSuccess is true goes to onSuccessfulResponse. Any other
 * reply becomes onErrorResponse with the reply's status code and message, or with the server_error
 * string when the message is empty or the reply is null. Transport errors from ApiRequest are
 * passed through unchanged.
 */
package com.rentebex.account.verification;

import android.text.TextUtils;

import com.rentebex.R;
import com.rentebex.controller.AppController;
import com.rentebex.controller.network.ApiRequest;
import com.rentebex.listeners.ResponseListener;
import com.rentebex.model.BaseResponse;
import com.rentebex.model.ErrorVo;

import java.util.HashMap;

public class DeleteAccountRequest {
    private String otp;
    private ResponseListener<BaseResponse> mVolleyResponseListener;

    public DeleteAccountRequest(String otp, ResponseListener<BaseResponse> volleyResponseListener) {
        this.mVolleyResponseListener = volleyResponseListener;
        this.otp = otp;
    }

    public void execute() {
        HashMap<String, String> params = new HashMap<>();
        ApiRequest request = new ApiRequest(getClass());
        params.put("otp", otp);
        request.post("https://service.example/api/users/deleteAcount", params);
        request.setCallback(BaseResponse.class, new ApiRequest.ResponseCallback<BaseResponse>() {
            @Override
            public void onSuccessfulResponse(BaseResponse response) {
                if (response != null) {
                    if (response.isSuccess()) {
                        mVolleyResponseListener.onSuccessfulResponse(response);
                    } else {
                        // A null or empty message falls back to the generic server_error text, so
                        // this branch never hands on a blank message; the body's own status code
                        // is still kept.
                        if (TextUtils.isEmpty(response.getMessage())) {
                            mVolleyResponseListener.onErrorResponse(response.getStatusCode(), new ErrorVo(AppController.getInstance().getString(R.string.server_error)));
                        } else {
                            mVolleyResponseListener.onErrorResponse(response.getStatusCode(), new ErrorVo(response.getMessage()));
                        }
                    }
                } else {
                    // A null body carries no status code, so 0 is reported instead.
                    mVolleyResponseListener.onErrorResponse(0, new ErrorVo(AppController.getInstance().getString(R.string.server_error)));
                }
            }
            @Override
            public void onErrorResponse(int statusCode, ErrorVo errorVo) {
                mVolleyResponseListener.onErrorResponse(statusCode, errorVo);
            }
        });
        request.execute();
    }
}
