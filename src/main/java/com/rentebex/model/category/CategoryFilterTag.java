/*
 * Pairs a filter tag string with a mutable selected flag. The constructor takes the tag first and
 * the flag second, and only the flag can change afterwards.
 */
package com.rentebex.model.category;

public class CategoryFilterTag {

    private boolean isSelected;
    private String tag;

    public CategoryFilterTag(String tag, boolean isSelected) {
        this.isSelected = isSelected;
        this.tag = tag;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public boolean isTagSelected() {
        return isSelected;
    }

    public String getTag() {
        return tag;
    }
}
