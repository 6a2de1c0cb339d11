/*
 * Single callback for a chosen RechargeNo, with favourite select and add flags and an int
 * position.
 */
package com.rentebex.listeners;

import com.rentebex.model.firebase.rechargenumberhistory.RechargeNo;

public interface RechargeNumberListener {
    void onRechargeNumberSelected(RechargeNo rechargeNo, boolean canSelectFavourite,
                                  boolean canAddFavourite, int position);
}
