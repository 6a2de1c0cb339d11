/*
 * Pushes the locally held device token to the server for the logged-in user and remembers which
 * token the server now holds. Callers can ask isDeviceTokenUpdateRequired first, because execute
 * reads the user id and the token without checking them. After a reply whose success field is "1",
 * the sent token is copied into the server-token preference. The check then returns false until
 * the local token changes.
 */
package com.rentebex.account.verification;

import android.text.TextUtils;

import com.rentebex.controller.network.ApiRequest;
import com.rentebex.listeners.ResponseListener;
import com.rentebex.model.ErrorVo;
import com.rentebex.model.sso.UpdateDeviceTokenData;
import com.rentebex.utils.AppPreferences;

import java.util.HashMap;

public class UpdateDeviceTokenRequest {
    private ResponseListener<UpdateDeviceTokenData> mVolleyResponseListener;

    public UpdateDeviceTokenRequest(ResponseListener<UpdateDeviceTokenData> responseListener) {
        this.mVolleyResponseListener = responseListener;
    }

    /**
     * Returns true only when a user is stored, a local token exists, and the server copy is either
     * missing or different. For example, a local "abc" with a server value of "" gives true, while
     * "abc" with "abc" gives false.
     */
    public boolean isDeviceTokenUpdateRequired() {
        if (AppPreferences.getUserData() == null) return false;
        else if (TextUtils.isEmpty(AppPreferences.getDeviceToken())) return false;
        else if (TextUtils.isEmpty(AppPreferences.getServerDeviceToken())) return true;
        else return !AppPreferences.getDeviceToken().equals(AppPreferences.getServerDeviceToken());
    }

    public void execute() {
        HashMap<String, String> params = new HashMap<>();
        params.put("userId", String.valueOf(AppPreferences.getUserData().getUserId()));
        params.put("device_token", AppPreferences.getDeviceToken());

        ApiRequest apiRequest = new ApiRequest(getClass());
        apiRequest.post("https://www.service.example/updateDeviceTokenApi", params);
        apiRequest.setCallback(UpdateDeviceTokenData.class, new ApiRequest.ResponseCallback<UpdateDeviceTokenData>() {
            @Override
            public void onSuccessfulResponse(UpdateDeviceTokenData response) {
                if (response.getSuccess().equalsIgnoreCase("1")) {
                    // Updating the Server Device Token value so as to identify that device token is already updated
                    // on server
                    AppPreferences.setServerDeviceToken(AppPreferences.getDeviceToken());
                    if (mVolleyResponseListener != null) mVolleyResponseListener.onSuccessfulResponse(response);
                } else {
                    // Unlike the network error path, this passes a null ErrorVo, so listeners must
                    // handle a null value.
                    if (mVolleyResponseListener != null) mVolleyResponseListener.onErrorResponse(0, null);
                }
            }

            @Override
            public void onErrorResponse(int statusCode, ErrorVo errorVo) {
                if (mVolleyResponseListener != null) mVolleyResponseListener.onErrorResponse(statusCode, errorVo);
            }
        });
        apiRequest.execute();
    }
}
