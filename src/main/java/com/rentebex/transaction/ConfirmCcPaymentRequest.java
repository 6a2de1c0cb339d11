/*
 * Sends the result of a card payment to the backend for confirmation and hands the server's reply
 * to a RechargeResponseListener. execute copies the transaction id, payment type, amount, masked
 * card, status, bank and approval code from the payment SDK's TransactionResponse, and adds the
 * user id and order number. It then posts the JSON body through the api2 ApiRequest with request
 * code 2. A reply Gson can parse goes to onSuccessListener whatever it says. A reply Gson cannot
 * parse, or a transport failure, goes to onErrorListener with a message.
 */
package com.rentebex.transaction;

import android.app.Activity;
import android.text.TextUtils;

import com.android.volley.Request;
import com.rentebex.R;
import com.rentebex.api2.ApiRequest;
import com.rentebex.listeners.RechargeResponseListener;
import com.rentebex.model.RechargeResponse;
import com.rentebex.model.ResponseData;
import com.rentebex.model.TransactionData;
import com.rentebex.network.ResponseCallback;
import com.rentebex.utils.AppPreferences;
import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.midtrans.sdk.corekit.models.TransactionResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfirmCcPaymentRequest {

    private Activity mActivity;
    private String orderNumber;
    private TransactionData transactionData;
    private TransactionResponse transactionResponse;
    private RechargeResponseListener listener;

    public ConfirmCcPaymentRequest(Activity mActivity, String orderNumber,
                                   TransactionData transactionData,
                                   TransactionResponse transactionResponse,
                                   RechargeResponseListener listener) {

        this.mActivity = mActivity;
        this.orderNumber = orderNumber;
        this.transactionData = transactionData;
        this.transactionResponse = transactionResponse;
        this.listener = listener;
    }

    public void execute() {

        JSONObject bodyMap = new JSONObject();

        try {
            bodyMap.put("transactionId", transactionResponse.getTransactionId());
            bodyMap.put("paymentType", transactionResponse.getPaymentType());
            // A logged-in user is required, because getUserData() is dereferenced directly.
            bodyMap.put("userId", AppPreferences.getUserData().getUserId());
            bodyMap.put("orderNumber", orderNumber);
            bodyMap.put("amount", transactionResponse.getGrossAmount());
            // Only the masked card number from the payment response is sent, never a full one.
            bodyMap.put("cardNo", transactionResponse.getMaskedCard());
            bodyMap.put("paymentStatus", transactionResponse.getTransactionStatus());
            bodyMap.put("bank", transactionResponse.getBank());
            bodyMap.put("approvalCode", transactionResponse.getApprovalCode());
        } catch (JSONException e) {
            // If a put fails, the later fields are left out but the request is still sent.
            e.printStackTrace();
        }


        new ApiRequest(new ResponseCallback<ResponseData>() {
            @Override
            public void onSuccess(ResponseData response, int requestCode) {

                try {
                    Gson gson = new Gson();
                    // No success flag is checked here, so the listener must inspect the
                    // RechargeResponse itself.
                    RechargeResponse recharge = gson.fromJson(response.getResponse(), RechargeResponse.class);
                    listener.onSuccessListener(recharge);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    // The whole ResponseData is logged through its string form before the parse
                    // exception.
                    Crashlytics.log("ConfirmCCTransaction - " + response);
                    Crashlytics.logException(e);
                    listener.onErrorListener(mActivity.getResources().getString(R.string.server_error));
                }
            }

            @Override
            public void onFailure(ResponseData failure, int requestCode) {

                // The failure's own message is used when it is present and non-empty, otherwise
                // the server_error string. For example, a null failure or a "" message both give
                // server_error.
                listener.onErrorListener(failure != null && !TextUtils.isEmpty(failure.getErrorMessage()) ? failure.getErrorMessage() : mActivity.getResources().getString(R.string.server_error));
            }
        }, Request.Method.POST, 2).execute(mActivity, "https://backend.example/api/payments/ccConfirmPayment", bodyMap.toString(), false);
    }
}
