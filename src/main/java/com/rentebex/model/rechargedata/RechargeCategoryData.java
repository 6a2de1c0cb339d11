/*
 * Serializable, so it can be passed whole between screens. Both values are strings, so a month
 * must be parsed before any arithmetic on it.
 */
package com.rentebex.model.rechargedata;

import java.io.Serializable;

/**
 * Product and month to preselect when a recharge category screen opens. Both are kept as text.
 */
public class RechargeCategoryData implements Serializable {

    private String productId;
    private String month;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }
}
