/*
 * Single callback receiving the name of a clicked category filter tag.
 */
package com.rentebex.listeners;

public interface CategoryFilterTagListener {
    void onCategoryFilterTagClicked(String name);
}
