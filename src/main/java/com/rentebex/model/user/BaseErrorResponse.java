/*
 * Parses the data block of an error reply. Callers can then check shouldLogOutUser, read the
 * status code and show responseMessage. Every field has only a getter and is filled when the reply
 * is parsed.
 */
package com.rentebex.model.user;

/**
 * Error envelope of a backend response whose data block can ask the app to log the user out.
 */
public class BaseErrorResponse {

    /**
     * Stays null when the error reply carries no data block, so check it before calling
     * shouldLogOutUser.
     */
    private ErrorData data;

    public ErrorData getData() {
        return data;
    }

    /**
     * Logout request part of an error response: the account status code and the text to show.
     */
    public static class ErrorData {

        /**
         * False unless the reply sets it, so an error without the flag never asks for logout.
         */
        private boolean logOutUser;

        private int status;

        private String responseMessage;

        public boolean shouldLogOutUser() {
            return logOutUser;
        }

        public int getStatus() {
            return status;
        }

        public String getResponseMessage() {
            return responseMessage;
        }
    }
}
