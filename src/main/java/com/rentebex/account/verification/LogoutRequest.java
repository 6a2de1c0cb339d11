/*
 * Posts an empty form to the logout endpoint. On any parsed reply it first notifies the optional
 * listener and then ends the local session through AppController.logout with an empty string. The
 * listener may be null, which is why both callbacks check it. On a transport error only the
 * listener is told, and the local session is left as it is.
 */
package com.rentebex.account.verification;

import com.rentebex.controller.AppController;
import com.rentebex.controller.network.ApiRequest;
import com.rentebex.listeners.ResponseListener;
import com.rentebex.model.BaseResponse;
import com.rentebex.model.ErrorVo;

import java.util.HashMap;

public class LogoutRequest {
    private ResponseListener<BaseResponse> mVolleyResponseListener;

    public LogoutRequest(ResponseListener<BaseResponse> volleyResponseListener) {
        this.mVolleyResponseListener = volleyResponseListener;
    }

    public void execute() {
        ApiRequest request = new ApiRequest(getClass());
        request.post("https://service.example/logoutApi", new HashMap<String, String>());
        request.setCallback(BaseResponse.class, new ApiRequest.ResponseCallback<BaseResponse>() {
            @Override
            public void onSuccessfulResponse(BaseResponse baseResponse) {
                if (mVolleyResponseListener != null) {
                    mVolleyResponseListener.onSuccessfulResponse(baseResponse);
                }
                // Runs after the listener is notified and whatever the body holds: there is no
                // isSuccess check, and it also runs for a null body.
                AppController.getInstance().logout("");
            }
            @Override
            public void onErrorResponse(int httpStatusCode, ErrorVo errorVo) {
                if (mVolleyResponseListener != null) {
                    mVolleyResponseListener.onErrorResponse(httpStatusCode, errorVo);
                }
            }
        });
        request.execute();
    }
}
