/*
 * Carries referral instruction content: a title, plus steps grouped as a list of lists. Both are
 * read-only through getters.
 */
package com.rentebex.model.referral.refferalinstruction;

import java.util.ArrayList;

public class ReferralInstructionData {
    private ReferralInstructionTitle title;
    private ArrayList<ArrayList<ReferralInstructionStep>> steps;

    public ReferralInstructionTitle getTitle() {
        return title;
    }

    public ArrayList<ArrayList<ReferralInstructionStep>> getSteps() {
        return steps;
    }
}
