/*
 * Holds a login result: an auth token, a user id, a verification status, a user name, error text
 * and a User. The success flag is kept as a string and read as a boolean.
 */
package com.rentebex.model.sso;

import com.rentebex.model.User;

public class LoginResponse {
    public String userAuth;
    private String success;
    public int userId;
    private int VerificationStatus;
    private String userName;
    public String error;

    /**
     * Starts as an empty User, so getUserData returns an object even before setUserData is called.
     */
    private User userData = new User();

    public String getUserAuth() {
        return userAuth;
    }

    /**
     * True only when success equals "1", ignoring case. success must be non-null before this is
     * called.
     */
    public boolean isSuccess() {
        return success.equalsIgnoreCase("1");
    }

    public int getUserId() {
        return userId;
    }

    public int getVerificationStatus() {
        return VerificationStatus;
    }

    public void setVerificationStatus(int verificationStatus) {
        VerificationStatus = verificationStatus;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getError() {
        return error;
    }

    public User getUserData() {
        return userData;
    }

    public void setUserData(User userData) {
        this.userData = userData;
    }
}
