/*
 * Supplies the texts of a verification screen for each verification kind, resolving string
 * resource ids through the AppController singleton. Each constant also holds one mutable
 * VerificationTypeData. Callers fill it in through getData, and getToolbarTitle reads it to put a
 * phone number in the title.
 */
package com.rentebex.enums;

import android.text.TextUtils;

import androidx.annotation.StringRes;

import com.rentebex.R;
import com.rentebex.controller.AppController;
import com.rentebex.model.sso.VerificationTypeData;
import com.rentebex.utils.AppPreferences;
import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;

public enum VerificationType {
    DELETE_ACCOUNT(R.string.toolbar_title_verification, R.string.verify_otp_message, R.string.verify_otp_timer, R.string.verify_otp_timer_index_of),
    PASS_CODE(R.string.toolbar_title_verification, R.string.verify_text1, 0, R.string.verify_otp_timer_index_of),;

    private int toolbarTitleId;
    private int primaryMessageId;
    private int secondaryMessageId;
    private int counterIndexOfId;
    /**
     * This is created once per constant, so every caller of the same constant shares and
     * overwrites this one instance.
     */
    private VerificationTypeData data = new VerificationTypeData();

    VerificationType(@StringRes int toolbarTitle, @StringRes int primaryMessage, @StringRes int secondaryMessage, @StringRes int counterIndexOfMessage) {
        this.toolbarTitleId = toolbarTitle;
        this.primaryMessageId = primaryMessage;
        this.secondaryMessageId = secondaryMessage;
        this.counterIndexOfId = counterIndexOfMessage;
    }

    public VerificationTypeData getData() {
        return data;
    }

    public String getPrimaryMessage() {
        return AppController.getInstance().getString(primaryMessageId);
    }

    public String getSecondaryMessage() {
        return AppController.getInstance().getString(secondaryMessageId);
    }

    public String getCounterIndexOf() {
        return AppController.getInstance().getString(counterIndexOfId);
    }

    /**
     * Uses the phone number in data when present, otherwise the stored user's phone, otherwise an
     * empty string, and formats it into the title resource. Any exception is logged to Crashlytics
     * with the data and the stored user as JSON, and the plain verification title is returned
     * formatted with an empty string.
     */
    public String getToolbarTitle() {
        try {
            String phoneNumber = TextUtils.isEmpty(data.getPhoneNumber()) ? (AppPreferences.getUserData() != null && !TextUtils.isEmpty(AppPreferences.getUserData().getUserPhone()) ? AppPreferences.getUserData().getUserPhone() : "") : data.getPhoneNumber();
            return String.format(AppController.getInstance().getString(toolbarTitleId), phoneNumber);
        } catch (Exception e) {
            Crashlytics.log("VerificationType : " + name() + "\n VerificationTypeData : " + (new Gson().toJson(data)) + "\n UserData if logged in : " + (new Gson().toJson(AppPreferences.getUserData())));
            Crashlytics.logException(e);
            return String.format(AppController.getInstance().getString(R.string.toolbar_title_verification), "");
        }
    }
}
