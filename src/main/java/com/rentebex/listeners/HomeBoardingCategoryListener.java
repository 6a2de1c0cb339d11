/*
 * Single callback receiving the selected home boarding category as an int.
 */
package com.rentebex.listeners;

public interface HomeBoardingCategoryListener {
    void onHomeBoardingCategorySelected(int categorySelected);
}
