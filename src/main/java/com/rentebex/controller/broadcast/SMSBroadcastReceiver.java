/*
 * Handles the SMS Retriever broadcast from Google Play services. On success it takes a 4- or
 * 6-digit code from the message text and passes it to the registered callback; on timeout it tells
 * the callback. Other actions and status codes are ignored. Any exception while handling is logged
 * to Crashlytics and not thrown.
 */
package com.rentebex.controller.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SMSBroadcastReceiver extends BroadcastReceiver {

    private OtpCallback otpCallback = null;

    public SMSBroadcastReceiver() {
        super();
    }

    public void setCallback(OtpCallback callback) {
        otpCallback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("com.google.android.gms.auth.api.phone.SMS_RETRIEVED".equals(intent.getAction())) {
            Bundle extras = intent.getExtras();
            Status status = null;
            if (extras != null) status = (Status) extras.get("com.google.android.gms.auth.api.phone.EXTRA_STATUS");
            if (status != null) {
                try {
                    switch (status.getStatusCode()) {
                        case CommonStatusCodes.SUCCESS:
                            // A null or empty message gives no callback. A message with no usable
                            // code gives the callback a null otp.
                            String message = (String) extras.get("com.google.android.gms.auth.api.phone.EXTRA_SMS_MESSAGE");
                            if (otpCallback != null && !TextUtils.isEmpty(message)) {
                                otpCallback.onOTPReceived(extractOtp(message));
                            }
                            break;
                        case CommonStatusCodes.TIMEOUT:
                            if (otpCallback != null) otpCallback.onOTPTimeOut();
                            break;
                    }
                } catch (Exception e) {
                    Crashlytics.logException(e);
                }
            }
        }
    }

    /**
     * used for extracting given OTP message
     * <p>
     * if length is not 4 or 6 skip it
     */
    private String extractOtp(String message) {
        // Matches runs of one to six digits from left to right, and a longer run splits into
        // pieces. Example: in "Code 12345 or 9876", 12345 is skipped for its length and 9876 is
        // returned. A seven-digit run returns its first six digits.
        Pattern pattern = Pattern.compile("[0-9]{1,6}");
        Matcher matcher = pattern.matcher(message);
        while (matcher.find()) {
            if (matcher.group().length() == 4 || matcher.group().length() == 6) {
                return matcher.group();
            }
        }
        return null;
    }

    public interface OtpCallback {

        void onOTPTimeOut();

        void onOTPReceived(String otp);
    }
}
