/*
 * Builds one Volley request per instance and turns its response body into the object type the
 * caller asked for. The constructor fills a header map from stored login and device data. One of
 * get, post, postJson or postBytes then creates the matching request object, wired to
 * handleSuccess and handleError. execute applies the retry policy and queues that request, so a
 * builder method must run first and setCallback must be called before a response arrives. Bodies
 * parsed through Gson also pass through handleStatusCode, which can log the user out, show a
 * dialog or withhold the callback. Parse and network failures go to ApiErrorLog and to the
 * callback's onErrorResponse.
 */
package com.rentebex.controller.network;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.rentebex.R;
import com.rentebex.analytics.CleverTapManager;
import com.rentebex.apilog.ApiErrorLog;
import com.rentebex.controller.ActivityLifecycleTracker;
import com.rentebex.controller.AppController;
import com.rentebex.controller.accountstatus.AccountStatusController;
import com.rentebex.controller.session.SessionManager;
import com.rentebex.enums.DialogType;
import com.rentebex.enums.HttpMethod;
import com.rentebex.enums.UserAccountStatus;
import com.rentebex.model.BaseResponse;
import com.rentebex.model.ErrorVo;
import com.rentebex.model.user.BaseErrorResponse;
import com.rentebex.utils.AppPreferences;
import com.rentebex.utils.DebugLogger;
import com.rentebex.utils.DeviceUtils;
import com.rentebex.view.activity.DialogActivity;
import com.rentebex.view.activity.session.UserLoggedOutActivity;
import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiRequest {

    /**
     * Passed to DefaultRetryPolicy in execute: 45 000 ms for the first attempt and one retry. With
     * a backoff multiplier of 1, Volley adds the whole current timeout again, so the retry waits
     * up to 90 000 ms.
     */
    private int timeoutMs = 45 * 1000;
    private int mMaxNumRetries = 1;
    private float backoffMultiplier = 1f;

    private String url;
    /**
     * Built once in the constructor and handed by reference to every request this instance
     * creates.
     */
    private HashMap<String, String> headers = new HashMap<>();
    /**
     * Appended as a query string by every builder method. It stays empty unless postBytes replaces
     * it, and a null replacement skips the appending.
     */
    private HashMap<String, String> params = new HashMap<>();
    /**
     * Form-encoded copy of the post body, read only by logRequest for error logs.
     */
    private String encodedParams;
    private HttpMethod httpMethod;

    /**
     * Copied from the request object inside each listener before handleSuccess or handleError
     * runs. It stays 0 when execute short-circuits before anything is sent.
     */
    private int mStatusCode;

    private ResponseCallback callback;
    private Class responseClass;
    /**
     * Consulted only when responseClass matches no earlier branch in handleSuccess, or when
     * responseClass is null.
     */
    private Type responseType;
    private RequestManager requestQueue = RequestManager.getInstance();
    /**
     * execute queues only the first non-null one in the order string, body, byte, json. If a
     * String-based builder and postJson both run on one instance, only the string request is sent.
     */
    private BodyStringRequest bodyRequest;
    private StringParamsRequest stringRequest;
    private MultipartRequest byteRequest;
    private JsonObjectStatusRequest jsonRequest;

    /**
     * Its simple name tags each queued request and labels debug logs. execute calls getSimpleName
     * on it without a null check, so a null class fails there.
     */
    private Class logClass;

    /**
     * handleSuccess passes the object type selected by responseClass, so T must agree with the
     * class given to setCallback.
     */
    public interface ResponseCallback<T> {
        void onSuccessfulResponse(T object);

        void onErrorResponse(int statusCode, ErrorVo error);
    }

    /**
     * Headers are read from preferences here, at construction, so login data stored afterwards is
     * not seen by this instance.
     */
    private ApiRequest() {
        initDefaultHeaders();
    }

    public ApiRequest(Class<? extends Object> logClass) {
        this();
        this.logClass = logClass;
    }

    /**
     * Sets the callback and the class in which the response must be parsed.
     *
     * @param responseClass, Class in which response must be parsed.
     * @param callback,      ResponseCallback containing listener for successful and unsuccessful response.
     */
    public void setCallback(Class responseClass, ResponseCallback callback) {
        // handleSuccess and handleError throw when no callback is set.
        this.callback = callback;
        this.responseClass = responseClass;
    }

    /**
     * Read only in execute, so it must be set before execute to take effect; the same holds for
     * setTimeoutMs.
     */
    public void setMaxNumRetries(int maxNumRetries) {
        this.mMaxNumRetries = maxNumRetries;
    }

    public void setTimeoutMs(int timeoutMs) {
        this.timeoutMs = timeoutMs;
    }

    /**
     * Appends the stored query params to url, logs it and creates a GET request with no form
     * params. Nothing is sent until execute.
     */
    public void get(String url) {
        if (params != null) {
            try {
                // On an encoding failure the exception is only logged and the URL is used without
                // params.
                url = NetworkChecker.appendParams(url, params);
            } catch (UnsupportedEncodingException e) {
                Crashlytics.logException(e);
            }
        }
        if (logClass != null)
            DebugLogger.logWarning(logClass, "GET : " + url);
        this.url = url;
        httpMethod = HttpMethod.GET;

        // Both listeners skip the callback for a cancelled request. They first copy the status
        // code the request recorded, if any, into mStatusCode.
        stringRequest = new StringParamsRequest(Request.Method.GET, headers, null, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (!stringRequest.isCanceled()) {
                    mStatusCode = stringRequest.getStatusCode();
                    handleSuccess(response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!stringRequest.isCanceled()) {
                    mStatusCode = stringRequest.getStatusCode();
                    handleError(error);
                }
            }
        });
    }

    /**
     * Sends params as the JSON body; only the instance's own query map, not the argument, is
     * appended to the URL. This builder writes no debug log line.
     */
    public void postJson(String url, JSONObject params) {
        if (this.params != null) {
            try {
                url = NetworkChecker.appendParams(url, this.params);
            } catch (UnsupportedEncodingException e) {
                Crashlytics.logException(e);
            }
        }
        this.url = url;
        httpMethod = HttpMethod.POST;

        final String finalUrl = url;
        // The success listener turns the JSONObject back into a string, so handleSuccess converts
        // it the same way as string responses.
        jsonRequest = new JsonObjectStatusRequest(Request.Method.POST, params, headers, finalUrl, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (!jsonRequest.isCanceled()) {
                    mStatusCode = jsonRequest.getStatusCode();
                    handleSuccess(response.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mStatusCode = jsonRequest.getStatusCode();
                handleError(error);
            }
        });
    }

    /**
     * Sends params as a form body. encodeParams runs on the map first, so it must not be null.
     */
    public void post(String api, @NonNull HashMap<String, String> params) {
        if (this.params != null) {
            try {
                api = NetworkChecker.appendParams(api, this.params);
            } catch (UnsupportedEncodingException e) {
                Crashlytics.logException(e);
            }
        }
        if (logClass != null)
            DebugLogger.logWarning(logClass, "POST : " + api);
        this.url = api;
        // Encoded here only for logRequest; Volley encodes the map again from getParams when it
        // sends the body.
        encodedParams = NetworkChecker.encodeParams(params);
        httpMethod = HttpMethod.POST;

        stringRequest = new StringParamsRequest(Request.Method.POST, headers, params, api, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (!stringRequest.isCanceled()) {
                    mStatusCode = stringRequest.getStatusCode();
                    handleSuccess(response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!stringRequest.isCanceled()) {
                    mStatusCode = stringRequest.getStatusCode();
                    handleError(error);
                }
            }
        });
    }

    /**
     * Replaces the instance's query map with params, so the same entries go into the URL and later
     * into logRequest's output.
     */
    public void postBytes(String url, byte[] bytes, HashMap<String, String> params) {
        this.params = params;
        if (this.params != null) {
            try {
                url = NetworkChecker.appendParams(url, this.params);
            } catch (UnsupportedEncodingException e) {
                Crashlytics.logException(e);
            }
        }
        if (logClass != null)
            DebugLogger.logWarning(logClass, "POST : " + url);
        this.url = url;
        httpMethod = HttpMethod.POST;

        // bytes become the multipart body, sent with the constructor's shared headers.
        byteRequest = new MultipartRequest(bytes, url, headers,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (!byteRequest.isCanceled()) {
                            mStatusCode = byteRequest.getStatusCode();
                            handleSuccess(response);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!byteRequest.isCanceled()) {
                    mStatusCode = byteRequest.getStatusCode();
                    handleError(error);
                }
            }
        });
    }

    /**
     * The docket takes precedence for authToken; without one, the login response's userAuth is
     * used, otherwise an empty string. Example: docket null and userAuth "abc" give authToken
     * "abc" and docket "".
     */
    private void initDefaultHeaders() {
        headers = new HashMap<>();

        AppPreferences.getDocket();

        String userAuthToken = "";

        if (AppPreferences.getLoginResponse() != null && !TextUtils.isEmpty(AppPreferences.getLoginResponse().getUserAuth())) {
            userAuthToken = AppPreferences.getLoginResponse().getUserAuth();
        }

        headers.put("authToken", AppPreferences.getDocket() != null ? AppPreferences.getDocket() : userAuthToken);
        headers.put("docket", AppPreferences.getDocket() != null ? AppPreferences.getDocket() : "");
        // Empty when no user data is stored, so requests without a user still send every header
        // key.
        headers.put("userId", AppPreferences.getUserData() != null ? String.valueOf(AppPreferences.getUserData().getUserId()) : "");
        headers.put("OAuth", "");
        headers.put("platform", "Android");
        headers.put("deviceType", Build.MANUFACTURER + " " + Build.MODEL);
        headers.put("deviceSize", DeviceUtils.getDeviceSize(AppController.getInstance()).getValue());
        headers.put("OSVersion", Build.VERSION.RELEASE);
        headers.put("deviceId", DeviceUtils.getDeviceId());
        headers.put("androidId", DeviceUtils.getAndroidId());
        headers.put("identifier", DeviceUtils.getStoredDeviceId());
        headers.put("countryCode", "62");
        headers.put("language", AppPreferences.getAppLanguage());
        headers.put("appVersion", "6.2.2");
    }

    /**
     * When the session timeout blocks APIs and this URL needs a session, nothing is queued. The
     * callback instead gets an empty ErrorVo and the current mStatusCode, 0 if no response has
     * arrived yet.
     */
    public void execute() {
        if (AppPreferences.isApiBlockedBySessionTimeout() && SessionManager.isSessionRequiredFor(url)) {
            if (callback != null) {
                callback.onErrorResponse(mStatusCode, new ErrorVo());
            }
            return;
        }
        // Every branch tags the request with the log class name and applies the same retry policy
        // before queueing.
        if (stringRequest != null) {
            stringRequest.setTag(logClass.getSimpleName());
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                    timeoutMs,
                    mMaxNumRetries,
                    backoffMultiplier));
            requestQueue.addToRequestQueue(stringRequest);
        } else if (bodyRequest != null) {
            bodyRequest.setTag(logClass.getSimpleName());
            bodyRequest.setRetryPolicy(new DefaultRetryPolicy(
                    timeoutMs,
                    mMaxNumRetries,
                    backoffMultiplier));
            requestQueue.addToRequestQueue(bodyRequest);
        } else if (byteRequest != null) {
            byteRequest.setTag(logClass.getSimpleName());
            byteRequest.setRetryPolicy(new DefaultRetryPolicy(
                    timeoutMs,
                    mMaxNumRetries,
                    backoffMultiplier));
            requestQueue.addToRequestQueue(byteRequest);
        } else if (jsonRequest != null) {
            jsonRequest.setTag(logClass.getSimpleName());
            jsonRequest.setRetryPolicy(new DefaultRetryPolicy(
                    timeoutMs,
                    mMaxNumRetries,
                    backoffMultiplier));
            requestQueue.addToRequestQueue(jsonRequest);
        } else
            throw new RuntimeException("Call GET/POST/PUT/DELETE functions before calling execute");
    }

    /**
     * Picks the conversion by testing responseClass, then responseType, against String, JSONObject
     * and JSONArray in turn. Any other class is parsed with Gson, and handleStatusCode runs only
     * on that responseClass path.
     */
    private void handleSuccess(String response) {
        if (logClass != null && response != null) {
            DebugLogger.logWarning(logClass, "                <-----------Success--------->"
                    + "\n" + response);
        }
        if (callback != null) {
            if (responseClass != null && responseClass == String.class) {
                callback.onSuccessfulResponse(response);

            } else if (responseType != null && responseType == new TypeToken<String>() {
            }.getType()) {
                callback.onSuccessfulResponse(response);

            } else if (responseClass != null && responseClass == JSONObject.class) {
                try {
                    JSONObject responseObject = new JSONObject(response);
                    callback.onSuccessfulResponse(responseObject);
                } catch (JSONException e) {
                    // A body that is not valid JSON is sent to the crash log and ApiErrorLog, then
                    // reported as a server error with the last status code.
                    Crashlytics.log(response);
                    Crashlytics.logException(e);
                    logRequest(response, e.getMessage());

                    callback.onErrorResponse(mStatusCode, new ErrorVo(AppController.getInstance().getString(R.string.server_error)));
                }

            } else if (responseType != null && responseType == new TypeToken<JSONObject>() {
            }.getType()) {
                try {
                    JSONObject responseObject = new JSONObject(response);
                    callback.onSuccessfulResponse(responseObject);
                } catch (JSONException e) {
                    Crashlytics.log(response);
                    Crashlytics.logException(e);
                    logRequest(response, e.getMessage());

                    callback.onErrorResponse(mStatusCode, new ErrorVo(AppController.getInstance().getString(R.string.server_error)));
                }

            } else if (responseClass != null && responseClass == JSONArray.class) {
                try {
                    JSONArray responseArray = new JSONArray(response);
                    callback.onSuccessfulResponse(responseArray);
                } catch (JSONException e) {
                    Crashlytics.log(response);
                    Crashlytics.logException(e);
                    logRequest(response, e.getMessage());

                    callback.onErrorResponse(mStatusCode, new ErrorVo(AppController.getInstance().getString(R.string.server_error)));
                }

            } else if (responseType != null && responseType == new TypeToken<JSONArray>() {
            }.getType()) {
                try {
                    JSONArray responseArray = new JSONArray(response);
                    callback.onSuccessfulResponse(responseArray);
                } catch (JSONException e) {
                    Crashlytics.log(response);
                    Crashlytics.logException(e);
                    logRequest(response, e.getMessage());

                    callback.onErrorResponse(mStatusCode, new ErrorVo(AppController.getInstance().getString(R.string.server_error)));
                }

            } else if (responseClass != null) {

                try {
                    // Parsing comes before handleStatusCode, so a body that Gson rejects is
                    // reported as a server error and its status is never checked.
                    Object parsedObject = new Gson().fromJson(response, responseClass);
                    // When handleStatusCode returns true, the callback receives neither a success
                    // nor an error.
                    if (!handleStatusCode(response))
                        callback.onSuccessfulResponse(parsedObject);
                } catch (JsonSyntaxException e) {
                    Crashlytics.log(response);
                    Crashlytics.logException(e);
                    logRequest(response, e.getMessage());

                    callback.onErrorResponse(mStatusCode, new ErrorVo(AppController.getInstance().getString(R.string.server_error)));
                }
            } else {

                // Reached only when responseClass is null; Gson then parses into responseType.
                try {
                    Object parsedObject = new Gson().fromJson(response, responseType);
                    callback.onSuccessfulResponse(parsedObject);
                } catch (JsonSyntaxException e) {
                    Crashlytics.log(response);
                    Crashlytics.logException(e);
                    logRequest(response, e.getMessage());

                    callback.onErrorResponse(mStatusCode, new ErrorVo(AppController.getInstance().getString(R.string.server_error)));
                }
            }
        } else {
            throw new RuntimeException("Response callback not implemented");
        }
    }

    /**
     * Builds a one-line diagnostic such as "NetworkTimeMs =>120 :: Error =>… :: Message =>… ::
     * statusCode => 500". It logs that with a null body, then passes ErrorHandler's ErrorVo to the
     * callback.
     */
    private void handleError(@Nullable VolleyError volleyError) {
        if (callback != null) {
            String message = "";
            if (volleyError != null) {
                message = "NetworkTimeMs =>" + volleyError.getNetworkTimeMs() + " :: Error =>" + volleyError.toString() + " :: Message =>" + volleyError.getMessage();
                if (volleyError.networkResponse != null)
                    message = message + " :: statusCode => " + volleyError.networkResponse.statusCode;
            }
            logRequest(null, message);

            ErrorVo errorVO = ErrorHandler.toErrorVo(volleyError);
            if (errorVO != null)
                callback.onErrorResponse(mStatusCode, errorVO);
        } else {
            throw new RuntimeException("Response callback not implemented");
        }
    }

    /**
     * Checks the status code of the response and shows the maintenance or logout dialog where needed.
     *
     * @return true if the response must not be passed on to the callback
     */
    private boolean handleStatusCode(String response) {
        // Reads statusCode from the body's own JSON, not from the HTTP status line.
        Gson gson = new Gson();
        try {
            final BaseResponse baseResponse = gson.fromJson(response, BaseResponse.class);

            int statusCode = baseResponse.getStatusCode();

            // 221 shows the maintenance dialog only when no user is stored. It returns false, so
            // the parsed object still reaches the callback.
            if (statusCode == 221) {
                String message = baseResponse.getMessage();
                if (AppPreferences.getUserData() == null) { // If user is not logged in
                    showMaintenanceDialog(message);
                }
                return false;
            } else if (statusCode == 222) {
                String message = baseResponse.getMessage();
                if (TextUtils.isEmpty(message))
                    message = extractErrorMessage(response);

                final String reason = "Fraud";
                notifyUserLoggedOut(reason);
                showLogoutDialog(message, true, reason);
                return true;
            } else if (statusCode == 401) {
                // Unauthorised access.
                notifyUserLoggedOut("Authentication Failed");
                showLogoutDialog(AppController.getInstance().getString(R.string.authentication_error), false, "ForcedLogout");
                return true;
            } else if (statusCode == 403) {
                notifyUserLoggedOut("Authentication Failed");
                showLogoutDialog(AppController.getInstance().getString(R.string.authentication_error), false, "Logout");
            } else {
                // For other codes the body is parsed again as BaseErrorResponse. If its data asks
                // for logout, the dialog shows with the reason mapped from its status, or empty
                // when no status matches; execution then continues below.
                BaseErrorResponse errorResponse = gson.fromJson(response, BaseErrorResponse.class);

                if (errorResponse != null && errorResponse.getData() != null && errorResponse.getData().shouldLogOutUser()) {
                    final UserAccountStatus status = AccountStatusController.getInstance().getAccountStatusByCode(errorResponse.getData().getStatus());
                    showLogoutDialog(errorResponse.getData().getResponseMessage(), true, status != null ? status.getLoggedOutReason() : "");
                }
            }
        } catch (Exception e) {
            Crashlytics.log(response);
            Crashlytics.logException(e);
        }
        // Whatever the status code, a body whose "error" field equals the server authentication
        // error string logs out with reason Logout and withholds the callback.
        String error = extractErrorMessage(response);
        if (!TextUtils.isEmpty(error) && error.equals(AppController.getInstance().getString(R.string.server_authentication_error))) {
            showLogoutDialog("", false, "Logout");
            return true;
        }
        return false;
    }

    /**
     * Returns the top-level "error" string, or empty when the field is absent or the body is not a
     * JSON object. For example, {"error":"x"} gives "x" and [] gives "".
     */
    private String extractErrorMessage(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.has("error")) {
                return jsonObject.getString("error");
            }
        } catch (Exception ex) {
            Crashlytics.log(response);
            Crashlytics.logException(ex);
        }
        return "";
    }

    private void showLogoutDialog(final String message, final boolean openInputNumberModel, final String reason) {
        // The phone number is read before logout runs, and the logout itself happens before the
        // checks below. The session is therefore cleared even when no dialog opens.
        String phoneNumber = AppPreferences.getUserData() != null ? AppPreferences.getUserData().getUserPhone() : null;
        AppController.getInstance().logout(reason);
        if (isUserLoggedOutScreen() || phoneNumber == null) {
            // If logged out user screen is already being displayed, or an earlier response logged
            // the user out and showed this dialog, return.
            return;
        }

        // Falls back to the application context when no activity is tracked. Android needs
        // FLAG_ACTIVITY_NEW_TASK to start an activity from a non-activity context.
        Context context = ActivityLifecycleTracker.getInstance().getCurrentActivity() != null ? ActivityLifecycleTracker.getInstance().getCurrentActivity() : AppController.getInstance();
        Intent intent = new Intent(context, DialogActivity.class);
        if (context == AppController.getInstance()) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra(DialogType.class.getSimpleName(), DialogType.LOGOUT);
        intent.putExtra("dialog_message", message);
        intent.putExtra("should_open_input_number_model", openInputNumberModel);
        intent.putExtra("reason", reason);
        intent.putExtra("user_phone_number", phoneNumber);
        context.startActivity(intent);
    }

    /**
     * Repeats the caller's no-user check, so this dialog opens only while no user is stored.
     */
    private void showMaintenanceDialog(final String message) {
        if (AppPreferences.getUserData() == null) {
            Context context = ActivityLifecycleTracker.getInstance().getCurrentActivity() != null ? ActivityLifecycleTracker.getInstance().getCurrentActivity() : AppController.getInstance();
            Intent intent = new Intent(context, DialogActivity.class);
            if (context == AppController.getInstance()) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            intent.putExtra(DialogType.class.getSimpleName(), DialogType.MAINTENANCE);
            intent.putExtra("dialog_message", message);
            intent.putExtra("should_open_input_number_model", false);
            context.startActivity(intent);
        }
    }

    private void notifyUserLoggedOut(String reason) {
        CleverTapManager.getInstance().onUserLoggedOut(reason);
    }

    /**
     * Skipped when logClass is null or ApiErrorLog, so requests tagged with ApiErrorLog produce no
     * further error-log entries.
     */
    private void logRequest(String response, String error) {
        if (logClass != null && logClass != ApiErrorLog.class) {
            new ApiErrorLog(url,
                    httpMethod.name(),
                    params != null ? params.toString() : null,
                    encodedParams,
                    headers.toString(),
                    response,
                    error,
                    mStatusCode).execute();
        }
    }

    /**
     * Looks only at the foreground activity reported by ActivityLifecycleTracker.
     */
    public boolean isUserLoggedOutScreen() {
        if (ActivityLifecycleTracker.getInstance().getCurrentActivity() instanceof UserLoggedOutActivity) {
            // If logged out user screen is already being displayed, return.
            return true;
        }
        return false;
    }
}
