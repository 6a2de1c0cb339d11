/*
 * Wraps the list of OnBoardingCategoryBiller choices for a program's onboarding. The list starts
 * empty, though the setter can replace it with null.
 */
package com.rentebex.model.others.extradata.segmentation;

import com.rentebex.model.onboarding.OnBoardingCategoryBiller;

import java.util.ArrayList;

public class ProgramOnBoarding {

    private ArrayList<OnBoardingCategoryBiller> onBoardingChoices = new ArrayList<>();

    public ArrayList<OnBoardingCategoryBiller> getOnBoardingChoices() {
        return onBoardingChoices;
    }

    public void setOnBoardingChoices(ArrayList<OnBoardingCategoryBiller> onBoardingChoices) {
        this.onBoardingChoices = onBoardingChoices;
    }

}
