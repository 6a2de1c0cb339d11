/*
 * Holds the product discovery entries as a mutable ArrayList that stays null until set. The getter
 * returns the stored list itself, so edits made through it change this object.
 */
package com.rentebex.model.productdiscovery;

import java.io.Serializable;
import java.util.ArrayList;

public class ProductDiscoveryData implements Serializable {

    private ArrayList<ProductDiscoveryObject> productDiscovery;

    public ArrayList<ProductDiscoveryObject> getProductDiscovery() {
        return productDiscovery;
    }

    public void setProductDiscovery(ArrayList<ProductDiscoveryObject> productDiscovery) {
        this.productDiscovery = productDiscovery;
    }
}
