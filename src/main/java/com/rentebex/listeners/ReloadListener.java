/*
 * Single parameterless callback requesting a reload.
 */
package com.rentebex.listeners;

public interface ReloadListener {
    void onReload();
}
