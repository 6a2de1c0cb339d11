// Stand-in for Play services basement (the Play services APK is not on this host): would install
// Play's up-to-date security provider; the platform's own TLS provider is kept as it is.
package com.google.android.gms.security;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

public class ProviderInstaller {

    private ProviderInstaller() {
    }

    /**
     * Never throws, though Play services' version throws on a device without Play services.
     */
    public static void installIfNeeded(Context context)
            throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
    }
}
