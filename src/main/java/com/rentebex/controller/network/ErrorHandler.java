/*
 * Turns a Volley error into the ErrorVo that ApiRequest hands to its callback, and opens a server
 * error dialog when a response carried a body. Most messages are read from string resources once,
 * when the class loads, through the application instance.
 */
package com.rentebex.controller.network;

import android.content.Intent;

import com.android.volley.NoConnectionError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.rentebex.R;
import com.rentebex.controller.AppController;
import com.rentebex.controller.ActivityLifecycleTracker;
import com.rentebex.enums.DialogType;
import com.rentebex.model.ErrorVo;
import com.rentebex.view.activity.DialogActivity;

public class ErrorHandler {

    private static String TAG = ErrorHandler.class.getSimpleName();

    public static String noInternetMessage = AppController.getInstance().getString(R.string.no_internet);

    private static String sslErrorMessage = AppController.getInstance().getString(R.string.ssl_handshake_fail_error_message);

    private static String genericErrorMessage = AppController.getInstance().getString(R.string.error_something_wrong);

    private static String TIMEOUT = AppController.getInstance().getString(R.string.timeout_error);

    /**
     * A connection error gets code 1002, with the SSL message when its text mentions
     * SSLHandshakeException and the generic one otherwise. A timeout gets code 1003. Every other
     * error falls through to a generic message with no code set.
     */
    public static ErrorVo toErrorVo(VolleyError volleyError) {
        ErrorVo errorObject = null;
        if (volleyError instanceof NoConnectionError) {
            errorObject = new ErrorVo();
            errorObject.setStatusCode(1002);
            errorObject.setMessage(volleyError.getMessage().contains("SSLHandshakeException") ? sslErrorMessage : genericErrorMessage);
            return errorObject;
        } else if (volleyError instanceof TimeoutError) {
            errorObject = new ErrorVo();
            errorObject.setStatusCode(1003);
            errorObject.setMessage(AppController.getInstance().getString(R.string.timeout_error));
            return errorObject;
        } else {
            // Only an error whose response carries a body opens the dialog; the caller still
            // receives the generic ErrorVo afterwards.
            if (volleyError.networkResponse != null) {
                if (volleyError.networkResponse.data != null) {
                    showServerErrorDialog();
                }
            }
        }
        errorObject = new ErrorVo();
        errorObject.setMessage(AppController.getInstance().getString(R.string.error_something_wrong));
        return errorObject;
    }

    private static void showServerErrorDialog() {
        // The current tracked activity serves both as the intent's context and as the activity
        // that starts it.
        Intent intent = new Intent(ActivityLifecycleTracker.getInstance().getCurrentActivity(), DialogActivity.class);
        intent.putExtra(DialogType.class.getSimpleName(), DialogType.SERVER_ERROR);
        ActivityLifecycleTracker.getInstance().getCurrentActivity().startActivity(intent);
    }
}
