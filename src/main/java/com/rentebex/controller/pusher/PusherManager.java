/*
 * Keeps one process-wide event hub. The first getInstance marks it connected, listeners register
 * through addListener, and publish hands each event to every registered listener on its own new
 * thread. disconnect only clears the connected flag and unsubscribeAll only logs; neither removes
 * listeners, and publish does not check the flag. After clearInstance, a new hub is built, and
 * listeners registered with the old one no longer hear events published through it.
 */
package com.rentebex.controller.pusher;

import com.rentebex.utils.DebugLogger;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's realtime socket for transaction, top-up and inquiry events. No realtime host is
 * reachable, so this is an in-process stand-in: the first getInstance opens the "connection", and
 * registered listeners are kept until removed. Callers expect events off the main thread.
 */
public class PusherManager {

    private static PusherManager instance;
    /**
     * Copy-on-write, so publish iterates over a snapshot. Adding or removing a listener while
     * events are handed out cannot throw ConcurrentModificationException.
     */
    private List<PusherListener> listeners = new CopyOnWriteArrayList<>();
    private boolean connected;

    public interface PusherListener {
        void onPusherEvent(String channel, String data);
    }

    private PusherManager() {
        // Every new instance therefore starts out connected.
        connect();
    }

    /**
     * Synchronized so that two first callers cannot create two hubs.
     */
    public static synchronized PusherManager getInstance() {
        if (instance == null) {
            instance = new PusherManager();
        }
        return instance;
    }

    private void connect() {
        connected = true;
        DebugLogger.logWarning(PusherManager.class, "PusherManager connected");
    }

    public boolean isConnected() {
        return connected;
    }

    public void addListener(PusherListener listener) {
        // A listener is kept once, so it is told of each event once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(PusherListener listener) {
        // Removing a listener that was never added does nothing.
        listeners.remove(listener);
    }

    /**
     * An event the realtime service sends (the backend stand-in's, e.g. an order paid): each
     * listener is told, off the main thread as the socket would.
     */
    public void publish(final String channel, final String data) {
        for (final PusherListener listener : listeners) {
            // Starts one new thread per listener per event. Listeners may therefore run at the
            // same time, events may reach a listener out of order, and UI work has to be posted to
            // the main thread by the listener itself.
            new Thread(() -> listener.onPusherEvent(channel, data)).start();
        }
    }

    /**
     * The stand-in holds no channel subscriptions, so there is nothing to leave.
     */
    public void unsubscribeAll() {
        DebugLogger.logWarning(PusherManager.class, "PusherManager unsubscribed");
    }

    public void disconnect() {
        // Only the flag changes: listeners stay registered, and publish still reaches them.
        connected = false;
        DebugLogger.logWarning(PusherManager.class, "PusherManager disconnected");
    }

    /**
     * Drops the singleton; the next getInstance connects again with no listeners.
     */
    public void clearInstance() {
        instance = null;
    }
}
