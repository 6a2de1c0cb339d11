/*
 * Keeps the user's notification history as one JSON string in Firebase Realtime Database and
 * mirrors it in AppPreferences. fetchNotificationHistory reads it once, and if nothing is stored
 * it seeds an empty history through updateUserNotificationsData. addNotificationAndUpdate appends
 * to the cached copy and writes the whole list back through updateUserNotificationsData and
 * saveNotificationHistory. saveNotificationHistory sets the value, reads it back, stamps
 * lastUpdatedTime, caches the result and calls the listener. Listeners receive null when a read
 * fails or is cancelled.
 */
package com.rentebex.controller.firebase;

import com.rentebex.controller.fcm.FirebaseMessagingService;
import com.rentebex.controller.activityresult.ActivityResultHandler;
import com.rentebex.listeners.FirebaseDataListener;
import com.rentebex.model.firebase.notifications.UserNotification;
import com.rentebex.model.firebase.notifications.UserNotificationsData;
import com.rentebex.utils.AppPreferences;
import com.rentebex.utils.DebugLogger;
import com.crashlytics.android.Crashlytics;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseException;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

public class UserNotificationManager
{
    private static UserNotificationManager instance = null;

    public static UserNotificationManager getInstance()
    {
        if (instance == null)
            instance = new UserNotificationManager();
        return instance;
    }

    /**
     * Fetches the User Notification history. Also calls the callback.
     *
     * @param listener FirebaseListener
     */
    public void fetchNotificationHistory(final String userPhone, final FirebaseDataListener listener)
    {
        DatabaseReference userNotificationRef = FirebaseManager.getInstance().getUserNodeReference("notificationHistory", userPhone);
        // When the reference is null or no Firebase user is signed in, nothing is read and the
        // listener is never called.
        if (userNotificationRef != null && FirebaseManager.getInstance().getFirebaseUser() != null)
        {
            userNotificationRef.addListenerForSingleValueEvent(new ValueEventListener()
            {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot)
                {
                    final Gson gson = new Gson();
                    try
                    {
                        UserNotificationsData userData = null;
                        // getValue(String.class) expects the node to hold a JSON string. If it
                        // holds an object or a number, a DatabaseException is thrown and caught
                        // below, and the listener receives null.
                        String jsonDataFromFirebase = dataSnapshot.getValue(String.class);
                        if (jsonDataFromFirebase == null)
                        {
                            // The listener is not called here directly; it is called later by
                            // saveNotificationHistory with the value it reads back.
                            updateUserNotificationsData(new UserNotificationsData(), listener);
                        } else
                        {
                            userData = gson.fromJson(jsonDataFromFirebase, UserNotificationsData.class);
                            // A stored "null" parses to null, so nothing is cached, but the
                            // listener is still called with null.
                            if(userData != null)
                                AppPreferences.setUserNotificationsData(userData);
                            if (listener != null)
                                listener.onFirebaseDataUpdated(userData);
                        }

                    } catch (JsonParseException e)
                    {
                        // Routing through onCancelled gives parse errors and database errors the
                        // same outcome as a cancelled read: the listener receives null.
                        onCancelled(null);
                        e.printStackTrace();
                    } catch (DatabaseException e)
                    {
                        onCancelled(null);
                        e.printStackTrace();
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError)
                {
                    if (listener != null)
                        listener.onFirebaseDataUpdated(null);
                }
            });
        }

    }

