/*
 * Lists concrete payment types, each tagged with the mode string of a PaymentMode so that it can
 * be grouped by mode. getPaymentType maps a mode string to one representative type, and
 * getPaymentTypeFromBank maps a bank's name onto one of the ATM bank types. Each mode is copied
 * from PaymentMode while this enum initialises, which relies on PaymentMode's own initialisation
 * not reading PaymentType.
 */
package com.rentebex.enums;

import com.rentebex.model.others.extradata.Bank;

public enum PaymentType {

    CREDIT_CARD(PaymentMode.CC.getMode()),
    DEBIT_CARD(PaymentMode.CC.getMode()),
    BNI_DEBIT(PaymentMode.CC.getMode()),
    CIMB_CLICK(PaymentMode.CIMB_CLICK.getMode()),
    MANDIRI_CLICKPAY(PaymentMode.MANDIRI_CLICKPAY.getMode()),
    WALLET(PaymentMode.WALLET.getMode()),
    MANDIRI(PaymentMode.ATM.getMode()),
    BCA(PaymentMode.ATM.getMode()),
    BRI(PaymentMode.ATM.getMode()),
    BNI(PaymentMode.ATM.getMode()),
    CIMB(PaymentMode.ATM.getMode()),
    OTHER_BANK(PaymentMode.ATM.getMode()),
    E_CASH_MANDIRI(PaymentMode.ECASH.getMode()),
    PAYPAL(PaymentMode.PAYPAL.getMode()),
    BRI_EPAY(PaymentMode.BRI_EPAY.getMode()),
    SPLIT(PaymentMode.SPLIT.getMode()),
    ALFA_MART(PaymentMode.ALFA.getMode()),
    JNE(PaymentMode.JNE.getMode()),
    BTPN(PaymentMode.BTPN.getMode()),
    /**
     * LAWSON and DAN_DAN share the Alfa mode with ALFA_MART, and AGEN_46 shares the BNIVA mode
     * with VA_BNI, so each groups with those types in mode queries.
     */
    LAWSON(PaymentMode.ALFA.getMode()),
    DAN_DAN(PaymentMode.ALFA.getMode()),
    AGEN_46(PaymentMode.VA_BNI.getMode()),
    VA_MANDIRI(PaymentMode.VA_MANDIRI.getMode()),
    VA_BRI(PaymentMode.VA_BRI.getMode()),
    VA_BNI(PaymentMode.VA_BNI.getMode()),
    VA_BCA(PaymentMode.VA_BCA.getMode()),
    AGEN_CASH(PaymentMode.AGEN_CASH.getMode()),
    GO_PAY(PaymentMode.GO_PAY.getMode()),
    OTHER("");

    private String mode;

    PaymentType(String mode) {
        this.mode = mode;
    }

    /**
     * Picks a single representative per mode, for example "atm" gives MANDIRI and "cc" gives
     * CREDIT_CARD. Modes with no case here, such as "btpnwow" or "gopay", and any unknown string
     * fall through to WALLET. A null argument throws on toLowerCase.
     */
    public static PaymentType getPaymentType(String mode) {
        switch (mode.toLowerCase()) {
            case "cc":
                return CREDIT_CARD;
            case "wallet":
                return WALLET;
            case "atm":
                return MANDIRI;
            case "ecash":
                return E_CASH_MANDIRI;
            case "split":
                return SPLIT;
            case "alfa":
                return ALFA_MART;
            case "paypal":
                return PAYPAL;
            case "clickpay":
                return MANDIRI_CLICKPAY;
            case "briepay":
                return BRI_EPAY;
            case "briva":
                return VA_BRI;
            case "mandiriva":
                return VA_MANDIRI;
            case "bniva":
                return VA_BNI;
            case "bcava":
                return VA_BCA;
            case "jne":
                return JNE;
            case "agencash":
                return AGEN_CASH;
            case "cimbclick":
                return CIMB_CLICK;
            default:
                return WALLET;
        }
    }

    public String getMode() {
        return mode;
    }

    /**
     * Compares the bank name against constant names, ignoring case. Any other name, including
     * "BNI", returns BNI. A null bank or null bank name throws.
     */
    public static PaymentType getPaymentTypeFromBank(Bank bank) {

        if (bank.getBankName().equalsIgnoreCase(MANDIRI.name()))
            return MANDIRI;
        else if (bank.getBankName().equalsIgnoreCase(BCA.name()))
            return BCA;
        else if (bank.getBankName().equalsIgnoreCase(BRI.name()))
            return BRI;
        else if (bank.getBankName().equalsIgnoreCase(CIMB.name()))
            return CIMB;
        return BNI;
    }
}
