// Stand-in for the Midtrans Android corekit (not served on Maven Central): runs a payment flow. The payment gateway and its
// screens are not available: a started flow stays open and never pays by itself. A test's own call
// (backend.Backend.markPaid) stands for the member paying on the gateway, which then returns to the
// app through its midtrans return link.
package com.midtrans.sdk.corekit.core;

import android.content.Context;
import android.util.Log;

import com.midtrans.sdk.corekit.callback.TransactionFinishedCallback;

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

    /**
     * Only logs: unlike the corekit, no payment screen opens and the stored callback never gets a
     * TransactionResult.
     */
    public void startPaymentUiFlow(Context context, PaymentMethod paymentMethod, String snapToken) {
        Log.d("Midtrans", "payment flow " + paymentMethod + " opened for " + snapToken);
    }
}
