/*
 * Identifies a sold-out flash sale product by its product id and promo id pair. Both are read-only
 * ints that default to 0.
 */
package com.rentebex.model.user;

/**
 * A flash sale product that has run out for this user, identified by product id and promo id.
 */
public class ProductOutOfStock {

    private int productId;
    private int promoId;

    public int getProductId() {
        return productId;
    }

    public int getPromoId() {
        return promoId;
    }
}
