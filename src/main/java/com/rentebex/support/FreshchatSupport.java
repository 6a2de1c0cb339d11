/*
 * Wraps the Freshchat SDK behind a lazily created singleton. initFreshchat configures the SDK with
 * the application context. All the open methods end in openHotlineChat, which may first request
 * the storage permission and skip opening. The push token and user reset calls go straight to the
 * SDK.
 */
package com.rentebex.support;

import android.Manifest;
import android.app.Activity;
import android.content.Context;

import com.rentebex.controller.ActivityLifecycleTracker;
import com.rentebex.controller.AppController;
import com.rentebex.utils.DeviceUtils;
import com.freshchat.consumer.sdk.Freshchat;
import com.freshchat.consumer.sdk.FreshchatConfig;

/**
 * The app's entry to Freshchat customer-support chat. The boolean of the open methods tells
 * whether the storage permission (for chat attachments) was already settled: when false and it is
 * not granted, it is requested with code 110 and BaseActivity reopens the chat once granted.
 */
public class FreshchatSupport {

    private static final String APP_ID = "YOUR_FRESHCHAT_APP_ID";
    private static final String APP_KEY = "YOUR_FRESHCHAT_APP_KEY";
    /**
     * BaseActivity matches this code when the permission result arrives and then reopens the chat.
     */
    private static final int CHAT_PERMISSION_REQUEST_CODE = 110;

    private static FreshchatSupport instance;

    public static FreshchatSupport getInstance() {
        if (instance == null) {
            instance = new FreshchatSupport();
        }
        return instance;
    }

    public void initFreshchat() {
        Freshchat.getInstance(AppController.getInstance()).init(new FreshchatConfig(APP_ID, APP_KEY));
    }

    public void openChatScreen(boolean permissionChecked, Activity activity) {
        openHotlineChat(permissionChecked, activity);
    }

    public void openHotlineChat(boolean permissionChecked) {
        // The tracker may have no current activity. In that case the permission step is skipped
        // and the chat opens from the application context.
        openHotlineChat(permissionChecked, ActivityLifecycleTracker.getInstance().getCurrentActivity());
    }

    /**
     * Opens the conversation screen from the given activity, or from the application context when
     * there is none.
     */
    public void openHotlineChat(boolean permissionChecked, Activity activity) {
        // Example: permissionChecked false, an activity present and the permission missing. The
        // permission is requested and the method returns without opening the chat. If the
        // permission is already granted, or permissionChecked is true, the chat opens right away.
        if (!permissionChecked && activity != null && !DeviceUtils.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            DeviceUtils.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, CHAT_PERMISSION_REQUEST_CODE);
            return;
        }
        // The application context is used only when no activity is at hand.
        Context context = activity != null ? activity : AppController.getInstance();
        Freshchat.showConversations(context);
    }

    public void openConversations(boolean permissionChecked) {
        openHotlineChat(permissionChecked);
    }

    public void setPushRegistrationToken(String token) {
        Freshchat.getInstance(AppController.getInstance()).setPushRegistrationToken(token);
    }

    public void resetFreshchatUser() {
        Freshchat.resetUser(AppController.getInstance());
    }

    /**
     * Drops only this wrapper. The Freshchat SDK keeps its own state, and the next getInstance
     * creates a new wrapper.
     */
    public void clearInstance() {
        instance = null;
    }
}
