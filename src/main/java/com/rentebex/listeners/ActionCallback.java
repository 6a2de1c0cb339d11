package com.rentebex.listeners;

/**
 * Simple call back to notify action.
 */
public interface ActionCallback {

    /**
     * Notifies when action is taken.
     */
    void onAction();
}
