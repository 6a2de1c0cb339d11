/*
 * Wraps a nested data object that holds comparison product group ids and a map of price
 * comparisons keyed by string. Both getters read straight through data.
 */
package com.rentebex.model.Program;

import com.rentebex.model.BaseResponse;

import java.util.ArrayList;
import java.util.HashMap;

public class ProgramProductPriceComparisonResponse extends BaseResponse {

    private ProductPriceComparisonData data;

    public ArrayList<Integer> getComparisonProductGroupIds() {
        return data.comparisonProductGroupIds;
    }
    public HashMap<String, ProgramProductPriceComparison> getProducts() {
        return data.products;
    }

    /**
     * This is a non-static inner class, so each instance is bound to an enclosing response
     * instance.
     */
    public class ProductPriceComparisonData {
        private ArrayList<Integer> comparisonProductGroupIds;
        private HashMap<String,ProgramProductPriceComparison> products;
    }
}
