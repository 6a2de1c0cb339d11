/*
 * Performs one HTTP call off the UI thread and reports the result to a ResponseCallback tagged
 * with requestCode. execute stores the activity, url, body and progress flag in fields and then
 * starts a new RequestTask, which reads those fields. setMessage must therefore come before
 * execute to change the loader text. On the UI thread the response is routed by status code:
 * success codes and 401 go to onSuccess, and 500 and null go to onFailure. Any other code triggers
 * a connectivity check and then onFailure. A body containing the server's authentication-error
 * text logs out a stored user instead of calling back.
 */
package com.rentebex.api2;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.rentebex.R;
import com.rentebex.analytics.CleverTapManager;
import com.rentebex.controller.ActivityLifecycleTracker;
import com.rentebex.controller.AppController;
import com.rentebex.enums.DialogType;
import com.rentebex.model.ResponseData;
import com.rentebex.network.ApiClient;
import com.rentebex.network.ResponseCallback;
import com.rentebex.utils.AppPreferences;
import com.rentebex.view.activity.BaseActivity;
import com.rentebex.view.activity.DialogActivity;
import com.crashlytics.android.Crashlytics;

public class ApiRequest {

    private ResponseCallback<ResponseData> callback;
    private String url = null;
    private String token;
    /**
     * The default is always overwritten by the constructor. The value is passed back untouched in
     * every callback so one callback can tell requests apart.
     */
    private int requestCode = 1;
    private RequestTask requestTask = null;

    private Activity activity;
    /**
     * Selects the verb in doInBackground. Values outside 1..5 make the task return null, which
     * ends in onFailure(null, requestCode).
     */
    private int requestType;
    private String message;
    private boolean showProgress;

    public ApiRequest(ResponseCallback<ResponseData> callback, int requestCode, int requestType) {
        this.callback = callback;
        this.requestCode = requestCode;
        this.requestType = requestType;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * appendString becomes the request body for the write verbs. Each call creates a fresh task
     * and replaces the stored reference, which handleResponse cancels.
     */
    public void execute(Activity activity, String url, String appendString, boolean showProgress) {
        this.activity = activity;
        this.url = url;
        token = appendString;
        this.showProgress = showProgress;
        requestTask = new RequestTask();
        requestTask.execute();
    }

    private class RequestTask extends AsyncTask<String, Integer, ResponseData> {
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            if (showProgress) {
                // Runs on the UI thread before the background work starts. A null or empty message
                // falls back to the app's loading string.
                progressDialog = ProgressDialog.show(getActivity(), "", TextUtils.isEmpty(message) ? AppController.getInstance().getString(R.string.loader_loading) : message);
            }
        }

        /**
         * Verb mapping: 1 is GET, 2 and 5 are POST, 3 is PUT and 4 is DELETE. For https urls, type
         * 2 uses postSecure while type 5 uses postHttps.
         */
        protected ResponseData doInBackground(String... params) {
            try {
                switch (requestType) {
                    case 1:
                        if (!url.contains("https://")) {
                            return ApiClient.get(url);
                        } else {
                            return ApiClient.getHttps(url);
                        }

                    case 2:
                        if (!url.contains("https://")) {
                            return ApiClient.post(url, token);
                        } else {
                            return ApiClient.postSecure(url, token);
                        }

                    case 3:
                        if (!url.contains("https://")) {
                            return ApiClient.put(url, token);
                        } else {
                            return ApiClient.putHttps(url, token);
                        }

                    case 4:
                        if (!url.contains("https://")) {
                            return ApiClient.delete(url, token);
                        } else {
                            return ApiClient.deleteHttps(url, token);
                        }

                    case 5:
                        if (!url.contains("https://")) {
                            return ApiClient.post(url, token);
                        } else {
                            return ApiClient.postHttps(url, token);
                        }
                }
            } catch (Exception e) {
                // Any exception from the client becomes a ResponseData carrying only the exception
                // message. It then goes through handleResponse like a normal reply and is routed
                // by whatever response code it holds.
                e.printStackTrace();
                ResponseData response = new ResponseData();
                response.setErrorMessage(e.getMessage());
                return response;
            }
            // Reached only when requestType matches no case.
            return null;
        }

        @Override
        protected void onPostExecute(ResponseData response) {
            handleResponse(response);
        }

        protected void handleResponse(ResponseData response) {
            // Cancels the task that just finished before the callbacks run.
            requestTask.cancel(true);
            if (response != null) {
                switch (response.getResponseCode()) {
                    case 500:
                        callback.onFailure(response, requestCode);
                        break;

                    case 200:
                    case 201:
                    case 204:
                        // If the body holds the authentication-error string, neither callback
                        // fires. With a stored user, the code logs a logout event and logs out.
                        // For example, a 200 reply with that text and no stored user produces no
                        // callback at all.
                        if (response.getResponse().contains(AppController.getInstance().getString(R.string.server_authentication_error))) {
                            if (AppPreferences.getUserData() != null) {
                                logLogoutEvent("Authentication Failed");
                                logoutUser();
                            }
                        } else {
                            callback.onSuccess(response, requestCode);
                        }
                        break;

                    // Handled the same way as the success codes. A 401 body without the error
                    // string is delivered through onSuccess.
                    case 401:
                        if (response.getResponse().contains(AppController.getInstance().getString(R.string.server_authentication_error))) {
                            if (AppPreferences.getUserData() != null) {
                                logLogoutEvent("Authentication Failed");
                                logoutUser();
                            }
                        } else {
                            callback.onSuccess(response, requestCode);
                        }
                        break;

                    default:
                        // Any other status, such as 404, first asks a BaseActivity to check
                        // connectivity. It then reports failure with a null response.
                        notifyActivityError();
                        callback.onFailure(null, requestCode);
                        break;
                }
            } else {
                callback.onFailure(null, requestCode);
            }
            // The dialog is dismissed after the callbacks and left alone if the activity is
            // finishing. Any exception, including a null activity, is logged to Crashlytics, and
            // the reference is cleared in every case.
            try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    if (!getActivity().isFinishing())
                        progressDialog.dismiss();
                }
            } catch (IllegalArgumentException e) {
                Crashlytics.logException(e);
            } catch (Exception e) {
                Crashlytics.logException(e);
            } finally {
                progressDialog = null;
            }
        }
    }

    /**
     * Falls back to the lifecycle tracker's current activity and caches it, so later calls return
     * the same activity even after it finishes.
     */
    public Activity getActivity() {
        if (activity == null) {
            activity = ActivityLifecycleTracker.getInstance().getCurrentActivity();
        }
        return activity;
    }

    /**
     * Clears the session first, then opens the logout dialog. FLAG_ACTIVITY_NEW_TASK is added only
     * when starting from the application context, because Android requires it outside an Activity.
     * The dialog type is passed under DialogType's simple class name.
     */
    private void logoutUser() {
        AppController.getInstance().logout("");
        Context context = getActivity() != null ? getActivity() : AppController.getInstance();
        Intent logoutIntent = new Intent(context, DialogActivity.class);
        if (!(context instanceof Activity)) {
            logoutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        logoutIntent.putExtra(DialogType.class.getSimpleName(), DialogType.LOGOUT);
        context.startActivity(logoutIntent);
    }

    /**
     * Only activities extending BaseActivity get the connectivity check. Others are skipped
     * silently.
     */
    private void notifyActivityError() {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).checkConnectivity();
        }
    }

    private void logLogoutEvent(String event) {
        CleverTapManager.getInstance().onUserLoggedOut(event);
    }
}
