/*
 * Walks Home's category grid into each product screen and fills in its inputs: prepaid numbers,
 * meters, bill numbers, emails, game ids, property units and donations. It then checks the
 * checkout screen that the category screen launches for result, together with the transaction data
 * kept in AppPreferences. openCategory waits for Home's cached catalogue and payment data, taps
 * the category and builds the screen Home started for result 1001. checkout records the checkout
 * intent in the static payment field, so any test that builds the checkout screen must call
 * checkout or checksOut first. Some tests go on to pay, read the history tab or the wallet
 * balance, or read records kept by the backend or on Firebase.
 */
package com.rentebex.view.activity.product;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.rentebex.R;
import com.rentebex.enums.RechargeCategory;
import com.rentebex.enums.SelectionType;
import com.rentebex.model.TransactionData;
import com.rentebex.model.firebase.property.PropertyHistory;
import com.rentebex.model.firebase.property.PropertyHistoryData;
import com.rentebex.utils.AppPreferences;
import com.rentebex.view.activity.HomeActivity;
import com.rentebex.view.activity.payment.CheckoutTest;
import com.rentebex.view.activity.payment.PaymentSelectionActivity;
import com.rentebex.view.activity.product.paketwow.InputPaketWowShippingAddressActivity;
import com.rentebex.view.activity.product.paketwow.PaketWowProductDetailActivity;
import com.rentebex.view.adapter.SelectionAdapter;
import com.rentebex.view.adapter.ViewHolders;
import com.rentebex.view.fragments.PaketWowFragment;
import com.rentebex.view.widgets.CustomInputText;
import com.rentebex.view.widgets.editext.CodaInputText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import backend.Backend;
import backend.Inquiries;

import static com.rentebex.TestSupport.awaitStarted;
import static com.rentebex.TestSupport.find;
import static com.rentebex.TestSupport.forgetLastTap;
import static com.rentebex.TestSupport.idleUntil;
import static com.rentebex.TestSupport.openHome;
import static com.rentebex.TestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Choosing a product from Home's categories against the backend stand-in, up to the checkout screen
 * holding the product, the price and the customer number; a bill paid from the wallet.
 */
@RunWith(RobolectricTestRunner.class)
public class ChooseProductTest {

    @Before
    public void setUp() throws Exception {
        // Each test starts the backend afresh, so balances and inquiries begin at their seeded
        // values.
        Backend.start();
        forgetLastTap();
    }

    /** Taps a category in Home's grid; Home opens its screen for result 1001. */
    public static Activity openCategory(HomeActivity home, String name) throws InterruptedException {
        // The grid is searched by visible label, so the helper only works once the catalogue has
        // filled it.
        RecyclerView grid = home.findViewById(R.id.rv_categories_main);
        // (Home opens a category once the catalogue, the payment channels and the extra data are kept)
        idleUntil(() -> find(grid, name) != null && AppPreferences.getHashedCategoryData().size() > 0
                && AppPreferences.getPaymentData() != null && AppPreferences.hasBaseExtraData());
        // tap finds the labelled row in the grid and clicks it; categoryOpened then picks up the
        // screen Home launched.
        tap(home, grid, name);
        return categoryOpened(home);
    }

    /** The category screen Home opened for result 1001. */
    private static Activity categoryOpened(HomeActivity home) throws InterruptedException {
        // Holder array so the polling lambda can hand out the intent it took from the queue.
        ShadowActivity.IntentForResult[] opened = new ShadowActivity.IntentForResult[1];
        // (the shadows keep one list for the whole app: Splash's start of Home comes first)
        idleUntil(() -> (opened[0] = shadowOf(home).getNextStartedActivityForResult()) != null
                && !opened[0].intent.getComponent().getClassName().equals(HomeActivity.class.getName()));
        // Every category, Zakat included after its institution is picked, opens the same
        // RechargeCategoryActivity, told apart by its intent extras.
        assertEquals(RechargeCategoryActivity.class.getName(), opened[0].intent.getComponent().getClassName());
        assertEquals(1001, opened[0].requestCode);
        Activity category = Robolectric.buildActivity(RechargeCategoryActivity.class, opened[0].intent).setup().get();
        // Runs the main looper's posted work so the category screen's fragments and first data are
        // in place before the caller looks for views.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return category;
    }

