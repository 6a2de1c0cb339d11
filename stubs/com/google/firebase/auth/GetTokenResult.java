// Stand-in for Firebase Auth (not served on Maven Central): the result type of
// FirebaseUser.getIdToken, whose result the app does not read.
package com.google.firebase.auth;

/**
 * Has no getToken(), unlike Firebase.
 */
public class GetTokenResult {

    GetTokenResult() {
    }
}
