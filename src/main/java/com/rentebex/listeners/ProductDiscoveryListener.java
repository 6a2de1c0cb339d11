/*
 * Single callback delivering the prepared list of ProductDiscoveryProducts entries as an
 * ArrayList.
 */
package com.rentebex.listeners;

import com.rentebex.model.productdiscovery.ProductDiscoveryProducts;

import java.util.ArrayList;

public interface ProductDiscoveryListener {
    void onDataPrepared(ArrayList<ProductDiscoveryProducts> productDiscoveryProductsArrayList);
}