    /** The checkout screen that a category screen opened last. */
    private static Intent payment;

    /** The checkout screen that a category screen opened, and the transaction it reads. */
    private static TransactionData checkout(Activity screen) throws InterruptedException {
        // This local array hides the static field of the same name, which is why the intent is
        // stored through ChooseProductTest.payment below.
        ShadowActivity.IntentForResult[] payment = new ShadowActivity.IntentForResult[1];
        idleUntil(() -> (payment[0] = shadowOf(screen).getNextStartedActivityForResult()) != null);
        assertEquals(PaymentSelectionActivity.class.getName(), payment[0].intent.getComponent().getClassName());
        ChooseProductTest.payment = payment[0].intent;
        // The category screen writes the transaction into AppPreferences before it launches
        // checkout, so reading it after the launch gives this purchase.
        return AppPreferences.getTransactionData();
    }


    /** The checkout this screen opened holds this number (or account) and this price: its transaction data. */
    private static TransactionData checksOut(Activity screen, String number, String price) throws InterruptedException {
        TransactionData bought = checkout(screen);
        // userPhone holds whatever the product uses as the account: a phone or meter number, an
        // email, a user id with its zone, a unit path or a donor name.
        assertEquals(number, bought.userPhone);
        assertEquals(price, bought.rentebexPrice);
        return bought;
    }

    private static void awaitText(Activity activity, String text) throws InterruptedException {
        // Searches the whole window, so text in dialogs on another window is not found here.
        idleUntil(() -> find(activity.getWindow().getDecorView(), text) != null);
    }

    /** Asks for the bill of this customer number on a postpaid screen: the number typed, Check tapped. */
    private static void askBill(Activity screen, String customerNumber) throws InterruptedException {
        // The postpaid input lives in a fragment that may attach after the screen, hence the wait
        // before typing.
        idleUntil(() -> screen.findViewById(R.id.et_account_screen_postpaid) != null);
        ((EditText) screen.findViewById(R.id.et_account_screen_postpaid)).setText(customerNumber);
        screen.findViewById(R.id.btn_check_bill_screen_postpaid).performClick();
    }

    @Test
    public void prepaidNumberPicksItsOperatorsProducts() throws Exception {
        Activity pulsa = openCategory(openHome("081234567890"), "Pulsa");
        idleUntil(() -> pulsa.findViewById(R.id.prepaid_fragment_account_number) != null);
        EditText number = pulsa.findViewById(R.id.prepaid_fragment_account_number);

        // A number that no operator serves finds no products.
        number.setText("089912345678");
        // The number's prefix matches no operator, so the empty-result container is shown instead
        // of a product list.
        idleUntil(() -> pulsa.findViewById(R.id.prepaid_fragment_no_product_found_container).getVisibility() == View.VISIBLE);

        number.setText("081298765432");
        // A served prefix loads that operator's product list, named by the heading text waited on
        // here.
        awaitText(pulsa, "Pulsa Telkomsel");
        tap(pulsa, "25.000");
        // The 25.000 product is charged 25250, the face value plus 250.
        TransactionData bought = checksOut(pulsa, "081298765432", "25250");
        assertEquals("25.000", bought.productName);
        assertEquals(RechargeCategory.PULSA, bought.getRechargeCategory());
    }

    @Test
    public void plnTokenChecksTheMeterNumber() throws Exception {
        Activity token = openCategory(openHome("081234567890"), "PLN Token");
        idleUntil(() -> token.findViewById(R.id.prepaid_fragment_account_number) != null);
        EditText meter = token.findViewById(R.id.prepaid_fragment_account_number);
        // An unknown meter number: picking a token triggers the meter check, which fails with the
        // not-found message.
        meter.setText("14099999999");
        tap(token, "Token 50.000");
        awaitText(token, "The meter number was not found.");

        meter.setText("14012345678");
        // A known meter shows the owner's name and the tariff before the proceed button is used;
        // the 50.000 token is charged 51000.
        tap(token, "Token 50.000");
        awaitText(token, "Andi Wijaya - PLN");
        awaitText(token, "R1/1300 VA");
        token.findViewById(R.id.btn_proceed_payment_product_bill_desc).performClick();
        checksOut(token, "14012345678", "51000");
    }

