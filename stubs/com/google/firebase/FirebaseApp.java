// Stand-in for Firebase App (not served on Maven Central): the hosted Firebase project is not
// rebuilt, so the default app is a plain object; the database and auth stand-ins need no setup.
package com.google.firebase;

import android.content.Context;

/**
 * The Context is ignored, and this never returns null, where Firebase returns null when no options
 * can be read from resources.
 */
public class FirebaseApp {

    private static FirebaseApp defaultApp;

    private FirebaseApp() {
    }

    public static synchronized FirebaseApp initializeApp(Context context) {
        if (defaultApp == null) {
            defaultApp = new FirebaseApp();
        }
        return defaultApp;
    }
}
