package com.rentebex.listeners;

/**
 * Listener to notify when Firebase data updates arrive.
 */
public interface FirebaseDataListener<T> {

    void onFirebaseDataUpdated(T firebaseData);
}
