/*
 * Single callback reporting a toggle as a boolean plus an int from value.
 */
package com.rentebex.listeners;

public interface BooleanIntListener {
    void onToggled(boolean showView, int from);
}
