/*
 * Pairs a display label with a number of months. The no-argument constructor leaves the label null
 * and the month 0 until the setters run.
 */
package com.rentebex.model.products;

public class BpjsPeriod {

    private String lable;
    private int month;

    public BpjsPeriod(String lable, int month) {
        this.lable = lable;
        this.month = month;
    }

    public BpjsPeriod() {
    }

    public String getLable() {
        return lable;
    }

    public void setLable(String lable) {
        this.lable = lable;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }
}
