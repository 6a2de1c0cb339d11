/*
 * Sets the auto-debit opt status for one idpel value. execute puts idpel and the boolean into a
 * JSON body and posts it through ApiRequest. On success it calls the listener and then dispatches
 * result code 1033 with null data through the ActivityResultHandler singleton. Error outcomes go
 * to the listener only, either with the server's message and status code or with the generic
 * server-error string and code 0.
 */
package com.rentebex.request.autodebit;

import android.text.TextUtils;

import com.rentebex.R;
import com.rentebex.controller.AppController;
import com.rentebex.controller.activityresult.ActivityResultHandler;
import com.rentebex.controller.network.ApiRequest;
import com.rentebex.listeners.ResponseListener;
import com.rentebex.model.ErrorVo;
import com.rentebex.model.autodebit.AutoDebitStatusResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class AutoDebitStatusRequest {

    private String idpel;
    /**
     * Written into the JSON as a boolean value under "optStatus", not as text.
     */
    private boolean status;
    private ResponseListener<AutoDebitStatusResponse> mVolleyResponseListener;

    public AutoDebitStatusRequest(String idpel, boolean status, ResponseListener<AutoDebitStatusResponse> volleyResponseResolver) {
        this.idpel = idpel;
        this.status = status;
        mVolleyResponseListener = volleyResponseResolver;
    }

    public void execute() {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("idpel", idpel);
            jsonObject.put("optStatus", status);
        } catch (JSONException e) {
            // Only printed; the body is posted with any keys that were added before the failure.
            e.printStackTrace();
        }

        final ApiRequest request = new ApiRequest(getClass());
        request.postJson("https://payments.example/api/autodebits/updateStatus", jsonObject);
        request.setCallback(AutoDebitStatusResponse.class, new ApiRequest.ResponseCallback<AutoDebitStatusResponse>() {

            @Override
            public void onSuccessfulResponse(AutoDebitStatusResponse response) {
                if (response != null && response.isSuccess()) {
                    mVolleyResponseListener.onSuccessfulResponse(response);
                    // The dispatch runs only on success, and only after the listener's success
                    // method returns. Neither error path dispatches anything.
                    ActivityResultHandler.getInstance().dispatchResult(1033, null);
                } else if (response != null && !TextUtils.isEmpty(response.getMessage())) {
                    // An unsuccessful reply with a message keeps the server's status code and
                    // text.
                    mVolleyResponseListener.onErrorResponse(response.getStatusCode(), new ErrorVo(response.getMessage()));
                } else {
                    // Covers a null reply and an unsuccessful reply with an empty or null message.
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
