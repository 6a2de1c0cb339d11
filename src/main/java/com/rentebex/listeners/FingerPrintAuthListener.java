/*
 * Five fingerprint outcomes: pre-Marshmallow device, success with a CryptoObject, failure with
 * code and message, no enrolled print, no hardware.
 */
package com.rentebex.listeners;

import android.hardware.fingerprint.FingerprintManager;

public interface FingerPrintAuthListener {
    void onBelowMarshmallow();

    void onAuthSuccess(FingerprintManager.CryptoObject cryptoObject);

    void onAuthFailed(int errorCode, String errorMessage);

    void onNoFingerPrintRegistered();

    void onNoFingerPrintHardwareFound();
}
