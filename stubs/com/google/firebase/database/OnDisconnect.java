// Stand-in for Firebase Realtime Database (not served on Maven Central): the writes to run when
// the client disconnects from the server. The in-memory tree has no server, and the app queues
// no such writes.
package com.google.firebase.database;

/**
 * Unlike Firebase's OnDisconnect, it has no setValue, removeValue or cancel methods.
 */
public class OnDisconnect {

    OnDisconnect() {
    }
}
