/*
 * Fetches personalised user data with a GET that sends no parameters, and maps the reply onto the
 * listener. Body status 200 and body status 202 both count as success and are handed on unchanged,
 * so a listener that treats them differently must read the code itself. Other codes become errors
 * with the body's message. A null body yields code 0 with server_error, and transport errors with
 * no message get error_something_wrong.
 */
package com.rentebex.account.verification;

import android.text.TextUtils;

import com.rentebex.R;
import com.rentebex.controller.AppController;
import com.rentebex.controller.network.ApiRequest;
import com.rentebex.listeners.ResponseListener;
import com.rentebex.model.ErrorVo;
import com.rentebex.model.user.userpersonalisedata.GetUserPersonaliseDataResponse;

public class PersonalisedDataRequest {
    private ResponseListener<GetUserPersonaliseDataResponse> mVolleyResponseListener;

    public PersonalisedDataRequest(ResponseListener<GetUserPersonaliseDataResponse> volleyResponseListener) {
        this.mVolleyResponseListener = volleyResponseListener;
    }

    public void execute() {
        ApiRequest request = new ApiRequest(getClass());
        request.get("https://api.service.example/v1/members/personalizeDataApi");
        request.setCallback(GetUserPersonaliseDataResponse.class, new ApiRequest.ResponseCallback<GetUserPersonaliseDataResponse>() {
            @Override
            public void onSuccessfulResponse(GetUserPersonaliseDataResponse response) {
                if (response != null) {
                    if (response.getStatusCode() == 200) {
                        mVolleyResponseListener.onSuccessfulResponse(response);
                    } else if (response.getStatusCode() == 202) {
                        mVolleyResponseListener.onSuccessfulResponse(response);
                    } else {
                        mVolleyResponseListener.onErrorResponse(response.getStatusCode(), new ErrorVo(response.getMessage()));
                    }
                } else {
                    mVolleyResponseListener.onErrorResponse(0, new ErrorVo(AppController.getInstance().getString(R.string.server_error)));
                }
            }
            @Override
            public void onErrorResponse(int httpStatusCode, ErrorVo errorVo) {
                // The passed ErrorVo is filled in place only when its message is empty; otherwise
                // the transport's text is kept.
                if (TextUtils.isEmpty(errorVo.getMessage()))
                    errorVo.setMessage(AppController.getInstance().getString(R.string.error_something_wrong));
                mVolleyResponseListener.onErrorResponse(httpStatusCode, errorVo);
            }
        });
        request.execute();
    }
}
