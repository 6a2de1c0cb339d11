/*
 * Shows category filter tags as a horizontally scrolling row of radio buttons and reports the
 * tapped tag's text to a CategoryFilterTagListener. setTags rebuilds the row from the tag list and
 * checks the flagged tags. setTagsDisabled toggles all buttons at once, and getRadioGroup exposes
 * the group so callers can read or change the checked button.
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
import com.rentebex.listeners.CategoryFilterTagListener;
import com.rentebex.model.category.CategoryFilterTag;
import com.rentebex.utils.FontManager;

import java.util.ArrayList;

public class HorizontalCategoryFilterTagView extends HorizontalScrollView {

    private final RadioGroup radioGroup;
    private CategoryFilterTagListener listener;

    public HorizontalCategoryFilterTagView(Context context) {
        this(context, null);
    }

    public HorizontalCategoryFilterTagView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorizontalCategoryFilterTagView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        radioGroup = (RadioGroup) LayoutInflater.from(getContext()).inflate(R.layout.radio_group_promotion_tag, this, false);
        addView(radioGroup);

    }

    /**
     * Each button's view tag is the tag string, which the click handler casts back and passes on.
     * Checking happens after addView so the RadioGroup tracks it; if several tags are flagged,
     * only the last one stays checked. An empty list leaves an empty row.
     */
    public void setTags(ArrayList<CategoryFilterTag> dataList) {
        radioGroup.removeAllViews();
        radioGroup.requestLayout();

        for (int i = 0; i < dataList.size(); i++) {
            RadioButton button = createTagButton(dataList.get(i).getTag());
            button.setTag(dataList.get(i).getTag());
            radioGroup.addView(button);
            if (dataList.get(i).isTagSelected())
                button.setChecked(true);

            // The listener is read at click time, so it can be set before or after setTags; with
            // no listener a tap only changes the check.
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    String name = (String) view.getTag();
                    if (listener != null) {
                        listener.onCategoryFilterTagClicked(name);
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

    public void setCategoryFilterTagClickedListener(CategoryFilterTagListener listener) {
        this.listener = listener;
    }

    public RadioGroup getRadioGroup() {
        return radioGroup;
    }

    /**
     * Applies only to buttons currently in the group; buttons created by a later setTags are not
     * affected.
     */
    public void setTagsDisabled(boolean disabled) {
        for (int i = 0; i < radioGroup.getChildCount(); i++) {
            if (disabled) {
                radioGroup.getChildAt(i).setEnabled(false);
            } else {
                radioGroup.getChildAt(i).setEnabled(true);
            }
        }
    }
}
