// Stand-in for Play services SafetyNet: device attestation needs Play services and Google's
// attestation service, neither of which is here, so attest() fails as it does on a device
// without Play services; it never reports a verdict by itself.
package com.google.android.gms.safetynet;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class SafetyNetClient {

    SafetyNetClient() {
    }

    public Task<SafetyNetApi.AttestationResponse> attest(byte[] nonce, String apiKey) {
        return Tasks.forException(new GooglePlayServicesNotAvailableException(ConnectionResult.SERVICE_MISSING));
    }
}
