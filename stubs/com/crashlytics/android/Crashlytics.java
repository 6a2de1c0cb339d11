// Stand-in for the Crashlytics (Fabric) crash-reporting client (not served on Maven Central):
// the hosted crash-report service is not rebuilt, so log lines and caught exceptions go to android.util.Log.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {
    private static final String TAG = "Crashlytics";

    /**
     * Goes to logcat here; Crashlytics keeps it for the next report instead.
     */
    public static void log(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void logException(Throwable throwable) {
        Log.w(TAG, "logException", throwable);
    }
}
