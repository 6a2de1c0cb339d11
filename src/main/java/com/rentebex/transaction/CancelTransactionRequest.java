/*
 * Cancels a transaction on the backend with a reason, retrying once on failure, and on success
 * removes the local notification tied to the order number. execute builds a JSON body from the
 * logged-in user's id, the transaction id and the reason. It sends this through the api2
 * ApiRequest as a POST with request code 2. Through the shared retried flag, the first "0" reply
 * or transport failure calls execute again, and the second one reports onErrorListener(null). A
 * "1" reply is parsed as a RechargeResponse and passed on.
 */
package com.rentebex.transaction;

import android.app.Activity;

import com.android.volley.Request;
import com.rentebex.api2.ApiRequest;
import com.rentebex.controller.deeplink2.LocalNotificationManager;
import com.rentebex.listeners.RechargeResponseListener;
import com.rentebex.model.RechargeResponse;
import com.rentebex.model.ResponseData;
import com.rentebex.network.ResponseCallback;
import com.rentebex.utils.AppPreferences;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class CancelTransactionRequest {

    private Activity mActivity;
    private int transactionId;
    private String reason;
    private String orderNumber;
    private RechargeResponseListener listener;
    // true while one automatic retry is still allowed
    private boolean retried;

    public CancelTransactionRequest(Activity mActivity, int transactionId, String reason, String orderNumber,
                                    RechargeResponseListener listener) {

        this.mActivity = mActivity;
        this.transactionId = transactionId;
        this.reason = reason;
        this.orderNumber = orderNumber;
        this.listener = listener;
        // The flag is set to true only here and never reset. Calling execute again later on the
        // same instance therefore gets no retry once one has been used.
        this.retried = true;
    }

    public void execute() {

        JSONObject bodyMap = new JSONObject();

        try {
            // A logged-in user is required, because getUserData() is dereferenced directly.
            bodyMap.put("userId", AppPreferences.getUserData().getUserId());
            bodyMap.put("transactionId", transactionId);
            bodyMap.put("reason", reason);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        new ApiRequest(new ResponseCallback<ResponseData>() {
            @Override
            public void onSuccess(ResponseData response, int requestCode) {

                try {
                    JSONObject jsonResponse = new JSONObject(response.getResponse());
                    String success = jsonResponse.getString("success");

                    if (success.equals("0")) {
                        if (retried) {
                            retried = false;
                            // The retry rebuilds the body from the same fields and sends a fresh
                            // request.
                            execute();
                        } else {
                            listener.onErrorListener(null);
                        }
                    } else if (success.equals("1")) {

                        Gson gson = new Gson();
                        RechargeResponse recharge = gson.fromJson(response.getResponse(), RechargeResponse.class);
                        listener.onSuccessListener(recharge);

                        // The notification is cancelled only after the listener has heard of the
                        // success, and it is keyed by the order number given to the constructor.
                        LocalNotificationManager.getInstance().cancelNotification(orderNumber);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A body that cannot be parsed, or one with no "success" key, goes straight to
                    // the error callback with no retry.
                    listener.onErrorListener(null);
                }
            }

            @Override
            public void onFailure(ResponseData failure, int requestCode) {

                if (retried) {
                    retried = false;
                    execute();
                } else {
                    listener.onErrorListener(null);
                }
            }
        }, Request.Method.POST, 2).execute(mActivity, "https://backend.example/cancelTransactionApi1_2",
                bodyMap.toString(), false);
    }
}
