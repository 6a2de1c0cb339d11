/*
 * Holds a save-amount text and an icon link, both read-only through getters.
 */
package com.rentebex.model.others.extradata;

public class PromotionInfo {
    private String saveAmountText;
    private String saveAmountIconUrl;

    public String getSaveAmountIconUrl() {
        return saveAmountIconUrl;
    }

    public String getSaveAmountText() {
        return saveAmountText;
    }
}
