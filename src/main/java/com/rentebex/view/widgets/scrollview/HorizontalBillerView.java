/*
 * Wraps an inflated layout in a horizontal scroll view and keeps references to its title text and
 * data container; the class itself puts no content into either.
 */
package com.rentebex.view.widgets.scrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.rentebex.R;
import com.rentebex.view.widgets.textview.CustomTextView;

public class HorizontalBillerView extends HorizontalScrollView {

    private CustomTextView titleView;
    private LinearLayout dataContainer;

    public HorizontalBillerView(Context context) {
        this(context, null);
    }

    public HorizontalBillerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorizontalBillerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Inflated without attaching, so the two inner views are looked up first, then the layout
        // is added as the single child the scroll view allows.
        final View view = LayoutInflater.from(getContext()).inflate(R.layout.horizontal_biller_view_layout, this, false);
        titleView = (CustomTextView) view.findViewById(R.id.title_horizontal_biller_view);
        dataContainer = (LinearLayout) view.findViewById(R.id.data_container_horizontal_biller_view);
        addView(view);
    }

}
