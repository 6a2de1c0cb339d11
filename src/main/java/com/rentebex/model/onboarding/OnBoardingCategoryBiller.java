/*
 * Read-only entry of three strings; none has a default, so any field the data leaves out reads as
 * null.
 */
package com.rentebex.model.onboarding;

/**
 * A biller offered on a program's onboarding screen.
 */
public class OnBoardingCategoryBiller {

    private String name;
    private String logo;
    private String code;

    public String getName() {
        return name;
    }

    public String getLogo() {
        return logo;
    }

    public String getCode() {
        return code;
    }
}
