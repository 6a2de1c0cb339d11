/*
 * Single parameterless callback for a press on the navigation back icon.
 */
package com.rentebex.listeners;

public interface NavigationBackListener {
    void onNavigationBackIconPressed();
}
