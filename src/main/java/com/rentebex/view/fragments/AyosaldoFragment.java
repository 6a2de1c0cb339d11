/*
 * Renders the wallet screen: a balance card, a pending top-up state, trust and eKYC notices, a
 * bank notice that leads to cash out, dynamic payment instructions, top-up history and upcoming
 * auto-debits. Most values are read from AppPreferences when a section is drawn. Listener
 * callbacks from PaymentDataManager and UserDataManager redraw the affected sections, and the base
 * fragment hands in history and auto-debits through loadHistory and loadUpcomingAutoDebits.
 * onCreateView must bind every view before onActivityCreated runs setupContent, because each
 * update method writes to those fields. While a top-up is pending, a Handler loop keeps swapping
 * the balance card and the processing box.
 */
package com.rentebex.view.fragments;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rentebex.R;
import com.rentebex.api.cashout.CashOutInfoRequest;
import com.rentebex.api.request.transaction.HistoryProcessor;
import com.rentebex.controller.AppController;
import com.rentebex.controller.history.HistoryManager;
import com.rentebex.controller.firebase.PaymentDataManager;
import com.rentebex.controller.biller.RechargeDataRepository;
import com.rentebex.controller.social.UserDataManager;
import com.rentebex.enums.RechargeCategory;
import com.rentebex.enums.WalletPassCodeState;
import com.rentebex.listeners.DynamicPaymentViewListener;
import com.rentebex.listeners.TransactionHistoryListener;
import com.rentebex.listeners.ResponseListener;
import com.rentebex.model.ErrorVo;
import com.rentebex.model.User;
import com.rentebex.model.cashout.CashOutData;
import com.rentebex.model.cashout.CashOutResponse;
import com.rentebex.model.ekyc.ekycstatus.EKYCStatus;
import com.rentebex.model.history.TransactionHistory;
import com.rentebex.model.history.UpcomingAutoDebit;
import com.rentebex.model.others.extradata.ModuleContent;
import com.rentebex.model.others.extradata.ModuleStatus;
import com.rentebex.model.others.extradata.ekyc.EkycModuleStatus;
import com.rentebex.model.payment.firebase.PaymentData;
import com.rentebex.model.payment.firebase.Section;
import com.rentebex.model.rechargedata.AyoCategory;
import com.rentebex.model.user.suspended.SuspendedModule;
import com.rentebex.view.activity.autodebit.AutoDebitOnOffActivity;
import com.rentebex.view.activity.product.CashOutActivity;
import com.rentebex.support.FreshchatSupport;
import com.rentebex.utils.AppPreferences;
import com.rentebex.utils.AyoUtils;
import com.rentebex.utils.TimeUtils;
import com.rentebex.view.activity.BaseActivity;
import com.rentebex.view.adapter.UpcomingAutoDebitAdapter;
import com.rentebex.view.decoration.DividerDecoration;
import com.rentebex.view.widgets.ImageView.NetworkImageView;
import com.rentebex.view.widgets.SnackbarHelper;
import com.rentebex.view.widgets.linearlayout.DynamicPaymentView;
import com.rentebex.view.widgets.linearlayout.HistoryView;
import com.rentebex.view.widgets.linearlayout.UpgradeAyosaldoStatusView;
import com.rentebex.view.widgets.linearlayout.UpgradeAyosaldoView;
import com.rentebex.view.widgets.textview.CustomTextView;
import com.crashlytics.android.Crashlytics;
import com.google.android.material.appbar.AppBarLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives user, payment and recharge data updates. The user listener is registered in onAttach
 * and removed in onDetach. The payment listener is registered in onActivityCreated and removed in
 * both onDetach and onDestroy.
 */
public class AyosaldoFragment extends BaseHistoryFragment implements View.OnClickListener, RechargeDataRepository.RechargeDataListener, PaymentDataManager.PaymentDataListener, UserDataManager.UserDataListener {

    private CustomTextView toolbarTitle;
    private CustomTextView haloChatText;
    private AppBarLayout appBarLayout;
    private NestedScrollView scrollContainer;

    // Processing state views
    private LinearLayout processingLayout;
    /**
     * Shows the animated spin_loader GIF, which updateBalanceSection loads with Glide.
     */
    private ImageView processingLoader;

    // Normal ayosaldo state views
    private RelativeLayout ayosaldoInfoContainer;

    private ImageView suspendedLock;
    private ImageView ayosaldoIcon;
    private CustomTextView ayosaldoLabel;
    private CustomTextView balanceText;
    private CustomTextView lastTopUpText;
    private CustomTextView setPasscodeText;
    private CustomTextView maxLimitText;
    private CustomTextView topUpHintText;
    private CustomTextView suspendedStatusText;
    private CardView dynamicPaymentCard;

    private Button topUpButton;
    private Button transactionDetailButton;
    private Button contactCsButton;

    private HistoryView historyView;

    private CustomTextView bottomTitle;
    private CardView historyCard;
    private CardView autoDebitCard;
    private LinearLayout dynamicPaymentContainer;
    /**
     * Stays null until the first non-update loadHistory finishes processing. Until then
     * applyTransactionHistories ignores incremental updates, so there is always a base list to
     * merge into.
     */
    private ArrayList<TransactionHistory> transactionHistories;

