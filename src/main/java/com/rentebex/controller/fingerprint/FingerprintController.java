package com.rentebex.controller.fingerprint;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import com.rentebex.listeners.FingerPrintAuthListener;
import com.crashlytics.android.Crashlytics;

import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

/**
 * Runs one fingerprint read with a key-store backed cipher and reports the outcome to the listener.
 * Failures use two codes: 456 for a failed read the user may retry, 566 for an error that ends the
 * read.
 */
public class FingerprintController {

    private static final int ERROR_RETRY = 456;
    private static final int ERROR_CLOSE = 566;
    private static final String KEY_STORE = "AndroidKeyStore";
    private static final String KEY_NAME = "rentebex_fingerprint_key";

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
        FingerprintManager.CryptoObject cryptoObject;
        try {
            cryptoObject = new FingerprintManager.CryptoObject(createCipher());
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
            listener.onAuthFailed(ERROR_CLOSE, null);
            return;
        }
        selfCancelled = false;
        cancellationSignal = new CancellationSignal();
        fingerprintManager.authenticate(cryptoObject, cancellationSignal, 0, createCallback(), null);
    }

    /**
     * Cancels a running read; the cancellation error that follows is not reported.
     */
    public void stopListening() {
        if (cancellationSignal != null) {
            selfCancelled = true;
            cancellationSignal.cancel();
            cancellationSignal = null;
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private FingerprintManager.AuthenticationCallback createCallback() {
        return new FingerprintManager.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                if (!selfCancelled) {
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

    /**
     * An AES key that needs the user's fingerprint is made once in the Android key store; the
     * cipher is initialised with it for each read.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private Cipher createCipher() throws Exception {
        KeyStore keyStore = KeyStore.getInstance(KEY_STORE);
        keyStore.load(null);
        if (!keyStore.containsAlias(KEY_NAME)) {
            KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, KEY_STORE);
            keyGenerator.init(new KeyGenParameterSpec.Builder(KEY_NAME,
                    KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setUserAuthenticationRequired(true)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                    .build());
            keyGenerator.generateKey();
        }
        SecretKey key = (SecretKey) keyStore.getKey(KEY_NAME, null);
        Cipher cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/"
                + KeyProperties.BLOCK_MODE_CBC + "/" + KeyProperties.ENCRYPTION_PADDING_PKCS7);
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return cipher;
    }
}
