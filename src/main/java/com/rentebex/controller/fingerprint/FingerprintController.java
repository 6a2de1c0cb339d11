/*
 * Wraps one FingerprintManager read: the caller creates a controller with an activity and a
 * listener, calls startListening, and may call stopListening to cancel. Missing prerequisites go
 * to dedicated listener methods, while errors and failed reads go to onAuthFailed with a code. The
 * selfCancelled flag ties stopListening to the callback, so a cancellation the controller caused
 * itself stays silent.
 */
package com.rentebex.controller.fingerprint;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;

import com.rentebex.listeners.FingerPrintAuthListener;



/**
 * Runs one fingerprint read (no crypto object: nothing is encrypted with it) and reports the outcome to the listener.
 * Failures use two codes: 456 for a failed read the user may retry, 566 for an error that ends the
 * read.
 */
public class FingerprintController {

    /**
     * Help messages and unrecognised fingers use this code; the platform keeps the read running
     * after both.
     */
    private static final int ERROR_RETRY = 456;
    /**
     * Used for onAuthenticationError, after which the platform makes no further callbacks for this
     * read.
     */
    private static final int ERROR_CLOSE = 566;

    private Activity activity;
    private FingerPrintAuthListener listener;
    private CancellationSignal cancellationSignal;
    private boolean selfCancelled;

    private FingerprintController(Activity activity, FingerPrintAuthListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public static FingerprintController create(Activity activity, FingerPrintAuthListener listener) {
        return new FingerprintController(activity, listener);
    }

    /**
     * Checks the platform, the sensor and the enrolled fingers in that order, reporting the first
     * one missing; otherwise starts listening for a finger.
     */
    public void startListening() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            listener.onBelowMarshmallow();
            return;
        }
        FingerprintManager fingerprintManager = (FingerprintManager) activity.getSystemService(Context.FINGERPRINT_SERVICE);
        if (fingerprintManager == null || !fingerprintManager.isHardwareDetected()) {
            listener.onNoFingerPrintHardwareFound();
            return;
        }
        if (!fingerprintManager.hasEnrolledFingerprints()) {
            listener.onNoFingerPrintRegistered();
            return;
        }
        // The flag is cleared for each new read, so an earlier stopListening does not hide errors
        // from this one.
        selfCancelled = false;
        cancellationSignal = new CancellationSignal();
        // No crypto object is passed, so onAuthSuccess receives null.
        fingerprintManager.authenticate(null, cancellationSignal, 0, createCallback(), null);
    }

    /**
     * Cancels a running read; the cancellation error that follows is not reported.
     */
    public void stopListening() {
        if (cancellationSignal != null) {
            // The flag is set before cancel, so it is already in place when the error callback
            // caused by the cancellation arrives.
            selfCancelled = true;
            cancellationSignal.cancel();
            // Clearing the signal makes a second stopListening a no-op.
            cancellationSignal = null;
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private FingerprintManager.AuthenticationCallback createCallback() {
        return new FingerprintManager.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                if (!selfCancelled) {
                    // errString may be null; the listener then gets a null message.
                    listener.onAuthFailed(ERROR_CLOSE, errString != null ? errString.toString() : null);
                }
            }

            @Override
            public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
                listener.onAuthFailed(ERROR_RETRY, helpString != null ? helpString.toString() : null);
            }

            @Override
            public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                listener.onAuthSuccess(result.getCryptoObject());
            }

            @Override
            public void onAuthenticationFailed() {
                listener.onAuthFailed(ERROR_RETRY, null);
            }
        };
    }
}
