// Stand-in for the Freshchat Android SDK (not served on Maven Central): customer-support chat and FAQs. The hosted chat
// service is not rebuilt: configuration, push token and notification settings are kept in memory,
// and the chat and FAQ screens are not opened (the request is logged).
package com.freshchat.consumer.sdk;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class Freshchat {
    private static final String TAG = "Freshchat";
    private static Freshchat instance;
    private FreshchatConfig config;
    private FreshchatNotificationConfig notificationConfig;
    private String pushRegistrationToken;

    private Freshchat() {
    }

    public static synchronized Freshchat getInstance(Context context) {
        if (instance == null) {
            instance = new Freshchat();
        }
        return instance;
    }

    public void init(FreshchatConfig config) {
        this.config = config;
    }

    public void setPushRegistrationToken(String token) {
        this.pushRegistrationToken = token;
    }

    public void setNotificationConfig(FreshchatNotificationConfig notificationConfig) {
        this.notificationConfig = notificationConfig;
    }

    /** Forgets the user of this device: the push token goes with it. */
    public static void resetUser(Context context) {
        getInstance(context).pushRegistrationToken = null;
    }

    public static void showConversations(Context context) {
        Log.d(TAG, "conversations requested; the chat service is not available");
    }

    public static void showFAQs(Context context, FaqOptions faqOptions) {
        Log.d(TAG, "FAQs requested; the FAQ service is not available");
    }

    /** The stand-in takes a payload as Freshchat's when it has a key starting with "freshchat". */
    public static boolean isFreshchatNotification(Bundle bundle) {
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                if (key.startsWith("freshchat")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Only logs the payload, whereas the SDK builds and shows the chat notification from it.
     */
    public static void handleFcmMessage(Context context, Bundle bundle) {
        Log.d(TAG, "chat push received: " + bundle);
    }
}
