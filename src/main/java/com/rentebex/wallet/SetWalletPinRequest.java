/*
 * Sets the user's wallet PIN on the backend, optionally with an OTP. On success, it stores a
 * hashed copy of the PIN locally, keyed by the user's phone. execute sends the Base64-encoded
 * passcode as a JSON body through postJson. The callback calls the listener first and then stores
 * the hash. Failures carry the server's status and message when a message is present, and
 * otherwise the server_error string with status 0.
 */
package com.rentebex.wallet;

import android.text.TextUtils;

import com.rentebex.R;
import com.rentebex.controller.AppController;
import com.rentebex.controller.network.ApiRequest;
import com.rentebex.listeners.ResponseListener;
import com.rentebex.model.BaseResponse;
import com.rentebex.model.ErrorVo;
import com.rentebex.utils.AppPreferences;
import com.rentebex.utils.AyoUtils;

import org.json.JSONObject;

public class SetWalletPinRequest {

    private String passcode;
    private String otp;
    private ResponseListener<BaseResponse> mVolleyResponseListener;

    public SetWalletPinRequest(String passcode, String otp,
                               ResponseListener<BaseResponse> responseListener) {

        this.passcode = passcode;
        this.otp = otp;
        this.mVolleyResponseListener = responseListener;
    }


    public void execute() {

        JSONObject bodyMap = new JSONObject();

        try {
            bodyMap.put("passcode", AyoUtils.base64Encode(passcode));
            // The "otp" key is left out entirely when otp is null or empty, rather than sent
            // blank.
            if (!TextUtils.isEmpty(otp)) {
                bodyMap.put("otp", otp);
            }
        } catch (Exception e) {
            // Any exception from encoding or put is caught, and the body, possibly without the
            // passcode, is still posted.
            e.printStackTrace();
        }

        ApiRequest loginRequest = new ApiRequest(this.getClass());

        loginRequest.postJson("https://backend.example/api/users/setUserWalletPin", bodyMap);
        loginRequest.setCallback(BaseResponse.class, new ApiRequest.ResponseCallback<BaseResponse>() {

            @Override
            public void onSuccessfulResponse(BaseResponse baseResponse) {

                if (baseResponse != null && baseResponse.isSuccess()) {

                    mVolleyResponseListener.onSuccessfulResponse(baseResponse);

                    // The hash is stored after the listener returns, and this needs saved user
                    // data for the phone number.
                    if (!TextUtils.isEmpty(passcode)) {

                        AyoUtils.storeHashedValue(AppPreferences.getUserData().getUserPhone(),
                                passcode);
                    }
                } else {
                    if (baseResponse != null && !TextUtils.isEmpty(baseResponse.getMessage())) {

                        // For example, a reply with success false and message "PIN too short"
                        // passes on its own status code and that message.
                        mVolleyResponseListener.onErrorResponse(baseResponse.getStatusCode(), new ErrorVo(baseResponse.getMessage()));
                    } else {
                        // With no usable message, a localized server_error text is sent with
                        // status 0, so the listener always gets a non-null ErrorVo on this path.
                        mVolleyResponseListener.onErrorResponse(0, new ErrorVo(AppController.getInstance().getString(R.string.server_error)));
                    }
                }
            }

            @Override
            public void onErrorResponse(int statusCode, ErrorVo errorVo) {

                mVolleyResponseListener.onErrorResponse(statusCode, errorVo);
            }
        });

        loginRequest.execute();
    }

}
