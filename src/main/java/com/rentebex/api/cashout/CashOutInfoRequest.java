/*
 * Fetches cash-out information by posting an empty form to the server. The decoded CashOutResponse
 * is mapped to the listener in the same three ways as the other cash-out requests: success, the
 * server's own message and status code, or the generic server-error string with code 0.
 */
package com.rentebex.api.cashout;

import android.text.TextUtils;

import com.rentebex.R;
import com.rentebex.controller.AppController;
import com.rentebex.controller.network.ApiRequest;
import com.rentebex.listeners.ResponseListener;
import com.rentebex.model.ErrorVo;
import com.rentebex.model.cashout.CashOutResponse;

import java.util.HashMap;

public class CashOutInfoRequest {

    private ResponseListener<CashOutResponse> mVolleyResponseListener;

    public CashOutInfoRequest(ResponseListener<CashOutResponse> mVolleyResponseListener) {
        this.mVolleyResponseListener = mVolleyResponseListener;
    }

    public void execute() {

        // The map stays empty, so the post carries no form fields.
        HashMap<String, String> params = new HashMap<>();

        final ApiRequest request = new ApiRequest(getClass());
        request.post("https://payments.example/api/users/cashoutInfo", params);
        request.setCallback(CashOutResponse.class, new ApiRequest.ResponseCallback<CashOutResponse>() {

            @Override
            public void onSuccessfulResponse(CashOutResponse response) {
                if (response != null && response.isSuccess()) {
                    mVolleyResponseListener.onSuccessfulResponse(response);
                } else if (response != null && !TextUtils.isEmpty(response.getMessage())) {
                    // An unsuccessful reply with a message keeps the server's status code and
                    // text.
                    mVolleyResponseListener.onErrorResponse(response.getStatusCode(), new ErrorVo(response.getMessage()));
                } else {
                    // Covers a null reply and an unsuccessful reply with no message, using status
                    // code 0.
                    mVolleyResponseListener.onErrorResponse(0, new ErrorVo(AppController.getInstance().getString(R.string.server_error)));
                }
            }

            @Override
            public void onErrorResponse(int statusCode, ErrorVo errorVO) {
                // ApiRequest failures are forwarded as they arrive.
                mVolleyResponseListener.onErrorResponse(statusCode, errorVO);
            }
        });
        request.execute();
    }
}
