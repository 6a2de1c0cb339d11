/*
 * Runs the app's main screen: a bottom navigation bar switches among five tab fragments kept in
 * the fragment manager under the tags "0" to "4", and two banner bars above them report a pending
 * top-up or recharge and pay-TV inquiry state. Startup waits 200 ms, then either sends the user to
 * session verification or runs refreshHomeScreen, which starts data fetches and resumes stored
 * pending orders. Pusher events, inquiry-cache updates, extra-data results and recharge-flow
 * callbacks arrive through the implemented listener interfaces and go to whichever tab fragments
 * already exist. Order status is polled through fetchRechargeStatus and matched against the last
 * top-up and recharge records in AppPreferences, which drive the banners.
 */
package com.rentebex.view.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.rentebex.R;
import com.rentebex.controller.ActivityLifecycleTracker;
import com.rentebex.controller.AppController;
import com.rentebex.controller.activityresult.ActivityResultHandler;
import com.rentebex.controller.biller.RechargeDataHelper;
import com.rentebex.controller.biller.RechargeDataRepository;
import com.rentebex.controller.deeplink2.DeepLinkHandler;
import com.rentebex.controller.deeplink2.LocalNotificationManager;
import com.rentebex.controller.firebase.ExtraDataManager;
import com.rentebex.controller.firebase.FirebaseManager;
import com.rentebex.controller.firebase.ReferralPromoManager;
import com.rentebex.controller.firebase.SegmentationManager;
import com.rentebex.controller.firebase.UserDefaultManager;
import com.rentebex.controller.history.HistoryManager;
import com.rentebex.controller.inquiry.InquiryCache;
import com.rentebex.controller.network.NetworkChecker;
import com.rentebex.controller.programprice.ProgramPriceController;
import com.rentebex.controller.pusher.PusherManager;
import com.rentebex.controller.safetynet.SafetyNetVerifier;
import com.rentebex.controller.session.SessionManager;
import com.rentebex.controller.social.UserDataManager;
import com.rentebex.enums.InquiryStatus;
import com.rentebex.enums.PushType;
import com.rentebex.enums.RechargeCategory;
import com.rentebex.enums.TransactionStatus;
import com.rentebex.enums.UserVerificationType;
import com.rentebex.listeners.AppStateChangedListener;
import com.rentebex.listeners.ResponseListener;
import com.rentebex.listeners.RechargeFlowListener;
import com.rentebex.model.ErrorVo;
import com.rentebex.model.RechargeResponse;
import com.rentebex.model.firebase.FirebaseToken;
import com.rentebex.model.firebase.rechargenumberhistory.RechargeNo;
import com.rentebex.model.firebase.rechargenumberhistory.UserRechargeHistoryData;
import com.rentebex.model.flashsale.FlashSaleResponse;
import com.rentebex.model.history.HistoryResponse;
import com.rentebex.model.history.TransactionHistory;
import com.rentebex.model.inquiry.Inquiry;
import com.rentebex.model.others.extradata.AyoExtraData;
import com.rentebex.model.others.extradata.BaseExtraData;
import com.rentebex.model.others.extradata.OnBoardingCategory;
import com.rentebex.model.others.extradata.Promotion;
import com.rentebex.model.others.extradata.segmentation.Program;
import com.rentebex.model.productdiscovery.GetProductDiscoveryResponse;
import com.rentebex.model.rechargedata.AyoCategory;
import com.rentebex.model.rechargedata.Biller;
import com.rentebex.model.rechargedata.RechargeCategoryData;
import com.rentebex.model.safetynet.SafetyNetResponse;
import com.rentebex.model.topup.RequestedTransactionInfo;
import com.rentebex.model.transaction.TransactionDetailResponse;
import com.rentebex.model.user.ReferralData;
import com.rentebex.model.user.segment.SegmentData;
import com.rentebex.network.ApiClient;
import com.rentebex.api.FirebaseTokenRequest;
import com.rentebex.account.verification.UpdateDeviceTokenRequest;
import com.rentebex.flashsale.FlashSaleRequest;
import com.rentebex.product.GetProductDiscoveryTask;
import com.rentebex.transaction.TransactionStatusRequest;
import com.rentebex.api.request.transaction.TransactionDetailTask;
import com.rentebex.support.FreshchatSupport;
import com.rentebex.analytics2.AnalyticsTracker;
import com.rentebex.analytics.CleverTapManager;
import com.rentebex.utils.AccountStatusHelper;
import com.rentebex.utils.AnimationHelper;
import com.rentebex.utils.AppPreferences;
import com.rentebex.utils.AyoUtils;
import com.rentebex.utils.Callbacks;
import com.rentebex.utils.DebugLogger;
import com.rentebex.utils.FontManager;
import com.rentebex.view.LoginFlowActivity;
import com.rentebex.view.activity.favoritecontact.UpdateFavoriteContactActivity;
import com.rentebex.view.activity.history.DownloadTransactionHistory;
import com.rentebex.view.activity.others.YoutubeActivity;
import com.rentebex.view.activity.product.BillerSelectionActivity;
import com.rentebex.view.activity.product.ProductDiscoveryActivity;
import com.rentebex.view.activity.product.RechargeCategoryActivity;
import com.rentebex.view.activity.referral.ReferralCodeDetailActivity;
import com.rentebex.view.activity.segmentation.ProgramsActivity;
import com.rentebex.view.activity.transaction.TransactionDetailActivity;
import com.rentebex.view.activity.user.SettingActivity;
import com.rentebex.view.fragments.AyosaldoFragment;
import com.rentebex.view.fragments.HomeFragment;
import com.rentebex.view.fragments.ProfileFragment;
import com.rentebex.view.fragments.PromotionFragment;
import com.rentebex.view.fragments.RefreshableFragment;
import com.rentebex.view.fragments.TransactionHistoryFragment;
import com.rentebex.view.dialog.FingerprintSetupFragment;
import com.rentebex.view.widgets.CustomRelativeLayout;
import com.rentebex.view.widgets.SnackbarHelper;
import com.rentebex.view.widgets.dialog.InputDialog;
import com.rentebex.view.widgets.fonts.CustomTypefaceSpan;
import com.rentebex.view.widgets.textview.CustomTextView;
import com.crashlytics.android.Crashlytics;
import com.freshchat.consumer.sdk.FaqOptions;
import com.freshchat.consumer.sdk.Freshchat;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.youtube.player.YouTubeThumbnailView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * Hosts the five bottom-navigation tabs as tagged fragments and listens to several singleton
 * managers; the listeners added in initManagers are removed again in onAppMaximized and onDestroy.
 */
