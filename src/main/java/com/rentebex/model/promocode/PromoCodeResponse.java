/*
 * Extends the base response with the result of a promo check. Which fields carry values depends on
 * the status, so check the status before reading any of them.
 */
package com.rentebex.model.promocode;

import com.rentebex.model.BaseResponse;
import com.rentebex.model.category.ExcludePaymentChannelDetail;

import java.util.List;

/**
 * Result of checking a promo code. Status 200 means the promo applies, with its value and the new
 * price; status 201 means it is a referral promo that needs the user's email first, described by
 * data.
 */
public class PromoCodeResponse extends BaseResponse {

    private String type;
    private String promoCampaign;
    private String name;
    private long value;
    /**
     * The new price comes as text while value is a long, so compare the two only after parsing.
     */
    private String newPrice;
    /**
     * Null when the data has no list.
     */
    private List<ExcludePaymentChannelDetail> excludedChannels;
    private boolean promoForLatestVersion;
    /**
     * Used in the 201 case; it may be null for other statuses.
     */
    private ReferralData data;

    public String getType() {
        return type;
    }

    public String getPromoCampaign() {
        return promoCampaign;
    }

    public String getName() {
        return name;
    }

    public long getValue() {
        return value;
    }

    public String getNewPrice() {
        return newPrice;
    }

    public List<ExcludePaymentChannelDetail> getExcludedChannels() {
        return excludedChannels;
    }

    public boolean isPromoForLatestVersion() {
        return promoForLatestVersion;
    }

    public ReferralData getData() {
        return data;
    }

    /**
     * Kinds of promo the app treats specially; the type field is compared with these names.
     */
    public enum PromoType {
        /**
         * type is a plain string, so compare it with PromoType.DISCOUNT.name(); calling valueOf on
         * an unknown string throws IllegalArgumentException.
         */
        DISCOUNT
    }

    /**
     * Title and description of the dialog that asks for the email a referral promo needs.
     */
    public static class ReferralData {

        private String title;
        private String desc;

        public String getTitle() {
            return title;
        }

        public String getDesc() {
            return desc;
        }
    }
}
