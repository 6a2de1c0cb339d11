/*
 * Single callback receiving a bound view and its linked view as a pair.
 */
package com.rentebex.listeners;

import android.view.View;

public interface TransitionListener {
    void onViewsPaired(View boundView, View linkedView);
}
