/*
 * Drives the checkout screen where the user picks how to pay for a transaction, building on
 * payment and channel state kept by BasePaymentSelectionActivity. When payment data arrives, the
 * screen rebuilds one section view per configured section, shows price and savings, and decides
 * whether the wallet, split payment or a zero-price confirm button applies. It then fades the
 * options in over a loading spinner. A chosen channel goes through extra steps such as bank pick,
 * pending check, name prompt, location pick or PIN verification before submitPayment runs. Those
 * steps return through onActivityResult request codes or a PIN broadcast, and all of them share
 * selectedChannel. Retail and virtual-account payments cover the list with a processing view that
 * blocks Back until onPaymentFinished hides it.
 */
package com.rentebex.view.activity.payment;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.rentebex.R;
import com.rentebex.analytics2.AnalyticsTracker;
import com.rentebex.controller.activityresult.ActivityResultHandler;
import com.rentebex.controller.broadcast.PinVerifiedBroadcastReciever;
import com.rentebex.controller.payment.RequestController;
import com.rentebex.enums.PaymentChannelType;
import com.rentebex.enums.RechargeCategory;
import com.rentebex.enums.SelectionType;
import com.rentebex.model.RechargeResponse;
import com.rentebex.model.jne.JneLocation;
import com.rentebex.model.others.extradata.Bank;
import com.rentebex.model.payment.PaymentDetailData;
import com.rentebex.model.payment.firebase.Channel;
import com.rentebex.model.payment.firebase.Section;
import com.rentebex.model.promocode.PromoCodeResponse;
import com.rentebex.utils.AyoUtils;
import com.rentebex.utils.DebugLogger;
import com.rentebex.utils.DeviceUtils;
import com.rentebex.utils.AppPreferences;
import com.rentebex.view.activity.HomeActivity;
import com.rentebex.view.activity.product.SelectSingleItemActivity;
import com.rentebex.view.payment.PaymentSectionView;
import com.rentebex.view.widgets.ProgressWheel;
import com.rentebex.view.widgets.SnackbarHelper;
import com.rentebex.view.widgets.linearlayout.PromoCodeView;
import com.rentebex.view.widgets.linearlayout.SplitPaymentView;
import com.rentebex.view.widgets.linearlayout.TransactionDetailView;
import com.rentebex.view.widgets.others.AyoUntungCard;
import com.rentebex.view.widgets.textview.CustomTextView;
import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * Receives channel picks from each PaymentSectionView and split toggles from SplitPaymentView,
 * turning them into submission steps in the base class.
 */
public class PaymentSelectionActivity extends BasePaymentSelectionActivity implements PaymentSectionView.OnChannelSelectedListener, SplitPaymentView.SplitPaymentListener {

    private TransactionDetailView transactionDetailView;
    private SplitPaymentView splitPaymentView;
    private PromoCodeView promoCodeView;

    private Button confirmButton;
    private LinearLayout paymentSectionContainer;
    private RelativeLayout referralTutorialContainer;
    private ProgressWheel progressWheel;
    private AyoUntungCard ayoUntungCard;
    private LinearLayout paymentOptionsContainer;
    private RelativeLayout progressWheelContainer;

    /**
     * For showing the processing view, in case of Retail
     */
    private RelativeLayout alfamartProcessingContainer;

    /**
     * An instance of {@link PinVerifiedBroadcastReciever} used
     * for registering the receiver and listening for the
     * broadcast.
     */
    private PinVerifiedBroadcastReciever pinVerifiedReceiver;

