/*
 * Adds a nested Data to the base response; check getData for null before calling
 * shouldBlockDevice.
 */
package com.rentebex.model.safetynet;

import com.rentebex.model.BaseResponse;

/**
 * Server verdict on the device's SafetyNet attestation, stored in preferences.
 */
public class SafetyNetResponse extends BaseResponse {

    private Data data;

    public Data getData() {
        return data;
    }

    /**
     * Whether the app must stop on this device.
     */
    public static class Data {

        /**
         * Defaults to false, so a response without the flag does not block the device.
         */
        private boolean blockDevice;

        public boolean shouldBlockDevice() {
            return blockDevice;
        }
    }
}
