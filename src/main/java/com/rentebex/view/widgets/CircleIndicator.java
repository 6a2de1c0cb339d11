package com.rentebex.view.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rentebex.R;
import com.rentebex.listeners.HideOnScrollListener;
import com.rentebex.utils.DeviceUtils;

/**
 * This is a circle indicator which follows the items of a {@link RecyclerView}
 */
public class CircleIndicator extends LinearLayout {

    private final Context mContext;
    private RecyclerView mRecyclerView; // RecyclerView the indicator follows
    private int mSize;
    private int indicatorSpacing; // size of the gaps between indicators in pixels
    private int indicatorDrawable;
    private int mCount;
    /**
     * -1 means nothing has been recorded yet, so the first valid scroll position is always
     * applied.
     */
    private int selectedIndex = -1;

    private HideOnScrollListener scrollListener = new HideOnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Assumes the RecyclerView uses a LinearLayoutManager. Any other layout manager throws
            // ClassCastException here.
            final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            final int position = layoutManager.findFirstCompletelyVisibleItemPosition();
            // While no item is completely visible (for example mid-swipe), the position is -1.
            // Skipping it keeps the last indicator selected. The equality check avoids re-walking
            // the children on every scroll pixel.
            if (position >= 0 && selectedIndex != position) {
                selectedIndex = position;
                setIndicatorAsSelected(position);
            }
        }

        @Override
        public void onHide() {

        }

        @Override
        public void onShow() {

        }
    };


    /**
     * This constructor reads no attributes. Size, spacing and drawable stay 0, so indicators would
     * be invisible.
     */
    public CircleIndicator(Context context) {
        super(context);
        this.mContext = context;
    }

    public CircleIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
        final TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CircleIndicator, defStyle, 0);

        // The indices must match the R.styleable.CircleIndicator array. Size and spacing default
        // to 15 dp.
        indicatorDrawable = array.getResourceId(0, 0);
        mSize = array.getInt(1, 15);
        indicatorSpacing = array.getInt(2, 15);

        // Example: a size of 15 becomes 13 dp on ldpi, 14 on mdpi and 15 above, before being
        // converted to pixels.
        mSize = DeviceUtils.dpToPixelsLegacy(adjustForDensity(mSize));
        indicatorSpacing = DeviceUtils.dpToPixelsLegacy(adjustForDensity(indicatorSpacing));
        array.recycle();
    }

    /**
     * Creates the indicators for the items of the recyclerview and follows its scrolling
     */
    public void setRecyclerView(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
        // An adapter must already be set. The count is read once, so later adapter changes are not
        // reflected until this is called again.
        mCount = mRecyclerView.getAdapter().getItemCount();
        addIndicators();
        mRecyclerView.addOnScrollListener(scrollListener);
    }

    // create the indicator views
    private void addIndicators() {
        // return if no items
        if (mCount <= 0) {
            return;
        }

        // removes all views from the ViewGroup to recreate them for the current count
        removeAllViews();

        // adds indicators based on the number of Count
        for (int i = 0; i < mCount; i++) {
            addView(createIndicatorView(i));
        }
    }


    private void setIndicatorAsSelected(int index) {
        for (int i = 0; i < getChildCount(); i++) {
            final View childAt = getChildAt(i);
            // Exactly one child is selected. An index beyond the child count selects none.
            childAt.setSelected(i == index);
        }
    }

    public View createIndicatorView(int position) {
        // create a new indicator
        final View indicator = new View(mContext);

        // create a new indicator style for this indicator
        LinearLayout.LayoutParams params = new LayoutParams(mSize, mSize);
        // Spacing is a left margin on every indicator but the first, so gaps fall only between
        // dots. Example: 3 dots of 10 px with 5 px spacing take 40 px.
        int margin = position != 0 ? indicatorSpacing : 0;
        params.setMargins(margin, 0, 0, 0);
        indicator.setLayoutParams(params);
        indicator.setBackgroundResource(indicatorDrawable);
        // make first indicator active
        indicator.setSelected(position == 0);

        return indicator;
    }

    /**
     * Shrinks small dp sizes on low-density screens: by 2 at ldpi or below, by 1 up to mdpi.
     */
    public int adjustForDensity(int size) {
        int density = mContext.getResources().getDisplayMetrics().densityDpi;
        if (density <= DisplayMetrics.DENSITY_LOW) {
            return size - 2;
        } else if (density <= DisplayMetrics.DENSITY_MEDIUM) {
            return size - 1;
        } else {
            return size;
        }
    }
}
