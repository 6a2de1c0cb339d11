/*
 * Builds one titled group of payment channels: a title text view is always child 0, followed by
 * one PaymentChannelView per channel of the given Section. setData must be called after
 * construction. It routes a channel choice back to the host activity, which must implement
 * OnChannelSelectedListener because it is cast to that type. A channel view that reports itself as
 * a duplicate is removed, and once only the title remains the whole section hides itself.
 */
package com.rentebex.view.payment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.rentebex.R;
import com.rentebex.model.payment.firebase.Channel;
import com.rentebex.model.payment.firebase.Section;
import com.rentebex.view.activity.payment.BasePaymentSelectionActivity;
import com.rentebex.view.widgets.textview.CustomTextView;

public class PaymentSectionView extends LinearLayout {

    private CustomTextView titleView;
    private BasePaymentSelectionActivity activity;
    private Section section;
    private OnChannelSelectedListener listener;

    public PaymentSectionView(Context context) {
        this(context, null, 0);
    }

    public PaymentSectionView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PaymentSectionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        final LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflated with attachToRoot false, so the layout's root comes back as the text view and
        // is then added explicitly as child 0.
        titleView = (CustomTextView) inflater.inflate(R.layout.payment_section_view, this, false);
        setOrientation(VERTICAL);
        addView(titleView);
    }

    public void setData(BasePaymentSelectionActivity activity, Section section) {
        this.activity = activity;
        this.section = section;
        // Throws ClassCastException if the activity does not implement OnChannelSelectedListener.
        listener = (OnChannelSelectedListener) activity;

        titleView.setText(section.getName());
        if (this.section.getChannels().size() > 0) {
            addChannelViews();
        } else {
            // A section with no channels is hidden instead of showing a lone title.
            setVisibility(GONE);
        }
    }

    private void addChannelViews() {
        for (final Channel channel : section.getChannels()) {
            PaymentChannelView view = new PaymentChannelView(getContext());
            view.setData(activity, channel, new PaymentChannelView.PaymentChannelListener() {
                @Override
                public void onPaymentChannelSelected(Channel channel) {
                    // Pairs the owning section with the channel so the activity knows which group
                    // the choice came from.
                    listener.onChannelSelected(section, channel);
                }

                @Override
                public void onDuplicateChannel(PaymentChannelView view, Channel channel) {
                    PaymentSectionView.this.removeView(view);
                    if (hasAtMostOneChild()) {
                        setVisibility(GONE);
                    }
                }
            });
            addView(view);
        }
    }

    private boolean hasAtMostOneChild() {
        // Child 0 is the title, so a count of 1 means every channel view has been removed.
        return getChildCount() <= 1;
    }

    public interface OnChannelSelectedListener {
        void onChannelSelected(Section section, Channel channel);
    }
}
