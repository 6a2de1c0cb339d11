// Stand-in for the CleverTap Android SDK 3.x (not served on Maven Central): marketing analytics and push. The hosted service is not rebuilt: events
// and profile updates are kept in memory and logged, and nothing is sent anywhere. Notification
// channels and groups are created on the device for real.
package com.clevertap.android.sdk;

import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.clevertap.android.sdk.exceptions.CleverTapMetaDataNotFoundException;
import com.clevertap.android.sdk.exceptions.CleverTapPermissionsNotSatisfied;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class CleverTapAPI {
    private static final String TAG = "CleverTap";
    private static CleverTapAPI instance;
    private static LogLevel debugLevel;

    public enum LogLevel {
        OFF
    }

    public final EventHandler event = new EventHandler(this);
    private final String attributionId = "__" + UUID.randomUUID().toString().replace("-", "");
    private final List<String> events = new ArrayList<>();
    private final Map<String, Object> profile = new HashMap<>();
    private boolean deviceNetworkInfoReporting;
    private String fcmRegistrationId;

    private CleverTapAPI() {
    }

    /**
     * Always returns the one shared instance and ignores the context. It never throws, unlike the
     * SDK, which reads the account id from the manifest meta-data and throws when it is missing.
     */
    public static synchronized CleverTapAPI getInstance(Context context)
            throws CleverTapMetaDataNotFoundException, CleverTapPermissionsNotSatisfied {
        if (instance == null) {
            instance = new CleverTapAPI();
        }
        return instance;
    }

    public static void setDebugLevel(LogLevel level) {
        debugLevel = level;
    }

    private static void log(String message) {
        if (debugLevel != LogLevel.OFF) {
            Log.d(TAG, message);
        }
    }

    public static void createNotificationChannelGroup(Context context, String groupId, String groupName) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannelGroup(new NotificationChannelGroup(groupId, groupName));
        }
    }

    /**
     * The sound argument is ignored here, while the SDK sets it as the channel's sound.
     */
    public static void createNotificationChannel(Context context, String channelId, CharSequence channelName,
                                                 String channelDescription, int importance, String groupId,
                                                 boolean showBadge, String sound) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
            channel.setDescription(channelDescription);
            channel.setGroup(groupId);
            channel.setShowBadge(showBadge);
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(channel);
        }
    }

    /** A payload is CleverTap's when it carries the wzrk_ keys its pushes use. */
    public static NotificationInfo getNotificationInfo(Bundle extras) {
        if (extras != null) {
            for (String key : extras.keySet()) {
                if (key.startsWith("wzrk_")) {
                    return new NotificationInfo(true);
                }
            }
        }
        return new NotificationInfo(false);
    }

    /** The push rendering service is not rebuilt; the payload is only logged. */
    public static void createNotification(Context context, Bundle extras) {
        log("push received: " + extras);
    }

    /**
     * The flag is only stored, and no device or network info is gathered or sent.
     */
    public void enableDeviceNetworkInfoReporting(boolean value) {
        deviceNetworkInfoReporting = value;
    }

    void recordEvent(String eventName, Map<String, Object> data) {
        events.add(eventName);
        log("event " + eventName + " " + data);
    }

    public void pushEvent(String eventName, Map<String, Object> eventActions) {
        recordEvent(eventName, eventActions);
    }

    /**
     * Profile updates are merged into the in-memory map and never uploaded, unlike the SDK.
     */
    public void pushProfile(Map<String, Object> profileUpdate) {
        profile.putAll(profileUpdate);
        log("profile " + profileUpdate);
    }

    public void pushFcmRegistrationId(String fcmId, boolean register) {
        fcmRegistrationId = register ? fcmId : null;
    }

    /**
     * Returns a random id made fresh for each process, unlike the SDK's device id, which persists
     * across launches.
     */
    public String getCleverTapAttributionIdentifier() {
        return attributionId;
    }
}
