/*
 * Single callback receiving the name of a clicked promotion tag.
 */
package com.rentebex.listeners;

public interface PromotionTagClickListener {
    void onPromotionTagClicked(String name);
}
