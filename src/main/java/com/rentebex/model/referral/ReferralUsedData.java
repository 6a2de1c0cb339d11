/*
 * Holds a summary of used referrals: how many there are, the total bonus as display text and as an
 * integer amount, and the list of referred members. Everything is read and written through plain
 * getters and setters.
 */
package com.rentebex.model.referral;

import java.util.ArrayList;

public class ReferralUsedData {
    private int numberOfReferral;
    private String totalBonusText;
    private int totalBonusAmount;
    /**
     * getMembers returns the same list that setMembers stored, and it stays null until a list is
     * set.
     */
    private ArrayList<ReferralUsedMember> members;

    public int getNumberOfReferral() {
        return numberOfReferral;
    }

    public void setNumberOfReferral(int numberOfReferral) {
        this.numberOfReferral = numberOfReferral;
    }

    public String getTotalBonusText() {
        return totalBonusText;
    }

    public void setTotalBonusText(String totalBonusText) {
        this.totalBonusText = totalBonusText;
    }

    public int getTotalBonusAmount() {
        return totalBonusAmount;
    }

    public void setTotalBonusAmount(int totalBonusAmount) {
        this.totalBonusAmount = totalBonusAmount;
    }

    public ArrayList<ReferralUsedMember> getMembers() {
        return members;
    }

    public void setMembers(ArrayList<ReferralUsedMember> members) {
        this.members = members;
    }
}
