/*
 * Submits a cash-out to a bank account. The constructor converts the amount and bank id strings up
 * front, so malformed input fails when the object is built rather than when execute runs. execute
 * builds a JSON body from the stored fields plus the current user id, encodes the PIN, and posts
 * the body through ApiRequest. The reply is then mapped to the listener as success, the server's
 * message and status code, or a generic error with code 0.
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
import com.rentebex.utils.AyoUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class CashOutRequest {
    /**
     * Amount as produced by AyoUtils.parseAmountToLong from the caller's text.
     */
    private long amount;
    private String pin, biometric, accountNumber, userBankName, reason;
    private int bankId;
    private ResponseListener<CashOutResponse> mVolleyResponseListener;

    public CashOutRequest(String accountNumberString, String accountName, String reason, String amountString, String bankIdString, String pin,
                          String biometric, ResponseListener<CashOutResponse> volleyResponseResolver) {
        this.accountNumber = accountNumberString;
        this.userBankName = accountName;
        this.reason = reason;
        amount = AyoUtils.parseAmountToLong(amountString);
        // Integer.parseInt throws NumberFormatException for null, empty or non-numeric text, so a
        // value such as "12a" aborts construction here.
        bankId = Integer.parseInt(bankIdString);
        this.pin = pin;
        this.biometric = biometric;
        mVolleyResponseListener = volleyResponseResolver;
    }

    public void execute() {

        JSONObject jsonObject = new JSONObject();
        try {
            // Requires a stored user, since getUserData() is dereferenced directly.
            jsonObject.put("userId", AppPreferences.getUserData().getUserId());
            jsonObject.put("amount", amount);
            jsonObject.put("bankAccountNumber", accountNumber);
            jsonObject.put("bankId", bankId);
            jsonObject.put("reason", reason);
            jsonObject.put("userBankName", userBankName);
            // The PIN is sent under "passcode" after AyoUtils.base64Encode. The biometric value
            // goes under "biom" unchanged.
            jsonObject.put("passcode", AyoUtils.base64Encode(pin));
            jsonObject.put("biom", biometric);
        } catch (JSONException e) {
            // Only printed, so any keys after a failing put are missing from the body that is
            // still posted.
            e.printStackTrace();
        }

        final ApiRequest request = new ApiRequest(getClass());
        request.postJson("https://payments.example/api/users/cashoutRequest", jsonObject);
        request.setCallback(CashOutResponse.class, new ApiRequest.ResponseCallback<CashOutResponse>() {

            @Override
            public void onSuccessfulResponse(CashOutResponse response) {
                if (response != null && response.isSuccess()) {
                    mVolleyResponseListener.onSuccessfulResponse(response);
                } else if (response != null && !TextUtils.isEmpty(response.getMessage())) {
                    // An unsuccessful reply with a non-empty message keeps the server's status
                    // code.
                    mVolleyResponseListener.onErrorResponse(response.getStatusCode(), new ErrorVo(response.getMessage()));
                } else {
                    // A null reply, or an unsuccessful one without a message, falls back to the
                    // resource string with code 0.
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
