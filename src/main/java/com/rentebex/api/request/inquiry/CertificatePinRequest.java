/*
 * Posts a fixed key and secret pair to a pinning endpoint, stores the raw reply through
 * AppPreferences and hands the parsed CertificateResponse to a CertificateListener. A transport
 * failure and any exception while parsing, storing or notifying both go through handleFailure.
 * handleFailure logs the attempt and re-runs execute until retryCount reaches 2, so there are at
 * most two attempts before bubbleupError reports the generic server error. retryCount lives on the
 * instance and nothing resets it after a success.
 */
package com.rentebex.api.request.inquiry;

import android.app.Activity;

import com.android.volley.Request;
import com.rentebex.R;
import com.rentebex.network.ResponseCallback;
import com.rentebex.apilog.ApiErrorLog;
import com.rentebex.api2.ApiRequest;
import com.rentebex.listeners.CertificateListener;
import com.rentebex.model.ResponseData;
import com.rentebex.model.certificate.CertificateResponse;
import com.rentebex.utils.AppPreferences;
import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class CertificatePinRequest {
    private Activity mActivity;
    private CertificateListener listener;
    private JSONObject credentials;
    /**
     * Counts attempts so far: it starts at 1 and rises once per retry, and handleFailure stops
     * retrying once it is 2 or more.
     */
    private int retryCount;

    public CertificatePinRequest(Activity activity, CertificateListener listener) {
        this.credentials = new JSONObject();
        this.mActivity = activity;
        this.listener = listener;
        retryCount = 1;
    }

    public void execute() {

        try {
            // Rebuilt on every call, so a retry sends a fresh body and logFailure always logs the
            // body of the latest attempt.
            credentials = new JSONObject();
            credentials.put("userkey", "YOUR_USER_KEY");
            credentials.put("usersecret", "YOUR_USER_SECRET");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        new ApiRequest(new ResponseCallback<ResponseData>() {

            @Override
            public void onSuccess(ResponseData data, int responseCode) {

                Gson gson = new Gson();
                CertificateResponse response = null;
                try {
                    response = gson.fromJson(data.getResponse(), CertificateResponse.class);
                    // The raw reply is stored before the listener runs, so an exception thrown
                    // inside the listener also ends in handleFailure and causes a retry.
                    AppPreferences.setCertificateResponse(data.getResponse());

                    listener.onSuccessListener(response);
                } catch (Exception e) {
                    Crashlytics.logException(e);
                    handleFailure(data);
                }
            }

            @Override
            public void onFailure(ResponseData data, int responseCode) {
                handleFailure(data);
            }
        },Request.Method.POST,5).execute(mActivity, "https://ping.payments-id.example/sha256ping", credentials.toString(), false);
    }

    // Logs the failure and retries once before reporting the error
    private void handleFailure(ResponseData data)
    {
        // With no listener there is nobody to report to, so neither logging nor retrying happens.
        if(listener == null)
            return;

        logFailure(data);

        // For example, on the first failure retryCount is 1, passes this check, becomes 2 and
        // execute runs again; on the second failure 2 >= 2, so the error is reported instead.
        if(retryCount >= 2)
        {
            bubbleupError();
            return;
        }

        retryCount++;

        execute();
    }

    private void bubbleupError()
    {
        CertificateResponse response = new CertificateResponse();
        response.setErrorMessage(mActivity.getString(R.string.server_error));
        listener.onErrorListener(response);
    }

    private void logFailure(ResponseData data)
    {
        // If building or sending the error log throws, the same message text is written to the
        // crash reporter instead; the null check keeps that fallback from failing on a missing
        // data object.
        try {
            new ApiErrorLog("https://ping.payments-id.example/sha256ping",
                    "POST",
                    credentials.toString(),
                    "",
                    "",
                    data.getErrorMessage()+"::"+ data.getResponseCode()+"::"+data.getResponse(),
                    "",
                    data.getResponseCode()).execute();
        } catch (Exception e) {
            if(data != null)
                Crashlytics.log(data.getErrorMessage()+"::"+ data.getResponseCode()+"::"+data.getResponse());
            Crashlytics.logException(e);
        }
    }
}
