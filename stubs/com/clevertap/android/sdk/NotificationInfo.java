// Stand-in for the CleverTap Android SDK 3.x (not served on Maven Central): tells whether a push payload came from CleverTap.
package com.clevertap.android.sdk;

public class NotificationInfo {
    public final boolean fromCleverTap;

    NotificationInfo(boolean fromCleverTap) {
        this.fromCleverTap = fromCleverTap;
    }
}
