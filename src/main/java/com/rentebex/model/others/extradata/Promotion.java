/*
 * Describes one promotion shown to the user: brand, texts, banners, links, promo code, expiry and
 * display flags, mostly reached through plain getters and setters. getUniqueTimeStamp turns the
 * yyyy-MM-dd expiry stamp into epoch milliseconds the first time it is needed and caches it in the
 * field. The class is Parcelable so Android can pass it between components. writeToParcel and the
 * Parcel constructor walk the same fields in the same order, and the static CREATOR rebuilds
 * instances from that stream.
 */
package com.rentebex.model.others.extradata;

import android.os.Parcel;
import android.os.Parcelable;

import com.crashlytics.android.Crashlytics;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Promotion implements Parcelable {

    private boolean isInternalLink;
    /**
     * Cached epoch milliseconds of expiryDateStamp. A value of 0, which is also the default, means
     * it has not been derived yet.
     */
    private long uniqueTimeStamp;
    /**
     * No setter exists here; of the shown code, only the Parcel constructor assigns it.
     */
    private long updatedTimeStamp;
    private String brandName;
    private String promotionsName;
    private String details;
    private String howToRedeem;
    private String expiryDate;
    private String banner;
    private String detailsBanner;
    private String link;
    private String promoCode;
    private String buttonText;
    /**
     * Text in yyyy-MM-dd form that getUniqueTimeStamp parses. expiryDate is a separate field that
     * is only stored and returned.
     */
    private String expiryDateStamp;
    private String bannerText;
    private String bannerIcon;
    private String tags;
    private boolean isActive;
    private boolean isExpired;
    private boolean isReferralPromo;
    private boolean shouldOpenWebUrl;
    private String howToRedeemLabel;
    private String detailsLabel;
    private boolean isReferralTriggerView;
    private boolean isAyoUntungCard;
    private String webUrl;
    private boolean isNew;
    private boolean isShareable;
    private String branchShareUrl;

    public boolean isNew() {
        return isNew;
    }

    public void setNew(boolean aNew) {
        isNew = aNew;
    }

    public long getUpdatedTimeStamp() {
        return updatedTimeStamp;
    }

    /**
     * The only public constructor. It sets the referral-trigger and card flags and leaves every
     * string null, every other flag false and both timestamps 0.
     */
    public Promotion(boolean isReferralTriggerView, boolean isAyoUntungCard) {
        this.isReferralTriggerView = isReferralTriggerView;
        this.isAyoUntungCard = isAyoUntungCard;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public boolean isInternalLink() {
        return isInternalLink;
    }

    public void setInternalLink(boolean internalLink) {
        isInternalLink = internalLink;
    }

    public String getDetailsBanner() {
        return detailsBanner;
    }

    public void setDetailsBanner(String detailsBanner) {
        this.detailsBanner = detailsBanner;
    }

    public String getBanner() {
        return banner;
    }

    public void setBanner(String banner) {
        this.banner = banner;
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    public void setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
    }

    public String getHowToRedeem() {
        return howToRedeem;
    }

    public void setHowToRedeem(String howToRedeem) {
        this.howToRedeem = howToRedeem;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public String getBrandName() {
        return brandName;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    public String getPromotionsName() {
        return promotionsName;
    }

    public void setPromotionsName(String promotionsName) {
        this.promotionsName = promotionsName;
    }

    /**
     * Derives the stamp lazily. While the field is 0, each call parses expiryDateStamp, stores the
     * result and returns it; once the field is nonzero, the cached value is returned without
     * parsing. A value set through setUniqueTimeStamp or read from a parcel is used as is.
     */
    public long getUniqueTimeStamp() {
        if (uniqueTimeStamp == 0) {
            try {
                // A fresh SimpleDateFormat per call uses the default locale and time zone, so the
                // stamp is local midnight of that day. It is lenient by default, so out-of-range
                // day or month values roll over rather than fail. A null stamp, or text whose
                // start does not parse, throws and lands in the catch.
                Date date = new SimpleDateFormat("yyyy-MM-dd").parse(expiryDateStamp);
                uniqueTimeStamp = date.getTime();
            } catch (Exception e) {
                // Failure is only logged as a non-fatal report. The field stays 0, so the parse is
                // tried again, and logged again, on every later call.
                Crashlytics.logException(e);
            }
        }
        return uniqueTimeStamp;
    }

    /**
     * A nonzero value skips parsing for good, while passing 0 makes the next getter call parse
     * again.
     */
    public void setUniqueTimeStamp(long uniqueTimeStamp) {
        this.uniqueTimeStamp = uniqueTimeStamp;
    }

    public String getPromoCode() {
        return promoCode;
    }

    public void setPromoCode(String promoCode) {
        this.promoCode = promoCode;
    }

    public String getButtonText() {
        return buttonText;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    public String getExpiryDateStamp() {
        return expiryDateStamp;
    }

    public String getTags() {
        return tags;
    }

    public boolean isReferralPromo() {
        return isReferralPromo;
    }

    public void setReferralPromo(boolean referralPromo) {
        isReferralPromo = referralPromo;
    }

    public boolean isActive() {
        return isActive;
    }

    public boolean isExpired() {
        return isExpired;
    }

    public String getBannerText() {
        return bannerText;
    }

    public String getBannerIcon() {
        return bannerIcon;
    }

    public String getHowToRedeemLabel() {
        return howToRedeemLabel;
    }

    public String getDetailsLabel() {
        return detailsLabel;
    }

    public boolean isAyoUntungCard() {
        return isAyoUntungCard;
    }

    public boolean isReferralTriggerView() {
        return isReferralTriggerView;
    }

    public void setReferralTriggerView(boolean referralTriggerView) {
        isReferralTriggerView = referralTriggerView;
    }

    public boolean isShouldOpenWebUrl() {
        return shouldOpenWebUrl;
    }

    public void setShouldOpenWebUrl(boolean shouldOpenWebUrl) {
        this.shouldOpenWebUrl = shouldOpenWebUrl;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
    }

    public boolean isShareable() {
        return isShareable;
    }

    public String getBranchShareUrl() {
        return branchShareUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.promotionsName);
        dest.writeString(this.brandName);
        dest.writeString(this.details);
        dest.writeString(this.howToRedeem);
        dest.writeString(this.expiryDate);
        dest.writeString(this.banner);
        dest.writeString(this.detailsBanner);
        // Booleans are written as one byte, 1 for true and 0 for false.
        dest.writeByte(this.isInternalLink ? (byte) 1 : (byte) 0);
        dest.writeString(this.link);
        // Writes the field rather than calling the getter, so an underived 0 stays 0 and is parsed
        // on the receiving side when first read.
        dest.writeLong(this.uniqueTimeStamp);
        dest.writeString(this.promoCode);
        dest.writeString(this.buttonText);
        dest.writeString(this.expiryDateStamp);
        dest.writeString(this.tags);
        dest.writeByte(this.isReferralPromo ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isActive ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isExpired ? (byte) 1 : (byte) 0);
        dest.writeString(this.bannerText);
        dest.writeString(this.bannerIcon);
        dest.writeString(this.howToRedeemLabel);
        dest.writeString(this.detailsLabel);
        dest.writeByte(this.isReferralTriggerView ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isAyoUntungCard ? (byte) 1 : (byte) 0);
        dest.writeByte(this.shouldOpenWebUrl ? (byte) 1 : (byte) 0);
        dest.writeString(this.webUrl);
        dest.writeLong(this.updatedTimeStamp);
        dest.writeByte(this.isNew ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isShareable ? (byte) 1 : (byte) 0);
        dest.writeString(this.branchShareUrl);
    }

    /**
     * Reads values in exactly the order writeToParcel wrote them. Each boolean byte reads as true
     * when nonzero.
     */
    protected Promotion(Parcel in) {
        this.promotionsName = in.readString();
        this.brandName = in.readString();
        this.details = in.readString();
        this.howToRedeem = in.readString();
        this.expiryDate = in.readString();
        this.banner = in.readString();
        this.detailsBanner = in.readString();
        this.isInternalLink = in.readByte() != 0;
        this.link = in.readString();
        this.uniqueTimeStamp = in.readLong();
        this.promoCode = in.readString();
        this.buttonText = in.readString();
        this.expiryDateStamp = in.readString();
        this.tags = in.readString();
        this.isReferralPromo = in.readByte() != 0;
        this.isActive = in.readByte() != 0;
        this.isExpired = in.readByte() != 0;
        this.bannerText = in.readString();
        this.bannerIcon = in.readString();
        this.howToRedeemLabel = in.readString();
        this.detailsLabel = in.readString();
        this.isReferralTriggerView = in.readByte() != 0;
        this.isAyoUntungCard = in.readByte() != 0;
        this.shouldOpenWebUrl = in.readByte() != 0;
        this.webUrl = in.readString();
        this.updatedTimeStamp = in.readLong();
        this.isNew = in.readByte() != 0;
        this.isShareable = in.readByte() != 0;
        this.branchShareUrl = in.readString();
    }

    /**
     * Android calls createFromParcel to rebuild a Promotion through the Parcel constructor, and
     * newArray to get a typed array of the given size with all entries null.
     */
    public static final Parcelable.Creator<Promotion> CREATOR = new Parcelable.Creator<Promotion>() {
        @Override
        public Promotion createFromParcel(Parcel source) {
            return new Promotion(source);
        }

        @Override
        public Promotion[] newArray(int size) {
            return new Promotion[size];
        }
    };
}
