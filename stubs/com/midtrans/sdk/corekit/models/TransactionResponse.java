// Stand-in for the Midtrans Android corekit (not served on Maven Central): the gateway's reply about one transaction, read with Gson.
package com.midtrans.sdk.corekit.models;

import com.google.gson.annotations.SerializedName;

/**
 * Holds nine of the corekit response's fields, fewer than the corekit's class; Gson drops any
 * other JSON key.
 */
public class TransactionResponse {
    @SerializedName("status_code")
    private String statusCode;
    @SerializedName("status_message")
    private String statusMessage;
    @SerializedName("transaction_id")
    private String transactionId;
    @SerializedName("payment_type")
    private String paymentType;
    @SerializedName("gross_amount")
    private String grossAmount;
    @SerializedName("masked_card")
    private String maskedCard;
    @SerializedName("transaction_status")
    private String transactionStatus;
    @SerializedName("bank")
    private String bank;
    @SerializedName("approval_code")
    private String approvalCode;

    public String getStatusCode() {
        return statusCode;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public String getGrossAmount() {
        return grossAmount;
    }

    public String getMaskedCard() {
        return maskedCard;
    }

    public String getTransactionStatus() {
        return transactionStatus;
    }

    public String getBank() {
        return bank;
    }

    public String getApprovalCode() {
        return approvalCode;
    }
}
