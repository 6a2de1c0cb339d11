/*
 * Holds one payment channel's configuration, including its amount limits, app-version bounds,
 * status, fee and exclusion detail, and derives checkout values from it. A caller first stores the
 * product price with applyProductPrice and the fee with setProcessingFee; their sum then drives
 * the min/max range check and its error text. The channel type is worked out from
 * paymentChannelCode and paymentMode on first request and cached, and isItVtPaymentChannel and
 * other type checks read that cached value.
 */
package com.rentebex.model.payment.firebase;

import com.rentebex.R;
import com.rentebex.controller.AppController;
import com.rentebex.enums.PaymentChannelType;
import com.rentebex.enums.PaymentType;
import com.rentebex.model.category.ExcludePaymentChannelDetail;
import com.rentebex.model.others.extradata.PaymentBanner;
import com.rentebex.utils.AyoUtils;

import java.util.ArrayList;

public class Channel {

    private String eventName;

    private boolean checkPendingTransaction;

    private boolean isExcluded;

    private String logoImage;

    private String secondaryLogoImage;

    /**
     * Inclusive lower bound on the final payable price, compared in isPayableAmountInMinMaxRange
     * and getMinMaxRangeError.
     */
    private long minAmount;

    /**
     * Inclusive upper bound; if never set it stays 0, so any positive payable price falls outside
     * the range.
     */
    private long maxAmount;

    private String paymentChannelCode;

    private String maxAppVersionIOS;

    private String minAppVersionAndroid;

    private String minAppVersionIOS;

    private String maxAppVersionAndroid;

    private long processingFee;

    /**
     * Set only through applyProductPrice; it is 0 until then, so the payable price is just the
     * processing fee.
     */
    private long appliedProductPrice;

    private String name;

    private String paymentMode;

    /**
     * Lazily filled cache; setting the code or mode after the first getPaymentChannelType call
     * does not refresh it.
     */
    private PaymentChannelType paymentChannelType;

    private Status status;

    private PaymentFee paymentFee;

    private ArrayList<CategoryLimit> categoryLimits;

    private Instruction instructions;

    private PaymentBanner bannerInfo;

    private ExcludePaymentChannelDetail excludePaymentChannelDetail;

    /**
     * Defaults the nested objects so getters return non-null objects for channels built without
     * them; categoryLimits and excludePaymentChannelDetail stay null.
     */
    public Channel () {
        instructions = new Instruction();
        paymentFee = new PaymentFee();
        status = new Status();
        bannerInfo = new PaymentBanner();
    }

    public ArrayList<CategoryLimit> getCategoryLimits () {
        return categoryLimits;
    }

    public void setExcludePaymentChannelDetail (ExcludePaymentChannelDetail excludePaymentChannelDetail) {
        this.excludePaymentChannelDetail = excludePaymentChannelDetail;
    }

    public ExcludePaymentChannelDetail getExcludePaymentChannelDetail () {
        return excludePaymentChannelDetail;
    }

    public PaymentBanner getBannerInfo () {
        return bannerInfo;
    }

    public String getLogoImage () {
        return logoImage;
    }

    public void setLogoImage (String logoImage) {
        this.logoImage = logoImage;
    }

    public long getMinAmount () {
        return minAmount;
    }

    public void setMinAmount (long minAmount) {
        this.minAmount = minAmount;
    }

    public String getMaxAppVersionIOS () {
        return maxAppVersionIOS;
    }

    public void setMaxAppVersionIOS (String maxAppVersionIOS) {
        this.maxAppVersionIOS = maxAppVersionIOS;
    }

    public long getMaxAmount () {
        return maxAmount;
    }

    public void setMaxAmount (long maxAmount) {
        this.maxAmount = maxAmount;
    }

    public String getPaymentChannelCode () {
        return paymentChannelCode;
    }

    public void setPaymentChannelCode (String paymentChannelCode) {
        this.paymentChannelCode = paymentChannelCode;
    }

    public String getMinAppVersionIOS () {
        return minAppVersionIOS;
    }

    public void setMinAppVersionIOS (String minAppVersionIOS) {
        this.minAppVersionIOS = minAppVersionIOS;
    }

    public String getMinAppVersionAndroid () {
        return minAppVersionAndroid;
    }

    public void setMinAppVersionAndroid (String minAppVersionAndroid) {
        this.minAppVersionAndroid = minAppVersionAndroid;
    }

    public String getMaxAppVersionAndroid () {
        return maxAppVersionAndroid;
    }

