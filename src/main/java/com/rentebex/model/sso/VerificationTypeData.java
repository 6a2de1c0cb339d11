/*
 * Read-only holder of the phone number that a verification step targets. It has no setter, so the
 * value comes only from parsing.
 */
package com.rentebex.model.sso;

/**
 * Data attached to a verification type: the phone number being verified.
 */
public class VerificationTypeData {

    private String phoneNumber;

    public String getPhoneNumber() {
        return phoneNumber;
    }
}
