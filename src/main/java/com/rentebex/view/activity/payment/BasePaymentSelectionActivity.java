/*
 * Runs the payment-selection screen for a transaction that was prepared earlier. It loads the
 * saved payment configuration and transaction state off the main thread, then hands control to
 * subclass hooks that draw the channels and react to promo, start, finish and wallet events. A
 * payment goes through submitPayment, which records the chosen channel and posts the order.
 * handlePaymentResult then sends it by channel type to a Midtrans flow, a web view, a
 * transfer-confirmation screen or straight to completion, and completion opens the transaction
 * detail screen. Promo checks, pending-order checks, wallet refreshes and status polling are
 * asynchronous requests whose callbacks update shared fields such as walletBalance, promoCode,
 * selectedChannel and activeDialog. The last order id in AppPreferences links the steps:
 * submitPayment stores it, and status checks, cancellation, card confirmation and the deeplink
 * handler read it back.
 */
package com.rentebex.view.activity.payment;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.rentebex.R;
import com.rentebex.analytics.recharge.BranchTracker;
import com.rentebex.analytics.CleverTapManager;
import com.rentebex.analytics2.AnalyticsTracker;
import com.rentebex.api2.ApiRequest;
import com.rentebex.controller.activityresult.ActivityResultHandler;
import com.rentebex.controller.biller.RechargeDataHelper;
import com.rentebex.controller.firebase.FirebaseManager;
import com.rentebex.controller.firebase.PaymentDataManager;
import com.rentebex.controller.firebase.PropertyHistoryManager;
import com.rentebex.controller.midtrans.MidtransPaymentHandler;
import com.rentebex.controller.network.ErrorHandler;
import com.rentebex.controller.deeplink2.LocalNotificationManager;
import com.rentebex.controller.payment.PaymentChannelController;
import com.rentebex.controller.payment.RequestController;
import com.rentebex.enums.PaymentChannelType;
import com.rentebex.enums.PaymentMode;
import com.rentebex.enums.PaymentType;
import com.rentebex.enums.RechargeCategory;
import com.rentebex.enums.TransactionStatus;
import com.rentebex.enums.UserAccountStatus;
import com.rentebex.enums.UserVerificationType;
import com.rentebex.enums.WalletPassCodeState;
import com.rentebex.listeners.ResponseListener;
import com.rentebex.listeners.RechargeResponseListener;
import com.rentebex.model.ErrorVo;
import com.rentebex.model.RechargeResponse;
import com.rentebex.model.ResponseData;
import com.rentebex.model.TransactionData;
import com.rentebex.model.User;
import com.rentebex.model.firebase.rechargenumberhistory.UserRechargeHistoryData;
import com.rentebex.model.flashsale.FlashSaleResponse;
import com.rentebex.model.jne.JneLocation;
import com.rentebex.model.others.extradata.AyoExtraData;
import com.rentebex.model.others.extradata.Bank;
import com.rentebex.model.payment.firebase.Channel;
import com.rentebex.model.payment.firebase.PaymentData;
import com.rentebex.model.promocode.BasePromoData;
import com.rentebex.model.promocode.PromoCodeResponse;
import com.rentebex.model.rechargedata.Product;
import com.rentebex.model.sso.DataResponse;
import com.rentebex.model.transaction.PendingTransactionResponse;
import com.rentebex.model.transaction.TransactionDetailResponse;
import com.rentebex.model.user.BillInfo;
import com.rentebex.network.ApiClient;
import com.rentebex.network.ResponseCallback;
import com.rentebex.transaction.CancelTransactionRequest;
import com.rentebex.transaction.ChannelPaymentTask;
import com.rentebex.transaction.ConfirmCcPaymentRequest;
import com.rentebex.transaction.PendingTransactionRequest;
import com.rentebex.transaction.TransactionStatusRequest;
import com.rentebex.d.a.promo.PromoEligibilityRequest;
import com.rentebex.api.request.transaction.TransactionDetailTask;
import com.rentebex.account.verification.UpdateUserDataRequest;
import com.rentebex.account.verification.UserDataRequest;
import com.rentebex.utils.AppPreferences;
import com.rentebex.utils.AyoUtils;
import com.rentebex.view.LoginFlowActivity;
import com.rentebex.view.activity.BaseActivity;
import com.rentebex.view.activity.HomeActivity;
import com.rentebex.view.activity.payment.jne.JneLocationSelectionActivity;
import com.rentebex.view.activity.promo.PromoListActivity;
import com.rentebex.view.activity.transaction.TransactionDetailActivity;
import com.rentebex.view.activity.webview.WebActivity;
import com.rentebex.view.widgets.SnackbarHelper;
import com.rentebex.view.widgets.dialog.InputDialog;
import com.rentebex.view.widgets.dialog.PromoNotApplicableDialog;
import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.midtrans.sdk.corekit.core.PaymentMethod;
import com.midtrans.sdk.corekit.models.TransactionResponse;
import com.midtrans.sdk.corekit.models.snap.TransactionResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses provide the layout and the abstract hooks, and this class owns the requests and the
 * state they share. It also implements the Midtrans PaymentCallback, so results from the Midtrans
 * SDK come back through onVtPaymentSuccess and onPaymentFailed.
 */
public abstract class BasePaymentSelectionActivity extends BaseActivity implements MidtransPaymentHandler.PaymentCallback {
    /**
     * Read from AppPreferences by loadTransactionData during setup. Most methods below use it
     * without a null check, so setup must finish before any payment or promo action runs.
     */
    protected TransactionData transactionData;
    protected PaymentData paymentData;
    protected Product product;
    protected String promoFromIntent;
    protected BillInfo billInfo;
    protected boolean isPaymentLocked;
    /**
     * Wallet balance as a whole-number amount. setWalletBalance, updateWalletFromResponse and the
     * wallet error path keep it in step with the wallet amount saved in the user data.
     */
    protected long walletBalance;
    /**
     * Read from the module status of the saved extra data. It stays at its previous value, false
     * by default, when that extra data is null.
     */
    protected boolean splitEnabled;
    protected String productName;
    /**
     * Parsed from the transaction's price string. A non-numeric price makes Long.parseLong throw
     * during setup.
     */
    protected long productPrice;
    /**
     * Forwarded unchanged to the transfer-confirmation screen. Nothing in this class assigns it.
     */
    protected long cashbackOrDiscount;
    /**
     * Created at the end of initPaymentState. startMidtransPayment depends on it, so Midtrans
     * channels cannot start before setup completes.
     */
    protected MidtransPaymentHandler paymentHelper;
    /**
     * Assigned in submitPayment. onVtPaymentSuccess, onPaymentFailed, checkRechargeStatus and
     * openConfirmTransfer dereference it, so they expect a payment to have been submitted first.
     * openConfirmTransfer can replace it with the ATM_BCA channel.
     */
    protected Channel selectedChannel;
    /**
     * Decoded from the "flashSaleProductInfo" JSON extra, or null when that extra is absent. While
     * it is set, promo failures and payment errors close the screen through a finish dialog
     * instead of showing an inline error.
     */
    protected FlashSaleResponse.FlashProduct flashProduct;
    protected int flashSaleId;
    /**
     * Set only when the server accepts a code (status 200) or when the promo list returns one. It
     * is sent with the payment and attached to analytics and to the confirm screen.
     */
    protected String promoCode;
    protected String promoCampaign;
    /**
     * Set to true when a payment error carries status code 1002. Nothing in this class resets it.
     */
    protected boolean hasServerRejected;
    /**
     * Referral code held while the user enters an email. After saveEmail succeeds, it is checked
     * again.
     */
    private String pendingPromoCode;
    /**
     * Cached after the first eligibility fetch, so later taps reopen the promo list without
     * another request.
     */
    private BasePromoData promoData;
    /**
     * Sent with the payment only for ATM_OTHER_BANK, and cleared once the confirm screen has been
     * launched.
     */
    protected String fromBankId;
    protected PaymentChannelController channelManager;
    protected String paymentNote;
    /**
     * True from submitPayment until its success or error callback runs.
     */
    protected boolean paymentInFlight;
    protected boolean paymentRequested;
    /**
     * The dialog whose input-error area the promo callbacks write into.
     * showPendingTransactionDialog replaces it, and each use checks it for null first.
     */
    private InputDialog activeDialog;
    /**
     * Forwarded to the transfer-confirmation screen together with the other order details.
     */
    protected JneLocation jneLocation;

