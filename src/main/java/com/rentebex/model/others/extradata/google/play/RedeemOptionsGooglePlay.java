/*
 * Describes one redeem option: a header text, a flag, and a list of step groups, where each group
 * is its own list of ReferralInstructionStep.
 */
package com.rentebex.model.others.extradata.google.play;

import com.rentebex.model.referral.refferalinstruction.ReferralInstructionStep;

import java.util.ArrayList;

public class RedeemOptionsGooglePlay {

    /**
     * Starts as an empty outer list, so getSteps returns no groups until a list is set.
     */
    private ArrayList<ArrayList<ReferralInstructionStep>> steps = new ArrayList<>();
    private String headerText;
    private boolean isSteps;

    public ArrayList<ArrayList<ReferralInstructionStep>> getSteps() {
        return steps;
    }

    public void setSteps(ArrayList<ArrayList<ReferralInstructionStep>> steps) {
        this.steps = steps;
    }

    public String getHeaderText() {
        return headerText;
    }

    public void setHeaderText(String headerText) {
        this.headerText = headerText;
    }

    public boolean isSteps() {
        return isSteps;
    }

    /**
     * Overloads setSteps. This boolean version sets only the flag read back by isSteps, while the
     * ArrayList version replaces the step groups.
     */
    public void setSteps(boolean steps) {
        isSteps = steps;
    }

}
