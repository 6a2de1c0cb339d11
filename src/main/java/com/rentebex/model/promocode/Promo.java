/*
 * Describes one promo code entry: its texts, a web link, flags for having details, opening the
 * link and being applicable, plus optional Promotion details. It has only getters, so nothing in
 * this class changes its values once the object is built.
 */
package com.rentebex.model.promocode;

import com.rentebex.model.others.extradata.Promotion;

public class Promo {

    private long promoId;

    private String promoCode;

    private String title;

    private String description;

    private String webUrl;

    private boolean hasDetails;

    private boolean shouldOpenWebUrl;

    private boolean canApply;

    private Promotion details;

    public long getPromoId() {
        return promoId;
    }

    public String getPromoCode() {
        return promoCode;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Unlike the other boolean getters here, this one has no is prefix.
     */
    public boolean hasDetails() {
        return hasDetails;
    }

    public boolean isShouldOpenWebUrl() {
        return shouldOpenWebUrl;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public boolean isCanApply() {
        return canApply;
    }

    public Promotion getDetails() {
        return details;
    }
}
