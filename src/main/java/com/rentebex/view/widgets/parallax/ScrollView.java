/*
 * Tracks the direction and drag state of a touch-driven scroll and forwards them to one optional
 * ScrollViewCallbacks. A finger down, seen in either onInterceptTouchEvent or onTouchEvent, resets
 * the state and reports a down once. Each scroll change updates the direction and reports the
 * position with the first-scroll and dragging flags. An up or cancel reaching onTouchEvent reports
 * the last direction and resets it to STOP.
 */
package com.rentebex.view.widgets.parallax;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ScrollView that reports its scroll position and touch events to a {@link ScrollViewCallbacks}.
 */
public class ScrollView extends android.widget.ScrollView {

    private ScrollViewCallbacks callbacks;
    private boolean dragging;
    private boolean firstScroll;
    private int prevScrollY;
    private ScrollState scrollState = ScrollState.STOP;

    public ScrollView(Context context) {
        super(context);
    }

    public ScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setScrollViewCallbacks(ScrollViewCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Equal positions leave the direction unchanged, so a change that does not move vertically
        // keeps the earlier UP or DOWN.
        if (t < prevScrollY) {
            scrollState = ScrollState.UP;
        } else if (t > prevScrollY) {
            scrollState = ScrollState.DOWN;
        }
        prevScrollY = t;
        if (callbacks != null) {
            callbacks.onScrollChanged(t, firstScroll, dragging);
        }
        // Cleared after the report, so only the first change after onDown carries firstScroll
        // true.
        firstScroll = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            onDown();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP
                || ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            // An up seen here only clears dragging; the up-or-cancel report comes from
            // onTouchEvent alone.
            dragging = false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onDown();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                if (callbacks != null) {
                    callbacks.onUpOrCancelMotionEvent(scrollState);
                }
                // Reset after reporting, so the next touch starts from STOP even if it never
                // scrolls.
                scrollState = ScrollState.STOP;
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void onDown() {
        // A down seen first by onInterceptTouchEvent is not reported again by onTouchEvent.
        if (dragging) {
            return;
        }
        dragging = true;
        firstScroll = true;
        scrollState = ScrollState.STOP;
        if (callbacks != null) {
            callbacks.onDownMotionEvent();
        }
    }
}
