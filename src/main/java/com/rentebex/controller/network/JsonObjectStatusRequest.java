/*
 * Volley JSON object request that sends a JSON body with caller-supplied headers. It records the
 * HTTP status of each parsed response so ApiRequest's listeners can read it through getStatusCode.
 */
package com.rentebex.controller.network;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

class JsonObjectStatusRequest extends JsonObjectRequest {
    private Map<String, String> headers = null;

    private int mStatusCode;

    public JsonObjectStatusRequest(int method, JSONObject jsonRequest, Map<String, String> headers, String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
        this.headers = headers;
    }

    public int getStatusCode() {
        return mStatusCode;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // A missing or empty map becomes a new mutable HashMap, so Volley never gets null headers.
        if (headers == null || headers.equals(Collections.emptyMap())) {
            headers = new HashMap<String, String>();
        }
        return headers;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        // Stored before the body is parsed, so the status is set even if the body then fails to
        // parse as JSON.
        mStatusCode = response.statusCode;
        return super.parseNetworkResponse(response);
    }
}