public class HomeActivity extends BaseActivity implements ExtraDataManager.ExtraDataListener,
        ReferralPromoManager.ReferralPromoListener,
        InquiryCache.InquiryUpdateListener, PusherManager.PusherListener,
        AppStateChangedListener, RechargeFlowListener, TransactionHistoryFragment.OnHistoryFragmentListener {

    /**
     * PusherManager singleton kept so the same instance can be unregistered later; initManagers
     * adds this activity as its listener and removeManagerListeners removes it.
     */
    private PusherManager walletBalanceManager;
    /**
     * InquiryCache singleton that supplies the pending and processed inquiries shown in the pay-TV
     * banner and that the recharge flow records inquiries into.
     */
    private InquiryCache inquiryManager;

    //Home Screen Notification Layouts
    private RelativeLayout payTvNotificationLayout, topUpNotificationLayout;
    /**
     * Message views inside the two banners; setHtmlText is used for the formatted messages and
     * plain setText for a pending inquiry's own message.
     */
    private CustomTextView payTvNotificationText, topUpNotificationText;

    /**
     * Set to this activity in initManagers and used as the Context for intents in
     * onDownloadInvoiceFABClicked and onRechargeDataReady; it is null until initManagers runs.
     */
    private Context context;
    /**
     * Intent held back while session verification runs; onActivityResult replays it through
     * handlePushIntent when request 1042 returns RESULT_OK and then clears it.
     */
    private Intent pendingIntent;

    /**
     * Root layout whose touch interception is switched on while session verification is open and
     * switched off again in onActivityResult.
     */
    private CustomRelativeLayout rootContainer;

    /**
     * True for two seconds after the first back press on the Home tab; a second press inside that
     * window finishes the activity.
     */
    private boolean exitPending;
    /**
     * Ensures launchAppUpdate runs at most once for each instance of this activity, however often
     * refreshFragmentsOnResume is called.
     */
    private boolean maintenanceChecked;
    /**
     * Set to true when startup handles the stored initial link and set back to false in onResume.
     */
    private boolean launchedFromDeepLink;
    /**
     * Progress dialog shown while an inquiry push waits for fresh inquiry data;
     * openAwaitingInquiryPush cancels it.
     */
    private ProgressDialog loadingDialog;

    // Bottom navigation
    private BottomNavigationView bottomNavigation;

    // Tabs
    private final int tabHome = 0;
    /**
     * Each index is also the menu position used by setTabIntent and, as a decimal string, the
     * fragment tag used by tabTag and getFragmentAt, so setTabIntent expects the menu to list its
     * items in this order.
     */
    private final int tabPromo = 1;
    private final int tabAyoSaldo = 2;
    private final int tabHistory = 3;
    private final int tabProfile = 4;

    // Data
    private Gson gson = new Gson();
    /**
     * Set by handlePushType when an inquiry push opened the screen; the next banner refresh calls
     * openAwaitingInquiryPush, which may open that inquiry and then clears the flag.
     */
    private boolean awaitingInquiryPush;

    /**
     * Favorite-contact screen built by showFavoriteContactUpdate while another tab was selected;
     * onTabClicked launches it on the next tap on the Home tab.
     */
    private Intent pendingFavoriteIntent;
    /**
     * Order number picked by checkPendingOrder on the last minimize callback; empty when neither
     * stored record has one.
     */
    private String pendingOrderNumber = "";
    /**
     * Gates showFavoriteContactUpdate: startup and onAppMinimized set it to true, and building one
     * favorite-contact intent sets it to false so only one is offered until the next of those
     * events.
     */
    private boolean favoriteDialogAllowed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base class must set up the activity before the layout is inflated and the views
        // looked up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        rootContainer = findViewById(R.id.root_container);

        // initManagers runs first because it stores context and registers listeners; if it calls
        // finish() because no user data exists, the rest of onCreate still runs and the delayed
        // check is still posted.
        initManagers();
        initViews();

        // The session check runs 200 ms later on this thread's looper; by then
        // initBottomNavigation has already committed the Home fragment synchronously.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // With an expired session, API calls are flagged as blocked, touches on the root
                // are intercepted and LoginFlowActivity opens; the launch intent is stored so its
                // link or push can be handled after verification.
                if (SessionManager.isSessionExpired()) {
                    AppPreferences.setApiBlockedBySessionTimeout(true);
                    rootContainer.setInterceptTouches(true);
                    openSessionVerification();
                    pendingIntent = HomeActivity.this.getIntent();
                } else {
                    // With a live session, the block flag is cleared and the session timer
                    // restarted before any data fetch runs.
                    AppPreferences.setApiBlockedBySessionTimeout(false);
                    SessionManager.startSessionTimer();

                    // Opening Pending Url.
                    if (AppPreferences.getInitialBranchData() != null) {
                        // A stored initial link takes priority over the launch intent: when one
                        // exists it is opened and the launch intent's link and push extras are not
                        // processed here.
                        openPendingUrl();
                        launchedFromDeepLink = true;
                        favoriteDialogAllowed = true;
                        refreshHomeScreen();
                    } else {
                        favoriteDialogAllowed = true;
                        // Without a stored link, the launch intent's link data and "type" push
                        // extra are handled before the home refresh batch starts.
                        handlePushIntent(HomeActivity.this.getIntent());
                        refreshHomeScreen();
                    }
                }
            }
        }, 200);
    }

    /**
     * Opens LoginFlowActivity for a session-timeout verification with request code 1042;
     * onActivityResult resumes startup from that code whether or not the result is RESULT_OK.
     */
    private void openSessionVerification() {
        Intent sessionIntent = new Intent(HomeActivity.this, LoginFlowActivity.class);
        sessionIntent.putExtra("should_call_verify_account_api", true);
        sessionIntent.putExtra("should_notify_aap_maximize_event", false);
        sessionIntent.putExtra("verification_type", UserVerificationType.SESSION_TIME_OUT);
        startActivityForResult(sessionIntent, 1042);
    }

    /**
     * Rebuilds an ACTION_VIEW intent from the stored link string and hands it to DeepLinkHandler,
     * as if the link had arrived in a launch intent.
     */
    private void openPendingUrl() {
        Intent openingIntent = new Intent();
        openingIntent.setAction(Intent.ACTION_VIEW);
        openingIntent.setData(Uri.parse(AppPreferences.getInitialBranchData()).buildUpon().build());
        DeepLinkHandler.getInstance().handleUri(openingIntent);
        // Clearing the stored link after handling it means it is opened once; without this, every
        // later startup would open it again.
        AppPreferences.setInitialBranchData(null);
    }

    /**
     * Startup batch run after the session check passes and again after verification request 1042
     * returns; refreshFragmentsOnResume comes first so a maintenance or forced-update state can
     * launch the update screen before the other fetches begin.
     */
    private void refreshHomeScreen() {
        refreshFragmentsOnResume();
        addInquiryListener();
        refreshRechargeCategories();
        refreshSessionData(true);
        fetchFirebaseToken();
        runStartupTask();
        onShowPayment();
        resumePendingTransactions();
        showWelcomeSheet();
        trackSegmentProgram();
    }

    /**
     * Only when segmentation has a matched up-selling program are its prices requested; the
     * controller itself decides whether the cached prices are stale.
     */
    private void trackSegmentProgram() {
        Program program = SegmentationManager.getInstance().getMatchedUpSellingProgram();
        if (program != null) {
            ProgramPriceController.getInstance().fetchProductPricesIfStale(program.getProgramCode());
        }
    }

    /**
     * Registers this activity with the lifecycle tracker, result handler and four data managers;
     * removeManagerListeners undoes every registration except the ActivityResultHandler one.
     */
    private void initManagers() {
        context = this;
        ActivityLifecycleTracker.getInstance().addListener(this);
        ActivityResultHandler.getInstance().setListener(this);

        // The returned instance is discarded, so this call only makes sure the Firebase manager
        // singleton exists before other code uses it.
        FirebaseManager.getInstance();
        ExtraDataManager.getInstance().addListener(this);
        ReferralPromoManager.getInstance().addListener(this);

        walletBalanceManager = PusherManager.getInstance();
        walletBalanceManager.addListener(this);

        inquiryManager = InquiryCache.getInstance();
        inquiryManager.addUpdateListener(this);
        // The SafetyNet check may finish the activity later from its response callback, or at once
        // when a stored result says the device is blocked.
        checkSafetyNet();

        // Without stored user data the screen closes, but finish() does not stop this method or
        // onCreate from running on.
        if (AppPreferences.getUserData() == null) {
            finish();
        }
    }

    /**
     * The navigation bar is set up first, which adds the Home fragment; the banner views are then
     * looked up for later show and hide calls.
     */
    private void initViews() {
        initBottomNavigation();

        payTvNotificationLayout = findViewById(R.id.rl_pay_tv_notification);
        payTvNotificationText = findViewById(R.id.tv_pay_tv_notification);
        topUpNotificationLayout = findViewById(R.id.rl_top_up_notification);
        topUpNotificationText = findViewById(R.id.tv_top_up_notification);
    }

    /**
     * The Home fragment is shown by calling showFragmentForTab directly instead of through the
     * selection listener, so no tab-selection analytics event is sent for the first screen.
     */
    private void initBottomNavigation() {
        bottomNavigation = findViewById(R.id.bnv_home);
        bottomNavigation.setOnNavigationItemSelectedListener(this::onNavItemSelected);
        showFragmentForTab(R.id.action_item_home);
        applyTabFonts();
        setTabClickListeners();
    }

    /**
     * Runs for user selections and for every selectTab call; the fragment is shown first with a
     * synchronous commit so the scroll-to-top and tracking steps find it in the fragment manager,
     * and returning true keeps the item checked.
     */
    private boolean onNavItemSelected(MenuItem item) {
        Fragment fragment = showFragmentForTab(item.getItemId());
        refreshTabFragments(item.getItemId());
        animateNotificationBars(item.getItemId());
        trackTabSelection(fragment, item);
        return true;
    }

    /**
     * Replaces each item view's click listener with onTabClicked, so a tap reaches the navigation
     * bar only through the selectTab calls made there.
     */
    private void setTabClickListeners() {
        View.OnClickListener listener = this::onTabClicked;
        bottomNavigation.findViewById(R.id.action_item_home).setOnClickListener(listener);
        bottomNavigation.findViewById(R.id.action_item_promo).setOnClickListener(listener);
        bottomNavigation.findViewById(R.id.action_item_ayosaldo).setOnClickListener(listener);
        bottomNavigation.findViewById(R.id.action_item_history).setOnClickListener(listener);
        bottomNavigation.findViewById(R.id.action_item_profile).setOnClickListener(listener);
    }

    /**
     * Every tap builds an intent carrying source "Tabbar", which trackTabSelection reads from the
     * item's intent; the tapped tab is scrolled to top first, so tapping the already selected tab
     * only scrolls it.
     */
    private void onTabClicked(View view) {
        Intent homeIntent = new Intent();
        homeIntent.putExtra("source", "Tabbar");
        refreshTabFragments(view.getId());

        switch (view.getId()) {
            case R.id.action_item_home:
                // A favorite-contact screen deferred by showFavoriteContactUpdate opens on this
                // tap with request code 1034 and is cleared so it opens once.
                if (pendingFavoriteIntent != null) {
                    startActivityForResult(pendingFavoriteIntent, 1034);
                    pendingFavoriteIntent = null;
                }

                // The tab intent is set and the tab selected only when the tab is not current;
                // otherwise the tap ends after the scroll-to-top step above.
                if (!isTabSelected(tabHome)) {
                    setTabIntent(tabHome, homeIntent);
                    selectTab(tabHome);
                }
                break;

            case R.id.action_item_promo:
                if (!isTabSelected(tabPromo)) {
                    setTabIntent(tabPromo, homeIntent);
                    selectTab(tabPromo);
                }
                break;

            case R.id.action_item_ayosaldo:
                if (!isTabSelected(tabAyoSaldo)) {
                    setTabIntent(tabAyoSaldo, homeIntent);
                    selectTab(tabAyoSaldo);
                }
                break;

            case R.id.action_item_history:
                if (!isTabSelected(tabHistory)) {
                    setTabIntent(tabHistory, homeIntent);
                    selectTab(tabHistory);
                }
                break;

            case R.id.action_item_profile:
                if (!isTabSelected(tabProfile)) {
                    setTabIntent(tabProfile, homeIntent);
                    selectTab(tabProfile);
                }
                break;
        }
    }

    /**
     * Reads the "source" extra from the item's intent, defaulting to an empty string, and sends
     * one tab-selected event per tab id; the AyoSaldo tab also gets a category-opened event and
     * the source passed to its fragment.
     */
    private void trackTabSelection(Fragment fragment, MenuItem item) {
        String source = "";
        if (item.getIntent() != null && item.getIntent().hasExtra("source")) {
            source = item.getIntent().getStringExtra("source");
        }
        // The intent is cleared once read, so a later selection that set no new intent is tracked
        // with an empty source rather than a stale one.
        item.setIntent(null);

        switch (item.getItemId()) {
            case R.id.action_item_home:
                CleverTapManager.getInstance().trackTabSelected(source, "Home");
                break;

            case R.id.action_item_promo:
                CleverTapManager.getInstance().trackTabSelected(source, "Promotions");
                break;

            case R.id.action_item_ayosaldo:
                // The cast holds because createFragmentForTab creates an AyosaldoFragment for this
                // item id and showFragmentForTab returns the fragment stored under the same tag.
                AyosaldoFragment ayoSaldoFragment = (AyosaldoFragment) fragment;
                ayoSaldoFragment.setSource(source);
                CleverTapManager.getInstance().trackCategoryOpened(RechargeCategory.TOP_UP_RENTEBEX, source);
                CleverTapManager.getInstance().trackTabSelected(source, "AyoSaldo");
                break;

            case R.id.action_item_history:
                CleverTapManager.getInstance().trackTabSelected(source, "History");
                break;

            case R.id.action_item_profile:
                CleverTapManager.getInstance().trackTabSelected(source, "Profile");
                break;
        }
    }

    /**
     * Hides the current primary navigation fragment, shows the fragment tagged for the tab or adds
     * a new one, and marks it primary; the primary mark is how the next call knows which fragment
     * to hide.
     */
    private Fragment showFragmentForTab(int tabId) {
        String tag = tabTag(tabId);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment oldFragment = fragmentManager.getPrimaryNavigationFragment();
        Fragment newFragment = fragmentManager.findFragmentByTag(tag);

        if (oldFragment != null) {
            transaction.hide(oldFragment);
        }
        if (newFragment != null) {
            transaction.show(newFragment);
        } else {
            // A fragment is created only the first time its tab is shown; later selections reuse
            // it through show(), so each tab keeps its state while hidden.
            newFragment = createFragmentForTab(tabId);
            transaction.add(R.id.frame_layout_home, newFragment, tag);
        }

        transaction.setPrimaryNavigationFragment(newFragment);
        transaction.setReorderingAllowed(true);
        // The synchronous commit lets callers use the returned fragment and find it by tag right
        // away, and the state-loss variant avoids an exception when this runs after the state has
        // been saved.
        transaction.commitNowAllowingStateLoss();

        return newFragment;
    }

    /**
     * Maps a menu item id to its tab's tag, "0" for Home up to "4" for Profile, the same strings
     * getFragmentAt builds from tab indices; an unknown id gives an empty tag.
     */
    private String tabTag(int tabId) {
        switch (tabId) {
            case R.id.action_item_home:
                return String.valueOf(tabHome);

            case R.id.action_item_promo:
                return String.valueOf(tabPromo);

            case R.id.action_item_ayosaldo:
                return String.valueOf(tabAyoSaldo);

            case R.id.action_item_history:
                return String.valueOf(tabHistory);

            case R.id.action_item_profile:
                return String.valueOf(tabProfile);
        }
        return "";
    }

    /**
     * For Home, getHomeFragment finds nothing here because showFragmentForTab calls this only
     * after the tag lookup failed, so a new HomeFragment is returned; an unknown id returns null.
     */
    private Fragment createFragmentForTab(int tabId) {
        switch (tabId) {
            case R.id.action_item_home:
                return getHomeFragment();
            case R.id.action_item_ayosaldo:
                return createAyoSaldoFragment();
            case R.id.action_item_promo:
                return createPromoFragment();
            case R.id.action_item_history:
                return createHistoryFragment();
            case R.id.action_item_profile:
                return createProfileFragment();
        }
        return null;
    }

    /**
     * Applies the medium font to every top-level item and to the items of any submenu;
     * applyFontToItem catches its own errors, so this catch covers failures while reading the menu
     * itself.
     */
    private void applyTabFonts() {
        try {
            Menu menu = bottomNavigation.getMenu();
            for (int i = 0; i < menu.size(); i++) {
                MenuItem item = menu.getItem(i);
                SubMenu subMenu = item.getSubMenu();
                if (subMenu != null && subMenu.size() > 0) {
                    for (int j = 0; j < subMenu.size(); j++) {
                        applyFontToItem(subMenu.getItem(j));
                    }
                }
                applyFontToItem(item);
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Wraps the whole title in one CustomTypefaceSpan; for a title "Home" the span covers 0 to 4,
     * and the inclusive flags extend it over text inserted at either end. Any exception is logged
     * and the item keeps its old title.
     */
    private void applyFontToItem(MenuItem item) {
        try {
            Typeface font = FontManager.robotoMedium;
            SpannableString mNewTitle = new SpannableString(item.getTitle());
            mNewTitle.setSpan(new CustomTypefaceSpan("", font), 0, mNewTitle.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            item.setTitle(mNewTitle);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Cases from promo onward fall through, so promo resets the promotion filter to the "all" tag
     * and scrolls Promo, AyoSaldo, History and Profile; AyoSaldo scrolls itself, History and
     * Profile; History scrolls itself and Profile; Profile and Home scroll only themselves. Each
     * step skips a tab whose fragment has not been created yet.
     */
    private void refreshTabFragments(int tabId) {
        Fragment fragment;
        switch (tabId) {
            case R.id.action_item_home:
                fragment = getFragmentAt(tabHome);
                if (fragment != null) {
                    ((HomeFragment) fragment).scrollToTop();
                }
                break;

            case R.id.action_item_promo:
                applyPromotionTag(getResources().getString(R.string.referral_tag_all));
                fragment = getFragmentAt(tabPromo);
                if (fragment != null) {
                    ((PromotionFragment) fragment).scrollToTop();
                }
                // falls through: the remaining tabs are scrolled to top as well
            case R.id.action_item_ayosaldo:
                fragment = getFragmentAt(tabAyoSaldo);
                if (fragment != null) {
                    ((AyosaldoFragment) fragment).scrollToTop();
                }
            case R.id.action_item_history:
                fragment = getFragmentAt(tabHistory);
                if (fragment != null) {
                    ((TransactionHistoryFragment) fragment).scrollToTop();
                }
            case R.id.action_item_profile:
                fragment = getFragmentAt(tabProfile);
                if (fragment != null) {
                    ((ProfileFragment) fragment).scrollToTop();
                }
                break;
        }

    }

    /**
     * On Home, both banners slide back to offset 0 and fade in over 300 ms, are raised above their
     * siblings and accept taps again; on other tabs they slide down and fade out, and are disabled
     * so the invisible bars cannot take taps.
     */
    private void animateNotificationBars(int tabId) {
        if (R.id.action_item_home == tabId) {
            topUpNotificationLayout.animate().translationY(0).setDuration(300).alpha(1.0f);
            payTvNotificationLayout.animate().translationY(0).setDuration(300).alpha(1.0f);
            payTvNotificationLayout.bringToFront();
            topUpNotificationLayout.bringToFront();
            payTvNotificationLayout.setClickable(true);
            topUpNotificationLayout.setClickable(true);
            payTvNotificationLayout.setEnabled(true);
            topUpNotificationLayout.setEnabled(true);
        } else {
            topUpNotificationLayout.animate().translationY(topUpNotificationLayout.getHeight()).setDuration(300).alpha(0.0f);
            payTvNotificationLayout.animate().translationY(topUpNotificationLayout.getHeight()).setDuration(300).alpha(0.0f);
            payTvNotificationLayout.setClickable(false);
            topUpNotificationLayout.setClickable(false);
            payTvNotificationLayout.setEnabled(false);
            topUpNotificationLayout.setEnabled(false);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The base call runs first, then setIntent makes getIntent() return the new intent, which
        // handlePushType and openAwaitingInquiryPush read the "pushData" extra from.
        super.onNewIntent(intent);
        setIntent(intent);
        // Only an intent whose data has a URI scheme is held back during an expired session; a
        // push intent without data is handled at once.
        if (SessionManager.isSessionExpired() && hasUriScheme(intent)) {
            rootContainer.setInterceptTouches(true);
            openSessionVerification();
            pendingIntent = intent;
        } else {
            handlePushIntent(intent);
            addInquiryListener();
        }
    }

    /**
     * A null intent, for example when verification returns and nothing was held back, is ignored;
     * otherwise any link data goes to DeepLinkHandler and then any "type" extra is handled, so one
     * intent can trigger both.
     */
    private void handlePushIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        // Deep link uri.
        if (intent != null && intent.getData() != null) {
            if (intent.getData() != null) {
                DeepLinkHandler.getInstance().handleUri(intent);
            }
        }
        // The push type is read from the new intent, and handlePushType parses pushData from
        // getIntent(), which onNewIntent sets to that intent.
        String pushType = intent.getStringExtra("type");
        if (pushType != null) {
            // The analytics event is sent for any push that has a type, including types that
            // handlePushType does not act on.
            AnalyticsTracker.getInstance().sendEvent("PN", "PN clicked", pushType);
            handlePushType(pushType);
        }
    }

    /**
     * Only the inquiry push type, compared without case, is acted on; the inquiry is parsed from
     * the intent's "pushData" JSON, and a missing extra parses to null, so nothing happens then.
     */
    private void handlePushType(String pushType) {
        if (pushType.equalsIgnoreCase(PushType.INQUIRY.toString())) {
            Inquiry inquiry = gson.fromJson(getIntent().getStringExtra("pushData"), Inquiry.class);
            if (inquiry != null) {
                // The flag and loading dialog stay until the next banner refresh, where
                // openAwaitingInquiryPush opens the inquiry if the cache marks it processed and
                // then cancels the dialog.
                awaitingInquiryPush = true;
                loadingDialog = ProgressDialog.show(this, null, getString(R.string.loader_loading));
                // A cancelled inquiry that is already paid is written into the cache at once; for
                // any other state the cache update comes from later data.
                if (inquiry.getStatus() == InquiryStatus.CANCELLED && inquiry.isAlreadyPaid()) {
                    inquiryManager.updateInquiry(inquiry);
                }
            }
        }
    }

    /**
     * Also called from showNetworkError when the recharge-data preference says no data has been
     * fetched.
     */
    private void refreshRechargeCategories() {
        RechargeDataRepository.getInstance().fetchRechargeData();
    }

    /**
     * The key is matched case-insensitively against option-menu string resources in turn; the
     * first match runs and an unknown key does nothing.
     */
    public void handleOptionMenuItem(String key) {
        if (key.equalsIgnoreCase(getResources().getString(R.string.option_menu_top_up_ayosaldo))) {
            // The top-up option is not opened here: it is sent through ActivityResultHandler as
            // result 1006 with an intent whose source is "Option Menu".
            ActivityResultHandler.getInstance().dispatchResult(1006, ActivityResultHandler.getInstance().createSourceIntent("Option Menu"));

        } else if (key.equalsIgnoreCase(getResources().getString(R.string.option_menu_referral))) {
            openReferral();

        } else if (key.equalsIgnoreCase(getResources().getString(R.string.option_menu_home))) {
            FreshchatSupport.getInstance().openHotlineChat(false, this);

        } else if (key.equalsIgnoreCase(getResources().getString(R.string.option_faq))) {
            openFaq();

        } else if (key.equalsIgnoreCase(getResources().getString(R.string.option_menu_settings))) {
            openSettings();
        }
    }

    /**
     * False when there is no stored user, the user has no referral data, or the referral is not
     * active.
     */
    private boolean isReferralActive() {
        ReferralData referralData = AppPreferences.getUserData() != null
                ? AppPreferences.getUserData().getReferral() : null;
        return referralData != null && referralData.isActive();
    }

    /**
     * When the referral is not active the option silently does nothing.
     */
    private void openReferral() {
        if (isReferralActive()) {
            startActivity(new Intent(this, ReferralCodeDetailActivity.class));
            overridePendingTransition(R.anim.enter, R.anim.exit);
        }
    }

    /**
     * FAQ categories are shown as a list, not a grid, and the same enter and exit animation as the
     * other screens is applied.
     */
    private void openFaq() {
        FaqOptions faqOptions = new FaqOptions().showFaqCategoriesAsGrid(false);
        Freshchat.showFAQs(this, faqOptions);
        overridePendingTransition(R.anim.enter, R.anim.exit);
    }

    private void openSettings() {
        startActivity(new Intent(this, SettingActivity.class));
        overridePendingTransition(R.anim.enter, R.anim.exit);
    }

    /**
     * Returns the Home fragment already in the fragment manager, or else a new HomeFragment that
     * is not added to the fragment manager by this method.
     */
    private HomeFragment getHomeFragment() {
        HomeFragment homeFragment = (HomeFragment) getFragmentAt(tabHome);
        if (homeFragment != null) {
            return homeFragment;
        }
        return new HomeFragment();
    }

    private ProfileFragment createProfileFragment() {
        return new ProfileFragment();
    }

    private AyosaldoFragment createAyoSaldoFragment() {
        return new AyosaldoFragment();
    }

    private PromotionFragment createPromoFragment() {
        return new PromotionFragment();
    }

    private TransactionHistoryFragment createHistoryFragment() {
        return new TransactionHistoryFragment();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Tag "0" is the Home tab; the result is null if that fragment has not been created.
        HomeFragment fragmentAt = (HomeFragment) getFragmentAt(0);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Request 1037 is the YouTube screen; the broker card closes whenever the returned
                // data has the "youtube_back_intent" flag, with either result code.
                case 1037:
                    if (fragmentAt != null && data != null && data.getBooleanExtra("youtube_back_intent", false)) {
                        fragmentAt.closeBrokerCard();
                    }
                    break;

                // A successful session verification releases the touch block, runs the startup
                // batch and replays any held intent, which is then cleared so it is handled once.
                case 1042:
                    rootContainer.setInterceptTouches(false);
                    refreshHomeScreen();
                    handlePushIntent(pendingIntent);
                    pendingIntent = null;
                    break;
            }
        } else if (requestCode == 1037) {
            if (fragmentAt != null && data != null && data.getBooleanExtra("youtube_back_intent", false)) {
                fragmentAt.closeBrokerCard();
            }
        } else if (requestCode == 1042) {
            rootContainer.setInterceptTouches(false);
            refreshHomeScreen();
        } else {
            rootContainer.setInterceptTouches(false);
        }
    }

    /**
     * The segment data travels as JSON and the thumbnail and label are shared-element pairs under
     * the names "cara_pakai_img" and "cara_pakai_text"; request code 1037 lets onActivityResult
     * close the broker card on return.
     */
    public void openYoutubeVideo(YouTubeThumbnailView videoThumbnail, CustomTextView videoLabel, SegmentData segmentData) {
        Intent youtubeActivity = new Intent(HomeActivity.this, YoutubeActivity.class);
        youtubeActivity.putExtra(SegmentData.class.getName(), new Gson().toJson(segmentData));
        ActivityOptionsCompat option = ActivityOptionsCompat.makeSceneTransitionAnimation(this, Pair.create((View) videoThumbnail, "cara_pakai_img"), Pair.create((View) videoLabel, "cara_pakai_text"));
        startActivityForResult(youtubeActivity, 1037, option.toBundle());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only results for request codes 105 and 106 with at least one grant result are forwarded
        // to the Home fragment; an empty result array is dropped.
        if (grantResults.length > 0
                && (requestCode == 105
                || requestCode == 106)) {
            HomeFragment fragmentAt = (HomeFragment) getFragmentAt(0);
            if (fragmentAt != null) {
                fragmentAt.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    /**
     * Method to handle the click event of Dismiss button from Pay TV Notification.
     * It hides the notification and updates the stored inquiry.
     */
    public void dismissPayTvNotification(View view) {
        AnimationHelper.hideView(payTvNotificationLayout);
        // The tag is the inquiry that refreshBannerNotifications placed on the bar; a cancelled
        // inquiry leaves the pending list, any other is marked shown, and the refresh then shows
        // the next inquiry or hides the bar.
        Inquiry inquiry = (Inquiry) payTvNotificationLayout.getTag();
        if (inquiry.getStatus() == InquiryStatus.CANCELLED) {
            inquiryManager.removeFromPending(inquiry);
        } else {
            inquiryManager.markShown(inquiry);
        }
        refreshBannerNotifications();
    }

    /**
     * Startup passes true so the user data is marked for refresh first; Pusher events and
     * onShowHome pass false and only request the fetch.
     */
    private void refreshSessionData(boolean shouldRefresh) {
        if (shouldRefresh) {
            UserDataManager.getInstance().markForRefresh();
        }
        UserDataManager.getInstance().fetchUserDataFromServer();
    }

    /**
     * Method to handle the click function of Detail Button in Top Up Notification.
     * When tapped, it will take the user to Transaction Detail Screen
     */
    public void onTopUpDetailButtonClicked(View view) {
        // The order number comes from the tapped view's tag; a missing or empty tag means the
        // detail screen does not open.
        String toptUpTransactionId = (String) view.getTag();
        if (!TextUtils.isEmpty(toptUpTransactionId)) {
            showTransactionDetail(toptUpTransactionId);
        }
    }

    /**
     * The bar's tag is the order number set when the banner was shown; whichever stored top-up or
     * recharge record has that order is cleared, and the bar hides in every case.
     */
    public void dismissTopUpOrRechargeNotification(View view) {
        String orderNumber = (String) topUpNotificationLayout.getTag();
        if (!TextUtils.isEmpty(orderNumber)) {
            RequestedTransactionInfo topUpInfo = AppPreferences.getLastTopUpRequestInfo();
            RequestedTransactionInfo rechargeInfo = AppPreferences.getLastRechargeRequestInfo();
            if (topUpInfo != null && !TextUtils.isEmpty(topUpInfo.getOrderNumber()) && topUpInfo.getOrderNumber().equals(orderNumber)) {
                AppPreferences.setLastTopUpRequestInfo((RequestedTransactionInfo) null);
            }
            if (rechargeInfo != null && !TextUtils.isEmpty(rechargeInfo.getOrderNumber()) && rechargeInfo.getOrderNumber().equals(orderNumber)) {
                AppPreferences.setLastRechargeRequestInfo((RequestedTransactionInfo) null);
                // When a recharge banner is dismissed while a top-up is still stored, the top-up
                // is polled so its banner can follow. Example: tag "A", recharge "A", top-up "B":
                // the recharge record is cleared and "B" is polled, and if it is pending its
                // banner shows because no recharge record remains.
                if (topUpInfo != null && !TextUtils.isEmpty(topUpInfo.getOrderNumber())) {
                    fetchRechargeStatus(topUpInfo.getOrderNumber());
                }
            }
        }
        AnimationHelper.hideView(topUpNotificationLayout);
    }

    /**
     * Sends the status to the top-up or the recharge banner handler, chosen by
     * updateNotificationsForOrder from which stored record matched the order.
     */
    private void trackTopUpOrRecharge(TransactionStatus status, String orderID, boolean isTopUp) {
        if (isTopUp) {
            showTopUpNotification(status, orderID);
        } else {
            showRechargeNotification(status, orderID);
        }
    }

    /**
     * A pending top-up shows its banner only when no recharge record is stored, so a pending
     * recharge keeps the bar; a final status clears the stored top-up and hides the bar only if it
     * shows this order.
     */
    private void showTopUpNotification(TransactionStatus status, String orderID) {
        RequestedTransactionInfo topUpInfo = AppPreferences.getLastTopUpRequestInfo();
        if (TransactionStatus.PENDING == status) {
            if (AppPreferences.getLastRechargeRequestInfo() == null) {
                AnimationHelper.hideView(payTvNotificationLayout);
                AnimationHelper.showView(topUpNotificationLayout);
                topUpNotificationText.setHtmlText(String.format(getString(R.string.home_top_up_notification_text), AyoUtils.formatCurrency(topUpInfo != null ? topUpInfo.getAmount() : "")));
                topUpNotificationLayout.setTag(topUpInfo.getOrderNumber());
            }
        } else {
            AppPreferences.setLastTopUpRequestInfo((RequestedTransactionInfo) null);
            if (isTopUpNotificationFor(orderID)) {
                AnimationHelper.hideView(topUpNotificationLayout);
                refreshBannerNotifications();
            }
        }
    }


    /**
     * Compares the order id without case against the bar's tag; false when the bar has no tag.
     */
    private boolean isTopUpNotificationFor(String orderId) {
        String orderNumber = (String) topUpNotificationLayout.getTag();
        return !TextUtils.isEmpty(orderNumber) && orderId.equalsIgnoreCase(orderNumber);
    }

    /**
     * A pending recharge always takes the bar, hiding the pay-TV banner; a final status clears the
     * stored recharge, hides the bar if it shows this order, and polls any stored top-up so its
     * banner can take the bar next.
     */
    private void showRechargeNotification(TransactionStatus status, String orderID) {
        RequestedTransactionInfo recentRequestInfo = AppPreferences.getLastRechargeRequestInfo();
        if (TransactionStatus.PENDING == status) {
            AnimationHelper.hideView(payTvNotificationLayout);
            AnimationHelper.showView(topUpNotificationLayout);
            topUpNotificationText.setHtmlText(String.format(getString(R.string.home_recharge_notification_text), recentRequestInfo.getCategoryName(),
                    AyoUtils.formatCurrency(recentRequestInfo.getAmount())));
            topUpNotificationLayout.setTag(recentRequestInfo.getOrderNumber());
        } else {
            AppPreferences.setLastRechargeRequestInfo((RequestedTransactionInfo) null);
            if (isTopUpNotificationFor(orderID)) {
                AnimationHelper.hideView(topUpNotificationLayout);
                refreshBannerNotifications();
            }
            RequestedTransactionInfo recentTopUp = AppPreferences.getLastTopUpRequestInfo();
            if (recentTopUp != null && !TextUtils.isEmpty(recentTopUp.getOrderNumber())) {
                fetchRechargeStatus(recentTopUp.getOrderNumber());
            }
        }
    }

    /**
     * While the top-up or recharge bar is visible it has priority, so the pay-TV bar is left as it
     * is and only the awaiting inquiry push is handled.
     */
    private void refreshBannerNotifications() {
        Inquiry inquiry;
        if (topUpNotificationLayout.getVisibility() == View.VISIBLE) {
            openAwaitingInquiryPush();
            return;
        }

        // The first pending inquiry is shown with its own message and no click action; only when
        // none is pending is the first processed inquiry not yet shown used.
        inquiry = inquiryManager.getFirstPending();
        if (inquiry != null) {
            payTvNotificationText.setText(inquiry.getMessage());
            payTvNotificationLayout.setTag(inquiry);
            AnimationHelper.showView(payTvNotificationLayout);
            // Clearing the listener removes one left from an earlier processed inquiry, so tapping
            // a pending one does nothing.
            payTvNotificationLayout.setOnClickListener(null);

        } else {
            inquiry = inquiryManager.getFirstUnshownProcessed();
            if (inquiry != null) {
                String message = String.format(getString(R.string.pay_tv_notification),
                        inquiry.getOperatorName(), AyoUtils.formatCurrency(inquiry.getAmount()).trim());
                payTvNotificationText.setHtmlText(message);
                payTvNotificationLayout.setTag(inquiry);
                payTvNotificationLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Inquiry inquiry = (Inquiry) v.getTag();
                        // The category is passed as null because onRechargeDataReady derives it
                        // from the inquiry's category code; "Yellow Bar" is sent as the source.
                        onRechargeDataReady(null, "", "", inquiry, null, "Yellow Bar", null);
                    }
                });
                AnimationHelper.showView(payTvNotificationLayout);
            }
        }

        // Neither a pending nor an unshown processed inquiry was found, so the pay-TV bar is
        // hidden.
        if (inquiry == null) {
            AnimationHelper.hideView(payTvNotificationLayout);
        }

        openAwaitingInquiryPush();
    }

    /**
     * Runs only after an inquiry push set the flag: the loading dialog is cancelled, the push
     * inquiry is parsed again from getIntent(), and the recharge flow opens with the cache's copy
     * of it only if the cache marks it processed; the flag is then cleared, so this is tried once.
     */
    private void openAwaitingInquiryPush() {
        if (awaitingInquiryPush) {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.cancel();
            }
            if (awaitingInquiryPush) {
                Inquiry pushInquiry = gson.fromJson(getIntent().getStringExtra("pushData"), Inquiry.class);
                if (pushInquiry != null && inquiryManager.isProcessed(pushInquiry)) {
                    onRechargeDataReady(null, "", "", inquiryManager.findById(pushInquiry.getId()), null, "PN", null);
                }
            }
            awaitingInquiryPush = false;
        }
    }

    /**
     * Uses getHomeFragment, so categories are refreshed on the Home fragment found by tag or on a
     * new instance when none exists.
     */
    private void refreshInquiryFragment() {
        HomeFragment homeFragment = getHomeFragment();
        homeFragment.refreshCategories();
    }

    /**
     * With maintenance on or a forced update, the update screen is launched once per activity
     * instance; then the Home content and the AyoSaldo bank announcement are refreshed on
     * fragments that already exist under tags "0" and "2".
     */
    private void refreshFragmentsOnResume() {
        AyoExtraData extraData = AppPreferences.getBaseExtraData().getExtraData();
        if (!maintenanceChecked && extraData != null
                && (extraData.getModuleStatus().isMaintenance()
                || extraData.getUpdateAvailable().shouldNavigateToAppUpdateActivity())) {
            maintenanceChecked = true;
            launchAppUpdate();
        }

        HomeFragment homeFragment = (HomeFragment) getFragmentAt(0);
        if (homeFragment != null) {
            homeFragment.refreshHomeContent();
        }

        AyosaldoFragment ayoSaldoFragment = (AyosaldoFragment) getFragmentAt(2);
        if (ayoSaldoFragment != null) {
            ayoSaldoFragment.updateBankAnnouncement();
        }
    }

    /**
     * The request itself decides whether the device token must be sent again, and it is executed
     * only in that case.
     */
    private void runStartupTask() {
        UpdateDeviceTokenRequest updateDeviceTokenRequest = new UpdateDeviceTokenRequest(null);
        if (updateDeviceTokenRequest.isDeviceTokenUpdateRequired()) {
            updateDeviceTokenRequest.execute();
        }
    }

    // *** Pusher Listener method
    @Override
    public void onPusherEvent(final String type, final String message) {
        // runOnUiThread runs the block at once on the main thread and posts it otherwise, so
        // fragments and banners are touched only on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Inquiry inquiry;
                List<TransactionHistory> transactionHistoryList;
                // Only "inquiry", "topup" and "recharge" are handled; any other event type is
                // ignored.
                switch (type) {
                    case "inquiry":
                        // An inquiry event updates the cache, then refreshes the banners and the
                        // Home categories from the cache.
                        inquiry = gson.fromJson(message, Inquiry.class);
                        if (inquiry != null) {
                            inquiryManager.updateInquiry(inquiry);
                            refreshBannerNotifications();
                            refreshInquiryFragment();
                        }

                        break;

                    case "topup":
                        // The payload is a JSON array of transactions; an empty or unparsable
                        // payload yields an empty list and the event is ignored.
                        transactionHistoryList = parseTransactionHistoryList(message);
                        if (transactionHistoryList != null && transactionHistoryList.size() > 0) {
                            refreshSessionData(false);

                            HomeFragment homeFragment = (HomeFragment) getFragmentAt(0);
                            if (homeFragment != null) {
                                homeFragment.hideTopCategoryProcessing();
                            }
                            Fragment ayoSaldoFragment = getFragmentAt(tabAyoSaldo);
                            if (ayoSaldoFragment != null) {
                                ((AyosaldoFragment) ayoSaldoFragment).updateTransactions(transactionHistoryList);
                            }
                            // Each transaction goes into the intent as a parcelable, so
                            // onPendingTransactionComplete can use a final status straight away
                            // without polling; the local notification is then scheduled or
                            // cancelled for its status.
                            for (TransactionHistory transactionHistory : transactionHistoryList) {
                                Intent pendingTransactionIntent = new Intent();
                                pendingTransactionIntent.putExtra(TransactionHistory.class.getSimpleName(), transactionHistory);
                                pendingTransactionIntent.putExtra("orderId", transactionHistory.getOrderNumber());
                                onPendingTransactionComplete(pendingTransactionIntent);
                                notifyTransactionStatus(transactionHistory);
                            }
                        }

                        break;

                    case "recharge":
                        transactionHistoryList = parseTransactionHistoryList(message);
                        if (transactionHistoryList != null && transactionHistoryList.size() > 0) {
                            refreshSessionData(false);

                            Fragment transactionHistoryFragment = (Fragment) getFragmentAt(tabHistory);
                            if (transactionHistoryFragment != null) {
                                ((TransactionHistoryFragment) transactionHistoryFragment).mergeNewTransactions(transactionHistoryList);
                            }

                            Fragment profileFragment = (Fragment) getFragmentAt(tabProfile);
                            if (profileFragment != null) {
                                ((ProfileFragment) profileFragment).updateTransactions(transactionHistoryList);
                            }

                            // The AyoSaldo tab is updated from a recharge event only when the
                            // event holds more than one transaction.
                            if (transactionHistoryList.size() > 1) {
                                Fragment ayosaldoFragment = getFragmentAt(tabAyoSaldo);
                                if (ayosaldoFragment != null) {
                                    ((AyosaldoFragment) ayosaldoFragment).updateTransactions(transactionHistoryList);
                                }
                            }

                            // These intents carry only "orderId", so onPendingTransactionComplete
                            // finds no transaction and no expiry flag and polls
                            // fetchRechargeStatus for each order.
                            for (TransactionHistory transactionHistory : transactionHistoryList) {
                                Intent pendingTransactionIntent = new Intent();
                                pendingTransactionIntent.putExtra("orderId", transactionHistory.getOrderNumber());
                                onPendingTransactionComplete(pendingTransactionIntent);
                                notifyTransactionStatus(transactionHistory);
                            }
                        }
                        break;
                }
            }
        });
    }

    /**
     * Both processing statuses schedule a local notification keyed by the order number, built from
     * the category and product names; any other status cancels that order's notification.
     */
    private void notifyTransactionStatus(TransactionHistory transaction) {
        TransactionStatus status = transaction.getTransactionStatus();

        if (status == TransactionStatus.PROCESSING
                || status == TransactionStatus.PROCESSING_TRANSACTION) {
            String message = String.format(getString(R.string.processing_notification), transaction.getCategoryName(), transaction.getProductName());
            LocalNotificationManager.getInstance().scheduleTransactionNotification(transaction.getOrderNumber(), message);
        } else {
            LocalNotificationManager.getInstance().cancelNotification(transaction.getOrderNumber());
        }
    }

    /**
     * Returns an empty list for an empty payload or a parse failure, the latter logged with the
     * raw payload; Gson can still return null for a literal JSON null, which both callers check.
     */
    private List<TransactionHistory> parseTransactionHistoryList(String pusherTransactionResponse) {
        try {
            if (TextUtils.isEmpty(pusherTransactionResponse)) {
                return new ArrayList<>();
            } else {
                return new Gson().fromJson(pusherTransactionResponse, new TypeToken<ArrayList<TransactionHistory>>() {
                }.getType());
            }
        } catch (Exception e) {
            Crashlytics.log("PUSHER DATA:" + pusherTransactionResponse);
            Crashlytics.logException(e);
            return new ArrayList<>();
        }
    }

    @Override
    public void onAppLaunched() {
        // Not Needed, adding it here as method needed to be implemented.
    }

    /**
     * On this tracker callback the Home links and session data, inquiries, history refresh flags
     * and flash-sale data are refreshed, any stored pending order is polled, and recharge data and
     * the Firebase token are fetched again.
     */
    @Override
    public void onAppMinimized() {
        onShowHome();
        addInquiryListener();

        onShowContacts();
        onShowReceipt();

        // The favorite dialog is allowed again before checkPendingOrder polls, so a pending order
        // that finished with success can offer it.
        favoriteDialogAllowed = true;
        checkPendingOrder();
        refreshRechargeCategories();
        fetchFirebaseToken();
        refreshBannerNotificationsIfNeeded();
    }

    /**
     * Dismisses the snackbar when the reported network status is anything other than the
     * no-connection message, so a connection-error snackbar goes away once the network is back.
     */
    private void refreshBannerNotificationsIfNeeded() {
        if (snackbar != null && snackbar.isShown() && !ApiClient.noConnectionMessage.equalsIgnoreCase(ApiClient.getNetworkStatus(this))) {
            snackbar.dismiss();
        }
    }

    @Override
    public void onAppMaximized() {
        // After listeners are removed, the stored last pending order number is cleared, so
        // handleTransactionComplete no longer matches it.
        removeManagerListeners();
        AppPreferences.setLastPendingTransactionOrderNumber("");
    }

    /**
     * Called from both onAppMaximized and onDestroy; it leaves the ActivityResultHandler
     * registration made in initManagers in place.
     */
    private void removeManagerListeners() {
        ActivityLifecycleTracker.getInstance().removeListener(this);
        inquiryManager.removeUpdateListener(this);
        walletBalanceManager.removeListener(this);
        ExtraDataManager.getInstance().removeListener(this);
        ReferralPromoManager.getInstance().removeListener(this);
    }

    @Override
    public void onCheckInquiryUpdate(List<Inquiry> inquiryList) {
        refreshBannerNotifications();
        refreshInquiryFragment();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears the deep-link launch flag on every resume.
        launchedFromDeepLink = false;
    }

    @Override
    protected void onDestroy() {
        removeManagerListeners();
        super.onDestroy();
    }

    /**
     * Method to handle Back button pressed event.
     */
    @Override
    public void onBackPressed() {
        // On any tab but Home, back returns to Home; on Home the first press arms exitPending and
        // shows a snackbar, and a second press within 2000 ms finishes the activity.
        if (!isTabSelected(tabHome)) {
            selectTab(tabHome);
        } else {
            if (exitPending) {
                finish();
            } else {
                exitPending = true;
                SnackbarHelper.showSnackbar(rootContainer, getString(R.string.tap_back_again_to_exit));
                // The delayed reset turns exitPending back to false, so a second press after two
                // seconds starts the cycle again.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        exitPending = false;
                    }
                }, 2000);
            }
        }
    }

    @Override
    public void onInquiryCancelled(Intent data) {
        // Runs the same banner and category refresh used for inquiry-cache updates, with the
        // stored inquiries.
        onCheckInquiryUpdate(AppPreferences.getInquiries());
    }

    @Override
    public void onPendingTransactionComplete(Intent data) {
        if (data != null) {
            boolean isExpired = data.getBooleanExtra("is_expired", false);
            String orderId = data.getStringExtra("orderId");
            final TransactionHistory transaction = data.getParcelableExtra(TransactionHistory.class.getSimpleName());
            if (transaction != null && transaction.getTransactionStatus() != TransactionStatus.PENDING) {
                handleTransactionComplete(orderId, transaction.getTransactionStatus());
            } else {
                if (isExpired) {
                    handleTransactionComplete(orderId, TransactionStatus.CANCELLED);
                } else {
                    fetchRechargeStatus(orderId);
                }
            }

        }
    }

    public void onDownloadInvoiceFABClicked(View view) {
        // The invoice coach mark is recorded as shown before the download screen opens with
        // request code 1007.
        AppPreferences.setCoachMarkInvoiceHistoryShown(true);
        Intent downloadIntent = new Intent(context, DownloadTransactionHistory.class);
        startActivityForResult(downloadIntent, 1007);
        overridePendingTransition(R.anim.enter, R.anim.exit);
    }

    /**
     * The History tab is always flagged to refresh; with AyoSaldo or Profile showing, breakdown
     * history is fetched now; with History showing, it refreshes now and AyoSaldo is flagged; on
     * any other tab AyoSaldo is only flagged.
     */
    @Override
    public void onShowContacts() {
        Fragment historyFragmentAt = getFragmentAt(tabHistory);
        if (historyFragmentAt != null) {
            ((TransactionHistoryFragment) historyFragmentAt).setNeedsRefresh(true);
        }
        if (isTabSelected(tabAyoSaldo) || isTabSelected(tabProfile)) {
            HistoryManager.getInstance().fetchHistory(HistoryManager.HistoryFilter.BREAKDOWN);
        } else if (isTabSelected(tabHistory)) {
            Fragment fragment = getFragmentAt(tabHistory);
            if (fragment != null) {
                ((TransactionHistoryFragment) fragment).onRefresh();
            }

            Fragment ayoSaldoFragment = getFragmentAt(tabAyoSaldo);
            if (ayoSaldoFragment != null) {
                ((RefreshableFragment) ayoSaldoFragment).setNeedsRefresh(true);
            }
        } else {
            Fragment ayoSaldoFragment = getFragmentAt(tabAyoSaldo);
            if (ayoSaldoFragment != null) {
                ((RefreshableFragment) ayoSaldoFragment).setNeedsRefresh(true);
            }
        }
    }

    @Override
    public void onRechargeStarted(Intent intent) {
        // The intent goes on the Home item so trackTabSelection can read its source; when Home is
        // already selected nothing is selected, and the intent stays on the item until the next
        // Home selection.
        setTabIntent(tabHome, intent);
        if (!isTabSelected(tabHome)) {
            selectTab(tabHome);
        }
    }

    @Override
    public void onRechargeRetried(Intent data) {
        // Null data counts as no dialog and an empty operator name; the waiting dialog shows only
        // when the flag is set and the name extra is present.
        boolean shouldShowDialog = data != null && data.getBooleanExtra("should_show_transaction_processing_dialog", false);
        String operatorName = data != null ? data.getStringExtra("operator_name") : "";

        if (shouldShowDialog && operatorName != null) {
            showOperatorWaitingDialog(operatorName);
        }
    }

    @Override
    public void onBoardingCategorySelected(OnBoardingCategory category) {
        // Lifts the chosen category on the Home tab and saves it as the favorite category; any
        // exception, such as from a null category, is logged and the rest is skipped.
        try {
            HomeFragment homeFragment = (HomeFragment) getFragmentAt(0);
            if (homeFragment != null) {
                homeFragment.prioritizeCategory(category);
            }
            UserDefaultManager userDefaultManager = UserDefaultManager.getInstance();
            userDefaultManager.setFavCategoryAndUserType(category.getCategoryCode(), null);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    @Override
    public void onRechargeReturned(Intent intent) {
        // No tab intent is set, so trackTabSelection records an empty source for this selection.
        selectTab(tabHistory);
    }

    @Override
    public void onRechargeConfirmed(Intent intent) {
        // The tab is selected before the tag is applied, because selecting Promo runs
        // refreshTabFragments, which resets the filter to the "all" tag; applying the tag
        // afterwards overrides that. A missing "promotion_tag" extra gives an empty tag.
        setTabIntent(tabPromo, intent);
        String tag = intent != null && intent.hasExtra("promotion_tag")
                ? intent.getStringExtra("promotion_tag") : "";
        selectTab(tabPromo);
        applyPromotionTag(tag);
    }


    @Override
    public void onRechargeCompleted(Intent intent) {
        setTabIntent(tabAyoSaldo, intent);
        selectTab(tabAyoSaldo);
        if (intent != null) {
            // The amount is read 1000 ms after the AyoSaldo tab is selected; it must be a
            // whole-number string for Long.parseLong, for example "50000" shows 50000.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    String amount = intent.getStringExtra("amount");
                    if (!TextUtils.isEmpty(amount)) {
                        Fragment ayoSaldoFragment = getFragmentAt(tabAyoSaldo);
                        if (ayoSaldoFragment != null) {
                            ((AyosaldoFragment) ayoSaldoFragment).showTopUpAmount(Long.parseLong(amount));
                        }
                    }
                }
            }, 1000);
        }
    }

    @Override
    public void onRechargeFailed(Intent intent) {
        // A failed recharge opens the support conversations screen.
        FreshchatSupport.getInstance().openConversations(false);
    }

    @Override
    public void onRechargeSubmitted(Intent data) {
        // A submitted recharge opens the settings screen with the standard screen animation.
        Intent settingintent = new Intent(HomeActivity.this, SettingActivity.class);
        startActivity(settingintent);
        overridePendingTransition(R.anim.enter, R.anim.exit);
    }

    @Override
    public void onShowProfile(Intent intent) {
        // The intent is stored on the Profile item, so the tab-selection event carries its source.
        setTabIntent(tabProfile, intent);
        selectTab(tabProfile);
    }

    @Override
    public void onShowProducts() {
        // The rating dialog appears 2000 ms after this callback.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                AyoUtils.showRateDialog(HomeActivity.this);
            }
        }, 2000);
    }

    @Override
    public void onShowPayment() {
        // Uses getHomeFragment, so the notification icon is updated on a new instance when no Home
        // fragment has been added.
        HomeFragment homeFragment = getHomeFragment();
        homeFragment.updateNotificationIcon();
    }

    private void addInquiryListener() {
        // Asks InquiryCache to fetch inquiries, passing this activity.
        inquiryManager.fetchInquiries(this);
    }

    private void openPromotionDetail(Promotion promotion) {
        // An analytics event with the promotion's name is sent first, and the detail screen
        // receives "PN" as its source.
        AnalyticsTracker.getInstance().sendEvent("Promotions", "Tapped on Detail", promotion.getPromotionsName());
        Intent intent = new Intent(this, PromotionDetailActivity.class);
        intent.putExtra(Promotion.class.getSimpleName(), promotion);
        intent.putExtra("Source", "PN");
        startActivity(intent);
        overridePendingTransition(R.anim.enter, R.anim.exit);
    }

    @Override
    public void onShowHome() {
        // Page links refresh only on a Home fragment that exists; session data is then fetched
        // without marking it for refresh.
        final HomeFragment finalHomeFragment = (HomeFragment) getFragmentAt(tabHome);
        if (finalHomeFragment != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    finalHomeFragment.refreshPageLinks();
                }
            });
        }
        refreshSessionData(false);
    }

    @Override
    public void onAccountUpdated() {
        // Account details refresh on the Profile tab, and account and wallet details on AyoSaldo,
        // each only if that fragment exists.
        Fragment fragment = getFragmentAt(tabProfile);
        if (fragment != null) {
            ((ProfileFragment) fragment).refreshAccountInfo();
        }

        Fragment ayoSaldoFragment = getFragmentAt(tabAyoSaldo);
        if (ayoSaldoFragment != null) {
            AyosaldoFragment ayosaldo = (AyosaldoFragment) ayoSaldoFragment;
            ayosaldo.refreshAccountInfo();
            ayosaldo.refreshWalletInfo();
        }
    }

    @Override
    public void onShowInquiryList() {
        // Refreshes Profile user data, the AyoSaldo balance and Home page links on whichever of
        // those fragments exist.
        Fragment fragment = getFragmentAt(tabProfile);
        if (fragment != null) {
            ((ProfileFragment) fragment).refreshUserData();
        }

        Fragment ayoSaldoFragment = getFragmentAt(tabAyoSaldo);
        if (ayoSaldoFragment != null) {
            ((AyosaldoFragment) ayoSaldoFragment).updateBalance();
        }

        Fragment homeFragment = getFragmentAt(tabHome);
        if (homeFragment != null) {
            ((HomeFragment) homeFragment).refreshPageLinks();
        }
    }

    @Override
    public void onShowHistory() {
        // Reloads favorite contacts on the Profile tab when it exists.
        Fragment fragment = getFragmentAt(tabProfile);
        if (fragment != null) {
            ((ProfileFragment) fragment).loadFavoriteContacts();
        }
    }

    @Override
    public void onShowReceipt() {
        // When flash sale is enabled in the stored extra data it is fetched, otherwise the stored
        // flash-sale data is cleared; the stored extra data must be present.
        AyoExtraData extraData = AppPreferences.getBaseExtraData().getExtraData();
        if (extraData.getModuleStatus().isEnableFlashSale()) {
            fetchFlashSale();
        } else {
            AppPreferences.setFlashSaleData((FlashSaleResponse.FlashSaleData) null);
        }
    }

    @Override
    public void onShowHelp() {
        // Plays the quick-link animation on the Home fragment, tag "0", when it exists.
        Fragment fragment = getFragmentAt(0);
        if (fragment != null) {
            ((HomeFragment) fragment).showQuickLinkAnimation();
        }
    }

    @Override
    public void onShowTerms() {
        // Passes the upcoming auto debits from the cached history response to AyoSaldo, tag "2",
        // or an empty list when no response or data is cached.
        Fragment fragment = getFragmentAt(2);
        if (fragment != null) {
            HistoryResponse response = AppPreferences.getHistoryResponse();
            List autoDebits = (response != null && response.getData() != null)
                    ? response.getData().getUpcomingAutoDebits()
                    : new ArrayList<>();
            ((AyosaldoFragment) fragment).onUpcomingAutoDebitUpdate(autoDebits);
        }
    }

    @Override
    public void onHistoryTransactionsExist(boolean isAvailable) {

    }

    /**
     * Refreshes user data, recharge data and the home fragment's logo.
     */
    @Override
    public void onShowSummary() {
        // User data and recharge data are requested without waiting; the logo reloads only on a
        // Home fragment that exists.
        UserDataManager.getInstance().fetchUserDataFromServer();
        RechargeDataRepository.getInstance().fetchRechargeData();
        HomeFragment fragment = (HomeFragment) getFragmentAt(0);
        if (fragment != null) {
            fragment.loadAppLogo();
        }
    }

    @Override
    public void onTransactionDetailRequested(String orderNumber) {
        // Delegates to showTransactionDetail, which fetches the detail before opening the screen.
        showTransactionDetail(orderNumber);
    }

    @Override
    public void onPhoneNumberChanged(String mobileNumber) {
        // Opens the first promotion whose name equals the given string, ignoring case; the break
        // means at most one detail screen opens, and no match does nothing.
        List<Promotion> promotions = AppPreferences.getBaseExtraData().getExtraData().getPromotions();
        for (Promotion promotion : promotions) {
            if (promotion.getPromotionsName().equalsIgnoreCase(mobileNumber)) {
                openPromotionDetail(promotion);
                break;
            }
        }
    }

    @Override
    public void onProductDiscoveryRequested(final String mobileNumber) {
        // Delegates to showProductDiscovery, which fetches the discovery data first.
        showProductDiscovery(mobileNumber);
    }

    private void showProductDiscovery(final String mobileNumber) {
        // The progress indicator is hidden on both outcomes; an error ends the flow with no screen
        // opened.
        showProgress(null);
        GetProductDiscoveryTask task = new GetProductDiscoveryTask(new ResponseListener<GetProductDiscoveryResponse>() {
            @Override
            public void onSuccessfulResponse(GetProductDiscoveryResponse response) {
                hideProgress();
                openProductDiscovery(response, mobileNumber);
            }

            @Override
            public void onErrorResponse(int statusCode, ErrorVo errorVo) {
                hideProgress();
            }
        });
        task.execute();
    }

    /**
     * The fetched response goes to the discovery screen, with the given number passed under the
     * "source" key.
     */
    private void openProductDiscovery(final GetProductDiscoveryResponse response, final String mobileNumber) {
        Intent intent = new Intent(this, ProductDiscoveryActivity.class);
        intent.putExtra("product_discovery_data", response);
        intent.putExtra("source", mobileNumber);
        startActivity(intent);
    }

    /**
     * Fetches the transaction detail and opens the Transaction Detail Screen.
     */
    private void showTransactionDetail(final String orderNumber) {
        // The progress indicator is hidden on both outcomes; on success the order id and response
        // are passed to the detail screen.
        showProgress(null);
        TransactionDetailTask task = new TransactionDetailTask(orderNumber, new ResponseListener<TransactionDetailResponse>() {

            @Override
            public void onSuccessfulResponse(final TransactionDetailResponse response) {
                hideProgress();
                Intent intent = new Intent(HomeActivity.this, TransactionDetailActivity.class);
                intent.putExtra("orderId", orderNumber);
                intent.putExtra(TransactionDetailResponse.class.getSimpleName(), response);
                startActivity(intent);
                overridePendingTransition(R.anim.enter, R.anim.exit);
            }

            @Override
            public void onErrorResponse(int statusCode, ErrorVo errorVo) {
                hideProgress();
                // On failure, result 1004 with no data is sent through ActivityResultHandler
                // instead of opening the screen.
                ActivityResultHandler.getInstance().dispatchResult(1004, null);
            }
        });
        task.execute();
    }

    /**
     * Both stored orders are polled when present, so a stored recharge and a stored top-up each
     * get a status check at startup.
     */
    private void resumePendingTransactions() {
        RequestedTransactionInfo rechargeInfo = AppPreferences.getLastRechargeRequestInfo();
        if (rechargeInfo != null && !TextUtils.isEmpty(rechargeInfo.getOrderNumber())) {
            fetchRechargeStatus(rechargeInfo.getOrderNumber());
        }

        RequestedTransactionInfo topUpInfo = AppPreferences.getLastTopUpRequestInfo();
        if (topUpInfo != null && !TextUtils.isEmpty(topUpInfo.getOrderNumber())) {
            fetchRechargeStatus(topUpInfo.getOrderNumber());
        }
    }

    /**
     * Method to perform order status check to update the Processing status of the previous order.
     */
    private void fetchRechargeStatus(final String orderNumber) {

        TransactionStatusRequest transactionStatusRequest = new TransactionStatusRequest(orderNumber, new ResponseListener<RechargeResponse>() {
            @Override
            public void onSuccessfulResponse(RechargeResponse rechargeResponse) {
                // For a final status, a success may first offer the favorite-contact dialog, but
                // only while the tracker reports this activity as the current one and the dialog
                // is allowed; the order is then completed with its status.
                if (TransactionStatus.PENDING != TransactionStatus.getTransactionStatus(rechargeResponse.getTransactionStatus())) {
                    try {
                        if (TransactionStatus.SUCCESS == TransactionStatus.getTransactionStatus(rechargeResponse.getTransactionStatus())) {
                            if (ActivityLifecycleTracker.getInstance().getCurrentActivity() instanceof HomeActivity) {
                                if (favoriteDialogAllowed) {
                                    showFavoriteContactUpdate(rechargeResponse);
                                }
                            }
                        }
                        handleTransactionComplete(orderNumber, TransactionStatus.getTransactionStatus(rechargeResponse.getTransactionStatus()));
                    } catch (ClassCastException e) {
                        e.printStackTrace();
                        Crashlytics.log("nullPointerException");
                        Crashlytics.logException(e);
                    }
                } else {
                    // A still-pending order starts the socket connection so a later Pusher event
                    // can carry its final status, and the banners are updated with the pending
                    // status, which shows the matching banner.
                    AppController.getInstance().startSocketConnection();
                    updateNotificationsForOrder(orderNumber, TransactionStatus.getTransactionStatus(rechargeResponse.getTransactionStatus()));
                }
            }

            @Override
            public void onErrorResponse(int statusCode, ErrorVo errorVo) {

            }
        });
        transactionStatusRequest.execute();
    }

    /**
     * When the order equals the stored last pending order number, ignoring case, that number is
     * cleared and the processing indicators on Home and AyoSaldo are hidden; the banners are
     * updated in either case.
     */
    private void handleTransactionComplete(String orderId, TransactionStatus status) {
        if (!TextUtils.isEmpty(AppPreferences.getLastPendingTransactionOrderNumber()) && orderId.equalsIgnoreCase(AppPreferences.getLastPendingTransactionOrderNumber())) {
            AppPreferences.setLastPendingTransactionOrderNumber("");
            HomeFragment homeFragment = (HomeFragment) getFragmentAt(tabHome);
            if (homeFragment != null) {
                homeFragment.hideTopCategoryProcessing();
            }
            Fragment ayoSaldoFragment = getFragmentAt(tabAyoSaldo);
            if (ayoSaldoFragment != null) {
                ((AyosaldoFragment) ayoSaldoFragment).hideProcessingState();
            }
        }
        updateNotificationsForOrder(orderId, status);
    }

    /**
     * The stored top-up record is checked first, then the recharge record; an order matching
     * neither leaves the banners unchanged.
     */
    private void updateNotificationsForOrder(String orderId, TransactionStatus status) {
        RequestedTransactionInfo topUpInfo = AppPreferences.getLastTopUpRequestInfo();
        RequestedTransactionInfo rechargeInfo = AppPreferences.getLastRechargeRequestInfo();

        if (topUpInfo != null && !TextUtils.isEmpty(topUpInfo.getOrderNumber()) && orderId.equals(topUpInfo.getOrderNumber())) {
            trackTopUpOrRecharge(status, orderId, true);
        } else if (rechargeInfo != null && !TextUtils.isEmpty(rechargeInfo.getOrderNumber()) && orderId.equals(rechargeInfo.getOrderNumber())) {
            trackTopUpOrRecharge(status, orderId, false);
        }
    }

    /**
     * The title includes the operator name; both buttons only dismiss the dialog, and the negative
     * label is empty.
     */
    private void showOperatorWaitingDialog(String operatorName) {
        final InputDialog inputDialog = InputDialog.newInstance(String.format(getResources().getString(R.string.dialog_title_waiting_for_here_back_from_operator), operatorName),
                getResources().getString(R.string.dialog_content_waiting_for_here_back_from_operator),
                getString(R.string.dialog_positive_action_waiting_for_here_back_from_operator), "");
        inputDialog.setCancelable(true);
        inputDialog.setCallback(new InputDialog.InputDialogCallback() {
            @Override
            public void onPositiveButtonClicked(String message) {
                inputDialog.dismiss();
            }

            @Override
            public void onNegativeButtonClicked() {
                inputDialog.dismiss();
            }

            @Override
            public void onDismiss() {

            }
        });

        inputDialog.show(getSupportFragmentManager(), Callbacks.Callback.class.getSimpleName());
    }

    @Override
    public void onExtraDataResult(BaseExtraData extraData, boolean isThereUpdates) {
        // With updates, the logo reloads and the maintenance and fragment refresh runs; the
        // session timer restarts when timeout info exists, then referral promos and flash-sale
        // data are refreshed. Any exception is only printed.
        try {
            if (isThereUpdates) {
                refreshHomeData();
                refreshFragmentsOnResume();
            }
            if (AppPreferences.getBaseExtraData().getExtraData().getSessionTimeoutInfo() != null) {
                SessionManager.startSessionTimer();
            }
            ReferralPromoManager.getInstance().fetchReferralPromo();
            if (AppPreferences.getBaseExtraData().getExtraData().getModuleStatus().isEnableFlashSale()) {
                fetchFlashSale();
            } else {
                AppPreferences.setFlashSaleData((FlashSaleResponse.FlashSaleData) null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * User defaults are fetched along with the flash sale; a success shows the sale on Home, and
     * only an error with a non-zero status code clears the stored sale and ends it on Home.
     */
    private void fetchFlashSale() {
        UserDefaultManager.getInstance().fetchUserDefaults();
        FlashSaleRequest flashSaleRequest = new FlashSaleRequest(new ResponseListener<FlashSaleResponse>() {
            @Override
            public void onSuccessfulResponse(FlashSaleResponse response) {
                Fragment homeFragment = getFragmentAt(0);
                if (homeFragment != null) {
                    ((HomeFragment) homeFragment).showFlashSale();
                }
            }

            @Override
            public void onErrorResponse(int statusCode, ErrorVo errorVo) {
                if (statusCode != 0) {
                    AppPreferences.setFlashSaleData((FlashSaleResponse.FlashSaleData) null);
                    Fragment homeFragment = getFragmentAt(0);
                    if (homeFragment != null) {
                        ((HomeFragment) homeFragment).onFlashSaleEnded();
                    }
                }
            }
        });
        flashSaleRequest.execute();
    }

    /**
     * Reloads the logo on the Home fragment, tag "0", when it exists.
     */
    private void refreshHomeData() {
        Fragment fragment = getFragmentAt(0);
        if (fragment != null) {
            ((HomeFragment) fragment).loadAppLogo();
        }
    }

    @Override
    public void onPromoUpdated() {
        // Promotions are requested again only if the Promo fragment has been created.
        Fragment fragment = getFragmentAt(tabPromo);
        if (fragment != null) {
            ((PromotionFragment) fragment).requestPromotions();
        }
    }

    /**
     * The tag is stored as pending and selected on the Promo fragment; when that fragment has not
     * been created yet, the call does nothing.
     */
    private void applyPromotionTag(String key) {
        Fragment fragment = getFragmentAt(tabPromo);
        if (fragment != null) {
            ((PromotionFragment) fragment).setPendingTag(key);
            ((PromotionFragment) fragment).selectTag(key);
        }
    }

    private Fragment getFragmentAt(int index) {
        // The tab index becomes the fragment tag, for example 3 gives "3", the tag tabTag gives
        // the History item.
        return getSupportFragmentManager().findFragmentByTag(String.valueOf(index));
    }

    /**
     * A null intent is ignored, so an intent set earlier stays on the item; the position is used
     * as the menu index.
     */
    private void setTabIntent(int position, Intent intent) {
        if (intent != null) {
            MenuItem tabItem = bottomNavigation.getMenu().getItem(position);
            if (tabItem != null) {
                tabItem.setIntent(intent);
            }
        }
    }

    /**
     * setSelectedItemId fires the selection listener, so this runs onNavItemSelected with its
     * fragment switch, scrolling and tracking; positions outside 0 to 4 do nothing.
     */
    private void selectTab(int position) {
        switch (position) {
            case 0:
                bottomNavigation.setSelectedItemId(R.id.action_item_home);
                break;

            case 1:
                bottomNavigation.setSelectedItemId(R.id.action_item_promo);
                break;

            case 2:
                bottomNavigation.setSelectedItemId(R.id.action_item_ayosaldo);
                break;

            case 3:
                bottomNavigation.setSelectedItemId(R.id.action_item_history);
                break;

            case 4:
                bottomNavigation.setSelectedItemId(R.id.action_item_profile);
                break;
        }
    }

    /**
     * Compares the selected item id with the tab's menu id; any other position gives false.
     */
    private boolean isTabSelected(int position) {
        switch (position) {
            case 0:
                return bottomNavigation.getSelectedItemId() == R.id.action_item_home;

            case 1:
                return bottomNavigation.getSelectedItemId() == R.id.action_item_promo;

            case 2:
                return bottomNavigation.getSelectedItemId() == R.id.action_item_ayosaldo;

            case 3:
                return bottomNavigation.getSelectedItemId() == R.id.action_item_history;

            case 4:
                return bottomNavigation.getSelectedItemId() == R.id.action_item_profile;

            default:
                return false;
        }
    }

    private void showFavoriteContactUpdate(RechargeResponse rechargeResponse) {
        // The recharged number is looked up in the stored recharge history by its customer id; the
        // dialog is built only when a record exists and the history says it should be shown for
        // this category.
        UserRechargeHistoryData userRechargeHistoryData = AppPreferences.getUserRechargeHistoryData();
        RechargeNo favoriteContact = userRechargeHistoryData.getRechargeNoData(rechargeResponse.getIdpel());

        if (favoriteContact != null && userRechargeHistoryData.shouldDisplayFavoriteDialog(rechargeResponse.getCategoryCode(), favoriteContact)) {

            // Program-category recharges never get the dialog and leave favoriteDialogAllowed
            // unchanged.
            if (rechargeResponse.getCategoryCode().equals(RechargeCategory.AYO_PROGRAM.getCode())) {
                return;
            }

            favoriteDialogAllowed = false;

            favoriteContact.setLastRechargedBillerId(rechargeResponse.getBillerId());
            favoriteContact.setLastRechargedCategoryCode(rechargeResponse.getCategoryCode());

            pendingFavoriteIntent = new Intent(this, UpdateFavoriteContactActivity.class);
            pendingFavoriteIntent.putExtra("userFavoriteContact", favoriteContact);
            // The contact is saved in the background when it already has a name; this intent only
            // adds a contact and does not update one.
            pendingFavoriteIntent.putExtra("shouldSaveNumberInBackground", !TextUtils.isEmpty(favoriteContact.getRechargeName()));
            pendingFavoriteIntent.putExtra("isCalledForUpdate", false);

            // The screen opens now only while the Home tab is selected; otherwise the intent waits
            // in pendingFavoriteIntent for the next tap on Home.
            if (isTabSelected(0)) {
                startActivityForResult(pendingFavoriteIntent, 1034);
                pendingFavoriteIntent = null;
            }
        }
    }

    /**
     * The chosen order number is kept in pendingOrderNumber and polled when not empty.
     */
    private void checkPendingOrder() {
        pendingOrderNumber = getPendingOrderNumber();
        if (!TextUtils.isEmpty(pendingOrderNumber)) {
            fetchRechargeStatus(pendingOrderNumber);
        }
    }

    /**
     * The recharge order wins: with recharge "R1" and top-up "T1" stored this returns "R1"; with
     * only "T1" it returns "T1"; with neither it returns an empty string.
     */
    private String getPendingOrderNumber() {
        RequestedTransactionInfo rechargeInfo = AppPreferences.getLastRechargeRequestInfo();
        String orderID = "";
        if (rechargeInfo != null && !TextUtils.isEmpty(rechargeInfo.getOrderNumber())) {
            orderID = rechargeInfo.getOrderNumber();
        } else {
            RequestedTransactionInfo topUpInfo = AppPreferences.getLastTopUpRequestInfo();
            if (topUpInfo != null && !TextUtils.isEmpty(topUpInfo.getOrderNumber())) {
                orderID = topUpInfo.getOrderNumber();
            }
        }

        return orderID;
    }

    private void showWelcomeSheet() {
        // Only verified accounts get the sheet; after 2000 ms it appears only if the Home tab is
        // still selected, and it cannot be cancelled.
        if (AccountStatusHelper.isAccountVerified(this)) {
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (isTabSelected(0)) {
                        FingerprintSetupFragment fingerprintSetupFragment = new FingerprintSetupFragment();
                        fingerprintSetupFragment.show(getSupportFragmentManager(), "");
                        fingerprintSetupFragment.setCancelable(false);
                    }
                }
            }, 2000);

        }
    }

    public boolean hasUriScheme(Intent intent) {
        // True only when the intent has data with a non-empty scheme; any exception, including one
        // from a null intent, is logged and gives false.
        try {
            Uri intentUri = intent.getData();
            if (intentUri != null && !TextUtils.isEmpty(intentUri.getScheme())) {
                return true;
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        return false;
    }

    public void openProgramsActivity() {
        // Nothing opens without a matched program; the program is passed as JSON and the screen
        // slides up from the bottom.
        Program program = SegmentationManager.getInstance().getMatchedUpSellingProgram();
        if (program != null) {
            Intent intent = new Intent(this, ProgramsActivity.class);
            intent.putExtra(Program.class.getName(), new Gson().toJson(program));
            startActivity(intent);
            overridePendingTransition(R.anim.bottom_up, R.anim.stay);
        }
    }

    @Override
    public void onPendingTransactionStarted(Intent intent) {
        // Status polling starts only when the Home fragment exists: a recharge polls the stored
        // recharge order, a top-up shows the Home processing state and polls the stored top-up
        // order; AyoSaldo shows its processing state either way.
        HomeFragment homeFragment = (HomeFragment) getFragmentAt(tabHome);
        if (homeFragment != null) {
            if (intent.getBooleanExtra("isRechargerTransaction", false)) {
                fetchRechargeStatus(AppPreferences.getLastRechargeRequestInfo().getOrderNumber());
            } else if (intent.getBooleanExtra("isTopUpTransaction", false)) {
                homeFragment.showTopCategoryProcessing();
                fetchRechargeStatus(AppPreferences.getLastTopUpRequestInfo().getOrderNumber());
            }
        }
        Fragment ayoSaldoFragment = getFragmentAt(tabAyoSaldo);
        if (ayoSaldoFragment != null) {
            ((AyosaldoFragment) ayoSaldoFragment).showProcessingState();
        }
    }

    private void checkSafetyNet() {
        // Without a stored successful result, the device is verified and the activity finishes if
        // the response says to block it, while an error is ignored; a stored successful result
        // that says to block finishes at once.
        if (!AppPreferences.getSafetyNetResponse().isSuccess()) {
            new SafetyNetVerifier("YOUR_SAFETYNET_API_KEY").verify(this, new ResponseListener<SafetyNetResponse>() {
                @Override
                public void onSuccessfulResponse(SafetyNetResponse response) {
                    if (response.getData().shouldBlockDevice()) {
                        finish();
                    }
                }

                @Override
                public void onErrorResponse(int statusCode, ErrorVo errorVo) {

                }
            });
        } else if (AppPreferences.getSafetyNetResponse().isSuccess()
                && AppPreferences.getSafetyNetResponse().getData().shouldBlockDevice()) {
            finish();
        }
    }

    public void fetchFirebaseToken() {
        // The token from the response is passed to FirebaseManager to set up user data; an error
        // is ignored.
        new FirebaseTokenRequest(new ResponseListener<FirebaseToken>() {
            @Override
            public void onSuccessfulResponse(FirebaseToken token) {
                FirebaseManager.getInstance().initUserData(token.getFirebaseTokenData().getToken());
            }

            @Override
            public void onErrorResponse(int statusCode, ErrorVo errorVo) {

            }
        }).execute();
    }

    @Override
    public void onRechargeDataReady(RechargeCategory rechargeCategory, String idpel, String billerId, Inquiry inquiry, TransactionHistory favorite, @NonNull String source, RechargeCategoryData storedService) {
        DebugLogger.logWarning(HomeActivity.class, "Tracking issue: navigateToRechargeCategoryScreen 1st");
        // Without loaded recharge data, a network or server error is shown and no screen opens.
        if (!AppPreferences.shouldGetRechargeData()) {
            showNetworkError();
            return;
        }

        // For e-money, a missing or unknown biller id opens the biller sheet on Home instead of
        // the recharge screen.
        if (rechargeCategory == RechargeCategory.E_MONEY) {
            if (TextUtils.isEmpty(billerId)) {
                HomeFragment homeFragment = getHomeFragment();
                homeFragment.showEMoneyBillerSheet();
                return;
            } else {
                Biller eMoneyBiller = RechargeDataHelper.getInstance().findBiller(RechargeCategory.E_MONEY.getCode(), billerId);
                if (eMoneyBiller == null) {
                    HomeFragment homeFragment = getHomeFragment();
                    homeFragment.showEMoneyBillerSheet();
                    return;
                }
            }

        } else if (rechargeCategory == RechargeCategory.AYO_PROGRAM) {
            openProgramsActivity();
            return;

        } else if (rechargeCategory == RechargeCategory.ZAKAT) {
            Biller biller = RechargeDataHelper.getInstance().findBiller(RechargeCategory.ZAKAT.getCode(), billerId);
            AyoCategory ayoCategory = RechargeDataHelper.getInstance().getAyoCategory(RechargeCategory.ZAKAT.getCode());
            if (biller == null && ayoCategory != null) {
                Intent intent = new Intent(this, BillerSelectionActivity.class);
                intent.putExtra("billerId", billerId);
                intent.putExtra("recharge_category", RechargeCategory.ZAKAT);
                intent.putExtra("source", source);
                startActivity(intent);
                return;
            }
        }

        Intent dataIntent = new Intent(context, RechargeCategoryActivity.class);
        dataIntent.putExtra(TransactionHistory.class.getSimpleName(), favorite);
        // A given inquiry overrides the category with the one derived from its category code, is
        // recorded as processed if it had not been shown yet, and supplies the biller id when none
        // was passed.
        if (inquiry != null) {
            rechargeCategory = RechargeDataHelper.getInstance().getRechargeCategoryByCode(inquiry.getCategoryCode());
            dataIntent.putExtra(Inquiry.class.getSimpleName(), inquiry);
            if (InquiryCache.getInstance().isUnshownProcessed(inquiry)) {
                InquiryCache.getInstance().recordProcessed(inquiry);
                refreshInquiryFragment();
            }

            if (TextUtils.isEmpty(billerId)) {
                billerId = inquiry.getBillerId();
            }

        } else if (rechargeCategory != null && rechargeCategory.isInquiryCategory()) {
            // For an inquiry category without an inquiry argument, the cached inquiry for that
            // category is looked up and passed on, possibly as null.
            Inquiry inq = inquiryManager.findByCategory(rechargeCategory);
            if (inq != null && inquiryManager.isUnshownProcessed(inq)) {
                InquiryCache.getInstance().recordProcessed(inq);
                refreshInquiryFragment();
            }

            dataIntent.putExtra(Inquiry.class.getSimpleName(), inq);
        }

        // A null category, such as from an unknown inquiry category code or a null argument
        // without an inquiry, opens nothing.
        if (rechargeCategory == null) {
            return;
        }
        if (storedService != null) {
            dataIntent.putExtra("recharge_category_data", storedService);
        }
        dataIntent.putExtra("recharge_category", rechargeCategory);
        dataIntent.putExtra("idpel", idpel);
        dataIntent.putExtra("billerId", billerId);
        dataIntent.putExtra("source", source);
        // The recharge screen opens with request code 1001 and the category, customer id, biller
        // id, source and any stored service data.
        startActivityForResult(dataIntent, 1001);
        overridePendingTransition(R.anim.enter, R.anim.exit);

    }

    private void showNetworkError() {
        // The message depends on connectivity: server error when a network is available,
        // no-internet otherwise; recharge data is fetched again when the "get_recharge_data"
        // preference is false.
        String messageToShow = NetworkChecker.isNetworkAvailable(this)
                ? getString(R.string.server_error)
                : getString(R.string.no_internet);
        SnackbarHelper.showSnackbar(rootContainer, messageToShow, getResources().getString(R.string.okay), null);
        if (!AppPreferences.getBooleanPref("get_recharge_data")) {
            refreshRechargeCategories();
        }
    }
}
