// Stand-in for the CleverTap Android SDK 3.x (not served on Maven Central): thrown when the account meta-data is missing.
package com.clevertap.android.sdk.exceptions;

public class CleverTapMetaDataNotFoundException extends Exception {
    public CleverTapMetaDataNotFoundException(String message) {
        super(message);
    }
}
