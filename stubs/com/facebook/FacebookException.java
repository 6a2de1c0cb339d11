// Stand-in for the Facebook Android SDK 4.x login/core (not served on Maven Central): an SDK error.
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
