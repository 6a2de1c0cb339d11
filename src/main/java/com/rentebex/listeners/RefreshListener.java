/*
 * Single parameterless callback requesting a refresh.
 */
package com.rentebex.listeners;

public interface RefreshListener {
    void onRefresh();
}