    /**
     * Adds a notification to the history, stores it in the realtime db and dispatches an update event.
     * @param userNotification
     */
    public void addNotificationAndUpdate(UserNotification userNotification) {
        // Does nothing, and writes nothing, unless a history with a non-null list is already
        // cached. A fetch must therefore have seeded the cache first.
        UserNotificationsData userNotificationsData = AppPreferences.getUserNotificationsData();
        if((userNotificationsData != null) && (userNotificationsData.getUserNotifications() != null) && (userNotification != null)) {
            final Gson gson = new Gson();
            // This JSON is taken before the new item is added, so the log shows the history as it
            // was on arrival.
            final String userData = gson.toJson(userNotificationsData);
            DebugLogger.logWarning(FirebaseMessagingService.class, "updateUserNotificationData addNotificationAndUpdateData in:" + userData);
            // Mutates the cached object and then rewrites the whole history remotely; nothing is
            // appended on the server side.
            userNotificationsData.getUserNotifications().add(userNotification);
            updateUserNotificationsData(userNotificationsData, new FirebaseDataListener() {
                @Override
                public void onFirebaseDataUpdated(Object data) {
                    // This callback also runs with null when the read-back fails, so the flag is
                    // set and result 1018 is dispatched with null data in either case.
                    AppPreferences.setNotificationRead(true);
                    ActivityResultHandler.getInstance().dispatchResult(1018, null);
                }
            });
        }
    }

    /**
     * Updates the firebase with the user notification data.
     * @param userNotificationsData UserNotificationsData
     *
     * @param listener              FirebaseListener
     */
    public void updateUserNotificationsData(final UserNotificationsData userNotificationsData, final FirebaseDataListener listener)
    {

        final Gson gson = new Gson();
        try
        {
            // If serialising or saving throws, the exception is logged and the listener is never
            // called.
            final String userData = gson.toJson(userNotificationsData);
            saveNotificationHistory(userData, listener);

        } catch (Exception e)
        {
            e.printStackTrace();
            Crashlytics.log("Firebase Manager updateUserNotificationsData : \n userData:" + userNotificationsData + "\n Exception:" + e);
            Crashlytics.logException(e);
        }
    }

    /**
     * The Realtime Database client applies a local write to its cache at once, so the single read
     * that follows sees the new value even before the server confirms the write.
     */
    public void saveNotificationHistory(final String userData, final FirebaseDataListener listener) {
        // The write goes to the "notificationHistoryData" child, which the fetch's caller also
        // passes as its key. Any change to one of these keys has to be matched in the other.
        DatabaseReference userNotificationsRef = FirebaseManager.getInstance().getUserNodeReference("notificationHistory", "notificationHistoryData");
        if(userNotificationsRef != null) {
            try {
                userNotificationsRef.setValue(userData);
                userNotificationsRef.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        final Gson gson = new Gson();
                        try {
                            String jsonDataFromFirebase = dataSnapshot.getValue(String.class);
                            // A null string makes fromJson return null, and that null is then
                            // cached and passed to the listener.
                            UserNotificationsData userData = gson.fromJson(jsonDataFromFirebase, UserNotificationsData.class);
                            // The timestamp is written on every successful read-back, before the
                            // local cache is updated.
                            updateLastUpdatedTime();
                            AppPreferences.setUserNotificationsData(userData);
                            if (listener != null)
                                listener.onFirebaseDataUpdated(userData);

                        } catch (JsonParseException e) {
                            onCancelled(null);
                            e.printStackTrace();
                            Crashlytics.logException(e);
                        } catch (DatabaseException e) {
                            onCancelled(null);
                            e.printStackTrace();
                            Crashlytics.logException(e);
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        if (listener != null)
                            listener.onFirebaseDataUpdated(null);
                    }
                });
            }catch (Exception e) {
                e.printStackTrace();
                Crashlytics.log("Firebase Manager updateUserNotificationsData : \n userData:" + userData + "\n Exception:" + e);
                Crashlytics.logException(e);
            }
        }
    }

    /**
     * Writes the current time as a decimal string of milliseconds since the epoch, replacing the
     * previous value.
     */
    public void updateLastUpdatedTime() {
        DatabaseReference databaseReference = FirebaseManager.getInstance().getUserNodeReference("notificationHistory", "lastUpdatedTime");
        if(databaseReference != null) {
            databaseReference.setValue(String.valueOf(System.currentTimeMillis()));
            databaseReference.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {

                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
        }
    }

    /**
     * Drops the singleton, so the next getInstance call creates a fresh instance.
     */
    public void resetInstance()
    {
        instance = null;
    }
}
