/*
 * Read-only record. amount is a long, while amountColor and iconText are strings left unparsed for
 * the view to interpret.
 */
package com.rentebex.model.referral;

/**
 * A member who used the user's referral code, with the bonus earned from them.
 */
public class ReferralUsedMember {

    private String name;
    private String iconText;
    private long amount;
    private String amountColor;

    public String getName() {
        return name;
    }

    public String getIconText() {
        return iconText;
    }

    public long getAmount() {
        return amount;
    }

    public String getAmountColor() {
        return amountColor;
    }
}
