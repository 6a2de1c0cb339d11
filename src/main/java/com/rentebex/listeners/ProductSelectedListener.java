/*
 * Single callback receiving a selected Product together with its product id string.
 */
package com.rentebex.listeners;

import com.rentebex.model.rechargedata.Product;

public interface ProductSelectedListener {
    void onProductSelected(String productId, Product product);
}