    private RelativeLayout trustContainer;
    private CardView ekycInfoCard;
    private NetworkImageView trustIcon;
    private CustomTextView trustMessage;

    private LinearLayout bankAnnouncementLayout;
    private NetworkImageView bankIndonesiaIcon;
    private CustomTextView bankAnnouncementMsg;

    private UpgradeAyosaldoView upgradeView;
    private UpgradeAyosaldoStatusView upgradeStatusView;
    private CustomTextView ekycStatusIcon;

    private RecyclerView autoDebitRecycler;
    private UpcomingAutoDebitAdapter upcomingAutoDebitAdapter;
    private CustomTextView autoDebitTitle;
    // Processing runnable and timing control
    private Handler processingHandler;
    /**
     * Reposts itself from toggleProcessingAnimation, so it runs as an endless loop until its
     * callbacks are removed or the view is gone.
     */
    private Runnable processingToggleRunnable;
    /**
     * When false, the next toggle slides the processing box in. When true, the next toggle brings
     * the balance card back.
     */
    private boolean isProcessingExpanded;
    /**
     * Both delays are milliseconds for postDelayed. One full cycle is 4000 + 2000 = 6000 ms, with
     * the processing box showing for two thirds of it.
     */
    private int expandDelay = 4000; // Time to show processing info box
    private int collapseDelay = 2000; // Time to show balance info box

    private DynamicPaymentViewListener dynamicPaymentListener;
    /**
     * Holds the one payment section currently expanded, so that opening another section can
     * collapse it.
     */
    private DynamicPaymentView expandedPaymentView = null;

