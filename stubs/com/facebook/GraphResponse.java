// Stand-in for the Facebook Android SDK 4.x login/core (not served on Maven Central): the reply to a Graph API request.
package com.facebook;

/**
 * The error is a FacebookException here, whereas the SDK's getError returns a
 * FacebookRequestError.
 */
public class GraphResponse {
    private final FacebookException error;

    public GraphResponse(FacebookException error) {
        this.error = error;
    }

    public FacebookException getError() {
        return error;
    }
}
