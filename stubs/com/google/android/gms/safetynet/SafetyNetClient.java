// Stand-in for Play services SafetyNet: device attestation needs Play services and Google's
// attestation service, neither of which is here, so attest() fails as it does on a device
// without Play services; it never reports a verdict by itself. setVerdict is a test's own call.
package com.google.android.gms.safetynet;

import android.util.Base64;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONObject;

public class SafetyNetClient {

    private static String verdict;

    SafetyNetClient() {
    }

    /**
     * A test's own call, standing for Google's attestation service: from now on it answers with a
     * signed result whose payload carries these verdicts for the device.
     */
    public static void setVerdict(boolean ctsProfileMatch, boolean basicIntegrity) throws Exception {
        verdict = new JSONObject().put("ctsProfileMatch", ctsProfileMatch).put("basicIntegrity", basicIntegrity).toString();
    }

    public Task<SafetyNetApi.AttestationResponse> attest(byte[] nonce, String apiKey) {
        if (verdict == null) {
            return Tasks.forException(new GooglePlayServicesNotAvailableException(ConnectionResult.SERVICE_MISSING));
        }
        int flags = Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP;
        String payload = verdict.replaceFirst("\\{", "{\"nonce\":\"" + Base64.encodeToString(nonce, Base64.NO_WRAP) + "\",");
        // The signature part is fixed text, not an RS256 signature, and the payload holds only the
        // nonce and the verdicts, without the timestampMs or apkPackageName that Google's result
        // has; apiKey is ignored.
        return Tasks.forResult(new SafetyNetApi.AttestationResponse(Base64.encodeToString("{\"alg\":\"RS256\"}".getBytes(), flags)
                + "." + Base64.encodeToString(payload.getBytes(), flags) + ".signature"));
    }
}
