/*
 * Groups stateless helpers. One pair turns a parameter map into a form-encoded query string, and
 * another reports whether the device has a connected active network. appendParams and encodeParams
 * share encode. They differ only in that appendParams passes an encoding failure on to the caller,
 * while encodeParams turns it into an empty string.
 */
package com.rentebex.controller.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Static helpers for query strings and the device's connectivity state.
 */
public class NetworkChecker {

    /**
     * Adds the URL-encoded params to the query string, after "?" or, when the URL already has a
     * query, after "&". An empty map leaves the URL as it is.
     */
    public static String appendParams(String url, HashMap<String, String> params) throws UnsupportedEncodingException {
        if (params == null || params.isEmpty()) {
            return url;
        }
        // Example: url "list?page=1" with {q: "a b"} gives "list?page=1&q=a+b". Pair order follows
        // the HashMap's iteration, not insertion order.
        return url + (url.contains("?") ? "&" : "?") + encode(params);
    }

    /**
     * Form-encodes the params as key=value pairs joined by "&".
     */
    public static String encodeParams(HashMap<String, String> params) {
        try {
            return encode(params);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // On failure, callers get an empty string, the same result as an empty map.
            return "";
        }
    }

    private static String encode(HashMap<String, String> params) throws UnsupportedEncodingException {
        StringBuilder encoded = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // The & goes only between pairs, so none leads or trails.
            if (encoded.length() > 0) {
                encoded.append('&');
            }
            encoded.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
            encoded.append('=');
            // A null value is sent as an empty one, so {k: null} gives "k=".
            encoded.append(URLEncoder.encode(entry.getValue() != null ? entry.getValue() : "", "UTF-8"));
        }
        return encoded.toString();
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service counts as offline.
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        // Having an active network is not enough; it must also report itself connected.
        return activeNetwork != null && activeNetwork.isConnected();
    }

    public static boolean isConnected(Context context) {
        // Gives the same answer as isNetworkAvailable.
        return isNetworkAvailable(context);
    }
}
