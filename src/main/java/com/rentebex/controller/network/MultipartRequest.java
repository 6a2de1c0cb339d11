/*
 * Sends raw JPEG bytes as a one-part multipart/form-data POST and hands the response body, as
 * text, to the listener. When sending, Volley asks for the headers, the content type and the body.
 * The content type and the body take the boundary from the same constant, so they always match.
 * The response is decoded to a String using the charset the server declared.
 */
package com.rentebex.controller.network;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Volley request that uploads one JPEG image as the "file" part of a multipart/form-data body and
 * keeps the HTTP status code of the parsed response.
 */
class MultipartRequest extends Request<String> {
    /**
     * Computed once, when the class loads, so every request in the process uses the same boundary
     * string.
     */
    private static final String BOUNDARY = "RentebexBoundary" + System.currentTimeMillis();
    /**
     * Multipart bodies separate header lines and boundaries with CRLF.
     */
    private static final String LINE_END = "\r\n";

    private byte[] fileData;
    private Map<String, String> headers;
    private Response.Listener<String> listener;

    /**
     * Stays 0 until a response has been parsed.
     */
    private int mStatusCode;

    public MultipartRequest(byte[] fileData, String url, HashMap<String, String> headers, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(Method.POST, url, errorListener);
        this.fileData = fileData;
        this.headers = headers;
        this.listener = listener;
    }

    public int getStatusCode() {
        return mStatusCode;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // A missing or empty header map is replaced by a new HashMap, so Volley never receives
        // null.
        if (headers == null || headers.equals(Collections.emptyMap())) {
            headers = new HashMap<>();
        }
        return headers;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + BOUNDARY;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        try {
            // The body is laid out as: opening boundary, the part headers, a blank line, the raw
            // bytes, then CRLF and the closing boundary ending in --. A 3-byte file therefore adds
            // exactly those 3 bytes between the blank line and the closing CRLF.
            outputStream.write(("--" + BOUNDARY + LINE_END).getBytes("UTF-8"));
            outputStream.write(("Content-Disposition: form-data; name=\"file\"; filename=\"image.jpg\"" + LINE_END).getBytes("UTF-8"));
            outputStream.write(("Content-Type: image/jpeg" + LINE_END + LINE_END).getBytes("UTF-8"));
            outputStream.write(fileData);
            outputStream.write((LINE_END + "--" + BOUNDARY + "--" + LINE_END).getBytes("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return outputStream.toByteArray();
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        // Stored before the listeners run so they can read the status through getStatusCode.
        mStatusCode = response.statusCode;
        String parsed;
        try {
            // The charset comes from the response's Content-Type header.
            parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            // An unsupported charset name falls back to the platform default charset.
            parsed = new String(response.data);
        }
        // Cache headers are parsed so Volley can cache the response according to its HTTP headers.
        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        listener.onResponse(response);
    }
}
