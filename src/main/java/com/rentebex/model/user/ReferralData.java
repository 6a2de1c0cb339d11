/*
 * Read-only view of the user's referral programme state. It holds the active flag, the promo
 * codes, the code to share, the share text and image, the titles shown on the referral screens,
 * and the two bonus amounts. Every field is filled only by parsing.
 */
package com.rentebex.model.user;

import com.rentebex.model.others.extradata.Promotion;

import java.util.ArrayList;

/**
 * Referral programme state of the user, with the texts shown on the referral screens.
 */
public class ReferralData {

    private boolean isActive;
    /**
     * Starts as an empty list, so callers get null only when the parsed data explicitly sets it to
     * null.
     */
    private ArrayList<Promotion> referralPromoCode = new ArrayList<>();
    private String referralCode;
    private String shareText;
    private String sharingReferralImage;
    private String titleText;
    private String subTitleText;
    private String tncTitleText;
    private String tncSubTitleText;
    private String bonusAmountTitleText;
    private String bonusAmountSubTitleText;
    /**
     * A long with no unit given here. It is shown as is, so any formatting happens where it is
     * displayed.
     */
    private long totalBonusAmount;
    private long referredByAmount;

    public boolean isActive() {
        return isActive;
    }

    public ArrayList<Promotion> getReferralPromoCode() {
        return referralPromoCode;
    }

    public String getReferralCode() {
        return referralCode;
    }

    public String getShareText() {
        return shareText;
    }

    public String getSharingReferralImage() {
        return sharingReferralImage;
    }

    public String getTitleText() {
        return titleText;
    }

    public String getSubTitleText() {
        return subTitleText;
    }

    public String getTncTitleText() {
        return tncTitleText;
    }

    public String getTncSubTitleText() {
        return tncSubTitleText;
    }

    public String getBonusAmountTitleText() {
        return bonusAmountTitleText;
    }

    public String getBonusAmountSubTitleText() {
        return bonusAmountSubTitleText;
    }

    public long getTotalBonusAmount() {
        return totalBonusAmount;
    }

    public long getReferredByAmount() {
        return referredByAmount;
    }
}
