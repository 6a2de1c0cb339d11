/*
 * Wraps a map of MyNumberCategory values, which Gson serialises under the key myNumberCategories.
 */
package com.rentebex.model.firebase.rechargenumberhistory;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

public class FavoriteRechargeCategories {

    /**
     * The map starts empty, so the no-argument constructor never leaves it null; only passing null
     * to the other constructor or the setter does.
     */
    @SerializedName("myNumberCategories")
    private HashMap<String, MyNumberCategory> myNumberCategories = new HashMap<>();

    public FavoriteRechargeCategories() {
    }

    public FavoriteRechargeCategories(HashMap<String, MyNumberCategory> myNumberCategories) {
        this.myNumberCategories = myNumberCategories;
    }

    public void setMyNumberCategories(HashMap<String, MyNumberCategory> myNumberCategories) {
        this.myNumberCategories = myNumberCategories;
    }

    public HashMap<String, MyNumberCategory> getMyNumberCategories() {
        return myNumberCategories;
    }
}
