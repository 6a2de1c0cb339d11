/*
 * Runs each link for a signed-in member with the backend started. The first link goes through
 * TestSupport.launchHome, and later ones go through newIntent on the running Home. After each link
 * the test reads the next started screen's intent and checks its target and extras; for rate and
 * chat it checks a dialog or a log line instead. The open helper empties the started queue before
 * each link, so only screens that link starts are seen.
 */
package com.rentebex.controller.deeplink2;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.rentebex.Landing;
import com.rentebex.R;
import com.rentebex.TestSupport;
import com.rentebex.enums.RechargeCategory;
import com.rentebex.model.others.extradata.Promotion;
import com.rentebex.model.rechargedata.RechargeCategoryData;
import com.rentebex.utils.AppPreferences;
import com.rentebex.view.activity.CustomerSupportActivity;
import com.rentebex.view.activity.HomeActivity;
import com.rentebex.view.activity.PromotionDetailActivity;
import com.rentebex.view.activity.history.DownloadTransactionHistory;
import com.rentebex.view.activity.others.HowToUseActivity;
import com.rentebex.view.activity.product.RechargeCategoryActivity;
import com.rentebex.view.activity.webview.WebActivity;
import com.rentebex.view.widgets.dialog.InputDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

import backend.Backend;

import static com.rentebex.TestSupport.awaitStarted;
import static com.rentebex.TestSupport.idleUntil;
import static com.rentebex.TestSupport.launchHome;
import static com.rentebex.TestSupport.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The hosts DeepLinkHandler takes beyond the Home tabs (HomeBusTest): each link, from Splash or
 * from a later one that reaches the running Home, opens its screen with the link's parameters;
 * the Branch link stored at install is opened once at Home's start.
 */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {

    /**
     * Set by homeReady and closed in tearDown. It stays null in a test that fails before Home is
     * up, which closeScreens allows.
     */
    private ActivityController<HomeActivity> home;

    @Before
    public void setUp() throws Exception {
        // The backend goes first because signIn reads the member from it.
        Backend.start();
        TestSupport.attachLifecycleTracker();
        TestSupport.signIn("081234567890");
    }

    @After
    public void tearDown() {
        TestSupport.closeScreens(home);
    }

    private static Intent link(String uri) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
    }

    /** Home is running with its recharge data and ExtraData, and has opened nothing else. */
    private void homeReady(Intent launch) throws Exception {
        home = launchHome(launch);
        // Links are sent only once Home has its recharge data and ExtraData, as both flags report.
        idleUntil(() -> AppPreferences.shouldGetRechargeData() && AppPreferences.hasBaseExtraData());
    }

    /** The screen the link opens while Home is running. */
    private Intent open(String uri) throws InterruptedException {
        // Emptying the queue first means the intent awaited below is one this link started.
        while (nextStarted() != null) {
            // screens opened before
        }
        home.newIntent(link(uri));
        // Passing no type takes the first started screen other than a server-error dialog.
        return TestSupport.awaitStarted(null);
    }

    private static void assertOpens(Class<?> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void linksOpenTheirScreensWithTheirParameters() throws Exception {
        // This link comes through Splash at launch rather than through newIntent.
        homeReady(link("rentebex://caraPakai?source=PN"));
        // The screen is found by type because Home may start other screens first; those are passed
        // over.
        Intent howToUse = TestSupport.awaitStarted(HowToUseActivity.class);
        assertEquals("PN", howToUse.getStringExtra("source"));

        assertEquals("AppLaunch", open("rentebex://landing").getStringExtra("landing_source"));
        Intent web = open("https://www.example.com/help?topic=topup");
        assertOpens(WebActivity.class, web);
        assertEquals("https://www.example.com/help?topic=topup", web.getStringExtra("link"));
        assertOpens(DownloadTransactionHistory.class, open("rentebex://history?view=invoice"));

        // The %20 in the content is decoded, so the shared text has spaces. The link becomes a
        // chooser wrapping an intent whose EXTRA_TEXT holds that text.
        Intent share = open("rentebex://share?content=Pay%20bills%20with%20Rentebex");
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals("Pay bills with Rentebex", share.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));

        // The categoryCode arrives as a RechargeCategory enum, idpel and billerId are passed
        // through unchanged, and pId becomes the product id of the attached category data.
        Intent category = open("rentebex://category?categoryCode=CTAYPL&idpel=081298765432&billerId=TSEL&pId=12");
        assertOpens(RechargeCategoryActivity.class, category);
        assertEquals(RechargeCategory.PULSA, category.getSerializableExtra("recharge_category"));
        assertEquals("081298765432", category.getStringExtra("idpel"));
        assertEquals("TSEL", category.getStringExtra("billerId"));
        assertEquals("12", ((RechargeCategoryData) category.getSerializableExtra("recharge_category_data")).getProductId());

        // Here the category is given by name rather than code, and it still arrives as the enum.
        Intent inquiry = open("rentebex://inquiry?category=PLNPrepaid&idpel=14234567890");
        assertEquals(RechargeCategory.LISTRIK_PREPAID, inquiry.getSerializableExtra("recharge_category"));
        assertEquals("14234567890", inquiry.getStringExtra("idpel"));

        Intent receipt = open("rentebex://receipt?categoryCode=CTAYLPR&idpel=14234567890&month=11-2026");
        assertEquals("11-2026", ((RechargeCategoryData) receipt.getSerializableExtra("recharge_category_data")).getMonth());

        // %25 decodes to a percent sign, so the promotion name arrives as 10% off pulsa.
        Intent promotion = open("rentebex://promotion?name=10%25%20off%20pulsa");
        assertOpens(PromotionDetailActivity.class, promotion);
        assertEquals("10% off pulsa", ((Promotion) promotion.getParcelableExtra(Promotion.class.getSimpleName())).getPromotionsName());

        // A host the handler doesn't know leaves the member where they are.
        BottomNavigationView tabs = home.get().findViewById(R.id.bnv_home);
        int tab = tabs.getSelectedItemId();
        home.newIntent(link("rentebex://nowhere?x=1"));
        // Two seconds of fake time give the handler room to act. No started screen and an
        // unchanged tab show the link was ignored.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(nextStarted());
        assertEquals(tab, tabs.getSelectedItemId());
    }

    @Test
    public void linksToRatingChatAndSupport() throws Exception {
        // A plain main intent launches Home with no link of its own.
        homeReady(new Intent(Intent.ACTION_MAIN));

        home.newIntent(link("rentebex://rate"));
        // The rate dialog is checked after three seconds of fake time, identified by its fragment
        // tag and its title text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        DialogFragment rate = (DialogFragment) home.get().getSupportFragmentManager().findFragmentByTag(InputDialog.class.getSimpleName());
        assertEquals(home.get().getString(R.string.rate_n_review_title),
                ((TextView) rate.getDialog().findViewById(R.id.tv_plan_status_title)).getText().toString());
        rate.dismiss();

        home.newIntent(link("rentebex://chat"));
        shadowOf(Looper.getMainLooper()).idle();
        // Chat is checked through a log line under the Freshchat tag rather than through a started
        // screen.
        assertTrue(ShadowLog.getLogsForTag("Freshchat").stream().anyMatch(log -> log.msg.startsWith("conversations requested")));

        assertOpens(CustomerSupportActivity.class, open("rentebex://customerSupport"));
    }

    @Test
    public void branchLinkOpensOnceAtStart() throws Exception {
        // The link is stored before Home starts, so Home finds it at its start.
        AppPreferences.setInitialBranchData("rentebex://caraPakai?source=Branch");
        homeReady(new Intent(Intent.ACTION_MAIN));
        Intent howToUse = TestSupport.awaitStarted(HowToUseActivity.class);
        assertEquals("Branch", howToUse.getStringExtra("source"));
        // The stored link is cleared once opened, so a later start finds nothing to open.
        assertNull(AppPreferences.getInitialBranchData());
    }
}
