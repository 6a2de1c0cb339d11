// Stand-in for Firebase Auth (not served on Maven Central): the result type of a sign-in Task.
package com.google.firebase.auth;

/**
 * Declares no methods, unlike Firebase's AuthResult with getUser().
 */
public interface AuthResult {
}
