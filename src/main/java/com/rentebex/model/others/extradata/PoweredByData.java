/*
 * Plain holder for a biller id, a category code and an image link. Each is read and written
 * through a matching getter and setter with no checks.
 */
package com.rentebex.model.others.extradata;

public class PoweredByData {
    private String billerId;
    private String categoryCode;
    private String imageLink;

    public String getBillerId() {
        return billerId;
    }

    public void setBillerId(String billerId) {
        this.billerId = billerId;
    }

    public String getCategoryCode() {
        return categoryCode;
    }

    public void setCategoryCode(String categoryCode) {
        this.categoryCode = categoryCode;
    }

    public String getImageLink() {
        return imageLink;
    }

    public void setImageLink(String imageLink) {
        this.imageLink = imageLink;
    }
}
