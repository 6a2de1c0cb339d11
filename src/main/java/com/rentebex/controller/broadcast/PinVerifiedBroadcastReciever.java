/*
 * Receives a broadcast that carries a verified PIN or biometric value and passes both extras to a
 * registered callback.
 */
package com.rentebex.controller.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PinVerifiedBroadcastReciever extends BroadcastReceiver {

    private PinVerifiedCallback pinCallback = null;

    public PinVerifiedBroadcastReciever() {
        super();
    }

    public void setCallback(PinVerifiedCallback callback) {
        pinCallback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Nothing happens until setCallback is called. The action must be "actionpinverified" and
        // at least one of the "pin" or "biom" extras must be present. A missing extra is passed as
        // null.
        if (pinCallback != null && intent != null) {
            if (intent.getAction().equals("actionpinverified") &&
                    (intent.hasExtra("pin") || intent.hasExtra("biom"))) {
                String pin = intent.getStringExtra("pin");
                String biom = intent.getStringExtra("biom");
                pinCallback.onPinVerified(pin, biom);
            }
        }
    }

    public interface PinVerifiedCallback {
        void onPinVerified(String pin, String biom);
    }
}
