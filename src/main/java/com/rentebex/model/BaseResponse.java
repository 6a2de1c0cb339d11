/*
 * Plain holder read through getters. success and message can also be set on the device, while
 * statusCode has no setter here and is only read.
 */
package com.rentebex.model;

/**
 * Common envelope of the backend's JSON responses: success flag, status code and message.
 */
public class BaseResponse {

    private boolean success;

    private int statusCode;

    private String message;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
