/*
 * Mutable account record. status and phoneNumber have setters, so the same object can be changed
 * before it is passed on, while the two lists can only be read.
 */
package com.rentebex.model.sso;

import java.util.List;

/**
 * Account status of a phone number as the verify calls return it, with the age ranges and
 * segments a new user can choose from. Its field names are also the JSON passed between screens
 * in the "user_account_info" extra.
 */
public class DataResponse {

    /**
     * A plain number; this class does not interpret its values.
     */
    private int status;
    private String phoneNumber;
    private List<String> ageRange;
    private List<UserSegment> segments;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    /**
     * The field names are the JSON keys read by the receiving screen, so renaming a field breaks
     * what that screen reads.
     */
    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public List<String> getAgeRange() {
        return ageRange;
    }

    public List<UserSegment> getSegments() {
        return segments;
    }
}
