/*
 * Prepares the stored payment options for one recharge purchase. getPaymentDataForCategory reads
 * the payment data from AppPreferences, sorts and filters each section's channels, and then gives
 * every remaining channel the product price, a processing fee and any amount limits for that
 * category. calculateProcessingFee can also be called on its own, and the two finder methods pick
 * single channels out of the stored data.
 */
package com.rentebex.controller.payment;

import android.text.TextUtils;

import com.rentebex.enums.PaymentChannelType;
import com.rentebex.enums.PaymentType;
import com.rentebex.enums.RechargeCategory;
import com.rentebex.model.payment.firebase.CategoryLimit;
import com.rentebex.model.payment.firebase.Channel;
import com.rentebex.model.payment.firebase.PaymentData;
import com.rentebex.model.payment.firebase.PaymentFee;
import com.rentebex.model.payment.firebase.Section;
import com.rentebex.model.rechargedata.Product;
import com.rentebex.utils.AppPreferences;
import com.rentebex.utils.AyoUtils;

public class PaymentChannelController {
    private static PaymentChannelController instance;

    public static PaymentChannelController getInstance() {
        if (instance == null)
            instance = new PaymentChannelController();
        return instance;
    }

    /**
     * Returns the PaymentData read from AppPreferences after changing it in place. Channels
     * removed by the exclusion step get no price, fee or limits.
     */
    public PaymentData getPaymentDataForCategory(RechargeCategory category, Product prod, long productPrice) {
        PaymentData paymentData = AppPreferences.getPaymentData();
        paymentData.modifyRecentlyUsed();
        long walletAmount = AyoUtils.parseAmountToLong(AppPreferences.getUserData().getWalletAmount());

        for (Section section : paymentData.getSections()) {

            // The flag is true only when the parsed wallet balance is exactly zero.
            section.sortOutChannels(walletAmount == 0);

            // Remove excluded channels for each section
            section.removeExcludedChannels(category.getCategoryData().getExcludePaymentChannelDetails());

            for (Channel channel : section.getChannels()) {
                applyProductFeeAndPrice(prod, channel, productPrice);
                applyCategoryLimits(category, channel);
            }
        }
        return paymentData;
    }

    private void applyProductFeeAndPrice(Product prod, Channel channel, long productPrice) {
        // For per-product fees, the product's credit card fee replaces the channel's own fee
        // settings. It is a fixed value when the product says so, and a percentage otherwise.
        if (channel.getPaymentFee().isFeePerProduct()) {
            channel.getPaymentFee().setType(prod.isCCTypeValue() ? "fixedValue" : "percentage");
            channel.getPaymentFee().setValue(prod.getCreditcardFee());
        }
        // The price must be set before the fee is computed, because calculateProcessingFee reads
        // getAppliedProductPrice.
        channel.applyProductPrice(productPrice);
        calculateProcessingFee(channel);
    }

    private void applyCategoryLimits(RechargeCategory category, Channel channel) {

        CategoryLimit categoryLimit = null;
        // The first limit whose code equals the category's code wins. With no list or no match,
        // the channel keeps its current min and max amounts.
        if (channel.getCategoryLimits() != null) {
            for (CategoryLimit limit : channel.getCategoryLimits()) {
                if (limit.getCategoryCode().equals(category.getCode())) {
                    categoryLimit = limit;
                    break;
                }
            }
        }
        // Apply category values for each channel if available
        if (categoryLimit != null) {
            channel.setMaxAmount(categoryLimit.getMaxAmount());
            channel.setMinAmount(categoryLimit.getMinAmount());
        }
    }

    /**
     * The fee is zero with no PaymentFee, a rounded percentage of the applied price, the fixed
     * value cut to a whole number, or otherwise the range-based amount. Example: price 2000 at
     * percentage 2 gives round(2000 * 0.02) = 40.
     */
    public void calculateProcessingFee(Channel channel) {
        channel.setProcessingFee(channel.getPaymentFee() != null
                ? channel.getPaymentFee().getType() == PaymentFee.PaymentFeeType.PERCENTAGE
                ? Math.round(channel.getAppliedProductPrice() * (channel.getPaymentFee().getValue() / 100.0F))
                : channel.getPaymentFee().getType() == PaymentFee.PaymentFeeType.FIXED_VALUE
                ? (long) channel.getPaymentFee().getValue()
                : channel.getPaymentFee().calculateAccordingToRange(channel.getAppliedProductPrice()) : 0L
        );
    }

    /**
     * Returns the first channel across sections whose non-empty code equals the type's code, or
     * null. It reads the data straight from AppPreferences, without the category processing.
     */
    public Channel findChannelByType(PaymentChannelType channelType) {
        for (Section sec : AppPreferences.getPaymentData().getSections()) {
            for (Channel channel : sec.getChannels()) {
                if (!TextUtils.isEmpty(channel.getPaymentChannelCode()) && channel.getPaymentChannelCode().equals(channelType.getCode()))
                    return channel;
            }
        }
        return null;
    }

    /**
     * Same scan, matching the payment type of each channel's type. Returns the first match or
     * null.
     */
    public Channel findChannelByPaymentType(PaymentType paymentType) {
        for (Section sec : AppPreferences.getPaymentData().getSections()) {
            for (Channel channel : sec.getChannels()) {
                if (paymentType == channel.getPaymentChannelType().getPaymentType())
                    return channel;
            }
        }
        return null;
    }

    public void reset() {
        instance = null;
    }
}
