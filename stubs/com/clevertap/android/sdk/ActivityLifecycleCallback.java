// Stand-in for the CleverTap Android SDK 3.x (not served on Maven Central): the SDK's lifecycle hook; the hosted session tracking is not rebuilt, so it only notes registration.
package com.clevertap.android.sdk;

import android.app.Application;
import android.util.Log;

public class ActivityLifecycleCallback {
    /**
     * No activity callbacks are registered, unlike the SDK, which tracks sessions through them.
     */
    public static synchronized void register(Application application) {
        Log.d("CleverTap", "lifecycle callback registered for " + application.getPackageName());
    }
}
