package com.rentebex.controller.network;

import android.content.Context;

import com.rentebex.utils.DebugLogger;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Process-wide singleton that tells registered listeners when connectivity changes.
 */
public class NetConnectionManager {

    /**
     * Interface for receiving on connected or disconnected events. Any class that wishes to know
     * availability of internet connection should implement this interface and register itself
     * to this class's object.
     */
    public interface ConnectionListener {
        void onConnected();

        void onDisconnected();
    }

    private static NetConnectionManager instance;
    /**
     * Copy-on-write, so listeners may register or unregister while a notification loop runs.
     */
    private List<ConnectionListener> listeners = new CopyOnWriteArrayList<>();

    public static synchronized NetConnectionManager getInstance() {
        if (instance == null) {
            instance = new NetConnectionManager();
        }
        return instance;
    }

    /**
     * Method adds connection listener to ConnectionListener list. This list can inform classes
     * implementing ConnectionListener whether connection is on or off.
     *
     * @param listener Class inheriting ConnectionListener
     */
    public void addListener(ConnectionListener listener) {
        // Adding a listener twice keeps one entry, so each listener is called once per change.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Method removes ConnectionListener listener from the list of listeners.
     *
     * @param listener Listener implementing ConnectionListener interface
     */
    public void removeListener(ConnectionListener listener) {
        if (listeners.size() > 0) {
            if (listeners.contains(listener)) {
                listeners.remove(listener);
            }
        }
    }

    /**
     * Notifies all listeners of the current connection status.
     *
     * @param context Context of the app.
     */
    public void onConnectionChanges(Context context) {
        // Checks the network at call time and sends the same event to every listener, even if the
        // state did not change.
        if (NetworkChecker.isNetworkAvailable(context)) {
            for (ConnectionListener listener : listeners) {
                listener.onConnected();
            }
            DebugLogger.logWarning(NetConnectionManager.class, "NetConnectionManager Internet YAY");
        } else {
            for (ConnectionListener listener : listeners) {
                listener.onDisconnected();
            }
            DebugLogger.logWarning(NetConnectionManager.class, "NetConnectionManager No internet :(");
        }
    }

    public void reset() {
        // Drops the singleton; later getInstance calls make a new one with no listeners. The reset
        // is not synchronized with getInstance.
        instance = null;
    }
}
