/*
 * Groups onboarding categories and user types. Both lists start empty, and the getters return the
 * held lists themselves, so a caller's edits change this object.
 */
package com.rentebex.model.others.extradata;

import java.util.ArrayList;

public class OnBoardingData {

    private ArrayList<OnBoardingCategory> categories = new ArrayList<>();
    private ArrayList<RentebexUserType> userTypes = new ArrayList<>();

    public ArrayList<OnBoardingCategory> getCategories() {
        return categories;
    }

    public ArrayList<RentebexUserType> getUserTypes() {
        return userTypes;
    }
}
