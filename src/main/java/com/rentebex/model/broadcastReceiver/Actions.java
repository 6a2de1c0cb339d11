/*
 * Defines a shared string constant that names a broadcast action for PIN verification.
 */
package com.rentebex.model.broadcastReceiver;

public class Actions {

    public final static String ACTION_PIN_VERIFIED = "actionpinverified";
}
