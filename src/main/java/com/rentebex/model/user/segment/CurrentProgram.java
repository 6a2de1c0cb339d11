/*
 * Describes the user's current program: its code, activation and expiry dates as Strings, the days
 * left, and two flags for renewal and for showing the validity banner.
 */
package com.rentebex.model.user.segment;

/**
 * The program the user is currently on, with its validity period.
 */
public class CurrentProgram {

    private String programCode;
    private String activationDate;
    private String expirationDate;
    /**
     * A primitive, so a missing value reads as 0 days.
     */
    private int remainingDays;
    private boolean canReNew;
    /**
     * False unless the data sets it, so the banner stays hidden by default.
     */
    private boolean showValidityBanner;

    public String getProgramCode() {
        return programCode;
    }

    public String getActivationDate() {
        return activationDate;
    }

    public String getExpirationDate() {
        return expirationDate;
    }

    public int getRemainingDays() {
        return remainingDays;
    }

    public boolean isCanReNew() {
        return canReNew;
    }

    public boolean isShowValidityBanner() {
        return showValidityBanner;
    }
}
