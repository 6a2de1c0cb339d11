/*
 * Drives one Midtrans SDK payment for an order the server already created. The constructor builds
 * the SDK with this object as its finish callback. startTransaction must then store the server's
 * RechargeResponse, and startPaymentFlow opens the SDK payment UI with that response's token. When
 * the SDK finishes, onTransactionFinished sorts the result into success or failure and calls the
 * PaymentCallback.
 */
package com.rentebex.controller.midtrans;

import android.app.Activity;

import com.rentebex.model.RechargeResponse;
import com.rentebex.model.TransactionData;
import com.rentebex.model.payment.firebase.Channel;
import com.midtrans.sdk.corekit.callback.TransactionFinishedCallback;
import com.midtrans.sdk.corekit.core.MidtransSDK;
import com.midtrans.sdk.corekit.core.PaymentMethod;
import com.midtrans.sdk.corekit.core.SdkCoreFlowBuilder;
import com.midtrans.sdk.corekit.models.snap.TransactionResult;

/**
 * Runs a card or direct-debit payment through the Midtrans SDK with the snap token the server
 * returned for the order, and reports the outcome to the activity.
 */
public class MidtransPaymentHandler implements TransactionFinishedCallback {

    private static final String CLIENT_KEY = "YOUR_MIDTRANS_CLIENT_KEY";
    private static final String MERCHANT_BASE_URL = "https://payments.example/api/";
    /**
     * Passed as the cancel reason so the order is cancelled on the server when the payment does not
     * go through.
     */
    private static final String ORIGIN_SOURCE = "Midtrans";

    private Activity activity;
    private PaymentCallback callback;
    /**
     * Set by startTransaction and read by startPaymentFlow, so startTransaction has to run before
     * startPaymentFlow.
     */
    private RechargeResponse rechargeResponse;

    public interface PaymentCallback {
        void onVtPaymentSuccess(TransactionResult result);

        void onPaymentFailed(String originSrc, String errMsg);
    }

    public MidtransPaymentHandler(Activity activity, PaymentCallback callback) {
        this.activity = activity;
        this.callback = callback;
        // Registers this handler as the receiver of finished transactions, so
        // onTransactionFinished is the only way results come back.
        SdkCoreFlowBuilder.init(activity, CLIENT_KEY, MERCHANT_BASE_URL)
                .setTransactionFinishedCallback(this)
                .buildSDK();
    }

    /**
     * Keeps the order the next payment flow pays for; its snap token already names the amount and
     * the channel, so only the server's response is needed.
     */
    public void startTransaction(TransactionData transactionData, RechargeResponse rechargeResponse, Channel channel) {
        this.rechargeResponse = rechargeResponse;
    }

    public void startPaymentFlow(PaymentMethod paymentMethod) {
        MidtransSDK.getInstance().startPaymentUiFlow(activity, paymentMethod, rechargeResponse.getToken());
    }

    /**
     * A successful or pending payment goes on to the server confirmation; a cancelled one is
     * reported without a message, a failed one with the gateway's status message.
     */
    @Override
    public void onTransactionFinished(TransactionResult result) {
        // Cancellation is checked first, so a cancelled result is never treated as success. For
        // example, status pending with a response present goes to onVtPaymentSuccess, while status
        // failure, or any status with no response, goes to onPaymentFailed.
        if (result.isTransactionCanceled()) {
            callback.onPaymentFailed(ORIGIN_SOURCE, null);
        } else if (result.getResponse() != null
                && (TransactionResult.STATUS_SUCCESS.equals(result.getStatus()) || TransactionResult.STATUS_PENDING.equals(result.getStatus()))) {
            callback.onVtPaymentSuccess(result);
        } else {
            // The message is null when the gateway gave no response object.
            callback.onPaymentFailed(ORIGIN_SOURCE, result.getResponse() != null ? result.getResponse().getStatusMessage() : null);
        }
    }
}
