/*
 * Holds the gift code content read from data. Each nested Banner is one page carrying two image
 * URLs and two texts.
 */
package com.rentebex.model.others.extradata.google.play;

import java.util.List;

/**
 * Google Play gift code content: the banners, the terms and conditions (HTML) and the redeem
 * instructions. The redeem instructions start empty; banner stays null unless the data provides it.
 */
public class GooglePlayData {

    /**
     * No default here, unlike howToRedeem, so check for null before iterating.
     */
    private List<Banner> banner;
    private String termsAndConditions;
    /**
     * Initialised here so getHowToRedeem can return an empty object instead of null when nothing
     * replaces it.
     */
    private HowToRedeemGooglePlay howToRedeem = new HowToRedeemGooglePlay();

    public List<Banner> getBanner() {
        return banner;
    }

    /**
     * Returns the HTML as plain text; rendering it is left to the caller.
     */
    public String getTermsAndConditions() {
        return termsAndConditions;
    }

    public HowToRedeemGooglePlay getHowToRedeem() {
        return howToRedeem;
    }

    /**
     * One banner page: background image, icon, title and description.
     */
    public static class Banner {

        private String bgImageUrl;
        private String iconImageUrl;
        private String title;
        private String description;

        public String getBgImageUrl() {
            return bgImageUrl;
        }

        public String getIconImageUrl() {
            return iconImageUrl;
        }

        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return description;
        }
    }
}
