/*
 * Switches the wallet's passcode-security state on the backend, proving the change with the user's
 * current passcode. execute sends the state and the Base64-encoded passcode as JSON through
 * postJson, then registers the callback and runs the request. On a true success flag, the listener
 * is told first, and then the plain passcode is hashed and stored locally under the user's phone.
 * A false flag yields the server's status and message, or server_error with status 0 when the
 * message is empty.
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

public class ToggleWalletSecurityRequest {

    private ResponseListener<BaseResponse> mVolleyResponseListener;
    private String passcode;
    private int passCodeState;


    public ToggleWalletSecurityRequest(String passcode, int passCodeState,
                                       ResponseListener<BaseResponse> responseListener) {

        this.mVolleyResponseListener = responseListener;
        this.passcode = passcode;
        this.passCodeState = passCodeState;
    }

    public void execute() {

        JSONObject bodyMap = new JSONObject();

        try {
            // The state is sent as a plain JSON number, unchanged from the constructor.
            bodyMap.put("passCodeState", passCodeState);
            bodyMap.put("passcode", AyoUtils.base64Encode(passcode));
        } catch (Exception e) {
            // A failure while encoding or adding fields is only printed, and the request goes out
            // with whatever the body holds.
            e.printStackTrace();
        }

        ApiRequest loginRequest = new ApiRequest(this.getClass());

        loginRequest.postJson("https://backend.example/api/users/toggleWSecurityStatus", bodyMap);
        loginRequest.setCallback(BaseResponse.class, new ApiRequest.ResponseCallback<BaseResponse>() {

            @Override
            public void onSuccessfulResponse(BaseResponse baseResponse) {

                if (baseResponse != null && baseResponse.isSuccess()) {

                    mVolleyResponseListener.onSuccessfulResponse(baseResponse);

                    // An empty passcode skips the local store, so a toggle without a passcode
                    // leaves any stored hash as it was.
                    if (!TextUtils.isEmpty(passcode)) {

                        // A logged-in user is required, because getUserData() is dereferenced
                        // directly.
                        AyoUtils.storeHashedValue(AppPreferences.getUserData().getUserPhone(),
                                passcode);
                    }
                } else {
                    if (baseResponse != null && !TextUtils.isEmpty(baseResponse.getMessage())) {

                        mVolleyResponseListener.onErrorResponse(baseResponse.getStatusCode(), new ErrorVo(baseResponse.getMessage()));
                    } else {
                        // A null body or an empty message falls back to the localized server_error
                        // text with status 0.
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
