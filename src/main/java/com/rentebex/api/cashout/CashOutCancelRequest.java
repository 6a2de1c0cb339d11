/*
 * Cancels a cash-out for the logged-in user. execute packs the user id and the cash-out id into a
 * JSON body, posts it through ApiRequest, and logs the serialized body at warning level. The reply
 * is mapped in one of three ways: a success, a server error carrying its own status code and
 * message, or a generic server-error string with code 0.
 */
package com.rentebex.api.cashout;

import android.text.TextUtils;

import com.rentebex.R;
import com.rentebex.controller.AppController;
import com.rentebex.controller.network.ApiRequest;
import com.rentebex.listeners.ResponseListener;
import com.rentebex.model.ErrorVo;
import com.rentebex.model.cashout.CashOutResponse;
import com.rentebex.utils.AppPreferences;
import com.rentebex.utils.DebugLogger;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class CashOutCancelRequest {

    /**
     * Sent unchanged as the "cashoutId" field; no validation happens here.
     */
    private String cashoutId;
    private ResponseListener<CashOutResponse> mVolleyResponseListener;

    public CashOutCancelRequest(String cashoutId, ResponseListener<CashOutResponse> volleyResponseResolver) {
        this.cashoutId = cashoutId;
        mVolleyResponseListener = volleyResponseResolver;
    }

    public void execute() {

        JSONObject jsonObject = new JSONObject();
        try {
            // Requires a stored user, since getUserData() is dereferenced directly without a null
            // check.
            jsonObject.put("userId", AppPreferences.getUserData().getUserId());
            jsonObject.put("cashoutId", cashoutId);
        } catch (JSONException e) {
            // A JSONException is only printed, so the request still goes out with whatever keys
            // were added before the failure.
            e.printStackTrace();
        }

        final ApiRequest request = new ApiRequest(getClass());
        request.postJson("https://payments.example/api/users/cashoutCancelRequest", jsonObject);
        // The body is serialized with Gson only for the log line below; the request itself is
        // built from jsonObject above.
        String json = new Gson().toJson(jsonObject);
        DebugLogger.logWarning(CashOutCancelRequest.class, "REQUEST: " + json);
        request.setCallback(CashOutResponse.class, new ApiRequest.ResponseCallback<CashOutResponse>() {

            @Override
            public void onSuccessfulResponse(CashOutResponse response) {
                if (response != null && response.isSuccess()) {
                    mVolleyResponseListener.onSuccessfulResponse(response);
                } else if (response != null && !TextUtils.isEmpty(response.getMessage())) {
                    // An unsuccessful reply with a non-empty message keeps the server's status
                    // code and text.
                    mVolleyResponseListener.onErrorResponse(response.getStatusCode(), new ErrorVo(response.getMessage()));
                } else {
                    // Reached for a null reply, or for an unsuccessful one whose message is null
                    // or empty. TextUtils.isEmpty treats both as empty. The text comes from the
                    // app's string resources.
                    mVolleyResponseListener.onErrorResponse(0, new ErrorVo(AppController.getInstance().getString(R.string.server_error)));
                }
            }

            @Override
            public void onErrorResponse(int statusCode, ErrorVo errorVO) {
                mVolleyResponseListener.onErrorResponse(statusCode, errorVO);
            }
        });
        request.execute();
    }
}
