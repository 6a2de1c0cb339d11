/*
 * Read-only pair of strings; no lookup lives here, so finding a code by its name means scanning a
 * list of these.
 */
package com.rentebex.model.others.extradata;

/**
 * Maps a category name to the category code used for it.
 */
public class OtherCategoryCode {
    private String categoryCode;
    private String categoryName;

    public String getCategoryCode() {
        return categoryCode;
    }

    public String getCategoryName() {
        return categoryName;
    }
}
