/*
 * Base screen for a pending payment that waits for the outcome of the order held in orderId. On
 * creation it registers with the lifecycle tracker and the socket manager, and starts a socket
 * connection if none is up. onStart and onStop add and remove those listeners again. Socket events
 * on the "recharge" or "topup" channel are parsed as a JSON list of transaction histories. The
 * entry that matches orderId either goes to the subclass through onTransactionResult or opens a
 * retry dialog. fetchTransactionDetail asks the server instead, and openTransactionDetail hands
 * off to the detail screen once finishTransaction has dispatched its results.
 */
package com.rentebex.view.activity.payment;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.rentebex.R;
import com.rentebex.analytics2.AnalyticsTracker;
import com.rentebex.controller.ActivityLifecycleTracker;
import com.rentebex.controller.AppController;
import com.rentebex.controller.activityresult.ActivityResultHandler;
import com.rentebex.controller.biller.RechargeDataHelper;
import com.rentebex.controller.location.GPSTracker;
import com.rentebex.controller.pusher.PusherManager;
import com.rentebex.enums.PaymentMode;
import com.rentebex.enums.PaymentType;
import com.rentebex.enums.RechargeCategory;
import com.rentebex.enums.TransactionStatus;
import com.rentebex.listeners.AppStateChangedListener;
import com.rentebex.listeners.ResponseListener;
import com.rentebex.model.BaseResponse;
import com.rentebex.model.ErrorVo;
import com.rentebex.model.RechargeResponse;
import com.rentebex.model.TransactionData;
import com.rentebex.model.history.TransactionHistory;
import com.rentebex.model.jne.JneLocation;
import com.rentebex.model.others.extradata.Bank;
import com.rentebex.model.payment.firebase.Channel;
import com.rentebex.model.topup.RequestedTransactionInfo;
import com.rentebex.model.transaction.TransactionDetailResponse;
import com.rentebex.transaction.UpdateTransactionRequest;
import com.rentebex.api.request.transaction.TransactionDetailTask;
import com.rentebex.utils.AppPreferences;
import com.rentebex.utils.Callbacks;
import com.rentebex.utils.TimeUtils;
import com.rentebex.utils.AyoUtils;
import com.rentebex.view.activity.BaseActivity;
import com.rentebex.view.activity.HomeActivity;
import com.rentebex.view.activity.transaction.TransactionDetailActivity;
import com.rentebex.view.widgets.SnackbarHelper;
import com.rentebex.view.widgets.dialog.InputDialog;
import com.rentebex.view.widgets.linearlayout.InstructionView;
import com.rentebex.view.widgets.textview.CustomTextView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Concrete subclasses must implement onTransactionResult and the package-private onBankUpdated, so
 * they have to live in this package.
 */
