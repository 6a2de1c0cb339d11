/*
 * Two-level holder: isSuccess tells whether the call worked, and getData().getCertKeys() gives the
 * pin list. Only errorMessage can be set on the device, and it has no getter here.
 */
package com.rentebex.model.certificate;

import java.util.List;

/**
 * Response of the certificate pin call: the public key hashes the app pins its connections to.
 * errorMessage is set on the device when the call fails.
 */
public class CertificateResponse {

    private boolean success;
    private Data data;
    private String errorMessage;

    public boolean isSuccess() {
        return success;
    }

    public Data getData() {
        return data;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    /**
     * The pinned public key hashes.
     */
    public static class Data {

        /**
         * One string per pinned public key hash.
         */
        private List<String> certKeys;

        public List<String> getCertKeys() {
            return certKeys;
        }
    }
}
