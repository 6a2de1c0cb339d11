/*
 * Declares three parameterless app-state callbacks and a nested AppState enum of four values.
 */
package com.rentebex.listeners;

public interface AppStateChangedListener {

    void onAppLaunched();

    void onAppMinimized();

    void onAppMaximized();

    enum AppState {
        LAUNCHED,
        MINIMIZED,
        MAXIMIZED,
        FINISHED
    }
}