    public void setMaxAppVersionAndroid (String maxAppVersionAndroid) {
        this.maxAppVersionAndroid = maxAppVersionAndroid;
    }

    public Status getStatus () {
        return status;
    }

    public void setStatus (Status status) {
        this.status = status;
    }

    public String getPaymentMode () {
        return paymentMode;
    }

    public void setPaymentMode (String paymentMode) {
        this.paymentMode = paymentMode;
    }

    public Instruction getInstructions () {
        return instructions;
    }

    public void setInstructions (Instruction instructions) {
        this.instructions = instructions;
    }

    public String getName () {
        return name;
    }

    public void setName (String name) {
        this.name = name;
    }

    public PaymentFee getPaymentFee () {
        return paymentFee;
    }

    public void setPaymentFee (PaymentFee paymentFee) {
        this.paymentFee = paymentFee;
    }

    public String getSecondaryLogoImage () {
        return secondaryLogoImage;
    }

    public void setSecondaryLogoImage (String secondaryLogoImage) {
        this.secondaryLogoImage = secondaryLogoImage;
    }

    public String getEventName () {
        return eventName;
    }

    public boolean isCheckPendingTransaction () {
        return checkPendingTransaction;
    }

    public long getProcessingFee () {
        return processingFee;
    }

    public void setProcessingFee (long processingFee) {
        this.processingFee = processingFee;
    }

    public long getAppliedProductPrice () {
        return appliedProductPrice;
    }

    public void applyProductPrice (long appliedProductPrice) {
        this.appliedProductPrice = appliedProductPrice;
    }

    /**
     * Example: an applied price of 100000 and a processing fee of 2500 give 102500, the value
     * every range check uses.
     */
    public long getFinalPayableProductPrice () {
        return appliedProductPrice + processingFee;
    }

    /**
     * Derived only from whether an exclusion detail was attached, for example by
     * Section.removeExcludedChannels; a null detail means not excluded.
     */
    public boolean isExcluded () {
        return excludePaymentChannelDetail != null;
    }

    /**
     * Only INACTIVE disables the channel; ACTIVE, POP_UP and any other value count as enabled. The
     * status's type string must be set, because Status.getStatusType calls equalsIgnoreCase on it.
     */
    public boolean isPaymentStatusEnabled () {
        switch (getStatus().getStatusType()) {
            case ACTIVE:
                return true;
            case POP_UP:
                return true;
            case INACTIVE:
                return false;
            default:
                return true;
        }
    }

    public boolean isPayableAmountInMinMaxRange () {
        // Both bounds are inclusive: with min 10000 and max 5000000, a payable price of exactly
        // 10000 passes.
        return (getFinalPayableProductPrice() >= minAmount && getFinalPayableProductPrice() <= maxAmount);
    }

    /**
     * Returns null when the payable price is within the range, so callers can treat null as no
     * error. Example: min 10000, price 9000 and fee 500 give 9500, which is below 10000 and yields
     * the minimum-payment message with the formatted 10000.
     */
    public String getMinMaxRangeError () {
        if (getFinalPayableProductPrice() < minAmount) {
            return String.format(AppController.getInstance().getString(R.string.error_minimum_payment), AyoUtils.formatLongAmount(minAmount));
        } else if (getFinalPayableProductPrice() > maxAmount) {
            return String.format(AppController.getInstance().getString(R.string.error_maximum_payment), AyoUtils.formatLongAmount(maxAmount));
        }
        return null;
    }

    public PaymentChannelType getPaymentChannelType () {
        if (paymentChannelType == null) {
            // Computed once from both the code and the mode and then reused by later calls.
            paymentChannelType = PaymentChannelType.getPaymentChannelType(paymentChannelCode, paymentMode);
        }
        return paymentChannelType;
    }

    /**
     * Unlike the channel type, this is not cached and is re-derived from paymentMode on each call.
     */
    public PaymentType getPaymentType () {
        return PaymentType.getPaymentType(paymentMode);
    }

    /**
     * True for exactly five channel types, all read through the cached getPaymentChannelType;
     * every other type, including OTHER, gives false.
     */
    public boolean isItVtPaymentChannel () {
        switch (getPaymentChannelType()) {
            case CC_CREDIT_CARD:
            case CC_BNI:
            case DD_MANDIRI_CLICKPAY:
            case DD_CIMB_CLICK:
            case CC_DEBIT_CARD:
                return true;
            default:
                return false;
        }
    }
}
