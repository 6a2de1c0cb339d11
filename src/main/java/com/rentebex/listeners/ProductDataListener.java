/*
 * Delivers prepared product data in one call: products in a two-level String-keyed map of lists,
 * and filter tag lists grouped per category key.
 */
package com.rentebex.listeners;

import com.rentebex.model.products.ProductFilterTag;
import com.rentebex.model.rechargedata.Product;

import java.util.ArrayList;
import java.util.HashMap;

public interface ProductDataListener {
    void onProductDataPrepared(HashMap<String, HashMap<String, ArrayList<Product>>> productsByCategory,
                               HashMap<String, ArrayList<ProductFilterTag>> filterTagsByCategory);
}
