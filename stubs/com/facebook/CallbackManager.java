// Stand-in for the Facebook Android SDK 4.x login/core (not served on Maven Central): routes activity results to the SDK. No Facebook
// activity is ever started by the stand-in, so no result is one of its own.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return (requestCode, resultCode, data) -> false;
        }
    }
}
