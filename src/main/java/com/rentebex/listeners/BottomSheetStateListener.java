/*
 * Single callback receiving a bottom sheet's new state as an int.
 */
package com.rentebex.listeners;

public interface BottomSheetStateListener {
    void onBottomSheetStateChanged(int newState);
}
