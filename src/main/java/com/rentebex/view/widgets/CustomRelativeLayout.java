package com.rentebex.view.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/*
 * This class is used to intercept the click events on the views it contains.
 */

public class CustomRelativeLayout extends RelativeLayout {

    // Setting to false will prevent touches from being intercepted and thus allow its children to capture touch events themselves
    private boolean interceptTouches = false;

    public CustomRelativeLayout(Context context) {
        super(context);
    }

    public CustomRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true sends every touch to this layout's own handlers and none reach the
        // children.
        return interceptTouches;
    }

    /**
     * Can be toggled at runtime to block or allow touches on the children.
     */
    public void setInterceptTouches(boolean interceptTouches) {
        this.interceptTouches = interceptTouches;
    }
}
