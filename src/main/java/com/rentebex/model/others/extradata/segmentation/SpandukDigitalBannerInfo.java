/*
 * Holds text and image values for a digital banner and for sharing an ad from it: a title, a
 * button label, banner and ad images, and three share strings. Every member is a plain getter or
 * setter with no checks, so unset values read as null.
 */
package com.rentebex.model.others.extradata.segmentation;

public class SpandukDigitalBannerInfo {

    /**
     * bannerTitle, buttonLabel and bannerImage describe the banner itself, while adImage is a
     * separate image field with its own accessors.
     */
    private String bannerTitle;
    private String buttonLabel;
    private String bannerImage;
    private String adImage;
    /**
     * shareAdText, shareAdTitle and shareAdMessage are stored and returned independently, and
     * nothing in this class combines them into one share payload.
     */
    private String shareAdText;
    private String shareAdTitle;
    private String shareAdMessage;

    public String getBannerTitle() {
        return bannerTitle;
    }

    public void setBannerTitle(String bannerTitle) {
        this.bannerTitle = bannerTitle;
    }

    public String getButtonLabel() {
        return buttonLabel;
    }

    public void setButtonLabel(String buttonLabel) {
        this.buttonLabel = buttonLabel;
    }

    public String getBannerImage() {
        return bannerImage;
    }

    public void setBannerImage(String bannerImage) {
        this.bannerImage = bannerImage;
    }

    public String getAdImage() {
        return adImage;
    }

    public void setAdImage(String adImage) {
        this.adImage = adImage;
    }

    public String getShareAdText() {
        return shareAdText;
    }

    public void setShareAdText(String shareAdText) {
        this.shareAdText = shareAdText;
    }

    public String getShareAdTitle() {
        return shareAdTitle;
    }

    public void setShareAdTitle(String shareAdTitle) {
        this.shareAdTitle = shareAdTitle;
    }

    public String getShareAdMessage() {
        return shareAdMessage;
    }

    public void setShareAdMessage(String shareAdMessage) {
        this.shareAdMessage = shareAdMessage;
    }

}
