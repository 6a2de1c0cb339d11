/*
 * Shows the receipt for one order and keeps it current while the order settles. initData reads the
 * transaction detail from the launching intent, initViews looks up the widgets, and refreshViews
 * binds header, bill sections, status panel, vouchers, auto-debit offer, invoice and cancel
 * actions from transactionDetail and the cached transactionStatus. refreshTransactionDetail
 * replaces both fields from the server and calls refreshViews again; it is triggered by socket
 * events for this order, by app lifecycle callbacks, by onResume and by the startup check for
 * AYO_PROGRAM orders. While the status is pending-like, a Pusher listener is attached in onStart
 * and removed in onStop. Outcomes reach other screens as numbered result codes through
 * ActivityResultHandler, and several exit paths end in navigateHome, which may also open the
 * rating screen.
 */
package com.rentebex.view.activity.transaction;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.print.PrintHelper;

import com.airbnb.lottie.LottieAnimationView;
import com.rentebex.R;
import com.rentebex.controller.ActivityLifecycleTracker;
import com.rentebex.controller.AppController;
import com.rentebex.controller.LanguageHelper;
import com.rentebex.controller.activityresult.ActivityResultHandler;
import com.rentebex.controller.biller.RechargeDataHelper;
import com.rentebex.controller.inquiry.InquiryCache;
import com.rentebex.controller.pusher.PusherManager;
import com.rentebex.request.autodebit.AutoDebitStatusRequest;
import com.rentebex.transaction.CancelTransactionRequest;
import com.rentebex.transaction.SendInvoiceRequest;
import com.rentebex.api.request.transaction.TransactionManualAdviceRequest;
import com.rentebex.api.request.transaction.TransactionDetailPrintRequest;
import com.rentebex.api.request.transaction.TransactionDetailTask;
import com.rentebex.enums.PaymentMode;
import com.rentebex.enums.RechargeCategory;
import com.rentebex.enums.TransactionStatus;
import com.rentebex.instructions.ModelMapper;
import com.rentebex.listeners.AppStateChangedListener;
import com.rentebex.listeners.RechargeResponseListener;
import com.rentebex.listeners.ResponseListener;
import com.rentebex.model.ErrorVo;
import com.rentebex.model.RechargeResponse;
import com.rentebex.model.autodebit.AutoDebitStatusResponse;
import com.rentebex.model.autodebit.AutoDebitTnC;
import com.rentebex.model.firebase.rechargenumberhistory.RechargeNo;
import com.rentebex.model.firebase.rechargenumberhistory.UserRechargeHistoryData;
import com.rentebex.model.history.HistoryTransactionDetailData;
import com.rentebex.model.history.TransactionDetailPrintResponse;
import com.rentebex.model.history.TransactionHistory;
import com.rentebex.model.inquiry.Inquiry;
import com.rentebex.model.products.AutoDebitInfo;
import com.rentebex.model.products.ProductBillDetailData;
import com.rentebex.model.products.ProductBillInfo;
import com.rentebex.model.transaction.DigitalVoucherRedeemData;
import com.rentebex.model.transaction.TransactionBillInfo;
import com.rentebex.model.transaction.TransactionDetailResponse;
import com.rentebex.model.transaction.TransactionInfo;
import com.rentebex.model.transaction.VoucherCodesSnData;
import com.rentebex.utils.AppPreferences;
import com.rentebex.utils.AyoUtils;
import com.rentebex.utils.BitmapUtils;
import com.rentebex.utils.Callbacks;
import com.rentebex.utils.DeviceUtils;
import com.rentebex.utils.GenericFileProvider;
import com.rentebex.utils.ImageStorage;
import com.rentebex.view.activity.BaseActivity;
import com.rentebex.view.activity.HomeActivity;
import com.rentebex.view.activity.PrintActivity;
import com.rentebex.view.activity.PrintReceiptActivity;
import com.rentebex.view.activity.autodebit.ActivateAutoDebitActivity;
import com.rentebex.view.activity.favoritecontact.UpdateFavoriteContactActivity;
import com.rentebex.view.activity.history.DownloadTransactionHistory;
import com.rentebex.view.activity.others.RateRentebexActivity;
import com.rentebex.view.activity.product.RechargeCategoryActivity;
import com.rentebex.view.fragments.VoucherRedeemSheet;
import com.rentebex.view.widgets.CircleProgressBar;
import com.rentebex.view.widgets.ImageView.NetworkImageView;
import com.rentebex.view.widgets.ImageView.RoundedImageView;
import com.rentebex.view.widgets.ProgressWheel;
import com.rentebex.view.widgets.SnackbarHelper;
import com.rentebex.view.widgets.button.CustomButton;
import com.rentebex.view.widgets.dialog.InputDialog;
import com.rentebex.view.widgets.dialog.PrintDialog;
import com.rentebex.view.widgets.linearlayout.BaseBillDetailView;
import com.rentebex.view.widgets.linearlayout.BillDetailView;
import com.rentebex.view.widgets.linearlayout.KodeVoucherAndSnView;
import com.rentebex.view.widgets.linearlayout.LineLayout;
import com.rentebex.view.widgets.others.AyoUntungCard;
import com.rentebex.view.widgets.textview.CustomTextView;
import com.crashlytics.android.Crashlytics;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Acts as its own click handler, socket listener, app foreground/background listener registered
 * with ActivityLifecycleTracker, and countdown listener for the bill detail views it creates.
 */
