/*
 * Hosts an inflated layout inside a horizontal scroll view and acts as a click listener that
 * forwards the tapped view's tag, as an Inquiry, to an InquiryStoryListener. The class adds
 * nothing to the container itself, so clicks arrive only from views that register this view as
 * their listener.
 */
package com.rentebex.view.widgets.scrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.rentebex.R;
import com.rentebex.controller.inquiry.InquiryCache;
import com.rentebex.model.inquiry.Inquiry;

public class HorizontalInquiryStoryView extends HorizontalScrollView implements View.OnClickListener {

    private LinearLayout container;

    public HorizontalInquiryStoryView(Context context) {
        this(context, null);
    }

    public HorizontalInquiryStoryView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorizontalInquiryStoryView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        final View view = LayoutInflater.from(getContext()).inflate(R.layout.horizontal_inquiry_story_view_layout, this, false);
        container = (LinearLayout) view.findViewById(R.id.ll_inquiry_story_container_main);
        addView(view);
    }

    /**
     * Obtained when the instance is created; field initializers like this run right after the
     * superclass constructor returns, before the rest of the constructor body.
     */
    private InquiryCache controller = InquiryCache.getInstance();
    private InquiryStoryListener listener;

    @Override
    public void onClick(View v) {
        // Does nothing without a listener; the clicked view's tag must be an Inquiry.
        if (listener != null) {
            listener.onInquiryStoryClicked((Inquiry) v.getTag());
        }
    }

    /**
     * Can be replaced or cleared at any time, because onClick reads the field on each tap.
     */
    public void setInquiryStoryListener(InquiryStoryListener listener) {
        this.listener = listener;
    }

    public static interface InquiryStoryListener {
        void onInquiryStoryClicked(Inquiry inquiry);
    }

}
