// Stand-in for the Midtrans Android corekit (not served on Maven Central): the outcome of a payment flow.
package com.midtrans.sdk.corekit.models.snap;

import com.midtrans.sdk.corekit.models.TransactionResponse;

/**
 * Unlike the corekit, it defines no failed or invalid status constants, only success and pending.
 */
public class TransactionResult {
    public static final String STATUS_SUCCESS = "success";
    public static final String STATUS_PENDING = "pending";

    private TransactionResponse response;
    private String status;
    private boolean transactionCanceled;

    public TransactionResult(boolean transactionCanceled) {
        this.transactionCanceled = transactionCanceled;
    }

    public TransactionResult(TransactionResponse response, String status) {
        this.response = response;
        this.status = status;
    }

    public TransactionResponse getResponse() {
        return response;
    }

    public String getStatus() {
        return status;
    }

    public boolean isTransactionCanceled() {
        return transactionCanceled;
    }
}
