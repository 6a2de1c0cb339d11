/*
 * Holds every input of the register call as plain fields filled through setters. Nothing here
 * checks or derives a value, so the caller must set each field before the request is built. An
 * unset String stays null and an unset int stays 0. newPin and plainNewPin sit side by side, so
 * the object that builds the request decides which of them leaves the device.
 */
package com.rentebex.model.sso;

/**
 * Input of the register call. newPin holds the already encoded PIN and plainNewPin the PIN as
 * typed, which is only used to store the local hash.
 */
public class RegisterUserRequest {

    private String phoneNumber;
    /**
     * A primitive int, so a missing index reads as 0 rather than as absent.
     */
    private int typeIndex;
    /**
     * A single chosen value; RegistrationInfo keeps the whole list of ranges as List<String>.
     */
    private String ageRange;
    private String newPin;
    private String plainNewPin;
    private String language;
    private String accessToken;
    private String email;
    private String loginType;

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public int getTypeIndex() {
        return typeIndex;
    }

    public void setTypeIndex(int typeIndex) {
        this.typeIndex = typeIndex;
    }

    public String getAgeRange() {
        return ageRange;
    }

    public void setAgeRange(String ageRange) {
        this.ageRange = ageRange;
    }

    public String getNewPin() {
        return newPin;
    }

    public void setNewPin(String newPin) {
        this.newPin = newPin;
    }

    public String getPlainNewPin() {
        return plainNewPin;
    }

    public void setPlainNewPin(String plainNewPin) {
        this.plainNewPin = plainNewPin;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getLoginType() {
        return loginType;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }
}
