// Stand-in for Firebase Auth (not served on Maven Central): the result type of
// FirebaseUser.getIdToken; it carries the token the user signed in with.
package com.google.firebase.auth;

public class GetTokenResult {

    private final String token;

    GetTokenResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
