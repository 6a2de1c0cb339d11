/*
 * Plain holder that ApiClient fills through setters and callers read through getters. No field is
 * set at construction.
 */
package com.rentebex.model;

/**
 * Raw result of one call made by ApiClient: the HTTP status code, the body as text, or the error
 * message when the call failed before a response came.
 */
public class ResponseData {

    /**
     * Stays 0 unless setResponseCode is called.
     */
    private int responseCode;

    private String response;

    /**
     * Stays null unless setErrorMessage is called.
     */
    private String errorMessage;

    public int getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