    /**
     * Will be {@code true} if alfamart processing view
     * is shown.
     */
    private boolean isProcessing;
    /**
     * Label inside the processing container, set to the per-channel wait message in
     * showProcessing.
     */
    private CustomTextView statusText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before initViews, because every init step looks views up with
        // findViewById.
        setContentView(R.layout.activity_payment_selection);
        initViews();
    }

    @Override
    protected void onPaymentLoaded() {
        // Payment data can arrive after the screen is gone, so a destroyed activity skips the view
        // rebuild. isDestroyed exists only from API 17, so older devices always refresh.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && this.isDestroyed()) {
            return;
        }

        refreshPaymentView();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // When the stored transaction's biller differs from the one this screen was built for, the
        // whole screen is rebuilt for the new transaction. Only then is the new intent checked as
        // a deep link.
        super.onNewIntent(intent);
        // Recreate when the stored transaction belongs to another biller
        if (transactionData != null && !(transactionData.getNetwork().getBillerId()
                .equalsIgnoreCase(AppPreferences.getTransactionData().getNetwork().getBillerId()))) {
            recreate();
        }
        handleMidtransDeeplink(intent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Keeps the last order id and the chosen channel across process death. Gson writes a null
        // channel as the text "null", which reads back as null in onRestoreInstanceState.
        outState.putString("orderId", AppPreferences.getLastOrderId());

        Gson gson = new Gson();
        outState.putString(Channel.class.getSimpleName(), gson.toJson(selectedChannel));
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            // A missing key restores an empty order id rather than null.
            AppPreferences.setLastOrderId(savedInstanceState.getString("orderId", ""));

            Gson gson = new Gson();
            // selectedChannel must be back before result codes such as 1044 or 1032 arrive,
            // because those branches submit with it.
            selectedChannel = gson.fromJson(savedInstanceState.getString(Channel.class.getSimpleName()), Channel.class);
        }
    }


    @Override
    public void onBackPressed() {
        // Back does nothing while the processing view is up, so the user can't leave
        // mid-generation of a payment code.
        if (isProcessing) return;
        super.onBackPressed();
        // Code 1004 is dispatched only when the base class has marked a payment as requested, and
        // only after the screen has started finishing.
        if (paymentRequested) {
            ActivityResultHandler.getInstance().dispatchResult(1004, null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // PIN entered
            case 1044:

                if (resultCode == RESULT_OK) {
                    // Both extras go straight to submitPayment on the restored or current
                    // selectedChannel; a cancelled PIN screen submits nothing.
                    String pin = data.getStringExtra("pin");
                    String biom = data.getStringExtra("biom");
                    submitPayment(selectedChannel, pin, biom);
                }
                break;

            // Recharge result
            case 1021:
                // A result with no data still goes to handleRechargeResponse as null, which then
                // asks the server for the recharge status instead.
                RechargeResponse rechargeResponse = null;
                if (data != null) {
                    rechargeResponse = data.getParcelableExtra("BRIePAYRechargeResponse");
                }
                handleRechargeResponse(rechargeResponse);
                break;

            // Payment screen result
            case 1005:
                if (resultCode == RESULT_OK) {
                    // The status is checked only on success, but the analytics event always fires,
                    // carrying the success flag, for example false after a cancel.
                    checkRechargeStatus(false, false);
                }
                AnalyticsTracker.getInstance().sendPaymentEvent(selectedChannel.getPaymentChannelType().getPaymentType(),
                        resultCode == RESULT_OK);
                break;

            // Payment cancel form
            case 1043:
                if (resultCode == RESULT_CANCELED && data != null) {
                    if (data.getBooleanExtra("should_cancel", false)) {
                        // The wallet balance is refreshed with the change-payment-mode reason only
                        // when the cancel form returned should_cancel true.
                        refreshWalletBalance(getString(R.string.payment_option_cancel_reason_user_change_payment_mode));
                    }
                }
                break;

            // Other bank selected
            case 1032:
                if (resultCode == RESULT_OK) {
                    Gson gson = new Gson();
                    Bank bank = gson.fromJson(data.getStringExtra("selected_item"), Bank.class);
                    // The bank id is kept as a string in the base class field fromBankId. The flow
                    // then continues as for any channel: a pending-transaction check first when
                    // the channel asks for it, otherwise straight on.
                    fromBankId = String.valueOf(bank.getId());

                    if (selectedChannel.isCheckPendingTransaction()) {
                        requestPendingTransaction(selectedChannel, isSplitPaymentActive());
                    } else {
                        proceedWithChannel(selectedChannel);
                    }
                }
                break;

            // JNE location selected
            case 1023:
                if (resultCode == RESULT_OK) {
                    String locationJson = data.getStringExtra(JneLocation.class.getSimpleName());
                    Gson gson = new Gson();
                    JneLocation jneLocation = gson.fromJson(locationJson, JneLocation.class);

                    // A location that fails to parse leaves the earlier location and stops the
                    // flow here. A parsed one is stored on the activity before the channel
                    // proceeds.
                    if (jneLocation != null) {
                        this.jneLocation = jneLocation;
                        proceedWithChannel(selectedChannel);
                    }
                }
                break;
        }
    }

    private void initViews() {
        // Each step only looks up and wires views. The PIN receiver is created here but registered
        // later, only when a channel needs PIN verification.
        initTransactionViews();
        initSectionViews();
        initAlfamartViews();
        initReferralTutorial();
        initProgressAndConfirm();
        initPinReceiver();
        ayoUntungCard = findViewById(R.id.ayc_view_payment);
    }

    private void initProgressAndConfirm() {
        progressWheel = findViewById(R.id.progress_wheel);
        progressWheelContainer = findViewById(R.id.rl_progress_wheel_payment_options);
        // The spinner runs from creation until the fade-in in animatePaymentOptions ends.
        progressWheel.spin();

        confirmButton = findViewById(R.id.btn_confirm_transaction_payment_option);
        paymentOptionsContainer = findViewById(R.id.ll_payment_options_container);
        // The confirm button only becomes visible through hidePaymentSections, when the price is
        // zero. It always pays with the wallet channel, and if none is configured a tap does
        // nothing.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedChannel = channelManager.findChannelByType(PaymentChannelType.WALLET);
                if (selectedChannel != null)
                    submitPayment(selectedChannel, null, "");
            }
        });
    }

    private void initPinReceiver() {
        pinVerifiedReceiver = new PinVerifiedBroadcastReciever();
        // The broadcast path carries the same pin and biom values as result code 1044 and submits
        // on whatever selectedChannel holds when it arrives.
        pinVerifiedReceiver.setCallback(new PinVerifiedBroadcastReciever.PinVerifiedCallback() {
            @Override
            public void onPinVerified(String pin, String biom) {
                submitPayment(selectedChannel, pin, biom);
            }
        });
    }

    private void initAlfamartViews() {
        alfamartProcessingContainer = findViewById(R.id.rl_alfamart_processing_container_payment_options);
        statusText = findViewById(R.id.ctv_please_wait);
    }

    private void initTransactionViews() {
        transactionDetailView = findViewById(R.id.transaction_detail_view_payment_options);
        splitPaymentView = findViewById(R.id.split_payment_view_payment_options);
        promoCodeView = findViewById(R.id.promo_code_view_payment_options);

        // Split toggles reach onSplitPaymentChanged from this point on.
        splitPaymentView.setSplitPaymentListener(this);
    }

    private void initSectionViews() {
        paymentSectionContainer = findViewById(R.id.ll_payment_section_container);
    }

    private void initReferralTutorial() {
        referralTutorialContainer = findViewById(R.id.layout_referral_code_tutorial_container_main);
        CustomTextView applyPromoText = findViewById(R.id.ctv_apply_referral_promo_code_referral_code_tutorial_layout);
        CustomTextView applyCodeText = findViewById(R.id.ctv_apply_code_referral_code_tutorial_layout);

        // One listener serves all three views; onReferralTutorialClick tells them apart by view
        // id.
        View.OnClickListener onClickListener = this::onReferralTutorialClick;
        referralTutorialContainer.setOnClickListener(onClickListener);
        applyPromoText.setOnClickListener(onClickListener);
        applyCodeText.setOnClickListener(onClickListener);
    }

    private void onReferralTutorialClick(View view) {
        switch (view.getId()) {
            // Both apply links mark the tutorial as seen, open the promo flow and dismiss the
            // overlay.
            case R.id.ctv_apply_referral_promo_code_referral_code_tutorial_layout:
            case R.id.ctv_apply_code_referral_code_tutorial_layout:
                AppPreferences.setReferralTutorialShown(true);
                fetchPromoData();
                referralTutorialContainer.setVisibility(View.GONE);
                break;

            // Tapping the overlay itself only dismisses it and marks it seen, without fetching a
            // promo.
            case R.id.layout_referral_code_tutorial_container_main:
                AppPreferences.setReferralTutorialShown(true);
                referralTutorialContainer.setVisibility(View.GONE);
                break;
        }
    }

    private void refreshPaymentView() {
        // Sections are rebuilt first. updateProductDetails then resets the saved amount to 0 with
        // the reward flag true, which also sets isPaymentLocked. Visibility is decided after that,
        // and only then are the options faded in over the spinner.
        populatePaymentSections();
        updateProductDetails(splitPaymentView.isChecked(), 0, true);
        setupReferralTutorial();
        updatePaymentOptionsVisibility();
        animatePaymentOptions();
        applyFlashSalePromo();
        setupAyoUntungCard();
    }

    private void setupAyoUntungCard() {
        // The card view loads with the "Payment" key for every category except AYO_PROGRAM, where
        // it is hidden.
        if (transactionData.getRechargeCategory() != RechargeCategory.AYO_PROGRAM) {
            ayoUntungCard.loadCard("Payment");
        } else {
            ayoUntungCard.setVisibility(View.GONE);
        }
    }

    private void updateProductDetails(boolean splitChecked, long cashBackOrDiscount, boolean isRewardDiscount) {
        // Stores the saved amount in the base class field and pushes price, name and transaction
        // to the detail view. Terms are shown only for GOOGLE_PLAY, and isPaymentLocked follows
        // isRewardDiscount. The split view is then given the full productPrice so it can work out
        // its own remainder.
        this.cashbackOrDiscount = cashBackOrDiscount;
        boolean showTnC = transactionData.getRechargeCategory() == RechargeCategory.GOOGLE_PLAY;
        transactionDetailView.setTransactionData(String.valueOf(productPrice), productName, transactionData, showTnC);
        isPaymentLocked = isRewardDiscount;
        transactionDetailView.updateSavedAmount(cashbackOrDiscount, isRewardDiscount);
        splitPaymentView.setProductPrice(productPrice, splitChecked);
    }

    private void updatePaymentOptionsVisibility() {
        // A zero price shows the wallet confirm button and hides split. Wallet 5000 against price
        // 20000 leaves split visible only if shouldSplitPayment holds, and then also ticked. A
        // zero wallet, or wallet 30000 against price 20000, hides and unticks split.
        if (productPrice == 0L) {
            hidePaymentSections();
            setSplitPaymentVisible(false, false);
        } else if (walletBalance != 0L && walletBalance < productPrice) {
            if (walletBalance < productPrice) {
                // shown, and ticked, only where the payment is split (never for a top-up)
                setSplitPaymentVisible(shouldSplitPayment(), shouldSplitPayment());
            }
        } else {
            setSplitPaymentVisible(false, false);
        }
    }

    private void hidePaymentSections() {
        // Used whenever the amount due is zero: sections vanish and the wallet confirm button
        // takes their place.
        confirmButton.setVisibility(View.VISIBLE);
        paymentSectionContainer.setVisibility(View.GONE);
    }

    private void populatePaymentSections() {
        //<editor-fold desc="Populating the payment sections from the payment data">
        paymentSectionContainer.removeAllViews();
        for (Section paymentSection : paymentData.getSections()) {
            PaymentSectionView paymentSectionView = new PaymentSectionView(this);
            paymentSectionView.setData(this, paymentSection);
            paymentSectionContainer.addView(paymentSectionView);
        }
        //</editor-fold>
    }

    private void setupReferralTutorial() {
        boolean showPromoNow = false;

        // A promo passed in the intent takes priority and skips the tutorial altogether. Otherwise
        // the tutorial appears once, only if not yet seen and the category isn't TOP_UP_RENTEBEX.
        if (!TextUtils.isEmpty(promoFromIntent)) {
            showPromoNow = true;
        } else if (!AppPreferences.isReferralTutorialShown() && transactionData.getRechargeCategory() != RechargeCategory.TOP_UP_RENTEBEX) {
            // The overlay has to wait for layout, because its top padding is the detail view's
            // measured height, which places it just below the details.
            transactionDetailView.getViewTreeObserver()
                    .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            ViewTreeObserver observer = transactionDetailView.getViewTreeObserver();
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                // The listener removes itself on its first call, so padding and
                                // visibility are set only once. The older removal method is used
                                // below API 16.
                                observer.removeOnGlobalLayoutListener(this);
                            } else {
                                observer.removeGlobalOnLayoutListener(this);
                            }

                            final int measuredHeight = transactionDetailView.getMeasuredHeight();

                            // While a flash-sale product is set, the tutorial stays hidden and is
                            // not marked seen, so it can appear on a later visit.
                            if (flashProduct == null) {
                                referralTutorialContainer.setPadding(0, measuredHeight, 0, 0);
                                referralTutorialContainer.setVisibility(View.VISIBLE);
                                AppPreferences.setReferralTutorialShown(true);
                            }
                        }
                    });
        }

        // The promo listener must be in place before a promo from the intent is fetched below.
        setupPromoCode();

        if (showPromoNow) {
            fetchPromoData();
            // The intent promo is cleared after use, so a later refreshPaymentView doesn't fetch
            // it again.
            promoFromIntent = "";
        }
    }

    private void setupPromoCode() {
        // Until isSuccessDone is true, and outside TOP_UP_RENTEBEX, both the payment note and the
        // promo title use the referral text.
        if (!AppPreferences.isSuccessDone() && transactionData.getRechargeCategory() != RechargeCategory.TOP_UP_RENTEBEX) {
            this.paymentNote = getResources().getString(R.string.referral_bonus_tutorial_apply_promocode_or_referral_text);
            promoCodeView.setPromoViewTitleText(getResources().getString(R.string.referral_bonus_tutorial_apply_promocode_or_referral_text));
        }
        promoCodeView.setOnPromoListener(new PromoCodeView.PromoListener() {
            @Override
            public void onPromoRemoved() {
                // Removing a promo goes through the same full reload as an insufficient wallet,
                // which restores the original price and sections.
                PaymentSelectionActivity.this.onWalletInsufficient();
            }

            @Override
            public void onApplyPromo() {
                PaymentSelectionActivity.this.fetchPromoData();
            }
        });
    }

    private void setSplitPaymentVisible(boolean visible, boolean split) {
        // The checked state is applied in both branches, so hiding with split false also unticks
        // the view and isSplitPaymentActive turns false.
        if (visible) {
            splitPaymentView.setVisibility(View.VISIBLE);
            splitPaymentView.setChecked(split);
        } else {
            splitPaymentView.setVisibility(View.GONE);
            splitPaymentView.setChecked(split);
        }
    }

    private void animatePaymentOptions() {
        final Animation fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        final Animation fadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_out);

        // Both fades take 300 ms, so the options appear as the spinner area fades out.
        fadeOutAnimation.setDuration(300L);
        fadeInAnimation.setDuration(300L);

        fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The spinner container is hidden and the spinner stopped only at the end of the
                // fade-in, so there is no blank gap mid-transition.
                paymentOptionsContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                progressWheelContainer.setVisibility(View.GONE);
                progressWheel.stopSpinning();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        paymentOptionsContainer.startAnimation(fadeInAnimation);
        progressWheelContainer.startAnimation(fadeOutAnimation);
        // Visibility is also set at once, so the options are laid out even before the fade-in
        // callback runs.
        paymentOptionsContainer.setVisibility(View.VISIBLE);
    }

    @Override
    protected boolean isSplitPaymentActive() {
        // Split counts only when the box is ticked and the base class's shouldSplitPayment also
        // allows it.
        return splitPaymentView.isChecked() && shouldSplitPayment();
    }

    @Override
    protected void onWalletInsufficient() {
        // Brings back the loading state: animation cleared, alpha forced to 1 and the spinner
        // container raised above the options. A finished fade-out therefore can't keep it hidden
        // or behind.
        paymentOptionsContainer.setVisibility(View.GONE);
        progressWheelContainer.clearAnimation();
        progressWheelContainer.setAlpha(1);
        progressWheelContainer.invalidate();
        progressWheelContainer.bringToFront();
        progressWheel.spin();
        progressWheelContainer.setVisibility(View.VISIBLE);

        // The reload ends in onPaymentLoaded, which rebuilds sections and fades the options in
        // again. Promo fields are cleared so the old discount doesn't carry over.
        loadPaymentData();
        resetPromoState();
        confirmButton.setVisibility(View.GONE);
        paymentSectionContainer.setVisibility(View.VISIBLE);
    }

    private void resetPromoState() {
        // Empty strings, not null, mark that no promo or campaign is active.
        promoCode = "";
        promoCampaign = "";
        promoCodeView.clearPromo();
    }

    //<editor-fold desc="SplitPayment listener implementation">
    @Override
    public void onSplitPaymentChanged(boolean splitEnabled, long amountLeft) {
        // productPrice stays the whole price: submitPayment takes the wallet part off it itself.
        RequestController.getInstance().post(new PaymentDetailData(amountLeft, splitEnabled, null));
    }
    //</editor-fold>

    @Override
    protected void onPromoApplied(PromoCodeResponse promoCodeResponse, String promoCode) {
        // The promo's new price replaces productPrice and must parse as a whole number, or
        // Long.parseLong throws. The price goes out with the promo's excluded channels so
        // listeners can drop those channels.
        promoCodeView.showAppliedPromo(promoCode, promoCodeResponse);
        this.productPrice = Long.parseLong(promoCodeResponse.getNewPrice());
        RequestController.getInstance().post(new PaymentDetailData(productPrice, isSplitPaymentActive(), promoCodeResponse.getExcludedChannels()));

        // A promo of type DISCOUNT, matched ignoring case, passes true as the reward flag, which
        // locks the payment. Any other type passes false.
        updateProductDetails(splitPaymentView.isChecked(),
                promoCodeResponse.getValue(),
                promoCodeResponse.getType().equalsIgnoreCase(PromoCodeResponse.PromoType.DISCOUNT.name()));

        // A promo that brings the price to 0 switches to the wallet confirm button. Any other
        // price shows the sections again.
        if (productPrice == 0) {
            hidePaymentSections();
        } else {
            confirmButton.setVisibility(View.GONE);
            paymentSectionContainer.setVisibility(View.VISIBLE);
        }
    }

    private boolean canProceedWithChannel(Channel channel) {
        PaymentChannelType type = channel.getPaymentChannelType();
        // True only when the type needs both a passcode and a PIN check. Only then does
        // proceedWithChannel go through verification instead of submitting directly.
        return requiresPassCode(type) && requiresPinCheck(type);
    }

    @Override
    protected void proceedWithChannel(Channel channel) {
        PaymentChannelType type = channel.getPaymentChannelType();
        // On the verification path the PIN comes back later, through result 1044 or the receiver,
        // and submission happens there. Otherwise the channel token and wallet phone fill
        // submitPayment's two trailing arguments at once.
        if (canProceedWithChannel(channel)) {
            registerPinReceiver();
            openLoginForVerification();
        } else {
            submitPayment(channel, getChannelToken(type), getWalletUserPhone(type));
        }
        // The chosen-channel event is sent on both paths, before any payment outcome is known.
        AnalyticsTracker.getInstance().sendEvent("Payment",
                "Payment Chosen",
                channel.getEventName());
    }

    @Override
    protected void onPaymentStarted(Channel channel) {
        // Retail counters and virtual-account channels cover the sections with a processing view
        // and their own wait text. Two retail types show it without the slide animation. Every
        // other type gets the base class's generic progress.
        boolean showProcessing = false;
        boolean showAnimation = false;
        String processingText = null;
        PaymentChannelType type = channel.getPaymentChannelType();
        switch (type) {
            case RETAIL_ALFAMART:
            case RETAIL_LAWSON:
            case RETAIL_DANDAN:
                showProcessing = true;
                showAnimation = true;
                processingText = getString(R.string.alfamart_processing_please_wait_label);
                break;

            case RETAIL_AGEN46:
                showProcessing = true;
                showAnimation = true;
                processingText = getString(R.string.agen_cash46_generating_payment_code_label);
                break;

            case AGEN_CASH:
                showProcessing = true;
                showAnimation = true;
                processingText = getString(R.string.agen_cash_generating_payment_code_label);
                break;

            case RETAIL_JNE:
                showProcessing = true;
                processingText = getString(R.string.jne_generating_payment_code_label);
                break;

            case RETAIL_BTPN_WOW:
                showProcessing = true;
                processingText = getString(R.string.btpn_generating_payment_code_label);
                break;

            case VA_BNI:
            case VA_MANDIRI:
            case VA_BRI:
            case VA_BCA:
                showProcessing = true;
                showAnimation = true;
                processingText = getString(R.string.va_generating_payment_code_label);
                break;
        }

        if (showProcessing) {
            showProcessing(processingText, showAnimation);
        } else {
            showProgress(null);
        }
    }

    @Override
    protected void onPaymentFinished(Channel channel) {
        // Mirrors proceedWithChannel, so the receiver is unregistered only for channels that took
        // the verification path.
        if (canProceedWithChannel(channel)) {
            unregisterPinReceiver();
        }
        switch (channel.getPaymentChannelType()) {
            case RETAIL_ALFAMART:
            case RETAIL_LAWSON:
            case RETAIL_DANDAN:
            case RETAIL_AGEN46:
            case AGEN_CASH:
            case RETAIL_JNE:
            case RETAIL_BTPN_WOW:
            case VA_BNI:
            case VA_MANDIRI:
            case VA_BRI:
            case VA_BCA:
                // The flag is cleared at once, so Back works again, even though the view itself
                // hides 500 ms later.
                isProcessing = false;
                hideProcessingView();
                break;
        }
    }

    //<editor-fold desc="PaymentSectionView.PaymentSectionListener Implementation">
    @Override
    public void onChannelSelected(Section section, Channel channel) {
        // Stored before any branch, because later results such as 1032, 1044 and 1023 submit with
        // selectedChannel.
        selectedChannel = channel;

        // Other-bank transfers first need a bank chosen, and the flow resumes in onActivityResult
        // with code 1032.
        if (channel.getPaymentChannelType() == PaymentChannelType.ATM_OTHER_BANK) {
            DebugLogger.logWarning(PaymentSelectionActivity.class, "onPaymentSectionSelected");
            showOtherBankSelection();
            return;
        }

        // The order decides the step. A pending-transaction check wins, then a name prompt for
        // channels flagged by isItVtPaymentChannel when the user has no name. Next comes the
        // location picker for RETAIL_JNE, and anything else proceeds directly.
        if (channel.isCheckPendingTransaction()) {
            requestPendingTransaction(channel, isSplitPaymentActive());
        } else if (channel.isItVtPaymentChannel() && !AyoUtils.hasUserName()) {
            showFullNameDialog(channel);
        } else if (channel.getPaymentChannelType() == PaymentChannelType.RETAIL_JNE) {
            openJneLocationSelection();
        } else {
            proceedWithChannel(channel);
        }
    }
    //</editor-fold>

    @Override
    public void onConnected() {
        super.onConnected();

        // After a server rejection, reconnecting dispatches 1004, then 1006 for TOP_UP_RENTEBEX or
        // 1017 otherwise, then 1011. The app then returns to HomeActivity with CLEAR_TOP, so
        // activities above it in the stack close.
        if (hasServerRejected) {
            ActivityResultHandler.getInstance().dispatchResult(1004, null);

            if (transactionData.getRechargeCategory() == RechargeCategory.TOP_UP_RENTEBEX) {
                ActivityResultHandler.getInstance().dispatchResult(1006, null);
            } else {
                ActivityResultHandler.getInstance().dispatchResult(1017, null);
            }
            ActivityResultHandler.getInstance().dispatchResult(1011, null);
            Intent intent = new Intent(this, HomeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    private void hideProcessingView() {
        // The 500 ms delay lets the processing view stay briefly before the sections return. Any
        // exception from the delayed view work is logged to Crashlytics instead of crashing.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    alfamartProcessingContainer.setVisibility(View.GONE);
                    paymentSectionContainer.setVisibility(View.VISIBLE);

                    DeviceUtils.setStatusBarColor(PaymentSelectionActivity.this, ContextCompat.getColor(PaymentSelectionActivity.this, R.color.white));
                } catch (Exception e) {
                    e.printStackTrace();
                    Crashlytics.logException(e);
                }
            }
        }, 500);
    }

    private void showProcessing(String text, boolean showAnimation) {
        // Setting the flag here is what makes onBackPressed ignore Back until onPaymentFinished
        // clears it.
        isProcessing = true;
        DeviceUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.blue_879EB8));

        statusText.setText(text);

        // Without animation the swap happens at once. With animation it is left to the enter
        // animation's end callback.
        if (showAnimation) {
            showAlfamartProcessingAnimation();
        } else {
            alfamartProcessingContainer.setVisibility(View.VISIBLE);
            paymentSectionContainer.setVisibility(View.GONE);
        }
    }

    private void showAlfamartProcessingAnimation() {
        // INVISIBLE rather than GONE keeps the container laid out, so its enter animation has a
        // size to animate.
        alfamartProcessingContainer.setVisibility(View.INVISIBLE);

        Animation enterAnimation = AnimationUtils.loadAnimation(this, R.anim.enter);
        Animation exitAnimation = AnimationUtils.loadAnimation(this, R.anim.exit);
        paymentSectionContainer.startAnimation(exitAnimation);
        alfamartProcessingContainer.startAnimation(enterAnimation);

        enterAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Only once the enter animation ends is the processing view made fully visible and
                // the sections removed, matching the instant path in showProcessing.
                alfamartProcessingContainer.setVisibility(View.VISIBLE);
                paymentSectionContainer.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    private void handleRechargeResponse(RechargeResponse rechargeResponse) {
        if (rechargeResponse != null) {
            // Only a success value of exactly "1" completes the payment. Empty or any other value
            // updates the wallet from the response's amount, which must parse as a long, and shows
            // the server error or a generic one.
            if (TextUtils.isEmpty(rechargeResponse.getSuccess()) || !rechargeResponse.getSuccess().equals("1")) {
                setWalletBalance(Long.valueOf(rechargeResponse.getWalletAmount()));
                if (!TextUtils.isEmpty(rechargeResponse.getError())) {
                    SnackbarHelper.show(findViewById(R.id.container_payment_options), rechargeResponse.getError(), getString(R.string.okay), null);
                } else {
                    SnackbarHelper.show(findViewById(R.id.container_payment_options), getString(R.string.error_something_wrong), getString(R.string.okay), null);
                }
            } else {
                completePayment(selectedChannel, rechargeResponse);
            }
        } else {
            // No response at all leads to a server status check with the first flag set.
            checkRechargeStatus(true, false);
        }
    }

    public void showOtherBankSelection() {
        Intent intent = new Intent(this, SelectSingleItemActivity.class);
        intent.putExtra("title", getString(R.string.other_bank_transfer_other_bank_title));
        intent.putExtra("type", SelectionType.OTHER_BANK);

        Gson gson = new Gson();
        // The list goes as JSON. The pick comes back under selected_item with code 1032 and is
        // parsed back into a Bank in onActivityResult.
        intent.putExtra("item_list", gson.toJson(getNonRentebexBanks()));

        startActivityForResult(intent, 1032);
        overridePendingTransition(R.anim.bottom_up, R.anim.stay);
    }

    public ArrayList<Bank> getNonRentebexBanks() {
        ArrayList<Bank> result = new ArrayList<>();

        // Keeps only banks whose getIsRentebex() is false, in stored order; an empty stored list
        // gives an empty result.
        for (Bank bank : AppPreferences.getBaseExtraData().getExtraData().getBanks()) {
            if (!bank.getIsRentebex()) {
                result.add(bank);
            }
        }

        return result;
    }

    private void registerPinReceiver() {
        // The receiver is registered only on API 19 and below, so on newer versions the broadcast
        // path is not used.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("actionpinverified");
            registerReceiver(pinVerifiedReceiver, filter);
        }
    }

    private void unregisterPinReceiver() {
        try {
            // Uses the same version guard as registration. Unregistering a receiver that isn't
            // registered throws IllegalArgumentException, which is logged instead of crashing.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT && pinVerifiedReceiver != null) {
                unregisterReceiver(pinVerifiedReceiver);
            }
        } catch (IllegalArgumentException e) {
            Crashlytics.logException(e);
        }
    }
}
