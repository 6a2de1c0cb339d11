/*
 * A RecyclerView that, each time scrolling comes to rest, compares the first two visible rows,
 * picks the one showing more pixels on screen and calls bf(autoPlay) on the f object tagged on
 * that row's view, after calling pause() on the previously started one. The screen size is read
 * once at construction and used later for the pixel estimates. The play logic casts the layout
 * manager to LinearLayoutManager, so one of that type must be set before scrolling. stop() pauses
 * and forgets the current object, so the next idle scroll can start it again.
 */
package com.clevertap.android.sdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

@SuppressLint("ViewConstructor")
public class MediaRecyclerView extends RecyclerView {

    /**
     * Adapter position chosen by the last playMostVisibleItem run; it is updated even when nothing
     * ends up started.
     */
    int playPosition;
    /**
     * Last object started; compared by identity so the same row is not restarted, and null after
     * stop().
     */
    private f currentPlayer;
    private int screenWidth = 0;
    private int screenHeight = 0;
    private boolean autoPlay = true;

    MediaRecyclerView(Context context) {
        super(context);
        initialize();
    }

    private void initialize() {

        WindowManager windowmanager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = windowmanager.getDefaultDisplay();

        Point point = new Point();
        // Captured once, so screenHeight does not follow later rotation or resizing.
        display.getSize(point);
        screenWidth = point.x;
        screenHeight = point.y;

        this.addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Choosing only on idle means one decision per scroll or fling instead of one per
                // frame in onScrolled.
                if (newState == SCROLL_STATE_IDLE) {
                    playMostVisibleItem();
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    void setAutoPlay(f player, boolean autoPlay) {
        // Only read when an item is next started, so an item already started is not affected.
        this.autoPlay = autoPlay;
    }

    void stop() {
        if (currentPlayer != null) {
            currentPlayer.pause();
            currentPlayer = null;
        }
    }

    void playMostVisibleItem() {

        int firstVisiblePosition = ((LinearLayoutManager) getLayoutManager()).findFirstVisibleItemPosition();
        int lastVisiblePosition = ((LinearLayoutManager) getLayoutManager()).findLastVisibleItemPosition();
        // Limits the comparison to the first two visible rows; e.g. with rows 3 to 6 visible, last
        // becomes 4 and rows 3 and 4 are compared.
        if ((lastVisiblePosition - firstVisiblePosition) > 1) {
            lastVisiblePosition = firstVisiblePosition + 1;
        }

        // Negative positions (RecyclerView.NO_POSITION) mean nothing is laid out.
        if (firstVisiblePosition < 0 || lastVisiblePosition < 0)
            return;

        // Get the most or fully visible player


        if (firstVisiblePosition != lastVisiblePosition) {
            int firstViewVisibility = getVisiblePixels(firstVisiblePosition);
            int secondViewVisibility = getVisiblePixels(lastVisiblePosition);

            // On a tie the later row wins.
            playPosition = firstViewVisibility > secondViewVisibility ?
                    firstVisiblePosition : lastVisiblePosition;

        } else {
            playPosition = firstVisiblePosition;
        }

        // getChildAt takes a child index, not an adapter position; e.g. playPosition 4 with first
        // visible 3 gives child 1.
        View currentView = getChildAt(playPosition - ((LinearLayoutManager) getLayoutManager()).findFirstVisibleItemPosition());
        if (currentView == null)
            return;

        // The row's tag must be an f or null; any other tag type throws ClassCastException here.
        final f visibleView = (f) currentView.getTag();

        if (visibleView == null)
            return;

        if (visibleView == currentPlayer)
            return;

        // Pause the previously playing item.
        if (currentPlayer != null)
            currentPlayer.pause();

        // Start playback on the newly visible item
        if (visibleView.LP()) {
            // The previous object has already been paused above, even when LP() returns false and
            // nothing new starts.
            visibleView.bf(autoPlay);
            currentPlayer = visibleView;
        }
    }

    /**
     * Estimates visible height from the window location: a row whose top is above the window gives
     * height plus the negative top (top -100, height 400 gives 300), otherwise screenHeight minus
     * top (top 1500 on a 1920 screen gives 420), which can exceed the row's own height.
     */
    private int getVisiblePixels(int position) {

        View childView = getChildAt(position - ((LinearLayoutManager) getLayoutManager()).findFirstVisibleItemPosition());

        if (childView == null) return 0;

        int[] topAndBottom = new int[2];
        childView.getLocationInWindow(topAndBottom);
        int visiblePixels;
        if (topAndBottom[1] < 0) {
            visiblePixels = topAndBottom[1] + childView.getHeight();
        } else {
            visiblePixels = screenHeight - topAndBottom[1];
        }
        return visiblePixels;
    }
}
