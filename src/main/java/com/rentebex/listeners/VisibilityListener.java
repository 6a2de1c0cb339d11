/*
 * Paired parameterless callbacks, one for shown and one for hidden.
 */
package com.rentebex.listeners;

public interface VisibilityListener {
    void onShown();

    void onHidden();
}
