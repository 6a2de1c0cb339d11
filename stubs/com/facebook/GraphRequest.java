// Stand-in for the Facebook Android SDK 4.x login/core (not served on Maven Central): a Graph API request. The Graph host is not reachable:
// a "me" request answers with the profile of an account chosen on Facebook's screen (LoginManager.chooseAccount), else with no
// object and an error response.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class GraphRequest {
    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    public interface GraphJSONObjectCallback {
        void onCompleted(org.json.JSONObject object, GraphResponse response);
    }

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    /**
     * The requested fields are stored but never read, so the callback always gets the whole stored
     * profile.
     */
    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    private static final java.util.Map<String, org.json.JSONObject> profiles = new java.util.concurrent.ConcurrentHashMap<>();

    /**
     * Not an SDK method: it stores the profile that later "me" requests for this token answer
     * with.
     */
    public static void setProfile(AccessToken accessToken, org.json.JSONObject profile) {
        profiles.put(accessToken.getToken(), profile);
    }

    public void executeAsync() {
        final org.json.JSONObject profile = profiles.get(accessToken.getToken());
        new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(profile,
                new GraphResponse(profile != null ? null : new FacebookException("Graph API not available"))));
    }
}
