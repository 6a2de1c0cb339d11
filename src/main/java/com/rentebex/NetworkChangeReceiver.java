/*
 * Forwards every broadcast it receives to the NetConnectionManager singleton along with the
 * receiving context; the intent's action and extras are never read here.
 */
package com.rentebex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.rentebex.controller.network.NetConnectionManager;

/**
 * Registered at run time by AppController for connectivity changes; hands each change on to
 * NetConnectionManager, which tells its listeners.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        NetConnectionManager.getInstance().onConnectionChanges(context);
    }
}
