// Stand-in for Play services SafetyNet (the Play services APK and Google's attestation service are
// not on this host): hands out the client whose attestation cannot be done here.
package com.google.android.gms.safetynet;

import android.app.Activity;

public final class SafetyNet {

    private SafetyNet() {
    }

    public static SafetyNetClient getClient(Activity activity) {
        return new SafetyNetClient();
    }
}
