/*
 * Lays out a row of equal-width circle items that mark how many characters of a string have been
 * entered. The item count and spacing come from the CircleLayout styleable attributes, so items
 * are created only when the view is built with attributes. setSelected fills circles up to the
 * string's length and can briefly show the last character in its circle before marking it, using
 * delayed callbacks on a Handler. clearSelection resets all selected states.
 */
package com.rentebex.view.widgets.linearlayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.rentebex.R;
import com.rentebex.utils.DeviceUtils;
import com.rentebex.view.widgets.textview.CustomTextView;

import java.util.ArrayList;

public class CircleLayout extends LinearLayout {

    /**
     * Created only when attributes are supplied; clearSelection and setSelected need it, so
     * code-only construction leaves them without items.
     */
    private ArrayList<CircleItem> items;
    private int count;
    private Context mContext;
    private int itemMargin;

    public CircleLayout(Context context) {
        this(context, null);
    }

    public CircleLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Indices 0 and 1 address the styleable's attributes in declaration order: count defaults to 0
     * and itemMargin to 5. The weight sum equals count and each item weighs 1, so with 4 items
     * each takes a quarter of the width.
     */
    public CircleLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;

        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(
                    attrs, R.styleable.CircleLayout);
            count = a.getInt(0, 0);
            itemMargin = a.getInt(1, 5);

            setWeightSum(count);
            items = new ArrayList<>();

            for (int i = 0; i < count; i++) {
                final CircleItem circleItem = createCircleItem(i > 0);
                addView(circleItem.rootView);
                items.add(circleItem);
            }
            a.recycle();
        }
    }

    /**
     * Items after the first get a left margin of itemMargin converted from dp, so gaps appear only
     * between circles.
     */
    private CircleItem createCircleItem(boolean isSpaceAllowed) {
        CircleItem circleNumView = new CircleItem();
        View circularView = LayoutInflater.from(getContext()).inflate(R.layout.circle_layout_view, this, false);
        circleNumView.circleText = (CustomTextView) circularView.findViewById(R.id.tv_circle_view);
        circleNumView.numberText = (CustomTextView) circularView.findViewById(R.id.tv_number_circle);
        circleNumView.rootView = circularView;

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);

        if (isSpaceAllowed) {
            params.setMargins(DeviceUtils.dpToPixelsLegacy(itemMargin), 0, 0, 0);
        }

        params.weight = 1;
        params.gravity = Gravity.CENTER;
        circularView.setLayoutParams(params);

        return circleNumView;
    }

    /**
     * The last selected index is length minus 1. For "123" it is 2: circles 0 and 1 are selected,
     * and with biggerCircle circle 2 shows "3" before being selected. An empty string gives -1 and
     * clears every circle. A string longer than count selects all circles and never shows a digit.
     */
    public void setSelected(String mPin, boolean biggerCircle) {
        int lastSelected = mPin.length() - 1;
        for (int i = 0; i < count; i++) {
            if (i == lastSelected && biggerCircle) {
                showTemporaryText(items.get(lastSelected), mPin.substring(lastSelected));
                final int lastSelectedConst = lastSelected;
                // Both this 700 ms callback and the 400 ms one in showTemporaryText hide the digit
                // and select the circle. new Handler() binds to the calling thread's Looper, so
                // callers must be on a looper thread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        items.get(lastSelectedConst).getNumberText().setVisibility(GONE);
                        items.get(lastSelectedConst).getCircleText().setSelected(true);
                    }
                }, 700);
            } else {
                items.get(i).getNumberText().setVisibility(GONE);
                items.get(i).getCircleText().setSelected(i <= lastSelected);
            }
        }
    }

    private void showTemporaryText(final CircleItem item, String numberValue) {
        item.getNumberText().setText(numberValue);
        item.getNumberText().setVisibility(VISIBLE);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                item.getNumberText().setVisibility(GONE);
                item.getCircleText().setSelected(true);
            }
        }, 400);
    }

    /**
     * Pending delayed callbacks from setSelected are not cancelled, so a circle can become
     * selected again after this runs; visible digits are not hidden here.
     */
    public void clearSelection() {
        for (CircleItem item : items) {
            item.getCircleText().setSelected(false);
        }
    }

    /**
     * Holds the inflated root and the two text views of one circle.
     */
    private static class CircleItem {

        private View rootView;
        private CustomTextView numberText;
        private CustomTextView circleText;


        public CustomTextView getCircleText() {
            return circleText;
        }

        public CustomTextView getNumberText() {
            return numberText;
        }
    }


}
