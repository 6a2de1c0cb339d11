/*
 * Robolectric tests of checkout: paying from the wallet, splitting with a transfer, waiting for a
 * bank or store payment, card payment and promo codes. setUp pauses frame rendering, starts
 * Backend and calls open, which signs in, runs Splash, builds Home from the intent Splash started
 * and waits for base extra data. Each test calls checkout(pId), which stores the chosen product
 * with choose, starts PaymentSelectionActivity for result from Home and waits for the channel
 * rows. Screens that taps start are found with started and built by hand, and their results are
 * handed back with receiveResult. The public static helpers are also used by other test classes.
 */
package com.rentebex.view.activity.payment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.rentebex.R;
import com.rentebex.Splash;
import com.rentebex.enums.RechargeCategory;
import com.rentebex.model.TransactionData;
import com.rentebex.model.rechargedata.Biller;
import com.rentebex.model.rechargedata.Product;
import com.rentebex.utils.AppPreferences;
import com.rentebex.view.activity.HomeActivity;
import com.rentebex.view.activity.promo.PromoListActivity;
import com.rentebex.view.activity.transaction.TransactionDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import backend.Backend;

import static com.rentebex.TestSupport.idleUntil;
import static com.rentebex.TestSupport.nextStarted;
import static com.rentebex.TestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Checkout against the backend stand-in: a product chosen on Home (stored as the product screens
 * store it) is paid from the wallet, split with a transfer, on a transfer or store channel that
 * waits for the bank, or through Midtrans; promo codes change the price; the store channel finds
 * the nearest stores from the host's location.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckoutTest {

    /**
     * The seeded member for most tests; the assertions show this member's balance on the server is
     * 250000.
     */
    private static final String PHONE = "081234567890";
    /**
     * Set by open. checkout uses it as the activity that starts checkout for result.
     */
    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        // Frames (the looping "awaiting payment" animation) only as the test's clock advances.
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        // Starts the backend before open signs in and waits for the data Home loads.
        Backend.start();
        open(PHONE);
    }

    /** This seeded member signed in, the app started from Splash to Home. */
    void open(String phone) throws Exception {
        signIn(phone);
        // Splash is only run to start Home. Home is built from the intent Splash started, so it
        // receives whatever Splash put on that intent.
        Robolectric.buildActivity(Splash.class).setup();
        home = Robolectric.buildActivity(HomeActivity.class, nextStarted()).setup().get();
        // Tests must not open checkout until this data is stored.
        idleUntil(AppPreferences::hasBaseExtraData);
    }

    /** The Telkomsel pulsa product pId of the seed, stored as PrepaidFragment.buildTransaction stores it. */
    public static void choose(int pId, String number) throws Exception {
        // Reads the seed from test resources, takes the first category and its first biller, and
        // looks the product up there.
        JsonObject seed = JsonParser.parseReader(new InputStreamReader(
                CheckoutTest.class.getResourceAsStream("/backend-seed.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject pulsa = seed.getAsJsonObject("rechargeData").getAsJsonArray("categories").get(0).getAsJsonObject();
        Biller biller = new Gson().fromJson(pulsa.getAsJsonArray("RechargeData").get(0), Biller.class);
        Product product = null;
        // The loop keeps the last product with this pId. If no product matches, product stays null
        // and the later reads of it throw NullPointerException.
        for (Product p : biller.getProductDetails()) {
            if (p.getpId() == pId) {
                product = p;
            }
        }
        // Narrows the biller to only the chosen product before it is stored on the transaction.
        ArrayList<Product> selected = new ArrayList<>();
        selected.add(product);
        biller.setProductDetails(selected);
        TransactionData data = new TransactionData();
        data.categoryName = pulsa.get("categoryName").getAsString();
        data.userPhone = number;
        data.network = biller;
        data.rechargeCategory = RechargeCategory.PULSA;
        data.rentebexPrice = product.getRentebexPrice();
        data.productName = product.getProductName();
        // Stored as JSON. Checkout and ChannelPaymentTask read it back through getTransactionData.
        AppPreferences.setTransactionData(new Gson().toJson(data));
    }

    /** A wallet order for pulsa 10.000 made with the app's own payment request; its order number. */
    public static String walletOrder(Activity activity) throws Exception {
        // Uses the wallet payment mode, with the channel code given as it stands.
        return order(activity, "{\"paymentChannelCode\":\"DPASAS\",\"paymentMode\":\"Wallet\"}");
    }

    /** An order for pulsa 10.000 on this payment channel (JSON), made with the app's own payment request; its order number. */
    public static String order(Activity activity, String channel) throws Exception {
        choose(101, "081298765432");
        // A one-element array lets the anonymous listener write the result. null means no answer
        // yet, and "failed" marks the error callback, so the wait below ends either way.
        String[] order = {null};
        com.rentebex.transaction.ChannelPaymentTask task = new com.rentebex.transaction.ChannelPaymentTask(activity,
                AppPreferences.getTransactionData(), "Wallet", new com.rentebex.listeners.ResponseListener<com.rentebex.model.RechargeResponse>() {
                    @Override
                    public void onSuccessfulResponse(com.rentebex.model.RechargeResponse response) {
                        order[0] = response.getOrderNumber();
                    }

                    @Override
                    public void onErrorResponse(int errorCode, com.rentebex.model.ErrorVo error) {
                        order[0] = "failed";
                    }
                });
        // The channel must be set before execute, because the task reads it when it sends the
        // request.
        task.setChannel(new Gson().fromJson(channel, com.rentebex.model.payment.firebase.Channel.class));
        task.execute();
        // Returns the order number, or "failed" if the request was refused.
        idleUntil(() -> order[0] != null);
        return order[0];
    }

    /** Home opens checkout as the product screens do (request 1001); it shows once the channels are laid out. */
    PaymentSelectionActivity checkout(int pId) throws Exception {
        choose(pId, "081298765432");
        home.startActivityForResult(new Intent(home, PaymentSelectionActivity.class), 1001);
        // Robolectric records the start instead of launching it, so the intent is taken from the
        // shadow and used to build the screen.
        Intent intent = shadowOf(home).getNextStartedActivityForResult().intent;
        PaymentSelectionActivity checkout = Robolectric.buildActivity(PaymentSelectionActivity.class, intent).setup().get();
        // Channel rows are added after setup, so the test waits until the container has at least
        // one child.
        idleUntil(() -> ((ViewGroup) checkout.findViewById(R.id.ll_payment_section_container)).getChildCount() > 0);
        return checkout;
    }

    /**
     * Walks depth-first and adds each TextView before its children, so into ends up in layout
     * order. It returns the same list, so callers can pass a fresh list inline.
     */
    public static List<TextView> texts(View view, List<TextView> into) {
        if (view instanceof TextView) {
            into.add((TextView) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), into);
            }
        }
        return into;
    }

    public static boolean shows(Activity activity, String text) {
        return shows(activity.getWindow().getDecorView(), text);
    }

    static boolean shows(View within, String text) {
        for (TextView view : texts(within, new ArrayList<>())) {
            // A substring match on a view that is shown, so "10.000" matches "Pulsa 10.000", while
            // text in a hidden view does not count.
            if (view.getText().toString().contains(text) && view.isShown()) {
                return true;
            }
        }
        return false;
    }

    /** Taps the payment channel row with this name. */
    public static void tapChannel(Activity checkout, String name) {
        channel(checkout, name).performClick();
    }

    /** The payment channel row with this name. */
    static View channel(Activity checkout, String name) {
        // Labels must match exactly. From a matching label the loop walks up to the enclosing
        // PaymentChannelView; if the label is not inside one, the search moves on to the next
        // label. If no label matches, it throws AssertionError.
        for (TextView view : texts(checkout.findViewById(R.id.ll_payment_section_container), new ArrayList<>())) {
            if (view.getText().toString().equals(name)) {
                View row = view;
                // Stops at the top of the view tree, where the parent is no longer a View.
                while (!(row instanceof com.rentebex.view.payment.PaymentChannelView) && row.getParent() instanceof View) {
                    row = (View) row.getParent();
                }
                if (row instanceof com.rentebex.view.payment.PaymentChannelView) {
                    return row;
                }
            }
        }
        throw new AssertionError("no channel " + name);
    }

    /** The next screen of this type the activity starts; a minute at most, as a payment waits on several calls. */
    static Intent started(Activity activity, Class<?> screen) throws InterruptedException {
        ShadowActivity shadow = shadowOf(activity);
        // Polls for up to 60000 ms of wall-clock time. Intents for other screens are taken off the
        // queue and skipped. When nothing is queued, it advances the main looper by 50 ms and
        // sleeps 25 ms so background work can post its results.
        for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end; ) {
            Intent next = shadow.getNextStartedActivity();
            if (next != null && screen.getName().equals(next.getComponent().getClassName())) {
                return next;
            } else if (next == null) {
                shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
                Thread.sleep(25);
            }
        }
        throw new AssertionError(screen.getSimpleName() + " not started");
    }

    static String wallet() {
        // Reads the balance as a string from stored user data. The assertions rely on the app
        // updating this data after each payment.
        return AppPreferences.getUserData().getWalletAmount();
    }

    @Test
    public void walletPaysAtOnceAndOpensTheSuccessfulTransaction() throws Exception {
        PaymentSelectionActivity checkout = checkout(101);
        assertTrue(shows(checkout, "Pulsa 10.000"));
        tapChannel(checkout, "Rentebex Balance");

        Intent detail = started(checkout, TransactionDetailActivity.class);
        // 250000 minus 239000 is 11000, the amount taken for pulsa 10.000 (product 101).
        assertEquals("239000", wallet());
        TransactionDetailActivity screen = Robolectric.buildActivity(TransactionDetailActivity.class, detail).setup().get();
        assertTrue(shows(screen, "10.000"));
        assertTrue(shows(screen, screen.getString(R.string.payment_success_screen_success_status)));
        // The number bought for is kept in the member's recharge history on Firebase.
        idleUntil(() -> AppPreferences.getUserRechargeHistoryData() != null
                && AppPreferences.getUserRechargeHistoryData().getRechargeNumbers().containsKey("081298765432"));
    }

    @Test
    public void aWalletTooSmallIsRefusedWithTheServersMessage() throws Exception {
        // The balance this device last saw is higher than the member's balance now.
        com.rentebex.model.User stale = AppPreferences.getUserData();
        // Raises the locally stored balance so the app lets the payment go ahead. The refusal then
        // comes back with the server's message.
        stale.setWalletAmount("400000");
        AppPreferences.setUserData(stale);
        PaymentSelectionActivity checkout = checkout(103);
        tapChannel(checkout, "Rentebex Balance");
        idleUntil(() -> shows(checkout, "not enough"));
        // The stored balance is set back to the member's actual 250000 after the refusal.
        idleUntil(() -> "250000".equals(wallet()));
    }

    @Test
    public void withTheWalletPasscodeOnPayingAsksThePinFirst() throws Exception {
        // The member sets a wallet passcode (246246).
        com.rentebex.view.activity.wallet.SetUpWalletSecurityActivity passcode = Robolectric.buildActivity(
                com.rentebex.view.activity.wallet.SetUpWalletSecurityActivity.class).setup().get();
        // Holds the current keypad fragment. It is a one-element array so the wait lambda can
        // assign to it.
        androidx.fragment.app.Fragment[] pad = new androidx.fragment.app.Fragment[1];
        // Two rounds: entering the passcode and then confirming it. Each round waits for a single
        // resumed fragment that differs from the previous one, because the confirm pad replaces
        // the entry pad.
        for (int round = 0; round < 2; round++) {
            androidx.fragment.app.Fragment previous = pad[0];
            idleUntil(() -> passcode.getSupportFragmentManager().getFragments().size() == 1
                    && (pad[0] = passcode.getSupportFragmentManager().getFragments().get(0)) != previous && pad[0].isResumed());
            for (int key : new int[]{R.id.ctv_number_keyboard_key_2, R.id.ctv_number_keyboard_key_4, R.id.ctv_number_keyboard_key_6}) {
                pad[0].getView().findViewById(key).performClick();
                pad[0].getView().findViewById(key).performClick();
            }
        }
        // The setup screen finishes once both rounds match.
        idleUntil(passcode::isFinishing);

        PaymentSelectionActivity checkout = checkout(101);
        tapChannel(checkout, "Rentebex Balance");
        // With a passcode set, tapping the wallet starts the PIN flow before any payment is made.
        Intent pinRequest = started(checkout, com.rentebex.view.LoginFlowActivity.class);
        com.rentebex.view.LoginFlowActivity flow = Robolectric.buildActivity(com.rentebex.view.LoginFlowActivity.class, pinRequest).setup().get();
        androidx.fragment.app.DialogFragment[] sheet = {null};
        idleUntil(() -> (sheet[0] = (androidx.fragment.app.DialogFragment) flow.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof com.rentebex.view.dialog.ConfirmSheetFragment && f.isResumed()).findFirst().orElse(null)) != null);
        // The sheet asks the member's PIN, not the wallet passcode.
        com.rentebex.view.SignInTest.enterPin(sheet[0].getDialog(), "246246");
        // A wrong value shows this error and leaves the sheet open for another try.
        idleUntil(() -> shows(sheet[0].getDialog().findViewById(R.id.ctv_confirm_pin_error), "Incorrect PIN. Please try again."));
        com.rentebex.view.SignInTest.enterPin(sheet[0].getDialog(), "123456");
        // The flow finishes once a correct PIN is entered. Its result code and intent are then
        // handed to checkout by hand, because Robolectric does not deliver results between
        // separately built screens.
        idleUntil(flow::isFinishing);
        shadowOf(checkout).receiveResult(pinRequest, shadowOf(flow).getResultCode(), shadowOf(flow).getResultIntent());
        started(checkout, TransactionDetailActivity.class);
        // The payment goes ahead only after the PIN, with the same 11000 deducted.
        assertEquals("239000", wallet());
    }

    /** The shown dialog fragment's positive button (InputDialog), optionally after typing into its input. */
    public static void answerDialog(androidx.fragment.app.FragmentActivity activity, String input) throws InterruptedException {
        // Waits for a resumed InputDialog. If several are resumed, the last one in the fragment
        // list is used.
        View[] root = {null};
        idleUntil(() -> {
            for (androidx.fragment.app.Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
                if (fragment instanceof com.rentebex.view.widgets.dialog.InputDialog && fragment.isResumed()) {
                    root[0] = fragment.getView();
                }
            }
            return root[0] != null;
        });
        // With a null input, only the agree button is tapped.
        if (input != null) {
            ((android.widget.EditText) root[0].findViewById(R.id.et_plan_status_input)).setText(input);
        }
        root[0].findViewById(R.id.tv_plan_status_button_agree).performClick();
    }

    @Test
    public void aSplitTransferWaitsForTheBankAndChangingTheMethodRefundsTheWallet() throws Exception {
        PaymentSelectionActivity checkout = checkout(103);
        // The split is ticked from the start: a channel asks for what the wallet leaves, with its fee.
        assertTrue(shows(channel(checkout, "BCA Virtual Account"), "Rp 54.500"));
        // The member turns the split off and on again: the wallet part is taken off the price once.
        android.widget.CheckBox split = checkout.findViewById(R.id.split_payment_view_payment_options).findViewById(R.id.cb_split_payment);
        // Turning the split off and on again must not take the wallet part off twice; the amounts
        // asserted below check this.
        split.performClick();
        split.performClick();
        tapChannel(checkout, "BCA Virtual Account");

        Intent wait = started(checkout, ConfirmTransferActivity.class);
        // The whole 250000 balance becomes the wallet part of the split, so the stored balance
        // drops to 0 as soon as the order is made.
        assertEquals("0", wallet());
        ConfirmTransferActivity transfer = Robolectric.buildActivity(ConfirmTransferActivity.class, wait).setup().get();
        // The test waits for this text before checking the amounts.
        idleUntil(() -> shows(transfer, "8808"));
        // The wallet part, the virtual account's fee and what is left to pay.
        assertTrue(shows(transfer, "-Rp 250.000") && shows(transfer, "Rp 4.000") && shows(transfer, "Rp 54.500"));
        // "Change payment method": the order is cancelled and the wallet part comes back.
        transfer.findViewById(R.id.tv_cancel_transaction_confirm_transfer).performClick();
        answerDialog(transfer, null);
        assertTrue(transfer.isFinishing());
        // The should_cancel extra in the result tells checkout to cancel the order.
        assertTrue(shadowOf(transfer).getResultIntent().getBooleanExtra("should_cancel", false));
        // Delivered as RESULT_CANCELED with that extra. The refund shows up as the balance
        // returning to 250000.
        shadowOf(checkout).receiveResult(wait, Activity.RESULT_CANCELED, shadowOf(transfer).getResultIntent());
        idleUntil(() -> "250000".equals(wallet()));
    }

    @Test
    public void aTransferPaidAtTheBankOpensTheTransaction() throws Exception {
        PaymentSelectionActivity checkout = checkout(101);
        tapChannel(checkout, "BCA Virtual Account");
        ActivityController<ConfirmTransferActivity> waiting = Robolectric.buildActivity(ConfirmTransferActivity.class,
                started(checkout, ConfirmTransferActivity.class)).setup();
        ConfirmTransferActivity transfer = waiting.get();
        idleUntil(() -> shows(transfer, "8808"));
        // The app stores this order id when it creates the order. The test marks this id as paid
        // and expects it on the detail screen.
        String order = AppPreferences.getLastOrderId();
        // The member leaves for the bank's app and comes back before the bank pays.
        waiting.pause().stop().restart().resume();
        // Marked paid only after the screen has resumed, so the screen must notice the payment
        // while it is in the foreground.
        Backend.markPaid(order);
        Intent detail = started(transfer, TransactionDetailActivity.class);
        assertEquals(order, detail.getStringExtra("orderId"));
        TransactionDetailActivity screen = Robolectric.buildActivity(TransactionDetailActivity.class, detail).setup().get();
        assertTrue(shows(screen, screen.getString(R.string.payment_success_screen_success_status)));
    }

    @Test
    public void aCardPaidOnMidtransReturnsThroughItsLink() throws Exception {
        PaymentSelectionActivity checkout = checkout(101);
        tapChannel(checkout, "Credit Card");
        // The card channel stores the order id before the payment completes, so the test waits
        // until the id is non-empty.
        idleUntil(() -> !AppPreferences.getLastOrderId().isEmpty());
        String order = AppPreferences.getLastOrderId();
        Backend.markPaid(order);
        // Returning through the link with this order id and result=success is what leads checkout
        // to open the transaction detail.
        checkout.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("ayopoppayment://midtrans?order_id=" + order + "&result=success")));
        assertEquals(order, started(checkout, TransactionDetailActivity.class).getStringExtra("orderId"));
    }

    @Test
    public void theStoreChannelFindsTheNearestStoresFromTheHostsLocation() throws Exception {
        PaymentSelectionActivity checkout = checkout(101);
        // The host's location service: near Thamrin, Jakarta.
        android.location.LocationManager locations = checkout.getSystemService(android.location.LocationManager.class);
        // A provider is enabled and a fix simulated before any tap, so the search has a location
        // once permission is granted.
        shadowOf(locations).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
        android.location.Location here = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        here.setLatitude(-6.2);
        here.setLongitude(106.83);
        here.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(here);

        View alfamart = channel(checkout, "Alfamart");
        alfamart.findViewById(R.id.tv_find_now_or_check_all_payment_channel).performClick();
        // Location is asked for, and granted, and the search goes on.
        String[] asked = shadowOf(checkout).getLastRequestedPermission().requestedPermissions;
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(asked);
        // Two grant results of 0 (PERMISSION_GRANTED), one for each of the two permissions the
        // test expects to be requested.
        checkout.onRequestPermissionsResult(shadowOf(checkout).getLastRequestedPermission().requestCode, asked, new int[]{0, 0});
        // The nearest Alfamart within the radius (not another chain's store, nor the one in Bogor).
        TextView nearest = alfamart.findViewById(R.id.tv_nearest_store_name_payment_channel);
        idleUntil(() -> nearest.isShown() && "Alfamart Thamrin".equals(nearest.getText().toString()));
        // Drains screens started earlier, so the next nextStarted call returns the maps intent.
        while (nextStarted() != null) {
            // screens started before
        }
        alfamart.findViewById(R.id.nearest_store_container_payment_channel).performClick();
        // The nearest store's row opens a maps search on that store's coordinates and place id.
        assertEquals("https://www.google.com/maps/search/?api=1&query=-6.195,106.823&query_place_id=alfa-thamrin&zoom=12", nextStarted().getDataString());

        alfamart.findViewById(R.id.tv_find_now_or_check_all_payment_channel).performClick();
        Activity list = Robolectric.buildActivity(com.rentebex.view.activity.payment.alfamart.AlfaMartStoresListActivity.class, started(checkout, com.rentebex.view.activity.payment.alfamart.AlfaMartStoresListActivity.class)).setup().get();
        androidx.recyclerview.widget.RecyclerView rows = list.findViewById(R.id.rv_screen_list);
        // Two stores fall within the radius, so the list shows exactly two rows.
        idleUntil(() -> rows.getChildCount() == 2);
        assertEquals("Alfamart near you", ((TextView) list.findViewById(R.id.tv_header_screen_list)).getText().toString());
        // each with its distance from here
        assertTrue(((TextView) rows.getChildAt(0).findViewById(R.id.ctv_address_alfamart_store)).getText().toString()
                .matches("\\d+\\.\\dk?m • Jl. M.H. Thamrin No. 5, Jakarta"));
        // The address text starts with the distance from here, in metres or kilometres, to one
        // decimal place.
        rows.getChildAt(1).performClick();
        assertEquals("https://www.google.com/maps/search/?api=1&query=-6.2088,106.8456&query_place_id=alfa-sudirman&zoom=12", nextStarted().getDataString());

        // A BTPN Wow agent channel says so where no agent is near (Surabaya), and near Thamrin finds the nearest agent within the radius.
        com.rentebex.TestSupport.forgetLastTap();
        View agents = channel(checkout, "BTPN Wow Agent");
        android.location.Location far = new android.location.Location(here);
        far.setLatitude(-7.25);
        far.setLongitude(112.75);
        // Each simulated fix carries a later time than the previous one, so every fix is newer
        // than the last.
        far.setTime(here.getTime() + 1);
        shadowOf(locations).simulateLocation(far);
        agents.findViewById(R.id.tv_find_now_or_check_all_payment_channel).performClick();
        // The expected message is built from the same string resource as the app's, with the
        // chain's name and a trailing space.
        String none = String.format(checkout.getString(R.string.alfamart_no_places_found), "BTPN Wow Agents ");
        idleUntil(() -> shows(checkout, none));
        here.setTime(far.getTime() + 1);
        shadowOf(locations).simulateLocation(here);
        com.rentebex.TestSupport.forgetLastTap();
        agents.findViewById(R.id.tv_find_now_or_check_all_payment_channel).performClick();
        TextView agent = agents.findViewById(R.id.tv_nearest_store_name_payment_channel);
        // After moving back near the first location, the same tap finds the nearest agent instead
        // of the no-places message.
        idleUntil(() -> agent.isShown() && "Warung Bu Sari (BTPN Wow)".equals(agent.getText().toString()));
        com.rentebex.TestSupport.forgetLastTap();
        agents.findViewById(R.id.tv_find_now_or_check_all_payment_channel).performClick();
        Activity agentList = Robolectric.buildActivity(com.rentebex.view.activity.payment.alfamart.AlfaMartStoresListActivity.class, started(checkout, com.rentebex.view.activity.payment.alfamart.AlfaMartStoresListActivity.class)).setup().get();
        assertEquals("BTPN Wow Agent near you", ((TextView) agentList.findViewById(R.id.tv_header_screen_list)).getText().toString());

        // Paid at Alfamart: the waiting screen shows the code to pay with and the total.
        com.rentebex.TestSupport.forgetLastTap();
        tapChannel(checkout, "Alfamart");
        ConfirmTransferActivity store = Robolectric.buildActivity(ConfirmTransferActivity.class, started(checkout, ConfirmTransferActivity.class)).setup().get();
        idleUntil(() -> shows(store, "8808"));
        // The total the store waiting screen shows for product 101.
        assertTrue(shows(store, "Rp 13.500"));
    }

    /** Checkout's "apply promo" row: the promo list sheet, once its codes for this product are listed. */
    static PromoListActivity promoList(PaymentSelectionActivity checkout, Intent[] opened) throws Exception {
        checkout.findViewById(R.id.rl_promo_code_apply_container).performClick();
        opened[0] = started(checkout, PromoListActivity.class);
        PromoListActivity promos = Robolectric.buildActivity(PromoListActivity.class, opened[0]).setup().get();
        // The list is ready once the promo that applies to pulsa is shown.
        idleUntil(() -> shows(promos, "Rp5.000 off your pulsa"));
        return promos;
    }

    /** Types a code into the promo list's field and applies it. */
    static void typePromo(PromoListActivity promos, String code) {
        ((TextView) promos.findViewById(R.id.et_promo_code)).setText(code);
        promos.findViewById(R.id.btn_apply_promo).performClick();
    }

    @Test
    public void aPromoCodeForTheProductLowersWhatTheWalletPays() throws Exception {
        // Sari (balance 75.000) has no e-mail address yet.
        open("081355550001");
        PaymentSelectionActivity checkout = checkout(101);
        Intent[] opened = {null};
        PromoListActivity promos = promoList(checkout, opened);
        // Neither the expired code nor the cashback for bigger pulsa is offered for this product.
        assertTrue(!shows(promos, "Lebaran discount") && !shows(promos, "Rp10.000 cashback"));
        // Typed codes that do not apply say why under the field.
        typePromo(promos, "NOPE");
        // Each refused code shows its reason under the field, and the list stays open.
        idleUntil(() -> shows(promos, "Promo code NOPE was not found"));
        typePromo(promos, "LEBARAN");
        idleUntil(() -> shows(promos, "Promo code LEBARAN has expired"));
        typePromo(promos, "UNTUNG10");
        idleUntil(() -> shows(promos, "Promo code UNTUNG10 is not valid for this product"));

        // A friend's referral code asks for her e-mail, naming the code, saves it and checks the code again.
        typePromo(promos, "budi25");
        // A referral code opens a dialog whose text names the code, asking for an e-mail address
        // first.
        idleUntil(() -> promos.getSupportFragmentManager().getFragments().stream().anyMatch(dialog -> dialog.getView() != null
                && shows(dialog.getView(), "to use budi25")));
        answerDialog(promos, "sari@example.com");
        idleUntil(promos::isFinishing);
        assertEquals("sari@example.com", AppPreferences.getUserData().getPrimaryEmail());
        // The chosen code comes back to checkout in the promo list's result intent, delivered by
        // hand.
        shadowOf(checkout).receiveResult(opened[0], Activity.RESULT_OK, shadowOf(promos).getResultIntent());
        assertTrue(shows(checkout, "budi25"));
        assertTrue(shows(checkout, "8.000"));
        tapChannel(checkout, "Rentebex Balance");
        started(checkout, TransactionDetailActivity.class);
        // 75000 minus the 8000 paid after the promo leaves 67000.
        assertEquals("67000", wallet());
    }
}
