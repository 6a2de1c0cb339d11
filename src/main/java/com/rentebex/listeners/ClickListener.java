/*
 * Single parameterless callback named for a page becoming visible.
 */
package com.rentebex.listeners;

public interface ClickListener {
    void onPageVisible();
}
