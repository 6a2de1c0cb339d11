/*
 * Gives each account state a numeric status code and derives a logout reason label for three of
 * the states.
 */
package com.rentebex.enums;

public enum UserAccountStatus {

    NEW_PHONE(1001),
    NEW_TO_OTP(1002),
    VERIFY_ACCOUNT(1003),
    READY_FOR_ONBOARDING(1004),
    ACTIVATED(2001),
    NEW_DEVICE(2002),
    SETUP_PIN(2003),
    READY_TO_HOME(2004),
    CREATE_USER_PIN(2005),
    FORGOT_PIN(2006),
    LINK_SOCIAL_MEDIA_ACCOUNT(2007),
    REDIRECT_TO_OTP(2008),
    RESET_PIN(2009),
    BLOCKED(4001),
    FRAUD(4002),
    LOG_USER_OUT(4003),
    DELETED_USER(4004),
    INVALID_API_CALL(5001);

    int userAccountStatus;

    UserAccountStatus(int userAccountStatus) {
        this.userAccountStatus = userAccountStatus;
    }

    public int getUserAccountStatus() {
        return userAccountStatus;
    }

    /**
     * Only BLOCKED, FRAUD and LOG_USER_OUT have a label; every other state returns an empty
     * string.
     */
    public String getLoggedOutReason() {
        switch (UserAccountStatus.this) {
            case BLOCKED:
                return "Blocked";
            case FRAUD:
                return "Fraud";
            case LOG_USER_OUT:
                return "ForcedLogout";
            default:
                return "";
        }
    }

    /**
     * Checks a label case-sensitively against the two produced for BLOCKED and FRAUD. So
     * ForcedLogout, an empty string or blocked in lower case give false, and a null argument
     * throws because equals is called on it.
     */
    public static boolean isBlockedOrFraud(String string) {
        if (string.equals("Blocked")) {
            return true;
        } else if (string.equals("Fraud")) {
            return true;
        }
        return false;
    }
}
