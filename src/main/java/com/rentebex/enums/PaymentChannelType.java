/*
 * Ties each payment channel to a short channel code and to a PaymentType, whose mode string groups
 * channels into families such as ATM or virtual account. The static lookups scan the constants in
 * declaration order and resolve a channel from a code, from a code within a mode, or from a
 * PaymentType. Each lookup falls back to OTHER when nothing matches. For ATM channels, getBank
 * reads the matching bank entry from the extra data held in AppPreferences.
 */
package com.rentebex.enums;

import com.rentebex.model.others.extradata.Bank;
import com.rentebex.utils.AppPreferences;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

public enum PaymentChannelType {

    WALLET("DPASAS", PaymentType.WALLET),

    ATM_BNI("DPBTBNI", PaymentType.BNI),
    ATM_BRI("DPBTBRI", PaymentType.BRI),
    ATM_BCA("DPBTBCA", PaymentType.BCA),
    ATM_MANDIRI("DPBTMD", PaymentType.MANDIRI),
    ATM_CIMB("DPBTCIMB",PaymentType.CIMB),
    ATM_OTHER_BANK("DPBTLAI", PaymentType.OTHER_BANK),

    CC_CREDIT_CARD("DPKKCC", PaymentType.CREDIT_CARD),
    CC_DEBIT_CARD("DPKKDC", PaymentType.DEBIT_CARD),
    CC_BNI("DPKKDCBNI", PaymentType.BNI_DEBIT),

    RETAIL_ALFAMART("DPGRAF", PaymentType.ALFA_MART),
    RETAIL_JNE("DPGRJNE", PaymentType.JNE),
    RETAIL_BTPN_WOW("DPGRBTPN", PaymentType.BTPN),
    RETAIL_LAWSON("DPGRLS", PaymentType.LAWSON),
    RETAIL_DANDAN("DPGRDD", PaymentType.DAN_DAN),
    RETAIL_AGEN46("DPGRBNI46", PaymentType.AGEN_46),

    VA_MANDIRI("DPVAMD", PaymentType.VA_MANDIRI),
    VA_BRI("DPVABRI", PaymentType.VA_BRI),
    VA_BNI("DPVABNI", PaymentType.VA_BNI),
    VA_BCA("DPVABCA", PaymentType.VA_BCA),

    DD_MANDIRI_ECASH("DPDDMDE", PaymentType.E_CASH_MANDIRI),
    DD_MANDIRI_CLICKPAY("DPDDMDC", PaymentType.MANDIRI_CLICKPAY),
    DD_BRI_EPAY("DPDDBRIE", PaymentType.BRI_EPAY),
    DD_GO_PAY("DPDDGP", PaymentType.GO_PAY),
    DD_CIMB_CLICK("DPDDCIMB", PaymentType.CIMB_CLICK),

    AGEN_CASH("DPGRAC", PaymentType.AGEN_CASH),
    /**
     * OTHER is the fallback result of every static lookup below.
     */
    OTHER("", PaymentType.OTHER);

    private String code;
    private PaymentType paymentType;

    PaymentChannelType(String code, PaymentType paymentType) {
        this.code = code;
        this.paymentType = paymentType;
    }

    public String getCode() {
        return code;
    }

    public PaymentType getPaymentType() {
        return paymentType;
    }

    public static PaymentChannelType getPaymentChannelType(String paymentChannelCode) {
        // Each call builds a fresh list. EnumSet iterates in declaration order, so the first
        // constant whose code matches, ignoring case, is returned.
        List<PaymentChannelType> listPaymentChannelType = new ArrayList<>(EnumSet.allOf(PaymentChannelType.class));

        for (PaymentChannelType paymentChannelType : listPaymentChannelType) {
            if (paymentChannelType.getCode().equalsIgnoreCase(paymentChannelCode))
                return paymentChannelType;
        }

        // A code that matches nothing, including null, reaches this line because
        // equalsIgnoreCase(null) is false.
        return OTHER;
    }

    /**
     * Only constants whose PaymentType mode equals the given mode are considered, and the last
     * such constant seen is kept as the fallback. For example, mode "ATM" with code "DPBTBCA"
     * passes ATM_BNI and ATM_BRI and then returns ATM_BCA. With mode "ATM" and an unknown code the
     * loop ends holding ATM_OTHER_BANK, the last ATM constant. With mode "Alfa" and an unknown
     * code it ends holding RETAIL_DANDAN.
     */
    public static PaymentChannelType getPaymentChannelType(String paymentChannelCode, String mode) {
        List<PaymentChannelType> listPaymentChannelType = new ArrayList<>(EnumSet.allOf(PaymentChannelType.class));

        PaymentChannelType currentPaymentType = OTHER;
        for (PaymentChannelType paymentChannelType : listPaymentChannelType) {
            if (paymentChannelType.getPaymentType().getMode().equalsIgnoreCase(mode)) {
                if (paymentChannelType.getCode().equalsIgnoreCase(paymentChannelCode))
                    return paymentChannelType;
                currentPaymentType = paymentChannelType;
            }

        }

        // Stays OTHER only when no constant has the given mode, for example when mode is null.
        return currentPaymentType;
    }

    /**
     * Every constant has a distinct PaymentType, so a match is unique. Types with no channel, such
     * as PAYPAL or SPLIT, yield OTHER.
     */
    public static PaymentChannelType getPaymentChannelType(PaymentType paymentType) {
        List<PaymentChannelType> listPaymentChannelType = new ArrayList<>(EnumSet.allOf(PaymentChannelType.class));

        for (PaymentChannelType paymentChannelType : listPaymentChannelType) {
            if (paymentChannelType.getPaymentType() == paymentType)
                return paymentChannelType;
        }

        return OTHER;
    }

    /**
     * Only the six ATM constants resolve a bank, looked up by a bank name string in the stored
     * extra data. Every other channel returns null, so callers must handle null.
     */
    public Bank getBank() {

        switch (this) {
            case ATM_MANDIRI:
                return AppPreferences.getBaseExtraData().getExtraData().getBank("MANDIRI");
            case ATM_BRI:
                return AppPreferences.getBaseExtraData().getExtraData().getBank("BRI");
            case ATM_BNI:
                return AppPreferences.getBaseExtraData().getExtraData().getBank("BNI");
            case ATM_BCA:
                return AppPreferences.getBaseExtraData().getExtraData().getBank("BCA");
            case ATM_CIMB:
                return AppPreferences.getBaseExtraData().getExtraData().getBank("CIMB");
            case ATM_OTHER_BANK:
                // ATM_OTHER_BANK requests the same "BCA" entry as ATM_BCA.
                return AppPreferences.getBaseExtraData().getExtraData().getBank("BCA");
        }

        return null;
    }
}