    /**
     * When no payment configuration is saved yet, setup waits for the "dynamicPaymentData" fetch.
     * A null fetch result shows a server-error snackbar, and onPaymentLoaded is not called in that
     * case.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (AppPreferences.getPaymentData() == null) {
            PaymentDataManager.getInstance().fetchPaymentData("dynamicPaymentData", new PaymentDataManager.PaymentDataListener() {
                @Override
                public void onPaymentDataUpdated(PaymentData data) {
                    if (data != null) {
                        loadPaymentData();
                    } else {
                        SnackbarHelper.show(
                                findViewById(R.id.container_payment_options),
                                getString(R.string.server_error),
                                getResources().getString(R.string.okay),
                                null
                        );
                    }
                }
            });
        } else {
            loadPaymentData();
        }
    }

    /**
     * Uses THREAD_POOL_EXECUTOR so setup does not wait behind other AsyncTasks on the serial
     * executor. If starting the task throws, setup runs on the calling thread instead, so the
     * loaded hook still fires.
     */
    protected void loadPaymentData() {
        try {
            new PreparePaymentTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            e.printStackTrace();
            initPaymentState();
            onPaymentLoaded();
        }
    }

    /**
     * Runs initPaymentState on a worker thread and then onPaymentLoaded on the main thread. The
     * fields read by the subclass hook are therefore filled before the hook runs.
     */
    protected class PreparePaymentTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            // Android treats higher numbers as lower priority. A value of 9 sits just above
            // THREAD_PRIORITY_BACKGROUND (10), so this setup gives way to the UI thread.
            android.os.Process.setThreadPriority(9);
            initPaymentState();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            onPaymentLoaded();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            initPaymentState();
            onPaymentLoaded();
        }

        @Override
        protected void onCancelled(Void aVoid) {
            super.onCancelled(aVoid);
            initPaymentState();
            onPaymentLoaded();
        }
    }

    /**
     * Called after a promo is accepted, either from checkPromoCode on status 200 or from the promo
     * list result. src is the code text that was applied.
     */
    protected abstract void onPromoApplied(PromoCodeResponse promoCodeResponse, String src);

    /**
     * Continues a payment on the given channel once the earlier checks pass. The name dialog, the
     * pending-order check and the pending-order dialog all call it.
     */
    protected abstract void proceedWithChannel(Channel channel);

    /**
     * Called in submitPayment after selectedChannel and the in-flight flags are set, and before
     * the request is sent.
     */
    protected abstract void onPaymentStarted(Channel channel);

    /**
     * Called when the payment request returns. On success it runs after handlePaymentResult, and
     * on error it runs before the error is shown.
     */
    protected abstract void onPaymentFinished(Channel channel);

    /**
     * Called on the main thread once initPaymentState has filled the transaction, price, channel
     * and wallet fields.
     */
    protected abstract void onPaymentLoaded();

    /**
     * Decides whether submitPayment splits the price between the wallet and an external channel.
     * It also makes requiresPassCode ask for a passcode on non-wallet channels.
     */
    protected abstract boolean isSplitPaymentActive();

    /**
     * Called after a wallet payment fails with the no-internet message, once the local balance has
     * been lowered by the price.
     */
    protected abstract void onWalletInsufficient();

    /**
     * A Midtrans success is not final here. After the event is logged and result 1011 is
     * dispatched, the backend must confirm the card transaction through
     * confirmCreditCardTransaction before completePayment runs.
     */
    @Override
    public void onVtPaymentSuccess(TransactionResult result) {
        AnalyticsTracker.getInstance().sendPaymentEvent(selectedChannel.getPaymentChannelType().getPaymentType(), true);
        ActivityResultHandler.getInstance().dispatchResult(1011, null);
        confirmCreditCardTransaction(result.getResponse());
    }

    /**
     * A non-empty originSrc is passed as the pin to refreshWalletBalance, which cancels the last
     * order and stores the wallet amount the server returns. The failure event uses
     * selectedChannel, so a channel must already be selected.
     */
    @Override
    public void onPaymentFailed(String originSrc, String errMsg) {
        if (!TextUtils.isEmpty(originSrc)) {
            refreshWalletBalance(originSrc);
        }

        if (!TextUtils.isEmpty(errMsg)) {
            SnackbarHelper.show(
                    findViewById(R.id.container_payment_options),
                    errMsg,
                    getString(R.string.okay),
                    null
            );
        }
        AnalyticsTracker.getInstance().sendPaymentEvent(selectedChannel.getPaymentChannelType().getPaymentType(), false);
    }

    /**
     * The order of these steps matters. The last order id is cleared so that no earlier order is
     * checked or cancelled. Transaction data must load before initChannelData and the tracking
     * calls, because they read transactionData, product and productPrice. The Midtrans handler is
     * created last.
     */
    private void initPaymentState() {
        AppPreferences.setLastOrderId("");
        loadTransactionData();
        loadIntentExtras();
        initChannelData();
        trackTransactionStart();
        paymentHelper = new MidtransPaymentHandler(this, this);
    }

    /**
     * Uses the first product detail of the network, so it expects that list to be non-empty.
     */
    protected void loadTransactionData() {
        transactionData = AppPreferences.getTransactionData();
        productName = RechargeDataHelper.getInstance().getTransactionDescription(transactionData);
        productPrice = Long.parseLong(transactionData.getRentebexPrice());
        product = transactionData.getNetwork().getProductDetails().get(0);
    }

    /**
     * flashSaleId falls back to 0 when the extra is missing. billInfo is read as a parcelable
     * stored under the BillInfo simple class name.
     */
    private void loadIntentExtras() {
        promoFromIntent = getIntent() == null ? null : getIntent().getStringExtra("promo");
        // The saved wallet amount string goes through AyoUtils formatting and then parsing to
        // become a long.
        walletBalance = AyoUtils.parseAmountToLong(AyoUtils.formatAmountDigits(AppPreferences.getUserData().getWalletAmount()));
        flashProduct = getIntent() != null && !TextUtils.isEmpty(getIntent().getStringExtra("flashSaleProductInfo")) ?
                new Gson().fromJson(getIntent().getStringExtra("flashSaleProductInfo"), FlashSaleResponse.FlashProduct.class) : null;
        flashSaleId = getIntent().getIntExtra("flashSaleId", 0);

        AyoExtraData extraData = AppPreferences.getBaseExtraData().getExtraData();
        if (extraData != null) {
            splitEnabled = extraData.getModuleStatus().isSplitEnabled();
        }

        billInfo = getIntent().getParcelableExtra(BillInfo.class.getSimpleName());
    }

    /**
     * Picks the channel configuration for this category, product and price from the shared
     * PaymentChannelController.
     */
    private void initChannelData() {
        channelManager = PaymentChannelController.getInstance();
        paymentData = channelManager.getPaymentDataForCategory(transactionData.getRechargeCategory(), product, productPrice);
    }

    /**
     * Reports the add-to-cart event once per setup to each of the three analytics trackers.
     */
    private void trackTransactionStart() {
        AnalyticsTracker.getInstance().sendAddToCart(transactionData);
        BranchTracker.getInstance().logCart(productPrice, transactionData);
        CleverTapManager.getInstance().trackAddedToCart(transactionData, productPrice);
    }

    /**
     * A passcode is needed only when passcodes are enabled and the wallet is charged, either
     * directly or as part of a split. For example, a bank channel with split active needs one,
     * while the same channel without split does not.
     */
    protected boolean requiresPassCode(PaymentChannelType channelType) {
        return AppPreferences.getUserData().getPassCodeState() == WalletPassCodeState.ENABLE &&
                (channelType == PaymentChannelType.WALLET || isSplitPaymentActive());
    }

    /**
     * Wallet payments need a PIN check only when the module status turns it on. Other channel
     * types never need one.
     */
    protected boolean requiresPinCheck(PaymentChannelType type) {
        return type == PaymentChannelType.WALLET &&
                AppPreferences.getBaseExtraData().getExtraData().getModuleStatus().isCheckPinForTransactions();
    }

    /**
     * Non-wallet channels get an empty string, so no phone number is sent for them.
     */
    protected String getWalletUserPhone(PaymentChannelType channelType) {
        if (channelType == PaymentChannelType.WALLET) {
            return AppPreferences.getUserPhoneNumberInfo(AppPreferences.getUserData().getUserPhone());
        }
        return "";
    }

    /**
     * Only wallet payments carry the saved user PIN as a token. Every other type gets an empty
     * string.
     */
    protected String getChannelToken(PaymentChannelType type) {
        if (type == PaymentChannelType.WALLET) {
            return AppPreferences.getUserPin();
        }
        return "";
    }

    /**
     * Wallet top-ups are never split. Otherwise a split needs a non-zero balance that falls short
     * of the price by at least 100, and split must be enabled. With price 50000 and balance 30000,
     * the 20000 gap allows a split. With balance 49950, the gap of 50 does not.
     */
    protected boolean shouldSplitPayment() {
        if (transactionData.getRechargeCategory() == RechargeCategory.TOP_UP_RENTEBEX)
            return false;

        final long product = productPrice;
        return walletBalance != 0 && walletBalance < product && product - walletBalance >= 100 && splitEnabled;
    }

    /**
     * A valid name is saved as the user's bank name, then the payment continues on the chosen
     * channel. An invalid name shows an alphabet-only error and leaves the dialog open. Cancel
     * just dismisses the dialog.
     */
    protected void showFullNameDialog(Channel channelSelected) {
        final InputDialog fullNameDialog = InputDialog.newInstanceWithInput(
                getString(R.string.dialog_title_ask_full_name_payment_option),
                getString(R.string.dialog_content_ask_full_name_payment_option),
                getString(R.string.dialog_positive_action_ask_full_name_payment_option),
                getString(R.string.dialog_negative_action_ask_full_name_payment_option), true, ""
        );
        fullNameDialog.setAnalyticsTag("ASK_EMAIL_VT_PAYMENT_OPTION");
        fullNameDialog.setCancelable(false);
        fullNameDialog.setInputHint(getString(R.string.dialog_input_type_hint_ask_full_name_payment_option));
        fullNameDialog.setCallback(new InputDialog.InputDialogCallback() {
            @Override
            public void onPositiveButtonClicked(String result) {
                if (AyoUtils.isValidName(result)) {
                    saveBankName(result);
                    proceedWithChannel(channelSelected);
                    fullNameDialog.dismiss();
                } else {
                    fullNameDialog.showInputError(getString(R.string.dialog_input_text_error_can_only_alphabet));
                }
            }

            @Override
            public void onNegativeButtonClicked() {
                fullNameDialog.dismiss();
            }

            @Override
            public void onDismiss() {
            }
        });
        // This later call overrides the earlier setCancelable(false), so the dialog ends up
        // cancelable.
        fullNameDialog.setCancelable(true);
        fullNameDialog.show(getSupportFragmentManager(), InputDialog.class.getSimpleName());
    }

    /**
     * Shown when the server answers a promo check with status 201. A valid email is saved through
     * saveEmail, which then checks pendingPromoCode again. The negative button does nothing, and
     * input is capped at 50 characters.
     */
    protected void showReferralDialog(PromoCodeResponse.ReferralData data) {
        final InputDialog referralDialog = InputDialog.newInstanceWithInput(
                data.getTitle(),
                data.getDesc(),
                getString(R.string.dialog_positive_action_add_email),
                getString(R.string.dialog_negative_action_edit_email),
                true,
                ""
        );
        referralDialog.setEmailInput(true);
        referralDialog.setCallback(new InputDialog.InputDialogCallback() {
            @Override
            public void onPositiveButtonClicked(String input) {
                if (!AyoUtils.isValidEmail(input)) {
                    referralDialog.showInputError(getString(R.string.wrong_email));
                } else {
                    referralDialog.dismiss();
                    saveEmail(input);
                }
            }

            @Override
            public void onNegativeButtonClicked() {

            }

            @Override
            public void onDismiss() {

            }
        });
        referralDialog.setInputHint(getString(R.string.email_hint_example));
        referralDialog.setCancelable(true);
        referralDialog.setMaxInputLength(50);
        referralDialog.show(getSupportFragmentManager(), BasePaymentSelectionActivity.class.getSimpleName());
    }

    /**
     * Checks the status of the last order id. Processing, processing-transaction and success
     * responses count as done and complete the payment. Pending and any other status update the
     * balance and, when asked, cancel the order through refreshWalletBalance(null). With
     * shouldFetchDetails, a GoPay order still opens its details.
     */
    protected void checkRechargeStatus(final boolean refreshWalletBalance, final boolean shouldFetchDetails) {
        showProgress(getString(R.string.loading));
        TransactionStatusRequest checker = new TransactionStatusRequest(AppPreferences.getLastOrderId(), new ResponseListener<RechargeResponse>() {
            @Override
            public void onSuccessfulResponse(RechargeResponse response) {
                hideProgress();
                TransactionStatus status = TransactionStatus.getTransactionStatus(response.getTransactionStatus());
                switch (status) {
                    case PROCESSING_TRANSACTION:
                    case PROCESSING:
                    case SUCCESS:
                        completePayment(selectedChannel, response);
                        break;
                    case PENDING:
                    default:
                        // Long.valueOf throws on a missing or non-numeric wallet amount, so this
                        // branch expects a numeric amount.
                        setWalletBalance(Long.valueOf(response.getWalletAmount()));
                        if (refreshWalletBalance) {
                            refreshWalletBalance(null);
                        } else {
                            hideProgress();
                        }

                        // Only GoPay orders open their details from here. That is how a Midtrans
                        // deeplink for a pending GoPay order reaches the detail screen.
                        if (shouldFetchDetails && selectedChannel.getPaymentChannelType() == PaymentChannelType.DD_GO_PAY) {
                            fetchTransactionDetail(AppPreferences.getLastOrderId());
                        }
                        break;
                }
            }

            @Override
            public void onErrorResponse(int errorCode, ErrorVo error) {
                // A server message is shown when one exists. Otherwise a generic error is shown.
                hideProgress();
                if (error != null && !TextUtils.isEmpty(error.getMessage())) {
                    SnackbarHelper.show(
                            findViewById(R.id.container_payment_options),
                            error.getMessage(),
                            getString(R.string.okay),
                            null
                    );
                } else {
                    SnackbarHelper.show(
                            findViewById(R.id.container_payment_options),
                            getString(R.string.error_something_wrong),
                            getString(R.string.okay),
                            null
                    );
                }
            }
        });
        checker.execute();
    }

    /**
     * Sends the Midtrans card response, with the last order id and the transaction, back to the
     * backend for confirmation.
     */
    protected void confirmCreditCardTransaction(final TransactionResponse transactionResponse) {
        showProgress(null);
        ConfirmCcPaymentRequest transaction = new ConfirmCcPaymentRequest(this, AppPreferences.getLastOrderId(), transactionData, transactionResponse, new RechargeResponseListener() {
            @Override
            public void onSuccessListener(RechargeResponse response) {
                hideProgress();
                // Success means the response's success field equals "1", ignoring case. Anything
                // else counts as failure, including a null response.
                if (response != null && !TextUtils.isEmpty(response.getSuccess()) && response.getSuccess().equalsIgnoreCase("1")) {
                    AnalyticsTracker.getInstance().sendEvent("Payment", "CONFIRM_CC_TRANSACTION_SUCCESS", null);
                    completePayment(selectedChannel, response);
                } else {
                    // Calling this listener's own error method reuses its snackbar and failure
                    // event. The wallet is then updated from whatever balance the failed response
                    // carried.
                    onErrorListener((response != null && !TextUtils.isEmpty(response.getError())) ? response.getError() : getString(R.string.server_error));
                    updateWalletFromResponse(response);
                }
            }

            @Override
            public void onErrorListener(String error) {
                hideProgress();
                SnackbarHelper.show(
                        findViewById(R.id.container_payment_options),
                        error,
                        getString(R.string.okay),
                        null
                );
                AnalyticsTracker.getInstance().sendEvent("Payment", "CONFIRM_CC_TRANSACTION_FAILED", null);
            }
        });
        transaction.execute();
    }

    /**
     * Sends a cancel request for the last order using the numeric form of its id, then stores the
     * wallet amount the server returns. Result 1004 is dispatched only when a response arrives,
     * and progress is hidden on every path.
     */
    protected void refreshWalletBalance(String pin) {
        showProgress(null);
        try {
            // All non-digits are removed, so "ORD12345" becomes "12345" and then 12345. An id with
            // no digits, or one too large for an int, makes parseInt throw, and the catch below
            // handles it.
            String orderId = AppPreferences.getLastOrderId().replaceAll("\\D+", "");
            int orderNo = Integer.parseInt(orderId);
            CancelTransactionRequest request = new CancelTransactionRequest(this, orderNo, pin, AppPreferences.getLastOrderId(), new RechargeResponseListener() {
                @Override
                public void onSuccessListener(RechargeResponse response) {
                    if (response != null) {
                        ActivityResultHandler.getInstance().dispatchResult(1004, null);
                        setWalletBalance(Long.valueOf(response.getWalletAmount()));
                    }
                    hideProgress();
                }

                @Override
                public void onErrorListener(String error) {
                    hideProgress();
                }
            });
            request.execute();
        } catch (Exception e) {
            // The user id and transaction phone are logged as context before the exception is
            // recorded. The request is then dropped.
            Crashlytics.log(AppPreferences.getUserData().getUserId() + "::" + transactionData.getUserPhone());
            Crashlytics.logException(e);
            hideProgress();
        }
    }

    /**
     * A second tap reuses the cached eligibility data and sends no request or analytics event.
     */
    protected void fetchPromoData() {
        if (promoData != null) {
            openPromoList(promoData);
            return;
        }

        AnalyticsTracker.getInstance().sendEvent("Promo", "Promo Code tapped", transactionData.getRechargeCategory().getCategoryName());
        showProgress(null);
        // Eligibility is asked for the first product's id and the current price. A failed request
        // only hides progress, and nothing is cached.
        PromoEligibilityRequest promosTask = new PromoEligibilityRequest(transactionData.getNetwork().getProductDetails().get(0).getpId(), productPrice, new ResponseListener<BasePromoData>() {
            @Override
            public void onSuccessfulResponse(BasePromoData response) {
                hideProgress();
                promoData = response;
                openPromoList(response);
            }

            @Override
            public void onErrorResponse(int errorCode, ErrorVo error) {
                hideProgress();
            }
        });
        promosTask.execute();
    }

    /**
     * The promo data travels as JSON under the BasePromoData class name. The chosen promo comes
     * back in onActivityResult under request code 1036.
     */
    private void openPromoList(BasePromoData data) {
        Intent promoIntent = new Intent(this, PromoListActivity.class);
        promoIntent.putExtra(BasePromoData.class.getName(), new Gson().toJson(data));
        promoIntent.putExtra("product_price", productPrice);
        startActivityForResult(promoIntent, 1036);
    }

    /**
     * A flash-sale product with a promo code has that code checked as soon as this is called, with
     * the progress dialog shown.
     */
    protected void applyFlashSalePromo() {
        if (flashProduct != null && !TextUtils.isEmpty(flashProduct.getPromoCode()))
            checkPromoCode(flashProduct.getPromoCode(), true);
    }

    /**
     * Posts the user, product, code, price and customer id to the promo-check endpoint. Status 200
     * applies the code. Status 201 means a referral that needs an email first. Any other status is
     * a rejection, shown in activeDialog or, for flash sales, as a finish dialog.
     */
    protected void checkPromoCode(final String inputText, final boolean showProgressDialog) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", AppPreferences.getUserData().getUserId());
            jsonObject.put("productId", transactionData.getNetwork().getProductDetails().get(0).getpId());
            jsonObject.put("promoCode", inputText);
            jsonObject.put("productPrice", productPrice);
            jsonObject.put("idpel", transactionData.getUserPhone());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ApiRequest request = new ApiRequest(new ResponseCallback<ResponseData>() {
            @Override
            public void onSuccess(ResponseData result, int method) {
                PromoCodeResponse resultResponse = new Gson().fromJson(result.getResponse(), PromoCodeResponse.class);
                if (resultResponse.getStatusCode() == 200) {

                    // Discount-type promos are refused for wallet top-ups even when the server
                    // accepts them. The code stays unapplied, and an error appears only if
                    // activeDialog exists.
                    if (transactionData.getRechargeCategory() == RechargeCategory.TOP_UP_RENTEBEX
                            && resultResponse.getType().equalsIgnoreCase(PromoCodeResponse.PromoType.DISCOUNT.name())) {
                        if (activeDialog != null) {
                            activeDialog.showInputError(getString(R.string.error_promo_invalid_promo_code));
                        }
                    } else {
                        // The code and campaign are stored before the hook runs, so the subclass
                        // sees the applied values.
                        promoCode = inputText;
                        promoCampaign = resultResponse.getPromoCampaign();
                        AnalyticsTracker.getInstance().sendEvent("Payment", "PROMO_CODE_APPLIED_SUCCESSFULLY", inputText);
                        AnalyticsTracker.getInstance().sendEvent("Promo", "Promo Code Success", inputText);
                        CleverTapManager.getInstance().trackPromoInputted(transactionData, resultResponse, promoCode, productPrice, true);
                        if (activeDialog != null)
                            activeDialog.dismiss();
                        onPromoApplied(resultResponse, inputText);
                    }
                } else if (resultResponse.getStatusCode() == 201) {
                    // Referral promo: ask for an email first, then re-check the code
                    if (activeDialog != null)
                        activeDialog.dismiss();

                    // Kept so that saveEmail can check the same code again after the email is
                    // stored.
                    pendingPromoCode = inputText;
                    showReferralDialog(resultResponse.getData());
                }  else {
                    // With a flash sale, any rejection closes the screen through a finish dialog,
                    // and the failure analytics below are skipped.
                    if (flashProduct != null) {
                        showFlashSaleError(resultResponse.getMessage(), resultResponse.getStatusCode());
                        return;
                    }

                    // Promos that need a newer app version get their own dialog. Other rejections
                    // show the server message in the input dialog.
                    if (resultResponse.isPromoForLatestVersion()) {
                        if (activeDialog != null) {
                            activeDialog.dismiss();
                        }
                        PromoNotApplicableDialog nonApplicableDialog = PromoNotApplicableDialog.newInstance(resultResponse.getMessage());
                        nonApplicableDialog.show(getSupportFragmentManager(), BasePaymentSelectionActivity.class.getSimpleName());
                    } else if (activeDialog != null) {
                        activeDialog.showInputError(resultResponse.getMessage());
                    }
                    logPromoFailure(resultResponse, inputText);
                }
            }

            // A transport-level failure shows the request's error message in activeDialog, if one
            // is open, and logs a failed promo event.
            @Override
            public void onFailure(ResponseData data, int method) {
                if (activeDialog != null) {
                    activeDialog.showInputError(data.getErrorMessage());
                }
                AnalyticsTracker.getInstance().sendEvent("Payment", "PROMO_CODE_FAILED", inputText);
            }
        }, 1, 2);
        request.setMessage(getString(R.string.loader_promo_code));
        // showProgressDialog decides whether ApiRequest shows the loader, using the message set
        // above.
        request.execute(this, "https://api.payments.example/api/promos/checkPromo",
                jsonObject.toString(), showProgressDialog);
    }

    private void logPromoFailure(PromoCodeResponse response, String inputText) {
        AnalyticsTracker.getInstance().sendEvent("Payment", "PROMO_CODE_FAILED", inputText);
        AnalyticsTracker.getInstance().sendEvent("Promo", "Promo code failed", inputText);
        CleverTapManager.getInstance().trackPromoInputted(transactionData, response, inputText, productPrice, false);
    }

    /**
     * statusCode is accepted but not read. Marking the flash-sale result comes before the dialog.
     */
    private void showFlashSaleError(String message, int statusCode) {
        notifyFlashSaleUsed();
        showFinishDialog(message);
    }

    /**
     * Dispatches result 1030 only when a flash-sale product is present, so ordinary purchases send
     * nothing.
     */
    private void notifyFlashSaleUsed() {
        if (flashProduct != null) {
            ActivityResultHandler.getInstance().dispatchResult(1030, null);
        }
    }

    /**
     * The dialog cannot be dismissed by back or by tapping outside it, so OK is the only way out,
     * and it closes this screen.
     */
    private void showFinishDialog(String message) {
        InputDialog finishDialog = InputDialog.newInstance("", message, getString(R.string.okay), "");
        finishDialog.setCallback(new InputDialog.InputDialogCallback() {
            @Override
            public void onPositiveButtonClicked(String input) {
                finish();
                overridePendingTransition(R.anim.out, R.anim.exit_inverse);
            }

            @Override
            public void onNegativeButtonClicked() {

            }

            @Override
            public void onDismiss() {

            }
        });
        finishDialog.setCancelable(false);
        finishDialog.show(getSupportFragmentManager(), InputDialog.class.getSimpleName());
    }

    /**
     * Asks whether an earlier pending order conflicts before paying. For a split, the mode is
     * SPLIT and the channel's mode becomes the split mode. Otherwise the channel's mode is used
     * and the split mode is empty.
     */
    protected void requestPendingTransaction(final Channel channel, boolean splitPayment) {
        showProgress(null);

        String paymentMode;
        String splitPaymentMode;
        if (splitPayment) {
            paymentMode = PaymentMode.SPLIT.getMode();
            splitPaymentMode = channel.getPaymentMode();
        } else {
            paymentMode = channel.getPaymentMode();
            splitPaymentMode = "";
        }

        PendingTransactionRequest request = new PendingTransactionRequest(
                paymentMode, splitPaymentMode, channel.getPaymentChannelCode(), new ResponseListener<PendingTransactionResponse>() {
            @Override
            public void onSuccessfulResponse(PendingTransactionResponse response) {
                hideProgress();
                // Status 201, or a response without pending data, counts as "no conflicting
                // pending order" and goes on directly. Every other response opens the
                // pending-transaction dialog.
                if (response == null || response.getPendingTransactionData() == null || response.getStatusCode() == 201) {
                    proceedWithChannel(channel);
                } else {
                    showPendingTransactionDialog(response, channel);
                }
            }

            @Override
            public void onErrorResponse(int errorCode, ErrorVo error) {
                hideProgress();
                if (error != null && !TextUtils.isEmpty(error.getMessage())) {
                    SnackbarHelper.show(
                            findViewById(R.id.container_payment_options),
                            error.getMessage(),
                            getString(R.string.okay),
                            null
                    );
                } else {
                    SnackbarHelper.show(
                            findViewById(R.id.container_payment_options),
                            getString(R.string.error_something_wrong),
                            getString(R.string.okay),
                            null
                    );
                }
            }
        });
        request.execute();
    }

    /**
     * Clears promoCampaign, while promoCode is left unchanged. Progress stays visible while the
     * dialog is open, and both buttons hide it.
     */
    protected void showPendingTransactionDialog(final PendingTransactionResponse pendingResponse, final Channel channel) {
        promoCampaign = null;
        showProgress(null);
        activeDialog = InputDialog.newInstanceWithInput(
                pendingResponse.getPendingTransactionData().getTitle(),
                pendingResponse.getPendingTransactionData().getDesc(),
                getString(R.string.dialog_positive_action_proceed_to_payment),
                getString(R.string.dialog_negative_action_proceed_to_payment),
                false,
                ""
        );
        activeDialog.setCallback(new InputDialog.InputDialogCallback() {
            @Override
            public void onPositiveButtonClicked(String input) {
                activeDialog.dismiss();
                hideProgress();
                // When the server asks for details, the pending order opens in its detail screen.
                // Otherwise the payment continues with the newly chosen channel.
                if (pendingResponse.getPendingTransactionData().isGoToDetails()) {
                    fetchTransactionDetail(pendingResponse.getPendingTransactionData().getOrderNo());
                } else {
                    proceedWithChannel(channel);
                }
            }

            @Override
            public void onNegativeButtonClicked() {
                hideProgress();
                activeDialog.dismiss();
            }

            @Override
            public void onDismiss() {

            }
        });
        // Stored in activeDialog, so promo-check callbacks that arrive while it is open write
        // their errors into it.
        activeDialog.setAllCapsInput(true);
        activeDialog.show(getSupportFragmentManager(), InputDialog.class.getName());
    }

    /**
     * On success, the detail screen opens and this screen finishes. On error, results 1004 and
     * 1005 are dispatched and HomeActivity is brought to the front with CLEAR_TOP, so the user
     * still leaves this screen.
     */
    protected void fetchTransactionDetail(final String orderNumber) {
        showProgress(null);
        TransactionDetailTask getDetailsTask = new TransactionDetailTask(orderNumber, new ResponseListener<TransactionDetailResponse>() {
            @Override
            public void onSuccessfulResponse(TransactionDetailResponse transactionDetailsObject) {
                hideProgress();
                openTransactionDetail(orderNumber, transactionDetailsObject);
            }

            @Override
            public void onErrorResponse(int errorCode, ErrorVo error) {
                hideProgress();
                ActivityResultHandler.getInstance().dispatchResult(1004, null);
                ActivityResultHandler.getInstance().dispatchResult(1005, null);
                Intent intent = new Intent(BasePaymentSelectionActivity.this, HomeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
        getDetailsTask.execute();
    }

    /**
     * Reloads the user's data and stores the wallet amount through setWalletBalance. A failure is
     * ignored, and a non-numeric amount makes parseLong throw.
     */
    protected void refreshUserWallet() {
        UserDataRequest userDataRequest = new UserDataRequest(BasePaymentSelectionActivity.this, new UserDataRequest.UserDataCallback() {
            @Override
            public void onSuccessListener(User user) {
                setWalletBalance(Long.parseLong(user.getWalletAmount()));
            }

            @Override
            public void onUserDataFailed() {

            }
        });
        userDataRequest.execute();
    }

    /**
     * Connectivity is checked by comparing ApiClient's status string with its no-connection
     * message. When they match, nothing is sent and no state changes.
     */
    protected void submitPayment(final Channel channel, String passCode, String userPhoneOTP) {
        if (ApiClient.noConnectionMessage.equalsIgnoreCase(ApiClient.getNetworkStatus(BasePaymentSelectionActivity.this))) {
            SnackbarHelper.show(
                    findViewById(R.id.container_payment_options),
                    getString(R.string.no_internet),
                    getString(R.string.okay),
                    null
            );
            return;
        }

        // These assignments come before the request so that the callbacks and later Midtrans
        // results can read the chosen channel.
        selectedChannel = channel;
        paymentInFlight = true;
        paymentRequested = true;
        onPaymentStarted(channel);
        ChannelPaymentTask paymentTask = new ChannelPaymentTask(this, transactionData, channel.getPaymentMode(), new ResponseListener<RechargeResponse>() {
            @Override
            public void onSuccessfulResponse(RechargeResponse response) {
                paymentInFlight = false;
                try {
                    // The order id is saved before anything else, because handlePaymentResult,
                    // status checks, cancellation and card confirmation all read it back.
                    AppPreferences.setLastOrderId(response.getOrderNumber());
                    hideProgress();
                    try {
                        // A missing or non-numeric balance is only logged, and the payment result
                        // is still handled.
                        long currentWalletAmount = Long.parseLong(response.getWalletAmount());
                        setWalletBalance(currentWalletAmount);
                    } catch (NumberFormatException e) {
                        Crashlytics.logException(e);
                    }

                    notifyFlashSaleUsed();
                    handlePaymentResult(channel, response);
                    onPaymentFinished(channel);
                } catch (Exception e) {
                    e.printStackTrace();
                    Crashlytics.logException(e);
                }
            }

            @Override
            public void onErrorResponse(int errorCode, ErrorVo error) {
                // On error, the hooks run, the wallet is reloaded from the server and the
                // flash-sale result is dispatched before any message is shown.
                paymentInFlight = false;
                hideProgress();
                onPaymentFinished(channel);
                refreshUserWallet();
                notifyFlashSaleUsed();
                if (channel.getPaymentChannelType() == PaymentChannelType.WALLET) {
                    AnalyticsTracker.getInstance().sendPaymentEvent(PaymentType.WALLET, false);
                    if (error != null && !TextUtils.isEmpty(error.getMessage()) && error.getMessage().equalsIgnoreCase(ErrorHandler.noInternetMessage)) {
                        // These locals hide the fields of the same name, so the field is assigned
                        // through the outer-class reference. With a saved amount of 80000 and a
                        // price of 50000, the stored balance becomes 30000.
                        long productPrice = Long.parseLong(transactionData.getRentebexPrice());
                        long walletBalance = Long.parseLong(AppPreferences.getUserData().getWalletAmount());
                        walletBalance -= productPrice;
                        BasePaymentSelectionActivity.this.walletBalance = walletBalance;
                        saveWalletAmount(walletBalance);
                        onWalletInsufficient();
                    }
                }

                if (error != null && error.getStatusCode() == 1002) {
                    hasServerRejected = true;
                }

                // A flash-sale payment error ends in the finish dialog, and no snackbar is shown.
                if (error != null && flashProduct != null) {
                    showFlashSaleError(error.getMessage(), error.getStatusCode());
                    return;
                }

                SnackbarHelper.show(
                        findViewById(R.id.container_payment_options),
                        error != null ? error.getMessage() : getString(R.string.server_error),
                        getString(R.string.okay),
                        null
                );
            }
        });
        // The bank comes from the channel type, and a null bank sends a null destination id.
        Bank selectedBank = channel.getPaymentChannelType().getBank();
        paymentTask.setToBank(selectedBank != null ? String.valueOf(selectedBank.getId()) : null);
        paymentTask.setPromoCode(promoCode);
        paymentTask.setPasscode(passCode);
        // userPhoneOTP is passed to setBiometric as it stands.
        paymentTask.setBiometric(userPhoneOTP);
        paymentTask.setProperty(transactionData.getPropertyHistory());
        paymentTask.setBillInfo(billInfo);
        paymentTask.setChannel(channel);

        // In a split, the whole current balance goes to the wallet part and the rest goes to the
        // channel. With price 50000 and balance 30000, the wallet pays 30000 and the channel pays
        // 20000.
        if (isSplitPaymentActive()) {
            long walletPayment = walletBalance;
            long externalPayment = productPrice - walletPayment;
            paymentTask.setSplitPayment(true, walletPayment, externalPayment);
        }

        if (channel.getPaymentChannelType() == PaymentChannelType.ATM_OTHER_BANK) {
            paymentTask.setFromBankId(fromBankId);
        }
        paymentTask.execute();
    }

    /**
     * Sends the checkout event, then routes by channel type. A type with no case below opens
     * nothing, but recharge history and the processing notification still run for it.
     */
    protected void handlePaymentResult(Channel channel, RechargeResponse response) {
        AnalyticsTracker.getInstance().sendCheckoutEvent(transactionData, channel.getEventName(), response.getOrderNumber(), promoCode);

        switch (channel.getPaymentChannelType()) {
            // GoPay, CIMB Clicks, card channels and Mandiri ClickPay go to a Midtrans flow, and
            // its result comes back through the PaymentCallback methods.
            case DD_GO_PAY:
                startMidtransPayment(channel, response, PaymentMethod.GO_PAY);
                break;
            case DD_MANDIRI_ECASH:
                // Mandiri e-cash and BRI ePay open the server's redirect URL in WebActivity, under
                // request codes 1005 and 1021.
                openWebView(response.getRedirectURL(), getString(R.string.payment_option_e_cash_mandiri_toolbar_title), 1005);
                break;
            case VA_BNI:
            case VA_BCA:
            case VA_BRI:
            case VA_MANDIRI:
            case ATM_BCA:
            case ATM_MANDIRI:
            case ATM_BNI:
            case ATM_BRI:
            case ATM_CIMB:
            case ATM_OTHER_BANK:
            case RETAIL_ALFAMART:
            case RETAIL_LAWSON:
            case RETAIL_DANDAN:
            case RETAIL_BTPN_WOW:
            case RETAIL_JNE:
                // Virtual account, ATM, retail and agent channels go to the transfer-confirmation
                // screen with the order response.
                openConfirmTransfer(response);
                break;
            case DD_CIMB_CLICK:
                startMidtransPayment(channel, response, PaymentMethod.CIMB_CLICKS);
                break;
            case AGEN_CASH:
            case RETAIL_AGEN46:
                openConfirmTransfer(response);
                break;
            case CC_CREDIT_CARD:
            case CC_DEBIT_CARD:
                startMidtransPayment(channel, response, PaymentMethod.CREDIT_CARD);
                break;
            case CC_BNI:
                startMidtransPayment(channel, response, PaymentMethod.CREDIT_CARD);
                break;
            case DD_MANDIRI_CLICKPAY:
                startMidtransPayment(channel, response, PaymentMethod.MANDIRI_CLICKPAY);
                break;
            case DD_BRI_EPAY:
                openWebView(response.getRedirectURL(), getString(R.string.payment_option_e_pay_bri_toolbar_title), 1021);
                break;
            case WALLET:
                // A wallet payment is settled when the request succeeds, so it goes straight to
                // completion.
                AnalyticsTracker.getInstance().sendPaymentEvent(PaymentType.WALLET, true);
                completePayment(channel, response);
                break;
        }
        // Runs after routing for every response that reaches this method, whichever channel was
        // used.
        saveRechargeHistory(transactionData.getUserPhone(), transactionData.getRechargeCategory());
        showProcessingNotification(response);
    }

    /**
     * Changes are saved and result 1012 is dispatched only when the amount actually differs, so
     * repeated equal values send nothing.
     */
    protected void setWalletBalance(long currentWalletAmount) {
        if (walletBalance != currentWalletAmount) {
            walletBalance = currentWalletAmount;
            saveWalletAmount(currentWalletAmount);
            ActivityResultHandler.getInstance().dispatchResult(1012, null);
        }
    }

    /**
     * Reads, changes and writes back the whole saved user, so only the wallet amount field is
     * replaced.
     */
    protected void saveWalletAmount(long currentWalletAmount) {
        User user = AppPreferences.getUserData();
        user.setWalletAmount(String.valueOf(currentWalletAmount));
        AppPreferences.setUserData(user);
    }

    /**
     * The name is saved locally first and then sent to the server with an empty email and no
     * listener, so a server failure is not noticed here.
     */
    protected void saveBankName(String bankName) {
        User user = AppPreferences.getUserData();
        user.setUsersBankName(bankName);
        AppPreferences.setUserData(user);
        new UpdateUserDataRequest(bankName, "", getResources().getString(R.string.locale), null).execute();
    }

    /**
     * After the email is saved, the pending referral code is checked again with progress shown.
     * pendingPromoCode is not cleared, and a failure only hides progress.
     */
    protected void saveEmail(String email) {
        showProgress(null);
        UpdateUserDataRequest request = new UpdateUserDataRequest("", email, getResources().getString(R.string.locale), new ResponseListener<User>() {
            @Override
            public void onSuccessfulResponse(User response) {
                hideProgress();
                if (!TextUtils.isEmpty(pendingPromoCode)) {
                    checkPromoCode(pendingPromoCode, true);
                }
            }

            @Override
            public void onErrorResponse(int errorCode, ErrorVo error) {
                hideProgress();
            }
        });
        request.setPrimaryEmail(email);
        request.execute();
    }

    /**
     * The string amount is used first. The numeric balance is used only when the string is empty
     * and the number is non-zero, so a zero or null response leaves the balance unchanged. Unlike
     * setWalletBalance, this dispatches no result.
     */
    protected void updateWalletFromResponse(RechargeResponse response) {
        if (response != null) {
            if (!TextUtils.isEmpty(response.getWalletAmount())) {
                try {
                    walletBalance = Long.parseLong(response.getWalletAmount());
                    saveWalletAmount(walletBalance);
                } catch (NumberFormatException e) {
                    Crashlytics.logException(e);
                }
            } else if (response.getWalletBalance() != 0) {
                walletBalance = response.getWalletBalance();
                saveWalletAmount(walletBalance);
            }
        }
    }

    protected void openConfirmTransfer(RechargeResponse response) {
        // ATM_OTHER_BANK is shown as the ATM_BCA channel, so the confirm screen uses that
        // channel's bank, fee and final price.
        if (selectedChannel.getPaymentChannelType() == PaymentChannelType.ATM_OTHER_BANK) {
            selectedChannel = PaymentChannelController.getInstance().findChannelByType(PaymentChannelType.ATM_BCA);
        }

        Bank selectedBank = selectedChannel.getPaymentChannelType().getBank();
        Intent intent = new Intent(this, ConfirmTransferActivity.class);
        intent.putExtra(RechargeResponse.class.getSimpleName(), response);
        // What is left to pay before the channel's fee: the price less a split payment's wallet part.
        intent.putExtra("productPrice", String.valueOf(productPrice - response.getAppliedWallet()));
        intent.putExtra("productName", productName);
        intent.putExtra("rechargeAccountInfo", transactionData.getUserPhone());
        intent.putExtra("networkLogo", transactionData.getNetwork().getLogo());
        // The final price and processing fee come from the selected channel, which may be the
        // replacement chosen above.
        intent.putExtra("finalPrice", String.valueOf(selectedChannel.getFinalPayableProductPrice()));
        intent.putExtra("payment_type", selectedChannel.getPaymentChannelType().getPaymentType());
        intent.putExtra("processing_fee", selectedChannel.getProcessingFee());
        intent.putExtra("cashback_or_discount", cashbackOrDiscount);
        intent.putExtra(JneLocation.class.getSimpleName(), jneLocation);
        intent.putExtra("rentebex_bank_id", selectedBank != null ? String.valueOf(selectedBank.getId()) : null);
        intent.putExtra("from_bank_id", fromBankId);
        intent.putExtra(Channel.class.getSimpleName(), new Gson().toJson(selectedChannel));
        // The balance now is what the wallet part left, so the order's own wallet part tells a split.
        if (response.getAppliedWallet() > 0) {
            intent.putExtra("is_split_payment", true);
            intent.putExtra("amount_to_be_paid", selectedChannel.getFinalPayableProductPrice());
            intent.putExtra("applied_wallet", response.getAppliedWallet());
        }
        if (!TextUtils.isEmpty(promoCode)) {
            intent.putExtra("applied_promo", promoCode);
        }

        startActivityForResult(intent, 1043);
        overridePendingTransition(R.anim.enter, R.anim.exit);

        // Cleared after the screen launches, so a later payment does not reuse this source bank.
        fromBankId = null;
    }

    /**
     * Only request code 1021, used for BRI ePay, sets the ePay flag for WebActivity.
     */
    protected void openWebView(String url, String title, int requestCode) {
        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra("link", url);
        intent.putExtra("title", title);
        intent.putExtra("isBRIePAYTransaction", 1021 == requestCode);
        startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.enter, R.anim.exit);
    }

    /**
     * The handler must be given the transaction, order and channel before the payment flow for the
     * method starts.
     */
    protected void startMidtransPayment(Channel channel, RechargeResponse response, PaymentMethod method) {
        paymentHelper.startTransaction(transactionData, response, channel);
        paymentHelper.startPaymentFlow(method);
    }

    /**
     * This screen finishes after the detail screen starts, so going back does not return to the
     * paid order's payment options.
     */
    protected void openTransactionDetail(String orderNumber, TransactionDetailResponse transactionDetailResponse) {
        Intent intent = new Intent(this, TransactionDetailActivity.class);
        intent.putExtra("orderId", orderNumber);
        intent.putExtra(TransactionDetailResponse.class.getSimpleName(), transactionDetailResponse);
        intent.putExtra("is_new_transaction", true);
        intent.putExtra("should_save_contact_to_favorite", true);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.bottom_up_fast, R.anim.stay_fast);
    }

    /**
     * The chosen location comes back under request code 1023.
     */
    protected void openJneLocationSelection() {
        startActivityForResult(new Intent(this, JneLocationSelectionActivity.class),
                1023);
        overridePendingTransition(R.anim.enter, R.anim.exit);
    }

    /**
     * Stores the wallet amount from the response and sends the success events. A pending CIMB
     * Clicks order then goes to HomeActivity after dispatching 1004 and 1005. Every other case
     * opens the order's details.
     */
    protected void completePayment(Channel channel, RechargeResponse response) {
        updateWalletFromResponse(response);
        AnalyticsTracker.getInstance().sendTransactionSuccess(transactionData, channel.getEventName(), response.getOrderNumber(), promoCode);
        AnalyticsTracker.getInstance().sendRechargeEvent(channel.getPaymentChannelType().getPaymentType(), true);
        if (channel.getPaymentChannelType() == PaymentChannelType.DD_CIMB_CLICK) {
            TransactionStatus status = TransactionStatus.getTransactionStatus(response.getTransactionStatus());
            if (TransactionStatus.PENDING == status) {
                ActivityResultHandler.getInstance().dispatchResult(1004, null);
                ActivityResultHandler.getInstance().dispatchResult(1005, null);
                Intent intent = new Intent(this, HomeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                return;
            }
        }
        fetchTransactionDetail(response.getOrderNumber());
    }

    /**
     * Builds an account record from the saved phone with an activated status, so the login flow
     * can verify the user for a wallet transaction. The result comes back under request code 1044.
     */
    protected void openLoginForVerification() {
        DataResponse walletAccount = new DataResponse();
        walletAccount.setPhoneNumber(AppPreferences.getUserData().getUserPhone());
        walletAccount.setStatus(UserAccountStatus.ACTIVATED.getUserAccountStatus());
        Intent intent = new Intent(this, LoginFlowActivity.class);
        intent.putExtra("user_account_info", new Gson().toJson(walletAccount));
        intent.putExtra("verification_type", UserVerificationType.WALLET_TRANSACTION);
        startActivityForResult(intent, 1044);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array, which can come from a cancelled request, is ignored. For request
        // 107, only a granted first permission posts the location event.
        if (grantResults.length > 0) {
            switch (requestCode) {
                case 107:
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        RequestController.getInstance().post("location_permission_granted");
                    }
                    break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // The promo list returns the response as JSON plus the code and campaign. These are
            // stored before onPromoApplied runs, and a cancelled result changes nothing.
            case 1036:
                if (resultCode == RESULT_OK && data != null) {
                    PromoCodeResponse response = new Gson().fromJson(data.getStringExtra(PromoCodeResponse.class.getName()), PromoCodeResponse.class);
                    promoCampaign = data.getStringExtra("promo_campaign");
                    promoCode = data.getStringExtra("promo_code");
                    onPromoApplied(response, promoCode);
                }
                break;
            case 1035:
                // Posts the location event whatever resultCode was returned.
                RequestController.getInstance().post("location_permission_granted");
                break;
        }
    }

    /**
     * Acts only on a Midtrans return URI whose order_id matches the last order id and whose result
     * is "success", ignoring case. It then polls status without cancelling, and opens details for
     * a pending GoPay order.
     */
    protected void handleMidtransDeeplink(Intent intent) {
        if (intent.getData() != null) {
            if (intent.getData() != null && "ayopoppayment".equalsIgnoreCase(intent.getData().getScheme()) && "midtrans".equalsIgnoreCase(intent.getData().getHost())) {
                String orderNumber = intent.getData().getQueryParameter("order_id");
                String result = intent.getData().getQueryParameter("result");
                if (!TextUtils.isEmpty(orderNumber) && !TextUtils.isEmpty(result) && orderNumber.equalsIgnoreCase(AppPreferences.getLastOrderId())
                        && result.equalsIgnoreCase("success")) {
                    checkRechargeStatus(false, true);
                }
            }
        }
    }

    /**
     * Property orders add to the property history. The listed bill categories update the local
     * number history and write three Firebase paths: the category's number data, the entry for
     * this phone and a last-update timestamp. Other categories skip both, but the history is
     * reloaded in every case.
     */
    protected void saveRechargeHistory(String userPhone, RechargeCategory category) {
        switch (category) {
            case PROPERTY:
                if (transactionData.getPropertyHistory() != null) {
                    PropertyHistoryManager.getInstance().addPropertyHistory(transactionData.getPropertyHistory());
                }
                break;
            case LISTRIK_PREPAID:
            case LISTRIK_POSTPAID:
            case PDAM:
            case BPJS:
            case BPJS_JT:
            case BPJS_KG:
            case BPJS_TK:
            case PAY_TV:
            case MOBILE_POSTPAID:
            case PULSA:
            case PAKET_DATA:
            case BOLT:
            case TELKOM:
            case ANDROMAX:
            case GAS:
            case MULTI_FINANCE:
            case INSURANCE:
            case EDUKASI:
            case E_MONEY:
                final UserRechargeHistoryData history = AppPreferences.getUserRechargeHistoryData();
                // Without saved history data, nothing is recorded for these categories, and only
                // the reload below runs.
                if (history != null) {
                    String rechargeType = AyoUtils.capitalize(category.getFireBaseName());
                    history.saveNumberDataToRechargeHistory(userPhone, rechargeType, getBillerId());
                    String userRechargeNumberPath = FirebaseManager.getInstance().getRechargeHistoryPath(104, rechargeType, userPhone);
                    String userRechargePath = FirebaseManager.getInstance().getRechargeHistoryPath(105, rechargeType, userPhone);
                    String userRechargeLastUpatePath = FirebaseManager.getInstance().getRechargeHistoryPath(106, rechargeType, userPhone);
                    FirebaseManager.getInstance().setValueAndListen(userRechargeNumberPath, history.getRechargeNumberData().get(rechargeType), null);
                    FirebaseManager.getInstance().setValueAndListen(userRechargePath, history.getRechargeNumbers().get(userPhone), null);
                    FirebaseManager.getInstance().setValueAndListen(userRechargeLastUpatePath, System.currentTimeMillis(), null);
                }
                break;
        }
        FirebaseManager.getInstance().loadRechargeHistory();
    }

    /**
     * A local notification keyed by the order number is scheduled only for processing or
     * processing-transaction statuses.
     */
    private void showProcessingNotification(RechargeResponse response) {
        TransactionStatus status = TransactionStatus.getTransactionStatus(response.getTransactionStatus());
        if (status == TransactionStatus.PROCESSING || status == TransactionStatus.PROCESSING_TRANSACTION) {
            final String processingNotificationText = String.format(getString(R.string.processing_notification), transactionData.getCategoryName(), transactionData.getProductName());
            LocalNotificationManager.getInstance().scheduleTransactionNotification(response.getOrderNumber(), processingNotificationText);
        }
    }

    /**
     * Checks each link for null and falls back to an empty string, so the history call always gets
     * a non-null biller id.
     */
    private String getBillerId() {
        if (transactionData != null &&
                transactionData.getNetwork() != null &&
                transactionData.getNetwork().getBillerId() != null) {
            return transactionData.getNetwork().getBillerId();
        }
        return "";
    }
}
