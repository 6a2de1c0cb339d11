// Stand-in for the Branch Android SDK (not served on Maven Central): install attribution and deep links. The hosted service
// is not rebuilt: identity, request metadata and session state are kept in memory and logged, and
// nothing is sent anywhere.
package io.branch.referral;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Branch {
    private static Branch instance;
    private final Map<String, String> requestMetadata = new HashMap<>();
    private String identity;
    private boolean sessionStarted;

    private Branch() {
    }

    /**
     * Ignores the context, which Branch's getAutoInstance uses to read its key and set the SDK up.
     */
    public static synchronized Branch getAutoInstance(Context context) {
        return getInstance();
    }

    public static synchronized Branch getInstance() {
        if (instance == null) {
            instance = new Branch();
        }
        return instance;
    }

    public void setIdentity(String userId) {
        identity = userId;
        Log.d("Branch", "identity " + userId);
    }

    public void logout() {
        identity = null;
    }

    public void setRequestMetadata(String key, String value) {
        requestMetadata.put(key, value);
    }

    /** Starts a local session; with no service there is never referral data. */
    public boolean initSession() {
        sessionStarted = true;
        Log.d("Branch", "session started, metadata " + requestMetadata);
        return true;
    }
}