    @Test
    public void postpaidBillIsAskedForThenPaid() throws Exception {
        Activity pln = openCategory(openHome("081234567890"), "PLN Bill");
        // Three customer numbers cover the inquiry's outcomes in turn: not found, already paid,
        // and a bill of 356000.
        askBill(pln, "512345678999");
        awaitText(pln, "The customer number was not found.");
        askBill(pln, "512345678902");
        awaitText(pln, "The bill for this customer number has already been paid.");

        askBill(pln, "512345678901");
        awaitText(pln, "Siti Aminah - PLN Postpaid");
        awaitText(pln, "Rp 356.000");
        pln.findViewById(R.id.btn_proceed_payment_product_bill_desc).performClick();
        checksOut(pln, "512345678901", "356000");
    }

    @Test
    public void aBillOfSomeMonthsIsPaidFromTheWallet() throws Exception {
        HomeActivity home = openHome("081234567890");
        Activity pdam = openCategory(home, "PDAM");
        askBill(pdam, "10012345");
        awaitText(pdam, "Rp 177.000");
        // Only October is paid now: the bill is charged that month's amount.
        tap(pdam, "NOV 2026");
        // Waits for the old total to leave the screen, so proceed is pressed with the recomputed
        // amount.
        idleUntil(() -> find(pdam.getWindow().getDecorView(), "Rp 177.000") == null);
        pdam.findViewById(R.id.btn_proceed_payment_product_bill_desc).performClick();
        // Only stores the checkout intent in payment; the transaction data it returns is not
        // needed here.
        checkout(pdam);
        PaymentSelectionActivity checkout = Robolectric.buildActivity(PaymentSelectionActivity.class, payment).setup().get();
        idleUntil(() -> ((android.view.ViewGroup) checkout.findViewById(R.id.ll_payment_section_container)).getChildCount() > 0);
        CheckoutTest.tapChannel(checkout, "Rentebex Balance");
        // Paying from the wallet leaves 165000, the balance before payment less the 85000 charge.
        idleUntil(() -> "165000".equals(AppPreferences.getUserData().getWalletAmount()));
        // The History tab lists the bill paid at that amount.
        ((com.google.android.material.bottomnavigation.BottomNavigationView) home.findViewById(R.id.bnv_home)).setSelectedItemId(R.id.action_item_history);
        awaitText(home, "Tagihan PDAM");
        awaitText(home, "Rp 85.000");
    }

    @Test
    public void payTvInquiryWaitsForTheBillersAnswer() throws Exception {
        HomeActivity home = openHome("081234567890");
        Activity tv = openCategory(home, "Pay TV");
        askBill(tv, "409999999999");
        // An unknown subscriber first gives the not-found message; the known one then waits for
        // the biller's answer with name and amount.
        awaitText(tv, "The customer number was not found.");

        askBill(tv, "401234567890");
        awaitText(tv, "Agus Pratama - TV Kabel Nusantara");
        awaitText(tv, "Rp 301.500");
        tv.findViewById(R.id.btn_proceed_payment_product_bill_desc).performClick();
        checksOut(tv, "401234567890", "301500");
    }

    @Test
    public void streamingTakesTheEmailAsTheAccount() throws Exception {
        Activity streaming = openCategory(openHome("081234567890"), "Streaming");
        // Picking the service shows its email field; the email is typed before the plan is chosen,
        // and that email ends up as the transaction's account.
        tap(streaming, "Nonton Plus");
        idleUntil(() -> streaming.findViewById(R.id.streaming_fragment_email) != null);
        ((EditText) streaming.findViewById(R.id.streaming_fragment_email)).setText("sari@example.com");
        tap(streaming, "Nonton Plus 3 Months");
        streaming.findViewById(R.id.streaming_fragment_btn_buy_now).performClick();
        checksOut(streaming, "sari@example.com", "180000");
    }

