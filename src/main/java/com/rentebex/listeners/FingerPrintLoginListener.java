/*
 * Single parameterless callback for a change in fingerprint-login status.
 */
package com.rentebex.listeners;

public interface FingerPrintLoginListener {
    void onLoginViaFingerPrintStatusChanged();
}