    /**
     * Set by the processing-state methods. updateSuspendedState reads it so it does not bring back
     * the top-up button while a transaction is pending.
     */
    private boolean isProcessing = false;
    /**
     * Holds only the debits that filterAutoDebits kept. It stays null until the base fragment
     * delivers the first list.
     */
    private List<UpcomingAutoDebit> upcomingAutoDebits;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_ayosaldo, container, false);
        // Also set in onAttach. This cast fails with ClassCastException if the host activity is
        // not a BaseActivity.
        baseActivity = (BaseActivity) getActivity();
        initViews(view);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The view fields are already bound by now. The payment listener is added only after the
        // first render from stored preferences.
        setupContent();
        PaymentDataManager.getInstance().addListener(this);
    }

    private void initViews(View view) {
        initToolbarViews(view);
        initScrollViews(view);
        initTopUpViews(view);
        initTrustViews(view);
        initEkycViews(view);
        initUpgradeStatusView(view);
        initHistoryViews(view);
        initBankAnnouncementViews(view);
        initAutoDebitViews(view);

    }

    private void initAutoDebitViews(View view) {
        autoDebitRecycler = view.findViewById(R.id.rv_upcoming_auto_debits);
        autoDebitCard = view.findViewById(R.id.card_upcoming_debits);
        autoDebitTitle = view.findViewById(R.id.tv_title_auto_debit);
        // The upcoming list's heading opens the screen that turns each auto-debit off and on.
        autoDebitTitle.setOnClickListener(v -> startActivity(new Intent(baseActivity, AutoDebitOnOffActivity.class)));
        // The divider is built from the application context, so it does not hold onto the
        // activity.
        DividerDecoration dividerDecoration = new DividerDecoration.Builder(AppController.getInstance())
                .setHeightRes(R.dimen.screen_dimen_one)
                .setColorRes(R.color.divider_light_gray)
                .build();
        autoDebitRecycler.addItemDecoration(dividerDecoration);
        LinearLayoutManager layoutManager = new LinearLayoutManager(baseActivity);
        // The value 1 is LinearLayoutManager.VERTICAL, so the list scrolls top to bottom.
        layoutManager.setOrientation(1);
        layoutManager.scrollToPosition(0);
        autoDebitRecycler.setLayoutManager(layoutManager);
    }

    private void initScrollViews(View view) {
        scrollContainer = view.findViewById(R.id.ncv_main_container_ayosaldo_fragment);
    }

    private void initToolbarViews(View view) {
        toolbarTitle = view.findViewById(R.id.ctv_title_toolbar_home_activity_fragments);
        haloChatText = view.findViewById(R.id.tv_halo_chat_customer_support);
        appBarLayout = view.findViewById(R.id.tabanim_appbar);
        View freshChat = view.findViewById(R.id.frml_chat_customer_support_home_fragments);
        // Taps on the chat entry go to onClick, which opens the same chat screen as the contact
        // button.
        freshChat.setOnClickListener(this);
    }

    private void initTopUpViews(View view) {
        processingLayout = view.findViewById(R.id.ll_processing_top_up_detail_profile);
        processingLoader = view.findViewById(R.id.iv_processing_transaction_loader);
        ayosaldoInfoContainer = view.findViewById(R.id.rl_ayosaldo_info_ayosaldo_card);
        suspendedLock = view.findViewById(R.id.iv_ayosaldo_suspended_lock);
        ayosaldoIcon = view.findViewById(R.id.ayosaldo_icon_ayosaldo_card);
        balanceText = view.findViewById(R.id.tv_balance_ayosaldo_card);
        lastTopUpText = view.findViewById(R.id.tv_last_top_up_info_ayosaldo_card);
        setPasscodeText = view.findViewById(R.id.tv_set_passcode_ayosaldo_card);
        ayosaldoLabel = view.findViewById(R.id.tv_ayosaldo_label);
        topUpButton = view.findViewById(R.id.btn_top_up_ayosaldo_card);
        transactionDetailButton = view.findViewById(R.id.btn_transaction_detail_ayosaldo_card);
        contactCsButton = view.findViewById(R.id.btn_contact_cs_ayosaldo_card);

        // All four listeners go to onClick, which dispatches on the view id.
        setPasscodeText.setOnClickListener(this);
        topUpButton.setOnClickListener(this);
        transactionDetailButton.setOnClickListener(this);
        contactCsButton.setOnClickListener(this);
    }

    private void initHistoryViews(View view) {
        historyView = view.findViewById(R.id.history_view_ayosaldo);
        historyCard = view.findViewById(R.id.history_view_card_ayosaldo);
        bottomTitle = view.findViewById(R.id.tv_bottom_container_title_ayosaldo);
        dynamicPaymentContainer = view.findViewById(R.id.ll_dynamic_payment_container);
        topUpHintText = view.findViewById(R.id.tv_cara_topup_ayosaldo);
        dynamicPaymentCard = view.findViewById(R.id.dynamic_payment_card_ayosaldo);

        CustomTextView viewAllText = view.findViewById(R.id.tv_view_all_transactions_ayosaldo);
        viewAllText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAllTransactions();
            }
        });
    }

    private void initBankAnnouncementViews(View view) {
        bankIndonesiaIcon = view.findViewById(R.id.bank_indonesia_ayosaldo_icon);
        bankAnnouncementMsg = view.findViewById(R.id.tv_ayosaldo_bank_announcement_msg);
        bankAnnouncementLayout = view.findViewById(R.id.layout_ayosaldo_bank_announcement);
        // Tapping the bank notice makes a network request first. See openCashOut.
        bankAnnouncementLayout.setOnClickListener(v -> openCashOut());
    }

    /**
     * Reads last top-up data without null checks. The only caller, updateBalanceSection, calls it
     * after confirming the data exists and the amount is above zero. The result is the formatted
     * amount, a comma and a space, then the relative-days text.
     */
    private String getLastTopUpInfo() {
        return AyoUtils.formatLongAmount(AppPreferences.getUserData().getLastTopUpData().getAmount()) + ", " +
                TimeUtils.getRelativeDaysAgo(AppPreferences.getUserData().getLastTopUpData().getDate());
    }

    private void initTrustViews(View view) {
        trustIcon = view.findViewById(R.id.icon_build_trust);
        trustContainer = view.findViewById(R.id.ayosaldo_build_trust_container);
        trustMessage = view.findViewById(R.id.tv_build_trust_message);
    }

    private void initEkycViews(View view) {
        ekycInfoCard = view.findViewById(R.id.card_ekyc_info_continer);
        upgradeView = view.findViewById(R.id.upgrade_ayosaldo_view);
        ekycStatusIcon = view.findViewById(R.id.ctv_ekyc_status_step_two_icon);
        maxLimitText = view.findViewById(R.id.ctv_ayosaldo_max_limit_ayosaldo_card);
        suspendedStatusText = view.findViewById(R.id.ctv_suspended_status_ayosaldo);
    }

    private void initUpgradeStatusView(View view) {
        upgradeStatusView = view.findViewById(R.id.upgrade_ayosaldo_status_view);
    }

    /**
     * Order matters here. hideLastTopUpInfo reads the visibilities that updateBalanceSection and
     * updateEkycLimit set. updateSuspendedState runs after the balance section so its greyed
     * colours and hidden views win.
     */
    private void setupContent() {
        setupToolbar();
        updateBalanceSection();
        updateTrustSection();
        updateEkycSection();
        updateEkycLimit();
        updateProcessingState();
        // Half a second after setup, the stored payment data is rendered again and a BREAKDOWN
        // history fetch is started.
        new Handler().postDelayed(this::reloadBalanceAndHistory, 500);
        renderPaymentData(AppPreferences.getPaymentData());
        hideLastTopUpInfo();
        updateSuspendedState();
        updateBankAnnouncement();
        // On first setup no auto-debit list has arrived yet, so this normally hides the card and
        // its title.
        updateAutoDebitList();
    }

    private void reloadBalanceAndHistory() {
        renderPaymentData(AppPreferences.getPaymentData());
        HistoryManager.getInstance().fetchHistory(HistoryManager.HistoryFilter.BREAKDOWN);
    }

    private void updateAutoDebitList() {
        // A new adapter is created on every call rather than updating the old one. A null or empty
        // list hides both the card and the heading.
        if (upcomingAutoDebits != null && upcomingAutoDebits.size() > 0) {
            upcomingAutoDebitAdapter = new UpcomingAutoDebitAdapter(baseActivity, upcomingAutoDebits, (autoDebit, navigateToHistory) -> onAutoDebitClicked(autoDebit, navigateToHistory), false);
            autoDebitRecycler.setAdapter(upcomingAutoDebitAdapter);
            autoDebitCard.setVisibility(View.VISIBLE);
            autoDebitTitle.setVisibility(View.VISIBLE);

        } else {
            autoDebitTitle.setVisibility(View.GONE);
            autoDebitCard.setVisibility(View.GONE);
        }
    }

    private static void onAutoDebitClicked(UpcomingAutoDebit autoDebit, boolean navigateToHistory) {
        // Clicks on upcoming auto debits are ignored on this screen
    }

    /**
     * The bank notice leads to cash out: cashoutInfo gives the CashOutData the screen starts with.
     */
    private void openCashOut() {
        // The progress indicator is shown before the request, and each callback hides it again.
        baseActivity.showProgress(null);
        new CashOutInfoRequest(new ResponseListener<CashOutResponse>() {
            @Override
            public void onSuccessfulResponse(CashOutResponse response) {
                baseActivity.hideProgress();
                // A screen left before the answer opens nothing.
                if (getActivity() == null)
                    return;
                // The cash-out data travels to CashOutActivity under the simple class name of
                // CashOutData as the extra key.
                startActivity(new Intent(baseActivity, CashOutActivity.class).putExtra(CashOutData.class.getSimpleName(), response.getData()));
            }

            @Override
            public void onErrorResponse(int statusCode, ErrorVo errorVo) {
                baseActivity.hideProgress();
                // If the activity's container view cannot be found, the error is dropped without a
                // message.
                showErrorSnackbar(errorVo.getMessage());
            }
        }).execute();
    }

    public void updateBankAnnouncement() {
        // The method is public and can be called before the view exists or after it is destroyed,
        // so it returns without touching the views.
        if (getView() == null || baseActivity == null) {
            return;
        }
        // The chain of preference getters is not null-checked here.
        ModuleContent moduleContent = AppPreferences.getBaseExtraData().getExtraData().getModuleContent();

        // A null or empty announcement text hides the whole notice, icon included.
        if (!TextUtils.isEmpty(moduleContent.getBankAnnouncementText())) {
            bankAnnouncementLayout.setVisibility(View.VISIBLE);
            bankAnnouncementMsg.setText(moduleContent.getBankAnnouncementText());
            bankIndonesiaIcon.setImageUrl(moduleContent.getBankAnnouncementIcon());
        } else {
            bankAnnouncementLayout.setVisibility(View.GONE);
        }
    }

    private void setupToolbar() {
        ModuleStatus moduleStatus = AppPreferences.getBaseExtraData().getExtraData().getModuleStatus();
        toolbarTitle.setText(getString(R.string.ayosaldo_fragment_toolbar_title));
        // The module flag controls only the "halo" label. The chat entry stays clickable either
        // way.
        if (moduleStatus.shouldEnableFreshChat()) {
            haloChatText.setVisibility(View.VISIBLE);
        } else {
            haloChatText.setVisibility(View.GONE);
        }

    }

    private void updateBalanceSection() {
        User user = AppPreferences.getUserData();
        // With no user data, the info container's visibility is left as it is, and only the last
        // top-up line is hidden.
        if (user != null) {
            ayosaldoInfoContainer.setVisibility(View.VISIBLE);
            balanceText.setText(AyoUtils.formatCurrency(user.getWalletAmount()));

            // A missing last top-up or an amount of zero or less leaves the line INVISIBLE, which
            // keeps its space. hideLastTopUpInfo may later change it to GONE.
            if (user.getLastTopUpData() != null && user.getLastTopUpData().getAmount() > 0) {
                lastTopUpText.setVisibility(View.VISIBLE);
                lastTopUpText.setText(String.format(getString(R.string.last_top_up_info), getLastTopUpInfo()));
            } else {
                lastTopUpText.setVisibility(View.INVISIBLE);
            }

            // NONE gets the "set passcode" label. Every other passcode state gets the settings
            // label.
            if (user.getPassCodeState() == WalletPassCodeState.NONE) {
                setPasscodeText.setText(getString(R.string.set_passcode));
            } else {
                setPasscodeText.setText(getString(R.string.settings_passcode));
            }
        } else {
            lastTopUpText.setVisibility(View.INVISIBLE);
        }
        // The loader GIF is loaded even when there is no user data, so the processing box always
        // has its spinner.
        com.bumptech.glide.Glide.with(AppController.getInstance()).load(R.mipmap.spin_loader).asGif().into(processingLoader);
    }

    /**
     * Updates only the balance text and leaves the other balance-card views alone.
     */
    public void updateBalance() {
        if (getView() == null || AppPreferences.getUserData() == null)
            return;

        String balance = AyoUtils.formatCurrency(AppPreferences.getUserData().getWalletAmount());
        balanceText.setText(balance);
    }

    public void updateTrustSection() {
        if (getView() == null) {
            return;
        }

        // The trust text and icon come from the TOP_UP_RENTEBEX recharge category data.
        AyoCategory categoryData = RechargeCategory.TOP_UP_RENTEBEX.getCategoryData();

        if (TextUtils.isEmpty(categoryData.getTrustText())) {
            trustContainer.setVisibility(View.GONE);
        } else {
            trustContainer.setVisibility(View.VISIBLE);
            trustMessage.setHtmlText(categoryData.getTrustText());
            // The trim check also rejects an icon value made only of spaces, for example "  ",
            // which TextUtils.isEmpty accepts.
            if (!TextUtils.isEmpty(categoryData.getTrustIcon()) && categoryData.getTrustIcon().trim().length() != 0) {
                trustIcon.setImageUrl(categoryData.getTrustIcon());
            } else {
                trustIcon.setVisibility(View.GONE);
            }
        }
    }

    public void updateEkycSection() {
        if (getView() == null) {
            return;
        }

        // Any exception from reading preferences is reported to Crashlytics and the eKYC card is
        // hidden, so a bad preference never blocks the screen.
        try {
            EKYCStatus ekycStatus = null;

            if (AppPreferences.getUserData() != null) {
                ekycStatus = AppPreferences.getUserData().getUserEKYCData();
            }

            EkycModuleStatus ekycModuleStaus = AppPreferences.getBaseExtraData().getExtraData().getEKYCModuleStaus();

            // The card appears only when the user has a non-empty eKYC status, the module status
            // exists and is active, and the status is not "approved" in any letter case.
            if (ekycStatus != null && !TextUtils.isEmpty(ekycStatus.getStatus()) && ekycModuleStaus != null && ekycModuleStaus.isActive()) {
                if (!ekycStatus.getStatus().equalsIgnoreCase("approved")) {
                    ekycInfoCard.setVisibility(View.VISIBLE);
                    upgradeView.setupData();
                    upgradeStatusView.setupData();
                } else {
                    ekycInfoCard.setVisibility(View.GONE);
                }
            } else {
                ekycInfoCard.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
            ekycInfoCard.setVisibility(View.GONE);
        }
    }

    public void updateEkycLimit() {
        if (getView() == null) {
            return;
        }
        // Suspended users get no limit information. updateSuspendedState hides these views for
        // them.
        if (AppPreferences.getUserData() != null && !AppPreferences.getUserData().isUserAyosaldoSuspended()) {
            EKYCStatus ekycStatus = null;
            EkycModuleStatus ekycModuleStaus = AppPreferences.getBaseExtraData().getExtraData().getEKYCModuleStaus();

            if (AppPreferences.getUserData() != null) {
                ekycStatus = AppPreferences.getUserData().getUserEKYCData();
            }

            // Without a configured top-up-with-KYC amount, neither the icon nor the limit text is
            // changed.
            if (ekycStatus != null && !TextUtils.isEmpty(ekycStatus.getStatus()) && ekycModuleStaus != null && !TextUtils.isEmpty(ekycModuleStaus.getTopupWithKYC())) {
                if (ekycStatus.getStatus().equalsIgnoreCase("approved")) {
                    ekycStatusIcon.setVisibility(View.VISIBLE);
                    maxLimitText.setVisibility(View.VISIBLE);
                    // The configured amount is formatted as currency and placed into the
                    // ekyc_limit_upgraded template.
                    maxLimitText.setText(String.format(getResources().getString(R.string.ekyc_limit_upgraded), AyoUtils.formatCurrency(ekycModuleStaus.getTopupWithKYC())));
                } else {
                    ekycStatusIcon.setVisibility(View.GONE);
                }
            }
        }
    }

    public void updateSuspendedState() {
        if (getView() != null && AppPreferences.getUserData() != null) {
            if (AppPreferences.getUserData().isUserAyosaldoSuspended()) {

                // The suspension detail is looked up by the top-up category code. Without an entry
                // the method returns and the card stays unchanged, even though the user is flagged
                // as suspended.
                SuspendedModule suspendedModule = AppPreferences.getUserData().getSuspendedModuleHashMap().get(RechargeCategory.TOP_UP_RENTEBEX.getCode());

                if (suspendedModule == null) {
                    return;
                }
                // The suspension description has its unicode escapes decoded and is shown as HTML
                // in the last top-up line.
                lastTopUpText.setHtmlText(AyoUtils.decodeUnicodeEscapes(suspendedModule.getDescription()));
                topUpButton.setEnabled(false);
                ayosaldoLabel.setTextColor(ContextCompat.getColor(AppController.getInstance(), R.color.gray_999999));
                balanceText.setTextColor(ContextCompat.getColor(AppController.getInstance(), R.color.gray_999999));
                // Together with the grey text colours, the 0.7 alpha dims the card so it reads as
                // inactive.
                ayosaldoIcon.setAlpha(0.7f);
                suspendedStatusText.setTextColor(ContextCompat.getColor(AppController.getInstance(), R.color.gray_999999));
                suspendedStatusText.setVisibility(View.VISIBLE);

                lastTopUpText.setVisibility(View.VISIBLE);
                setPasscodeText.setVisibility(View.GONE);
                ekycStatusIcon.setVisibility(View.GONE);
                maxLimitText.setVisibility(View.GONE);
            } else {
                suspendedStatusText.setVisibility(View.GONE);
                // A lifted suspension gives back what the suspended branch took.
                topUpButton.setEnabled(true);
                ayosaldoLabel.setTextColor(ContextCompat.getColor(AppController.getInstance(), R.color.secondaryHeader));
                balanceText.setTextColor(ContextCompat.getColor(AppController.getInstance(), R.color.primaryHeader));
                ayosaldoIcon.setAlpha(1f);
                lastTopUpText.setTextColor(ContextCompat.getColor(getActivity(), R.color.gray_999999));
                ayosaldoIcon.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.svg_ayosaldo_icon));
                topUpButton.setVisibility(isProcessing ? View.GONE : View.VISIBLE);
                setPasscodeText.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onHistoryUpdated(List<TransactionHistory> history, boolean backgroundUpdate) { }

    /**
     * Merges an incremental history batch into the current list. It does nothing before the
     * initial list exists.
     */
    private void applyTransactionHistories(List<TransactionHistory> history) {
        if (baseActivity == null || transactionHistories == null) {
            return;
        }

        // mergeTransactionHistories takes the new batch first and the current list second. Its
        // result replaces the stored list.
        transactionHistories = mergeTransactionHistories(history, transactionHistories);
        refreshHistory();
    }

    /**
     * An empty or null list hides the history card and its title instead of showing an empty card.
     */
    private void updateHistoryView() {
        if (transactionHistories == null || transactionHistories.size() == 0) {
            historyCard.setVisibility(View.GONE);
            bottomTitle.setVisibility(View.GONE);
        } else {
            historyCard.setVisibility(View.VISIBLE);
            bottomTitle.setVisibility(View.VISIBLE);
            // The TOP_UP filter type limits the bound history to top-up records.
            historyView.bindHistory(baseActivity, HistoryView.HistoryFilterType.TOP_UP, transactionHistories,
                    new HistoryView.HistoryRecordListener() {
                        @Override
                        public void onHistoryRecordClicked(TransactionHistory transaction) {
                            // A tap opens the detail screen only for records that report a detail
                            // view. Other taps do nothing.
                            if (transaction.hasDetailView()) {
                                openTransactionDetail(transaction.getOrderNumber());
                            }
                        }
                    });
        }
    }

    /**
     * Any non-empty stored order number counts as a pending top-up.
     */
    private void updateProcessingState() {
        String lastPendingTransactionOrderNumber = AppPreferences.getLastPendingTransactionOrderNumber();
        if (!TextUtils.isEmpty(lastPendingTransactionOrderNumber)) {
            showProcessingState();
        } else {
            hideProcessingState();
        }
    }

    /**
     * Checks the pending order number again itself, so a call when nothing is pending switches the
     * card back to its normal state.
     */
    public void showProcessingState() {
        try {
            if (!TextUtils.isEmpty(AppPreferences.getLastPendingTransactionOrderNumber())) {
                // Show processing container
                processingLayout.setVisibility(View.VISIBLE);

                // Hide normal container
                ayosaldoInfoContainer.setVisibility(View.GONE);
                topUpButton.setVisibility(View.GONE);
                transactionDetailButton.setVisibility(View.VISIBLE);
                ayosaldoInfoContainer.setClickable(false);
                isProcessing = true;

                // The previous runnable is removed before a new Handler replaces it. Without this,
                // two loops would toggle the same views at once.
                if (processingHandler != null) {
                    processingHandler.removeCallbacks(processingToggleRunnable);
                }

                processingHandler = new Handler();
                processingToggleRunnable = new Runnable() {
                    @Override
                    public void run() {
                        toggleProcessingAnimation();
                    }
                };

                // A delay of 0 starts the first toggle on the next message-loop pass, so
                // processing is shown right away.
                processingHandler.postDelayed(processingToggleRunnable, 0);
            } else {
                processingLayout.setVisibility(View.GONE);
                ayosaldoInfoContainer.setVisibility(View.VISIBLE);
                transactionDetailButton.setVisibility(View.GONE);
                ayosaldoInfoContainer.setClickable(true);
                isProcessing = false;
                // Suspended users keep the top-up button hidden after leaving the processing
                // state.
                if (!AppPreferences.getUserData().isUserAyosaldoSuspended()) {
                    topUpButton.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            Crashlytics.log("nullPointerException");
            Crashlytics.logException(e);
        }
    }

    /**
     * The guard stops the loop for good once the view is gone, because the runnable is not posted
     * again. Trace: first call, with expanded false, slides processing in and repeats after 4000
     * ms. The next call shows the balance and repeats after 2000 ms.
     */
    private void toggleProcessingAnimation() {
        if (baseActivity == null || getView() == null) {
            return;
        }

        long duration = 300;

        if (!isProcessingExpanded) {
            // Show processing info
            isProcessingExpanded = true;
            ayosaldoInfoContainer.animate()
                    .alpha(1)
                    .translationY(-ayosaldoInfoContainer.getHeight())
                    .setDuration(duration);
            processingLayout.setVisibility(View.VISIBLE);
            processingLayout.animate()
                    .alpha(1)
                    .translationY(0)
                    .setDuration(duration);

            processingHandler.postDelayed(processingToggleRunnable, expandDelay);
        } else {
            // Show balance info
            isProcessingExpanded = false;
            ayosaldoInfoContainer.animate()
                    .alpha(1)
                    .translationY(0)
                    .setDuration(duration);
            ayosaldoInfoContainer.setVisibility(View.VISIBLE);
            processingLayout.animate()
                    .alpha(0)
                    .translationY(processingLayout.getHeight())
                    .setDuration(duration);

            processingHandler.postDelayed(processingToggleRunnable, collapseDelay);
        }
    }

    public void hideProcessingState() {
        if (baseActivity == null || getView() == null) {
            return;
        }
        // The loop may have left the balance card shifted up, so it is animated back to
        // translation 0 after the callbacks are removed.
        if (processingHandler != null) {
            processingHandler.removeCallbacks(processingToggleRunnable);
            ayosaldoInfoContainer.animate()
                    .alpha(1)
                    .translationY(0)
                    .setDuration(300);
        }

        processingLayout.setVisibility(View.GONE);
        ayosaldoInfoContainer.setVisibility(View.VISIBLE);
        transactionDetailButton.setVisibility(View.GONE);
        ayosaldoInfoContainer.setClickable(true);
        isProcessing = false;
        // As in showProcessingState, the top-up button comes back only for users who are not
        // suspended.
        if (!AppPreferences.getUserData().isUserAyosaldoSuspended()) {
            topUpButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_contact_cs_ayosaldo_card:
            case R.id.frml_chat_customer_support_home_fragments:
                FreshchatSupport.getInstance().openChatScreen(true, getActivity());
                break;

            case R.id.btn_top_up_ayosaldo_card:
            case R.id.ll_ayosaldo_details_container_ayosaldo_card:
                // A debounced tap is dropped, which stops a double tap from opening the top-up
                // screen twice.
                if (AyoUtils.isDebounced()) {
                    break;
                }
                // When payment data is missing or recharge data is not ready, the user sees a
                // server error and a fresh fetch is started. The tap does nothing more.
                if (AppPreferences.getPaymentData() == null || !AppPreferences.shouldGetRechargeData()) {
                    showErrorSnackbar(getString(R.string.server_error));
                    PaymentDataManager.getInstance().fetchPaymentData("dynamicPaymentData", null);
                    break;
                }
                // Suspended users are ignored silently here. updateSuspendedState has already
                // disabled the button for them.
                if (AppPreferences.getUserData().isUserAyosaldoSuspended()) {
                    break;
                }
                openTopUpScreen(null);
                break;

            case R.id.btn_transaction_detail_ayosaldo_card:
                // Opens the detail screen for the order number that drives the processing state.
                openTransactionDetail(AppPreferences.getLastPendingTransactionOrderNumber());
                break;

            case R.id.tv_set_passcode_ayosaldo_card:
                openPasscodeSetup();
                break;
        }
    }

    private void showErrorSnackbar(String message) {
        // Looks up the container and returns early if it is missing, so SnackbarHelper is never
        // handed a null view.
        View container = getActivity() != null ? getActivity().findViewById(R.id.container) : null;
        if (container == null) {
            return;
        }

        SnackbarHelper.show(
                getActivity().findViewById(R.id.container),
                message,
                getResources().getString(R.string.okay),
                null);
    }

    @Override
    protected void loadHistory(List<TransactionHistory> transactionHistories, boolean update) {
        // Updates merge into the existing list. A full load instead runs HistoryProcessor on the
        // thread pool, with null replaced by an empty list. Its callback stores the result, passes
        // it to the base through setTransactionHistories, and redraws.
        if (update) {
            applyTransactionHistories(transactionHistories);
        } else {
            (new HistoryProcessor(transactionHistories == null ? new ArrayList<>() : transactionHistories, false, new TransactionHistoryListener() {
                @Override
                public void onDataProcessed(ArrayList<TransactionHistory> processedTransactions) {
                    AyosaldoFragment.this.transactionHistories = processedTransactions;
                    setTransactionHistories(AyosaldoFragment.this.transactionHistories);
                    refreshHistory();
                }
            })).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    private void refreshHistory() {
        if (baseActivity == null && getView() == null) {
            return;
        }

        updateHistoryView();
    }

    @Override
    protected void loadUpcomingAutoDebits(List<UpcomingAutoDebit> autoDebits, boolean update) {
        // Only the filtered debits are kept, and the list view is rebuilt from them.
        upcomingAutoDebits = filterAutoDebits(autoDebits);
        updateAutoDebitList();
    }

    /**
     * Keeps debits that are opted in and have a bill amount above zero. For example, an opted-in
     * debit of 0 is dropped.
     */
    private List<UpcomingAutoDebit> filterAutoDebits(List<UpcomingAutoDebit> autoDebits) {
        List<UpcomingAutoDebit> filteredAutoDebits = new ArrayList<>();

        for (UpcomingAutoDebit debit: autoDebits) {
            if (debit.getOptStatus() && debit.getBillAmount() > 0) {
                filteredAutoDebits.add(debit);
            }
        }

        return filteredAutoDebits;
    }

    @TargetApi(23)
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any Activity is cast to BaseActivity, so another host type would throw here.
        if (context instanceof Activity) {
            baseActivity = (BaseActivity) context;
        }

        // This listener is paired with the removal in onDetach, so user updates stop once the
        // fragment leaves its host.
        UserDataManager.getInstance().addListener(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        PaymentDataManager.getInstance().removeListener(this);
        UserDataManager.getInstance().removeListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        PaymentDataManager.getInstance().removeListener(this);
    }

    private void renderPaymentData(PaymentData paymentData) {
        // The method returns only when both the view and the activity are missing.
        if (getView() == null && getActivity() == null) {
            return;
        }
        try {
            if (paymentData != null) {
                // Old section views are cleared first, so repeated renders do not stack duplicate
                // sections.
                dynamicPaymentContainer.removeAllViews();
                // Each render creates a new accordion listener, which the new section views
                // receive.
                createPaymentListener();
                if (paymentData.getSections().size() > 0) {
                    topUpHintText.setVisibility(View.VISIBLE);
                    dynamicPaymentCard.setVisibility(View.VISIBLE);
                    int position = 0;
                    for (Section section : paymentData.getSections()) {
                        // Sections without channels or steps are skipped, and position counts only
                        // the views actually added. For sections A (complete), B (no channels) and
                        // C (complete), A gets 0 and C gets 1.
                        if (section.getChannels().size() > 0 && section.getInstructions().getSteps().size() > 0) {
                            DynamicPaymentView paymentView = new DynamicPaymentView(getActivity(), dynamicPaymentListener);
                            paymentView.setUpData(section, position, getActivity());
                            dynamicPaymentContainer.addView(paymentView);
                            position++;
                        }
                    }
                } else {
                    topUpHintText.setVisibility(View.GONE);
                    dynamicPaymentCard.setVisibility(View.GONE);
                }
            } else {
                topUpHintText.setVisibility(View.GONE);
                dynamicPaymentCard.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    private void hideLastTopUpInfo() {
        // When there is no last top-up but the upgraded limit is showing, the empty line is
        // changed from INVISIBLE to GONE so it stops taking space.
        if (lastTopUpText.getVisibility() == View.INVISIBLE && maxLimitText.getVisibility() == View.VISIBLE) {
            lastTopUpText.setVisibility(View.GONE);
        }
    }

    public void scrollToTop() {
        if (scrollContainer != null) {
            // Posting the scroll lets any pending layout finish first. The app bar is then
            // expanded so the toolbar shows again at the top.
            scrollContainer.post(new Runnable() {
                @Override
                public void run() {
                    scrollContainer.fullScroll(View.FOCUS_UP);
                    scrollContainer.scrollTo(0, 0);
                    appBarLayout.setExpanded(true);
                }
            });
        }
    }

    private void createPaymentListener() {
        // Keeps only one section open at a time. Trace: A expands and is remembered. Then B
        // expands, so A collapses and B is remembered.
        dynamicPaymentListener = new DynamicPaymentViewListener() {
            @Override
            public void onViewExpanded(DynamicPaymentView dynamicPaymentView) {
                if (expandedPaymentView == null) {
                    expandedPaymentView = dynamicPaymentView;
                }
                if (expandedPaymentView != dynamicPaymentView && dynamicPaymentView != null) {
                    expandedPaymentView.collapse();
                    expandedPaymentView = dynamicPaymentView;
                }
            }

            @Override
            public void onViewCollapsed(DynamicPaymentView dynamicPaymentView) {
            }
        };
    }

    @Override
    public void onPaymentDataUpdated(PaymentData paymentData) {
        // A null update keeps the stored data. Either way, the screen is redrawn from preferences.
        if (paymentData != null) {
            AppPreferences.setPaymentData(paymentData);
        }
        renderPaymentData(AppPreferences.getPaymentData());
    }

    @Override
    public void onRechargeDataUpdate(boolean success) {
        // The trust section is redrawn whatever the outcome of the recharge update.
        updateTrustSection();
    }

    @Override
    public void onUserDataUpdate(User userData) {
        // updateSuspendedState runs last, so its suspended styling overrides what the balance and
        // eKYC methods just set.
        updateBalance();
        updateBalanceSection();
        updateEkycLimit();
        updateEkycSection();
        updateSuspendedState();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // The flag is cleared before fetching, so a refresh that is due runs once on the next time
        // the screen is shown, not on every show.
        if (!hidden && shouldRefreshHistory) {
            shouldRefreshHistory = false;
            HistoryManager.getInstance().fetchHistory(HistoryManager.HistoryFilter.BREAKDOWN);
        }
    }

    public void setSource(String source) {
        // Stores the value in the source field that this fragment inherits.
        this.source = source;
    }
}
