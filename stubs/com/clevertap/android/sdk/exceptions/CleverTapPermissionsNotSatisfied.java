// Stand-in for the CleverTap Android SDK 3.x (not served on Maven Central): thrown when a required permission is missing.
package com.clevertap.android.sdk.exceptions;

public class CleverTapPermissionsNotSatisfied extends Exception {
    public CleverTapPermissionsNotSatisfied(String message) {
        super(message);
    }
}
