/*
 * Opens Home for a member and checks what it loads and where its taps lead. The data arrives
 * asynchronously, so every check waits with idleUntil for a condition instead of asserting at
 * once. The shown helper combines that wait with a text search over the whole window. Results are
 * read both from views and from AppPreferences, which holds the stored user, bill-book and
 * transaction data. Robolectric only records the screens that Home starts, so the tests take the
 * started intents back and build those screens themselves.
 */
package com.rentebex.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rentebex.R;
import com.rentebex.enums.RechargeCategory;
import com.rentebex.model.flashsale.FlashSaleResponse;
import com.rentebex.utils.AppPreferences;
import com.rentebex.view.activity.payment.PaymentSelectionActivity;
import com.rentebex.view.activity.product.FlashSaleInputIdplActivity;
import com.rentebex.view.activity.product.ProductDiscoveryActivity;
import com.rentebex.view.activity.product.RechargeCategoryActivity;
import com.rentebex.view.activity.referral.ReferralCodeDetailActivity;
import com.rentebex.view.activity.user.SettingActivity;
import com.rentebex.view.adapter.ProductDiscoveryAdapter;
import com.rentebex.view.fragments.HomeFragment;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import backend.Backend;
import backend.Catalogue;

import static com.rentebex.TestSupport.awaitStarted;
import static com.rentebex.TestSupport.chooseOption;
import static com.rentebex.TestSupport.find;
import static com.rentebex.TestSupport.idleUntil;
import static com.rentebex.TestSupport.nextStarted;
import static com.rentebex.TestSupport.openHome;
import static com.rentebex.TestSupport.operatorSets;
import static com.rentebex.TestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Home from Splash with a signed-in member against the backend stand-in: the seed's categories,
 * the flash sale and its countdown, product discovery, a member's personalised products and the bill book.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Before
    public void setUp() throws Exception {
        // The backend starts afresh for each test, and openHome is given the member's number in
        // every test.
        Backend.start();
    }

    /**
     * Waits until some view in the window carries the text, then searches again and returns that
     * view. Callers can therefore both wait for a text and then tap or inspect the view.
     */
    private static View shown(Activity activity, String text) throws InterruptedException {
        idleUntil(() -> find(activity.getWindow().getDecorView(), text) != null);
        return find(activity.getWindow().getDecorView(), text);
    }


    @Test
    public void homeShowsTheCatalogueAndTheBillBookOptIn() throws Exception {
        HomeActivity home = openHome("081234567890");
        View grid = home.findViewById(R.id.rv_categories_main);
        for (String category : new String[]{"Pulsa", "PLN Bill", "Paket Wow", "Properti", "Streaming"}) {
            // Each category is awaited on its own, so the loop ends only once all five names are
            // in the grid.
            idleUntil(() -> find(grid, category) != null);
        }
        assertEquals("Budi Santoso", AppPreferences.getUserData().getUserName());
        // Waits for the support number to appear somewhere on Home.
        shown(home, "02150000000");

        // The bill book: opting in is kept by the stand-in, and the chart of this member's months
        // (no transactions yet) shows its empty state.
        tap(home, "Yes, please");
        // The opt-in is confirmed by the stored user flag turning to 1, not by any change on
        // screen.
        idleUntil(() -> AppPreferences.getUserData().getBillBookOptStatus() == 1);
        // The bill book holds six months of data, and index 5 is the current month, as the reads
        // at the end of this test show.
        assertEquals(6, AppPreferences.getBillBookData().getMonthlyTrx().size());
        idleUntil(() -> home.findViewById(R.id.empty_graph_container).getVisibility() == View.VISIBLE);

        // A pulsa bought with the wallet is this month's bar the next time Home opens.
        com.rentebex.view.activity.payment.CheckoutTest.choose(101, "081298765432");
        // Checkout is started for a result under request code 1001. The intent is then taken back
        // from Home's shadow so the screen can be built from it.
        home.startActivityForResult(new Intent(home, PaymentSelectionActivity.class), 1001);
        Activity checkout = Robolectric.buildActivity(PaymentSelectionActivity.class, shadowOf(home).getNextStartedActivityForResult().intent).setup().get();
        shown(checkout, "Rentebex Balance");
        com.rentebex.view.activity.payment.CheckoutTest.tapChannel(checkout, "Rentebex Balance");
        // The wallet balance is stored as a string, so the wait compares it with a string.
        idleUntil(() -> "239000".equals(AppPreferences.getUserData().getWalletAmount()));
        // Opening Home a second time fetches the bill book again, and it now includes the wallet
        // purchase.
        HomeActivity again = openHome("081234567890");
        idleUntil(() -> again.findViewById(R.id.bar_chart_data_container).getVisibility() == View.VISIBLE);
        java.util.ArrayList<com.rentebex.model.billbook.BillBookTransaction> months = AppPreferences.getBillBookData().getMonthlyTrx();
        // The purchase lands in the latest month as one transaction totalling 11000.
        assertEquals(11000, months.get(5).getTotalAmount());
        assertEquals(1, months.get(5).getTotalTrx());
    }

    @Test
    public void flashSaleCountsDownThenSellsAtTheFlashPrice() throws Exception {
        // Scheduled well ahead, however slowly Home opens, the sale counts down.
        Catalogue.scheduleFlashSale(600);
        HomeActivity early = openHome("081234567890");
        shown(early, "Starts in");

        // Brought nearer while the app runs, it starts at the time it is scheduled for.
        long scheduled = System.currentTimeMillis();
        // The scheduling argument is in seconds, as the 2000 ms wait after it shows.
        Catalogue.scheduleFlashSale(2);
        // Sleeps until 2000 ms after the moment recorded before rescheduling. If opening took
        // longer than that, Math.max makes the sleep zero, because Thread.sleep rejects a negative
        // value.
        Thread.sleep(Math.max(0, scheduled + 2000 - System.currentTimeMillis()));
        HomeActivity home = openHome("081234567890");
        shown(home, "Ends in");
        // The flash price appears with dotted thousands.
        shown(home, "Rp 7.500");
        tap(home, "Data 1 GB");
        Activity flash = Robolectric.buildActivity(FlashSaleInputIdplActivity.class, awaitStarted(FlashSaleInputIdplActivity.class)).setup().get();
        ((EditText) flash.findViewById(R.id.et_account_screen_flash_sale)).setText("081298765432");
        // With a number entered, buying starts checkout for a result.
        flash.findViewById(R.id.btn_buy_screen_flash_sale).performClick();
        ShadowActivity.IntentForResult payment = shadowOf(flash).getNextStartedActivityForResult();
        assertEquals(PaymentSelectionActivity.class.getName(), payment.intent.getComponent().getClassName());
        // The sale's promo code travels as JSON in the flashSaleProductInfo extra.
        assertEquals("FLASH7", new Gson().fromJson(payment.intent.getStringExtra("flashSaleProductInfo"),
                FlashSaleResponse.FlashProduct.class).getPromoCode());
        assertEquals("081298765432", AppPreferences.getTransactionData().userPhone);
        // The stored transaction keeps the normal price of 10500. The flash price appears only
        // once checkout applies the code.
        assertEquals("10500", AppPreferences.getTransactionData().rentebexPrice);
        // Checkout applies the sale's code: the flash price.
        Activity checkout = Robolectric.buildActivity(PaymentSelectionActivity.class, payment.intent).setup().get();
        idleUntil(() -> com.rentebex.view.activity.payment.CheckoutTest.shows(checkout, "7.500"));
    }

    @Test
    public void productDiscoveryLeadsToAProductsCategory() throws Exception {
        HomeActivity home = openHome("081234567890");
        // On Home, tapping the text 120 opens product discovery.
        tap(home, "120");
        Activity discovery = Robolectric.buildActivity(ProductDiscoveryActivity.class, awaitStarted(ProductDiscoveryActivity.class)).setup().get();
        shown(discovery, "Bills");
        tap(discovery, "PLN Bill");
        // A one-element array lets the lambda keep the intent it found. Each call to
        // getNextStartedActivityForResult takes the next recorded intent, so any earlier intent
        // that is not RechargeCategoryActivity is passed over.
        ShadowActivity.IntentForResult[] opened = new ShadowActivity.IntentForResult[1];
        idleUntil(() -> (opened[0] = shadowOf(home).getNextStartedActivityForResult()) != null
                && RechargeCategoryActivity.class.getName().equals(opened[0].intent.getComponent().getClassName()));
        // The category of the tapped product arrives as a serializable RechargeCategory extra.
        assertEquals(RechargeCategory.LISTRIK_POSTPAID, opened[0].intent.getSerializableExtra("recharge_category"));
    }

    @Test
    public void personalisedProductsShowOnTheNewHomeAndOpenTheirCategory() throws Exception {
        // The operator turns the new Home on (the seed keeps it off); this member has products of her own.
        operatorSets("moduleStatus/isNewHomeScreen", true);
        // The try/finally turns the flag off again even if an assertion fails, so later tests see
        // the old Home.
        try {
            HomeActivity home = openHome("081355550001");
            // Fragment tag "0" is the Home tab, and it must be added before onRefresh is called on
            // it.
            idleUntil(() -> home.getSupportFragmentManager().findFragmentByTag("0") != null);
            // The member pulls Home down: her products come with the refresh.
            ((HomeFragment) home.getSupportFragmentManager().findFragmentByTag("0")).onRefresh();
            RecyclerView grid = home.findViewById(R.id.rv_categories_main);
            // Both conditions must hold: the grid has switched to ProductDiscoveryAdapter, and
            // that grid shows the member's product.
            idleUntil(() -> grid.getAdapter() instanceof ProductDiscoveryAdapter && find(grid, "PLN Token") != null);
            tap(home, grid, "PLN Token");
            ShadowActivity.IntentForResult[] opened = new ShadowActivity.IntentForResult[1];
            idleUntil(() -> (opened[0] = shadowOf(home).getNextStartedActivityForResult()) != null
                    && RechargeCategoryActivity.class.getName().equals(opened[0].intent.getComponent().getClassName()));
            assertEquals(RechargeCategory.LISTRIK_PREPAID, opened[0].intent.getSerializableExtra("recharge_category"));
        } finally {
            operatorSets("moduleStatus/isNewHomeScreen", false);
        }
    }

    @Test
    public void optionMenuOpensEachOfItsScreens() throws Exception {
        HomeActivity home = openHome("081234567890");
        // Granting the storage permission first lets chat open without a permission prompt.
        shadowOf(home.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        chooseOption(home, home.getString(R.string.option_menu_referral));
        awaitStarted(ReferralCodeDetailActivity.class);
        chooseOption(home, home.getString(R.string.option_menu_home));
        // Waits for the menu's chat entry to log its first conversations request.
        idleUntil(() -> chatLog("conversations requested") == 1);
        chooseOption(home, home.getString(R.string.option_faq));
        idleUntil(() -> chatLog("FAQs requested") == 1);
        chooseOption(home, home.getString(R.string.option_menu_settings));
        awaitStarted(SettingActivity.class);
        // Top up AyoSaldo: the wallet tab.
        chooseOption(home, home.getString(R.string.option_menu_top_up_ayosaldo));
        // The wallet tab is fragment tag "2". Requiring it visible and tag "0" hidden proves that
        // Home actually switched tabs.
        idleUntil(() -> home.getSupportFragmentManager().findFragmentByTag("2") != null
                && home.getSupportFragmentManager().findFragmentByTag("2").isVisible()
                && !home.getSupportFragmentManager().findFragmentByTag("0").isVisible());
    }

    /**
     * Counts log lines under the chat tag that start with the prefix, the same way
     * CustomerSupportTest does.
     */
    private static long chatLog(String what) {
        return ShadowLog.getLogsForTag("Freshchat").stream().filter(log -> log.msg.startsWith(what)).count();
    }
}
