/*
 * The three directions that ScrollView records during a touch and reports when it ends.
 */
package com.rentebex.view.widgets.parallax;

/**
 * Direction of the last scroll when a touch ends: STOP when it did not move.
 */
public enum ScrollState {
    STOP,
    UP,
    DOWN
}
