/*
 * Checks the device's integrity through the SafetyNet API and reports the result through a
 * ResponseListener. verify asks Play services for an attestation with a fresh nonce. Its success
 * callback decodes the two verdicts and only then calls sendVerdict, which posts them to the
 * server. Every failure, local or from the server, reaches onErrorResponse, and a local failure
 * always carries status code 0.
 */
package com.rentebex.controller.safetynet;

import android.app.Activity;
import android.util.Base64;

import androidx.annotation.NonNull;

import com.rentebex.d.a.safetynet.SafetyNetVerifyRequest;
import com.rentebex.listeners.ResponseListener;
import com.rentebex.model.ErrorVo;
import com.rentebex.model.safetynet.SafetyNetResponse;
import com.rentebex.utils.AppPreferences;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.safetynet.SafetyNet;
import com.google.android.gms.safetynet.SafetyNetApi;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import org.json.JSONObject;

import java.security.SecureRandom;

/**
 * Runs a SafetyNet attestation of the device, reads the ctsProfileMatch and basicIntegrity
 * verdicts from the signed result, and sends them to the server through SafetyNetVerifyRequest.
 * The server's answer is stored in the preferences and passed to the listener.
 */
public class SafetyNetVerifier {

    /**
     * Passed to attest on every verification this object runs.
     */
    private String apiKey;

    public SafetyNetVerifier(String apiKey) {
        this.apiKey = apiKey;
    }

    public void verify(Activity activity, final ResponseListener<SafetyNetResponse> listener) {
        // A fresh random nonce for each call, so every attestation result is tied to this request.
        byte[] nonce = new byte[32];
        new SecureRandom().nextBytes(nonce);
        Task<SafetyNetApi.AttestationResponse> task = SafetyNet.getClient(activity).attest(nonce, apiKey);
        // Play services Task listeners added without an executor run on the main thread, so both
        // callbacks below run there.
        task.addOnSuccessListener(new OnSuccessListener<SafetyNetApi.AttestationResponse>() {
            @Override
            public void onSuccess(SafetyNetApi.AttestationResponse attestationResponse) {
                boolean ctsProfileMatch;
                boolean basicIntegrity;
                try {
                    // The result is a JWS: header.payload.signature, each base64url encoded; the
                    // verdicts are in the JSON payload.
                    String payload = attestationResponse.getJwsResult().split("\\.")[1];
                    // URL_SAFE with NO_PADDING reads base64url without trailing '=' characters,
                    // and NO_WRAP expects no line breaks.
                    JSONObject verdict = new JSONObject(new String(Base64.decode(payload, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP), "UTF-8"));
                    // optBoolean gives false when the field is missing, so an absent verdict is
                    // sent as a failed one.
                    ctsProfileMatch = verdict.optBoolean("ctsProfileMatch");
                    basicIntegrity = verdict.optBoolean("basicIntegrity");
                } catch (Exception e) {
                    e.printStackTrace();
                    Crashlytics.logException(e);
                    listener.onErrorResponse(0, new ErrorVo(e.getMessage()));
                    return;
                }
                // Reached only when both verdicts were read.
                sendVerdict(ctsProfileMatch, basicIntegrity, listener);
            }
        });
        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Crashlytics.logException(e);
                listener.onErrorResponse(0, new ErrorVo(e.getMessage()));
            }
        });
    }

    private void sendVerdict(boolean ctsProfileMatch, boolean basicIntegrity, final ResponseListener<SafetyNetResponse> listener) {
        new SafetyNetVerifyRequest(ctsProfileMatch, basicIntegrity, new ResponseListener<SafetyNetResponse>() {
            @Override
            public void onSuccessfulResponse(SafetyNetResponse response) {
                // Saved before the caller's listener runs, so that listener already finds the new
                // response in the preferences.
                AppPreferences.setSafetyNetResponse(response);
                listener.onSuccessfulResponse(response);
            }

            @Override
            public void onErrorResponse(int statusCode, ErrorVo errorVo) {
                // Server errors pass through unchanged with their status code, and nothing is
                // stored for them.
                listener.onErrorResponse(statusCode, errorVo);
            }
        }).execute();
    }
}
