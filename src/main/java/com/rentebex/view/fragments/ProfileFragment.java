/*
 * Builds the profile tab from locally stored data: the user's name and contact line, up to three
 * favorite recharge numbers, an eKYC upgrade card, a program validity banner, help links, a reward
 * or referral card and recent transactions. onCreateView binds every widget field, and
 * onActivityCreated then reads the stored user and calls loadProfileData, which every later
 * refresh also goes through. When no user is stored it requests one from the server and reruns the
 * load on success. Transaction history arrives through the base class's onTransactionHistoryLoaded
 * callback and is drawn by updateHistoryView. While attached, the fragment listens to the
 * user-data and segmentation managers, which trigger partial or full redraws.
 */
package com.rentebex.view.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.rentebex.R;
import com.rentebex.support.FreshchatSupport;
import com.rentebex.analytics.CleverTapManager;
import com.rentebex.analytics2.AnalyticsTracker;
import com.rentebex.api.request.transaction.HistoryProcessor;
import com.rentebex.account.verification.UserDataRequest;
import com.rentebex.controller.AppController;
import com.rentebex.controller.biller.RechargeDataHelper;
import com.rentebex.controller.firebase.PaymentDataManager;
import com.rentebex.controller.firebase.SegmentationManager;
import com.rentebex.controller.history.HistoryManager;
import com.rentebex.controller.social.UserDataManager;
import com.rentebex.listeners.TransactionHistoryListener;
import com.rentebex.model.User;
import com.rentebex.model.ekyc.ekycstatus.EKYCStatus;
import com.rentebex.model.firebase.rechargenumberhistory.RechargeNo;
import com.rentebex.model.history.TransactionHistory;
import com.rentebex.model.history.UpcomingAutoDebit;
import com.rentebex.model.others.extradata.HomePageLink;
import com.rentebex.model.others.extradata.ModuleStatus;
import com.rentebex.model.others.extradata.ekyc.EkycModuleStatus;
import com.rentebex.model.others.extradata.segmentation.BaseSegmentationData;
import com.rentebex.model.others.extradata.segmentation.Program;
import com.rentebex.model.rechargedata.Biller;
import com.rentebex.model.rechargedata.Product;
import com.rentebex.model.user.segment.CurrentProgram;
import com.rentebex.utils.AppPreferences;
import com.rentebex.utils.FontManager;
import com.rentebex.utils.TimeUtils;
import com.rentebex.view.activity.others.HowToUseActivity;
import com.rentebex.view.activity.segmentation.ProgramsActivity;
import com.rentebex.view.widgets.SnackbarHelper;
import com.rentebex.view.widgets.ImageView.NetworkImageView;
import com.rentebex.view.widgets.ImageView.RoundedImageView;
import com.rentebex.view.widgets.contraintlayout.UserFavoriteContactView;
import com.rentebex.view.widgets.linearlayout.HistoryView;
import com.rentebex.view.widgets.linearlayout.ReferralTriggerView;
import com.rentebex.view.widgets.linearlayout.UpgradeAyosaldoStatusView;
import com.rentebex.view.widgets.linearlayout.UpgradeAyosaldoView;
import com.rentebex.view.widgets.others.AyoUntungCard;
import com.rentebex.view.widgets.scrollview.CustomNestedScrollView;
import com.rentebex.view.widgets.textview.CustomTextView;
import com.crashlytics.android.Crashlytics;
import com.google.android.material.appbar.AppBarLayout;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class ProfileFragment extends BaseHistoryFragment implements
        View.OnClickListener, SegmentationManager.SegmentationListener, UserDataManager.UserDataListener {

    /**
     * Cached profile read from AppPreferences; null makes loadProfileData fetch the user from the
     * server instead of binding the user-dependent sections.
     */
    private User user;
    private CustomNestedScrollView scrollView;
    private RelativeLayout favoriteContactCardContainer, customerChatContainer, howToUseContainer;
    private ReferralTriggerView referralTriggerView;
    private UpgradeAyosaldoView upgradeAyosaldoView;
    private UpgradeAyosaldoStatusView upgradeAyosaldoStatusView;
    private LinearLayout referralTriggerContainer, seeAllFavoritesContainer, favoriteContactContainer;
    private AyoUntungCard ayoUntungCard;
    private UserFavoriteContactView favoriteContactView;
    /**
     * Processed list shown in the history card; it stays null until the first non-refresh load,
     * and refresh merges are skipped while it is null.
     */
    private ArrayList<TransactionHistory> transactionHistories;
    private HistoryView historyView;
    private CustomTextView toolbarTitle, haloChatText, settingText, userNameText, userNumberAndEmailText, historyTitleText, redLabelText;
    private NetworkImageView profileIcon;
    private ProgressBar activeDaysProgressBar;
    private RelativeLayout ayoUntungProgressView;
    private CustomTextView ayoUntungProgressTitle, ayoUntungActiveMsg;
    private Button extensionButton;
    private RoundedImageView howToUseIcon, customerChatIcon;
    private CardView ekycInfoCard, historyCard;
    private AppBarLayout appBarLayout;


    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_profile,
                container, false);
        // Binding before returning ensures every widget field is set before onActivityCreated
        // starts loading data into them.
        bindViews(view);
        return view;
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initData must run before loadProfileData because hasUserData tests the field it sets.
        initData();
        loadProfileData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sent on every resume, so returning to this screen counts as a new screen view.
        AnalyticsTracker.getInstance().sendScreenView("Profile");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Both listeners are added on attach and removed on detach.
        UserDataManager.getInstance().addListener(this);
        SegmentationManager.getInstance().addListener(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Removing both listeners here ends the callbacks that would otherwise reach a fragment
        // that no longer has a host.
        UserDataManager.getInstance().removeListener(this);
        SegmentationManager.getInstance().removeListener(this);
    }


    /**
     * The history card and its title are shown or hidden together: both are hidden for a null or
     * empty list, otherwise both are shown and the rows are bound with the transactions filter and
     * openHistoryDetail as the row click handler.
     */
    private void updateHistoryView() {
        if (transactionHistories == null || transactionHistories.size() == 0) {
            historyCard.setVisibility(View.GONE);
            historyTitleText.setVisibility(View.GONE);
        } else {
            historyCard.setVisibility(View.VISIBLE);
            historyTitleText.setVisibility(View.VISIBLE);
            historyView.bindHistory(hostActivity, HistoryView.HistoryFilterType.TRANSACTIONS,
                    transactionHistories, this::openHistoryDetail
            );
        }
    }

    private void openHistoryDetail(TransactionHistory transactionHistory) {
        // Rows without a detail view ignore taps; others open the base class's detail screen by
        // order number.
        if (transactionHistory.hasDetailView()) {
            openTransactionDetail(transactionHistory.getOrderNumber());
        }
    }

    @Override
    protected void onTransactionHistoryLoaded(List<TransactionHistory> fetchedHistories, boolean fromRefresh) {
        // A refresh merges the fetched rows into the existing list; any other load replaces the
        // list after processing it off the main thread.
        if (fromRefresh) {
            mergeTransactionHistories(fetchedHistories);
        } else {
            // THREAD_POOL_EXECUTOR lets this processing run alongside other AsyncTasks instead of
            // waiting in the default serial queue.
            new HistoryProcessor(fetchedHistories, false, new TransactionHistoryListener() {
                @Override
                public void onDataProcessed(ArrayList<TransactionHistory> processedHistories) {
                    // The whole list is replaced, then the base class is notified before the card
                    // is redrawn from the new list.
                    transactionHistories = processedHistories;
                    onTransactionHistoriesReady(transactionHistories);
                    updateHistoryView();
                }
            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    protected void onHistoryLoaded(List<TransactionHistory> transactionHistories, boolean fromRefresh) {
        // not required here
    }

    @Override
    protected void onUpcomingAutoDebitsLoaded(List<UpcomingAutoDebit> upcomingAutoDebits, boolean fromRefresh) {
        // not required here
    }

    private void initData() {
        user = AppPreferences.getUserData();
    }

    /**
     * Each helper looks up its widgets inside the inflated view; several register this fragment as
     * click listener so their taps are routed through onClick by view id.
     */
    private void bindViews(View view) {
        bindToolbarViews(view);
        bindScrollView(view);
        bindUserViews(view);
        bindFavoriteContactViews(view);
        bindReferralViews(view);
        bindExtraViews(view);
        bindHistoryViews(view);
        bindHelpViews(view);
        bindEkycViews(view);
        bindUpgradeStatusView(view);
        bindAyoUntungViews(view);
    }

    private void bindAyoUntungViews(View view) {
        ayoUntungProgressView = view.findViewById(R.id.rl_ayountung_progress_view);
        ayoUntungProgressTitle = view.findViewById(R.id.ctv_ayountung_progress_title);
        ayoUntungActiveMsg = view.findViewById(R.id.ctv_ayountung_active_msg);
        activeDaysProgressBar = view.findViewById(R.id.progress_bar_active_days);
        extensionButton = view.findViewById(R.id.btn_extention);
        profileIcon = view.findViewById(R.id.iv_ayountung_profile_icon);
    }

    private void bindScrollView(View view) {
        scrollView = view.findViewById(R.id.nscv_profile_main_container);
    }

    private void bindToolbarViews(View view) {
        toolbarTitle = view.findViewById(R.id.ctv_title_toolbar_home_activity_fragments);
        haloChatText = view.findViewById(R.id.tv_halo_chat_customer_support);
        appBarLayout = view.findViewById(R.id.tabanim_appbar);
        // Toolbar chat taps go through onClick, which opens chat with true, while the help-section
        // chat container below opens it with false through its own listener.
        view.findViewById(R.id.frml_chat_customer_support_home_fragments).setOnClickListener(this);
    }

    private void bindHelpViews(View view) {
        howToUseIcon = view.findViewById(R.id.iv_cara_pakai_profile);
        howToUseContainer = view.findViewById(R.id.rl_cara_pakai_container_profile);
        customerChatIcon = view.findViewById(R.id.iv_customer_chat_profile);
        redLabelText = view.findViewById(R.id.tv_red_label_customer_chat_profile);
        customerChatContainer = view.findViewById(R.id.rl_customer_chat_container_profile);
        customerChatContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FreshchatSupport.getInstance().openChatScreen(false, getActivity());
            }
        });

        howToUseContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), HowToUseActivity.class);
                startActivity(intent);
            }
        });
    }

    private void bindExtraViews(View view) {
    }

    private void bindFavoriteContactViews(View view) {
        favoriteContactContainer = view.findViewById(R.id.ll_favorite_contact_container);
        favoriteContactCardContainer = view.findViewById(R.id.rl_favorite_contact_card_container);
        seeAllFavoritesContainer = view.findViewById(R.id.ll_see_all_favorites_contact_container);
        view.findViewById(R.id.tv_view_all_favorites_contact_profile).setOnClickListener(this);
    }

    private void bindReferralViews(View view) {
        referralTriggerContainer = view.findViewById(R.id.ll_referral_trigger_container_profile);
        referralTriggerView = view.findViewById(R.id.referral_triger_view_profile);
        ayoUntungCard = view.findViewById(R.id.ayc_view_profile);
    }

    private void bindEkycViews(View view) {
        ekycInfoCard = view.findViewById(R.id.card_ekyc_info_continer);
        upgradeAyosaldoView = view.findViewById(R.id.upgrade_ayosaldo_view);
    }

    private void bindUpgradeStatusView(View view) {
        upgradeAyosaldoStatusView = view.findViewById(R.id.upgrade_ayosaldo_status_view);
    }

    private void bindUserViews(View view) {
        userNameText = view.findViewById(R.id.tv_user_name_profile);
        userNumberAndEmailText = view.findViewById(R.id.tv_user_number_and_email_profile);
        settingText = view.findViewById(R.id.tv_setting_profile);
    }

    private void bindHistoryViews(View view) {
        historyTitleText = view.findViewById(R.id.tv_history_view_title_profile);
        historyCard = view.findViewById(R.id.card_history_view_profile);
        historyView = view.findViewById(R.id.history_view_profile);
        ((CustomTextView) view.findViewById(R.id.tv_view_all_transactions_profile)).setOnClickListener(this);
    }

    private void loadProfileData() {
        // The toolbar is set up first and without needing a user, so the title and chat label
        // appear even while the user is being fetched.
        setupToolbar();
        // User-dependent sections are bound only when a user is cached; otherwise fetchUserData
        // reruns this whole method on success.
        if (hasUserData()) {
            bindUserInfo();
            loadFavoriteContacts();
            updateEkycCard();
            updateAyoUntungCard();
            setupProgramBanner();
        } else {
            fetchUserData();
        }
        // The breakdown history request is started on every load, with or without a cached user.
        HistoryManager.getInstance().fetchHistory(HistoryManager.HistoryFilter.BREAKDOWN);
        // Runs last because, for non-acquired users, it hides the history and eKYC cards and reads
        // the reward card's visibility, both of which earlier steps set.
        updateHelpVisibility();
    }

    private void setupProgramBanner() {
        // The banner starts hidden and is only made visible at the very end, so every early return
        // and any exception leave it hidden.
        ayoUntungProgressView.setVisibility(View.GONE);
        try {
            CurrentProgram currentProgram = AppPreferences.getUserData().getSegmentation().getPrograms().getCurrentProgram();
            Program program = SegmentationManager.getInstance().getCurrentProgramData();
            // The banner needs a current program that asks for the validity banner and has both an
            // activation and an expiration date.
            if (currentProgram == null ||
                    !currentProgram.isShowValidityBanner() ||
                    TextUtils.isEmpty(currentProgram.getActivationDate()) ||
                    TextUtils.isEmpty(currentProgram.getExpirationDate())) {
                ayoUntungProgressView.setVisibility(View.GONE);
                return;
            }

            // Program details with a name are also required, since the name becomes the banner
            // title.
            if (program == null || TextUtils.isEmpty(program.getProgramName())) {
                return;
            }

            Date expiryDate = TimeUtils.parseDate(currentProgram.getExpirationDate());
            Date activeDate = TimeUtils.parseDate(currentProgram.getActivationDate());

            if (expiryDate == null || activeDate == null) {
                return;
            }

            // The total program length in whole days, truncated: an expiration exactly 30 days
            // after activation gives day = 30.
            long diffInMillies = expiryDate.getTime() - activeDate.getTime();
            int expireDays = currentProgram.getRemainingDays();
            int day = (int) TimeUnit.DAYS.convert(diffInMillies, TimeUnit.MILLISECONDS);
            // No remaining days means the program is over, so the banner stays hidden.
            if (expireDays <= 0) {
                ayoUntungProgressView.setVisibility(View.GONE);
                return;
            }
            profileIcon.setVisibility(View.VISIBLE);
            profileIcon.loadImage(program.getProgramTinyIconUrl(), R.mipmap.promotion);
            activeDaysProgressBar.setMax(day);
            // Progress counts elapsed days: a 30-day program with 10 days remaining gives max 30
            // and progress 30 - 9 = 21, and with 1 day remaining progress equals max, so the bar
            // is full.
            activeDaysProgressBar.setProgress(day - (expireDays - 1));
            ayoUntungProgressTitle.setText(program.getProgramName());

            // The message is cleared first because the text is built with append and would
            // otherwise grow on every reload.
            ayoUntungActiveMsg.setText("");
            // With one day left the message reads as expiring today; otherwise it is the active
            // text followed by the day count in bold, such as " 5 " plus the days word.
            if (expireDays == 1) {
                ayoUntungActiveMsg.append(AppController.getInstance().getString(R.string.expires_today));
            } else {
                ayoUntungActiveMsg.append(AppController.getInstance().getString(R.string.active_for_text));
                ayoUntungActiveMsg.append(FontManager.createBoldText(" " + expireDays + " " + AppController.getInstance().getString(R.string.days_text)));
            }

            if (currentProgram.isCanReNew()) {
                // The program is kept as the button's tag so the renew click can read it for
                // tracking.
                extensionButton.setTag(program);
                extensionButton.setVisibility(View.VISIBLE);
            } else {
                extensionButton.setVisibility(View.GONE);
            }

            // The remaining days are captured for the click listener, which is replaced on every
            // banner setup.
            final int finalDaysLeft = expireDays;
            extensionButton.setOnClickListener(view -> {
                onRenewClicked(finalDaysLeft, view);
            });

            ayoUntungProgressView.setVisibility(View.VISIBLE);

        } catch (Exception e) {
            ayoUntungProgressView.setVisibility(View.GONE);
        }
    }

    private void onRenewClicked(int finalDaysLeft, View view) {
        // Tracking reads the program from the button tag set in setupProgramBanner before the
        // programs screen is opened.
        trackProgramRenewal((Program) extensionButton.getTag(), finalDaysLeft);
        openProgramsActivity();
    }

    public void openProgramsActivity() {
        // The program is read again from SegmentationManager; the method does nothing when either
        // it or the host activity is missing.
        Program program = SegmentationManager.getInstance().getCurrentProgramData();
        if (program == null || hostActivity == null) {
            return;
        }

        Intent intent = new Intent(hostActivity, ProgramsActivity.class);
        // The program travels as Gson JSON under the Program class name, together with a flag
        // marking this as a renewal.
        intent.putExtra(Program.class.getName(), new Gson().toJson(program));
        intent.putExtra("re_new_program", true);
        startActivity(intent);
        // The slide-up enter animation is applied right after startActivity so it affects this
        // transition.
        hostActivity.overridePendingTransition(R.anim.bottom_up, R.anim.stay);
    }

    private void trackProgramRenewal(Program program, int finalDaysLeft) {
        if (program != null) {
            // A product id of 0 skips the lookup, so the tracked product name is an empty string;
            // the same happens when the biller or product cannot be found.
            int rechargeId = SegmentationManager.getInstance().getProductId();
            Product product = null;
            if (rechargeId != 0) {
                // The biller is found by the program's biller code across all categories, then the
                // product inside it by the id as a string.
                Biller biller = RechargeDataHelper.getInstance().findBillerAcrossCategories(program.getBillerCode());
                if (biller != null) {
                    product = RechargeDataHelper.getInstance().findProductById(biller, String.valueOf(rechargeId));
                }
            }
            CleverTapManager.getInstance().trackProgramRenewButtonClicked(
                    "Profile Tab",
                    program.getProgramCode(),
                    program.getProgramName(),
                    String.valueOf(finalDaysLeft),
                    rechargeId,
                    product != null ? product.getProductName() : "");
        }
    }

    private void setupToolbar() {
        // The chat label is shown only when the chat module is enabled in the stored extra data.
        ModuleStatus moduleStatus = AppPreferences.getBaseExtraData().getExtraData().getModuleStatus();
        toolbarTitle.setText(getResources().getString(R.string.profile_fragment_toolbar_title));
        if (!moduleStatus.shouldEnableFreshChat()) {
            haloChatText.setVisibility(View.GONE);
        } else {
            haloChatText.setVisibility(View.VISIBLE);
        }
    }

    private void updateHelpVisibility() {
        // Acquired users lose the how-to-use entry and get links without it; other users see both
        // help entries while the history and eKYC cards are hidden.
        if (AppPreferences.getUserDefault().getIsAcquired()) {
            howToUseContainer.setVisibility(View.GONE);
            setupHomePageLinks(false);
        } else {
            howToUseContainer.setVisibility(View.VISIBLE);
            customerChatContainer.setVisibility(View.VISIBLE);
            // The referral container is hidden only when the reward card is not visible but the
            // referral trigger is.
            if (ayoUntungCard.getVisibility() != View.VISIBLE && referralTriggerView.getVisibility() == View.VISIBLE){
                referralTriggerContainer.setVisibility(View.GONE);
            }
            historyTitleText.setVisibility(View.GONE);
            historyCard.setVisibility(View.GONE);
            ekycInfoCard.setVisibility(View.GONE);
            setupHomePageLinks(true);
        }
    }

    /**
     * Each link is matched independently: a chat link must also be marked for the home page, and a
     * how-to-use link is used only when hasHowToUse is true. When several links match, the last
     * one bound decides the icon.
     */
    private void setupHomePageLinks(boolean hasHowToUse) {
        boolean hasCutomerChatLink = false, hasHowToUseLink = false;
        List<HomePageLink> homePageLinks = AppPreferences.getBaseExtraData().getExtraData().getHomePageLinks();
        if (homePageLinks != null) {
            for (HomePageLink link : homePageLinks) {
                if (link.shouldShowOnHomePage() && isCustomerChatLink(link)) {
                    bindCustomerChatLink(link);
                    hasCutomerChatLink = true;
                }

                if (isHowToUseLink(link) && hasHowToUse) {
                    bindHowToUseLink(link);
                    hasHowToUseLink = true;
                }
            }
        } else {
            customerChatContainer.setVisibility(View.GONE);
            howToUseContainer.setVisibility(View.GONE);
        }

        // A missing link falls back to the bundled icon by binding null.
        if(!hasCutomerChatLink){
            bindCustomerChatLink(null);
        }

        if(!hasHowToUseLink){
            bindHowToUseLink(null);
        }

    }

    private void bindCustomerChatLink(HomePageLink homePageLink) {
        ModuleStatus moduleStatus = AppPreferences.getBaseExtraData().getExtraData().getModuleStatus();
        // The red label follows the chat module flag, whether or not a link was found.
        if(moduleStatus.shouldEnableFreshChat()){
            redLabelText.setVisibility(View.VISIBLE);
        }else{
            redLabelText.setVisibility(View.GONE);
        }

        // A link's remote logo is loaded with the launcher icon as placeholder; without a link the
        // bundled support icon is used.
        if (homePageLink != null) {
            customerChatIcon.loadImage(homePageLink.getLogoUrl(), R.mipmap.shared_ic_launcher);
        } else {
            customerChatIcon.setImageResource(R.drawable.svg_customer_support_message_icon);
        }
    }

    private void bindHowToUseLink(HomePageLink homePageLink) {
        if (homePageLink != null) {
            howToUseIcon.loadImage(homePageLink.getLogoUrl(), R.mipmap.shared_ic_launcher);
        } else {
            howToUseIcon.setImageResource(R.drawable.svg_cara_pakai_icon);
        }
    }

    /**
     * At most three favorites are shown, and "see all" appears from three upward: 5 favorites give
     * 3 rows plus see all, 3 give 3 rows plus see all, and 2 give 2 rows without it. Exceptions,
     * including a null favorites list, are reported to Crashlytics and leave the card as it was.
     */
    public void loadFavoriteContacts() {
        try {
            ArrayList<RechargeNo> rechargeNoArrayList = AppPreferences.getUserRechargeHistoryData().getFavoriteRechargeNumbers();
            if (rechargeNoArrayList.size() > 0) {
                // Old rows are removed first so repeated loads do not stack duplicates.
                favoriteContactContainer.removeAllViews();
                favoriteContactCardContainer.setVisibility(View.VISIBLE);
                seeAllFavoritesContainer.setVisibility(rechargeNoArrayList.size() >= 3 ? View.VISIBLE : View.GONE);
                // The first three are copied into a new list rather than kept as a subList view of
                // the stored list.
                List<RechargeNo> paginatedFavoriteContacts = rechargeNoArrayList.size() > 3 ? new ArrayList<>(rechargeNoArrayList.subList(0, 3)) : rechargeNoArrayList;
                for (RechargeNo rechargeNo : paginatedFavoriteContacts) {
                    View favoriteContactRow = LayoutInflater.from(getActivity()).inflate(R.layout.row_favorite_contact, null, false);
                    // The field ends up holding the view of the last row added.
                    favoriteContactView = favoriteContactRow.findViewById(R.id.user_favorite_contact_view);
                    favoriteContactView.setData(rechargeNo);
                    favoriteContactContainer.addView(favoriteContactRow);
                }
            } else {
                favoriteContactCardContainer.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            Crashlytics.logException(ex);
        }
    }

    private void updateAyoUntungCard() {
        // The reward card and the referral trigger are exclusive: when the card shows itself the
        // trigger is hidden, otherwise the trigger sets itself up.
        if (ayoUntungCard.showIfEligible("Profile Tab")) {
            referralTriggerView.setVisibility(View.GONE);
        } else {
            referralTriggerView.setupTrigger();
        }
    }

    private void bindUserInfo() {
        // A blank user name is replaced by the default name string.
        userNameText.setText(TextUtils.isEmpty(user.getUserName()) ? AppController.getInstance().getString(R.string.default_user_name) : user.getUserName());
        userNumberAndEmailText.setText(formatUserContact());
        settingText.setOnClickListener(this);
    }

    public void updateEkycCard() {
        EKYCStatus userEKYCData = AppPreferences.getUserData().getUserEKYCData();
        EkycModuleStatus ekycModuleStaus = AppPreferences.getBaseExtraData().getExtraData().getEKYCModuleStaus();
        // Nothing is changed before the fragment's view exists.
        if (getView() != null) {
            try {
                // The card needs a non-empty eKYC status and an active eKYC module; otherwise it
                // is hidden.
                if (userEKYCData != null && !TextUtils.isEmpty(userEKYCData.getStatus()) && ekycModuleStaus != null && ekycModuleStaus.isActive()) {

                    // Any status other than "approved", compared without regard to case, shows the
                    // card and fills both upgrade views.
                    if (!userEKYCData.getStatus().equalsIgnoreCase("approved")) {
                        ekycInfoCard.setVisibility(View.VISIBLE);
                        upgradeAyosaldoView.setupData();
                        upgradeAyosaldoStatusView.setupData();
                    } else {
                        ekycInfoCard.setVisibility(View.GONE);
                    }
                } else {
                    ekycInfoCard.setVisibility(View.GONE);
                }

            } catch (Exception ex) {
                Crashlytics.logException(ex);
            }
        }
    }

    private String formatUserContact() {
        // The phone number alone, or the phone number, a bullet and the email when an email is
        // set.
        return !TextUtils.isEmpty(user.getPrimaryEmail()) ? user.getUserPhone() + " \u2022 " + user.getPrimaryEmail() : user.getUserPhone();
    }

    public void refreshUserData() {
        // The user is reread from preferences and the whole profile is rebuilt.
        if (getView() != null || hostActivity != null) {
            user = AppPreferences.getUserData();
            loadProfileData();
        }
    }

    private void refreshHistory() {
        if (hostActivity != null || getView() != null) {
            updateHistoryView();
        }
    }

    @Override
    public void onClick(View view) {
        // A single handler for every view that registered this fragment as its click listener,
        // dispatched by view id.
        switch (view.getId()) {
            case R.id.tv_setting_profile:
                openSettings();
                break;
            case R.id.frml_chat_customer_support_home_fragments:
                FreshchatSupport.getInstance().openChatScreen(true, getActivity());
                break;
            case R.id.tv_view_all_transactions_profile:
                openAllTransactions();
                break;
            case R.id.tv_view_all_favorites_contact_profile:
                openAllFavoriteContacts();
                break;
            case R.id.btn_transaction_detail_ayosaldo_card:
                openTransactionDetail(AppPreferences.getLastPendingTransactionOrderNumber());
                break;
            case R.id.btn_top_up_ayosaldo_card:
                // Top-up needs stored payment data and a true recharge-data flag; otherwise an
                // error is shown and a payment data request is started.
                if (AppPreferences.getPaymentData() == null || !AppPreferences.shouldGetRechargeData()) {
                    showErrorMessage(getString(R.string.server_error));
                    PaymentDataManager.getInstance().fetchPaymentData("dynamicPaymentData", null);
                } else {
                    // A suspended account gets no response to the top-up tap.
                    if (AppPreferences.getUserData().isUserAyosaldoSuspended()) {
                        return;
                    }
                    openTopUp(null);
                }
                break;
            case R.id.tv_set_passcode_ayosaldo_card:
                openSetPasscode();
                break;
        }
    }

    private void showErrorMessage(String message) {
        // The snackbar is shown only when the host activity has a container view to anchor it.
        View parentView = (hostActivity != null ? hostActivity.findViewById(R.id.container) : null);
        if (parentView != null) {
            SnackbarHelper.show(hostActivity.findViewById(R.id.container), message, getResources().getString(R.string.okay), null);
        }
    }

    private void mergeTransactionHistories(List<TransactionHistory> fetchedHistories) {
        // Merges only when a host exists and an earlier full load has produced a list; otherwise
        // the refreshed rows are dropped.
        if (hostActivity != null && transactionHistories != null) {
            transactionHistories = mergeHistories(fetchedHistories, transactionHistories);
            refreshHistory();
        }
    }

    private boolean hasUserData() {
        return user != null;
    }

    public void scrollToTop() {
        if (scrollView != null) {
            // Posted so the scroll runs after any pending layout; the app bar is expanded too, so
            // a collapsed toolbar shows again.
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.fullScroll(View.FOCUS_UP);
                    scrollView.scrollTo(0, 0);
                    appBarLayout.setExpanded(true);
                }
            });
        }
    }

    private void fetchUserData() {
        try {
            // On success the user is reread from preferences through initData, not taken from the
            // callback argument, and the full load reruns. On failure the user sections stay
            // unbound.
            new UserDataRequest(hostActivity, new UserDataRequest.UserDataCallback() {
                @Override
                public void onSuccessListener(User userData) {
                    initData();
                    loadProfileData();
                }

                @Override
                public void onUserDataFailed() {
                }
            }).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUserDataUpdate(User userData) {
        // Any user-data update from UserDataManager rebuilds the whole profile.
        refreshUserData();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When the tab becomes visible with a refresh pending, the flag is cleared before the
        // breakdown history is fetched again, so it is fetched only once.
        if (!hidden) {
            if (historyRefreshPending) {
                historyRefreshPending = false;
                HistoryManager.getInstance().fetchHistory(HistoryManager.HistoryFilter.BREAKDOWN);
            }
        }
    }

    @Override
    public void onSegmentationDataUpdated(BaseSegmentationData baseSegmentationData, boolean isOfflineData) {
        // A segmentation change only re-evaluates the reward card and referral trigger.
        updateAyoUntungCard();
    }

}
