/*
 * Receives Firebase Cloud Messaging token refreshes and incoming messages. A new token is saved in
 * preferences and handed to the CleverTap and Freshchat integrations. Each message's data payload
 * is copied into a Bundle and sent to one of three handlers, chosen by the message's origin:
 * CleverTap, Freshchat, or the app's own backend. CleverTap and app messages are also recorded in
 * the in-app notification list kept in AppPreferences. App messages are posted as system
 * notifications on a channel picked by push type, and tapping one opens Splash with the push
 * details as extras.
 */
package com.rentebex.controller.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.rentebex.R;
import com.rentebex.Splash;
import com.rentebex.support.FreshchatSupport;
import com.rentebex.analytics.CleverTapManager;
import com.rentebex.analytics2.AnalyticsTracker;
import com.rentebex.controller.ActivityLifecycleTracker;
import com.rentebex.controller.AppController;
import com.rentebex.enums.PushType;
import com.rentebex.model.User;
import com.rentebex.model.firebase.notifications.UserNotification;
import com.rentebex.model.firebase.notifications.UserNotificationsData;
import com.rentebex.utils.AppPreferences;
import com.rentebex.utils.DebugLogger;
import com.rentebex.view.activity.HomeActivity;
import com.clevertap.android.sdk.CleverTapAPI;
import com.crashlytics.android.Crashlytics;
import com.freshchat.consumer.sdk.Freshchat;
import com.freshchat.consumer.sdk.FreshchatNotificationConfig;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;
import java.util.Random;

public class FirebaseMessagingService extends com.google.firebase.messaging.FirebaseMessagingService {

    public FirebaseMessagingService() {

    }

    @Override
    public void onNewToken(String refreshedToken) {
        super.onNewToken(refreshedToken);
        DebugLogger.logWarning(FirebaseMessagingService.class, "onNewToken");
        // The token is stored before the two pushes, so CleverTapManager can use the saved token
        // if it reads it from preferences.
        AppPreferences.setDeviceToken(refreshedToken); //save token to share Preference
        CleverTapManager.getInstance().pushDeviceToken();
        FreshchatSupport.getInstance().setPushRegistrationToken(refreshedToken);

    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        // The message's target is only used in the log line below.
        final String action = remoteMessage.getTo();

        DebugLogger.logWarning(FirebaseMessagingService.class, "onMessageReceived " + action);

        try {
            // messages are dropped while a started screen has a payment selection listener
            if(ActivityLifecycleTracker.getInstance().hasStartedActivities() && ActivityLifecycleTracker.getInstance().hasPaymentSelectionListener()) {
                return;
            }
            // With a null or empty data map the Bundle stays empty; it then reaches
            // handleAppNotification, which neither shows nor stores anything without a message.
            Bundle bundle = new Bundle();

            if (remoteMessage.getData() != null && remoteMessage.getData().size() > 0) {
                for (Map.Entry<String, String> entry : remoteMessage.getData().entrySet()) {
                    bundle.putString(entry.getKey(),entry.getValue());
                }
            }

            routeNotification(bundle);

        } catch (Throwable t) {
            DebugLogger.logWarning(FirebaseMessagingService.class, "Error parsing FCM message=" + String.valueOf(t));
        }
    }

    private void routeNotification(Bundle bundle) {
        // CleverTap is checked first, then Freshchat; anything neither SDK claims is treated as an
        // app notification.
        if (CleverTapAPI.getNotificationInfo(bundle).fromCleverTap) {
            //CleverTap notification received here
            CleverTapAPI.createNotification(getApplicationContext(), bundle);
            handleCleverTapNotification(bundle);
        }else if(Freshchat.isFreshchatNotification(bundle)){
            handleFreshchatNotification(bundle);
        }else {
            handleAppNotification(bundle);
        }


    }

    private void handleCleverTapNotification(Bundle bundle){
        saveCleverTapNotification(bundle);

    }


