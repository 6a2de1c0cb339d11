/*
 * Sends one blocking HTTP request per call and returns the status code together with the body as
 * text. All the public verbs funnel into request, so the only behaviour that differs between them
 * is the method and whether a body is sent. A status of 400 or above is returned as data rather
 * than thrown. Only failures to connect, send or read are thrown to the caller.
 */
package com.rentebex.network;

import android.content.Context;

import com.rentebex.controller.network.NetworkChecker;
import com.rentebex.model.ResponseData;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking HTTP client behind api2.ApiRequest, meant to run off the main thread. Each call sends
 * the given body as JSON and returns the HTTP status code with the raw response text; transport
 * failures are thrown to the caller.
 */
public class ApiClient {

    /**
     * Public and not final, so another class can change the text that getNetworkStatus returns.
     */
    public static String noConnectionMessage = "No internet connection";

    /**
     * Applied separately to connecting and to each read, so a slow response can take longer than
     * 45 seconds in total.
     */
    private static final int TIMEOUT_MS = 45 * 1000;

    /**
     * Returns noConnectionMessage while the device is offline, otherwise "Connected".
     */
    public static String getNetworkStatus(Context context) {
        return NetworkChecker.isNetworkAvailable(context) ? "Connected" : noConnectionMessage;
    }

    /**
     * Sends no body, so the request carries no Content-Type header.
     */
    public static ResponseData get(String url) throws IOException {
        return request("GET", url, null);
    }

    public static ResponseData getHttps(String url) throws IOException {
        return request("GET", url, null);
    }

    public static ResponseData post(String url, String body) throws IOException {
        return request("POST", url, body);
    }

    public static ResponseData postSecure(String url, String body) throws IOException {
        return request("POST", url, body);
    }

    /**
     * Behaves like post: the scheme comes from the URL, not from which of these methods is called.
     */
    public static ResponseData postHttps(String url, String body) throws IOException {
        return request("POST", url, body);
    }

    public static ResponseData put(String url, String body) throws IOException {
        return request("PUT", url, body);
    }

    public static ResponseData putHttps(String url, String body) throws IOException {
        return request("PUT", url, body);
    }

    public static ResponseData delete(String url, String body) throws IOException {
        return request("DELETE", url, body);
    }

    public static ResponseData deleteHttps(String url, String body) throws IOException {
        return request("DELETE", url, body);
    }

    /**
     * An https URL gets an HttpsURLConnection from URL.openConnection, so one path serves both
     * schemes. Error statuses read the error stream and also carry the HTTP reason phrase as the
     * error message.
     */
    private static ResponseData request(String method, String url, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod(method);
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestProperty("Accept", "application/json");
            // Only requests with a body open the output stream and set the JSON Content-Type. A
            // GET passes null and skips this block.
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                OutputStream outputStream = connection.getOutputStream();
                outputStream.write(body.getBytes("UTF-8"));
                outputStream.close();
            }

            ResponseData responseData = new ResponseData();
            // The request is actually sent, and the response awaited, no later than this call.
            // Connect and read timeouts surface here as IOException.
            int responseCode = connection.getResponseCode();
            responseData.setResponseCode(responseCode);
            // getInputStream throws for error statuses, so 4xx and 5xx bodies are read from the
            // error stream instead.
            InputStream inputStream = responseCode >= 400 ? connection.getErrorStream() : connection.getInputStream();
            // The error stream can be null when the server sent no body, and that case becomes an
            // empty string rather than null.
            responseData.setResponse(inputStream != null ? readStream(inputStream) : "");
            if (responseCode >= 400) {
                responseData.setErrorMessage(connection.getResponseMessage());
            }
            return responseData;
        } finally {
            // Runs even when sending or reading throws, so the connection is released on every
            // path.
            connection.disconnect();
        }
    }

    private static String readStream(InputStream inputStream) throws IOException {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        // Copies in chunks of at most 4096 bytes. Example: a 10000 byte body arrives in reads of
        // 4096, 4096 and 1808.
        while ((read = inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, read);
        }
        inputStream.close();
        // Always decodes as UTF-8, whatever charset the response declares.
        return outputStream.toString("UTF-8");
    }
}
