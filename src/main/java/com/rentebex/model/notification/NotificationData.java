/*
 * Bundles the inputs of one notification into a holder whose seven values are set once by the
 * constructor and only read afterwards, since there are no setters.
 */
package com.rentebex.model.notification;

import android.content.Context;
import android.content.Intent;

/**
 * Everything needed to post one local notification. sound is the name of a raw resource; an empty
 * sound means the default notification sound.
 */
public class NotificationData {

    private String title;
    private String message;
    /**
     * The time stamp is kept as text and is not parsed here.
     */
    private String timeStamp;
    private Intent intent;
    private String sound;
    private Context context;
    private int notificationId;

    /**
     * Stores the arguments as given, with no null or empty checks; an empty sound string is kept
     * as it is and is not turned into null.
     */
    public NotificationData(String title, String message, String timeStamp, Intent intent, String sound, Context context, int notificationId) {
        this.title = title;
        this.message = message;
        this.timeStamp = timeStamp;
        this.intent = intent;
        this.sound = sound;
        this.context = context;
        this.notificationId = notificationId;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public Intent getIntent() {
        return intent;
    }

    public String getSound() {
        return sound;
    }

    public Context getContext() {
        return context;
    }

    public int getNotificationId() {
        return notificationId;
    }
}
