/*
 * Single item-change callback taking int i, a can-select flag and an int from value.
 */
package com.rentebex.listeners;

public interface IntBooleanIntListener {
    void onItemChanged(int i, boolean canSelect, int from);
}
