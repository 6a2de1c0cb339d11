/*
 * Shows the details of a payment that is still awaiting completion, using order, price and channel
 * data passed in the launching Intent. onCreate runs initData, setupViews and populateViews in
 * that order: the first fills fields from extras and stored preferences, the second binds view
 * references, and the third fills those views by payment type. The confirm button and the toolbar
 * cross both go through handleConfirm, which calls onBankUpdated (stop countdown, send analytics,
 * fetch the transaction) or shows the update-bank dialog. Tapping the store locator gets a GPS
 * fix, checks permissions, searches Alfamart places or BTPN Wow agents, and opens
 * AlfaMartStoresListActivity with the results as Gson JSON.
 */
package com.rentebex.view.activity.payment;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.rentebex.R;
import com.rentebex.analytics2.AnalyticsTracker;
import com.rentebex.controller.ActivityLifecycleTracker;
import com.rentebex.controller.AppController;
import com.rentebex.controller.location.GPSTracker;
import com.rentebex.enums.PaymentChannelType;
import com.rentebex.enums.PaymentMode;
import com.rentebex.enums.PaymentType;
import com.rentebex.enums.TransactionStatus;
import com.rentebex.instructions.ModelMapper;
import com.rentebex.listeners.PlacesResponseListener;
import com.rentebex.listeners.ResponseListener;
import com.rentebex.location.AgentLocationRequest;
import com.rentebex.location.NearbyPlacesRequest;
import com.rentebex.model.ErrorVo;
import com.rentebex.model.RechargeResponse;
import com.rentebex.model.history.TransactionHistory;
import com.rentebex.model.jne.JneLocation;
import com.rentebex.model.location.PlacesResponse;
import com.rentebex.model.location.btpnwow.BTPNWowAgentListResponse;
import com.rentebex.model.others.extradata.Bank;
import com.rentebex.model.others.extradata.ModuleContent;
import com.rentebex.model.others.extradata.VaInstruction;
import com.rentebex.model.payment.firebase.Channel;
import com.rentebex.model.payment.firebase.Instruction;
import com.rentebex.utils.AyoUtils;
import com.rentebex.utils.DeviceUtils;
import com.rentebex.utils.FontManager;
import com.rentebex.utils.AppPreferences;
import com.rentebex.utils.TimeUtils;
import com.rentebex.view.adapter.ReferralInstructionAdapter;
import com.rentebex.view.activity.payment.alfamart.AlfaMartStoresListActivity;
import com.rentebex.view.widgets.CountDownTimerLayout;
import com.rentebex.view.widgets.ImageView.NetworkImageView;
import com.rentebex.view.widgets.SnackbarHelper;
import com.rentebex.view.widgets.appbar.ToolbarView;
import com.rentebex.view.widgets.linearlayout.InstructionView;
import com.rentebex.view.widgets.textview.CustomTextView;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Fields such as rechargeResponse, paymentType, paymentChannel, orderId, toBank, selectedBank,
 * gpsTracker, bankUpdated and defaultFlag are not declared here and come from
 * BasePaymentDetailActivity. The OnClickListener interface serves only the confirm button; every
 * other click has its own listener.
 */
public class ConfirmTransferActivity extends BasePaymentDetailActivity implements View.OnClickListener {

