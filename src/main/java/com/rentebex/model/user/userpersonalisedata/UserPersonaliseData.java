/*
 * Holds the user's personalised products together with the update time and the count. The list can
 * be replaced through the setter, while the time and count are set only by parsing.
 */
package com.rentebex.model.user.userpersonalisedata;

import com.rentebex.model.productdiscovery.ProductDiscoveryProducts;

import java.util.ArrayList;

/**
 * Products personalised for the user, with the server time they were last updated and the count
 * passed on to the product grid.
 */
public class UserPersonaliseData {

    /**
     * Starts empty, so it is null only if set so explicitly.
     */
    private ArrayList<ProductDiscoveryProducts> personalizeData = new ArrayList<>();
    private long updatedTime;
    private int count;

    public ArrayList<ProductDiscoveryProducts> getPersonalizeData() {
        return personalizeData;
    }

    /**
     * Stores the list by reference and accepts null.
     */
    public void setPersonalizeData(ArrayList<ProductDiscoveryProducts> personalizeData) {
        this.personalizeData = personalizeData;
    }

    public long getUpdatedTime() {
        return updatedTime;
    }

    public int getCount() {
        return count;
    }
}
