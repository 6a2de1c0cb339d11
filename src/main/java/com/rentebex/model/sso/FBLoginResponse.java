/*
 * Mutable holder filled step by step through setters: the login's access token and the profile
 * fields, each null until it is set.
 */
package com.rentebex.model.sso;

import com.facebook.AccessToken;

/**
 * Facebook profile of the signed-in user, together with the login's access token.
 */
public class FBLoginResponse {

    private AccessToken accessToken;
    /**
     * name is kept separately from firstName and lastName, and nothing here keeps the three
     * consistent.
     */
    private String name;
    private String email;
    private String firstName;
    private String lastName;
    /**
     * A single string here, unlike the list of age ranges in DataResponse.
     */
    private String ageRange;

    public AccessToken getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getAgeRange() {
        return ageRange;
    }

    public void setAgeRange(String ageRange) {
        this.ageRange = ageRange;
    }
}
