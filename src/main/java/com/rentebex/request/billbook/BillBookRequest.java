/*
 * Loads the bill book by posting an empty form. The decoded BillBookResponse goes to the listener
 * on success. Otherwise the listener receives an ErrorVo with either the server's message and
 * status code, or the generic server-error string with code 0 when the reply is null or has no
 * message.
 */
package com.rentebex.request.billbook;

import android.text.TextUtils;

import com.rentebex.R;
import com.rentebex.controller.AppController;
import com.rentebex.controller.network.ApiRequest;
import com.rentebex.listeners.ResponseListener;
import com.rentebex.model.ErrorVo;
import com.rentebex.model.billbook.BillBookResponse;

import java.util.HashMap;

public class BillBookRequest {

    private ResponseListener<BillBookResponse> mVolleyResponseListener;

    public BillBookRequest(ResponseListener<BillBookResponse> responseListener) {
        this.mVolleyResponseListener = responseListener;
    }

    public void execute() {

        // Left empty, so no form fields are sent.
        HashMap<String, String> params = new HashMap<>();
        final ApiRequest request = new ApiRequest(getClass());
        request.post("https://payments.example/api/getBillBook", params);
        request.setCallback(BillBookResponse.class, new ApiRequest.ResponseCallback<BillBookResponse>() {

            @Override
            public void onSuccessfulResponse(BillBookResponse response) {
                if (response != null && response.isSuccess()) {
                    mVolleyResponseListener.onSuccessfulResponse(response);
                } else if (response != null && !TextUtils.isEmpty(response.getMessage())) {
                    // An unsuccessful reply with a non-empty message keeps the server's status
                    // code.
                    mVolleyResponseListener.onErrorResponse(response.getStatusCode(), new ErrorVo(response.getMessage()));
                } else {
                    // Falls back to the app's server-error string with status code 0.
                    mVolleyResponseListener.onErrorResponse(0, new ErrorVo(AppController.getInstance().getString(R.string.server_error)));
                }
            }

            @Override
            public void onErrorResponse(int statusCode, ErrorVo errorVO) {
                // ApiRequest failures are forwarded with their original status code.
                mVolleyResponseListener.onErrorResponse(statusCode, errorVO);
            }
        });
        request.execute();
    }
}