    @Test
    public void paketWowNeedsStockAndAShippingAddress() throws Exception {
        Activity wow = openCategory(openHome("081234567890"), "Paket Wow");
        idleUntil(() -> wow.findViewById(R.id.recycler_view_paket_wow_products) != null);
        RecyclerView packages = wow.findViewById(R.id.recycler_view_paket_wow_products);
        // Scrolls so the second package's price button is laid out and can be found by its text.
        packages.scrollToPosition(1);
        // Its price button: a package out of stock is not sold.
        tap(wow, "Rp 49.000");
        // The second package is out of stock, so its price button shows this message and opens
        // nothing.
        awaitText(wow, "This package is out of stock.");
        packages.scrollToPosition(0);
        tap(wow, "Groceries and credit in one package");
        // awaitStarted waits for the next intent for that class, which is then built as a real
        // activity.
        Activity product = Robolectric.buildActivity(PaketWowProductDetailActivity.class, awaitStarted(PaketWowProductDetailActivity.class)).setup().get();
        awaitText(product, "Rice 5 kg");
        product.findViewById(R.id.btn_pay_amount).performClick();
        Activity shipping = Robolectric.buildActivity(InputPaketWowShippingAddressActivity.class, awaitStarted(InputPaketWowShippingAddressActivity.class)).setup().get();
        // The shipping form is a dialog shown by the shipping screen, so its fields are looked up
        // on the latest dialog rather than the activity.
        android.app.Dialog sheet = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((CustomInputText) sheet.findViewById(R.id.cit_name_paket_wow_shipping_address)).getEditText().setText("Budi Santoso");
        ((CustomInputText) sheet.findViewById(R.id.cit_phone_address_paket_wow_shipping_address)).getEditText().setText("Jl. Melati No. 5, Kebayoran Baru, Jakarta");
        // The first press checks and locks the form, the second stores the shipping details.
        sheet.findViewById(R.id.btn_store_transaction_info).performClick();
        // The second press, after the first has checked and locked the form, stores the details
        // and leads to checkout.
        sheet.findViewById(R.id.btn_store_transaction_info).performClick();
        awaitStarted(PaymentSelectionActivity.class);
        TransactionData bought = AppPreferences.getTransactionData();
        assertEquals("99000", bought.rentebexPrice);
        assertEquals(RechargeCategory.PAKET_WOW, bought.getRechargeCategory());
        // The backend kept a shipping record for this member and product kind, whose idpel is the
        // member's own phone.
        assertEquals("081234567890", backend.Catalogue.shippingOf("081234567890", "paketWow").get("idpel").getAsString());

        // Left before a package's answer comes: the answer opens nothing. (Clicked by hand, as tap()
        // idles after its click and the answer could come first.)
        View row = find(wow.getWindow().getDecorView(), "Groceries and credit in one package");
        // The text view found is inside the row; climbing parents reaches the view that actually
        // holds the click listener.
        while (!row.hasOnClickListeners())
            row = (View) row.getParent();
        FragmentManager fragments = ((FragmentActivity) wow).getSupportFragmentManager();
        // Reset before the hand-made click, as it is in setUp before each test.
        forgetLastTap();
        row.performClick();
        // The PaketWowFragment is removed synchronously straight after the click, before the
        // package's answer is handled.
        fragments.beginTransaction().remove(fragments.getFragments().stream().filter(f -> f instanceof PaketWowFragment).findFirst().get()).commitNow();
        idleUntil(() -> !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        // With the fragment gone, the answer, handled once the loading dialog closes, must start
        // no activity.
        assertNull(shadowOf(wow).getNextStartedActivity());
    }

    /** Taps an input that opens the single-item picker, picks the item there, and hands the pick back. */
    private static void pick(Activity screen, int input, String item) throws Exception {
        // The input opens SelectSingleItemActivity for result; intents for other screens queued
        // earlier are passed over by the polling condition.
        screen.findViewById(input).performClick();
        ShadowActivity.IntentForResult[] picker = new ShadowActivity.IntentForResult[1];
        idleUntil(() -> (picker[0] = shadowOf(screen).getNextStartedActivityForResult()) != null
                && SelectSingleItemActivity.class.getName().equals(picker[0].intent.getComponent().getClassName()));
        Activity list = Robolectric.buildActivity(SelectSingleItemActivity.class, picker[0].intent).setup().get();
        tap(list, item);
        // Hands the picker's result back to the calling screen, as onActivityResult would get it,
        // so the input takes the picked item.
        shadowOf(screen).receiveResult(picker[0].intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
    }

    @Test
    public void propertyBillShowsAfterTheUnitsUniqueKey() throws Exception {
        Activity property = openCategory(openHome("081234567890"), "Properti");
        tap(property, "Kalibata Residence");
        awaitText(property, "Tower A");
        pick(property, R.id.cit_property_floor_property_fragment, "Floor 7");
        pick(property, R.id.cit_property_unit_property_fragment, "A-7-03");
        // Checking a unit's bill first asks for the unit's unique key; the bill only shows after
        // the right key.
        property.findViewById(R.id.btn_check_bill_property_fragment).performClick();
        awaitText(property, "Enter the unit's unique key from your building management");

        EditText key = property.findViewById(R.id.edt_property_password_unique_key);
        key.setText("WRONG1");
        property.findViewById(R.id.iv_property_password_check).performClick();
        awaitText(property, "The unique key is wrong.");
        key.setText("KLB7A3");
        property.findViewById(R.id.iv_property_password_check).performClick();
        // A wrong key gives its error message; the right key makes the proceed button visible and
        // shows the 1250000 bill.
        idleUntil(() -> property.findViewById(R.id.btn_proceed_payment_product_bill_desc).getVisibility() == View.VISIBLE);
        awaitText(property, "Rp 1.250.000");
        property.findViewById(R.id.btn_proceed_payment_product_bill_desc).performClick();
        // The account for a property is the building, floor and unit joined by a comma and a
        // space.
        checksOut(property, "Tower A, Floor 7, A-7-03", "1250000");

        // Ordered (by transfer): the unit heads the member's property history on Firebase.
        Activity pay = Robolectric.buildActivity(PaymentSelectionActivity.class, payment).setup().get();
        awaitText(pay, "BCA Virtual Account");
        // Ordering by transfer is what writes the unit into the member's property history on
        // Firebase.
        CheckoutTest.tapChannel(pay, "BCA Virtual Account");
        PropertyHistoryData[] history = {null};
        // Each poll attaches a fresh single-value listener to the history path; the test passes
        // once one of them has delivered a snapshot into the holder.
        idleUntil(() -> {
            FirebaseDatabase.getInstance().getReference("users/081234567890/propertyHistory")
                    .addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot snapshot) {
                            history[0] = snapshot.getValue(PropertyHistoryData.class);
                        }

                        @Override
                        public void onCancelled(DatabaseError error) {
                        }
                    });
            return history[0] != null;
        });
        // The first entry of the history is expected to be the unit just ordered, with its
        // property and unit ids and names.
        PropertyHistory unit = history[0].getPropertyHistoryData().get(0);
        assertEquals(221, unit.getP_id());
        assertEquals("Kalibata Residence", unit.getPropertyName());
        assertEquals(3, unit.getUnitId());
        assertEquals("A-7-03", unit.getUnitName());
    }

    @Test
    public void gameVoucherTakesTheCodaUserAndZoneIds() throws Exception {
        Activity games = openCategory(openHome("081234567890"), "Games Voucher");
        tap(games, "Legenda Arena");
        idleUntil(() -> games.findViewById(R.id.coda_it_view) != null && games.findViewById(R.id.coda_it_view).isShown());
        CodaInputText coda = games.findViewById(R.id.coda_it_view);
        // The widget holds two fields: the user id in the inner input and the zone in its own edit
        // text.
        coda.getCustomInputText().getEditText().setText("12345678");
        coda.getEditText().setText("2101");
        tap(games, "86 Diamonds");
        // The user id and zone are joined into one account, the zone in parentheses after the id.
        TransactionData bought = checksOut(games, "12345678(2101)", "20000");
        assertEquals("86 Diamonds", bought.productName);
    }

    @Test
    public void giftCardIsSentToTheEmailGiven() throws Exception {
        Activity gifts = openCategory(openHome("081234567890"), "Gift Card");
        tap(gifts, "Toko Game");
        idleUntil(() -> gifts.findViewById(R.id.prepaid_fragment_account_number) != null);
        EditText email = gifts.findViewById(R.id.prepaid_fragment_account_number);
        // The email field is first filled with the member's email; waiting for that prevents the
        // late fill from overwriting the email typed next.
        idleUntil(() -> "budi@example.com".equals(email.getText().toString()));
        email.setText("sari@example.com");
        tap(gifts, "Voucher 60.000");
        TransactionData bought = checksOut(gifts, "sari@example.com", "60000");
        assertEquals("Voucher 60.000", bought.productName);
    }

    @Test
    public void zakatGoesThroughTheChosenInstitution() throws Exception {
        HomeActivity home = openHome("081234567890");
        RecyclerView grid = home.findViewById(R.id.rv_categories_main);
        idleUntil(() -> find(grid, "Zakat") != null);
        // Zakat is tapped directly rather than through openCategory: it first opens an institution
        // picker, and only after the pick does Home launch the category screen.
        tap(home, grid, "Zakat");
        Activity institutions = Robolectric.buildActivity(BillerSelectionActivity.class, awaitStarted(BillerSelectionActivity.class)).setup().get();
        tap(institutions, "Dompet Dhuafa");
        Activity zakat = categoryOpened(home);
        tap(zakat, "Zakat Fitrah");
        // The donation form reuses the Paket Wow shipping dialog; the screen is set up only so its
        // dialog is shown.
        Robolectric.buildActivity(InputPaketWowShippingAddressActivity.class, awaitStarted(InputPaketWowShippingAddressActivity.class)).setup();
        android.app.Dialog sheet = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((CustomInputText) sheet.findViewById(R.id.cit_name_paket_wow_shipping_address)).getEditText().setText("Budi Santoso");
        ((CustomInputText) sheet.findViewById(R.id.cit_phone_address_paket_wow_shipping_address)).getEditText().setText("Jl. Melati No. 5, Kebayoran Baru, Jakarta");
        sheet.findViewById(R.id.btn_store_transaction_info).performClick();
        sheet.findViewById(R.id.btn_store_transaction_info).performClick();
        Activity checkout = Robolectric.buildActivity(PaymentSelectionActivity.class, awaitStarted(PaymentSelectionActivity.class)).setup().get();
        TransactionData given = AppPreferences.getTransactionData();
        awaitText(checkout, "Zakat Dompet Dhuafa");
        // For a donation the name typed in the form is stored as the account, and the price is
        // 47500.
        assertEquals("Budi Santoso", given.userPhone);
        assertEquals("47500", given.rentebexPrice);
        assertEquals("Zakat Dompet Dhuafa", given.productName);
        // The backend kept the donation's details under this member with the chosen institution's
        // biller id.
        assertEquals("DOMPET", backend.Catalogue.shippingOf("081234567890", "zakat").get("billerId").getAsString());
    }

    @Test
    public void priceListOpensFromThePrepaidScreenOnItsCategory() throws Exception {
        // A member in no program: the prepaid screen offers the price list.
        Activity pulsa = openCategory(openHome("081377770002"), "Pulsa");
        // The banner is only shown for such a member, so waiting for it to be shown proves the
        // case.
        idleUntil(() -> pulsa.findViewById(R.id.price_list_banner) != null && pulsa.findViewById(R.id.price_list_banner).isShown());
        ((ViewGroup) pulsa.findViewById(R.id.price_list_banner)).getChildAt(0).performClick();
        // The first child of the banner carries the click that opens the price list.
        Activity prices = Robolectric.buildActivity(PriceListActivity.class, awaitStarted(PriceListActivity.class)).setup().get();
        ViewPager tabs = prices.findViewById(R.id.vp_screen_price_list);
        assertEquals(3, tabs.getAdapter().getCount());
        // The price list has three tabs and opens on the first, the one for the category it came
        // from, whose prices are then awaited.
        assertEquals(0, tabs.getCurrentItem());
        awaitText(prices, "Pulsa Telkomsel");
        awaitText(prices, "300.000");
    }

    /** The bill screen's total to pay. */
    private static String total(Activity screen) {
        // The formatted total, for example Rp 900.000 before a month is unticked.
        return ((TextView) screen.findViewById(R.id.ctv_total_payment_bill_desc_fragment)).getText().toString();
    }

    @Test
    public void bpjsMonthsPickedMakeTheAmount() throws Exception {
        HomeActivity home = openHome("081234567890");
        // (the member's recent numbers are kept)
        idleUntil(() -> AppPreferences.getUserRechargeHistoryData() != null);
        Activity bpjs = openCategory(home, "BPJS");
        awaitText(bpjs, "BPJS KESEHATAN");
        askBill(bpjs, "8888801234567890");
        awaitText(bpjs, "December 2026");
        // Two months are due, 900000 in all; unticking one month halves it to 450000, the amount
        // checked out.
        assertEquals("Rp 900.000", total(bpjs));
        // November is left for later.
        tap(bpjs, "November 2026");
        assertEquals("Rp 450.000", total(bpjs));
        bpjs.findViewById(R.id.btn_proceed_payment_product_bill_desc).performClick();
        checksOut(bpjs, "8888801234567890", "450000");

        // The Ketenagakerjaan tab shows its recent number, with the tip to save it, and asks its own
        // biller for its participant's bill.
        ViewPager tabs = bpjs.findViewById(R.id.viewpager);
        tabs.setCurrentItem(1);
        awaitText(bpjs, "22012345678");
        // Showing the recent number with its save tip clears the should-show-save flag, so the tip
        // appears only once.
        idleUntil(() -> !AppPreferences.shouldShowSaveNumberCase());
        // The adapter hands back the second page's fragment, whose view holds that tab's own input
        // and check button.
        View tab = ((androidx.fragment.app.Fragment) tabs.getAdapter().instantiateItem(tabs, 1)).getView();
        ((EditText) tab.findViewById(R.id.et_account_screen_postpaid)).setText("22012345678");
        tab.findViewById(R.id.btn_check_bill_screen_postpaid).performClick();
        awaitText(bpjs, "Wahyu Hidayat - BPJS Ketenagakerjaan");
    }

    @Test
    public void instalmentTakesAnAmountWithinItsLimits() throws Exception {
        Activity loan = openCategory(openHome("081234567890"), "Multifinance");
        askBill(loan, "MF7788");
        // This loan's bill opens an amount field instead of a fixed total, shown once the inquiry
        // answers.
        idleUntil(() -> loan.findViewById(R.id.cit_amount_open_amount_product_bill_desc) != null
                && loan.findViewById(R.id.cit_amount_open_amount_product_bill_desc).isShown());
        EditText amount = ((CustomInputText) loan.findViewById(R.id.cit_amount_open_amount_product_bill_desc)).getEditText();
        View pay = loan.findViewById(R.id.btn_proceed_payment_product_bill_desc);
        amount.setText("50000");
        // 50000 is below the bill's lower limit, so proceed stays disabled; 300000 lies within the
        // limits and enables it.
        assertEquals(false, pay.isEnabled());
        amount.setText("300000");
        assertEquals(true, pay.isEnabled());
        pay.performClick();
        checksOut(loan, "MF7788", "300000");
    }

    @Test
    public void payTvInquiryCancelledFromItsBillIsDropped() throws Exception {
        HomeActivity home = openHome("081234567890");
        Activity tv = openCategory(home, "Pay TV");
        askBill(tv, "401234567890");
        View yellowBar = home.findViewById(R.id.rl_pay_tv_notification);
        // While the inquiry waits for the biller, Home shows its yellow notification bar.
        idleUntil(() -> yellowBar.getVisibility() == View.VISIBLE);
        awaitText(tv, "Agus Pratama - TV Kabel Nusantara");

        tv.findViewById(R.id.ctv_edit_subscriber_id_inquiry_bill).performClick();
        idleUntil(() -> tv.findViewById(R.id.btn_check_bill_screen_postpaid) != null);
        // Editing the subscriber id from the bill drops the inquiry: the bar hides and the backend
        // keeps no open inquiry for the member.
        idleUntil(() -> yellowBar.getVisibility() != View.VISIBLE);
        assertEquals(0, Inquiries.open("081234567890").size());
    }

    @Test
    public void aBillerWithoutProductsLeavesItsRecycledRowBlankAndUntappable() throws Exception {
        Object[] picked = new Object[1];
        // Two billers, the second with an empty product list; the click callback stores whatever
        // item it gets.
        SelectionAdapter billers = new SelectionAdapter(SelectionType.OPERATOR_2,
                "[{\"billerName\":\"PDAM Kota\",\"productDetails\":[{\"productName\":\"PDAM Kota\"}]},"
                        + "{\"billerName\":\"PDAM Baru\",\"productDetails\":[]}]",
                (item, position) -> picked[0] = item);
        ViewHolders.BaseHolder row = billers.onCreateViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0);
        billers.onBindViewHolder(row, 0);
        // The same holder is bound to row 0 and then re-bound to row 1, as a recycled row would
        // be.
        billers.onBindViewHolder(row, 1);
        row.itemView.performClick();
        // After binding the product-less biller, the click delivers nothing and the row is left
        // invisible, with nothing from row 0 still active.
        assertNull(picked[0]);
        assertEquals(View.INVISIBLE, row.itemView.getVisibility());
    }
}
