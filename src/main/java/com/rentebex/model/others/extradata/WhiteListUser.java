/*
 * Pairs a numeric user id with a phone number, both read-only.
 */
package com.rentebex.model.others.extradata;

public class WhiteListUser {
    private long userId;
    private String phoneNumber;

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public long getUserId() {
        return userId;
    }
}