    private CustomTextView paymentTransferName, orderNumberText, transactionTimeText, bankCodeText, copyUniqueCodeText, uniqueCodeText,
            copyTransferAmountText, transferAmountText, productPriceText, roundOffAmountText, roundOffTitleText, transferAmountView,
            transferAmountHeaderText, cancelTransactionText, copyOrderNumberText, paymentCodeValidityText, paymentCodeTitle, paymentCodeValidationMessage,
            jneAlfamartCodeTitle, jneLocationName, jneLocationDetailValidity, findStoresText, showCodeTitleText, howToPayText;
    private ScrollView scrollView;
    private LottieAnimationView awaitingAnimationView;
    private LinearLayout instructionContainer, discountContainer, finalTransferAmountContainer, vaInstructionStepContainer, uniqueCodeDiscountContainer, bankInfoContainer, countDownContainer, alfaPaymentDetailContainer, jnePaymentDetailContainer;
    private RecyclerView stepsRecyclerView;
    private ToolbarView toolbar;
    private CountDownTimerLayout countDownTimerLayout;
    private RelativeLayout validationMessageContainer, viewStoresLayout;
    private NetworkImageView paymentLogo, alfamartGroupLogo;
    /**
     * priceDifference is finalPrice minus productPrice, computed once in initData and then shown
     * as the fee row and inside several instruction titles. The other amounts are read from Intent
     * extras that default to 0 when absent.
     */
    private long priceDifference, appliedWallet, processingFee, cashbackOrDiscount, amountToBePaid;
    /**
     * productPrice and finalPrice arrive as strings but are parsed with Long.valueOf, so both must
     * hold plain integer digits or initData throws NumberFormatException.
     */
    private String productPrice, rechargeAccountInfo, networkLogo, finalPrice, appliedPromo;
    private String productName;
    /**
     * Starts as "alfamart" and is replaced by the channel name for any non-Alfamart channel type.
     * It is used as the nearby-places query and is forwarded to the store list screen.
     */
    private String martSearchKeyword = "alfamart";
    /**
     * isDiscount defaults to true when the extra is missing; isSplitPayment defaults to false.
     */
    private boolean isSplitPayment, isDiscount;
    private ImageView alfaLogoImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order of the three calls matters: populateViews reads both the fields set by
        // initData and the views bound by setupViews, so running it earlier would dereference null
        // references.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_transfer);
        initData();
        setupViews();
        populateViews();
    }

    private void setupViews() {
        // Colours the status bar to match this screen before any views are bound.
        DeviceUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.blue_90a8c3));
        initToolbar();
        bindTopViews();
        bindCountDownViews();
        bindDiscountViews();
        bindStoresViews();
        bindPaymentDetailViews();
        bindAlfamartViews();
        bindUniqueCodeViews();
        setupInstructionViews();
        bindStoresViews();
    }

    private void initToolbar() {
        // The toolbar shows a cross instead of an arrow, and its back action is routed to
        // handleConfirm rather than simply finishing the activity.
        toolbar = (ToolbarView) findViewById(R.id.toolbar_confirm_transfer);
        toolbar.setBackAsCrossIcon();
        toolbar.setToolbarViewBackNavigationPressed(() -> onToolbarBackPressed());
    }

    private void onToolbarBackPressed() {
        // The toolbar cross behaves exactly like the confirm button. For an ATM payment whose bank
        // has not been updated yet, the user gets the update-bank dialog instead of leaving the
        // screen.
        handleConfirm();
    }

    private void bindTopViews() {
        scrollView = findViewById(R.id.scrollview_confirm_transfer);
        awaitingAnimationView = findViewById(R.id.lav_icon_confirm_transfer);
        paymentLogo = findViewById(R.id.iv_payment_logo_confirm_transfer);
        paymentTransferName = findViewById(R.id.tv_payment_transfer_name_confirm_transfer);
        transferAmountView = findViewById(R.id.ctv_transfer_amount_confirm_transfer);
        cancelTransactionText = findViewById(R.id.tv_cancel_transaction_confirm_transfer);
        copyOrderNumberText = findViewById(R.id.ctv_copy_order_number_confirm_transfer);
        orderNumberText = findViewById(R.id.tv_order_number_confirm_transfer);
        transactionTimeText = findViewById(R.id.tv_transaction_time_confirm_transfer);
        // The cancel link is only made visible for ATM payments in populateViews, but its listener
        // is attached for every payment type.
        cancelTransactionText.setOnClickListener(view -> onCancelClicked(view));
        bankInfoContainer = findViewById(R.id.ll_bank_info_container);
    }

    private void onCancelClicked(View view) {
        showCancelDialog();
    }

    private void bindAlfamartViews() {
        alfamartGroupLogo = findViewById(R.id.iv_alfamart_group_logo);
        showCodeTitleText = findViewById(R.id.ctv_show_code_title_alfamart_instruction);
        jneAlfamartCodeTitle = findViewById(R.id.ctv_show_code_title_jne_alfamart_instruction);
        // The confirm button's click is delivered to this activity's onClick, which checks the
        // button id before acting.
        findViewById(R.id.btn_confirm_transfer).setOnClickListener(this);
        howToPayText = findViewById(R.id.how_to_pay_alfamart);
    }

    private void bindUniqueCodeViews() {
        uniqueCodeText = findViewById(R.id.ctv_unique_code_confirm_transfer);
        copyUniqueCodeText = findViewById(R.id.ctv_copy_unique_code_confirm_transfer);
        bankCodeText = findViewById(R.id.ctv_bank_code_confirm_transfer);
        // The unique code's text size follows the device size tier from DeviceUtils, so the code
        // stays readable on small screens.
        uniqueCodeText.setTextSize(DeviceUtils.getIconSizeTier(this));

    }

    private void setupInstructionViews() {
        instructionContainer = findViewById(R.id.ll_instruction_container);
        vaInstructionStepContainer = findViewById(R.id.ll_instruction_step_container_va_instruction);
        stepsRecyclerView = findViewById(R.id.rcv_steps_alfamart);
        // The step list lives inside the outer ScrollView. Turning off nested scrolling lets the
        // ScrollView handle all scrolling, and auto-measure makes the list take the full height of
        // its rows.
        stepsRecyclerView.setNestedScrollingEnabled(false);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mLayoutManager.setAutoMeasureEnabled(true);
        mLayoutManager.scrollToPosition(0);
        stepsRecyclerView.setLayoutManager(mLayoutManager);
    }

    private void bindPaymentDetailViews() {
        alfaPaymentDetailContainer = findViewById(R.id.alfa_payment_detail_container);
        jnePaymentDetailContainer = findViewById(R.id.jne_payment_detail_container);
        jneLocationName = findViewById(R.id.ctv_jne_location_name_alfamart_instruction);
        jneLocationDetailValidity = findViewById(R.id.ctv_jne_location_detail_validity_alfamart_instruction);
    }

    private void bindCountDownViews() {
        countDownContainer = findViewById(R.id.count_down_timer_container);
        paymentCodeValidityText = findViewById(R.id.ctv_payment_code_validity_transaction_detail);
        countDownTimerLayout = findViewById(R.id.count_down_timer_layout_transaction_detail);
        paymentCodeTitle = findViewById(R.id.ctv_payment_code_title);
        paymentCodeValidationMessage = findViewById(R.id.ctv_payment_code_validation_message);
        validationMessageContainer = findViewById(R.id.rl_validation_message_container_countdown_container);
    }

    private void bindDiscountViews() {
        roundOffAmountText = findViewById(R.id.ctv_roundoff_amount_discount_container);
        roundOffTitleText = findViewById(R.id.ctv_round_off_amount_title_discount_container);
        productPriceText = findViewById(R.id.ctv_product_price_discount_container);
        uniqueCodeDiscountContainer = findViewById(R.id.ll_unique_code_discount_container);
        discountContainer = findViewById(R.id.ll_discount_container);
        transferAmountText = findViewById(R.id.ctv_transfer_amount_discount_container);
        copyTransferAmountText = findViewById(R.id.ctv_copy_transfer_ammount);
        finalTransferAmountContainer = findViewById(R.id.final_transfer_amount_container_discount_container);
        transferAmountHeaderText = findViewById(R.id.ctv_transfer_amount_header_discount_container);
    }

    private void bindStoresViews() {
        viewStoresLayout = findViewById(R.id.rl_view_alfamart_stores);
        alfaLogoImage = findViewById(R.id.alfa_logo);
        findStoresText = findViewById(R.id.tv_find_alfamart_stores);
        // Each tap on the stores row starts a new location request and, if permissions allow, a
        // fresh store search.
        viewStoresLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestLocationForStores();
            }
        });
    }

    private void initData() {
        // A RechargeResponse parcel is required, because its order number is read a few lines
        // below without a null check.
        rechargeResponse = getIntent().getParcelableExtra(RechargeResponse.class.getSimpleName());
        productPrice = getIntent().getStringExtra("productPrice");
        productName = getIntent().getStringExtra("productName");
        rechargeAccountInfo = getIntent().getStringExtra("rechargeAccountInfo");
        networkLogo = getIntent().getStringExtra("networkLogo");
        finalPrice = getIntent().getStringExtra("finalPrice");
        // paymentType drives nearly every switch in this class, so the "payment_type" extra must
        // be present for the views to fill correctly.
        paymentType = (PaymentType) getIntent().getSerializableExtra("payment_type");
        transactionData = AppPreferences.getTransactionData();
        jneLocation = getIntent().getParcelableExtra(JneLocation.class.getSimpleName());
        // The split-payment flag and the wallet amount both default to off or zero when the caller
        // does not send them.
        isSplitPayment = getIntent().getBooleanExtra("is_split_payment", false);
        amountToBePaid = getIntent().getLongExtra("amount_to_be_paid", 0);
        appliedWallet = getIntent().getLongExtra("applied_wallet", 0);
        appliedPromo = getIntent().getStringExtra("applied_promo");
        processingFee = getIntent().getLongExtra("processing_fee", 0);
        orderId = rechargeResponse.getOrderNumber();
        transactionData = AppPreferences.getTransactionData();
        // Example: finalPrice "52500" and productPrice "50000" give a priceDifference of 2500. A
        // null or non-numeric string throws here, before any view is filled.
        priceDifference = Long.valueOf(finalPrice) - Long.valueOf(productPrice);
        // The channel arrives as JSON under Channel's simple name. Gson returns null for a missing
        // extra, and the next line then dereferences it, so this extra is required.
        paymentChannel = new Gson().fromJson(getIntent().getStringExtra(Channel.class.getSimpleName()), Channel.class);
        // The search keyword keeps its default when the channel type is null or maps to ALFA_MART;
        // every other channel searches by its own name.
        if (paymentChannel.getPaymentChannelType() != null &&
                paymentChannel.getPaymentChannelType().getPaymentType() != PaymentType.ALFA_MART) {
            martSearchKeyword = paymentChannel.getName();
        }
        cashbackOrDiscount = getIntent().getLongExtra("cashback_or_discount", 0);
        isDiscount = getIntent().getBooleanExtra("is_discount", true);
        // productCode holds the product price string, not a separate code extra.
        productCode = productPrice;
        String id = getIntent().getStringExtra("rentebex_bank_id");

        // The receiving bank is looked up by a numeric id in the stored extra data. A non-numeric
        // id makes Integer.parseInt throw; a missing or empty id leaves toBank unset.
        if (!TextUtils.isEmpty(id)) {
            toBank = AppPreferences.getBaseExtraData().getExtraData().getBank(Integer.parseInt(id));
        }

        fromBankId = getIntent().getStringExtra("from_bank_id");
        // selectedBank is resolved the same way from "from_bank_id" and is set only when that id
        // is non-empty.
        if (!TextUtils.isEmpty(fromBankId))
            selectedBank = AppPreferences.getBaseExtraData().getExtraData().getBank(Integer.parseInt(fromBankId));
    }

    private void populateViews() {
        // The waiting animation starts first, so it is already playing while the rest of the
        // screen fills in.
        startAwaitingAnimation();
        // Only ATM (bank transfer) payments show the bank block, the transfer-amount line and the
        // cancel link. They also raise the update-bank dialog at once, passing false, whereas
        // handleConfirm passes true.
        if (isAtmPayment()) {
            showUpdateBankDialog(false);
            loadBankInfo();
            bankInfoContainer.setVisibility(View.VISIBLE);
            transferAmountView.setVisibility(View.VISIBLE);
            cancelTransactionText.setVisibility(View.VISIBLE);
        } else {
            transferAmountView.setVisibility(View.GONE);
            bankInfoContainer.setVisibility(View.GONE);
            cancelTransactionText.setVisibility(View.GONE);
        }
        // The fill-in steps below each read fields from initData and are independent of one
        // another, apart from the reveal, which is posted last and runs later.
        updateAmountViews();
        setupCountDown();
        updateInstructionTexts();
        updatePaymentCodeViews();
        setupInstructionList();
        updateFindStoresSection();
        fillOrderInfo();
        // Runs after every view has its content, so the highlight plays on the filled-in amount.
        scheduleDelayedReveal();
    }

    private void fillOrderInfo() {
        // The order number is shown and also made copyable through the copy label next to it.
        orderNumberText.setText(orderId);
        AyoUtils.setCopyOnClick(copyOrderNumberText, orderId, false);
        // The transaction's creation time from the response is formatted with TimeUtils'
        // pipe-separated date-time format.
        transactionTimeText.setText(TimeUtils.formatDateTimePipe(rechargeResponse.getCreatedAt()));
    }

    private void loadBankInfo() {
        // The channel's secondary logo loads when either bank is known, but the account-holder
        // name comes only from toBank. With only selectedBank set, the name keeps its layout text.
        if (toBank != null || selectedBank != null) {
            // Glide is bound to the application context from AppController, not to this activity.
            Glide.with(AppController.getInstance()).load(paymentChannel.getSecondaryLogoImage()).dontAnimate().into(paymentLogo);
            if (toBank != null)
                paymentTransferName.setText(toBank.getAPAccName());
        }
    }

    private void startAwaitingAnimation() {
        // The animation is loaded by file name from the app's assets, looped and started right
        // away.
        awaitingAnimationView.setAnimation("awaiting_payment_animation.json");
        awaitingAnimationView.setRepeatCount(500);
        awaitingAnimationView.playAnimation();
    }

    private void updateFindStoresSection() {
        // The stores row appears only for the ALFA and BTPN payment modes, compared
        // case-insensitively. Its label is formatted with the channel name, and BTPN replaces the
        // Alfamart icon with the BTPN Wow agents image.
        if (paymentChannel.getPaymentMode().equalsIgnoreCase(PaymentMode.ALFA.getMode())
                || paymentChannel.getPaymentMode().equalsIgnoreCase(PaymentMode.BTPN.getMode())) {
            viewStoresLayout.setVisibility(View.VISIBLE);
            findStoresText.setText(String.format(getString(R.string.find_alfamart_store), paymentChannel.getName()));
            if (paymentChannel.getPaymentMode().equalsIgnoreCase(PaymentMode.BTPN.getMode()))
                alfaLogoImage.setImageResource(R.mipmap.find_btpn_wow_agents);
        } else {
            viewStoresLayout.setVisibility(View.GONE);
        }
    }

    private void setupCountDown() {
        // The countdown block appears only when the response has a positive expiry time and its
        // status string maps to PENDING. Otherwise the whole container is hidden.
        TransactionStatus transactionStatus = TransactionStatus.getTransactionStatus(rechargeResponse.getTransactionStatus());
        if (rechargeResponse.getTransactionExpiryTime() > 0 && transactionStatus == TransactionStatus.PENDING) {
            countDownContainer.setVisibility(View.VISIBLE);
            setPaymentValidityText(paymentType);
            // The remaining milliseconds come from the creation time and the expiry time. A value
            // of zero or less means the code has already lapsed when the screen opens.
            long remainingTime = TimeUtils.getRemainingMillis(rechargeResponse.getCreatedAt(), rechargeResponse.getTransactionExpiryTime());
            if (remainingTime > 0) {
                paymentCodeTitle.setText(getPaymentCodeText());
                paymentCodeValidationMessage.setText(computeExpiryTime(rechargeResponse.getTransactionExpiryTime(), rechargeResponse.getCreatedAt()));
            } else {
                // An already-expired code shows the expired message on the invalid background, but
                // the title keeps its layout text and the timer below still receives the remaining
                // time.
                paymentCodeValidationMessage.setText(AppController.getInstance().getString(R.string.count_down_timer_expired_title));
                paymentCodeValidationMessage.setBackgroundResource(R.drawable.rounded_corner_textview_bg_invalid);
            }
            validationMessageContainer.setVisibility(View.VISIBLE);
            // The timer is given the remaining time and started before the listener is attached.
            // The listener is what switches the screen to the expired state.
            countDownTimerLayout.setTime(remainingTime);
            countDownTimerLayout.startTimer();
            countDownTimerLayout.setOnTimerListener(new CountDownTimerLayout.OnTimerListener() {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    // When the timer ends, defaultFlag is cleared and the message and title switch
                    // to their expired texts with the invalid background.
                    defaultFlag = false;
                    paymentCodeValidationMessage.setBackgroundResource(R.drawable.rounded_corner_textview_bg_invalid);
                    paymentCodeValidationMessage.setText(AppController.getInstance().getString(R.string.count_down_timer_expired_title));
                    paymentCodeTitle.setText(AppController.getInstance().getString(R.string.count_down_timer_transaction_expired_title));
                }
            });
        } else {
            countDownContainer.setVisibility(View.GONE);
        }
    }

    private void setPaymentValidityText(PaymentType paymentType) {
        // Expiry time is treated as minutes here. For example, an expiry of 60 becomes 3,600,000
        // ms before AyoUtils.formatCountdown formats it.
        switch (paymentType) {
            case AGEN_46:
                paymentCodeValidityText.setText(String.format(getString(R.string.count_down_timer_code_valid_till_agen46),
                        AyoUtils.formatCountdown(TimeUnit.MINUTES.toMillis(rechargeResponse.getTransactionExpiryTime()))));
                break;
            case AGEN_CASH:
                paymentCodeValidityText.setText(String.format(getString(R.string.count_down_timer_code_agen_cash_valid_text),
                        AyoUtils.formatCountdown(TimeUnit.MINUTES.toMillis(rechargeResponse.getTransactionExpiryTime()))));
                break;
            case BTPN:
                paymentCodeValidityText.setText(String.format(getString(R.string.count_down_timer_btpn_valid_text),
                        AyoUtils.formatCountdown(TimeUnit.MINUTES.toMillis(rechargeResponse.getTransactionExpiryTime()))));
                break;
            default:
                // The default string takes two arguments, the payment label and the duration; the
                // three agent strings above take only the duration.
                paymentCodeValidityText.setText(String.format(getString(R.string.count_down_timer_code_valid_text), getPaymentTypeLabel(),
                        AyoUtils.formatCountdown(TimeUnit.MINUTES.toMillis(rechargeResponse.getTransactionExpiryTime()))));
                break;
        }
    }

    private String getPaymentTypeLabel() {
        // The label ends up as a string resource for the named agent, JNE and store types. Every
        // other type, including the virtual-account and bank types, uses the channel's name.
        String paymentTypeText = "";
        switch (paymentType) {
            case AGEN_46:
                paymentTypeText = getResources().getString(R.string.alfamart_instruction_agen46_label);
                break;
            case AGEN_CASH:
                paymentTypeText = getResources().getString(R.string.alfamart_instruction_agen_cash_label);
                break;
            case BTPN:
                paymentTypeText = getResources().getString(R.string.alfamart_instruction_btpn_label);
                break;
            case JNE:
                paymentTypeText = getResources().getString(R.string.payment_option_jne);
                break;
            case ALFA_MART:
            case LAWSON:
            case DAN_DAN:
                paymentTypeText = getResources().getString(R.string.alfamart_instruction_alfamart_label);
                break;
            default:
                paymentTypeText = paymentChannel.getName();
                break;
        }
        return paymentTypeText;
    }

    private void updateAmountViews() {
        // Both containers are shown first. The ATM branch below may then hide the unique-code
        // container again when there is no round-off amount.
        uniqueCodeDiscountContainer.setVisibility(View.VISIBLE);
        discountContainer.setVisibility(View.VISIBLE);
        setProcessingFeeTitle(paymentType);
        // A split payment's wallet part, paid already, sits between the price and what is left.
        if (isSplitPayment) {
            findViewById(R.id.rl_applied_wallet_discount_container).setVisibility(View.VISIBLE);
            ((CustomTextView) findViewById(R.id.ctv_applied_wallet_discount_container)).setText(String.format(getString(R.string.split_payment_negative),
                    AyoUtils.formatCurrency(String.valueOf(appliedWallet))));
        }
        if (isAtmPayment()) {
            // ATM amounts come from the server response, not from the Intent's price strings. A
            // round-off of 0 or less hides its row.
            if (rechargeResponse.getRoundoffAmount() > 0) {
                uniqueCodeDiscountContainer.setVisibility(View.VISIBLE);
                roundOffAmountText.setText(String.format(getResources().getString(R.string.split_payment_negative),
                        AyoUtils.formatCurrency(String.valueOf(rechargeResponse.getRoundoffAmount()))));
            } else {
                uniqueCodeDiscountContainer.setVisibility(View.GONE);
            }
            // The transfer amount is the response's discounted amount. Its raw digits are what the
            // copy label copies, while the display text is formatted as currency.
            String finalTransferAmount = AyoUtils.formatCurrency(String.valueOf(rechargeResponse.getDiscountedAmount()));
            transferAmountText.setText(finalTransferAmount);
            copyTransferAmountText.setVisibility(View.VISIBLE);
            AyoUtils.setCopyOnClick(copyTransferAmountText, String.valueOf(rechargeResponse.getDiscountedAmount()), true);
            productPriceText.setText(AyoUtils.formatCurrency(String.valueOf(rechargeResponse.getRentebexPrice())));
            // The header sentence wraps the formatted amount in bold HTML and renders it through
            // setHtmlText.
            transferAmountView.setHtmlText(String.format(getString(R.string.transfer_amount_confirm_transfer), "<B>" + finalTransferAmount + "</B>"));
        } else if (isVirtualAccountPayment()) {
            // For virtual accounts the fee row shows priceDifference, or the "free" label when the
            // formatter returns it. Comparing against that resource string picks orange bold for
            // free and black regular otherwise.
            String priceDifferenceAmount = AyoUtils.formatAmountOrFree(String.valueOf(priceDifference), true);
            roundOffAmountText.setText(priceDifferenceAmount);
            if (priceDifferenceAmount.equals(getString(R.string.amount_title_free))) {
                roundOffAmountText.setTextColor(ContextCompat.getColor(this, R.color.orange_f5c123));
                roundOffAmountText.setTypeface(FontManager.robotoBold);
            } else {
                roundOffAmountText.setTextColor(ContextCompat.getColor(this, R.color.black_333333));
                roundOffAmountText.setTypeface(FontManager.robotoRegular);
            }
            productPriceText.setText(AyoUtils.formatCurrency(String.valueOf(rechargeResponse.getRentebexPrice())));
            // Only the virtual-account branch makes finalPrice copyable; the final branch below
            // shows the same amount without a copy action.
            transferAmountText.setText(AyoUtils.formatCurrency(String.valueOf(finalPrice)));
            AyoUtils.setCopyOnClick(copyTransferAmountText, String.valueOf(finalPrice), true);
        } else {
            // The final branch covers the store, agent and JNE types, using the same fee display
            // as the virtual-account branch.
            String priceDifferenceAmount = AyoUtils.formatAmountOrFree(String.valueOf(priceDifference), true);
            roundOffAmountText.setText(priceDifferenceAmount);
            if (priceDifferenceAmount.equals(getString(R.string.amount_title_free))) {
                roundOffAmountText.setTextColor(ContextCompat.getColor(this, R.color.orange_f5c123));
                roundOffAmountText.setTypeface(FontManager.robotoBold);
            } else {
                roundOffAmountText.setTextColor(ContextCompat.getColor(this, R.color.black_333333));
                roundOffAmountText.setTypeface(FontManager.robotoRegular);
            }
            productPriceText.setText(AyoUtils.formatCurrency(String.valueOf(rechargeResponse.getRentebexPrice())));
            transferAmountText.setText(AyoUtils.formatCurrency(String.valueOf(finalPrice)));
        }
    }

    private void setProcessingFeeTitle(PaymentType paymentType) {
        // Each group of payment types gets its own fee-row title. Types not listed here keep the
        // title from the layout.
        switch (paymentType) {
            case AGEN_46:
                roundOffTitleText.setText(getResources().getString(R.string.agen46_processing_fee_title));
                break;
            case AGEN_CASH:
                roundOffTitleText.setText(getResources().getString(R.string.agen_cash_processing_fee_title));
                break;
            case BTPN:
                roundOffTitleText.setText(getResources().getString(R.string.btpn_processing_fee_title));
                break;
            case JNE:
                roundOffTitleText.setText(getResources().getString(R.string.jne_processing_fee_title));
                break;
            case ALFA_MART:
            case LAWSON:
            case DAN_DAN:
                roundOffTitleText.setText(getResources().getString(R.string.bank_transfer_alfa_processing_fee_title));
                break;
            case VA_BCA:
            case VA_BNI:
            case VA_MANDIRI:
            case VA_BRI:
                // The four virtual-account types share one title format, filled with the display
                // name from getVaBankName.
                roundOffTitleText.setText(String.format(getString(R.string.va_processing_fee_title), getVaBankName()));
                break;
            default:
                break;
        }
    }

    private void scheduleDelayedReveal() {
        // Posted on the main looper and delayed by 1500 ms, so the highlight runs after the screen
        // has been drawn with its amounts.
        new Handler(Looper.getMainLooper()).postDelayed(() -> revealAmountSection(), 1500);
    }

    private void revealAmountSection() {
        // The blink covers the final-amount container together with its header and amount text.
        blinkBackground(finalTransferAmountContainer, transferAmountHeaderText, transferAmountText);
    }

    private void updateInstructionTexts() {
        // For each payment type this sets the code title, the logo, the how-to-pay label and which
        // detail container shows (Alfa-style or JNE). Bank-transfer types are not listed and leave
        // these views as the layout defines them.
        switch (paymentType) {
            case AGEN_46:
                // The Agen46 title shows an admin fee read from stored module content, whereas the
                // other agent titles use priceDifference.
                String agen46AdminFee = AppPreferences.getBaseExtraData().getExtraData().getModuleContent().getAgen46AdminFee();
                showCodeTitleText.setText(String.format(getResources()
                        .getString(R.string.alfamart_instruction_show_agen46_code_label), AyoUtils.formatCurrency(agen46AdminFee)));
                alfamartGroupLogo.setPlaceholder(-1);
                alfamartGroupLogo.loadImage(paymentChannel.getSecondaryLogoImage(), R.mipmap.promotion);
                // The label inside the how-to-pay text is resolved through the activity that
                // ActivityLifecycleTracker reports as current, while the outer format string comes
                // from the application resources.
                howToPayText.setText(String.format(AppController.getInstance().getResources().getString(R.string.transaction_history_instruction_how_to_pay_instruction_label),
                        ActivityLifecycleTracker.getInstance().getCurrentActivity().getResources().getString(R.string.alfamart_instruction_agen46_label)));
                alfaPaymentDetailContainer.setVisibility(View.VISIBLE);
                jnePaymentDetailContainer.setVisibility(View.GONE);
                break;
            case AGEN_CASH:
                showCodeTitleText.setText(String.format(getResources()
                        .getString(R.string.alfamart_instruction_show_agen_cash_code_label), AyoUtils.formatCurrency(String.valueOf(priceDifference))));
                alfamartGroupLogo.setPlaceholder(-1);
                alfamartGroupLogo.loadImage(paymentChannel.getSecondaryLogoImage(), R.mipmap.promotion);
                howToPayText.setText(String.format(AppController.getInstance().getResources().getString(R.string.transaction_history_instruction_how_to_pay_instruction_label),
                        ActivityLifecycleTracker.getInstance().getCurrentActivity().getResources().getString(R.string.alfamart_instruction_agen_cash_label)));
                alfaPaymentDetailContainer.setVisibility(View.VISIBLE);
                jnePaymentDetailContainer.setVisibility(View.GONE);
                break;
            case BTPN:
                alfamartGroupLogo.loadImage(paymentChannel.getSecondaryLogoImage(), R.mipmap.promotion);
                howToPayText.setText(String.format(AppController.getInstance().getResources().getString(R.string.transaction_history_instruction_how_to_pay_instruction_label),
                        ActivityLifecycleTracker.getInstance().getCurrentActivity().getResources().getString(R.string.payment_option_btpn_wow)));
                showCodeTitleText.setText(String.format(getResources()
                        .getString(R.string.alfamart_instruction_show_agen_cash_code_label), AyoUtils.formatCurrency(String.valueOf(priceDifference))));
                alfaPaymentDetailContainer.setVisibility(View.VISIBLE);
                jnePaymentDetailContainer.setVisibility(View.GONE);
                break;
            case JNE:
                // JNE swaps the containers and fills the location name as "name, city" and the
                // address from jneLocation, which must be non-null for this type.
                alfaPaymentDetailContainer.setVisibility(View.GONE);
                jnePaymentDetailContainer.setVisibility(View.VISIBLE);
                alfamartGroupLogo.loadImage(paymentChannel.getSecondaryLogoImage(), R.mipmap.promotion);
                jneLocationName.setText(jneLocation.getName() + ", " + jneLocation.getCity());
                jneLocationDetailValidity.setText(jneLocation.getAddress());
                howToPayText.setText(String.format(AppController.getInstance().getResources().getString(R.string.transaction_history_instruction_how_to_pay_instruction_label),
                        ActivityLifecycleTracker.getInstance().getCurrentActivity().getResources().getString(R.string.payment_option_jne)));
                jneAlfamartCodeTitle.setText(String.format(getResources().getString(R.string.alfamart_instruction_show_code_label), getPaymentTypeLabel(), AyoUtils.formatCurrency(String.valueOf(priceDifference))));
                break;
            case ALFA_MART:
            case LAWSON:
            case DAN_DAN:
                showCodeTitleText.setText(String.format(getResources().getString(R.string.alfamart_instruction_show_code_label), getPaymentTypeLabel(), AyoUtils.formatCurrency(String.valueOf(priceDifference))));
                alfamartGroupLogo.setPlaceholder(-1);
                alfamartGroupLogo.loadImage(paymentChannel.getSecondaryLogoImage(), R.mipmap.promotion);
                howToPayText.setText(String.format(AppController.getInstance().getResources().getString(R.string.transaction_history_instruction_how_to_pay_instruction_label),
                        ActivityLifecycleTracker.getInstance().getCurrentActivity().getResources().getString(R.string.alfamart_instruction_alfamart_label)));
                alfaPaymentDetailContainer.setVisibility(View.VISIBLE);
                jnePaymentDetailContainer.setVisibility(View.GONE);
                break;
            case VA_BCA:
            case VA_BNI:
            case VA_MANDIRI:
            case VA_BRI:
                showCodeTitleText.setText(String.format(getResources().getString(R.string.alfamart_instruction_show_agen_cash_code_label),
                        AyoUtils.formatCurrency(String.valueOf(priceDifference))));
                // Virtual-account titles and the how-to-pay text use the bank's display name from
                // getVaBankName.
                String bankName = getVaBankName();
                showCodeTitleText.setText(String.format(getString(R.string.va_instruction_show_code_label), bankName));
                alfamartGroupLogo.setPlaceholder(-1);
                alfamartGroupLogo.loadImage(paymentChannel.getSecondaryLogoImage(), R.mipmap.promotion);
                howToPayText.setText(String.format(getString(R.string.va_instruction_how_to_pay_label), bankName));
                alfaPaymentDetailContainer.setVisibility(View.VISIBLE);
                jnePaymentDetailContainer.setVisibility(View.GONE);
                break;
        }
    }

    private String getVaBankName() {
        // Maps each virtual-account type to the matching plain bank enum name and looks that bank
        // up in the stored extra data. It is only called for virtual-account types.
        String bankName = "";
        switch (paymentType) {
            case VA_BCA:
                bankName = PaymentType.BCA.name();
                break;
            case VA_BNI:
                bankName = PaymentType.BNI.name();
                break;
            case VA_MANDIRI:
                bankName = PaymentType.MANDIRI.name();
                break;
            case VA_BRI:
                bankName = PaymentType.BRI.name();
                break;
        }
        Bank bank = AppPreferences.getBaseExtraData().getExtraData().getBank(bankName);
        // Prefers the stored bank's own name and falls back to the enum name. For example, VA_BNI
        // looks up "BNI" and returns "BNI" if the stored entry has no name. The lookup result is
        // dereferenced directly, so a bank must exist under that name.
        return !TextUtils.isEmpty(bank.getBankName()) ? bank.getBankName() : bankName;
    }

    /**
     * Chooses which code the user copies. Alfamart-style stores and unlisted types use the Alfa
     * pay code. Direct bank transfers show the receiving account number and bank code from toBank,
     * and show no code without an rentebex_bank_id extra. Agent, JNE and virtual-account types use the
     * generic payment code.
     */
    private void updatePaymentCodeViews() {
        if (rechargeResponse != null) {
            switch (paymentType) {
                case ALFA_MART:
                case LAWSON:
                case DAN_DAN:
                    uniqueCodeText.setText(rechargeResponse.getAlfaPayCode());
                    AyoUtils.setCopyOnClick(copyUniqueCodeText, rechargeResponse.getAlfaPayCode(), false);
                    break;
                case BRI:
                case CIMB:
                case MANDIRI:
                case BNI:
                case BCA:
                case OTHER:
                    // Without a receiving bank, the code stays empty and the bank-code line stays
                    // hidden.
                    if (toBank == null) break;
                    uniqueCodeText.setText(toBank.getAPAccNo());
                    // The bank code is wrapped in dark, bold font HTML and inserted into the
                    // instruction sentence, which is rendered as HTML.
                    String coloredBankName = getColoredSpanned(toBank.getCode(), "#333333");
                    bankCodeText.setVisibility(View.VISIBLE);
                    bankCodeText.setHtmlText(String.format(getString(R.string.bank_transfer_title_enter_bank_code), coloredBankName));
                    AyoUtils.setCopyOnClick(copyUniqueCodeText, toBank.getAPAccNo(), false);
                    break;
                case AGEN_46:
                case AGEN_CASH:
                case BTPN:
                case JNE:
                case VA_BCA:
                case VA_BNI:
                case VA_MANDIRI:
                case VA_BRI:
                    uniqueCodeText.setText(rechargeResponse.getPaymentCode());
                    AyoUtils.setCopyOnClick(copyUniqueCodeText, rechargeResponse.getPaymentCode(), false);
                    break;
                default:
                    uniqueCodeText.setText(rechargeResponse.getAlfaPayCode());
                    AyoUtils.setCopyOnClick(copyUniqueCodeText, rechargeResponse.getAlfaPayCode(), false);
                    break;
            }
        }
    }

    private void setupInstructionList() {
        // ATM payments show no instruction list. Virtual accounts get expandable per-bank
        // sections; every other type lists its channel's steps in the RecyclerView.
        if (isAtmPayment()) {
            instructionContainer.setVisibility(View.GONE);
        } else if (isVirtualAccountPayment()) {
            addVaInstructions();
        } else {
            instructionContainer.setVisibility(View.VISIBLE);
            Instruction instructions = paymentChannel.getInstructions();
            // The adapter receives the list returned by ModelMapper.deepCopySteps for the
            // channel's steps, along with the channel's isSteps flag. The channel must carry an
            // Instruction object.
            stepsRecyclerView.setAdapter(new ReferralInstructionAdapter(this, ModelMapper.deepCopySteps(instructions.getSteps()), 0, instructions.getIsSteps(), false));
            stepsRecyclerView.setNestedScrollingEnabled(false);
        }
    }

    private void addVaInstructions() {
        // Holds every instruction view created in the loop, whether it is expanded or not, so each
        // listener can compare against its siblings.
        final ArrayList<InstructionView> expandedInstructions = new ArrayList<>();
        List<VaInstruction> vaInstructionList;
        ModuleContent moduleContent = AppPreferences.getBaseExtraData().getExtraData().getModuleContent();
        switch (paymentType) {
            case VA_MANDIRI:
                vaInstructionList = moduleContent.getMandiriVA();
                break;
            case VA_BRI:
                vaInstructionList = moduleContent.getBriVA();
                break;
            case VA_BNI:
                vaInstructionList = moduleContent.getBniVA();
                break;
            case VA_BCA:
                vaInstructionList = moduleContent.getBcaVA();
                break;
            default:
                // Any non-virtual-account type gets an empty list. The loop then never runs and
                // the step container keeps its layout visibility.
                vaInstructionList = new ArrayList<>();
                break;
        }
        for (VaInstruction vaInstruction : vaInstructionList) {
            InstructionView instructionView = new InstructionView(this);
            instructionView.setData(vaInstruction);
            // Each view is tagged with its VaInstruction, so the data can be recovered from the
            // view.
            instructionView.setTag(vaInstruction);
            vaInstructionStepContainer.setVisibility(View.VISIBLE);
            vaInstructionStepContainer.addView(instructionView);
            expandedInstructions.add(instructionView);
            instructionView.setOnInstructionViewListener(new InstructionView.InstructionViewListener() {
                @Override
                public void onInstructionViewExpanded(InstructionView view) {
                    // The screen scrolls to a newly expanded section only when
                    // hasOtherInstructionOpen returns false for it.
                    if (!hasOtherInstructionOpen(expandedInstructions, view)) {
                        scrollToView(view);
                    }
                }

                @Override
                public void onInstructionViewCollapsed(InstructionView view) {
                    // On collapse the same check is called, but its result is ignored.
                    hasOtherInstructionOpen(expandedInstructions, view);
                }
            });
        }
    }

    private void scrollToView(View view) {
        // On API levels below 19 this does nothing. Otherwise it waits 300 ms and then animates
        // scrollY to the view's bottom over 300 ms. The bottom is read when the runnable runs, not
        // when it is posted.
        if (Build.VERSION.SDK_INT >= 19) {
            scrollView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ObjectAnimator.ofInt(scrollView, "scrollY", view.getBottom()).setDuration(300).start();
                }
            }, 300);
        }
    }

    private void requestLocationForStores() {
        // A new GPSTracker is created and initialised on every tap, before permissions are
        // checked.
        gpsTracker = new GPSTracker(this);
        gpsTracker.initLocation();
        checkLocationPermission();
    }

    @Override
    public void onClick(View v) {
        // Only the confirm button is registered with this listener, but the id check keeps other
        // views from triggering it.
        if (v.getId() == R.id.btn_confirm_transfer)
            handleConfirm();
    }

    @Override
    public void onBackPressed() {
        // For ATM payments the system back key opens the cancel dialog instead of leaving. Other
        // types use the default back behaviour.
        if (isAtmPayment()) {
            showCancelDialog();
        } else {
            super.onBackPressed();
        }
    }

    private void handleConfirm() {
        // Proceeds straight to onBankUpdated once the bank is marked updated, or for any non-ATM
        // payment. An ATM payment not yet updated gets the dialog with true.
        if (bankUpdated || !isAtmPayment()) {
            onBankUpdated();
        } else {
            showUpdateBankDialog(true);
        }
    }

    private void checkLocationPermission() {
        // If either location permission is missing, both are requested under request code 107 and
        // the method returns without searching.
        if (!DeviceUtils.hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION) ||
                !DeviceUtils.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
            DeviceUtils.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 107);
            return;
        }
        onLocationReady();
    }

    private void onLocationReady() {
        // With a location fix the search runs for the current channel. Without one, the store list
        // opens with no results, carrying only the keyword and the channel.
        if (gpsTracker.isLocationAvailable()) {
            gpsTracker.getLocation();
            searchStoresByChannel(paymentChannel);
        } else {
            openStoresList((PlacesResponse) null, (BTPNWowAgentListResponse) null);
        }
    }

    private void searchStoresByChannel(Channel paymentChannel) {
        // Only the Alfamart retail and BTPN Wow channel types start a search; any other type does
        // nothing.
        if (paymentChannel.getPaymentChannelType() == PaymentChannelType.RETAIL_ALFAMART) {
            searchAlfamartStores();
        } else if (paymentChannel.getPaymentChannelType() == PaymentChannelType.RETAIL_BTPN_WOW) {
            searchBtpnWowAgents();
        }
    }

    private void searchAlfamartStores() {
        // A progress indicator is shown, and each callback path below hides it again.
        showProgress(null);
        new NearbyPlacesRequest(martSearchKeyword, gpsTracker.getLatitude(), gpsTracker.getLongitude(),
                new PlacesResponseListener() {
                    @Override
                    public void onSuccessListener(PlacesResponse response) {
                        // With at least one result, distances from the current location are
                        // computed before the list opens. An empty result shows a snackbar naming
                        // the keyword that was searched.
                        if (response.getResults().size() > 0) {
                            response.calculateDistance(gpsTracker.getLocation());
                            openStoresList(response, null);
                        } else {
                            SnackbarHelper.show(findViewById(R.id.container),
                                    String.format(getString(R.string.alfamart_no_places_found), martSearchKeyword),
                                    getResources().getString(R.string.okay), null);
                        }
                        hideProgress();
                    }

                    @Override
                    public void onErrorListener(String errorMessage) {
                        // On a request error, its message is shown in a snackbar with an OK
                        // action.
                        SnackbarHelper.show(findViewById(R.id.container),
                                errorMessage, getResources().getString(R.string.okay), null);
                        hideProgress();
                    }
                }).execute();
    }

    private void searchBtpnWowAgents() {
        showProgress(null);

        // Latitude and longitude are sent as strings. Both callbacks hide the progress indicator
        // before doing anything else.
        AgentLocationRequest request = new AgentLocationRequest(String.valueOf(gpsTracker.getLatitude()), String.valueOf(gpsTracker.getLongitude()), new ResponseListener<BTPNWowAgentListResponse>() {
            @Override
            public void onSuccessfulResponse(BTPNWowAgentListResponse response) {
                hideProgress();
                showBtpnAgents(response);
            }

            @Override
            public void onErrorResponse(int errorCode, ErrorVo errorVo) {
                hideProgress();
                // Uses the server's message when there is one, otherwise the generic error string.
                if (errorVo != null && errorVo.getMessage() != null) {
                    SnackbarHelper.show(findViewById(R.id.container),
                            errorVo.getMessage(), getResources().getString(R.string.okay), null);
                } else {
                    SnackbarHelper.show(findViewById(R.id.container),
                            getResources().getString(R.string.error_something_wrong), getResources().getString(R.string.okay), null);
                }
            }
        });
        request.execute();
    }

    private void showBtpnAgents(BTPNWowAgentListResponse response) {
        // The agent list opens only when the response has data with at least one location.
        // Otherwise nothing further happens.
        if (response != null && response.getData() != null && response.getData().getLocations().size() > 0) {
            openStoresList(null, response);
        }
    }

    private void openStoresList(PlacesResponse results, BTPNWowAgentListResponse response) {
        // The keyword and the channel JSON are always sent. The places and agent results are added
        // only when non-null, under their classes' full names.
        Intent intent = new Intent(ConfirmTransferActivity.this, AlfaMartStoresListActivity.class);
        intent.putExtra("mart_search_keyword", martSearchKeyword);
        intent.putExtra(Channel.class.getName(), new Gson().toJson(paymentChannel));
        if (results != null) {
            intent.putExtra(PlacesResponse.class.getName(), new Gson().toJson(results));
        }
        if (response != null)
            intent.putExtra(BTPNWowAgentListResponse.class.getName(), new Gson().toJson(response));
        startActivity(intent);
        // Applies the app's enter and exit animations to the switch to the store list.
        overridePendingTransition(R.anim.enter, R.anim.exit);
    }

    @Override
    public void onTransactionResult(TransactionHistory transactionHistory) {
        // Copies status, detail flag, wallet amount, token and serial number from the fetched
        // history onto the current response, then runs the same completion path as the confirm
        // button.
        if (rechargeResponse != null) {
            rechargeResponse.setTransactionStatus(transactionHistory.getTransactionStatusString());
            rechargeResponse.setHasDetail(transactionHistory.hasDetailView());
            rechargeResponse.setWalletAmount(transactionHistory.getWalletAmount());
            rechargeResponse.setToken(transactionHistory.getTransactionToken());
            rechargeResponse.setSerialNumber(transactionHistory.getSerialNumber());
            onBankUpdated();
        }
    }

    private void stopCountDownTimer() {
        // Checks both the layout and its inner timer for null before stopping.
        if (countDownTimerLayout != null && countDownTimerLayout.getCountDownTimer() != null) {
            countDownTimerLayout.stopTimer();
        }
    }

    @Override
    void onBankUpdated() {
        // Stops the countdown, reports the payment type with a true flag to analytics, then
        // fetches the transaction by order id with false as the second argument.
        stopCountDownTimer();
        AnalyticsTracker.getInstance().sendPaymentEvent(paymentType, true);
        fetchTransactionDetail(orderId, false);
    }

    private String getColoredSpanned(String text, String color) {
        // Example: ("BCA", "#333333") gives "<font color=#333333> <b>BCA</b></font>", with a space
        // before the bold tag.
        String source = "<font color=" + color + "> <b>" + text + "</b></font>";
        return source;
    }
}
