/*
 * Volley string request that carries caller-supplied headers and form parameters and records the
 * HTTP status of each parsed response. ApiRequest uses it for GET with null params and for form
 * POST with a map.
 */
package com.rentebex.controller.network;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

class StringParamsRequest extends StringRequest {
    private Map<String, String> headers = null;
    private Map<String, String> params = null;
    private int mStatusCode;

    public StringParamsRequest(int method, Map<String, String> headers, Map<String, String> params, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        this.headers = headers;
        this.params = params;
    }

    public int getStatusCode() {
        return mStatusCode;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // A missing or empty map becomes a new mutable HashMap, so Volley never gets null headers.
        if (headers == null || headers.equals(Collections.emptyMap())) {
            headers = new HashMap<>();
        }
        return headers;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        // Null or empty params defer to StringRequest's default, so no form fields are built from
        // them. replaceAll edits the map passed to ApiRequest.post in place, after that method has
        // already stored its encoded form.
        if (params != null && !params.equals(Collections.emptyMap())) {
            // Volley cannot encode a null value (an error report's missing response): sent empty.
            params.replaceAll((key, value) -> value == null ? "" : value);
            return params;
        } else {
            return super.getParams();
        }
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        // Recorded before decoding, for example 200 for a normal reply, and read by ApiRequest's
        // listeners.
        mStatusCode = response.statusCode;
        return super.parseNetworkResponse(response);
    }
}
