// Stand-in for Play services basement: checked exception for Play services that the user could
// repair (update or enable).
package com.google.android.gms.common;

/**
 * Takes no repair Intent and has no status code getter, unlike Play services.
 */
public final class GooglePlayServicesRepairableException extends Exception {

    public GooglePlayServicesRepairableException(int connectionStatusCode, String message) {
        super(message + " (status " + connectionStatusCode + ")");
    }
}
