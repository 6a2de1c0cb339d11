/*
 * Tests the notification inbox through a push delivered to FirebaseMessagingService. The test then
 * relaunches Home from the posted notification's intent and opens the inbox. It checks the
 * envelope's drawable, the Engagement record in the Backend, and the read flag stored in Firebase.
 * The stored helper blocks on a one-time Firebase read, and the checks depend on the order of
 * steps: unread after the push, reported after the tap, plain after the inbox opens.
 */
package com.rentebex.view.activity.notifications;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.messaging.RemoteMessage;
import com.rentebex.R;
import com.rentebex.controller.fcm.FirebaseMessagingService;
import com.rentebex.view.activity.HomeActivity;
import com.rentebex.view.activity.user.SettingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;
import backend.Engagement;

import static com.rentebex.TestSupport.idleUntil;
import static com.rentebex.TestSupport.launchHome;
import static com.rentebex.TestSupport.awaitStarted;
import static com.rentebex.TestSupport.nextStarted;
import static com.rentebex.TestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The notification inbox: a push is stored and the Home envelope shows it unread; its tap goes
 * through Splash and is reported (notifications/update); the inbox lists it with the promotions,
 * and opening it marks it read in Firebase and opens its link.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

    @Before
    public void setUp() throws Exception {
        Backend.start();
        signIn("081234567890");
    }

    /**
     * String.valueOf turns a missing value into the text "null", so the wait ends even when
     * nothing is stored at the path.
     */
    private static String stored(String path) throws InterruptedException {
        String[] value = new String[1];
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = String.valueOf(snapshot.getValue());
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        idleUntil(() -> value[0] != null);
        return value[0];
    }

    /**
     * Tells the envelope's state apart by the drawable resource the ImageView's drawable was
     * created from, either unread or plain.
     */
    private static int envelope(HomeActivity home) {
        return shadowOf(((ImageView) home.findViewById(R.id.menu_notification_home)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void aPushIsReportedOnItsTapListedWithPromotionsAndMarkedReadWhenOpened() throws Exception {
        HomeActivity home = launchHome(null).get();
        // The push is delivered by calling onMessageReceived on a service built by Robolectric,
        // with pnId "77" and a link that leads to settings.
        Robolectric.buildService(FirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage.Builder("app")
                .addData("pnId", "77").addData("type", "GENERAL").addData("title", "Your PLN bill is ready")
                .addData("message", "Pay it before the 20th").addData("cta", "rentebex://settings").addData("cta_text", "Open").build());
        idleUntil(() -> envelope(home) == R.drawable.svg_envelop_unread);

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The first posted notification is taken, and its content intent is used to relaunch Home
        // as if the notification had been tapped.
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        HomeActivity tapped = launchHome(shadowOf(shown.contentIntent).getSavedIntent()).get();
        // Engagement records the open under the user and pnId "77" once Home has handled the
        // tapped intent.
        idleUntil(() -> Engagement.notificationOpened("081234567890", "77"));

        tapped.findViewById(R.id.menu_notification_home).performClick();
        // Opening the inbox switches the envelope back to the plain icon immediately after the
        // click.
        assertEquals(R.drawable.svg_envelop_icon, envelope(tapped));
        Activity inbox = Robolectric.buildActivity(NotificationActivity.class, awaitStarted(NotificationActivity.class)).setup().get();
        RecyclerView list = inbox.findViewById(R.id.recycler_view_notificatios);
        // Four entries are expected: the push listed alongside the other entries.
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 4);

        // The first row's card opens its link, which must start SettingActivity.
        list.getLayoutManager().findViewByPosition(0).findViewById(R.id.card_view).performClick();
        awaitStarted(SettingActivity.class);
        idleUntil(() -> {
            try {
                // Opening the row must write "isRead":true into the stored history, which is
                // checked in its string form.
                return stored("users/081234567890/notificationHistory/notificationHistoryData").contains("\"isRead\":true");
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        });
    }
}
