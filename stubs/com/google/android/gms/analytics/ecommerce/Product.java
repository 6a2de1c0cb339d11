// Stand-in for Google Analytics enhanced e-commerce: a product attached to a hit.
package com.google.android.gms.analytics.ecommerce;

import java.util.LinkedHashMap;
import java.util.Map;

public class Product {

    /**
     * Fields leave only through toString, keyed by these plain names, rather than as the hit
     * parameters Google Analytics builds from a product.
     */
    private final Map<String, Object> fields = new LinkedHashMap<>();

    public Product setId(String id) {
        fields.put("id", id);
        return this;
    }

    public Product setName(String name) {
        fields.put("name", name);
        return this;
    }

    public Product setCategory(String category) {
        fields.put("category", category);
        return this;
    }

    public Product setBrand(String brand) {
        fields.put("brand", brand);
        return this;
    }

    public Product setPrice(double price) {
        fields.put("price", price);
        return this;
    }

    public Product setCouponCode(String couponCode) {
        fields.put("couponCode", couponCode);
        return this;
    }

    public Product setQuantity(int quantity) {
        fields.put("quantity", quantity);
        return this;
    }

    @Override
    public String toString() {
        return fields.toString();
    }
}
