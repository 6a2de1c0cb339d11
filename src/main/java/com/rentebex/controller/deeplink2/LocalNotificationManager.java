package com.rentebex.controller.deeplink2;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.rentebex.R;
import com.rentebex.controller.AppController;
import com.rentebex.transaction.TransactionStatusRequest;
import com.rentebex.enums.PushType;
import com.rentebex.enums.TransactionStatus;
import com.rentebex.listeners.ResponseListener;
import com.rentebex.model.ErrorVo;
import com.rentebex.model.RechargeResponse;
import com.rentebex.model.notification.NotificationData;
import com.rentebex.utils.AppPreferences;
import com.rentebex.utils.AyoUtils;
import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public class LocalNotificationManager {
    private static LocalNotificationManager instance;
    private static String TAG = "a";

    /**
     * Lazily creates the shared instance on the first call and returns that same object
     * afterwards.
     */
    public static LocalNotificationManager getInstance() {
        if (instance == null) {
            instance = new LocalNotificationManager();
        }
        return instance;
    }

    /**
     * Returns without posting when the message is null or empty, because TextUtils.isEmpty treats
     * both the same. Otherwise it wraps the data's intent in a PendingIntent and hands everything
     * to buildAndPostNotification. The intent object is modified in place by setFlags.
     */
    public void showNotification(NotificationData notificationData) {
        if (TextUtils.isEmpty(notificationData.getMessage()))
            return;
        Intent detailedIntent = notificationData.getIntent();
        // With CLEAR_TOP and SINGLE_TOP, if the target activity is already in the task, the
        // activities above it are closed and the existing instance receives the intent instead of
        // a new instance being created.
        detailedIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // FLAG_CANCEL_CURRENT cancels any earlier PendingIntent that matches this one (request
        // code 0 and an equal intent) and then creates a fresh one.
        PendingIntent pendingIntent = PendingIntent.getActivity(notificationData.getContext(), 0, detailedIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        // An empty push type always resolves to the "RentebexOthers" channel.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(notificationData.getContext(), getChannelId(""));
        int myImageResources = R.mipmap.rentebex_logo;
        //if there's a sound mentioned then set that notification sound, else use the default one
        Uri sound = TextUtils.isEmpty(notificationData.getSound()) ? RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION) : Uri.parse("android.resource://" + AppController.getInstance().getPackageName() + "/raw/" + notificationData.getSound());
        buildAndPostNotification(notificationData, builder, myImageResources, notificationData.getTitle(), notificationData.getMessage(), notificationData.getTimeStamp(), pendingIntent, sound);
    }

    /**
     * Builds an ongoing, high-priority, big-text notification and posts it under the data's
     * notification id. Posting again with the same id replaces the earlier notification rather
     * than adding a second one.
     */
    private void buildAndPostNotification(NotificationData notificationData, NotificationCompat.Builder builder, int myImageResources, String title, String message, String summaryTimeStamp, PendingIntent pendingIntent, Uri defaultSoundUri) {
        // setOngoing(true) together with setAutoCancel(false) means a tap does not remove the
        // notification; it stays until cancelNotification or cancelAllNotifications removes it.
        Notification notification = builder.setSmallIcon(myImageResources)
                .setTicker(title)
                .setWhen(0) //this takes the time for the sent notification shown to user
                .setAutoCancel(false)
                .setContentTitle(TextUtils.isEmpty(title) ? "" : title)
                .setContentIntent(pendingIntent) //This intent is used when the notification is tapped
                .setColor(ContextCompat.getColor(AppController.getInstance(), R.color.notificationBackground))
                .setSound(defaultSoundUri)
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message)) // Message
                .setDefaults(Notification.DEFAULT_ALL)
                .setChannelId(getChannelId(""))
                .setLargeIcon(BitmapFactory.decodeResource(AppController.getInstance().getResources(), R.drawable.notification_icon_big)) // large Icon
                .setOngoing(true)
                .setPriority(Notification.PRIORITY_HIGH)
                .build();

        NotificationManager notificationManager = (NotificationManager) notificationData.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // This assigns the field instead of OR-ing into it, so any other flag the builder set
            // is dropped. ONGOING_EVENT and NO_CLEAR keep the notification from being swiped away
            // or removed by clear-all.
            notification.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
            // On API 26+ a notification is shown only if its channel exists, so the channel is
            // created before notify. Creating a channel that already exists does not change its
            // importance.
            NotificationChannel mChannel = new NotificationChannel(getChannelId(""), AppController.getInstance().getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH);
            mChannel.enableLights(true);
            mChannel.enableVibration(true);
            builder.setChannelId(getChannelId(""));
            notificationManager.createNotificationChannel(mChannel);
        }
        notificationManager.notify(notificationData.getNotificationId(), notification);
    }

    /**
     * Removes every notification this app has posted but leaves the pending-transactions map
     * untouched, so checkPendingTransactions still polls those orders.
     */
    public void cancelAllNotifications() {
        NotificationManager notificationManager = (NotificationManager) AppController.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }

    /**
     * Matches PushType names without regard to case. Null, empty and any other value fall back to
     * "RentebexOthers".
     */
    private String getChannelId(String pushType) {
        if (!TextUtils.isEmpty(pushType)) {
            if (pushType.equalsIgnoreCase(PushType.INQUIRY.toString())) {
                return "Inquiry";
            } else if (pushType.equalsIgnoreCase(PushType.TRANSACTION.toString())) {
                return "Transaction";
            }
        }
        return "RentebexOthers";
    }

    /**
     * An order that is not in the map yields -1, so nothing is cancelled. The map entry itself is
     * not removed here.
     */
    public void cancelNotification(String orderid) {
        Integer notificationId = getNotificationId(orderid);
        if (notificationId <= 0)
            return;
        NotificationManager notificationManager = (NotificationManager) AppController.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(notificationId);
    }

    /**
     * @param orderNumber transaction number
     * @return the notification id stored for the order, or -1 if there is none.
     */
    private Integer getNotificationId(String orderNumber) {

        HashMap<String, Integer> pendingTransactions = AppPreferences.getPendingTransactions();
        if (pendingTransactions.containsKey(orderNumber))
            return pendingTransactions.get(orderNumber);
        return -1;
    }

    /**
     * Copies the keys into a new list, so the caller iterates over a snapshot rather than over the
     * map's live key set.
     */
    private ArrayList<String> getNotificationKeys() {
        HashMap<String, Integer> pendingTransactions = AppPreferences.getPendingTransactions();
        Set<String> notificationKeys = pendingTransactions.keySet();
        return new ArrayList<>(notificationKeys);
    }

    /**
     * This method checks the status of pending transactions for flagging notification
     */
    public void checkPendingTransactions() {
        // Each stored order gets its own TransactionStatusRequest, so one order's failure does not
        // stop the others from being checked.
        ArrayList<String> transactions = getNotificationKeys();
        for (String transaction : transactions) {
            checkTransactionStatus(transaction);
        }
    }

    /**
     * This method checks the status of pending transaction from backend
     */
    public void checkTransactionStatus(final String orderNumber) {
        // An order number that is not in the map sends no request at all.
        final HashMap<String, Integer> pendingTransactions = AppPreferences.getPendingTransactions();

        if (pendingTransactions.containsKey(orderNumber)) {
            //order request is present in the pending transactions
            //check status from backend
            new TransactionStatusRequest(orderNumber, new ResponseListener<RechargeResponse>() {
                @Override
                public void onSuccessfulResponse(RechargeResponse response) {
                    //for these statuses, cancel the notification and remove the transaction from pending list
                    try {
                        TransactionStatus transactionStatus = TransactionStatus.getTransactionStatus(response.getTransactionStatus());
                        // The five listed statuses cancel the notification and drop the order. Any
                        // other status leaves both in place, so the order is checked again on the
                        // next checkPendingTransactions.
                        switch (transactionStatus) {
                            case SUCCESS:
                            case PENDING:
                            case SOLD_OUT:
                            case BLOCKED:
                            case CANCELLED:
                                cancelNotification(orderNumber);
                                // Re-reads the map when the response arrives instead of reusing
                                // the copy read before the request, so the removal is applied to
                                // the currently stored entries.
                                HashMap<String, Integer> currentTransactions = AppPreferences.getPendingTransactions();
                                currentTransactions.remove(orderNumber);
                                AppPreferences.setPendingTransactions(new Gson().toJson(currentTransactions));
                                break;
                            default:
                        }
                    } catch (ClassCastException e) {
                        e.printStackTrace();
                        Crashlytics.log("nullPointerException");
                        Crashlytics.logException(e);
                    }
                }

                @Override
                public void onErrorResponse(int errorCode, ErrorVo errorVo) {

                }
            }).execute();

        }
    }

    /**
     * Returns early if the order already has an entry, which allows at most one notification per
     * order. Otherwise it stores a random id, posts the notification and then saves the map.
     */
    public void scheduleTransactionNotification(String orderNumber, String message) {
        if (isNotificationScheduled(orderNumber))
            return; //check if there's already an order notification scheduled for this order

        //generate notification id
        HashMap<String, Integer> pendingTransactions = AppPreferences.getPendingTransactions();
        // A random code is used as the notification id. Its range depends on AyoUtils.
        pendingTransactions.put(orderNumber, new Integer(AyoUtils.generateRandomCode()));

        //show notification
        NotificationData postPurchaseData = new NotificationData("", message, "", buildTransactionIntent(orderNumber), "", AppController.getInstance(), pendingTransactions.get(orderNumber).intValue());
        // The id is put in the map before the notification is shown, and the map is saved right
        // after, so cancelNotification can later find the same id for this order.
        LocalNotificationManager.getInstance().showNotification(postPurchaseData);

        //persist pending transactions
        AppPreferences.setPendingTransactions(new Gson().toJson(pendingTransactions));
    }

    private Intent buildTransactionIntent(String orderNumber) {
        String currentDealUrl = "rentebex" + "://" + "transaction" + "?orderNumber=" + orderNumber;
        Intent transactionDealIntent = new Intent();
        transactionDealIntent.setAction(Intent.ACTION_VIEW);
        transactionDealIntent.setData(Uri.parse(currentDealUrl).buildUpon().build());
        return transactionDealIntent;
    }

    /**
     * True whenever the order number is a key in the stored map, whatever id it maps to.
     */
    private boolean isNotificationScheduled(String orderNumber) {
        HashMap<String, Integer> pendingTransactions = AppPreferences.getPendingTransactions();
        return pendingTransactions.containsKey(orderNumber);
    }
}
