// Stand-in for Play services basement: checked exception for a device without Play services.
package com.google.android.gms.common;

/**
 * The code lives only in the message; Play services keeps it in a public errorCode field.
 */
public final class GooglePlayServicesNotAvailableException extends Exception {

    public GooglePlayServicesNotAvailableException(int errorCode) {
        super("Google Play services not available, error " + errorCode);
    }
}
