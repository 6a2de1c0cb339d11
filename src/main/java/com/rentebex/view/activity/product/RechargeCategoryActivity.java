/*
 * Hosts the purchase screen for one recharge or bill category. It reads the category, optional
 * biller, account number, product, month, inquiry and transaction history from the launching
 * Intent, checks them, and then fills one container with a fragment chosen per category, or with a
 * two-tab pager for the BPJS group. Child fragments call back through the implemented listener
 * interfaces to open a bill description, a chosen biller or another category. Those calls replace
 * the root fragment, push a back-stack entry or swap a pager page. Navigation that arrives while
 * the activity is not resumed is queued in pendingStates and replayed from onPostResume, and most
 * flows also report the opened category and selected biller to the analytics trackers.
 */
package com.rentebex.view.activity.product;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.rentebex.R;
import com.rentebex.support.FreshchatSupport;
import com.rentebex.analytics.recharge.BranchTracker;
import com.rentebex.analytics.CleverTapManager;
import com.rentebex.analytics2.AnalyticsTracker;
import com.rentebex.controller.biller.RechargeDataHelper;
import com.rentebex.controller.inquiry.InquiryCache;
import com.rentebex.enums.InquiryStatus;
import com.rentebex.enums.RechargeCategory;
import com.rentebex.listeners.ClickListener;
import com.rentebex.listeners.RefreshListener;
import com.rentebex.model.RechargeCategoryFragmentState;
import com.rentebex.model.history.TransactionHistory;
import com.rentebex.model.inquiry.Inquiry;
import com.rentebex.model.products.ProductBill;
import com.rentebex.model.rechargedata.AyoCategory;
import com.rentebex.model.rechargedata.Biller;
import com.rentebex.model.rechargedata.RechargeCategoryData;
import com.rentebex.account.verification.UpdateUserDataRequest;
import com.rentebex.utils.AppPreferences;
import com.rentebex.utils.AyoUtils;
import com.rentebex.view.adapter.TabPagerAdapter;
import com.rentebex.view.activity.BaseActivity;
import com.rentebex.view.fragments.PaketWowFragment;
import com.rentebex.view.fragments.PostpaidFragment;
import com.rentebex.view.fragments.PrepaidFragment;
import com.rentebex.view.fragments.ProductBillDescFragment;
import com.rentebex.view.fragments.PropertyInquiryFragment;
import com.rentebex.view.fragments.SelectBillerFragment;
import com.rentebex.view.fragments.StreamingFragment;
import com.rentebex.view.widgets.SnackbarHelper;
import com.rentebex.view.widgets.appbar.ToolbarView;
import com.rentebex.view.widgets.scrollview.HorizontalCategoryFilterTagView;
import com.crashlytics.android.Crashlytics;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * The fields below are shared mutable state. The fragment builders read idpel, billerId,
 * productId, month, inquiry and transactionHistory at the moment they create arguments, and the
 * navigation callbacks overwrite several of them, so the order of those calls decides what the
 * next fragment receives.
 */
