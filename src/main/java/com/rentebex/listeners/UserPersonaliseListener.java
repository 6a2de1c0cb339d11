/*
 * Single callback for updated personalisation data, flagged as background or not.
 */
package com.rentebex.listeners;

public interface UserPersonaliseListener {
    void onUserPersonaliseDataUpdated(boolean background);
}
