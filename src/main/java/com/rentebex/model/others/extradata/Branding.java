/*
 * Holds branding images, a logo and a background, plus promotion info that starts as a new
 * PromotionInfo rather than null.
 */
package com.rentebex.model.others.extradata;

public class Branding {
    private String logoImage;
    private String backgroundImage;
    private PromotionInfo promotionInfo = new PromotionInfo();

    public String getLogoImage() {
        return logoImage;
    }

    public String getBackgroundImage() {
        return backgroundImage;
    }

    public PromotionInfo getPromotionInfo() {
        return promotionInfo;
    }
}
