/*
 * Makes this ViewPager leave horizontal drags to any nested ViewPager inside its pages.
 */
package com.rentebex.view.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class HomeViewPager extends ViewPager {
    public HomeViewPager(Context context) {
        super(context);
    }

    public HomeViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean canScroll(View view, boolean checkV, int dx, int x, int y) {
        // Any nested ViewPager counts as scrollable, whatever its position, so the drag goes to
        // it.
        if (view != this && view instanceof ViewPager)
            return true;

        return super.canScroll(view, checkV, dx, x, y);
    }
}
