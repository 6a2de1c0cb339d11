/*
 * Read-only holder of one month's chart totals, except index, which the chart code assigns through
 * setIndex.
 */
package com.rentebex.model.billbook;

/**
 * Transactions of one month in the bill book chart. index is set on the device to the bar's
 * position and is not part of the data.
 */
public class BillBookTransaction {

    /**
     * Kept as a long, so totals beyond the int range fit.
     */
    private long totalAmount;
    private int totalTrx;
    private String colorCode;
    private String month;
    /**
     * Being transient keeps index out of Java serialization, and out of Gson, which skips
     * transient fields by default.
     */
    private transient int index;

    public long getTotalAmount() {
        return totalAmount;
    }

    public int getTotalTrx() {
        return totalTrx;
    }

    public String getColorCode() {
        return colorCode;
    }

    public String getMonth() {
        return month;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
