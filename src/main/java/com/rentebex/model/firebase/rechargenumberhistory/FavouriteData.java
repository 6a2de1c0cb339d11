/*
 * Carries one favourite biller string, named favBiller for Gson, while Firebase ignores any extra
 * fields in the stored record when reading.
 */
package com.rentebex.model.firebase.rechargenumberhistory;

import com.google.firebase.database.IgnoreExtraProperties;
import com.google.gson.annotations.SerializedName;

@IgnoreExtraProperties
public class FavouriteData {

    @SerializedName("favBiller")
    private String favBiller;

    public String getFavBiller() {
        return favBiller;
    }

    public void setFavBiller(String favBiller) {
        this.favBiller = favBiller;
    }
}
