/*
 * Receives the events ScrollView reports for one touch: a down, then scroll changes, then an up or
 * cancel.
 */
package com.rentebex.view.widgets.parallax;

/**
 * Scroll events of {@link ScrollView}.
 */
public interface ScrollViewCallbacks {

    /**
     * firstScroll is true for the first move after a finger goes down; dragging is true while
     * the finger is on the screen.
     */
    void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging);

    void onDownMotionEvent();

    /**
     * scrollState is the last direction seen during the touch, or STOP if the view did not move.
     */
    void onUpOrCancelMotionEvent(ScrollState scrollState);
}
