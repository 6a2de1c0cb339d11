package com.rentebex.listeners;

/**
 * Listener to notify once user is logged into firebase
 */
public interface FirebaseLoginListener {

    void onFirebaseUserLoggedIn(boolean loginSuccessful);
}
