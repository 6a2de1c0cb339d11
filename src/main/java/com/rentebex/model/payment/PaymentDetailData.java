/*
 * Carries a product price, a split-payment flag and a list of excluded payment channels, and
 * answers whether a given channel code is among the exclusions.
 */
package com.rentebex.model.payment;

import com.rentebex.model.category.ExcludePaymentChannelDetail;

import java.util.List;

public class PaymentDetailData {

    /**
     * Set only through the constructor, which stores the caller's list reference as is. No setter
     * exists for it.
     */
    private List<ExcludePaymentChannelDetail> excludeChannels;
    private long productPrice;
    private boolean isSplitChecked;

    public PaymentDetailData(long productPrice, boolean isSplitChecked, List<ExcludePaymentChannelDetail> excludeChannels) {
        this.productPrice = productPrice;
        this.isSplitChecked = isSplitChecked;
        this.excludeChannels = excludeChannels;
    }

    public List<ExcludePaymentChannelDetail> getExcludeChannels() {
        return excludeChannels;
    }

    public long getProductPrice() {
        return productPrice;
    }

    public void setProductPrice(long productPrice) {
        this.productPrice = productPrice;
    }

    public boolean isSplitChecked() {
        return isSplitChecked;
    }

    public void setSplitChecked(boolean splitChecked) {
        isSplitChecked = splitChecked;
    }

    /**
     * Scans the exclusions one by one with a case-insensitive code match. For channels with codes
     * "AB" and "CD", contains("ab") returns true and contains("xy") returns false. A null list
     * returns false at once, and an empty list returns false after no iterations.
     */
    public boolean contains(String ptCode) {

        if (excludeChannels == null) return false;

        for (ExcludePaymentChannelDetail excludePaymentChannelDetail : excludeChannels) {
            if (excludePaymentChannelDetail.getChannelCode().equalsIgnoreCase(ptCode)) return true;
        }

        return false;

    }
}
