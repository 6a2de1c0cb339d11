package com.rentebex.view.decoration;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.DimenRes;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Divider drawn after each RecyclerView row item.
 * Useful when spacing between rows is desired even in case of a <i>custom</i> row height (i.e.
 * not a fixed height for each row).
 */
public class DividerDecoration extends RecyclerView.ItemDecoration {

    /* Height of divider */
    private int mHeight;

    /* Padding applied to the left and right edges of divider */
    private int leftMargin;
    private int rightMargin;

    /* Paint for drawing divider */
    private Paint mPaint;

    /**
     * Hide public constructor, instead instantiate instances of this class via {@link Builder}
     */
    private DividerDecoration(int height, int leftMargin, int rightMargin, int color) {
        mHeight = height;
        this.leftMargin = leftMargin;
        this.rightMargin = rightMargin;

        mPaint = new Paint();
        mPaint.setColor(color);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left;
        int top;
        int right;
        int bottom;

        // Drawn in onDrawOver, after the children, so each line lands in the gap that
        // getItemOffsets reserves below the row. For example, a child bottom of 200 with mHeight 2
        // fills 200 to 202.
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; ++i) {
            View v = parent.getChildAt(i);

            top = v.getBottom();
            bottom = top + mHeight;

            // The margins inset both ends. A child spanning 0 to 1080 with 16 px margins gives a
            // line from 16 to 1064.
            left = v.getLeft() + leftMargin;
            right = v.getRight() - rightMargin;

            c.save();
            c.drawRect(left, top, right, bottom, mPaint);
            c.restore();
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The adapter must be set. Only the last adapter item gets no bottom space.
        if (parent.getChildAdapterPosition(view) == (parent.getAdapter().getItemCount() - 1)) {
            /* Do not apply offset to last item in list */
            outRect.setEmpty();
        } else {
            outRect.set(0, 0, 0, mHeight);
        }
    }

    public static class Builder {
        private Resources mResources;

        private int mHeight;

        private int leftMargin;
        private int rightMargin;

        private int color;

        public Builder(Context context) {
            mResources = context.getResources();

            /* Minimum sized default black line, separating each row */
            mHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 1, mResources.getDisplayMetrics());
            leftMargin = 0;
            rightMargin = 0;
            color = Color.BLACK;
        }

        /**
         * Divider height specified as Dimension resource
         */
        public Builder setHeightRes(@DimenRes int res) {
            mHeight = mResources.getDimensionPixelSize(res);
            return this;
        }

        /**
         * Applies the same dimension to both the left and the right margin.
         */
        public Builder setHorizontalMarginRes(@DimenRes int res) {
            setLeftMarginRes(res);
            setRightMarginRes(res);

            return this;
        }

        public Builder setLeftMarginRes(@DimenRes int res) {
            leftMargin = mResources.getDimensionPixelSize(res);
            return this;
        }

        public Builder setRightMarginRes(@DimenRes int res) {
            rightMargin = mResources.getDimensionPixelSize(res);
            return this;
        }

        public Builder setColorRes(@ColorRes int res) {
            setColor(mResources.getColor(res));
            return this;
        }

        public Builder setColor(@ColorInt int color) {
            this.color = color;
            return this;

        }

        public DividerDecoration build() {
            return new DividerDecoration(mHeight, leftMargin, rightMargin, color);
        }
    }
}
