/*
 * Asks the server to generate an OTP by posting an empty JSON object, then reports the outcome to
 * the ResponseListener given at construction. A reply counts as success only when it is non-null
 * and isSuccess is true; in every other case the listener gets an error. Network or HTTP failures
 * pass through with their own response code.
 */
package com.rentebex.model.others.extradata;

import android.text.TextUtils;

import com.rentebex.R;
import com.rentebex.controller.AppController;
import com.rentebex.controller.network.ApiRequest;
import com.rentebex.listeners.ResponseListener;
import com.rentebex.model.BaseResponse;
import com.rentebex.model.ErrorVo;

import org.json.JSONObject;

public class GenerateOtpTask {

    private ResponseListener<BaseResponse> mVolleyResponseListener;

    /**
     * The listener is called without a null check in both outcomes, so it must be non-null.
     */
    public GenerateOtpTask(final ResponseListener<BaseResponse> volleyResponseListener) {
        this.mVolleyResponseListener = volleyResponseListener;
    }

    public void execute() {
        JSONObject jsonObject = new JSONObject();

        final ApiRequest request = new ApiRequest(getClass());
        request.postJson("https://payments.example/api/users/generateOTP", jsonObject);
        // The callback is attached after the body is set and before request.execute is called at
        // the end.
        request.setCallback(BaseResponse.class, new ApiRequest.ResponseCallback<BaseResponse>() {
            @Override
            public void onSuccessfulResponse(BaseResponse response) {
                if (response != null && response.isSuccess()) {
                    mVolleyResponseListener.onSuccessfulResponse(response);
                } else {
                    // A failed reply is reported with code 0. The server's message is used when it
                    // is non-empty; otherwise the app's server_error string is used.
                    if (response != null && !TextUtils.isEmpty(response.getMessage())) {
                        mVolleyResponseListener.onErrorResponse(0, new ErrorVo(response.getMessage()));
                    } else {
                        mVolleyResponseListener.onErrorResponse(0, new ErrorVo(AppController.getInstance().getString(R.string.server_error)));
                    }
                }
            }

            @Override
            public void onErrorResponse(int responseCode, ErrorVo errorVo) {
                mVolleyResponseListener.onErrorResponse(responseCode, errorVo);
            }
        });
        request.execute();
    }
}
