/*
 * Read-only limits record. Both amounts are longs that default to 0, and nothing here checks that
 * minAmount is at most maxAmount.
 */
package com.rentebex.model.payment.firebase;

/**
 * Minimum and maximum amount of a channel for one recharge category, replacing the channel's own
 * limits for that category.
 */
public class CategoryLimit {

    private String categoryCode;

    private long minAmount;

    private long maxAmount;

    public String getCategoryCode () {
        return categoryCode;
    }

    public long getMinAmount () {
        return minAmount;
    }

    public long getMaxAmount () {
        return maxAmount;
    }
}
