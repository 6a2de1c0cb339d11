package com.rentebex.view.activity.transaction;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.net.Uri;

import com.rentebex.R;
import com.rentebex.Splash;
import com.rentebex.utils.AppPreferences;
import com.rentebex.view.activity.HomeActivity;
import com.rentebex.view.activity.payment.CheckoutTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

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
 * An order this member made on the stand-in, opened by the rentebex://transaction link: its
 * invoice e-mailed, its status checked, repeated, shared and printed.
 */
@RunWith(RobolectricTestRunner.class)
public class TransactionDetailTest {

    private ActivityController<HomeActivity> home;

    @Before
    public void setUp() throws Exception {
        // With the choreographer paused, frame callbacks run only as the looper's clock is
        // advanced, for example by idleFor.
        ShadowChoreographer.setPaused(true);
        Backend.start();
        signIn("081234567890");
        Robolectric.buildActivity(Splash.class).setup();
        home = Robolectric.buildActivity(HomeActivity.class, nextStarted()).setup();
        // Waits until the base extra data is saved, before any test places an order.
        idleUntil(AppPreferences::hasBaseExtraData);
    }

    /**
     * Places a wallet-paid order on Home through CheckoutTest and returns its order number.
     */
    private String order() throws Exception {
        return CheckoutTest.walletOrder(home.get());
    }

