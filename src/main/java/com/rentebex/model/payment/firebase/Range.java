/*
 * Read-only fee row. With from 10000, to 50000 and fee 2, prices from 10000 to 50000 pay 2 percent
 * when isValue is false, or a flat 2 when it is true.
 */
package com.rentebex.model.payment.firebase;

/**
 * One row of a range fee table: prices from "from" to "to" (inclusive) pay fee, a flat amount when
 * isValue is true and a percentage otherwise.
 */
public class Range {

    private long from;

    private long to;

    private long fee;

    private boolean isValue;

    public long getFrom () {
        return from;
    }

    public long getTo () {
        return to;
    }

    public long getFee () {
        return fee;
    }

    public boolean isValue () {
        return isValue;
    }
}
