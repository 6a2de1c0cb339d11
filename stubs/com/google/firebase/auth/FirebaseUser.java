// Stand-in for Firebase Auth (not served on Maven Central): the signed-in user, whose uid is taken
// from the custom token it signed in with.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseUser {

    private final String uid;

    FirebaseUser(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }

    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        // The result holds no token, unlike Firebase's GetTokenResult.
        return Tasks.forResult(new GetTokenResult());
    }
}