    /**
     * Delivers the link to the already running Home with newIntent, then drains started intents
     * until one targets TransactionDetailActivity, skipping the rest. If idleUntil gives up with
     * an AssertionError, null is returned. This is how the test shows that an order number not
     * belonging to the member opens no detail screen.
     */
    private Intent linkOpens(String orderNumber) throws InterruptedException {
        home.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("rentebex://transaction?orderNumber=" + orderNumber)));
        // Running the looper 100 ms ahead lets the link's handling begin before polling starts.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // A one-element array lets the lambda keep the intent it found, since lambdas may only
        // capture effectively final locals.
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
        // An order number the member never placed yields null.
        assertNull(linkOpens("RB999999"));

        Intent detail = linkOpens(order);
        assertEquals(order, detail.getStringExtra("orderId"));
        TransactionDetailActivity screen = Robolectric.buildActivity(TransactionDetailActivity.class, detail).setup().get();
        // The detail screen shows the order's amount.
        assertTrue(CheckoutTest.shows(screen, "10.000"));

        screen.findViewById(R.id.rl_btn_download_invoice_payment_success).performClick();
        // The address typed into the dialog is the one the backend must record the invoice for,
        // and that invoice must name this order.
        CheckoutTest.answerDialog(screen, "budi@example.com");
        idleUntil(() -> order.equals(Backend.lastInvoice("budi@example.com")));
    }

    @Test
    public void aPendingOrdersStatusIsCheckedOnRequest() throws Exception {
        // Placed with a virtual-account payment channel, so the order stays unpaid. Checking its
        // status then reports that no payment has been received for it.
        String order = CheckoutTest.order(home.get(), "{\"paymentChannelCode\":\"DPVABCA\",\"paymentMode\":\"BCAVA\"}");
        TransactionDetailActivity screen = Robolectric.buildActivity(TransactionDetailActivity.class, linkOpens(order)).setup().get();
        com.rentebex.TestSupport.tap(screen, screen.getString(R.string.layout_views_check_status));
        idleUntil(() -> CheckoutTest.shows(screen, "We have not received the payment for " + order + " yet."));
    }

    @Test
    public void aPaidOrderIsRepeatedForItsNumberAndShared() throws Exception {
        TransactionDetailActivity screen = Robolectric.buildActivity(TransactionDetailActivity.class, linkOpens(order())).setup().get();
        screen.findViewById(R.id.ctv_repeat_toolbar_layout_transaction_detail).performClick();
        // Repeat starts the recharge screen for a result; built from that intent, it must show the
        // order's account number.
        Intent repeat = shadowOf(screen).getNextStartedActivityForResult().intent;
        android.app.Activity pulsa = Robolectric.buildActivity(com.rentebex.view.activity.product.RechargeCategoryActivity.class, repeat).setup().get();
        idleUntil(() -> pulsa.findViewById(R.id.prepaid_fragment_account_number) != null
                && "081298765432".equals(((android.widget.TextView) pulsa.findViewById(R.id.prepaid_fragment_account_number)).getText().toString()));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        screen.findViewById(R.id.rl_share_invoice_payment_success).performClick();
        Intent[] share = {null};
        // Drains started intents until a chooser appears; the intent inside it must carry an image
        // type and a stream.
        idleUntil(() -> (share[0] = shadowOf(screen).getNextStartedActivity()) != null && Intent.ACTION_CHOOSER.equals(share[0].getAction()));
        Intent image = share[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", image.getType());
        assertTrue(image.getParcelableExtra(Intent.EXTRA_STREAM) != null);
    }

    @Test
    public void theReceiptIsEditedThenPrintedOverWifi() throws Exception {
        String order = order();
        TransactionDetailActivity screen = Robolectric.buildActivity(TransactionDetailActivity.class, linkOpens(order)).setup().get();
        screen.findViewById(R.id.rl_print_invoice_payment_success).performClick();
        // Choosing Wi-Fi opens the print dialog, whose edit button starts the receipt editor with
        // an editable store name.
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_print_option_wifi).performClick();
        idleUntil(() -> screen.getSupportFragmentManager().findFragmentByTag("PrintDialog") != null
                && screen.getSupportFragmentManager().findFragmentByTag("PrintDialog").isResumed());
        screen.getSupportFragmentManager().findFragmentByTag("PrintDialog").getView()
                .findViewById(R.id.edit_invoice_print_dialog).performClick();
        Intent[] edit = {null};
        idleUntil(() -> (edit[0] = shadowOf(screen).getNextStartedActivity()) != null);
        com.rentebex.view.activity.PrintActivity receipt = Robolectric.buildActivity(com.rentebex.view.activity.PrintActivity.class, edit[0]).setup().get();
        android.widget.EditText store = receipt.findViewById(R.id.et_store_name_screen_print);
        assertTrue(store.isEnabled());
        store.setText("Toko Budi");

        // The host's print service takes the job.
        String[] job = {null};
        // A dynamic proxy implements the hidden IPrintManager interface. Its print call records
        // the first argument, the job name, and every call returns null.
        Object service = java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{Class.forName("android.print.IPrintManager")},
                (proxy, method, args) -> {
                    if (method.getName().equals("print")) {
                        job[0] = (String) args[0];
                    }
                    return null;
                });
        Object printing = receipt.getSystemService(android.content.Context.PRINT_SERVICE);
        // The print manager's mService field is replaced by reflection, so the print button's call
        // reaches the proxy.
        org.robolectric.util.ReflectionHelpers.setField(printing, "mService", service);
        // (a device's print manager belongs to the activity; the host's, to its base context)
        org.robolectric.util.ReflectionHelpers.setField(printing, "mContext", receipt);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        receipt.findViewById(R.id.btn_print_screen_print).performClick();
        // The job is named after the order number with a .png suffix.
        assertEquals(order + ".png", job[0]);
    }

    /** The printer's end of the Bluetooth socket: keeps every byte the app writes. */
    static class Printer extends java.io.PipedOutputStream {
        /**
         * Every byte the app writes is collected here. Both write methods are overridden so bytes
         * never go to a pipe, which this stream never connects to; they and text() are
         * synchronized so reads see whole writes.
         */
        final java.io.ByteArrayOutputStream received = new java.io.ByteArrayOutputStream();

        @Override
        public synchronized void write(int b) {
            received.write(b);
        }

        @Override
        public synchronized void write(byte[] b, int off, int len) {
            received.write(b, off, len);
        }

        /**
         * Flush does nothing, as there is no pipe to notify.
         */
        @Override
        public void flush() {
        }

        /**
         * ISO-8859-1 maps each byte to exactly one char, so printer control bytes cannot break the
         * decoding of the receipt text.
         */
        synchronized String text() {
            return new String(received.toByteArray(), java.nio.charset.StandardCharsets.ISO_8859_1);
        }
    }

    @Test
    public void theReceiptIsPrintedOnAPairedBluetoothPrinter() throws Exception {
        String order = order();
        TransactionDetailActivity screen = Robolectric.buildActivity(TransactionDetailActivity.class, linkOpens(order)).setup().get();
        // A paired printer on the host's Bluetooth.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(device).setName("RPP02N");
        shadowOf(adapter).setBondedDevices(new java.util.HashSet<>(java.util.Collections.singleton(device)));
        Printer printer = new Printer();
        shadowOf(device.createRfcommSocketToServiceRecord(java.util.UUID.fromString("00001101-0000-1000-8000-00805f9b34fb")))
                .setOutputStream(printer);

        screen.findViewById(R.id.rl_print_invoice_payment_success).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_print_option_bluetooth).performClick();
        idleUntil(() -> screen.getSupportFragmentManager().findFragmentByTag("PrintDialog") != null
                && screen.getSupportFragmentManager().findFragmentByTag("PrintDialog").isResumed());
        screen.getSupportFragmentManager().findFragmentByTag("PrintDialog").getView()
                .findViewById(R.id.print_invoice_print_dialog).performClick();
        Intent[] print = {null};
        idleUntil(() -> {
            Intent next = shadowOf(screen).getNextStartedActivity();
            // Other started intents are passed over until the receipt-print screen appears.
            if (next != null && next.getComponent().getClassName().endsWith("PrintReceiptActivity")) {
                print[0] = next;
            }
            return print[0] != null;
        });

        android.app.Activity receipt = Robolectric.buildActivity(com.rentebex.view.activity.PrintReceiptActivity.class, print[0]).setup().get();
        ((android.widget.RadioGroup) receipt.findViewById(R.id.rg_preferred_printer_print_receipt)).check(0);
        // Confirming prints to the bonded device; the test waits until the text holds the order
        // number and the "SN: SN" text, then checks the operator name.
        receipt.findViewById(R.id.btn_confirm_print_print_receipt).performClick();
        idleUntil(() -> printer.text().contains(order) && printer.text().contains("SN: SN"));
        assertTrue(printer.text().contains("Telkomsel"));
    }
}
