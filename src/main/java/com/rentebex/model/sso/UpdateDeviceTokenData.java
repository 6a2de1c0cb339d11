/*
 * Holds the success value of a device token update as a raw string.
 */
package com.rentebex.model.sso;

public class UpdateDeviceTokenData {
    String success;

    public String getSuccess() {
        return success;
    }
}
