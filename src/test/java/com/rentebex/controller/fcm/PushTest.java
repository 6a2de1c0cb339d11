/*
 * Feeds built RemoteMessage objects straight into the messaging service and checks three results:
 * the notification history cached in AppPreferences, the notifications posted to the shadowed
 * NotificationManager, and what the Backend stored. setUp starts the Backend, attaches the
 * lifecycle tracker, signs the member in and creates the service through Robolectric, so the
 * service exists before any screen does. Tests that assert on history call homeWithHistory first,
 * because kept() stays false until Home has loaded the cached history.
 */
package com.rentebex.controller.fcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.google.firebase.messaging.RemoteMessage;
import com.rentebex.TestSupport;
import com.rentebex.model.firebase.notifications.UserNotification;
import com.rentebex.utils.AppPreferences;
import com.rentebex.view.activity.HomeActivity;
import com.rentebex.view.activity.others.HowToUseActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.List;

import backend.AppWide;
import backend.Backend;

import static com.rentebex.TestSupport.idleUntil;
import static com.rentebex.TestSupport.launchHome;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Pushes reaching FirebaseMessagingService: an app push is kept in the member's notification
 * history, shown on its type's channel and its tap goes through Splash to the link it carries;
 * an inquiry push shows only while the app is in the background; CleverTap's are kept too and
 * Freshchat's go to the chat; a new token reaches the backend.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * Home's controller. Tests pause and stop it to put the app in the background, and start and
     * resume it to bring it back; tearDown closes it.
     */
    private ActivityController<HomeActivity> home;
    private FirebaseMessagingService service;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        TestSupport.attachLifecycleTracker();
        TestSupport.signIn("081234567890");
        service = Robolectric.buildService(FirebaseMessagingService.class).create().get();
    }

    @After
    public void tearDown() {
        TestSupport.closeScreens(home);
    }

    private void homeWithHistory() throws Exception {
        home = launchHome(new Intent(Intent.ACTION_MAIN));
        // The test waits on the cached history rather than on the activity, because kept() reads
        // that cache and would fail while it is still null.
        idleUntil(() -> AppPreferences.getUserNotificationsData() != null);
    }

    /**
     * Arguments are read in pairs, key then value. For example, push("pnId", "501", "type",
     * "INQUIRY") gives the data {pnId=501, type=INQUIRY}. An odd count throws
     * ArrayIndexOutOfBoundsException on the last key.
     */
    private static RemoteMessage push(String... keysAndValues) {
        RemoteMessage.Builder message = new RemoteMessage.Builder("rentebex@fcm.example");
        for (int i = 0; i < keysAndValues.length; i += 2) {
            message.addData(keysAndValues[i], keysAndValues[i + 1]);
        }
        return message.build();
    }

    /**
     * Lists every notification posted so far to the application's NotificationManager, read
     * through its Robolectric shadow.
     */
    private static List<Notification> shown() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }

    /**
     * Exact match on the message text. A null history counts as not kept, so the method can be
     * polled before Home loads it.
     */
    private static boolean kept(String message) {
        return AppPreferences.getUserNotificationsData() != null && AppPreferences.getUserNotificationsData().getUserNotifications()
                .stream().map(UserNotification::getMessage).anyMatch(message::equals);
    }

    @Test
    public void appPushIsKeptShownAndItsTapOpensItsLink() throws Exception {
        homeWithHistory();
        service.onMessageReceived(push("pnId", "501", "type", "TRANSACTION", "title", "Rentebex",
                "message", "Your Telkomsel 50.000 pulsa has arrived.", "uri", "rentebex://caraPakai?source=PN"));
        idleUntil(() -> kept("Your Telkomsel 50.000 pulsa has arrived."));
        // A TRANSACTION push is posted even with Home in front, unlike the INQUIRY push in the
        // next test.
        Notification notification = shown().get(0);
        assertEquals("Transaction", notification.getChannelId());
        assertEquals("Your Telkomsel 50.000 pulsa has arrived.", notification.extras.getString(Notification.EXTRA_TEXT));

        // The tap starts the app again from Splash, which hands the link to Home.
        home.pause().stop().destroy();
        // The intent saved in the notification's PendingIntent is what a tap would fire, and its
        // data is the push's uri field unchanged.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(Uri.parse("rentebex://caraPakai?source=PN"), tap.getData());
        // Relaunching Home with the tap intent after the first instance is destroyed acts as a
        // cold start. The query value source=PN must reach the opened screen as its source extra.
        home = launchHome(tap);
        assertEquals("PN", TestSupport.awaitStarted(HowToUseActivity.class).getStringExtra("source"));
    }

    @Test
    public void inquiryPushShowsOnlyInTheBackgroundAndSdkPushesGoToTheirSdk() throws Exception {
        homeWithHistory();
        service.onMessageReceived(push("pnId", "502", "type", "INQUIRY", "message", "Your PLN bill is ready."));
        idleUntil(() -> kept("Your PLN bill is ready."));
        // Home is still in the foreground, so the INQUIRY push is kept in history but nothing is
        // posted.
        assertTrue(shown().isEmpty());

        home.pause().stop();
        // Advances the main looper 600 ms so that work delayed after stop has run before the next
        // push arrives. That push is then posted on the Inquiry channel.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        service.onMessageReceived(push("pnId", "503", "type", "INQUIRY", "message", "Your PDAM bill is ready."));
        assertEquals("Inquiry", shown().get(0).getChannelId());

        // A push keyed by wzrk_pid is kept under its nm text. The count of posted notifications
        // stays at 1, so this push adds none.
        service.onMessageReceived(push("wzrk_pid", "c1", "nt", "Weekend deal", "nm", "Double cashback on PLN tokens."));
        idleUntil(() -> kept("Double cashback on PLN tokens."));
        assertEquals(1, shown().size());

        // A push carrying freshchat_user_id shows up only as a log line under the Freshchat tag,
        // not in the history or in the posted notifications.
        service.onMessageReceived(push("freshchat_user_id", "u1", "body", "An agent replied."));
        assertTrue(ShadowLog.getLogsForTag("Freshchat").stream().anyMatch(log -> log.msg.startsWith("chat push received")));
        // Returns Home to the resumed state before tearDown closes it.
        home.start().resume();
    }

    @Test
    public void newTokenReachesTheBackend() throws Exception {
        // The token arrives before any screen exists. It reaches the backend only after Home
        // starts, which is why the test waits until the server device token matches before reading
        // AppWide.
        service.onNewToken("fcm-token-7f3a");
        homeWithHistory();
        idleUntil(() -> "fcm-token-7f3a".equals(AppPreferences.getServerDeviceToken()));
        assertEquals("fcm-token-7f3a", AppWide.deviceToken("081234567890"));
    }
}