    private void handleAppNotification(Bundle bundle) {
        // Runs before the checks below, so a message is stored in the in-app list even when it is
        // never shown, such as an inquiry arriving while the app is in the foreground.
        saveUserNotification(bundle);
        String pnIdString = bundle.getString("pnId");
        String alert = bundle.getString("alert");
        String message = bundle.getString("message");
        String pushType = bundle.getString("type");
        String pushData = bundle.getString("data");
        String deepLinkDataUri = bundle.getString("uri");
        String soundUri = bundle.getString("sound");
        String title = bundle.getString("title");

        DebugLogger.logError(getClass(), "pnId=" + pnIdString);
        DebugLogger.logError(getClass(), "alert=" + alert);
        DebugLogger.logError(getClass(), "message=" + message);
        DebugLogger.logError(getClass(), "type=" + pushType);
        DebugLogger.logError(getClass(), "data=" + pushData);
        DebugLogger.logError(getClass(), "uri=" + deepLinkDataUri);
        DebugLogger.logError(getClass(), "title=" + title);

        // A system notification needs both a message and a type; without either, the payload is
        // only stored.
        if (!TextUtils.isEmpty(message) && !TextUtils.isEmpty(pushType)) {

            long pnId;

            AnalyticsTracker.getInstance().sendEvent("PN", "PN received", pushType);

            if(pushType.equalsIgnoreCase(PushType.INQUIRY.toString())){//inquiry pushes are shown only in the background
                if(ActivityLifecycleTracker.getInstance().isInBackground()){
                    // A missing pnId becomes 1; a non-numeric one throws and ends in the catch in
                    // onMessageReceived.
                    pnId = TextUtils.isEmpty(pnIdString) ? 1 : Long.parseLong(pnIdString);
                    showNotification(pnId, message, pushType, pushData, deepLinkDataUri, soundUri, title);
                }
                return;
            }

            pnId = TextUtils.isEmpty(pnIdString) ? 1 : Long.parseLong(pnIdString);
            showNotification(pnId, message, pushType, pushData, deepLinkDataUri, soundUri, title);
        }
    }

    private void handleFreshchatNotification(Bundle bundle){
        Freshchat freshchat = Freshchat.getInstance(this);

        // The notification config is only set when a user is stored; handleFcmMessage runs either
        // way.
        if(AppPreferences.getUserData() != null) {
            FreshchatNotificationConfig notificationConfig = new FreshchatNotificationConfig()
                    .setNotificationSoundEnabled(true)
                    .setSmallIcon(R.mipmap.notification)
                    .setLargeIcon(R.mipmap.shared_ic_launcher)
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .launchActivityOnFinish(HomeActivity.class.getPackage().getName() + "." + HomeActivity.class.getSimpleName());

            freshchat.setNotificationConfig(notificationConfig);
        }
        Freshchat.handleFcmMessage(AppController.getInstance(), bundle);

    }



