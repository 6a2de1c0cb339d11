package com.rentebex.view.activity.transaction;

import android.content.Intent;
import android.net.Uri;

import com.google.gson.Gson;
import com.rentebex.R;
import com.rentebex.Splash;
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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

import backend.Backend;

import static com.rentebex.TestSupport.idleUntil;
import static com.rentebex.TestSupport.nextStarted;
import static com.rentebex.TestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * An order this member made on the stand-in, opened by the rentebex://transaction link, and its
 * invoice e-mailed.
 */
@RunWith(RobolectricTestRunner.class)
public class TransactionDetailTest {

    private ActivityController<HomeActivity> home;

    @Before
    public void setUp() throws Exception {
        ShadowChoreographer.setPaused(true);
        Backend.start();
        signIn("081234567890");
        Robolectric.buildActivity(Splash.class).setup();
        home = Robolectric.buildActivity(HomeActivity.class, nextStarted()).setup();
        idleUntil(AppPreferences::hasBaseExtraData);
    }

    /** A wallet order for pulsa 10.000 made with the app's own payment request. */
    private String order() throws Exception {
        CheckoutTest.choose(101, "081298765432");
        String[] order = {null};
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
        task.setChannel(new Gson().fromJson("{\"paymentChannelCode\":\"DPASAS\",\"paymentMode\":\"Wallet\"}", Channel.class));
        task.execute();
        idleUntil(() -> order[0] != null);
        return order[0];
    }

    private Intent linkOpens(String orderNumber) throws InterruptedException {
        home.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("rentebex://transaction?orderNumber=" + orderNumber)));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent[] found = {null};
        try {
            idleUntil(() -> {
                Intent next = shadowOf(home.get()).getNextStartedActivity();
                if (next != null && next.getComponent() != null
                        && TransactionDetailActivity.class.getName().equals(next.getComponent().getClassName())) {
                    found[0] = next;
                }
                return found[0] != null;
            });
        } catch (AssertionError timedOut) {
            return null;
        }
        return found[0];
    }

    @Test
    public void theTransactionLinkOpensThisMembersOrderAndItsInvoiceIsEmailed() throws Exception {
        String order = order();
        assertNull(linkOpens("RB999999"));

        Intent detail = linkOpens(order);
        assertEquals(order, detail.getStringExtra("orderId"));
        TransactionDetailActivity screen = Robolectric.buildActivity(TransactionDetailActivity.class, detail).setup().get();
        assertTrue(CheckoutTest.shows(screen, "Pulsa 10.000"));

        screen.findViewById(R.id.rl_btn_download_invoice_payment_success).performClick();
        CheckoutTest.answerDialog(screen, "budi@example.com");
        idleUntil(() -> order.equals(Backend.lastInvoice("budi@example.com")));
    }
}