public class RechargeCategoryActivity extends BaseActivity implements PostpaidFragment.OnPostpaidFragmentListener,
        PrepaidFragment.ProductDataNavigationListener, ProductBillDescFragment.ProductBillDescListener,
        SelectBillerFragment.OnSelectBillerListener {

    /**
     * Non-null only for the BPJS group, after setupBpjsTabs runs. getCurrentFragment,
     * openRechargeFlow and navigateToProductBill test it to tell a tabbed screen from a
     * single-container one.
     */
    private TabPagerAdapter tabPagerAdapter;
    private ViewPager viewPager;
    /**
     * Previous transaction used for prefilling. While it is set, onWindowFocusChanged and
     * onPageSelected skip their page-visible calls. openRechargeFlow replaces it with one built
     * from an account number, and prepaid navigation clears it.
     */
    private TransactionHistory transactionHistory;
    private RechargeCategory rechargeCategory;
    private TabLayout tabLayout;
    private ToolbarView toolbarView;
    /**
     * Last fragment passed to replaceRootFragment. Fragments shown through showFragment or placed
     * in the pager are not recorded here.
     */
    private Fragment currentFragment;
    private RechargeCategoryData rechargeCategoryData;
    /**
     * Month count from the launch data, where -1 means none was given. buildPostpaidFragment
     * resets it to 0 after use, and navigateToCategory may set it from a bill's BPJS month count.
     */
    private int month = -1;
    /**
     * Product id from the launch data, used to find its biller and passed to fragments as "pId".
     * It is cleared after the first postpaid fragment is built and on prepaid navigation.
     */
    private String productId;
    /**
     * Starts as the inquiry from the launch Intent. It is later replaced by onBillRequested or
     * navigateToProductBill and set to null by openRechargeFlow, and onBackPressed looks up its
     * cached status by id.
     */
    private Inquiry inquiry;
    private HorizontalCategoryFilterTagView categoryFilterTagView;
    /**
     * Requested biller id. It is reset to an empty string whenever it cannot be matched to a known
     * biller, so later code tests it with TextUtils.isEmpty rather than against null.
     */
    private String billerId;
    private String idpel;
    /**
     * Category data taken from rechargeCategory, possibly narrowed to one biller and sorted by
     * initializeData. It is serialized with Gson into most fragment arguments.
     */
    private AyoCategory categoryData;
    private String source;
    /**
     * Navigation requests received while isResumed was false. processPendingStates replays them in
     * arrival order and then empties the list.
     */
    private ArrayList<RechargeCategoryFragmentState> pendingStates;
    /**
     * True between onResume and onPause. It decides whether navigation callbacks act immediately
     * or queue into pendingStates.
     */
    private boolean isResumed;

    /**
     * Returns null if called before onCreate reaches initToolbar.
     */
    public ToolbarView getToolbarView() {
        return toolbarView;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.recharge_category);
        // When initializeData rejects the launch it has already called finish, so none of the view
        // or content setup runs.
        if (initializeData()) {
            initToolbar();
            initializeViews();
            setupToolbarTitle();
            logViewItemsForCategory();
            AnalyticsTracker.getInstance(). sendCategoryEvent(true, rechargeCategory);

            // Content fragments are attached 100 ms later on the main thread rather than inside
            // onCreate. Until then tabPagerAdapter and currentFragment are still null, so
            // getCurrentFragment returns null.
            new Handler().postDelayed(RechargeCategoryActivity.this::setupContentByCategory, 100);

        }
    }

        /**
         * Runs from the delayed Handler post in onCreate, after the views and toolbar exist.
         */
        private void setupContentByCategory ()
        {
        setupContent();

        }

    private void initializeViews() {
        tabLayout = findViewById(R.id.tabs);
        viewPager = findViewById(R.id.viewpager);
        categoryFilterTagView = findViewById(R.id.rdg_category_filter_tags);
        // Keeps up to two pages on each side of the current one created, which covers both BPJS
        // tabs.
        viewPager.setOffscreenPageLimit(2);
        // Field initializers run before onCreate, so pageChangeListener already exists here even
        // though it is declared at the end of the class.
        viewPager.addOnPageChangeListener(pageChangeListener);
    }

    /**
     * Copies the launch extras into fields and returns false after finishing the activity when the
     * category is missing, its first biller has no products, or it is not allowed on the home
     * page. For example, a prepaid launch whose billerId matches an operator leaves categoryData
     * holding just that biller, while an unknown billerId becomes "" and the full list is kept.
     */
    private boolean initializeData() {
        // Inquiry and TransactionHistory travel under their simple class names, the same keys the
        // fragment builders below use for their arguments.
        inquiry = getIntent().getExtras().getParcelable(Inquiry.class.getSimpleName());
        transactionHistory = getIntent().getParcelableExtra(TransactionHistory.class.getSimpleName());
        // Created before any early return, because onPostResume and the navigation callbacks read
        // it without a null check.
        pendingStates = new ArrayList<>();
        rechargeCategory = (RechargeCategory) getIntent().getSerializableExtra("recharge_category");
        idpel = getIntent().getStringExtra("idpel");
        billerId = getIntent().getStringExtra("billerId");
        source = getIntent().getStringExtra("source");
        rechargeCategoryData = (RechargeCategoryData) getIntent().getSerializableExtra("recharge_category_data");

        // Nothing below can run without a category, so the exception is logged to Crashlytics, a
        // server error toast is shown and the screen closes.
        if (rechargeCategory == null) {
            Crashlytics.logException(new Exception("Category is null"));
            Toast.makeText(RechargeCategoryActivity.this, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
            finish();
            return false;
        }

        if (rechargeCategoryData != null) {
            // An empty product id or month leaves the defaults, null and -1. The month string is
            // parsed as a decimal integer, so "3" gives month 3.
            if (!TextUtils.isEmpty(rechargeCategoryData.getProductId()))
                productId = rechargeCategoryData.getProductId();
            if (!TextUtils.isEmpty(rechargeCategoryData.getMonth()))
                month = Integer.parseInt(rechargeCategoryData.getMonth());
        }

        categoryData = rechargeCategory.getCategoryData();

        // Requires a non-empty biller list whose first biller has at least one product. The log
        // line records the server category name and the category data from AppPreferences as JSON.
        if (categoryData.getRechargeData() == null || categoryData.getRechargeData().size() == 0 ||
                categoryData.getRechargeData().get(0).getProductDetails().size() == 0) {
            String rechargeCategoryString = RechargeCategoryActivity.class.getSimpleName() + "::Top Up Biller not found "
                    + rechargeCategory.getServerName() + ":" + (new Gson().toJson(AppPreferences.getHashedCategoryData()));
            Crashlytics.log(rechargeCategoryString);
            Crashlytics.logException(new Exception("Top Up Biller not found"));
            Toast.makeText(RechargeCategoryActivity.this, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
            finish();
            return false;
        }

        // For prepaid filter the biller list for operator selection
        if (rechargeCategory.isPrepaid() && !TextUtils.isEmpty(billerId)) {
            // Looked up by category code and id. When found, categoryData's list is replaced by
            // this single biller.
            Biller biller = RechargeDataHelper.getInstance().findBiller(rechargeCategory.getCode(), billerId);
            if (biller != null) {
                // getCategoryData() parses a fresh copy from preferences, so narrowing it to the
                // single chosen operator affects only this screen.
                categoryData.getRechargeData().clear();
                categoryData.getRechargeData().add(biller);
            } else {
                // An unmatched id is cleared so the toolbar title and the fragment arguments fall
                // back to the full biller list.
                billerId = "";
            }
        } else if (!TextUtils.isEmpty(productId)) {
            // Find the biller for this productId
            Biller biller = RechargeDataHelper.getInstance().findBillerByProductId(categoryData, productId);
            // Reached for every non-prepaid launch, and for prepaid launches without a biller id,
            // when a product id is present. Only then is billerId derived from the product's
            // biller.
            if (biller != null) {
                billerId = biller.getBillerId();
            }
        }

        // Sort Products by Priority for this Category
        categoryData.sortProductsByPriority();

        // Categories that are not shown on the home page are closed
        if (shouldFinishForCategory()) {
            RechargeCategoryActivity.this.finish();
            return false;
        }

        // This second check also covers a billerId that came in for a non-prepaid category or was
        // derived from the product id above.
        if (!TextUtils.isEmpty(billerId)) {
            // Drop a biller id that is not in the list
            Biller biller = RechargeDataHelper.getInstance().findBiller(rechargeCategory.getCode(), billerId);
            if (biller == null) {
                billerId = "";
            }
        }
        // Category-opened tracking happens only once the launch has passed every check above.
        CleverTapManager.getInstance().trackCategoryOpened(rechargeCategory, source);

        return true;
    }

    /**
     * Categories listed in AyoUtils.hasHomePageCategory are always kept; any other category is
     * closed unless its data marks it as shown on the home page.
     */
    private boolean shouldFinishForCategory() {
        // Codes listed by AyoUtils.hasHomePageCategory stay open whatever the category data says.
        if (AyoUtils.hasHomePageCategory(rechargeCategory.getCode())) {
            return false;
        }
        // Reads the flag through rechargeCategory.getCategoryData() rather than the categoryData
        // field.
        return !rechargeCategory.getCategoryData().isShowOnHomeCategory();
    }

    private void initToolbar() {
        toolbarView = findViewById(R.id.toolbar_view_recharge_category);
        // The RefreshListener's onRefresh serves as the support icon's click callback. It reports
        // the screen and category name, then opens the chat.
        toolbarView.setToolbarViewCustomerSupportIconClicked(new RefreshListener() {
            @Override
            public void onRefresh() {
                AnalyticsTracker.getInstance().sendCustomerSupportEvent("Recharge Category screen", categoryData.getCategoryName());
                FreshchatSupport.getInstance().openHotlineChat(true);
            }
        });
    }

    /**
     * Branches on isPrepaid, and each branch then switches on the category. A category listed in
     * neither switch gets no content fragment.
     */
    private void setupContent() {
        if (rechargeCategory.isPrepaid()) {
            setupPrepaidContent();
        } else {
            setupNonPrepaidContent();
        }
    }

    private void setupNonPrepaidContent() {
        switch (rechargeCategory) {
            // All four BPJS variants build the same two-tab pager. Its tab contents depend on
            // which billers exist in categoryData, not on which variant opened the screen.
            case BPJS:
                viewPager.setVisibility(View.VISIBLE);
                tabLayout.setVisibility(View.VISIBLE);
                setupBpjsTabs();
                break;
            case BPJS_KG:
                viewPager.setVisibility(View.VISIBLE);
                tabLayout.setVisibility(View.VISIBLE);
                setupBpjsTabs();
                break;
            case BPJS_JT:
                viewPager.setVisibility(View.VISIBLE);
                tabLayout.setVisibility(View.VISIBLE);
                setupBpjsTabs();
                break;
            case BPJS_TK:
                viewPager.setVisibility(View.VISIBLE);
                tabLayout.setVisibility(View.VISIBLE);
                setupBpjsTabs();
                break;

            case EDUKASI:
                setupEdukasiFlow();
                break;

            // Postpaid categories
            case LISTRIK_POSTPAID:
            case PDAM:
            case PAY_TV:
            case MOBILE_POSTPAID:
            case GAS:
            case MULTI_FINANCE:
            case TELKOM:
            case INSURANCE:
                // A PROCESSED inquiry opens straight on the bill description for its biller, with
                // getBillerOrDefault choosing a fallback from categoryData. Any other inquiry, or
                // none, shows the postpaid form at pager position 0.
                if (inquiry != null && inquiry.getStatus() == InquiryStatus.PROCESSED) {
                    replaceRootFragment(buildProductBillDescFragment(rechargeCategory,
                            RechargeDataHelper.getInstance().getBillerOrDefault(
                                    categoryData, inquiry.getBillerId()), null, 0));
                } else {
                    replaceRootFragment(buildPostpaidFragment(rechargeCategory, 0));
                }
                break;

            // Property category
            case PROPERTY:
                setupPropertyFlow();
                break;
        }
    }

    private void setupPrepaidContent() {
        switch (rechargeCategory) {
            // Categories that use the whole biller list go straight to PrepaidFragment. PAKET_WOW,
            // GIFT_CARD, DIGITAL_VOUCHER, STREAMING and GAME_VOUCHER first resolve a biller in
            // their own flow.
            case PAKET_DATA:
                replaceRootFragment(buildPrepaidFragment(rechargeCategory, categoryData));
                break;
            case PULSA:
                replaceRootFragment(buildPrepaidFragment(rechargeCategory, categoryData));
                break;
            case PAKET_WOW:
                setupPaketWowFlow();
                break;
            case GIFT_CARD:
                setupGiftCardFlow();
                break;
            case LISTRIK_PREPAID:
                replaceRootFragment(buildPrepaidFragment(rechargeCategory, categoryData));
                break;
            case DIGITAL_VOUCHER:
                setupDigitalVoucherFlow();
                break;

            case GOOGLE_PLAY:
                replaceRootFragment(buildPrepaidFragment(rechargeCategory, categoryData));
                break;
            case BOLT:
                replaceRootFragment(buildPrepaidFragment(rechargeCategory, categoryData));
                break;
            case ANDROMAX:
                replaceRootFragment(buildPrepaidFragment(rechargeCategory, categoryData));
                break;

            case STREAMING:
                setupStreamingFlow();
                break;
            case GAME_VOUCHER:
                setupGameVoucherFlow();
                break;
            case E_MONEY:
                replaceRootFragment(buildPrepaidFragment(rechargeCategory, categoryData));
                break;
            case ZAKAT:
                replaceRootFragment(buildPrepaidFragment(rechargeCategory, categoryData));
                break;
        }
    }

    /**
     * The title comes from the category data's nav-bar name, or from the enum's display title when
     * that is empty. E_MONEY keeps whatever title the toolbar already has. A prepaid biller name,
     * when found, then overrides either.
     */
    private void setupToolbarTitle() {
        String toolbarTitle = categoryData.getNavBarTitleName();
        if (TextUtils.isEmpty(toolbarTitle)) {
            toolbarTitle = rechargeCategory.getDisplayTitle();
        }
        if (rechargeCategory != RechargeCategory.E_MONEY) {
            getToolbarView().setToolbarTitle(toolbarTitle);
        }
        updateToolbarTitleFromBiller();
    }

    private void updateToolbarTitleFromBiller() {
        updateToolbarBillerTitle();
    }

    private void updateToolbarBillerTitle() {
        // Only prepaid screens that kept a valid billerId rename the toolbar, and a null biller
        // name leaves the category title in place.
        if (!TextUtils.isEmpty(billerId) && rechargeCategory.isPrepaid()) {
            String billerName = RechargeDataHelper.getInstance().getBillerNameById(billerId);
            if (billerName != null)
                toolbarView.setToolbarTitle(billerName);
        }
    }

    /**
     * Categories listed here log a category-level view with no biller when the screen opens.
     * GIFT_CARD, STREAMING, GAME_VOUCHER and PROPERTY log a view only once a biller is known, from
     * their flows or from onItemBillerSelected. PAKET_WOW logs both when a biller is found at
     * launch.
     */
    private void logViewItemsForCategory() {
        switch (rechargeCategory) {
            case BPJS:
            case BPJS_KG:
            case BPJS_JT:
            case BPJS_TK:
            case EDUKASI:
            case LISTRIK_POSTPAID:
            case PDAM:
            case PAY_TV:
            case MOBILE_POSTPAID:
            case GAS:
            case MULTI_FINANCE:
            case TELKOM:
            case INSURANCE:
            case PAKET_DATA:
            case PULSA:
            case LISTRIK_PREPAID:
            case GOOGLE_PLAY:
            case BOLT:
            case ANDROMAX:
            case PAKET_WOW:
                BranchTracker.getInstance().logViewItems(rechargeCategory, null);
                break;
        }
    }

    /**
     * Categories with tabs read the current fragment from the pager; every other category returns
     * the last root fragment set by replaceRootFragment.
     */
    private Fragment getCurrentFragment() {
        if (tabPagerAdapter != null) {
            return tabPagerAdapter.getFragment(viewPager.getCurrentItem());
        }
        return currentFragment;
    }

    /**
     * The biller comes from the transaction history first and otherwise from billerId. With a
     * biller, the property inquiry opens directly. Without one, a biller picker is shown, and
     * since both animations are -1 no back-stack entry is added.
     */
    private void setupPropertyFlow() {
        Biller biller = null;

        if (transactionHistory != null) {
            biller = AyoUtils.findBillerById(categoryData, transactionHistory.getBillerId());
        } else if (!TextUtils.isEmpty(billerId)) {
            biller = AyoUtils.findBillerById(categoryData, billerId);
        }

        if (biller != null) {
            replaceRootFragment(buildPropertyFragment(RechargeCategory.PROPERTY, biller));

            BranchTracker
                    .getInstance()
                    .logViewItems(rechargeCategory, biller);

            CleverTapManager
                    .getInstance()
                    .trackBillerSelected(rechargeCategory, source, biller);
        } else {
            showFragment(buildSelectBillerFragment(rechargeCategory, rechargeCategory.getDisplayTitle(), getString(R.string.select_property_billers_header)), -1, -1, null);
        }
    }

    /**
     * Unlike the other flows, PaketWowFragment is shown even without a biller. Its "operator"
     * argument is then Gson's JSON "null", and rechargeCategory is PAKET_WOW in this path anyway.
     */
    private void setupPaketWowFlow() {
        Biller biller = null;

        if (transactionHistory != null) {
            biller = AyoUtils.findBillerById(categoryData, transactionHistory.getBillerId());
        } else if (!TextUtils.isEmpty(billerId)) {
            biller = AyoUtils.findBillerById(categoryData, billerId);
        }

        if (biller != null) {
            replaceRootFragment(buildPaketWowFragment(RechargeCategory.PAKET_WOW, biller));

            CleverTapManager
                    .getInstance()
                    .trackBillerSelected(rechargeCategory, source, biller);

            BranchTracker
                    .getInstance()
                    .logViewItems(rechargeCategory, biller);
        } else {
            replaceRootFragment(buildPaketWowFragment(rechargeCategory, biller));
        }
    }

    /**
     * The biller found here only decides which fragment appears. buildPostpaidFragment itself
     * passes the billerId field, not this biller.
     */
    private void setupEdukasiFlow() {
        Biller biller = null;

        if (transactionHistory != null) {
            biller = AyoUtils.findBillerById(categoryData, transactionHistory.getBillerId());
        } else if (!TextUtils.isEmpty(billerId)) {
            biller = AyoUtils.findBillerById(categoryData, billerId);
        }

        if (biller != null) {
            replaceRootFragment(buildPostpaidFragment(rechargeCategory, 0));
        } else {
            showFragment(buildSelectBillerFragment(rechargeCategory, rechargeCategory.getDisplayTitle(), null), -1, -1, null);
        }
    }

    /**
     * buildStreamingFragment looks the biller up again itself, from the same two sources in the
     * same order.
     */
    private void setupStreamingFlow() {
        Biller biller = null;

        if (transactionHistory != null) {
            biller = AyoUtils.findBillerById(categoryData, transactionHistory.getBillerId());
        } else if (!TextUtils.isEmpty(billerId)) {
            biller = AyoUtils.findBillerById(categoryData, billerId);
        }

        if (biller != null) {
            replaceRootFragment(buildStreamingFragment());

            CleverTapManager
                    .getInstance()
                    .trackBillerSelected(rechargeCategory, source, biller);

            BranchTracker
                    .getInstance()
                    .logViewItems(rechargeCategory, biller);
        } else {
            showFragment(buildSelectBillerFragment(rechargeCategory, getString(R.string.select_streaming_billers_title), getString(R.string.select_streaming_billers_header)), -1, -1, null);
        }
    }

    /**
     * A found biller is wrapped by buildBillerFragment into a one-biller category for
     * PrepaidFragment. Otherwise the picker lets the user choose, which ends in
     * onItemBillerSelected.
     */
    private void setupGameVoucherFlow() {
        Biller biller = null;

        if (transactionHistory != null) {
            biller = AyoUtils.findBillerById(categoryData, transactionHistory.getBillerId());
        } else if (!TextUtils.isEmpty(billerId)) {
            biller = AyoUtils.findBillerById(categoryData, billerId);
        }

        if (biller != null) {
            replaceRootFragment(buildBillerFragment(rechargeCategory, biller));

            CleverTapManager
                    .getInstance()
                    .trackBillerSelected(rechargeCategory, source, biller);

            BranchTracker
                    .getInstance()
                    .logViewItems(rechargeCategory, biller);
        } else {
            showFragment(buildSelectBillerFragment(rechargeCategory, getString(R.string.select_game_voucher_billers_title), getString(R.string.select_game_voucher_billers_header)), -1, -1, null);
        }
    }

    /**
     * Same shape as setupGameVoucherFlow. Here the header string is passed as
     * buildSelectBillerFragment's headerTitle argument and the title string as its title argument.
     */
    private void setupGiftCardFlow() {
        Biller biller = null;

        if (transactionHistory != null) {
            biller = AyoUtils.findBillerById(categoryData, transactionHistory.getBillerId());
        } else if (!TextUtils.isEmpty(billerId)) {
            biller = AyoUtils.findBillerById(categoryData, billerId);
        }

        if (biller != null) {
            replaceRootFragment(buildBillerFragment(rechargeCategory, biller));

            CleverTapManager
                    .getInstance()
                    .trackBillerSelected(rechargeCategory, source, biller);

            BranchTracker
                    .getInstance()
                    .logViewItems(rechargeCategory, biller);

        } else {
            showFragment(buildSelectBillerFragment(rechargeCategory, getString(R.string.select_gift_card_billers_header), getString(R.string.select_gift_card_billers_title)), -1, -1, null);
        }
    }

    /**
     * Tracks the selected biller with CleverTapManager only. BranchTracker is not called for this
     * category here or in onItemBillerSelected.
     */
    private void setupDigitalVoucherFlow() {
        Biller biller = null;

        if (transactionHistory != null) {
            biller = AyoUtils.findBillerById(categoryData, transactionHistory.getBillerId());
        } else if (!TextUtils.isEmpty(billerId)) {
            biller = AyoUtils.findBillerById(categoryData, billerId);
        }

        if (biller != null) {
            replaceRootFragment(buildBillerFragment(rechargeCategory, biller));

            CleverTapManager
                    .getInstance()
                    .trackBillerSelected(rechargeCategory, source, biller);

        } else {
            showFragment(buildSelectBillerFragment(rechargeCategory, getString(R.string.select_digital_vouchers_billers_header), getString(R.string.select_digital_vouchers_billers_title)), -1, -1, null);
        }
    }

    /**
     * True when any biller in categoryData has the BPJS_JT biller id, compared case-insensitively.
     * setupBpjsTabs uses it to choose BPJS_JT or BPJS for tab 0.
     */
    private boolean hasBpjsKesehatan() {
        for (Biller biller : categoryData.getRechargeData()) {
            if (biller.getBillerId().equalsIgnoreCase(RechargeCategory.BPJS_JT.getBillerId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same test against the BPJS_TK biller id. It decides whether tab 1 uses BPJS_TK or BPJS_KG.
     */
    private boolean hasBpjsKetenagakerjaan() {
        for (Biller biller : categoryData.getRechargeData()) {
            if (biller.getBillerId().equalsIgnoreCase(RechargeCategory.BPJS_TK.getBillerId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Always builds exactly two tabs, at positions 0 and 1, each from the variant whose biller is
     * present. For example, an inquiry whose biller id equals BPJS_KG's moves the start to tab 1
     * and, if a BPJS_TK biller exists, marks that tab's postpaid form to auto-cancel.
     */
    private void setupBpjsTabs() {
        tabPagerAdapter = new TabPagerAdapter(getSupportFragmentManager());

        boolean hasBpjsKesehatan = hasBpjsKesehatan();
        boolean hasBpjsKetenagakerjaan = hasBpjsKetenagakerjaan();
        boolean bpjsKesehatanIsPaid = false;
        boolean bpjsKetenagakerjaanIsPaid = false;

        // Open the tab that belongs to the pending inquiry's biller
        int tabPosition = 0;
        if (inquiry != null) {
            // This local shadows the billerId field, which is tested separately below.
            String billerId = inquiry.getBillerId();
            if (RechargeCategory.BPJS.getBillerId().equalsIgnoreCase(billerId)) {
                bpjsKesehatanIsPaid = hasBpjsKesehatan;
                tabPosition = 0;
            } else if (RechargeCategory.BPJS_JT.getBillerId().equalsIgnoreCase(billerId)) {
                tabPosition = 0;
            } else if (RechargeCategory.BPJS_KG.getBillerId().equalsIgnoreCase(billerId)) {
                bpjsKetenagakerjaanIsPaid = hasBpjsKetenagakerjaan;
                tabPosition = 1;
            } else if (RechargeCategory.BPJS_TK.getBillerId().equalsIgnoreCase(billerId)) {
                tabPosition = 1;
            }
        }

        // A launch billerId for BPJS_KG or BPJS_TK also starts on tab 1 and overrides the
        // inquiry's choice. It is compared case-sensitively here, unlike the inquiry checks above.
        if (!TextUtils.isEmpty(billerId) && (RechargeCategory.BPJS_KG.getBillerId().equals(billerId)
                || RechargeCategory.BPJS_TK.getBillerId().equals(billerId))) {
            tabPosition = 1;
        }

        // Tabs are added in pager order, and buildPostpaidFragment clears productId and month. The
        // first postpaid form built therefore gets any launch product and month, and a later one
        // gets an empty id and month 0.
        if (hasBpjsKesehatan) {
            addTabFragment(RechargeCategory.BPJS_JT, getString(R.string.recharge_category_tab_bpjs_kesehatan).toUpperCase().toUpperCase(), bpjsKesehatanIsPaid, 0);
        } else {
            addTabFragment(RechargeCategory.BPJS, getString(R.string.recharge_category_tab_bpjs_kesehatan).toUpperCase(), false, 0);
        }

        if (hasBpjsKetenagakerjaan) {
            addTabFragment(RechargeCategory.BPJS_TK, getString(R.string.recharge_category_tab_bpjs_ketenagakerjaan).toUpperCase(), bpjsKetenagakerjaanIsPaid, 1);
        } else {
            addTabFragment(RechargeCategory.BPJS_KG, getString(R.string.recharge_category_tab_bpjs_ketenagakerjaan).toUpperCase(), false, 1);
        }

        // The adapter is attached only after both tabs exist, and setupWithViewPager then builds
        // the tab strip from that adapter.
        viewPager.setAdapter(tabPagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        viewPager.setCurrentItem(tabPosition);
        selectInitialTab();

    }

    /**
     * Posted to the pager's message queue, so onPageSelected runs once the adapter and the current
     * item are in place. This reports the start tab to its fragment even when setCurrentItem did
     * not change the page.
     */
    private void selectInitialTab() {
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                pageChangeListener.onPageSelected(viewPager.getCurrentItem());
            }
        });
    }

    /**
     * Picks the tab's fragment from the cached inquiry for this variant and its biller id. A
     * PROCESSED inquiry shows the bill description with a null biller. Anything else, including no
     * inquiry, shows the postpaid form with the auto-cancel flag added to its arguments.
     */
    private void addTabFragment(RechargeCategory rechargeCategory, String title, boolean shouldAutoCancel, int viewPagerPosition) {

        Inquiry inquiry = InquiryCache.getInstance().findByCategoryAndBiller(rechargeCategory, rechargeCategory.getBillerId());
        if (inquiry != null) {
            if (inquiry.getStatus() == InquiryStatus.PROCESSED) {
                tabPagerAdapter.addFragment(buildProductBillDescFragment(rechargeCategory, null, null, viewPagerPosition), title);
            } else {
                Fragment fragment = buildPostpaidFragment(rechargeCategory, viewPagerPosition);
                // buildPostpaidFragment always sets a bundle, so this is that bundle, and the flag
                // is stored alongside its existing keys.
                Bundle bundle = fragment.getArguments();
                if (bundle != null) {
                    bundle.putBoolean("should_auto_cancel_inquiry", shouldAutoCancel);
                    fragment.setArguments(bundle);
                }
                tabPagerAdapter.addFragment(fragment, title);
            }
        } else {
            Fragment fragment = buildPostpaidFragment(rechargeCategory, viewPagerPosition);
            Bundle bundle = fragment.getArguments();
            if (bundle != null) {
                bundle.putBoolean("should_auto_cancel_inquiry", shouldAutoCancel);
                fragment.setArguments(bundle);
            }
            tabPagerAdapter.addFragment(fragment, title);
        }
    }

    /**
     * currentFragment is set before the commit, which runs asynchronously, so getCurrentFragment
     * already returns the new root. commitAllowingStateLoss also allows the swap after state is
     * saved. Any exception is logged to Crashlytics rather than thrown.
     */
    private void replaceRootFragment(Fragment fragment) {
        try {
            currentFragment = fragment;
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.root_frame_recharge_category, fragment);
            fragmentTransaction.commitAllowingStateLoss();
        } catch (Exception exception) {
            Crashlytics.logException(exception);
        }
    }

    /**
     * Passing -1 for either animation means no animation and no back-stack entry. With both
     * animations, the transaction joins the back stack under backStackId, which is also the
     * fragment tag. Only the R.anim.enter and R.anim.exit pair gets matching pop animations. It
     * uses commit, so it expects to run before state is saved.
     */
    private void showFragment(Fragment fragment, int enterAnimation, int exitAnimation, String backStackId) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        if (enterAnimation != -1 && exitAnimation != -1) {
            if (enterAnimation == R.anim.enter && exitAnimation == R.anim.exit) {
                fragmentTransaction.setCustomAnimations(enterAnimation, exitAnimation, R.anim.pop_enter, R.anim.pop_exit);
            } else {
                fragmentTransaction.setCustomAnimations(enterAnimation, exitAnimation);
            }
            fragmentTransaction.addToBackStack(backStackId);
        }
        fragmentTransaction.replace(R.id.root_frame_recharge_category, fragment, backStackId);
        fragmentTransaction.commit();
    }

    /**
     * The biller is looked up from the transaction history when present, otherwise from billerId.
     * When neither matches, Gson writes "null" as the operator.
     */
    private StreamingFragment buildStreamingFragment() {
        Bundle bundle = new Bundle();
        if (transactionHistory != null) {
            bundle.putParcelable(TransactionHistory.class.getSimpleName(), transactionHistory);
            Biller biller = AyoUtils.findBillerById(categoryData, transactionHistory.getBillerId());
            bundle.putString("operator", new Gson().toJson(biller));
        } else {
            Biller biller = AyoUtils.findBillerById(categoryData, billerId);
            bundle.putString("operator", new Gson().toJson(biller));
        }
        bundle.putString("source", source);
        StreamingFragment fragment = new StreamingFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Besides the chosen biller, the whole categoryData goes along as JSON under "category_data".
     */
    private Fragment buildPropertyFragment(RechargeCategory rechargeCategory, Biller biller) {
        Bundle bundle = new Bundle();
        bundle.putString("idpel", idpel);
        bundle.putString("operator", new Gson().toJson(biller));
        bundle.putSerializable("recharge_category", rechargeCategory);
        bundle.putString("category_data", new Gson().toJson(categoryData));
        bundle.putString("source", source);
        PropertyInquiryFragment propertyInquiryFragment = new PropertyInquiryFragment();
        propertyInquiryFragment.setArguments(bundle);
        return propertyInquiryFragment;
    }

    /**
     * Same argument set as buildPropertyFragment. A null biller gives an "operator" of "null".
     */
    private Fragment buildPaketWowFragment(RechargeCategory rechargeCategory, Biller biller) {
        Bundle bundle = new Bundle();
        bundle.putString("idpel", idpel);
        bundle.putString("operator", new Gson().toJson(biller));
        bundle.putSerializable("recharge_category", rechargeCategory);
        bundle.putString("category_data", new Gson().toJson(categoryData));
        bundle.putString("source", source);
        PaketWowFragment paketWowFragment = new PaketWowFragment();
        paketWowFragment.setArguments(bundle);
        return paketWowFragment;
    }

    /**
     * Reads the current field values, so the idpel, billerId, productId, month and
     * transactionHistory held at call time are what the fragment receives. Unlike
     * buildPostpaidFragment, it does not clear productId or month.
     */
    private Fragment buildPrepaidFragment(RechargeCategory rechargeCategory, AyoCategory ayoCategory) {
        Bundle bundle = new Bundle();
        bundle.putString("idpel", idpel);
        bundle.putString("category_data", new Gson().toJson(ayoCategory));
        bundle.putSerializable("recharge_category", rechargeCategory);
        bundle.putSerializable("billerId", billerId);
        bundle.putParcelable(TransactionHistory.class.getSimpleName(), transactionHistory);
        bundle.putString("source", source);
        bundle.putString("pId", productId);
        bundle.putInt("month", month);
        PrepaidFragment prepaidFragment = new PrepaidFragment();
        prepaidFragment.setArguments(bundle);
        return prepaidFragment;
    }

    /**
     * Wraps one biller in a fresh AyoCategory that carries only the category name, so
     * PrepaidFragment lists that biller's products alone.
     */
    private Fragment buildBillerFragment(RechargeCategory rechargeCategory, Biller biller) {
        AyoCategory ayoCategory = new AyoCategory();
        ayoCategory.setCategoryName(categoryData.getCategoryName());
        ArrayList<Biller> rechargeData = new ArrayList<>();
        rechargeData.add(biller);
        ayoCategory.setRechargeData(rechargeData);

        // Sorting is skipped when the biller has no products.
        if (biller.getProductDetails().size() > 0) {
            ayoCategory.sortProductsByPriority();
        }

        // BOLT and ANDROMAX also take the trust text and icon from the full category data, which
        // the fresh wrapper lacks.
        if (rechargeCategory == RechargeCategory.BOLT || rechargeCategory == RechargeCategory.ANDROMAX) {
            AyoCategory mainAyoCategory = rechargeCategory.getCategoryData();
            ayoCategory.setTrustText(mainAyoCategory.getTrustText());
            ayoCategory.setTrustIcon(mainAyoCategory.getTrustIcon());
        }

        return buildPrepaidFragment(rechargeCategory, ayoCategory);
    }

    /**
     * The headerTitle parameter is stored under "title", and the title parameter under
     * "header_message".
     */
    private Fragment buildSelectBillerFragment(RechargeCategory rechargeCategory, String headerTitle, String title
    ) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("recharge_category", rechargeCategory);
        bundle.putString("header_message", title);
        bundle.putString("title", headerTitle);
        SelectBillerFragment selectBillerFragment = new SelectBillerFragment();
        selectBillerFragment.setArguments(bundle);
        return selectBillerFragment;
    }

    /**
     * Copies the current values into arguments and then consumes productId and month, so a launch
     * product or month reaches only the first postpaid fragment built. For example, month 3 writes
     * "month"=3 and "bpjsMonth"=3. Afterwards month is 0, and the next fragment gets 0 and no
     * "bpjsMonth".
     */
    private Fragment buildPostpaidFragment(RechargeCategory rechargeCategory, int viewPagerPosition) {
        Bundle bundle = new Bundle();
        bundle.putString("idpel", idpel);
        bundle.putString("category_data", new Gson().toJson(categoryData));
        bundle.putSerializable("recharge_category", rechargeCategory);
        bundle.putInt("view_pager_position", viewPagerPosition);
        bundle.putString("billerId", billerId);
        bundle.putString("source", source);
        bundle.putParcelable(TransactionHistory.class.getSimpleName(), transactionHistory);
        bundle.putString("pId", productId);
        bundle.putInt("month", month);
        // Only a positive month is written as "bpjsMonth", so the -1 default and 0 are left out.
        if (month > 0)
            bundle.putInt("bpjsMonth", month);
        productId = "";
        month = 0;

        // BPJS variants take their inquiry from InquiryCache by variant and biller id, while other
        // categories pass the activity's inquiry field.
        if (rechargeCategory == RechargeCategory.BPJS || rechargeCategory == RechargeCategory.BPJS_KG || rechargeCategory == RechargeCategory.BPJS_JT || rechargeCategory == RechargeCategory.BPJS_TK) {
            bundle.putParcelable(Inquiry.class.getSimpleName(), InquiryCache.getInstance().findByCategoryAndBiller(rechargeCategory, rechargeCategory.getBillerId()));
        } else {
            bundle.putParcelable(Inquiry.class.getSimpleName(), inquiry);
        }
        PostpaidFragment postpaidFragment = new PostpaidFragment();
        postpaidFragment.setArguments(bundle);
        return postpaidFragment;
    }

    /**
     * "selected_operator" starts as the given biller's JSON. A non-null productBill takes
     * precedence over any inquiry. Otherwise, when an inquiry is found, it is attached and
     * "selected_operator" is overwritten with the biller matched from that inquiry.
     */
    private ProductBillDescFragment buildProductBillDescFragment(
            RechargeCategory rechargeCategory, Biller biller,
            ProductBill productBill, int viewPagerPosition
    ) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("categoryName", rechargeCategory);
        bundle.putInt("view_pager_position", viewPagerPosition);
        bundle.putString("selected_operator", new Gson().toJson(biller));
        // The BPJS branch reads the cached inquiry for the variant. The last branch reads the
        // activity's inquiry field, since no local of that name exists there.
        if (productBill != null) {
            bundle.putParcelable(ProductBill.class.getSimpleName(), productBill);

        } else if (rechargeCategory == RechargeCategory.BPJS || rechargeCategory == RechargeCategory.BPJS_KG || rechargeCategory == RechargeCategory.BPJS_JT || rechargeCategory == RechargeCategory.BPJS_TK) {
            Inquiry inquiry = InquiryCache.getInstance().findByCategoryAndBiller(rechargeCategory, rechargeCategory.getBillerId());
            if (inquiry != null) {
                bundle.putString("selected_operator", new Gson().toJson(AyoUtils.findBillerByOperator(categoryData, inquiry)));
                bundle.putParcelable(Inquiry.class.getSimpleName(), inquiry);
            }
        } else {
            if (this.inquiry != null) {
                bundle.putParcelable(Inquiry.class.getSimpleName(), inquiry);
                bundle.putString("selected_operator", new Gson().toJson(AyoUtils.findBillerByOperator(categoryData, this.inquiry)));
            }
        }
        // Reads productId and month without clearing them, so a later postpaid fragment can still
        // receive them.
        bundle.putString("source", source);
        bundle.putString("pId", productId);
        bundle.putInt("month", month);
        ProductBillDescFragment productBillDescFragment = new ProductBillDescFragment();
        productBillDescFragment.setArguments(bundle);
        return productBillDescFragment;
    }

    /**
     * Only RESULT_OK results are handled. Request 1001 passes its result on and finishes this
     * screen unless the returned Intent sets need_to_stay. Request 1003 falls through to 1004, and
     * both are forwarded to the fragment from getCurrentFragment.
     */
    @Override
    protected void onActivityResult(int i, int i2, Intent intent) {
        super.onActivityResult(i, i2, intent);
        if (i2 == RESULT_OK) {
            switch (i) {
                case 1001:
                    if (intent != null && !intent.getBooleanExtra("need_to_stay", false)) {
                        setResult(i2, intent);
                        finish();
                    }
                    break;
                case 1003:

                case 1004:
                    getCurrentFragment().onActivityResult(i, i2, intent);
                    break;
            }
        }
    }

    /**
     * Only the first grant result is checked. For codes 103 and 104, a grant sends the account
     * email in a user-data update. Code 104 is also forwarded to the current fragment whether or
     * not it was granted.
     */
    @Override
    public void onRequestPermissionsResult(int i, String[] strArr, int[] iArr) {
        super.onRequestPermissionsResult(i, strArr, iArr);
        if (iArr != null && iArr.length > 0) {
            switch (i) {
                case 103:
                    if (iArr[0] == PackageManager.PERMISSION_GRANTED) {
                        sendUserDataUpdate(AyoUtils.getAccountEmail(RechargeCategoryActivity.this));
                    }
                    break;

                case 104:
                    if (iArr[0] == PackageManager.PERMISSION_GRANTED) {
                        sendUserDataUpdate(AyoUtils.getAccountEmail(RechargeCategoryActivity.this));
                    }
                    getCurrentFragment().onRequestPermissionsResult(i, strArr, iArr);
                    break;
            }
        }
    }

    /**
     * Sends an empty first value, the given email and the app's locale string, with null as the
     * last argument.
     */
    private void sendUserDataUpdate(String email) {
        new UpdateUserDataRequest("", email, getResources().getString(R.string.locale), null).execute();
    }

    /**
     * Hides the keyboard first. PROPERTY pops its own back-stack entries one at a time and sends
     * the close event and leaves only when the stack is empty. Other categories always send the
     * close event and leave, first stopping a postpaid form's auto-cancel when the cached inquiry
     * is still REQUESTED.
     */
    @Override
    public void onBackPressed() {
        AyoUtils.hideKeyboard(this, toolbarView);
        if (rechargeCategory == RechargeCategory.PROPERTY) {
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                AnalyticsTracker.getInstance().sendCategoryEvent(false, rechargeCategory);
                super.onBackPressed();
            } else {
                getSupportFragmentManager().popBackStack();
            }
        } else {
            AnalyticsTracker.getInstance().sendCategoryEvent(false, rechargeCategory);

            if (inquiry != null) {
                // The status checked is that of the InquiryCache entry with the same id, not the
                // status on the inquiry field.
                Inquiry cachedInquiry = InquiryCache.getInstance().findById(inquiry.getId());
                if (cachedInquiry != null && cachedInquiry.getStatus() == InquiryStatus.REQUESTED) {
                    Fragment currentFragment = getCurrentFragment();
                    if (currentFragment != null && currentFragment instanceof PostpaidFragment) {
                        ((PostpaidFragment) currentFragment).stopAutoCancel();
                    }
                }
            }

            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isResumed = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isResumed = false;
    }

    /**
     * Runs after onResume has set isResumed, so replayed navigation acts immediately instead of
     * queueing again.
     */
    @Override
    protected void onPostResume() {
        super.onPostResume();
        if (hasPendingStates()) {
            processPendingStates();
        }
    }

    private boolean hasPendingStates() {
        return pendingStates.size() > 0;
    }

    /**
     * States carrying a product bill or an inquiry go to the bill description, and the rest go
     * back through navigateToCategory with no error message. The list is cleared only after the
     * loop, and no call inside it appends, because isResumed is already true.
     */
    private void processPendingStates() {
        for (RechargeCategoryFragmentState state : pendingStates) {
            if (state.getProductBill() != null || state.getInquiry() != null) {
                navigateToProductBill(state.getRechargeCategory(), state.getProductBill(), state.getInquiry(), state.getRechargeData());
            } else {
                navigateToCategory(state, null);
            }
        }

        pendingStates.clear();
    }

    /**
     * Shows any error in a snackbar and takes the BPJS month count from the bill's extra features.
     * When resumed, it routes by the state's category. Prepaid reloads PrepaidFragment with the
     * state's account number and no history or product. PROPERTY opens the inquiry for the state's
     * biller. The rest rebuild the form through openRechargeFlow. When not resumed, the state is
     * queued.
     */
    @Override
    public void navigateToCategory(RechargeCategoryFragmentState state, String errorMessage) {
        if (!TextUtils.isEmpty(errorMessage)) {
            SnackbarHelper.show(findViewById(R.id.container), errorMessage, getResources().getString(R.string.okay), null);
        }

        if (state.getProductBill() != null && state.getProductBill().getExtraFeatures() != null) {
            month = state.getProductBill().getExtraFeatures().getBpjsNoOfMonth();
        }

        if (isResumed) {
            if (state.getRechargeCategory().isPrepaid()) {
                idpel = state.getAccountNumber();
                transactionHistory = null;
                productId = "";
                // Uses the activity's own category and categoryData, not the state's category.
                replaceRootFragment(buildPrepaidFragment(rechargeCategory, categoryData));
            } else if (state.getRechargeCategory() == RechargeCategory.PROPERTY) {
                // With both animations -1 no back-stack entry is added, and the class name serves
                // only as the fragment tag.
                showFragment(buildPropertyFragment(RechargeCategory.PROPERTY, state.getRechargeData()), -1, -1, PropertyInquiryFragment.class.getSimpleName());
            } else {
                openRechargeFlow(state.getRechargeCategory(), state.getAccountNumber(), state.getSelectedPId());
            }
        } else {
            pendingStates.add(state);
        }
    }

    /**
     * Acts at once when resumed, otherwise queues the state for onPostResume.
     */
    @Override
    public void onProductBillNavigation(RechargeCategoryFragmentState state) {
        if (isResumed) {
            navigateToProductBill(state.getRechargeCategory(), state.getProductBill(), state.getInquiry(), state.getRechargeData());
        } else {
            pendingStates.add(state);
        }
    }

    /**
     * Keeps the inquiry a child fragment requested, so onBackPressed and later bill descriptions
     * see it.
     */
    @Override
    public void onBillRequested(RechargeCategory rechargeCategory, Inquiry inquiry) {
        this.inquiry = inquiry;
    }

    /**
     * Builds a TransactionHistory from the account number, the product id and the category's
     * biller id, so the new form is prefilled, and clears inquiry. Its caller, navigateToCategory,
     * reaches it only for non-prepaid categories other than PROPERTY, so a fragment is built
     * there.
     */
    private void openRechargeFlow(RechargeCategory rechargeCategory, String accountNumber, String pID) {
        transactionHistory = new TransactionHistory();
        transactionHistory.setRechargeNumber(accountNumber);
        transactionHistory.setP_id(pID);
        transactionHistory.setBillerId(rechargeCategory.getBillerId());

        Fragment fragment = null;
        int viewPagerPosition = 0;
        if (!rechargeCategory.isPrepaid()) {
            inquiry = null;
            if (rechargeCategory == RechargeCategory.BPJS_KG || rechargeCategory == RechargeCategory.BPJS_TK) {
                fragment = buildPostpaidFragment(rechargeCategory, 1);
                viewPagerPosition = 1;
            } else {
                fragment = buildPostpaidFragment(rechargeCategory, 0);
            }
        }

        // With tabs, BPJS_KG and BPJS_TK replace page 1 and other categories replace page 0, and
        // that page is then selected. Without tabs, the form becomes the root fragment.
        if (fragment != null && tabPagerAdapter != null) {
            tabPagerAdapter.replaceFragment(fragment, viewPagerPosition);
            viewPager.setCurrentItem(viewPagerPosition);
        } else {
            replaceRootFragment(fragment);
        }
    }

    /**
     * The inquiry is kept only when the biller works by inquiry. BPJS_KG and BPJS_TK go to page 1
     * and use the pager built by setupBpjsTabs. Other categories replace page 0 when tabs exist,
     * push an animated back-stack entry for PROPERTY, or otherwise replace the root.
     */
    private void navigateToProductBill(RechargeCategory rechargeCategory, ProductBill productBill, Inquiry inquiry, Biller rechargeData) {
        if (rechargeData.getIsInquiry()) {
            this.inquiry = inquiry;
        }
        if (rechargeCategory == RechargeCategory.BPJS_KG || rechargeCategory == RechargeCategory.BPJS_TK) {
            ProductBillDescFragment productBillDescFragment = buildProductBillDescFragment(rechargeCategory, rechargeData, productBill, 1);
            tabPagerAdapter.replaceFragment(productBillDescFragment, 1);
            viewPager.setCurrentItem(1);
        } else {
            ProductBillDescFragment productBillDescFragment = buildProductBillDescFragment(rechargeCategory, rechargeData, productBill, 0);
            if (tabPagerAdapter != null) {
                tabPagerAdapter.replaceFragment(productBillDescFragment, 0);
            } else if (rechargeCategory == RechargeCategory.PROPERTY) {
                showFragment(productBillDescFragment, R.anim.enter, R.anim.exit, PropertyInquiryFragment.class.getSimpleName());
            } else {
                replaceRootFragment(productBillDescFragment);
            }
        }
    }

    /**
     * Called from SelectBillerFragment. Each handled case pushes the biller's fragment with enter
     * and exit animations onto the back stack, so Back returns to the picker. STREAMING and
     * EDUKASI store the biller id first because buildStreamingFragment and buildPostpaidFragment
     * read the billerId field. Categories not listed are ignored.
     */
    @Override
    public void onItemBillerSelected(Biller biller) {
        switch (rechargeCategory) {
            case GIFT_CARD:
                toolbarView.setToolbarTitle(biller.getBillerName());
                showFragment(buildBillerFragment(RechargeCategory.GIFT_CARD, biller), R.anim.enter, R.anim.exit, PrepaidFragment.class.getSimpleName());

                CleverTapManager
                        .getInstance()
                        .trackBillerSelected(rechargeCategory, source, biller);

                BranchTracker
                        .getInstance()
                        .logViewItems(rechargeCategory, biller);
                break;

            case GAME_VOUCHER:
                toolbarView.setToolbarTitle(biller.getBillerName());
                // The filter tag row is hidden once a specific biller is open. The GIFT_CARD and
                // PROPERTY cases leave it unchanged.
                categoryFilterTagView.setVisibility(View.GONE);
                showFragment(buildBillerFragment(RechargeCategory.GAME_VOUCHER, biller), R.anim.enter, R.anim.exit, PrepaidFragment.class.getSimpleName());

                CleverTapManager
                        .getInstance()
                        .trackBillerSelected(rechargeCategory, source, biller);

                BranchTracker
                        .getInstance()
                        .logViewItems(rechargeCategory, biller);
                break;

            case STREAMING:
                this.billerId = biller.getBillerId();
                toolbarView.setToolbarTitle(biller.getBillerName());
                categoryFilterTagView.setVisibility(View.GONE);
                showFragment(buildStreamingFragment(), R.anim.enter, R.anim.exit, StreamingFragment.class.getSimpleName());

                CleverTapManager
                        .getInstance()
                        .trackBillerSelected(rechargeCategory, source, biller);

                BranchTracker
                        .getInstance()
                        .logViewItems(rechargeCategory, biller);
                break;

            case DIGITAL_VOUCHER:
                toolbarView.setToolbarTitle(biller.getBillerName());
                categoryFilterTagView.setVisibility(View.GONE);
                showFragment(buildBillerFragment(RechargeCategory.DIGITAL_VOUCHER, biller), R.anim.enter, R.anim.exit, PrepaidFragment.class.getSimpleName());

                CleverTapManager
                        .getInstance()
                        .trackBillerSelected(rechargeCategory, source, biller);
                break;

            case PROPERTY:
                showFragment(buildPropertyFragment(RechargeCategory.PROPERTY, biller), R.anim.enter, R.anim.exit, PropertyInquiryFragment.class.getSimpleName());

                CleverTapManager
                        .getInstance()
                        .trackBillerSelected(rechargeCategory, source, biller);

                BranchTracker
                        .getInstance()
                        .logViewItems(rechargeCategory, biller);
                break;

            case EDUKASI:
                this.billerId = biller.getBillerId();
                categoryFilterTagView.setVisibility(View.GONE);
                showFragment(buildPostpaidFragment(RechargeCategory.EDUKASI, 0), R.anim.enter, R.anim.exit, PrepaidFragment.class.getSimpleName());
                break;
        }
    }

    /**
     * Same queue-or-navigate rule as onProductBillNavigation, for calls from PrepaidFragment.
     */
    @Override
    public void onProductDataNavigation(RechargeCategoryFragmentState state) {
        if (isResumed) {
            navigateToProductBill(state.getRechargeCategory(), state.getProductBill(), state.getInquiry(), state.getRechargeData());

        } else {
            pendingStates.add(state);
        }

    }

    /**
     * When the window regains focus and no transaction history is set, the root fragment is told
     * it is visible. If currentFragment is null or not a ClickListener, for example on the tabbed
     * BPJS screen where it is never set, the exception is printed and ignored.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && transactionHistory == null) {
            try {
                ((ClickListener) currentFragment).onPageVisible();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Registered in initializeViews, and also called by hand from selectInitialTab to report the
     * start tab.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        // instantiateItem returns the fragment held for that page, which is cast to ClickListener
        // to report visibility. A page that is not a ClickListener throws, and the exception is
        // printed. Visibility is not reported while transactionHistory is set.
        @Override
        public void onPageSelected(int page) {
            try {
                ClickListener clickListener = (ClickListener) tabPagerAdapter.instantiateItem(viewPager, page);
                if (clickListener != null && transactionHistory == null) {
                    clickListener.onPageVisible();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
}
