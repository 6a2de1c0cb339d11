/*
 * Asks the server for a Firebase token tied to the stored user's phone number and reports the
 * result to the caller's listener. execute builds a form-style parameter map and posts it through
 * ApiRequest. The callback then sends a decoded reply flagged as successful to the listener's
 * success method, and turns everything else into an error call.
 */
package com.rentebex.api;

import com.rentebex.controller.network.ApiRequest;
import com.rentebex.listeners.ResponseListener;
import com.rentebex.model.ErrorVo;
import com.rentebex.model.firebase.FirebaseToken;
import com.rentebex.utils.AppPreferences;

import java.util.HashMap;

public class FirebaseTokenRequest {

    /**
     * Receives each outcome; it is held for the lifetime of this object and used from the
     * ApiRequest callback.
     */
    private ResponseListener<FirebaseToken> mVolleyResponseListener;

    public FirebaseTokenRequest(ResponseListener<FirebaseToken> volleyResponseResolver) {
        mVolleyResponseListener = volleyResponseResolver;
    }

    public void execute() {

        // With no stored user there is nothing to send, so execute returns without calling the
        // listener at all.
        if (AppPreferences.getUserData() == null) {
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("idpel", AppPreferences.getUserData().getUserPhone());

        final ApiRequest request = new ApiRequest(getClass());
        request.post("https://payments.example/api/users/getFirebaseToken", params);
        request.setCallback(FirebaseToken.class, new ApiRequest.ResponseCallback<FirebaseToken>() {

            @Override
            public void onSuccessfulResponse(FirebaseToken response) {
                if (response.isSuccess()) {
                    mVolleyResponseListener.onSuccessfulResponse(response);
                } else {
                    // A reply whose success flag is false becomes an ErrorVo with status code 0,
                    // carrying the server's message and the copied false flag.
                    ErrorVo errorVo = new ErrorVo();
                    errorVo.setMessage(response.getMessage());
                    errorVo.setSuccess(response.isSuccess());
                    mVolleyResponseListener.onErrorResponse(0, errorVo);
                }
            }

            @Override
            public void onErrorResponse(int statusCode, ErrorVo errorVO) {
                // Failures reported by ApiRequest pass through unchanged, keeping their status
                // code.
                mVolleyResponseListener.onErrorResponse(statusCode, errorVO);
            }
        });
        request.execute();
    }
}
