/*
 * Read-only per-user defaults: the favourite category, the user type, the acquired and app-rated
 * flags, and the list of sold-out flash sale products.
 */
package com.rentebex.model.user;

import java.util.ArrayList;

/**
 * Per-user defaults kept in Firebase and cached in preferences.
 */
public class UserDefault {

    private String favCategoryCode;
    private String userType;
    private boolean isAcquired;
    private boolean isAppRatedByUser;
    /**
     * Has no initial value, so it is null when the stored data has no list, not empty.
     */
    private ArrayList<ProductOutOfStock> outOfStockProducts;

    public String getFavCategoryCode() {
        return favCategoryCode;
    }

    public String getUserType() {
        return userType;
    }

    public boolean getIsAcquired() {
        return isAcquired;
    }

    /**
     * False unless the stored data sets it.
     */
    public boolean getisAppRatedByUser() {
        return isAppRatedByUser;
    }

    public ArrayList<ProductOutOfStock> getOutOfStockProducts() {
        return outOfStockProducts;
    }
}
