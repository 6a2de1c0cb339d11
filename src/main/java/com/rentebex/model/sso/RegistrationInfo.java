/*
 * Keeps everything the login sheets learn along the way on one mutable object: the phone number or
 * social identity, the age choices, the OTP, the PIN mode and the segments. Each sheet reads it,
 * updates it and passes it on to the next. Because it travels as JSON, a renamed or retyped field
 * reads back as null, 0 or false on the next sheet.
 */
package com.rentebex.model.sso;

import java.util.List;

/**
 * State carried between the login bottom sheets, passed as Gson JSON in the sheets' arguments.
 */
public class RegistrationInfo {

    private String number;
    private String accessToken;
    private String loginType;
    private String emailId;
    private String selectedUSerAge;
    private String receivedOtp;
    /**
     * A primitive, so 0 is both the default and a valid index.
     */
    private int index;
    private int status;
    private int pinVerificationType;
    /**
     * False unless a sheet sets it, so back press stays enabled by default.
     */
    private boolean disableBackPress;
    private List<String> ageRange;
    private List<UserSegment> segments;

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getLoginType() {
        return loginType;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    public String getEmailId() {
        return emailId;
    }

    public void setEmailId(String emailId) {
        this.emailId = emailId;
    }

    public String getSelectedUSerAge() {
        return selectedUSerAge;
    }

    public void setSelectedUSerAge(String selectedUSerAge) {
        this.selectedUSerAge = selectedUSerAge;
    }

    public String getReceivedOtp() {
        return receivedOtp;
    }

    public void setReceivedOtp(String receivedOtp) {
        this.receivedOtp = receivedOtp;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getPinVerificationType() {
        return pinVerificationType;
    }

    public void setPinVerificationType(int pinVerificationType) {
        this.pinVerificationType = pinVerificationType;
    }

    public boolean isDisableBackPress() {
        return disableBackPress;
    }

    public void setDisableBackPress(boolean disableBackPress) {
        this.disableBackPress = disableBackPress;
    }

    public List<String> getAgeRange() {
        return ageRange;
    }

    /**
     * Stores the caller's list by reference, so later changes to that list show up here too, and
     * also in the JSON written after them.
     */
    public void setAgeRange(List<String> ageRange) {
        this.ageRange = ageRange;
    }

    public List<UserSegment> getSegments() {
        return segments;
    }

    public void setSegments(List<UserSegment> segments) {
        this.segments = segments;
    }
}