public class TransactionDetailActivity extends BaseActivity implements View.OnClickListener, PusherManager.PusherListener, AppStateChangedListener,
        BaseBillDetailView.CountdownListener {
    /**
     * Tinted by applyBackgroundColor and used as the anchor view for every snackbar on this
     * screen.
     */
    private RelativeLayout rootContainer;

    //Toolbar
    private LinearLayout toolbarLayout;
    /**
     * bindToolbar fills toolbarSubtitle but keeps it hidden; repeatButton visibility comes from
     * shouldShowRepeatButton, and cancelRequestButton is hidden on success even if the server
     * allows cancelling.
     */
    private CustomTextView toolbarSubtitle, repeatButton, cancelRequestButton;

    //Container views
    private ScrollView scrollView;
    private LinearLayout transactionContainer;

    //Line layout views
    private LineLayout leftLineLayout;
    /**
     * Decorative side strips sized from the measured height of transactionContainer in
     * adjustLineLayoutHeight, and hidden during invoice capture so they do not appear in the
     * shared image.
     */
    private LineLayout rightLineLayout;

    //Transaction Header
    private CustomTextView categoryName, billerName, rentebexPrice;
    /**
     * Receives the customer number first in bindTransactionHeader, then bindFavoriteName
     * overwrites it with whatever the stored recharge history returns for that number.
     */
    private CustomTextView idpelText;
    private RoundedImageView billerLogo;

    //Bill details container
    private LinearLayout billDetailContainer;

    //Invoice views
    private ProgressWheel invoiceProgressWheel;
    /**
     * invoiceShareContainer holds the download and share buttons and is swapped with
     * invoiceProgressWheel while an invoice email is being sent.
     */
    private LinearLayout invoiceShareContainer, printInvoiceContainer;

    //AyoUntung card
    private AyoUntungCard ayoUntungCard;

    //Bottom view
    private NetworkImageView bottomBannerImage;

    //Redeem views
    private ImageView redeemLogo;
    private LinearLayout redeemVoucherContainer;
    /**
     * The container's enabled state mirrors the server's button status, and that state also
     * decides whether onResume re-fetches the order.
     */
    private CustomTextView redeemVoucherTitle;

    /**
     * Raw context captured in attachBaseContext before the locale wrapper is applied; it is handed
     * to PrintHelper for Wi-Fi printing.
     */
    private Context baseContext;

    //Transaction status views
    private LinearLayout newTransactionContainer;
    private RelativeLayout processingTimerLayout;
    /**
     * processingSuccessContainer and processingTimerLayout are shown alternately by
     * bindTransactionStatus: the first for success, the second for processing with the countdown
     * ring.
     */
    private LinearLayout processingSuccessContainer;

    private LottieAnimationView statusAnimationView;
    private CustomTextView statusTitleText, statusDescText, processingCountText;

    /**
     * Non-null only while the 60-second processing countdown runs; onFinish sets it to null before
     * leaving, and onDestroy cancels it.
     */
    private CountDownTimer countDownTimer;
    private CircleProgressBar timerProgressBar;

    //Auto Debit
    private LinearLayout autoDebitContainer;
    private LinearLayout poweredByContainer;
    private NetworkImageView autoDebitBillerLogo;
    private CustomButton autoDebitYesButton;
    private CustomTextView autoDebitQuestion, autoDebitNoText;
    private CustomTextView autoDebitSubtitle, autoDebitTitle, autoDebitPoweredByText;

    //Voucher code container views
    private LinearLayout voucherCodeContainer;

    /**
     * Read from the is_new_transaction extra; it switches the toolbar icon, back behaviour, status
     * panel, auto-debit offer, AyoUntung card and the rating prompt.
     */
    private boolean isNewTransaction;

    /**
     * Set by bindAutoDebit, and null when the auto-debit switch is off; handleAutoDebitAction
     * reads its terms, which is safe because the container with the buttons is shown only when it
     * is non-null.
     */
    private AutoDebitInfo autoDebitInfo;

    private TransactionDetailResponse transactionDetail;
    /**
     * A parsed copy of the detail's status string; it must be reassigned whenever
     * transactionDetail is replaced, as refreshTransactionDetail does, or every status check would
     * use stale data.
     */
    private TransactionStatus transactionStatus;
    private PaymentMode paymentMode, splitPaymentMode;
    /**
     * Looked up once by category code in initData; refreshTransactionDetail does not update it.
     */
    private RechargeCategory rechargeCategory;

    private boolean hasLoaded = false;
    /**
     * shouldSaveContactToFavorite starts from an intent extra, is set to true by a SUCCESS socket
     * event, and is cleared when the favorite contact screen opens, so that screen opens at most
     * once per request.
     */
    private boolean navigateToHome, shouldSaveContactToFavorite;
    /**
     * orderNumber comes from the orderId extra and is the key for socket matching, re-fetches,
     * printing, invoice email and cancellation; operatorName is the product name sent with result
     * 1023 when the processing countdown expires.
     */
    private String orderNumber = "", operatorName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction_detail);

        // initData must run first: initToolbar reads isNewTransaction, and every bind step
        // dereferences transactionDetail.
        initData();
        initViews();
        // Binding needs every view looked up by initViews; the later registration steps only start
        // the socket and the listeners.
        refreshViews();
        registerStateListener();
        // The socket is started only if not yet connected, and the order listener is attached only
        // for pending-like statuses.
        connectPusher();
        registerOrderListener();

        // An AYO_PROGRAM order that opens while still pending-like is re-fetched immediately
        // instead of waiting for a socket event.
        if (rechargeCategory == RechargeCategory.AYO_PROGRAM) {
            if (isProcessingStatus()) {
                refreshTransactionDetail(orderNumber);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // A new transaction never returns to the previous screen: it goes home with a slide-down
        // animation and dispatches result 1004 to listeners.
        if (isNewTransaction) {
            navigateHome();
            overridePendingTransition(R.anim.stay, R.anim.bottom_down);
            ActivityResultHandler.getInstance().dispatchResult(1004, null);
        } else {
            super.onBackPressed();
            // Home is launched after normal back handling only when the launcher passed
            // navigate_to_home.
            if (navigateToHome) navigateHome();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // While the redeem button is visible and enabled, each resume re-fetches the order so the
        // redeem label, enabled state and voucher codes are rebound from fresh data.
        if (redeemVoucherContainer.getVisibility() == View.VISIBLE && redeemVoucherContainer.isEnabled()) {
            refreshTransactionDetail(orderNumber);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the timer stops onFinish from starting HomeActivity and finishing after this
        // screen is destroyed; removing the listener balances registerStateListener.
        if (countDownTimer != null)
            countDownTimer.cancel();
        ActivityLifecycleTracker.getInstance().removeListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Re-attaches the socket listener that onStop removed, so socket events are handled only
        // while the screen is started.
        registerOrderListener();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // unsubscribe socket channels
        PusherManager.getInstance().removeListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled; a cancelled child screen changes nothing here.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // returned from the favorite contact screen
                case 1034:
                    // openUpdateFavoriteContact has already cleared shouldSaveContactToFavorite,
                    // so this call does not reopen that screen; bindFavoriteName then shows any
                    // name the favorite screen stored.
                    showFavoriteDialogIfNeeded();
                    bindFavoriteName();
                    break;
                // returned from the auto debit activation screen
                case 1039:
                    Toast.makeText(this, getString(R.string.bpjs_added_to_auto_debit), Toast.LENGTH_SHORT).show();
                    autoDebitContainer.setVisibility(View.GONE);
                    break;
                case 1038:
                    // The result carries an encoded image under the printWithWifiWithoutEdit key;
                    // it is decoded to a bitmap and sent to the system print framework scaled to
                    // fit the page, with the biller id plus .png as the job name.
                    if (data != null) {
                        byte[] imageByte = data.getByteArrayExtra("printWithWifiWithoutEdit");
                        Bitmap bmp = BitmapFactory.decodeByteArray(imageByte, 0, imageByte.length);
                        PrintHelper photoPrinter = new PrintHelper(baseContext);
                        photoPrinter.setScaleMode(PrintHelper.SCALE_MODE_FIT);
                        photoPrinter.printBitmap(transactionDetail.getData().getInfo().getBillerId() + ".png", bmp);
                    }
            }
        }
    }

    private void initData() {
        // The launching intent must carry a TransactionDetailResponse with non-null data and info;
        // this method dereferences it without checks.
        orderNumber = getIntent().getStringExtra("orderId");
        navigateToHome = getIntent().getBooleanExtra("navigate_to_home", false);
        shouldSaveContactToFavorite = getIntent().getBooleanExtra("should_save_contact_to_favorite", false);
        transactionDetail = getIntent().getParcelableExtra(TransactionDetailResponse.class.getSimpleName());
        transactionStatus = TransactionStatus.getTransactionStatus(transactionDetail.getData().getInfo().getTransactionStatus());
        paymentMode = PaymentMode.getPaymentMode(transactionDetail.getData().getInfo().getMode());
        // splitPaymentMode is resolved only for split payments and stays null otherwise.
        if (paymentMode == PaymentMode.SPLIT) {
            splitPaymentMode = PaymentMode.getPaymentMode(transactionDetail.getData().getInfo().getSplitMode());
        }
        // The category comes from the category code here, whereas bindBillDetails and
        // shouldShowRepeatButton look it up by biller id.
        rechargeCategory = RechargeDataHelper.getInstance().getRechargeCategoryByCode(transactionDetail.getData().getInfo().getCategoryCode());
        isNewTransaction = getIntent().getBooleanExtra("is_new_transaction", false);
        operatorName = transactionDetail.getData().getInfo().getProductName();
        // A new AYO_PROGRAM order that is already successful on arrival is reported at once
        // through trackAyoProgramSuccess.
        if (rechargeCategory == RechargeCategory.AYO_PROGRAM && isNewTransaction && TransactionStatus.getTransactionStatus(transactionDetail.getData().getInfo().getTransactionStatus()) == TransactionStatus.SUCCESS) {
            trackAyoProgramSuccess();
        }
    }

    private void initViews() {
        initToolbar();
        initContainerViews();
        initLineLayouts();
        initDetailViews();
        initRedeemViews();
        initBillDetailContainer();
        initInvoiceViews();
        initStatusViews();
        initAutoDebitViews();
        findVoucherContainer();
        // Loaded later by refreshViews only for new, successful, non-AYO_PROGRAM transactions.
        ayoUntungCard = findViewById(R.id.ayc_view_transaction_detail);
    }

    private void findVoucherContainer() {
        voucherCodeContainer = findViewById(R.id.ll_voucher_code_container_payment_success);
    }

    private void initAutoDebitViews() {
        autoDebitContainer = findViewById(R.id.ll_auto_debit_container);

        poweredByContainer = findViewById(R.id.ll_powered_by_container);
        autoDebitPoweredByText = findViewById(R.id.tv_auto_debit_powered_by);
        autoDebitBillerLogo = findViewById(R.id.iv_auto_debit_biller_logo);

        autoDebitQuestion = findViewById(R.id.tv_auto_debit_question);
        autoDebitNoText = findViewById(R.id.tv_auto_debit_no);
        autoDebitYesButton = findViewById(R.id.btn_auto_debit_yes);
        autoDebitTitle = findViewById(R.id.tv_auto_debit_title);
        autoDebitSubtitle = findViewById(R.id.tv_auto_debit_subtitle);

        // Both buttons go through handleAutoDebitAction: yes opens the activation form, no sends a
        // decline to the server.
        autoDebitNoText.setOnClickListener(this::onAutoDebitNoClicked);
        autoDebitYesButton.setOnClickListener(this::onAutoDebitYesClicked);
    }

    private void onAutoDebitNoClicked(View view) {
        handleAutoDebitAction(false);
    }

    private void onAutoDebitYesClicked(View view) {
        handleAutoDebitAction(true);
    }

    /**
     * Only looks the views up; bindTransactionStatus decides which of them are visible.
     */
    private void initStatusViews() {
        newTransactionContainer = findViewById(R.id.ll_new_transaction_view_container);
        processingTimerLayout = findViewById(R.id.rl_processing_transaction_timer_layout_container);

        statusAnimationView = findViewById(R.id.iv_transaction_status_logo_payment_success);
        processingSuccessContainer = findViewById(R.id.ll_transaction_processing_success_container);
        processingTimerLayout = findViewById(R.id.rl_processing_transaction_timer_layout_container);

        statusTitleText = findViewById(R.id.tv_transaction_status_payment_success);
        statusDescText = findViewById(R.id.tv_transaction_status_desc_payment_success);
        timerProgressBar = findViewById(R.id.circle_progress_bar_timer);
        processingCountText = findViewById(R.id.ctv_progress_count_processing_transaction_timer_layout);
    }

    private void initToolbar() {
        toolbarLayout = findViewById(R.id.ll_toolbar_transaction_detail);
        toolbarSubtitle = findViewById(R.id.ctv_subtitle_toolbar_layout_transaction_detail);
        repeatButton = findViewById(R.id.ctv_repeat_toolbar_layout_transaction_detail);
        ImageView backButton = findViewById(R.id.iv_back_toolbar_layout_transaction_detail);
        // A new transaction gets a close icon and an empty title, an existing one gets the
        // standard back arrow; either icon is tinted white with SRC_ATOP so it shows over the
        // coloured toolbar.
        if (isNewTransaction) {
            backButton.setImageResource(R.mipmap.close);
            ((CustomTextView) findViewById(R.id.ctv_title_toolbar_layout_transaction_detail)).setText("");
        } else {
            backButton.setImageResource(R.drawable.abc_ic_ab_back_material);
        }
        backButton.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP);
        repeatButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    private void initLineLayouts() {
        leftLineLayout = findViewById(R.id.line_layout_left);
        rightLineLayout = findViewById(R.id.line_layout_right);

        // bringToFront moves each strip to the end of its parent's drawing order so it draws above
        // the receipt content.
        leftLineLayout.bringToFront();
        rightLineLayout.bringToFront();
    }

    private void initDetailViews() {
        categoryName = findViewById(R.id.ctv_category_name);
        billerName = findViewById(R.id.ctv_biller_name);
        rentebexPrice = findViewById(R.id.ctv_rentebex_price);
        idpelText = findViewById(R.id.ctv_idpel);
        billerLogo = findViewById(R.id.iv_biller_logo);
    }

    private void initRedeemViews() {
        redeemVoucherContainer = findViewById(R.id.ll_redeem_digital_voucher_code_container);
        redeemLogo = findViewById(R.id.iv_redeem_logo);
        redeemVoucherTitle = findViewById(R.id.ctv_redeem_digital_voucher_code_title);
        // Clicks reach openRedeemVoucher through onClick; while the container is disabled, no
        // click is delivered.
        redeemVoucherContainer.setOnClickListener(this);
    }

    private void initContainerViews() {
        scrollView = findViewById(R.id.scroll_view_transaction_container);
        rootContainer = findViewById(R.id.container);
        transactionContainer = findViewById(R.id.ll_transaction_container);
    }

    private void initBillDetailContainer() {
        billDetailContainer = findViewById(R.id.ll_bill_detail_info_container_transaction_detail);
    }

    private void initInvoiceViews() {
        invoiceProgressWheel = findViewById(R.id.progress_wheel_download_invoice_payment_success);
        invoiceShareContainer = findViewById(R.id.ll_invoice_share_download_container_payment_success);
        cancelRequestButton = findViewById(R.id.ctv_cancel_request_transaction_detail);
        printInvoiceContainer = findViewById(R.id.rl_print_invoice_payment_success);
        bottomBannerImage = findViewById(R.id.niv_powered_by_bni);
        // Print, cancel, download and share all route through onClick by view id.
        printInvoiceContainer.setOnClickListener(this);
        cancelRequestButton.setOnClickListener(this);
        LinearLayout downloadBtn = findViewById(R.id.rl_btn_download_invoice_payment_success);
        LinearLayout shareInvoice = findViewById(R.id.rl_share_invoice_payment_success);
        downloadBtn.setOnClickListener(this);
        shareInvoice.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ctv_repeat_toolbar_layout_transaction_detail:
                repeatTransaction();
                break;
            case R.id.rl_btn_download_invoice_payment_success:
                downloadInvoice();
                break;
            case R.id.rl_print_invoice_payment_success:
                // With invoice editing enabled, every category except PROPERTY gets the
                // Bluetooth/Wi-Fi option sheet, including orders whose category code is unknown;
                // with editing disabled, or for PROPERTY, the plain receipt screen opens without
                // Wi-Fi.
                if (AppPreferences.getBaseExtraData().getExtraData().getModuleStatus().isEnableEditInvoice()) {
                    RechargeCategory rechargeCategory = RechargeDataHelper.getInstance().getRechargeCategoryByCode(transactionDetail.getData().getInfo().getCategoryCode());
                    if (rechargeCategory != null) {
                        if (rechargeCategory == RechargeCategory.PROPERTY) {
                            printInvoice(orderNumber, false, false);
                        } else {
                            showPrintOptions();
                        }
                    } else {
                        showPrintOptions();
                    }
                } else {
                    printInvoice(orderNumber, false, false);
                }
                break;
            case R.id.rl_share_invoice_payment_success:
                shareInvoice();
                break;
            case R.id.iv_back_toolbar_layout_transaction_detail:
                onBackPressed();
                break;
            case R.id.ctv_cancel_request_transaction_detail:
                // The localized cancel_by_user text is sent as the cancellation reason.
                showCancelDialog(orderNumber, getString(R.string.cancel_by_user));
                break;
            case R.id.ll_redeem_digital_voucher_code_container:
                openRedeemVoucher();
                break;
        }
    }

    /**
     * Reachable only when bindRedeemVoucher made the container visible, which needs non-null
     * redeem info; both bundle entries carry the redeem URL.
     */
    private void openRedeemVoucher() {
        Bundle bundle = new Bundle();
        VoucherRedeemSheet redeemVoucherSheet = new VoucherRedeemSheet();
        bundle.putString("title", transactionDetail.getData().getInfo().getRedeemDigitalVoucherInfo().getRedeemUrl());
        bundle.putString("digital_voucher_redemption_url", transactionDetail.getData().getInfo().getRedeemDigitalVoucherInfo().getRedeemUrl());
        redeemVoucherSheet.show(getSupportFragmentManager(), "");
        redeemVoucherSheet.setCancelable(true);
        redeemVoucherSheet.setArguments(bundle);
    }

    /**
     * Bottom sheet offering Bluetooth or Wi-Fi printing; either choice dismisses the sheet and
     * asks print-or-edit in showPrintConfirmation.
     */
    private void showPrintOptions() {
        View printOptionLayout = LayoutInflater.from(this).inflate(R.layout.layout_print_option_dialog, null);
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(this, R.style.BottomSheetDialogStyle);
        bottomSheetDialog.setContentView(printOptionLayout);
        bottomSheetDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                BottomSheetDialog d = (BottomSheetDialog) dialog;
                FrameLayout bottomSheet = d.findViewById(R.id.design_bottom_sheet);
                // On show, the sheet frame is made transparent so the layout's own background
                // shows, and its behavior is forced to expanded so the options are not half
                // hidden.
                bottomSheet.findViewById(R.id.design_bottom_sheet).setBackgroundResource(android.R.color.transparent);
                BottomSheetBehavior<FrameLayout> bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });
        bottomSheetDialog.show();
        // Touching outside does not close the sheet; only the cancel icon or a choice does.
        bottomSheetDialog.setCanceledOnTouchOutside(false);

        printOptionLayout.findViewById(R.id.rl_print_option_bluetooth).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheetDialog.dismiss();
                showPrintConfirmation(false);
            }
        });

        printOptionLayout.findViewById(R.id.rl_print_option_wifi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheetDialog.dismiss();
                showPrintConfirmation(true);
            }
        });

        printOptionLayout.findViewById(R.id.iv_print_option_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheetDialog.dismiss();
            }
        });

    }

    /**
     * Maps the two choices onto printInvoice: Wi-Fi plus print opens PrintActivity with
     * printWifiWithoutEdit true; Bluetooth plus print opens PrintReceiptActivity; edit opens
     * PrintActivity with the flag false for either transport, passing the transport as isWifi.
     */
    private void showPrintConfirmation(boolean isWifi) {
        PrintDialog printDialog = PrintDialog.newInstance();
        printDialog.setListener(new PrintDialog.PrintOptionListener() {
            @Override
            public void onPrintInvoiceClicked() {
                if (isWifi) {
                    printWifiWithoutEdit = true;
                    printInvoice(orderNumber, true, isWifi);
                } else {
                    printWifiWithoutEdit = false;
                    printInvoice(orderNumber, false, isWifi);
                }
            }

            @Override
            public void onEditInvoiceClicked() {
                printWifiWithoutEdit = false;
                printInvoice(orderNumber, true, isWifi);
            }
        });
        printDialog.show(getSupportFragmentManager(), PrintDialog.class.getSimpleName());
    }

    /**
     * Subscribes to app state callbacks; onDestroy removes the listener.
     */
    private void registerStateListener() {
        ActivityLifecycleTracker.getInstance().addListener(this);
    }

    /**
     * Starts the app-wide socket only when it is not already connected, so repeated calls from
     * refreshes do not reconnect.
     */
    private void connectPusher() {
        if (!PusherManager.getInstance().isConnected()) {
            AppController.getInstance().startSocketConnection();
        }
    }

    /**
     * Listens for socket events only while the order is PENDING, PROCESSING or
     * PROCESSING_TRANSACTION; settled orders get no live updates.
     */
    private void registerOrderListener() {
        if (transactionDetail == null) return;
        switch (transactionStatus) {
            case PENDING:
            case PROCESSING:
            case PROCESSING_TRANSACTION:
                PusherManager.getInstance().addListener(this);
                break;
        }
    }

    /**
     * Every bind step reads transactionDetail and transactionStatus, so it can run again after a
     * refresh; bindBillDetails appends views, so callers that rebind must clear
     * billDetailContainer first, and bindRedeemVoucher must run before bindVoucherCodes because
     * the latter checks the redeem container's visibility.
     */
    private void refreshViews() {
        bindToolbar();
        adjustLineLayoutHeight();
        bindTransactionHeader();
        bindRedeemVoucher();
        bindBillDetails();
        bindBottomBanner();
        bindCancelAndInvoice();
        showFavoriteDialogIfNeeded();
        bindFavoriteName();
        bindTransactionStatus();
        bindAutoDebit();
        bindVoucherCodes();
        // The AyoUntung card loads only for a new, successful transaction outside the AYO_PROGRAM
        // category.
        if (rechargeCategory != RechargeCategory.AYO_PROGRAM) {
            if (transactionStatus == TransactionStatus.SUCCESS) {
                if (isNewTransaction) {
                    ayoUntungCard.loadCard("TransactionSuccess");
                }
            }
        }
    }

    /**
     * Old code views are removed first so a rebind after refresh does not duplicate them; codes
     * are listed only while the redeem button is hidden, so an order that shows a redeem button
     * never lists its codes here.
     */
    private void bindVoucherCodes() {
        if (voucherCodeContainer.getChildCount() > 0) {
            voucherCodeContainer.removeAllViews();
        }
        ArrayList<VoucherCodesSnData> voucherCodes = transactionDetail.getData().getInfo().getVoucherCodes();
        if (voucherCodes != null && voucherCodes.size() > 0 && redeemVoucherContainer.getVisibility() == View.GONE) {
            for (int i = 0; i < voucherCodes.size(); i++) {
                KodeVoucherAndSnView kodeVoucherAndSnView = new KodeVoucherAndSnView(this);
                VoucherCodesSnData voucherCodesSnData = voucherCodes.get(i);
                // Each row is told whether it is the last one and whether there is more than one
                // code; with three codes, only the third gets true for the first flag and all
                // three get true for the second.
                kodeVoucherAndSnView.setupData(voucherCodesSnData, i == voucherCodes.size() - 1, voucherCodes.size() > 1);
                voucherCodeContainer.setVisibility(View.VISIBLE);
                voucherCodeContainer.addView(kodeVoucherAndSnView);
            }
        } else {
            voucherCodeContainer.setVisibility(View.GONE);
        }
    }

    /**
     * The offer appears only when the auto-debit switch is on, the order succeeded, the screen was
     * opened as a new transaction or with the favorite-save flag, and the number is not yet
     * registered.
     */
    private void bindAutoDebit() {
        autoDebitInfo = transactionDetail.getData().getInfo().isAutoDebitSwitch() ? transactionDetail.getData().getInfo().getAutoDebitInfo() : null;
        if (autoDebitInfo != null && (isNewTransaction || shouldSaveContactToFavorite) && transactionStatus == TransactionStatus.SUCCESS) {
            // Any registered status other than 0 counts as already handled and keeps the offer
            // hidden.
            if (autoDebitInfo.getRegisteredStatus() != 0) {
                autoDebitContainer.setVisibility(View.GONE);
            } else {
                autoDebitContainer.setVisibility(View.VISIBLE);
                autoDebitTitle.setHtmlText(autoDebitInfo.getDescTitle());
                autoDebitSubtitle.setHtmlText(autoDebitInfo.getDescription());
                autoDebitQuestion.setHtmlText(autoDebitInfo.getQuestionText());
                // The powered-by row needs both an image and a text; if either is empty, the whole
                // row is hidden.
                if (!TextUtils.isEmpty(autoDebitInfo.getPoweredByImage()) && !TextUtils.isEmpty(autoDebitInfo.getPoweredByText())) {
                    poweredByContainer.setVisibility(View.VISIBLE);
                    autoDebitBillerLogo.loadImage(autoDebitInfo.getPoweredByImage(), 0);
                    autoDebitPoweredByText.setText(autoDebitInfo.getPoweredByText());
                } else {
                    poweredByContainer.setVisibility(View.GONE);
                }
            }
        } else {
            autoDebitContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Asset names handed to the Lottie view by playStatusAnimation.
     */
    final String successAnimationFile = "success_transaction.json";
    final String awaitingAnimationFile = "awaiting_payment_animation.json";

    /**
     * The status panel is shown only for new transactions whose status is not PENDING; for those,
     * the switch picks the graphic, the title and which sub-container is visible, and any status
     * not listed hides the panel.
     */
    private void bindTransactionStatus() {
        if (isNewTransaction && TransactionStatus.getTransactionStatus(transactionDetail.getData().getInfo().getTransactionStatus()) != TransactionStatus.PENDING) {
            newTransactionContainer.setVisibility(View.VISIBLE);
            switch (transactionStatus) {
                case SUCCESS:
                    // clear any previous graphic
                    statusAnimationView.setImageDrawable(null);
                    playStatusAnimation(successAnimationFile, false);
                    statusTitleText.setText(getString(R.string.payment_success_screen_success_status));
                    processingSuccessContainer.setVisibility(View.VISIBLE);
                    processingTimerLayout.setVisibility(View.GONE);
                    statusDescText.setVisibility(View.GONE);
                    break;
                case PENDING:
                    playStatusAnimation(awaitingAnimationFile, true);
                    statusTitleText.setText(getString(R.string.payment_success_screen_awaiting_payment));
                    statusDescText.setVisibility(View.GONE);
                    processingSuccessContainer.setVisibility(View.VISIBLE);
                    processingTimerLayout.setVisibility(View.GONE);
                    break;
                case PROCESSING_TRANSACTION:
                case PROCESSING:
                    // Processing uses a static image, and startProcessingTimer returns without
                    // restarting when the ring already has progress, so rebinds during processing
                    // leave the countdown running.
                    statusAnimationView.setImageResource(R.mipmap.processing_graphic);
                    statusTitleText.setText(getString(R.string.payment_success_screen_processing_title));
                    statusDescText.setVisibility(View.VISIBLE);
                    processingSuccessContainer.setVisibility(View.GONE);
                    processingTimerLayout.setVisibility(View.VISIBLE);
                    startProcessingTimer();
                    break;
                default:
                    newTransactionContainer.setVisibility(View.GONE);
                    break;
            }
        } else {
            newTransactionContainer.setVisibility(View.GONE);
        }
    }

    /**
     * The animation is started 800 ms later on a Handler bound to the calling thread's looper;
     * looping animations are set to repeat 200 times rather than forever.
     */
    private void playStatusAnimation(String animationFile, boolean shouldRepeat) {
        try {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    statusAnimationView.setAnimation(animationFile);
                    if (shouldRepeat) {
                        statusAnimationView.setRepeatCount(200);
                    }
                    statusAnimationView.playAnimation();
                }
            }, 800);
        } catch (Exception ex) {
            Crashlytics.logException(ex);
        }
    }

    /**
     * The subtitle text is set only when detail, data and info are all present, and is hidden
     * either way; the background colour is applied on every bind.
     */
    private void bindToolbar() {
        //Initial data binding
        if (transactionDetail != null && transactionDetail.getData() != null &&
                transactionDetail.getData().getInfo() != null) {
            toolbarSubtitle.setText("No: " + orderNumber);
            toolbarSubtitle.setVisibility(View.GONE);
        }

        if (shouldShowRepeatButton()) {
            repeatButton.setVisibility(View.VISIBLE);
        } else {
            repeatButton.setVisibility(View.GONE);
        }
        applyBackgroundColor();
    }

    /**
     * The strip height is known only after layout, so a one-shot global layout listener measures
     * transactionContainer and then removes itself to avoid running on every later layout pass.
     */
    private void adjustLineLayoutHeight() {
        scrollView.setVisibility(View.VISIBLE);
        transactionContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ViewTreeObserver obs = transactionContainer.getViewTreeObserver();
                // removeOnGlobalLayoutListener exists from API 16; older versions need the
                // deprecated method with the same effect.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    obs.removeOnGlobalLayoutListener(this);
                } else {
                    obs.removeGlobalOnLayoutListener(this);
                }

                int mainContainerHeight = transactionContainer.getMeasuredHeight();
                leftLineLayout.addLineViews(mainContainerHeight);
                rightLineLayout.addLineViews(mainContainerHeight);
            }
        });
    }

    /**
     * Fills the header from info: category, product name, formatted total, customer number and
     * logo, with the launcher icon as placeholder.
     */
    private void bindTransactionHeader() {
        categoryName.setText(transactionDetail.getData().getInfo().getCategoryName());
        billerName.setText(transactionDetail.getData().getInfo().getProductName());
        rentebexPrice.setText(AyoUtils.formatCurrency(transactionDetail.getData().getInfo().getTotalAmount()));
        idpelText.setText(transactionDetail.getData().getInfo().getIdpel());
        billerLogo.loadImage(transactionDetail.getData().getInfo().getLogo(), R.mipmap.shared_ic_launcher);
    }

    /**
     * The redeem button is shown only with a non-empty label; when the server marks it inactive,
     * the container is disabled and the logo becomes INVISIBLE, which keeps its space so the label
     * does not shift.
     */
    private void bindRedeemVoucher() {
        DigitalVoucherRedeemData digitalVoucherRedeemData = transactionDetail.getData().getInfo().getRedeemDigitalVoucherInfo();
        if (digitalVoucherRedeemData != null && !TextUtils.isEmpty(digitalVoucherRedeemData.getButtonLabel())) {
            redeemVoucherContainer.setVisibility(View.VISIBLE);
            redeemVoucherContainer.setEnabled(digitalVoucherRedeemData.isButtonStatus());
            redeemVoucherTitle.setText(digitalVoucherRedeemData.getButtonLabel());
            redeemLogo.setVisibility(!digitalVoucherRedeemData.isButtonStatus() ? View.INVISIBLE : View.VISIBLE);
        } else {
            redeemVoucherContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Each section not marked month-wise becomes its own BillDetailView; month-wise sections are
     * grouped by addMonthWiseBillDetail. The payment mode shown is the split mode when the order
     * was paid in split mode.
     */
    private void bindBillDetails() {
        RechargeCategory rechargeCategory = RechargeDataHelper.getInstance().getRechargeCategoryByBillerId(transactionDetail.getData().getInfo().getBillerId());
        String transactionMode = PaymentMode.SPLIT == PaymentMode.getPaymentMode(transactionDetail.getData().getInfo().getMode()) ? transactionDetail.getData().getInfo().getSplitMode() : transactionDetail.getData().getInfo().getMode();
        int index = 0;
        for (TransactionInfo transactionBills : transactionDetail.getData().getDetails()) {
            if (!transactionBills.isShowMonthWise()) {
                BillDetailView billDetailView = new BillDetailView(this, false, false);
                // index counts only the ordinary sections added so far, so the instruction row can
                // go only into the first ordinary section.
                if (index == 0) {
                    if (needsGooglePlayInstruction(transactionBills)) {
                        // This changes the detail's own list, which needsGooglePlayInstruction
                        // guards so repeated binds of the same data do not add a second row.
                        transactionBills.getData().add(0, createGooglePlayInstructionBill());
                    }
                }
                billDetailView.setupData(transactionBills, transactionMode, transactionDetail.getData().getInfo().getPaymentChannelCode(), rechargeCategory);
                // The section's check-status action asks the server for a manual advice on this
                // order's transaction id.
                billDetailView.setCheckStatusListener(new BaseBillDetailView.CheckStatusListener() {
                    @Override
                    public void onCheckStatus() {
                        checkTransactionStatus(transactionDetail.getData().getInfo().getTransactionId());
                    }
                });

                billDetailContainer.addView(billDetailView);
                index++;
            } else {
                addMonthWiseBillDetail(transactionBills);
            }
        }
    }

    /**
     * The banner is shown only when a URL is present; with an empty URL, the view keeps whatever
     * visibility the layout gave it.
     */
    private void bindBottomBanner() {
        if (!TextUtils.isEmpty(transactionDetail.getData().getInfo().getDetailsBottomBanner())) {
            bottomBannerImage.setPlaceholder(0);
            bottomBannerImage.setVisibility(View.VISIBLE);
            bottomBannerImage.setImageUrl(transactionDetail.getData().getInfo().getDetailsBottomBanner());
        }
    }

    /**
     * Builds one expanded view that groups bills by start date without its last two characters,
     * keeping sorted order through the LinkedHashMap; bills with start date "0" go to a separate
     * list, and bills with an empty start date are left out.
     */
    private void addMonthWiseBillDetail(TransactionInfo transactionBills) {
        if (transactionBills.isShowMonthWise()) {
            LinkedHashMap<String, ArrayList<ProductBillInfo>> monthWiseMap = new LinkedHashMap<>();
            ArrayList<ProductBillInfo> filteredBills = new ArrayList<>(ModelMapper.transactionBillsToProducts(transactionBills.getData()));
            ProductBillDetailData productBillDetailData = new ProductBillDetailData(transactionBills.getTitle(), filteredBills, false, true);
            productBillDetailData.sortBillByDate();
            ArrayList<ProductBillInfo> billWithoutMonth = new ArrayList<>();
            for (ProductBillInfo productBillInfo : productBillDetailData.getData()) {
                if (!TextUtils.isEmpty(productBillInfo.getStartDate()) && !productBillInfo.getStartDate().equalsIgnoreCase("0")) {
                    String startDate = productBillInfo.getStartDate();
                    // The group key is the start date without its final two characters, so dates
                    // differing only in those two characters share one group.
                    String billDateWithoutYear = startDate.substring(0, startDate.length() - 2);
                    if (monthWiseMap.containsKey(billDateWithoutYear)) {
                        ArrayList<ProductBillInfo> productBillInfoArrayList = monthWiseMap.get(billDateWithoutYear);
                        productBillInfoArrayList.add(productBillInfo);
                        monthWiseMap.put(billDateWithoutYear, productBillInfoArrayList);
                    } else {
                        ArrayList<ProductBillInfo> productBillInfoArrayList = new ArrayList<>();
                        productBillInfoArrayList.add(productBillInfo);
                        monthWiseMap.put(billDateWithoutYear, productBillInfoArrayList);
                    }
                } else if (!TextUtils.isEmpty(productBillInfo.getStartDate()) && productBillInfo.getStartDate().equalsIgnoreCase("0")) {
                    billWithoutMonth.add(productBillInfo);
                }
            }
            // A single BillDetailView shows every group and the bills without a month, expanded
            // from the start.
            BillDetailView billDetailView = new BillDetailView(this, false, false);
            billDetailView.setupData(monthWiseMap, productBillDetailData.getTitle(), billWithoutMonth, false);
            billDetailView.setDetailsExpanded(true);
            billDetailContainer.addView(billDetailView);
        }
    }

    /**
     * The repeat button is hidden when the biller's category is unknown, when the category is one
     * of the five excluded ones, or while the order is pending-like; for example, a successful
     * ZAKAT order still gets no button.
     */
    private boolean shouldShowRepeatButton() {
        boolean showRepeatButton = true;

        RechargeCategory rechargeCategory = RechargeDataHelper.getInstance().getRechargeCategoryByBillerId(transactionDetail.getData().getInfo().getBillerId());

        boolean isStatusPending = isPendingStatus();

        if (rechargeCategory == null) return false;

        switch (rechargeCategory) {
            case TOP_UP_RENTEBEX:
            case PAKET_WOW:
            case AYO_PROGRAM:
            case PROPERTY:
            case ZAKAT:
                showRepeatButton = false;
                break;
        }

        if (!showRepeatButton) return false;

        return !isStatusPending;
    }

    /**
     * Covers the same three statuses as isProcessingStatus.
     */
    private boolean isPendingStatus() {
        boolean isStatusPending = false;
        switch (transactionStatus) {
            case PENDING:
            case PROCESSING:
            case PROCESSING_TRANSACTION:
                isStatusPending = true;
                break;
        }
        return isStatusPending;
    }

    /**
     * Cancel follows the server's isCanCancel flag, but a successful order always hides it and
     * shows the invoice buttons instead.
     */
    private void bindCancelAndInvoice() {
        if (transactionDetail.getData().getInfo().isCanCancel()) {
            cancelRequestButton.setVisibility(View.VISIBLE);
        } else {
            cancelRequestButton.setVisibility(View.GONE);
        }

        if (TransactionStatus.SUCCESS == transactionStatus) {
            invoiceShareContainer.setVisibility(View.VISIBLE);
            cancelRequestButton.setVisibility(View.GONE);
        } else {
            invoiceShareContainer.setVisibility(View.GONE);
        }
    }

    private void showFavoriteDialogIfNeeded() {
        // The status is parsed again from the detail instead of read from the field; both give the
        // same value, since the field is updated whenever the detail is.
        TransactionStatus transactionStatus = TransactionStatus.getTransactionStatus(transactionDetail.getData().getInfo().getTransactionStatus());
        // The favorite flow runs only for a successful non-AYO_PROGRAM order when the save flag is
        // set, the stored recharge history has a record for this customer number, and that history
        // says the dialog should be shown for this category.
        if (TransactionStatus.SUCCESS == transactionStatus && shouldSaveContactToFavorite && rechargeCategory != RechargeCategory.AYO_PROGRAM) {
            UserRechargeHistoryData userRechargeHistoryData = AppPreferences.getUserRechargeHistoryData();
            final RechargeNo rechargeNoData = userRechargeHistoryData.getRechargeNoData(transactionDetail.getData().getInfo().getIdpel());
            if (rechargeNoData != null && userRechargeHistoryData.shouldDisplayFavoriteDialog(transactionDetail.getData().getInfo().getCategoryCode(), rechargeNoData)) {
                // The record is stamped with this order's biller and category before being passed
                // on, so the favorite screen receives the latest recharge.
                rechargeNoData.setLastRechargedBillerId(transactionDetail.getData().getInfo().getBillerId());
                rechargeNoData.setLastRechargedCategoryCode(transactionDetail.getData().getInfo().getCategoryCode());
                // The favorite screen opens after 300 ms instead of during the current bind.
                new Handler().postDelayed(() -> openUpdateFavoriteContact(rechargeNoData), 300);
            }
        }
    }

    private void openUpdateFavoriteContact(final RechargeNo rechargeNo) {
        // Clearing the flag before launching means the showFavoriteDialogIfNeeded call in
        // onActivityResult cannot open the screen a second time.
        shouldSaveContactToFavorite = false;
        Intent intent = new Intent(this, UpdateFavoriteContactActivity.class);
        intent.putExtra("userFavoriteContact", rechargeNo);
        intent.putExtra("isCalledForUpdate", false);
        // Background saving is requested when the record already has a name.
        intent.putExtra("shouldSaveNumberInBackground", !TextUtils.isEmpty(rechargeNo.getRechargeName()));
        startActivityForResult(intent, 1034);
    }

    /**
     * Set by the print confirmation just before printInvoice and read when the print response
     * arrives; true only for Wi-Fi printing without editing.
     */
    private boolean printWifiWithoutEdit = false;

    public void onPrintInvoiceClicked(View view) {
    }

    /**
     * The download button emails the invoice: taps are ignored while a send is in progress, and
     * the buttons stay disabled until the email dialog is dismissed.
     */
    public void downloadInvoice() {
        if (!invoiceProgressWheel.isSpinning()) {
            invoiceShareContainer.setEnabled(false);
            showInvoiceEmailDialog();
        }
    }

    /**
     * From API 23 on, the receipt image is written only after WRITE_EXTERNAL_STORAGE is granted,
     * otherwise permission is requested and nothing is shared on this tap; older versions grant it
     * at install.
     */
    public void shareInvoice() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (DeviceUtils.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                shareInvoiceImage();
            } else {
                requestPermission();
            }
        } else {
            shareInvoiceImage();
        }
    }

    /**
     * Seeds a TransactionHistory with this order's customer number, biller and product, and opens
     * the category screen with the cached inquiry for the category, so the user can pay the same
     * bill again.
     */
    private void repeatTransaction() {
        TransactionHistory transactionHistory = new TransactionHistory();
        transactionHistory.setRechargeNumber(transactionDetail.getData().getInfo().getIdpel());
        transactionHistory.setBillerId(transactionDetail.getData().getInfo().getBillerId());
        transactionHistory.setP_id(String.valueOf(transactionDetail.getData().getInfo().getProductId()));
        transactionHistory.setBillerName(RechargeDataHelper.getInstance().getBillerNameById(transactionDetail.getData().getInfo().getBillerId()));

        RechargeCategory rechargeCategory = RechargeDataHelper.getInstance().getRechargeCategoryByCode(transactionDetail.getData().getInfo().getCategoryCode());
        Inquiry inquiry = InquiryCache.getInstance().findByCategory(rechargeCategory);
        Intent intent = new Intent(this, RechargeCategoryActivity.class);
        intent.putExtra(Inquiry.class.getSimpleName(), inquiry);
        intent.putExtra(TransactionHistory.class.getSimpleName(), transactionHistory);
        intent.putExtra("recharge_category", rechargeCategory);
        intent.putExtra("billerId", transactionDetail.getData().getInfo().getBillerId());
        startActivityForResult(intent, 1001);
        overridePendingTransition(R.anim.enter, R.anim.exit);
    }

    /**
     * The email field is prefilled with the user's primary email, or left empty when no user data
     * is stored.
     */
    private void showInvoiceEmailDialog() {
        final InputDialog emailDialog = InputDialog.newInstanceWithInput(getString(R.string.dialog_email_title),
                "", getString(R.string.email_lanjut), getString(R.string.cancel), true,
                AppPreferences.getUserData() == null ? "" : AppPreferences.getUserData().getPrimaryEmail());

        emailDialog.setCallback(new InputDialog.InputDialogCallback() {
            @Override
            public void onPositiveButtonClicked(String email) {
                // An invalid address keeps the dialog open with an inline error; only a valid one
                // closes it and sends.
                if (!AyoUtils.isValidEmail(email)) {
                    emailDialog.showInputError(getString(R.string.wrong_email));
                } else {
                    emailDialog.dismiss();
                    sendInvoiceEmail(email);
                }
            }

            @Override
            public void onNegativeButtonClicked() {

            }

            @Override
            public void onDismiss() {
                // Every way of closing the dialog re-enables the buttons that downloadInvoice
                // disabled.
                invoiceShareContainer.setEnabled(true);
            }
        });

        emailDialog.show(getSupportFragmentManager(), DownloadTransactionHistory.class.getSimpleName());
    }

    /**
     * The buttons are swapped for the spinner until the request finishes; both success and error
     * restore them and report through a snackbar.
     */
    private void sendInvoiceEmail(String emailId) {
        invoiceShareContainer.setVisibility(View.GONE);
        invoiceProgressWheel.setVisibility(View.VISIBLE);
        invoiceProgressWheel.spin();

        SendInvoiceRequest sendInvoiceRequest = new SendInvoiceRequest(this, orderNumber, emailId,
                new ResponseListener<JSONObject>() {
                    @Override
                    public void onSuccessfulResponse(JSONObject response) {
                        invoiceProgressWheel.stopSpinning();
                        invoiceProgressWheel.setVisibility(View.GONE);
                        invoiceShareContainer.setVisibility(View.VISIBLE);
                        SnackbarHelper.show(rootContainer, getString(R.string.payment_success_screen_invoice_sent),
                                getResources().getString(R.string.okay), null);
                    }

                    @Override
                    public void onErrorResponse(int errorCode, ErrorVo errorVo) {
                        invoiceProgressWheel.stopSpinning();
                        invoiceProgressWheel.setVisibility(View.GONE);
                        invoiceShareContainer.setVisibility(View.VISIBLE);
                        SnackbarHelper.show(rootContainer, getString(R.string.server_error),
                                getResources().getString(R.string.okay), null);
                    }
                });

        sendInvoiceRequest.execute();
    }

    /**
     * Expands every section and rebinds, waits 300 ms so the new layout is drawn, then captures
     * the receipt container with the invoice buttons and side strips hidden, saves the bitmap,
     * opens the share chooser and restores the hidden views.
     */
    public void shareInvoiceImage() {
        resetBillDetails();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setInvoiceVisibility(false);
                Bitmap transactionDetailBitmap = BitmapUtils.getBitmapFromView(findViewById(R.id.rl_receipt_container));
                String imageFilePath = ImageStorage.saveBitmap(transactionDetailBitmap);
                shareImageFile(imageFilePath);
                setInvoiceVisibility(true);
            }
        }, 300);
    }

    /**
     * Marks every section expandable and rebuilds the bill views from the current detail, so the
     * captured image shows the full content.
     */
    private void resetBillDetails() {
        for (TransactionInfo transactionInfo : transactionDetail.getData().getDetails()) {
            transactionInfo.setExpandable(true);
        }

        billDetailContainer.removeAllViews();
        bindBillDetails();
    }

    /**
     * When the system suggests a rationale, only a toast is shown and no request is made;
     * otherwise the permission is requested with request code 100 on API 23 and above.
     */
    protected void requestPermission() {
        if (DeviceUtils.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Toast.makeText(this, "Write External Storage permission allows us to do store images. " +
                    "Please allow this permission in App Settings.", Toast.LENGTH_LONG).show();
        } else {
            if (Build.VERSION.SDK_INT >= 23) {
                DeviceUtils.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
            }
        }
    }

    /**
     * Toggles the invoice buttons and both side strips together, so the capture and the restore
     * always affect the same views.
     */
    private void setInvoiceVisibility(boolean visible) {
        if (visible) {
            invoiceShareContainer.setVisibility(View.VISIBLE);
            leftLineLayout.setVisibility(View.VISIBLE);
            rightLineLayout.setVisibility(View.VISIBLE);
        } else {
            invoiceShareContainer.setVisibility(View.GONE);
            leftLineLayout.setVisibility(View.GONE);
            rightLineLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Shares the saved receipt as an image with the localized message as text through a chooser.
     */
    private void shareImageFile(String imageFilePath) {
        String sendTitle = String.format(getString(R.string.share_invoice_message));

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        File file = new File(imageFilePath);

        shareIntent.putExtra(Intent.EXTRA_TEXT, sendTitle);
        // Before Android N a plain file URI is allowed; from N on, a file URI leaving the app
        // throws, so the file is exposed through the app's FileProvider authority instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        } else {
            shareIntent.putExtra(Intent.EXTRA_STREAM, GenericFileProvider.getUriForFile(this,
                    "com.rentebex.provider", file));
        }
        // Grants the receiving app read access to the provider URI for this share.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(shareIntent, ""));
    }

    /**
     * Applies the server's background colour to the root, the toolbar and the status bar; a
     * missing or malformed colour string makes Color.parseColor throw, which is logged and leaves
     * the layout defaults in place.
     */
    private void applyBackgroundColor() {

        TransactionStatus transactionStatus = TransactionStatus.getTransactionStatus(transactionDetail.getData().getInfo().getTransactionStatus());

        String color = transactionDetail.getData().getInfo().getBackgroundColor();
        try {
            int bgColor = Color.parseColor(color);
            rootContainer.setBackgroundColor(bgColor);
            toolbarLayout.setBackgroundColor(bgColor);
            DeviceUtils.setStatusBarColor(this, bgColor);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * A confirm dialog without input; only the positive button calls cancelTransaction.
     */
    private void showCancelDialog(final String orderId, final String message) {
        final InputDialog dialog = InputDialog.newInstance(getString(R.string.dialog_title_cancel_transaction), getString(R.string.dialog_content_cancel_transaction),
                getString(R.string.dialog_positive_action_cancel_transaction), getString(R.string.dialog_negative_action_cancel_transaction));
        dialog.setCancelable(true);
        dialog.setCallback(new InputDialog.InputDialogCallback() {
            @Override
            public void onPositiveButtonClicked(String inputText) {
                dialog.dismiss();
                cancelTransaction(orderId, message);
            }

            @Override
            public void onNegativeButtonClicked() {
                dialog.dismiss();
            }

            @Override
            public void onDismiss() {

            }
        });
        dialog.show(getSupportFragmentManager(), Callbacks.Callback.class.getSimpleName());
    }

    /**
     * Sends a cancel request and, on success or error alike, dispatches results 1020 with the
     * order id, 1011 and 1004, then goes home.
     */
    private void cancelTransaction(final String orderId, final String message) {
        try {
            showProgress(null);
            // The numeric id is the order id with every non-digit removed, so an id like A12B3
            // gives 123; an id without digits, or whose digits exceed the int range, throws
            // NumberFormatException and lands in the catch below.
            int rechargeId = Integer.parseInt(orderId.replaceAll("\\D+", ""));
            CancelTransactionRequest cancelTransactionRequest = new CancelTransactionRequest(this, rechargeId,
                    orderId, message, new RechargeResponseListener() {
                @Override
                public void onSuccessListener(RechargeResponse response) {
                    // Success reuses the error path, so both outcomes close this screen the same
                    // way.
                    onErrorListener(null);
                }

                @Override
                public void onErrorListener(String errorMessage) {
                    hideProgress();
                    Intent intent = new Intent();
                    intent.putExtra("orderId", orderNumber);
                    ActivityResultHandler.getInstance().dispatchResult(1020, intent);
                    ActivityResultHandler.getInstance().dispatchResult(1011, null);
                    ActivityResultHandler.getInstance().dispatchResult(1004, null);
                    navigateHome();
                }
            });
            cancelTransactionRequest.execute();

        } catch (Exception e) {
            hideProgress();
            Crashlytics.logException(e);
        }
    }

    /**
     * Fetches print data for the order and opens PrintActivity when isPrintActivity is true,
     * otherwise PrintReceiptActivity, passing the Wi-Fi choice and the current
     * printWifiWithoutEdit value.
     */
    private void printInvoice(final String orderNumber, final boolean isPrintActivity, final boolean isPrintWiFiSelected) {
        showProgress(null);
        TransactionDetailPrintRequest printInvoiceRequest = new TransactionDetailPrintRequest(orderNumber,
                new ResponseListener<TransactionDetailPrintResponse>() {
                    @Override
                    public void onSuccessfulResponse(TransactionDetailPrintResponse response) {
                        hideProgress();
                        Intent intent;
                        if (isPrintActivity) {
                            intent = new Intent(TransactionDetailActivity.this, PrintActivity.class);
                        } else {
                            intent = new Intent(TransactionDetailActivity.this, PrintReceiptActivity.class);
                        }
                        intent.putExtra(HistoryTransactionDetailData.class.getSimpleName(), response.getData());
                        intent.putExtra("isWifiPrintSelection", isPrintWiFiSelected);
                        intent.putExtra("printWithWifiWithoutEdit", printWifiWithoutEdit);
                        overridePendingTransition(R.anim.enter, R.anim.exit);
                        startActivity(intent);
                    }

                    @Override
                    public void onErrorResponse(int errorCode, ErrorVo errorVo) {
                        hideProgress();
                        // A failed fetch only hides the progress and dispatches result 1004; the
                        // screen stays open and no message is shown.
                        ActivityResultHandler.getInstance().dispatchResult(1004, null);
                    }
                });
        printInvoiceRequest.execute();
    }

    /**
     * On success, replaces the detail and status, clears the bill views that refreshViews will
     * append again, reports AYO_PROGRAM success, rebinds, and then either keeps listening or stops
     * the socket once the order is settled.
     */
    private void refreshTransactionDetail(final String orderNumber) {
        showProgress(null);
        TransactionDetailTask transactionDetailTask = new TransactionDetailTask(orderNumber,
                new ResponseListener<TransactionDetailResponse>() {
                    @Override
                    public void onSuccessfulResponse(TransactionDetailResponse response) {
                        hideProgress();
                        if (response != null) {
                            transactionDetail = response;
                            transactionStatus = TransactionStatus.getTransactionStatus(transactionDetail.getData().getInfo().getTransactionStatus());
                            // Without this clear, every refresh would add another copy of each
                            // bill section.
                            billDetailContainer.removeAllViews();
                            if (rechargeCategory == RechargeCategory.AYO_PROGRAM) {
                                if (TransactionStatus.getTransactionStatus(transactionDetail.getData().getInfo().getTransactionStatus()) == TransactionStatus.SUCCESS) {
                                    trackAyoProgramSuccess();
                                }
                            }
                            refreshViews();
                            // Settled orders stop the app-wide socket connection; pending-like
                            // ones make sure it is running and the order listener is attached.
                            if (isProcessingStatus()) {
                                connectPusher();
                                registerOrderListener();
                            } else {
                                AppController.getInstance().stopSocketConnection();
                            }
                        }
                    }

                    @Override
                    public void onErrorResponse(int errorCode, ErrorVo errorVo) {
                        // Any failure to fetch leaves this screen for home after dispatching
                        // result 1004.
                        hideProgress();
                        ActivityResultHandler.getInstance().dispatchResult(1004, null);
                        navigateHome();
                    }
                });
        transactionDetailTask.execute();
    }

    /**
     * Asks the server to re-check the transaction by its numeric transaction id; a body status
     * other than 200 shows the server message when one is present.
     */
    private void checkTransactionStatus(final long orderNumber) {
        showProgress(null);
        TransactionManualAdviceRequest checkTransactionRequest = new TransactionManualAdviceRequest(orderNumber,
                new ResponseListener<TransactionDetailResponse>() {
                    @Override
                    public void onSuccessfulResponse(TransactionDetailResponse response) {
                        hideProgress();
                        if (response.getStatusCode() != 200) {
                            if (!TextUtils.isEmpty(response.getMessage())) {
                                SnackbarHelper.show(rootContainer, response.getMessage(), getString(R.string.okay), null);
                            }
                        }
                    }

                    @Override
                    public void onErrorResponse(int errorCode, ErrorVo errorVo) {
                        hideProgress();
                        if (errorVo != null) {
                            // Error code 201 with an error body also dispatches results 1004 and
                            // 1005 before the message is shown.
                            if (errorCode == 201) {
                                ActivityResultHandler.getInstance().dispatchResult(1004, null);
                                ActivityResultHandler.getInstance().dispatchResult(1005, null);
                            }
                            SnackbarHelper.show(rootContainer, errorVo.getMessage(), getString(R.string.okay), null);
                        } else {
                            SnackbarHelper.show(rootContainer, getString(R.string.error_something_wrong),
                                    getString(R.string.okay), null);
                        }
                    }
                });
        checkTransactionRequest.execute();
    }

    /**
     * runOnUiThread makes parsing and any view updates run on the main thread, whatever thread
     * delivers the socket event.
     */
    private void handlePusherHistory(final String response) {
        runOnUiThread(() -> processTransactionHistories(response));
    }

    private void processTransactionHistories(String response) {
        List<TransactionHistory> transactionHistories = parseTransactionHistories(response);
        if (transactionHistories != null && transactionHistories.size() > 0) {
            for (final TransactionHistory transactionHistory : transactionHistories) {
                // Only entries for this order with response type transaction or topup, compared
                // case-insensitively, are acted on; null entries are skipped.
                if (transactionHistory != null && transactionHistory.getOrderNumber().equals(orderNumber) &&
                        (transactionHistory.getResponseType().equalsIgnoreCase("transaction") ||
                                transactionHistory.getResponseType().equalsIgnoreCase("topup"))) {
                    handleHistoryStatus(transactionHistory);
                }
            }
        }
    }

    /**
     * The payload is parsed as a JSON array of TransactionHistory; an empty or null payload gives
     * an empty list.
     */
    private List<TransactionHistory> parseTransactionHistories(String response) {
        if (TextUtils.isEmpty(response)) {
            return new ArrayList<>();
        }
        return new Gson().fromJson(response, new TypeToken<ArrayList<TransactionHistory>>() {
        }.getType());
    }

    private void handleHistoryStatus(TransactionHistory transactionHistory) {
        // SUCCESS sets the favorite flag and then falls through into the refresh branch, so
        // success and processing both re-fetch; cancelled and blocked orders also dispatch result
        // 1004; any other status is ignored.
        switch (transactionHistory.getTransactionStatus()) {
            case SUCCESS:
                shouldSaveContactToFavorite = true;
            case PROCESSING:
            case PROCESSING_TRANSACTION:
                refreshTransactionDetail(orderNumber);
                break;
            case CANCELLED:
            case BLOCKED:
                refreshTransactionDetail(orderNumber);
                ActivityResultHandler.getInstance().dispatchResult(1004, null);
                break;
        }
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP brings an existing HomeActivity forward and finishes the activities
     * above it in the task; the rating check runs right after.
     */
    private void navigateHome() {
        Intent intent = new Intent(TransactionDetailActivity.this, HomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        maybeShowRating();
    }

    /**
     * Counts each new successful transaction that reaches home and offers the rating screen when
     * the count modulo 3 is 1, that is on the 1st, 4th, 7th and so on, unless the user already
     * rated the app.
     */
    private void maybeShowRating() {
        if (transactionStatus != null && TransactionStatus.SUCCESS == transactionStatus && isNewTransaction) {
            AppPreferences.incrementSuccessCounter();
            if (AppPreferences.getSuccessCounter() % 3 == 1) {
                if (!AppPreferences.getUserDefault().getisAppRatedByUser()) {
                    openRatingScreen();
                }
            }
        }
    }

    private void openRatingScreen() {
        Intent intent = new Intent(this, RateRentebexActivity.class);
        intent.putExtra("TriggerActivity", "TransactionSuccess");
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * A marker row whose key and value are the same constant; needsGooglePlayInstruction looks for
     * that key to avoid inserting it twice.
     */
    private TransactionBillInfo createGooglePlayInstructionBill() {
        return new TransactionBillInfo("GOOGLE_PLAY_INSTRUCTION", "GOOGLE_PLAY_INSTRUCTION");
    }

    /**
     * True only for a successful order from one specific biller id, when the section has at least
     * one row and its first row is not already the marker.
     */
    private boolean needsGooglePlayInstruction(TransactionInfo transactionInfo) {
        return transactionStatus == TransactionStatus.SUCCESS && transactionDetail.getData().getInfo().getBillerId().equalsIgnoreCase("AYGVBH") && transactionInfo.getData().size() > 0 && !transactionInfo.getData().get(0).getKey().equalsIgnoreCase("GOOGLE_PLAY_INSTRUCTION");
    }

    @Override
    public void onAppLaunched() {

    }

    @Override
    public void onAppMaximized() {

    }

    @Override
    public void onAppMinimized() {
        // isDestroyed exists only from API 17, so older devices return before calling it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) return;
        if (isDestroyed()) return;
        // The tracker calls this when the app comes back to the foreground (MAXIMIZED). Orders
        // still in progress are then re-fetched.
        switch (transactionStatus) {
            case PENDING:
            case PROCESSING:
            case PROCESSING_TRANSACTION:
                // Pending-like orders are fetched again so the screen reflects progress made while
                // it was not listening.
                refreshTransactionDetail(orderNumber);
                break;
        }
    }

    /**
     * Overwrites the customer number with what the recharge history returns for it, as HTML; any
     * exception there is logged and the text is left as it was.
     */
    private void bindFavoriteName() {
        UserRechargeHistoryData userRechargeHistoryData = AppPreferences.getUserRechargeHistoryData();
        if (userRechargeHistoryData != null) {
            try {
                idpelText.setHtmlText(userRechargeHistoryData.getUserFavoriteContactName(transactionDetail.getData().getInfo().getIdpel()));
            } catch (Exception ex) {
                Crashlytics.logException(ex);
            }
        }
    }

    /**
     * Called by a bill detail view when its countdown ends; result 1020 carries the order id and
     * the is_expired flag.
     */
    @Override
    public void onCountdownFinished() {
        Intent intent = new Intent();
        intent.putExtra("orderId", orderNumber);
        intent.putExtra("is_expired", true);
        ActivityResultHandler.getInstance().dispatchResult(1020, intent);
    }

    /**
     * Only the recharge and topup channels are handled; messages on other channels are ignored.
     */
    @Override
    public void onPusherEvent(String channelName, String message) {
        switch (channelName) {
            case "recharge":
            case "topup":
                handlePusherHistory(message);
                break;
        }
    }

    /**
     * Runs a 60-second countdown with one tick per second; the early return keeps a timer that
     * already has progress from being restarted by a rebind.
     */
    private void startProcessingTimer() {
        if (timerProgressBar.getProgress() > 0) {
            return;
        }
        int timeRemaining = 60;
        int border = 60;
        timerProgressBar.setMax(border);
        timerProgressBar.setStrokeWidth(15);
        timerProgressBar.setProgress(0);
        countDownTimer = new CountDownTimer(timeRemaining * 1000, 1000) {
            @Override
            public void onTick(long l) {
                // Progress counts up as time counts down: with 45000 ms left, second is 45, the
                // ring shows 15 of 60 and the label shows 45.
                long second = l / 1000;
                timerProgressBar.setProgressWithAnimation((border - second));
                processingCountText.setText(String.valueOf(second));
            }

            @Override
            public void onFinish() {
                // If the order settled during the countdown, nothing happens; if it is still
                // pending-like, the ring is filled, home is opened, result 1023 asks for the
                // processing dialog with the operator name, and this screen finishes.
                if (countDownTimer != null) {
                    if (isProcessingStatus()) {
                        timerProgressBar.setProgressWithAnimation((border));
                        processingCountText.setText(String.valueOf(0));
                        countDownTimer = null;
                        Intent intent = new Intent(TransactionDetailActivity.this, HomeActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        Intent confirmationIntent = new Intent();
                        confirmationIntent.putExtra("should_show_transaction_processing_dialog", true);
                        confirmationIntent.putExtra("operator_name", operatorName);
                        ActivityResultHandler.getInstance().dispatchResult(1023, confirmationIntent);
                        finish();
                    }
                }
            }
        };
        countDownTimer.start();
    }

    /**
     * Keeps the original context for printing, then attaches a context with the app's chosen
     * locale so every string on this screen uses it.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        baseContext = newBase;
        Context context = LanguageHelper.applyLocale(newBase);
        super.attachBaseContext(context);
    }

    /**
     * Yes opens the activation form with the customer number and the terms, and result 1039 later
     * hides the offer; no sends a decline directly.
     */
    private void handleAutoDebitAction(boolean isPositive) {
        if (isPositive) {
            Intent autoDebitFormActivity = new Intent(this, ActivateAutoDebitActivity.class);
            autoDebitFormActivity.putExtra("idpel", transactionDetail.getData().getInfo().getIdpel());
            autoDebitFormActivity.putExtra("status", isPositive);
            autoDebitFormActivity.putExtra(AutoDebitTnC.class.getName(), autoDebitInfo.getAutoDebitTnC());
            startActivityForResult(autoDebitFormActivity, 1039);
        } else {
            updateAutoDebitStatus(transactionDetail.getData().getInfo().getIdpel(), isPositive);
        }
    }

    /**
     * A successful update hides the offer; an error shows the server message and leaves the offer
     * visible.
     */
    private void updateAutoDebitStatus(String idpel, boolean isPositive) {
        showProgress(null);
        AutoDebitStatusRequest autoDebitRequest = new AutoDebitStatusRequest(idpel, isPositive, new ResponseListener<AutoDebitStatusResponse>() {
            @Override
            public void onSuccessfulResponse(AutoDebitStatusResponse response) {
                hideProgress();
                autoDebitContainer.setVisibility(View.GONE);
            }

            @Override
            public void onErrorResponse(int errorCode, ErrorVo errorVo) {
                hideProgress();
                SnackbarHelper.show(rootContainer, errorVo.getMessage(),
                        getString(R.string.okay), null);
            }
        });
        autoDebitRequest.execute();
    }

    /**
     * Same three statuses as isPendingStatus; used to decide on startup refresh, socket handling
     * after refresh, and the countdown exit.
     */
    private boolean isProcessingStatus() {
        boolean isStatusPending = false;
        switch (transactionStatus) {
            case PENDING:
            case PROCESSING:
            case PROCESSING_TRANSACTION:
                isStatusPending = true;
                break;
        }
        return isStatusPending;
    }

    /**
     * Dispatches result 1034 with no data to listeners registered with ActivityResultHandler.
     */
    private void trackAyoProgramSuccess() {
        ActivityResultHandler.getInstance().dispatchResult(1034, null);
    }
}
