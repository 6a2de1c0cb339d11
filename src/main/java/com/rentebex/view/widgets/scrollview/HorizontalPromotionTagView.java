/*
 * Shows promotion tags as a horizontally scrolling row of radio buttons and reports the tapped
 * tag's text to a PromotionTagClickListener. setTags rebuilds the row from the tag list and checks
 * the flagged tags, and getRadioGroup exposes the group so callers can read or change the checked
 * button.
 */
package com.rentebex.view.widgets.scrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.rentebex.R;
import com.rentebex.listeners.PromotionTagClickListener;
import com.rentebex.model.promotion.PromotionTag;
import com.rentebex.utils.FontManager;

import java.util.ArrayList;

public class HorizontalPromotionTagView extends HorizontalScrollView {

    private final RadioGroup radioGroup;
    private PromotionTagClickListener listener;

    public HorizontalPromotionTagView(Context context) {
        this(context, null);
    }

    public HorizontalPromotionTagView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorizontalPromotionTagView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        radioGroup = (RadioGroup) LayoutInflater.from(getContext()).inflate(R.layout.radio_group_promotion_tag, this, false);
        addView(radioGroup);
    }

    /**
     * The tag string is both the label and the view tag that the click handler passes on. Checking
     * after addView lets the RadioGroup track the checked button, so if several tags are flagged
     * only the last stays checked.
     */
    public void setTags(ArrayList<PromotionTag> dataList) {
        radioGroup.removeAllViews();
        radioGroup.requestLayout();

        for (int i = 0; i < dataList.size(); i++) {
            RadioButton button = createTagButton(dataList.get(i).getTag());
            button.setTag(dataList.get(i).getTag());
            radioGroup.addView(button);
            if (dataList.get(i).isTagSelected())
                button.setChecked(true);

            // The listener is read at click time, so it may be set after setTags; without one a
            // tap only moves the check.
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    String name = (String) view.getTag();
                    if (listener != null) {
                        listener.onPromotionTagClicked(name);
                    }
                }
            });
        }
    }

    private RadioButton createTagButton(String item) {
        RadioButton button = (RadioButton) LayoutInflater.from(getContext()).inflate(R.layout.radio_button_promotion_tag, radioGroup, false);
        button.setTypeface(FontManager.robotoBold);
        button.setText(item);
        return button;
    }

    public void setPromotionTagClickedListener(PromotionTagClickListener promotionTagClickedListener) {
        this.listener = promotionTagClickedListener;
    }

    public RadioGroup getRadioGroup() {
        return radioGroup;
    }
}
