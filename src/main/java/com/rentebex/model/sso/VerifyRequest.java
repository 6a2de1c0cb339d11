/*
 * Holds the inputs for a verification call: an id, a numeric PIN, the login type and an access
 * token. All four are set and read through plain accessors.
 */
package com.rentebex.model.sso;

import com.rentebex.enums.LoginType;

public class VerifyRequest {
    private int id;
    /**
     * The PIN is stored as an int, so any leading zeros in an entered PIN are not kept.
     */
    private int verificationPin;
    private LoginType loginType;
    private String mAccessToken;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getVerificationPin() {
        return verificationPin;
    }

    public void setVerificationPin(int verificationPin) {
        this.verificationPin = verificationPin;
    }

    public LoginType getLoginType() {
        return loginType;
    }

    public void setLoginType(LoginType loginType) {
        this.loginType = loginType;
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    public void setAccessToken(String accessToken) {
        this.mAccessToken = accessToken;
    }
}
