/*
 * Places two wallet orders through the app's own ChannelPaymentTask, publishes a processing status
 * for each on PusherManager, and counts the notifications the app posts. It then destroys Home,
 * launches it again, and waits until the notification manager holds none and no pending
 * transaction is stored. Notifications are read from Robolectric's shadow of the system
 * NotificationManager.
 */
package com.rentebex.controller.deeplink2;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.Gson;
import com.rentebex.TestSupport;
import com.rentebex.controller.pusher.PusherManager;
import com.rentebex.listeners.ResponseListener;
import com.rentebex.model.ErrorVo;
import com.rentebex.model.RechargeResponse;
import com.rentebex.model.payment.firebase.Channel;
import com.rentebex.transaction.ChannelPaymentTask;
import com.rentebex.utils.AppPreferences;
import com.rentebex.view.activity.HomeActivity;
import com.rentebex.view.activity.payment.CheckoutTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import backend.Backend;

import static com.rentebex.TestSupport.idleUntil;
import static com.rentebex.TestSupport.launchHome;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The local "processing" notification of an order: shown while the realtime channel reports the
 * order processing, and cleared at the next start when the status check reports it final.
 */
@RunWith(RobolectricTestRunner.class)
public class ProcessingNotificationTest {

    @Before
    public void setUp() throws Exception {
        Backend.start();
        TestSupport.signIn("081234567890");
    }

    /**
     * Every notification currently posted, read through the shadow; the list shrinks when the app
     * cancels one.
     */
    private static List<Notification> shown() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }

    @Test
    public void processingOrderIsNotifiedUntilItsStatusIsFinal() throws Exception {
        ActivityController<HomeActivity> home = launchHome(new Intent(Intent.ACTION_MAIN));
        // Waits for the base ExtraData before any order is placed.
        idleUntil(AppPreferences::hasBaseExtraData);

        // Two wallet orders for pulsa 10.000, made with the app's own payment request.
        for (int i = 1; i <= 2; i++) {
            // The transaction data given to the task is read from AppPreferences right after
            // choose.
            CheckoutTest.choose(101, "081298765432");
            String[] order = {null};
            // The listener records the order number, or failed on an error, so the wait below ends
            // either way.
            ChannelPaymentTask task = new ChannelPaymentTask(home.get(), AppPreferences.getTransactionData(), "Wallet",
                    new ResponseListener<RechargeResponse>() {
                        @Override
                        public void onSuccessfulResponse(RechargeResponse response) {
                            order[0] = response.getOrderNumber();
                        }

                        @Override
                        public void onErrorResponse(int errorCode, ErrorVo error) {
                            order[0] = "failed";
                        }
                    });
            // The channel is built from JSON with only a channel code and the Wallet mode.
            task.setChannel(new Gson().fromJson("{\"paymentChannelCode\":\"DPASAS\",\"paymentMode\":\"Wallet\"}", Channel.class));
            task.execute();
            idleUntil(() -> order[0] != null);

            // The operator's realtime channel reports the order as processing.
            PusherManager.getInstance().publish("recharge", "[{\"orderNumber\":\"" + order[0] + "\",\"transactionStatus\":\"Processing\","
                    + "\"categoryName\":\"Pulsa\",\"productName\":\"Pulsa 10.000\",\"responseType\":\"transaction\"}]");
            // A copy of i is needed because the lambda may only capture an effectively final
            // variable.
            int orders = i;
            // Each processing message adds one notification, so two are shown after the second
            // order.
            idleUntil(() -> shown().size() == orders);
        }
        // The text carries the published categoryName and productName of the order.
        assertEquals("Your Pulsa purchase (Pulsa 10.000) is being processed", shown().get(0).extras.getString(Notification.EXTRA_TEXT));

        // The app is closed and started again: its status checks find both orders successful,
        // and neither is tracked any more.
        home.pause().stop().destroy();
        // Runs what Home's destruction posted before the second launch.
        shadowOf(Looper.getMainLooper()).idle();
        launchHome(new Intent(Intent.ACTION_MAIN));
        // The relaunch's status checks must clear both notifications. The stored pending
        // transactions are then checked to be empty as well.
        idleUntil(() -> shown().isEmpty());
        assertTrue(AppPreferences.getPendingTransactions().isEmpty());
    }
}
