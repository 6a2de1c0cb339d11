/*
 * Checks a wallet passcode against the backend and reports the result; nothing is stored on the
 * device. execute sends the Base64-encoded passcode as a form field through post and then runs the
 * request. A true success flag goes to onSuccessfulResponse. A false one yields the server's
 * status and message, or server_error with status 0. On a transport error, an empty message is
 * replaced with error_something_wrong before the error is passed on.
 */
package com.rentebex.wallet;

import android.text.TextUtils;

import com.rentebex.R;
import com.rentebex.controller.AppController;
import com.rentebex.controller.network.ApiRequest;
import com.rentebex.listeners.ResponseListener;
import com.rentebex.model.BaseResponse;
import com.rentebex.model.ErrorVo;
import com.rentebex.utils.AyoUtils;

import java.util.HashMap;

public class VerifyWalletPasscodeRequest {

    private String passcode;
    private ResponseListener<BaseResponse> mVolleyResponseListener;


    public VerifyWalletPasscodeRequest(String passcode,
                                       ResponseListener<BaseResponse> responseListener) {

        this.passcode = passcode;
        this.mVolleyResponseListener = responseListener;
    }

    public void execute() {

        HashMap<String, String> bodyMap = new HashMap<>();
        // Unlike the PIN set and toggle requests, the passcode goes as a form field rather than in
        // a JSON body.
        bodyMap.put("passcode", AyoUtils.base64Encode(passcode));

        ApiRequest categoryListDetailsRequest = new ApiRequest(this.getClass());

        categoryListDetailsRequest.post("https://backend.example/api/users/verifyWPasscode", bodyMap);
        categoryListDetailsRequest.setCallback(BaseResponse.class, new ApiRequest.ResponseCallback<BaseResponse>() {

            @Override
            public void onSuccessfulResponse(BaseResponse baseResponse) {

                if (baseResponse != null && baseResponse.isSuccess()) {

                    mVolleyResponseListener.onSuccessfulResponse(baseResponse);
                } else {
                    if (baseResponse != null && !TextUtils.isEmpty(baseResponse.getMessage())) {

                        // The backend's status code is passed through with its message, so callers
                        // can tell a wrong passcode from other rejections by code.
                        mVolleyResponseListener.onErrorResponse(baseResponse.getStatusCode(), new ErrorVo(baseResponse.getMessage()));
                    } else {
                        mVolleyResponseListener.onErrorResponse(0, new ErrorVo(AppController.getInstance().getString(R.string.server_error)));
                    }
                }
            }

            @Override
            public void onErrorResponse(int statusCode, ErrorVo errorVo) {
                // TextUtils.isEmpty treats null and "" alike, so the listener always receives an
                // ErrorVo with displayable text on this path.
                if (TextUtils.isEmpty(errorVo.getMessage())) {
                    errorVo.setMessage(AppController.getInstance().getString(R.string.error_something_wrong));
                }
                mVolleyResponseListener.onErrorResponse(statusCode, errorVo);
            }
        });

        categoryListDetailsRequest.execute();
    }

}
