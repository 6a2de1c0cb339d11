/*
 * Single callback reporting, as a boolean, whether device fingerprint is set up.
 */
package com.rentebex.listeners;

public interface FingerPrintEnabledListener {
    void onDeviceFingerPrintEnabled(boolean setup);
}
