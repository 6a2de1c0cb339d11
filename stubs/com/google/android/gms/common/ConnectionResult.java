// Stand-in for Play services base (the Play services APK is not on this host): the outcome handed
// to GoogleApiClient.OnConnectionFailedListener.
package com.google.android.gms.common;

/**
 * Holds only the SERVICE_MISSING code, with no error code or resolution per instance.
 */
public final class ConnectionResult {
    public static final int SERVICE_MISSING = 1;
}
