/*
 * Queries the Google Places nearby-search web service for places matching a keyword around a
 * point, and reports the parsed result to a PlacesResponseListener. The constructor URL-encodes
 * the keyword once. execute builds the GET URL from the coordinates, the fixed radius and the
 * keyword, logs it, appends the API key from resources, and adds a Volley StringRequest to the
 * queue. The reply is parsed with Gson: status "OK" and "ZERO_RESULTS" go to onSuccessListener,
 * while any other status and any Volley error go to onErrorListener.
 */
package com.rentebex.location;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.rentebex.R;
import com.rentebex.controller.AppController;
import com.rentebex.controller.network.RequestManager;
import com.rentebex.listeners.PlacesResponseListener;
import com.rentebex.model.location.PlacesResponse;
import com.rentebex.utils.DebugLogger;
import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class NearbyPlacesRequest {

    private PlacesResponseListener listener;
    private double lat = 0;
    private double lng = 0;
    private String keyword = "dmart";
    /**
     * The radius is in metres, as the Places API reads it, and is sent as text. No member changes
     * it, so every request searches 10000 m.
     */
    private String radius = "10000";

    public NearbyPlacesRequest(String keyword, double lat, double lng, PlacesResponseListener listener) {
        this.lat = lat;
        this.lng = lng;
        this.listener = listener;

        try {
            // Encoding lets keywords with spaces or symbols go into the query string; for example
            // "alfa mart" becomes "alfa+mart". If the charset name is rejected, the raw keyword is
            // used as is.
            this.keyword = URLEncoder.encode(keyword, "UTF8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            this.keyword = keyword;
        }
    }

    public void execute() {

        // The coordinates use Java's default double formatting, so lat -6.2 and lng 106.8 give
        // "location=-6.2,106.8".
        String requestUrl = "https://maps.googleapis.com/maps/api/place/nearbysearch/json?" +
                "location=" + lat + "," + lng +
                "&radius=" + radius + "&keyword=" + keyword;

        // the API key is appended after logging so it never reaches the log
        DebugLogger.logWarning(NearbyPlacesRequest.class, "GetAlfamartPlacesTask url:" + requestUrl);

        requestUrl += "&key=" + AppController.getInstance().getString(R.string.google_api_key);

        StringRequest stringRequest = new StringRequest(Request.Method.GET, requestUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        DebugLogger.logWarning(NearbyPlacesRequest.class, "GetAlfamartPlacesTask response:" + response);

                        Gson gson = new Gson();
                        PlacesResponse responseData = gson.fromJson(response, PlacesResponse.class);

                        // ZERO_RESULTS counts as success, so an empty result list reaches the
                        // success callback rather than the error one.
                        if (responseData.getStatus().equals("OK")) {
                            listener.onSuccessListener(responseData);
                        } else if (responseData.getStatus().equals("ZERO_RESULTS")) {
                            listener.onSuccessListener(responseData);
                        } else {
                            // Any other status gets a generic localized message for the user, and
                            // the raw body goes to Crashlytics.
                            listener.onErrorListener(AppController.getInstance().getString(R.string.error_something_wrong));
                            Crashlytics.logException(new Exception("Biller doesn't have any product:"));
                            Crashlytics.log(response);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                String host = String.valueOf(error);
                DebugLogger.logWarning(NearbyPlacesRequest.class, "GetAlfamartPlacesTask error:" + host);

                // The message of a VolleyError may be null, so listeners must accept a null
                // message here.
                listener.onErrorListener(error.getMessage());
            }
        });

        // The app's one request queue is shared by every call.
        RequestManager.getInstance().addToRequestQueue(stringRequest);
    }
}
