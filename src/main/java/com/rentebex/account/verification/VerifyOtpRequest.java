/*
 * Posts a one-time password as a form field to the users OTP endpoint with a two-minute timeout,
 * and reports the parsed BaseResponse to the listener. Statuses 200 and 202 both go to
 * onSuccessfulResponse, so the listener must read the status code to tell them apart. Any other
 * status becomes an error carrying the server's status and message. That message may be empty,
 * because no fallback text is applied on this path.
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

public class VerifyOtpRequest {
    private String otp;
    private ResponseListener<BaseResponse> mVolleyResponseListener;

    public VerifyOtpRequest(String otp, ResponseListener<BaseResponse> responseListener) {
        this.otp = otp;
        this.mVolleyResponseListener = responseListener;
    }

    public void execute() {
        HashMap<String, String> params = new HashMap<>();
        // The OTP is sent as given, not Base64-encoded like the JSON verification requests.
        params.put("otp", otp);

        ApiRequest apiRequest = new ApiRequest(getClass());
        apiRequest.post("https://www.service.example/api/users/verifyOTP", params);
        apiRequest.setTimeoutMs(120000); // 2 Mins
        apiRequest.setCallback(BaseResponse.class, new ApiRequest.ResponseCallback<BaseResponse>() {
            @Override
            public void onSuccessfulResponse(BaseResponse response) {
                if (response != null) {
                    if (response.getStatusCode() == 200) {
                        mVolleyResponseListener.onSuccessfulResponse(response);
                    } else if (response.getStatusCode() == 202) {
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
                // Only network errors get the generic error_something_wrong text when their
                // message is blank.
                if (TextUtils.isEmpty(errorVo.getMessage()))
                    errorVo.setMessage(AppController.getInstance().getString(R.string.error_something_wrong));

                mVolleyResponseListener.onErrorResponse(statusCode, errorVo);
            }
        });
        apiRequest.execute();
    }
}
