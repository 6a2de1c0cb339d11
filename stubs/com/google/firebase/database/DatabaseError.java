// Stand-in for Firebase Realtime Database (not served on Maven Central): the error handed to
// onCancelled. The in-memory tree has no access rules, so nothing cancels a listener.
package com.google.firebase.database;

/**
 * Has no getMessage() or getCode(), unlike Firebase.
 */
public class DatabaseError {
}
