/*
 * Maps each payment mode to the mode string that PaymentType constants also carry. getPaymentMode
 * resolves a string to a constant, and getAllPaymentTypes collects every PaymentType whose mode
 * string equals this constant's, ignoring case. The shared string is the only link between the two
 * enums.
 */
package com.rentebex.enums;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

public enum PaymentMode {

    CC("CC"),
    WALLET("Wallet"),
    ATM("ATM"),
    ECASH("eCash"),
    /**
     * PAYPAL shares the "ATM" string with ATM, so lookups by string return ATM, and both constants
     * report the same payment types.
     */
    PAYPAL("ATM"),
    SPLIT("split"),
    ALFA("Alfa"),
    JNE("JNE"),
    BTPN("BTPNWOW"),
    MANDIRI_CLICKPAY("CLICKPAY"),
    CIMB_CLICK("CIMBCLICK"),
    BRI_EPAY("BRIEPAY"),
    VA_MANDIRI("MANDIRIVA"),
    VA_BRI("BRIVA"),
    VA_BNI("BNIVA"),
    VA_BCA("BCAVA"),
    AGEN_CASH("AGENCASH"),
    GO_PAY("GOPAY");

    String mode;

    PaymentMode(String mode) {
        this.mode = mode;
    }

    /**
     * Scans in declaration order and returns the first case-insensitive match. An unknown or null
     * string yields WALLET.
     */
    public static PaymentMode getPaymentMode(String paymentMode) {
        List<PaymentMode> listPaymentMode = new ArrayList<>(EnumSet.allOf(PaymentMode.class));

        for (PaymentMode paymentMode1 : listPaymentMode) {
            if (paymentMode1.getMode().equalsIgnoreCase(paymentMode))
                return paymentMode1;
        }

        return WALLET;
    }

    public String getMode() {
        return mode;
    }

    /**
     * Gives the list of {@link PaymentType} whose mode matches the mode of this {@link PaymentMode},
     * ignoring case.
     *
     * @return a list of {@link PaymentType}
     */
    public List<PaymentType> getAllPaymentTypes() {
        // For example, ATM returns MANDIRI, BCA, BRI, BNI, CIMB, OTHER_BANK and PAYPAL, in
        // PaymentType declaration order, because PaymentType.PAYPAL also carries "ATM".
        List<PaymentType> listPaymentType = new ArrayList<>();
        List<PaymentType> allPaymentTypes = new ArrayList<>(EnumSet.allOf(PaymentType.class));

        for (PaymentType item : allPaymentTypes) {
            if (getMode().equalsIgnoreCase(item.getMode())) {
                listPaymentType.add(item);
            }
        }

        return listPaymentType;
    }
}
