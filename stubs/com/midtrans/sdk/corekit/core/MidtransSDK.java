// Stand-in for the Midtrans Android corekit (not served on Maven Central): runs a payment flow. The payment gateway and its
// screens are not available, so a started flow never pays: its callback is told the transaction
// was cancelled.
package com.midtrans.sdk.corekit.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.midtrans.sdk.corekit.callback.TransactionFinishedCallback;
import com.midtrans.sdk.corekit.models.snap.TransactionResult;

public class MidtransSDK {
    private static MidtransSDK instance;
    private String clientKey;
    private String merchantBaseUrl;
    private TransactionFinishedCallback callback;

    private MidtransSDK() {
    }

    public static synchronized MidtransSDK getInstance() {
        if (instance == null) {
            instance = new MidtransSDK();
        }
        return instance;
    }

    void setUp(String clientKey, String merchantBaseUrl, TransactionFinishedCallback callback) {
        this.clientKey = clientKey;
        this.merchantBaseUrl = merchantBaseUrl;
        this.callback = callback;
    }

    public void startPaymentUiFlow(Context context, PaymentMethod paymentMethod, String snapToken) {
        Log.d("Midtrans", "payment flow " + paymentMethod + " requested; the gateway is not available");
        final TransactionFinishedCallback current = callback;
        if (current != null) {
            new Handler(Looper.getMainLooper()).post(() -> current.onTransactionFinished(new TransactionResult(true)));
        }
    }
}
