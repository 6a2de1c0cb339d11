// Stand-in for the Facebook Android SDK 4.x login/core (not served on Maven Central): a user access token.
package com.facebook;

public class AccessToken {
    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
