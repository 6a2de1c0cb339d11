// Stand-in for Play services auth-api-phone (the Play services APK is not on this host): the SMS
// retriever that broadcasts SMS_RETRIEVED_ACTION when the OTP message arrives (SmsRetrieverClient).
package com.google.android.gms.auth.api.phone;

import android.content.Context;

/**
 * EXTRA_STATUS and EXTRA_SMS_MESSAGE are not declared here, unlike Play services' SmsRetriever.
 */
public final class SmsRetriever {

    public static final String SMS_RETRIEVED_ACTION = "com.google.android.gms.auth.api.phone.SMS_RETRIEVED";
    /** The permission that Play services holds and sends SMS_RETRIEVED_ACTION with. */
    public static final String SEND_PERMISSION = "com.google.android.gms.auth.api.phone.permission.SEND";

    private SmsRetriever() {
    }

    public static SmsRetrieverClient getClient(Context context) {
        return new SmsRetrieverClient(context);
    }
}
