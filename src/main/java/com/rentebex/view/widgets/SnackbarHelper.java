/*
 * Shows Material snackbars through one private builder and remembers the last one shown in a
 * static field, so a screen can dismiss it later. The public methods are alias pairs that differ
 * only in the duration they pass: short for a plain message, long with an action, indefinite for
 * the "with action" kinds. dismissCurrent closes the remembered snackbar and forgets it.
 */
package com.rentebex.view.widgets;

import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.snackbar.Snackbar;

/**
 * Shows snackbars and keeps the last one, so a screen can dismiss it when it goes away. Plain
 * messages stay briefly, messages with an action longer, and the "with action" kinds until the
 * action is tapped. A null click listener makes the action just close the snackbar.
 */
public class SnackbarHelper {

    /**
     * Holds only the most recent snackbar. A newer call replaces it, so dismissCurrent cannot
     * reach one shown earlier.
     */
    private static Snackbar currentSnackbar;

    public static void show(View view, String message) {
        make(view, message, null, null, Snackbar.LENGTH_SHORT);
    }

    public static void show(View view, String message, String action, View.OnClickListener listener) {
        make(view, message, action, listener, Snackbar.LENGTH_LONG);
    }

    public static void showMessage(View view, String message) {
        make(view, message, null, null, Snackbar.LENGTH_SHORT);
    }

    public static void showMessage(View view, String message, String action, View.OnClickListener listener) {
        make(view, message, action, listener, Snackbar.LENGTH_LONG);
    }

    public static void showSnackbar(View view, String message) {
        make(view, message, null, null, Snackbar.LENGTH_SHORT);
    }

    public static void showSnackbar(View view, String message, String action, View.OnClickListener listener) {
        make(view, message, action, listener, Snackbar.LENGTH_LONG);
    }

    public static void showSnackbarWithAction(View view, String message, String action, View.OnClickListener listener) {
        make(view, message, action, listener, Snackbar.LENGTH_INDEFINITE);
    }

    public static void showActionSnackbar(View view, String message, String action, View.OnClickListener listener) {
        make(view, message, action, listener, Snackbar.LENGTH_INDEFINITE);
    }

    /**
     * The only method that returns the snackbar, which lets the caller change it or dismiss it;
     * the result is null when view is null.
     */
    public static Snackbar showWithDuration(ViewGroup view, String message, int duration) {
        return make(view, message, null, null, duration);
    }

    public static void dismiss() {
        dismissCurrent();
    }

    public static void dismissCurrent() {
        if (currentSnackbar != null) {
            currentSnackbar.dismiss();
            // Clearing the reference makes a second dismiss call do nothing.
            currentSnackbar = null;
        }
    }

    /**
     * Nothing is shown without a view to attach to; the result is then null.
     */
    private static Snackbar make(View view, String message, String action, View.OnClickListener listener, int duration) {
        if (view == null) {
            return null;
        }
        // A null message is shown as empty text rather than passed to Snackbar.make.
        Snackbar snackbar = Snackbar.make(view, message == null ? "" : message, duration);
        if (action != null) {
            // Without a listener an empty one is attached, so the action button still appears and
            // tapping it only closes the snackbar.
            snackbar.setAction(action, listener != null ? listener : new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The snackbar closes itself when its action is tapped.
                }
            });
        }
        snackbar.show();
        // The snackbar is remembered after show, so it replaces the previous one even when both
        // are still on screen.
        currentSnackbar = snackbar;
        return snackbar;
    }
}
