/*
 * Keeps a list of UserNotification objects and changes their read flags in a background task.
 * updateNotificationReadStatus and markAllNotificationAsRead each start a
 * NotificationStatusUpdateAsyncTask that edits the shared userNotifications list in
 * doInBackground. In onPostExecute the task stores this object through AppPreferences and passes
 * it to UserNotificationManager with the caller's listener. getSortedUserNotifications reorders
 * the list in place, newest first.
 */
package com.rentebex.model.firebase.notifications;

import com.rentebex.controller.firebase.UserNotificationManager;
import com.rentebex.listeners.FirebaseDataListener;
import com.rentebex.utils.AppPreferences;
import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.services.concurrency.AsyncTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class UserNotificationsData {
    /**
     * Edited by every task this object starts. The getter returns this list itself, so changes
     * made by callers show up here.
     */
    private ArrayList<UserNotification> userNotifications = new ArrayList<>();

    public UserNotificationsData() {
        userNotifications = new ArrayList<>();
    }

    /**
     * Leaves userNotifications untouched and hands the notification to the UserNotificationManager
     * singleton.
     */
    public void addNotificationData(UserNotification notification) {
        UserNotificationManager.getInstance().addNotificationAndUpdate(notification);
    }

    public ArrayList<UserNotification> getUserNotifications() {
        return userNotifications;
    }

    public void setUserNotifications(ArrayList<UserNotification> userNotifications) {
        this.userNotifications = userNotifications;
    }

    /**
     * Sorts the stored list in place by notificationTime, newest first, and returns that same
     * list. For times 5, 9, 7 the order becomes 9, 7, 5. A null list gives a new empty list that
     * is not stored.
     */
    public ArrayList<UserNotification> getSortedUserNotifications() {
        if (userNotifications == null) {
            return new ArrayList<>();
        } else {
            Collections.sort(userNotifications, new Comparator<UserNotification>() {
                @Override
                public int compare(UserNotification o1, UserNotification o2) {
                    // Equal times give 0, so equal items are treated as equal and the
                    // sort keeps their existing order.
                    if (o1.getNotificationTime() > o2.getNotificationTime())
                        return -1;
                    else if (o1.getNotificationTime() < o2.getNotificationTime())
                        return 1;
                    else if (o1.getNotificationTime() == o2.getNotificationTime())
                        return 0;
                    return 0;
                }
            });
        }
        return userNotifications;
    }


    /**
     * Updates, in the background, the read status of the stored notifications
     * that have the same pnId as the given one.
     */
    public void updateNotificationReadStatus(UserNotification userNotification, boolean isRead, FirebaseDataListener firebaseDataListener) {
        // A null notification starts no task, so the listener is not called for it.
        if (userNotification != null) {
            new NotificationStatusUpdateAsyncTask(userNotification, isRead, firebaseDataListener).execute();
        }
    }

    /**
     * to validate the expiry time
     */
    boolean isNotificationExpired(UserNotification notification) {
        // Expired only when now is strictly later than the expiry. With expiry 1000, now 1000
        // gives false and now 1001 gives true. An expiry of 0 counts as expired at any time after
        // the epoch.
        long currentTime = System.currentTimeMillis();
        if (currentTime > notification.getExpiryTime()) {
            return true;
        } else {
            return false;
        }
    }

    public void markAllNotificationAsRead(FirebaseDataListener firebaseDataListener) {
        // There is no null guard here, so a task always runs and the listener reaches the manager
        // even for an empty list.
        new NotificationStatusUpdateAsyncTask(firebaseDataListener, true).execute();
    }

    /**
     * Sets every stored entry to read, expired ones included. A list set to null throws
     * NullPointerException, which doInBackground catches.
     */
    private void marlAllNotificationAsRead() {
        for (int i = 0; i < userNotifications.size(); i++) {
            UserNotification userNotification = userNotifications.get(i);
            userNotification.setRead(true);
        }
    }

    private class NotificationStatusUpdateAsyncTask extends AsyncTask<Void, Void, Void> {
        private boolean markAllAsRead = false;
        private boolean sortNotifications = false;
        private FirebaseDataListener firebaseDataUpdatedListener;
        private UserNotification mUserNotification;
        private boolean status;

        public NotificationStatusUpdateAsyncTask(FirebaseDataListener firebaseDataUpdatedListener, boolean markAllAsRead) {
            this.markAllAsRead = markAllAsRead;
            this.firebaseDataUpdatedListener = firebaseDataUpdatedListener;
        }

        public NotificationStatusUpdateAsyncTask(UserNotification userNotification, boolean status, FirebaseDataListener firebaseDataUpdatedListener) {
            mUserNotification = userNotification;
            this.status = status;
            this.firebaseDataUpdatedListener = firebaseDataUpdatedListener;
        }

        private void setSortNotificationFlag(boolean sortNotifications) {
            this.sortNotifications = sortNotifications;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // The branches are exclusive: markAllAsRead wins over sortNotifications, and the
                // pnId match runs only when both are false. The first constructor leaves
                // mUserNotification null, so that branch changes nothing for it.
                if (markAllAsRead) {
                    marlAllNotificationAsRead();
                } else if (sortNotifications) {
                    getSortedUserNotifications();
                } else {
                    // Every entry whose pnId equals the given one ignoring case gets status, so
                    // duplicates all change. For example, given PN1, stored entries pn1 and PN1
                    // are both updated.
                    for (int i = 0; i < userNotifications.size(); i++) {
                        if (mUserNotification != null &&
                                mUserNotification.getPnId() != null &&
                                userNotifications.get(i).getPnId() != null &&
                                mUserNotification.getPnId().equalsIgnoreCase(userNotifications.get(i).getPnId())) {
                            userNotifications.get(i).setRead(status);
                        }
                    }

                }
            } catch (NullPointerException e) {
                e.printStackTrace();
                Crashlytics.log(" NotificationStatusUpdateAsyncTask   Exception:" + e);
                Crashlytics.logException(e);
            } catch (ArrayIndexOutOfBoundsException e) {
                e.printStackTrace();
                Crashlytics.log(" NotificationStatusUpdateAsyncTask   Exception:" + e);
                Crashlytics.logException(e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Saves this whole object to preferences first, then passes it with the listener to
            // the manager. Both happen even when the background step threw.
            AppPreferences.setUserNotificationsData(UserNotificationsData.this);
            UserNotificationManager.getInstance().updateUserNotificationsData(UserNotificationsData.this, firebaseDataUpdatedListener);
            super.onPostExecute(aVoid);
        }
    }
}
