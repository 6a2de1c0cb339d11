// Stand-in for the CleverTap Android SDK 3.x (not served on Maven Central): the event field of CleverTapAPI; records a clicked push locally.
package com.clevertap.android.sdk;

import android.os.Bundle;
import android.util.Log;

public class EventHandler {
    private final CleverTapAPI api;

    EventHandler(CleverTapAPI api) {
        this.api = api;
    }

    public void pushNotificationClickedEvent(Bundle extras) {
        if (extras == null || !CleverTapAPI.getNotificationInfo(extras).fromCleverTap) {
            return;
        }
        Log.d("CleverTap", "notification clicked: " + extras);
        // The click is only added to the in-memory event list; the SDK would upload it.
        api.recordEvent("Notification Clicked", null);
    }
}
