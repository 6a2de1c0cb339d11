/*
 * Serializable section of tiles. The field is typed as ArrayList, which is itself serializable,
 * and its ProductDiscoveryProducts elements must be Serializable too for the whole object to
 * serialize.
 */
package com.rentebex.model.productdiscovery;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One section of product discovery: a title and its tiles.
 */
public class ProductDiscoveryObject implements Serializable {

    private String title;
    private ArrayList<ProductDiscoveryProducts> products;

    public String getTitle() {
        return title;
    }

    public ArrayList<ProductDiscoveryProducts> getProducts() {
        return products;
    }
}
