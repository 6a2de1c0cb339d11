package com.rentebex.listeners;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Listener that can be set to a recycler view so that it hides the controls when it
 * scrolls down and shows them back when it scrolls up or reaches the first item.
 *
 * This is a generic listener and can be used to modify any view. Takes into account the
 * state of {@link #controlsVisible} to handle it's visibility.
 */

public abstract class HideOnScrollListener extends RecyclerView.OnScrollListener {

    /**
     * Pixels of scroll that must build up in one direction before the controls hide or show.
     */
    private static final int HIDE_THRESHOLD = 20;

    // item scrolled distance
    private int scrolledDistance = 0;

    // flag to maintain the hiding/showing state of the controls
    private boolean controlsVisible = true;

    /**
     * Listens and manipulates the given property/ies in this case {@link #controlsVisible}.
     * Manipulates only when user scrolls above the set threshold mentioned above.
     *
     * hides the controls if user scrolls down.
     * shows the controls if user scrolls up.
     *
     * resets the {@link #scrolledDistance} whenever, it's reached above the set threshold.
     */
    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        // Assumes the recycler uses a LinearLayoutManager; any other layout manager makes this
        // cast throw ClassCastException.
        int firstVisibleItem = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
        // Reaching the first item always brings the controls back, however far the scroll ran.
        if (firstVisibleItem == 0) {
            if (!controlsVisible) {
                onShow();
                controlsVisible = true;
            }
        } else {
            // Hides only after more than 20 px of downward travel while shown, e.g. scrolls of 15
            // then 10 give 25 and hide on the next callback.
            if (scrolledDistance > HIDE_THRESHOLD && controlsVisible) {
                onHide();
                controlsVisible = false;
                scrolledDistance = 0;
            } else if (scrolledDistance < -HIDE_THRESHOLD && !controlsVisible) {
                onShow();
                controlsVisible = true;
                scrolledDistance = 0;
            }
        }

        // Distance grows only in the direction that would flip the state, so small scrolls back
        // and forth never add up to a toggle.
        if ((controlsVisible && dy > 0) || (!controlsVisible && dy < 0)) {
            scrolledDistance += dy;
        }
    }

    // Show the controls
    public abstract void onShow();

    // Hide the controls
    public abstract void onHide();
}
