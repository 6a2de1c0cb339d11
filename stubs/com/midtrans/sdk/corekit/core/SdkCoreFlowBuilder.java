// Stand-in for the Midtrans Android corekit (not served on Maven Central): sets the SDK up with the client key, merchant URL
// and the callback that gets each payment's result.
package com.midtrans.sdk.corekit.core;

import android.content.Context;

import com.midtrans.sdk.corekit.callback.TransactionFinishedCallback;

public class SdkCoreFlowBuilder {
    private final Context context;
    private final String clientKey;
    private final String merchantBaseUrl;
    private TransactionFinishedCallback callback;

    private SdkCoreFlowBuilder(Context context, String clientKey, String merchantBaseUrl) {
        this.context = context;
        this.clientKey = clientKey;
        this.merchantBaseUrl = merchantBaseUrl;
    }

    public static SdkCoreFlowBuilder init(Context context, String clientKey, String merchantBaseUrl) {
        return new SdkCoreFlowBuilder(context, clientKey, merchantBaseUrl);
    }

    public SdkCoreFlowBuilder setTransactionFinishedCallback(TransactionFinishedCallback callback) {
        this.callback = callback;
        return this;
    }

    public void buildSDK() {
        MidtransSDK.getInstance().setUp(clientKey, merchantBaseUrl, callback);
    }
}
