/*
 * Mutable row of a price comparison. Every field has a setter, so rows can be built or adjusted in
 * code as well as read from data.
 */
package com.rentebex.model.others.extradata.segmentation;

/**
 * One row of a program's product price comparison. The prices are display strings.
 */
public class ProductList {

    private String iconURL;
    /**
     * The only numeric field; it is 0 when unset, so rows without a priority tie at 0 when sorted
     * by it.
     */
    private int priority;
    private String productName;
    /**
     * price, programPrice and hematPrice are all text, so comparing or subtracting them needs
     * parsing first.
     */
    private String price;
    private String programPrice;
    private String hematPrice;

    public String getIconURL() {
        return iconURL;
    }

    public void setIconURL(String iconURL) {
        this.iconURL = iconURL;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getProgramPrice() {
        return programPrice;
    }

    public void setProgramPrice(String programPrice) {
        this.programPrice = programPrice;
    }

    public String getHematPrice() {
        return hematPrice;
    }

    public void setHematPrice(String hematPrice) {
        this.hematPrice = hematPrice;
    }
}
