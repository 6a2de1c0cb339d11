/*
 * Outcome callbacks: success gets a PlacesResponse, while error gets only a message string.
 */
package com.rentebex.listeners;

import com.rentebex.model.location.PlacesResponse;

public interface PlacesResponseListener {
    void onSuccessListener(PlacesResponse placesResponse);

    void onErrorListener(String errorMessage);
}
