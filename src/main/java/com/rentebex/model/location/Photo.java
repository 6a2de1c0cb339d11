/*
 * Holds a place photo reference and builds a Google Places photo URL for it, limited to a width of
 * 120, with the API key read from a string resource.
 */
package com.rentebex.model.location;

import com.rentebex.R;
import com.rentebex.controller.AppController;

public class Photo {

    private String photo_reference;

    public String getPhoto_reference() {
        return photo_reference;
    }

    public String getPhotoUrl() {
        return "https://maps.googleapis.com/maps/api/place/photo"
                + "?maxwidth=120"
                + "&photoreference=" + photo_reference
                + "&key=" + AppController.getInstance().getString(R.string.google_api_key);
    }
}
