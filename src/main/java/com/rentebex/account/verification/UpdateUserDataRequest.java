/*
 * Updates the current user's profile on the server and, on success, replaces the stored user data
 * with the server's reply. The constructor takes the name, email and language. Primary email and
 * bill-book opt status are set through optional setters, which must be called before execute for
 * those values to be sent. Each field is sent only when it is non-empty. User type and favourite
 * category code come from the stored user defaults rather than from this object. Failures in the
 * reply reach the listener with the localized server_error message.
 */
package com.rentebex.account.verification;

import android.text.TextUtils;

import com.rentebex.R;
import com.rentebex.controller.AppController;
import com.rentebex.controller.network.ApiRequest;
import com.rentebex.listeners.ResponseListener;
import com.rentebex.model.ErrorVo;
import com.rentebex.model.User;
import com.rentebex.utils.AppPreferences;
import com.crashlytics.android.Crashlytics;

import java.util.HashMap;

public class UpdateUserDataRequest {
    private String userEmail;
    private String userName;
    private String userLanguage;

    private String primaryEmail;
    private String billBookOptStatus;

    private ResponseListener<User> mVolleyResponseListener;

    /**
     * Any of these three strings may be empty or null; such fields are left out of the request
     * rather than sent blank.
     */
    public UpdateUserDataRequest(String name, String userEmail, String language,  ResponseListener<User> responseListener) {
        this.userName = name;
        this.userEmail = userEmail;
        this.userLanguage = language;
        this.mVolleyResponseListener = responseListener;
    }

    public void setPrimaryEmail(String primaryEmail) {
        this.primaryEmail = primaryEmail;
    }

    public void setBillBookOptStatus(String billBookOptStatus) {
        this.billBookOptStatus = billBookOptStatus;
    }

    public void execute() {
        HashMap<String, String> params = new HashMap<>();
        try {
            // An exception anywhere in this block, such as missing user data or missing defaults,
            // stops further fields from being added. Whatever was already put is still sent.
            params.put("userId", String.valueOf(AppPreferences.getUserData().getUserId()));
            if (!TextUtils.isEmpty(userEmail)) params.put("userEmail", userEmail);
            if (!TextUtils.isEmpty(primaryEmail)) params.put("primaryEmail", primaryEmail);
            if (!TextUtils.isEmpty(userLanguage)) params.put("userLanguage", userLanguage);
            if (!TextUtils.isEmpty(userName)) params.put("name", userName);

            if (!TextUtils.isEmpty(AppPreferences.getUserDefault().getUserType())) params.put("userType", AppPreferences.getUserDefault().getUserType());
            if (!TextUtils.isEmpty(AppPreferences.getUserDefault().getFavCategoryCode())) params.put("favCategoryCode", AppPreferences.getUserDefault().getFavCategoryCode());
            if (!TextUtils.isEmpty(billBookOptStatus)) params.put("billBookOptStatus", billBookOptStatus);
        } catch (Exception e) {
            e.printStackTrace();
        }

        ApiRequest apiRequest = new ApiRequest(getClass());
        apiRequest.post("https://www.service.example/updateUserDataApi", params);
        apiRequest.setCallback(User.class, new ApiRequest.ResponseCallback<User>() {
            @Override
            public void onSuccessfulResponse(User response) {
                try {
                    if (response != null && response.isSuccess()) {
                        // The user is stored before the listener is notified, so the listener's
                        // callback already sees the updated user in AppPreferences.
                        AppPreferences.setUserData(response);

                        if (mVolleyResponseListener != null) mVolleyResponseListener.onSuccessfulResponse(response);
                    } else {
                        // Covers both a null body and a body whose isSuccess is false; both report
                        // status 0.
                        if (mVolleyResponseListener != null)
                            mVolleyResponseListener.onErrorResponse(0, new ErrorVo(AppController.getInstance().getString(R.string.server_error)));
                    }
                } catch (Exception e) {
                    Crashlytics.log(response.toString());
                    Crashlytics.logException(e);
                    e.printStackTrace();

                    if (mVolleyResponseListener != null)
                        mVolleyResponseListener.onErrorResponse(0, new ErrorVo(AppController.getInstance().getString(R.string.server_error)));
                }
            }

            @Override
            public void onErrorResponse(int statusCode, ErrorVo errorVo) {
                // Transport and server errors are forwarded unchanged, and the stored user data is
                // left as it was.
                if (mVolleyResponseListener != null) mVolleyResponseListener.onErrorResponse(statusCode, errorVo);
            }
        });
        apiRequest.execute();
    }
}
