/*
 * Holds the list of redeem options for Google Play. The list starts empty rather than null, but
 * setRedeemOptions can replace it with any list, including null.
 */
package com.rentebex.model.others.extradata.google.play;

import java.util.ArrayList;

public class HowToRedeemGooglePlay {

    private ArrayList<RedeemOptionsGooglePlay> redeemOptions = new ArrayList<>();

    public ArrayList<RedeemOptionsGooglePlay> getRedeemOptions() {
        return redeemOptions;
    }

    public void setRedeemOptions(ArrayList<RedeemOptionsGooglePlay> redeemOptions) {
        this.redeemOptions = redeemOptions;
    }

}
