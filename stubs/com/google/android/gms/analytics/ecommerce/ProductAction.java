// Stand-in for Google Analytics enhanced e-commerce: the action (add, checkout, purchase) done
// with the products of a hit, and its transaction figures.
package com.google.android.gms.analytics.ecommerce;

import java.util.LinkedHashMap;
import java.util.Map;

public class ProductAction {

    /**
     * Action and figures leave only through toString, keyed by these plain names, rather than
     * being encoded into the hit parameters Google Analytics sends.
     */
    private final Map<String, Object> fields = new LinkedHashMap<>();

    public ProductAction(String action) {
        fields.put("action", action);
    }

    public ProductAction setTransactionId(String transactionId) {
        fields.put("transactionId", transactionId);
        return this;
    }

    public ProductAction setCheckoutOptions(String options) {
        fields.put("checkoutOptions", options);
        return this;
    }

    public ProductAction setTransactionRevenue(double revenue) {
        fields.put("revenue", revenue);
        return this;
    }

    public ProductAction setTransactionTax(double tax) {
        fields.put("tax", tax);
        return this;
    }

    public ProductAction setTransactionShipping(double shipping) {
        fields.put("shipping", shipping);
        return this;
    }

    public ProductAction setTransactionCouponCode(String couponCode) {
        fields.put("couponCode", couponCode);
        return this;
    }

    @Override
    public String toString() {
        return fields.toString();
    }
}