    protected void showNotification(long pnId, String message, String pushType,
                                    String pushData, String deepLinkDataUri, String soundUri, String title) {

        // One random value serves as both the PendingIntent request code and the notification id,
        // so each post normally gets its own entry and its own intent instead of replacing an
        // earlier one; pnId is not used as the id.
        int requestCode = new Random().nextInt();
        Intent intent = createLaunchIntent(pushData, pushType, pnId, deepLinkDataUri);
        // FLAG_ONE_SHOT lets the PendingIntent fire only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), requestCode, intent, PendingIntent.FLAG_ONE_SHOT);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(getApplicationContext(), getChannelId(pushType));


        mBuilder.setSmallIcon(R.mipmap.notification)
                .setTicker(getString(R.string.app_name))
                .setWhen(0)
                .setAutoCancel(true)
                .setContentTitle(TextUtils.isEmpty(title) ? "" : title)
                .setColor(ContextCompat.getColor(getApplicationContext(), R.color.notificationBackground))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setContentIntent(pendingIntent)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setLargeIcon(BitmapFactory.decodeResource(getApplicationContext().getResources(),
                        R.mipmap.shared_ic_launcher))
                .setContentText(message);

        Uri soundUriParse = TextUtils.isEmpty(soundUri) ?
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION) :
                Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + getPackageName() + "/raw/" + soundUri);

        mBuilder.setSound(soundUriParse);

        NotificationManager notificationManager =
                (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

        // From API 26 the channel's sound, not the builder's, is what plays, so the resolved sound
        // is attached to the channel as well.
        if (Build.VERSION.SDK_INT >= 26) {
            notificationManager.deleteNotificationChannel(getChannelId(getChannelId(pushType)));


            mBuilder.setDefaults(NotificationCompat.DEFAULT_VIBRATE);

            NotificationChannel mChannel = new NotificationChannel(getChannelId(pushType),
                    AppController.getInstance().getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
            mChannel.setSound(soundUriParse, new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build());

            // Creating a channel whose id already exists does not change that channel's sound, per
            // Android's channel rules.
            notificationManager.createNotificationChannel(mChannel);
        }
        notificationManager.notify(requestCode, mBuilder.build());
    }

    private Intent createLaunchIntent(String pushData, String pushType,
                                      long pnId, String deepLinkDataUri) {
        Intent intent = new Intent(getApplicationContext(), Splash.class);
        // NEW_TASK is needed to start an activity from a service context; CLEAR_TASK removes the
        // existing task, so Splash starts a fresh stack.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("pnId", pnId);
        intent.putExtra("type", pushType);
        intent.putExtra("pushData", pushData);
        // The deep-link URI becomes the intent data only when present; pnId, type and pushData are
        // always added as extras.
        if (!TextUtils.isEmpty(deepLinkDataUri))
            intent.setData(Uri.parse(deepLinkDataUri));
        return intent;
    }

    /**
     * Builds a UserNotification from the backend keys and adds it to the stored list. The time
     * defaults to now and the expiry to 0 when their keys are missing. Any exception, such as a
     * non-numeric time, is reported to Crashlytics and swallowed, so handleAppNotification still
     * goes on to show the notification.
     */
    private void saveUserNotification(Bundle extras) {
        User currentuser = AppPreferences.getUserData();
        String pnId = "";

        try {
            DebugLogger.logWarning(FirebaseMessagingService.class, "updateUserNotificationData starts:" + extras.toString());

            pnId = extras.getString("pnId");
            long time = System.currentTimeMillis();
            if (!TextUtils.isEmpty(extras.getString("notification_time"))) {
                time = Long.parseLong(extras.getString("notification_time"));
            }
            long expiryTime = 0;
            if (!TextUtils.isEmpty(extras.getString("notification_expiry_time"))) {
                expiryTime = Long.parseLong(extras.getString("notification_expiry_time"));
            }
            String title = extras.getString("title");
            String imageUrl = extras.getString("image_url");
            String deepLinkUri = extras.getString("cta");
            String deepLinkText = extras.getString("cta_text");
            String message = extras.getString("message");

            // Without a pnId, a signed-in user's id plus the current millis is used, e.g. user 42
            // at 1700000000000 gives "42_1700000000000"; with no user, pnId stays null or empty.
            if (TextUtils.isEmpty(pnId) && currentuser != null) {
                pnId = currentuser.getUserId() + "_" + System.currentTimeMillis();
            }

            UserNotification userNotification = new UserNotification(title, imageUrl, deepLinkUri, deepLinkText, time, expiryTime, message, pnId, false);

            UserNotificationsData userNotificationsData = AppPreferences.getUserNotificationsData();
            // A list object is created and saved on first use, before anything is added to it.
            if (userNotificationsData == null) {
                userNotificationsData = new UserNotificationsData();
                AppPreferences.setUserNotificationsData(userNotificationsData);
            }

            //Update if it is new notification
            if (time > 0 && (!TextUtils.isEmpty(message) || !TextUtils.isEmpty(title))) {
                userNotificationsData.addNotificationData(userNotification);
            }

        } catch (Exception ex) {
            Crashlytics.log("GCMIntentService updateUserNotificationData");
            Crashlytics.logException(ex);
        }
    }

    /**
     * Same flow as saveUserNotification, but it reads CleverTap's payload keys and always uses the
     * current time, no expiry and empty link text. pnId starts empty, so it is generated whenever
     * a user is stored.
     */
    private void saveCleverTapNotification(Bundle extras) {
        User currentuser = AppPreferences.getUserData();
        String pnId = "";

        try {
            DebugLogger.logWarning(FirebaseMessagingService.class, "updateUserNotificationData starts:" + extras.toString());

            long time = System.currentTimeMillis();

            String title = extras.getString("nt");
            String imageUrl = extras.getString("wzrk_bp");
            String deepLinkUri = extras.getString("wzrk_dl");
            String deepLinkText = "";
            String message = extras.getString("nm");

            if (TextUtils.isEmpty(pnId) && currentuser != null) {
                pnId = currentuser.getUserId() + "_" + System.currentTimeMillis();
            }

            UserNotification userNotification = new UserNotification(title, imageUrl, deepLinkUri, deepLinkText, time, 0, message, pnId, false);

            UserNotificationsData userNotificationsData = AppPreferences.getUserNotificationsData();
            if (userNotificationsData == null) {
                userNotificationsData = new UserNotificationsData();
                AppPreferences.setUserNotificationsData(userNotificationsData);
            }

            //Update if it is new notification
            if (time > 0 && (!TextUtils.isEmpty(message) || !TextUtils.isEmpty(title))) {
                userNotificationsData.addNotificationData(userNotification);
            }

        } catch (Exception ex) {
            Crashlytics.log("GCMIntentService updateUserNotificationData");
            Crashlytics.logException(ex);
        }
    }

    /**
     * Matching is case-insensitive. Any other type, including null or empty, uses "RentebexOthers".
     */
    private String getChannelId(String pushType) {
        // The returned ids also name the channels that showNotification creates on API 26 and
        // above.
        if (!TextUtils.isEmpty(pushType)) {
            if (pushType.equalsIgnoreCase(PushType.INQUIRY.toString())) {
                return "Inquiry";
            } else if (pushType.equalsIgnoreCase(PushType.TRANSACTION.toString())) {
                return "Transaction";
            }
        }

        return "RentebexOthers";
    }
}
