/*
 * Volley string request that sends a fixed string body and records the HTTP status of each parsed
 * response. getStatusCode returns 0 until parseNetworkResponse has run.
 */
package com.rentebex.controller.network;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

class BodyStringRequest extends StringRequest {
    private Map<String, String> headers;
    private String body;

    private int mStatusCode;

    public int getStatusCode() {
        return mStatusCode;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // A missing or empty map is swapped for a new mutable HashMap, so Volley always receives a
        // non-null map.
        if (headers == null || headers.equals(Collections.emptyMap())) {
            headers = new HashMap<>();
        }
        return headers;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        return body.getBytes();
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        // Stored before the superclass decodes the body.
        mStatusCode = response.statusCode;
        return super.parseNetworkResponse(response);
    }

    protected BodyStringRequest() {
        super(null, null, null);
    }
}
