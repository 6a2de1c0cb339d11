/*
 * Holds the user's referral discount promotions as one list that starts empty and is filled by
 * parsing.
 */
package com.rentebex.model.user.referralprpomo;

import com.rentebex.model.others.extradata.Promotion;

import java.util.ArrayList;

/**
 * Referral discount promotions of the user, read from Firebase and cached in preferences.
 */
public class UserReferralPromoDiscountData {

    /**
     * Starts empty, so a missing key yields an empty list rather than null.
     */
    private ArrayList<Promotion> referralPromoCode = new ArrayList<>();

    public ArrayList<Promotion> getReferralPromoCode() {
        return referralPromoCode;
    }
}
