// Stand-in for the Midtrans Android corekit (not served on Maven Central): the payment methods the app starts.
package com.midtrans.sdk.corekit.core;

/**
 * Only four of the corekit's payment methods.
 */
public enum PaymentMethod {
    GO_PAY, CIMB_CLICKS, CREDIT_CARD, MANDIRI_CLICKPAY
}