public abstract class BasePaymentDetailActivity extends BaseActivity implements PusherManager.PusherListener, AppStateChangedListener {
    /**
     * Starts empty, so no socket entry carrying a real order number matches until a subclass
     * assigns the order.
     */
    public String orderId = "";
    /**
     * Read by navigateAfterRetry for the category, phone number and biller, so it must be set
     * before the retry dialog's positive button can be pressed.
     */
    public TransactionData transactionData;
    protected String productCode;
    protected JneLocation jneLocation;
    protected GPSTracker gpsTracker;
    protected RechargeResponse rechargeResponse;
    /**
     * Set to true only after the bank-transfer update request succeeds.
     */
    protected boolean bankUpdated;
    protected Bank selectedBank;
    /**
     * Sent with the failure analytics event, and checked when the channel mode is VA_BNI.
     */
    protected PaymentType paymentType;
    /**
     * Must be set before isAtmPayment or isVirtualAccountPayment is called, because both read its
     * payment mode.
     */
    protected Channel paymentChannel;
    protected boolean defaultFlag = true;
    /**
     * toBank supplies the destination bank id for the update request. An empty fromBankId makes
     * the request reuse that id as the source.
     */
    protected Bank toBank;
    protected String fromBankId;
    /**
     * Decides the direction of the next blink tick: true animates from orange back to white, false
     * from white to orange.
     */
    private boolean blinkHighlighted;
    /**
     * A single handler is shared, so onDestroy can drop every pending blink callback at once.
     */
    private final Handler blinkHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters here: the lifecycle listener is registered first, the socket is started
        // only if disconnected, and then this screen listens for socket events.
        registerPusherListener();
        ensureConnected();
        subscribePusher();
    }

    @Override
    protected void onDestroy() {
        // Stops the self-reposting blink runnable so it does not keep running, and keep the views
        // alive, after the screen is gone.
        blinkHandler.removeCallbacksAndMessages(null);
        PusherManager.getInstance().removeListener(this);
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // While stopped, neither socket events nor app-state callbacks reach this screen. onStart
        // registers both again.
        PusherManager.getInstance().removeListener(this);
        ActivityLifecycleTracker.getInstance().removeListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        PusherManager.getInstance().addListener(this);
        ActivityLifecycleTracker.getInstance().addListener(this);
    }

    @Override
    public void onAppLaunched() {
        // Nothing to do here
    }

    @Override
    public void onAppMinimized() {
        // The tracker calls this when the app comes back to the foreground (MAXIMIZED). The order
        // status is then polled with waiting enabled. A PENDING result re-subscribes to socket
        // events instead of leaving the screen.
        fetchTransactionDetail(orderId, true);
    }

    @Override
    public void onAppMaximized() {
        // Nothing to do here
    }

    @Override
    public void onPusherEvent(String channel, String eventData) {
        // Only the "recharge" and "topup" channels are handled. Events on any other channel are
        // ignored.
        switch (channel) {
            case "recharge":
            case "topup":
                handlePusherData(eventData);
                break;
            default:
                break;
        }
    }

    private void registerPusherListener() {
        ActivityLifecycleTracker.getInstance().addListener(this);
    }

    private void ensureConnected() {
        if (!PusherManager.getInstance().isConnected()) {
            AppController.getInstance().startSocketConnection();
        }
    }

    private void subscribePusher() {
        PusherManager.getInstance().addListener(this);
    }

    private void handlePusherData(final String eventData) {
        // Handled on the UI thread because the outcome either shows a dialog or starts activities.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                List<TransactionHistory> transactionHistories = parseTransactionHistories(eventData);
                if (null != transactionHistories && transactionHistories.size() > 0) {
                    for (TransactionHistory transactionHistory : transactionHistories) {
                        if (null != transactionHistory) {
                            // An entry matches only if its order number equals orderId and its
                            // response type is "transaction" or "topup", ignoring case. Entries
                            // for other orders are skipped.
                            if (transactionHistory.getOrderNumber().equals(orderId) && (transactionHistory.getResponseType().equalsIgnoreCase("transaction") || transactionHistory.getResponseType().equalsIgnoreCase(
                                "topup"))) {
                                // SUCCESS, PROCESSING_TRANSACTION and PROCESSING all count as
                                // accepted and go to the subclass. Any other status opens the
                                // retry dialog with the entry's failure message.
                                if (transactionHistory.getTransactionStatus() == TransactionStatus.SUCCESS || transactionHistory.getTransactionStatus() == TransactionStatus.PROCESSING_TRANSACTION || transactionHistory
                                    .getTransactionStatus() == TransactionStatus.PROCESSING) {
                                    onTransactionResult(transactionHistory);
                                } else {
                                    showRetryDialog(transactionHistory.getFailedMessage());
                                }
                                // Stops at the first matching entry, so a duplicate entry for the
                                // same order in one event is handled only once.
                                break;
                            }
                        }
                    }
                }
            }
        });
    }

    private List<TransactionHistory> parseTransactionHistories(String data) {
        // A null or empty payload yields an empty list, so nothing is handled.
        if (TextUtils.isEmpty(data)) {
            return new ArrayList<>();
        }
        // The TypeToken keeps the generic element type, so Gson builds TransactionHistory objects
        // rather than untyped maps.
        return new Gson().fromJson(data, new TypeToken<ArrayList<TransactionHistory>>() {}.getType());
    }

    private void showRetryDialog(final String message) {
        final InputDialog dialog =
            InputDialog.newInstance("", message, getString(R.string.dialog_positive_action_retry_transaction), getString(R.string.dialog_negative_action_retry_transaction));
        dialog.setCancelable(true);
        dialog.setCallback(new InputDialog.InputDialogCallback() {
            @Override
            public void onPositiveButtonClicked(String input) {
                dialog.dismiss();
                navigateAfterRetry();
            }

            @Override
            public void onNegativeButtonClicked() {
                dialog.dismiss();
                // Declining the retry dispatches 1016 and goes home. CLEAR_TOP removes any
                // activities stacked above an existing HomeActivity in the task.
                ActivityResultHandler.getInstance().dispatchResult(1016, null);
                Intent intent = new Intent(BasePaymentDetailActivity.this, HomeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }

            @Override
            public void onDismiss() {
                // do nothing
            }
        });
        dialog.show(getSupportFragmentManager(), Callbacks.Callback.class.getSimpleName());
    }

    private void navigateAfterRetry() {
        // For purchases that are not a TOP_UP_RENTEBEX top-up, the user returns home. Code 1007 is
        // dispatched with a prefilled history entry so the same biller and number can be retried.
        // Top-ups just go home and dispatch 1006.
        if (RechargeCategory.TOP_UP_RENTEBEX != transactionData.getRechargeCategory()) {
            Intent intent = new Intent(BasePaymentDetailActivity.this, HomeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            // The prefilled entry carries the recharge phone number, the biller id and the biller
            // name looked up from the category code and biller id. Its p_id is left empty.
            final TransactionHistory transactionHistory = new TransactionHistory();
            transactionHistory.setRechargeNumber(transactionData.getUserPhone());
            transactionHistory.setBillerId(transactionData.getNetwork().getBillerId());
            transactionHistory.setBillerName(
                RechargeDataHelper.getInstance().getBillerNameByCodes(transactionData.getRechargeCategory().getCode(), transactionData.getNetwork().getBillerId()));
            transactionHistory.setP_id("");
            final Intent navigationResultIntent = new Intent();
            navigationResultIntent.putExtra(TransactionHistory.class.getSimpleName(), transactionHistory);
            navigationResultIntent.putExtra(RechargeCategory.class.getSimpleName(), transactionData.getRechargeCategory());
            // Dispatched after HomeActivity has been started, together with the entry and the
            // category.
            ActivityResultHandler.getInstance().dispatchResult(1007, navigationResultIntent);
        } else {
            navigateToHome();
            ActivityResultHandler.getInstance().dispatchResult(1006, null);
        }
    }

    protected void fetchTransactionDetail(final String orderId, final boolean shouldAnimateWaiting) {
        // The progress indicator stays up until one of the two callbacks hides it.
        showProgress(null);
        new TransactionDetailTask(orderId, new ResponseListener<TransactionDetailResponse>() {
            @Override
            public void onSuccessfulResponse(TransactionDetailResponse response) {
                hideProgress();
                if (shouldAnimateWaiting) {
                    // The status string is mapped through TransactionStatus.getTransactionStatus.
                    // Only when waiting is requested does PENDING keep the screen open. For
                    // example, fetchTransactionDetail(id, false) with a PENDING status still opens
                    // the detail screen.
                    if (TransactionStatus.getTransactionStatus(response.getData().getInfo().getTransactionStatus()) == TransactionStatus.PENDING) {
                        ensureConnected();
                        subscribePusher();
                    } else {
                        openTransactionDetail(orderId, response);
                    }
                } else {
                    openTransactionDetail(orderId, response);
                }
            }

            @Override
            public void onErrorResponse(int errorCode, ErrorVo error) {
                hideProgress();
                // On any request error the user is sent home without an error message.
                navigateToHome();
            }
        }).execute();
    }

    private void openTransactionDetail(final String orderId, final TransactionDetailResponse response) {
        // Runs first, so its results are dispatched before the detail screen opens: 1011 for
        // top-ups, then 1019.
        finishTransaction();
        Intent intent = new Intent(BasePaymentDetailActivity.this, TransactionDetailActivity.class);
        intent.putExtra("orderId", orderId);
        intent.putExtra(TransactionDetailResponse.class.getSimpleName(), response);
        // These flags tell the detail screen that this is a fresh transaction and set how it
        // should navigate and behave afterwards.
        intent.putExtra("navigate_to_home", true);
        intent.putExtra("should_select_history_fragment", true);
        intent.putExtra("is_new_transaction", true);
        intent.putExtra("should_save_contact_to_favorite", true);

        startActivity(intent);
        // Finishing removes this payment screen from the back stack. The transition makes the
        // detail screen slide up while this one stays in place.
        finish();
        overridePendingTransition(R.anim.bottom_up_fast, R.anim.stay_fast);
    }

    private void navigateToHome() {
        // Both results are dispatched before HomeActivity is brought forward with CLEAR_TOP.
        ActivityResultHandler.getInstance().dispatchResult(1004, null);
        ActivityResultHandler.getInstance().dispatchResult(1005, null);
        Intent intent = new Intent(BasePaymentDetailActivity.this, HomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    public void blinkBackground(final View view, final CustomTextView titleTextView, final CustomTextView infoTextView) {
        // The handler reposts itself every second. The blinking continues until the activity is
        // destroyed.
        final Handler handler = blinkHandler;
        // Each tick animates the background for 1000 ms and then reposts itself 1000 ms later, so
        // each fade ends as the next one begins. In the first tick the flag is false, so the fade
        // runs white to orange and the flag flips to true. The second tick fades orange back to
        // white.
        handler.post(new Runnable() {
            @Override
            public void run() {
                int colorFrom;
                int colorTo;
                if (BasePaymentDetailActivity.this.blinkHighlighted) {
                    colorFrom = ContextCompat.getColor(BasePaymentDetailActivity.this, R.color.orange_f5a623);
                    colorTo = Color.WHITE;
                } else {
                    colorFrom = Color.WHITE;
                    colorTo = ContextCompat.getColor(BasePaymentDetailActivity.this, R.color.orange_f5a623);
                }
                // ofInt drives the view's backgroundColor property through its setter.
                // ArgbEvaluator blends the colour channels one by one, where plain integer
                // interpolation of packed colours would produce wrong in-between colours.
                ObjectAnimator colorAnim = ObjectAnimator.ofInt(view, "backgroundColor", colorFrom, colorTo);
                colorAnim.setDuration(1000);
                colorAnim.setEvaluator(new ArgbEvaluator());
                colorAnim.start();

                BasePaymentDetailActivity.this.blinkHighlighted = !BasePaymentDetailActivity.this.blinkHighlighted;
                handler.postDelayed(this, 1000);
            }
        });
    }

    private void sendTransactionInfo() {
        Intent intent = new Intent();
        // The category is read from the transaction data stored in AppPreferences, not from the
        // transactionData field. Top-ups also record orderId as the last pending order number.
        if (AppPreferences.getTransactionData().getRechargeCategory() == RechargeCategory.TOP_UP_RENTEBEX) {
            intent.putExtra("isTopUpTransaction", true);
            AppPreferences.setLastPendingTransactionOrderNumber(orderId);
            AppPreferences.setLastTopUpRequestInfo(
                new RequestedTransactionInfo(orderId, String.valueOf(productCode), AppPreferences.getTransactionData().getCategoryName()));
        } else {
            intent.putExtra("isRechargerTransaction", true);
            AppPreferences.setLastRechargeRequestInfo(
                new RequestedTransactionInfo(orderId, String.valueOf(productCode), AppPreferences.getTransactionData().getCategoryName()));
        }
        // The receiver tells the two kinds apart by which boolean extra is present:
        // isTopUpTransaction or isRechargerTransaction.
        ActivityResultHandler.getInstance().dispatchResult(1019, intent);
    }

    /**
     * For top-ups, 1011 is dispatched before the 1019 transaction info result.
     */
    public void finishTransaction() {
        clearTopUpState();
        sendTransactionInfo();
    }

    protected void clearTopUpState() {
        if (AppPreferences.getTransactionData().getRechargeCategory() == RechargeCategory.TOP_UP_RENTEBEX) {
            ActivityResultHandler.getInstance().dispatchResult(1011, null);
        }
    }

    protected String getPaymentCodeText() {
        // Resolved through the application context rather than this activity.
        return AppController.getInstance().getString(R.string.count_down_timer_agen_cash_transaction_validity);
    }

    public abstract void onTransactionResult(TransactionHistory transactionHistory);

    /**
     * Parses currentTime, adds the validity in milliseconds and formats the result. For example,
     * 15 minutes adds 900000 ms, so 10:00 becomes 10:15. currentTime must be in a form
     * TimeUtils.parseDateTime accepts.
     */
    protected String computeExpiryTime(int validityInMinutes, String currentTime) {
        Date date = TimeUtils.parseDateTime(currentTime);
        long curr = date.getTime();
        curr += validityInMinutes * 60000;
        date.setTime(curr);
        return TimeUtils.formatDateWithTime(date);
    }

    /**
     * Called only after a successful bank update, and only when the dialog was opened with
     * shouldSendSuccessCallback set to true.
     */
    abstract void onBankUpdated();

    protected void showUpdateBankDialog(final boolean shouldSendSuccessCallback) {
        // The input is prefilled with the stored bank account name, or left empty if none is
        // stored. The dialog cannot be cancelled by touch, but the back-press listener below still
        // dismisses it.
        final InputDialog dialog = InputDialog
            .newInstanceWithInput(getString(R.string.bank_transfer_senders_name), getString(R.string.bank_transfer_update_transaction_disc_text),
                getString(R.string.bank_transfer_update_transaction_positive_action_text), "", true, getSenderName());
        dialog.setCancelable(false);
        dialog.setInputHint(getString(R.string.bank_transfer_update_transaction_hint_text));
        dialog.setCallback(new InputDialog.InputDialogCallback() {
            @Override
            public void onPositiveButtonClicked(String input) {
                // An invalid name keeps the dialog open and shows an error under the input. A
                // valid name starts the request first and then closes the dialog.
                if (AyoUtils.isValidName(input)) {
                    submitBankUpdate(input, shouldSendSuccessCallback);
                    dialog.dismiss();
                } else {
                    dialog.showInputError(getString(R.string.dialog_input_text_error_can_only_alphabet));
                }
            }

            @Override
            public void onNegativeButtonClicked() {
                dialog.dismiss();
            }

            @Override
            public void onDismiss() {
                // do nothing
            }
        });
        dialog.setCancelable(false);
        dialog.show(getSupportFragmentManager(), InputDialog.class.getSimpleName());
        dialog.setBackPressListener(new InputDialog.BackPressListener() {
            @Override
            public void onBackPressed() {
                dialog.dismiss();
            }
        });
    }

    private void submitBankUpdate(final String senderName, final boolean shouldSendSuccessCallback) {
        showProgress(null);
        // The order number comes from rechargeResponse. For example, fromBankId "" with a toBank
        // id of 7 sends "7" as both the destination and the source bank.
        UpdateTransactionRequest task = new UpdateTransactionRequest(rechargeResponse.getOrderNumber(), String.valueOf(toBank.getId()), TextUtils.isEmpty(fromBankId) ? String.valueOf(toBank.getId()) : fromBankId,
            senderName, new ResponseListener<BaseResponse>() {
            @Override
            public void onSuccessfulResponse(BaseResponse response) {
                hideProgress();
                bankUpdated = true;
                if (shouldSendSuccessCallback) {
                    onBankUpdated();
                }
            }

            @Override
            public void onErrorResponse(int errorCode, ErrorVo error) {
                hideProgress();
                // A failure is reported as an unsuccessful payment event for the current
                // paymentType.
                AnalyticsTracker.getInstance().sendPaymentEvent(paymentType, false);
                // The server's message is shown only when it is non-empty and the container view
                // exists. Otherwise a generic error is shown, and 1004 is dispatched in both
                // cases.
                if (null != error && !TextUtils.isEmpty(error.getMessage()) && findViewById(R.id.container) != null) {
                    SnackbarHelper.show(findViewById(R.id.container), error.getMessage(), getResources().getString(R.string.okay), null);
                } else {
                    SnackbarHelper.show(findViewById(R.id.container), getString(R.string.error_something_wrong), getResources().getString(R.string.okay), null);
                }
                ActivityResultHandler.getInstance().dispatchResult(1004, null);
            }
        });
        task.execute();
    }

    protected void showCancelDialog() {
        final InputDialog dialog =
            InputDialog.newInstance(getString(R.string.dialog_title_cancel_transaction), getString(R.string.dialog_content_cancel_transaction), getString(R.string.dialog_positive_action_cancel_transaction),
                getString(R.string.dialog_negative_action_cancel_transaction));
        dialog.setCancelable(true);
        dialog.setCallback(new InputDialog.InputDialogCallback() {
            @Override
            public void onPositiveButtonClicked(String input) {
                Intent intent = new Intent();
                intent.putExtra("should_cancel", true);
                // Confirming returns RESULT_CANCELED with a should_cancel flag to the caller and
                // closes this screen.
                BasePaymentDetailActivity.this.setResult(RESULT_CANCELED, intent);
                BasePaymentDetailActivity.this.finish();
            }

            @Override
            public void onNegativeButtonClicked() {
                dialog.dismiss();
            }

            @Override
            public void onDismiss() {
                // do nothing
            }
        });
        dialog.show(getSupportFragmentManager(), Callbacks.Callback.class.getSimpleName());
    }

    protected String getSenderName() {
        String senderName = "";
        // Returns an empty string when the user has no bank account name stored.
        if (!TextUtils.isEmpty(AppPreferences.getUserData().getUsersBankName())) {
            senderName = AppPreferences.getUserData().getUsersBankName();
        }
        return senderName;
    }

    /**
     * Returns true if any view other than the given one is expanded. The given view is skipped by
     * reference, and an empty list gives false.
     */
    protected boolean hasOtherInstructionOpen(ArrayList<InstructionView> instructionViews, InstructionView instructionView) {
        boolean openInstruction = false;
        for (int i = 0; i < instructionViews.size(); i++) {
            if (instructionView != instructionViews.get(i) && instructionViews.get(i).isExpanded()) {
                if (!openInstruction) {
                    openInstruction = true;
                }
            }
        }
        return openInstruction;
    }

    protected boolean isAtmPayment() {
        // Compares the channel's mode string with the ATM mode, ignoring case.
        return paymentChannel.getPaymentMode().equalsIgnoreCase(PaymentMode.ATM.getMode());
    }

    // whether the channel is a supported virtual account
    protected boolean isVirtualAccountPayment() {
        boolean isValid = false;
        // VA_MANDIRI, VA_BCA and VA_BRI always qualify. VA_BNI qualifies only when paymentType is
        // also VA_BNI. Every other mode gives false.
        switch (PaymentMode.getPaymentMode(paymentChannel.getPaymentMode())) {
            case VA_MANDIRI:
            case VA_BCA:
            case VA_BRI:
                isValid = true;
                break;
            case VA_BNI:
                if (paymentType == PaymentType.VA_BNI)
                    isValid = true;
                break;
        }
        return isValid;
    }
}
