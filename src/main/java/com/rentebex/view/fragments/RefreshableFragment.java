/*
 * A contract only: implementers hold the flag and decide when reloading happens.
 */
package com.rentebex.view.fragments;

/**
 * A tab fragment that can be told to reload its data the next time it is shown.
 */
public interface RefreshableFragment {
    void setNeedsRefresh(boolean needsRefresh);
}
