/*
 * Wraps an inflated layout holding two radio buttons, one for a day and one for a date, so the
 * pair acts as a single radio option. A click on the inflated view checks both buttons and tells
 * the listener, while setChecked lets the owner move both buttons together in either direction.
 */
package com.rentebex.view.widgets.radioview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.rentebex.R;
import com.rentebex.utils.FontManager;

public class TheatreShowtimeRadioButton extends LinearLayout implements View.OnClickListener {


    private RadioButton dayButton, dateButton;
    private final Context mContext;
    private View view;
    private OnCheckChangedListener checkChangedListener;

    public TheatreShowtimeRadioButton(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.mContext = context;
        setAttributes(attributeSet);

    }

    public TheatreShowtimeRadioButton(Context context) {
        super(context);
        this.mContext = context;
        setAttributes(null);
    }

    private void setAttributes(AttributeSet attrs) {

        // Inflated with no parent, so layout_ attributes on the layout's root are not applied
        // before addView.
        view = View.inflate(mContext, R.layout.custom_radio_button_mtd, null);
        dayButton = (RadioButton) view.findViewById(R.id.radio_button1);
        dateButton = (RadioButton) view.findViewById(R.id.radio_button2);
        view.setOnClickListener(this);

        // Any checked-change listeners the inflated buttons carry are removed.
        dayButton.setOnCheckedChangeListener(null);
        dateButton.setOnCheckedChangeListener(null);

        dayButton.setTypeface(FontManager.robotoMedium);
        dateButton.setTypeface(FontManager.robotoBold);

        addView(view);
    }

    public View getView() {
        return view;
    }

    @Override
    public void onClick(View v) {
        // A click on an already checked option is ignored, so a click can only check, never
        // uncheck, and the listener is always told true.
        if (dayButton.isChecked()) {
            return;
        } else {
            dayButton.setChecked(true);
            dateButton.setChecked(true);
            if (checkChangedListener != null) {
                checkChangedListener.onItemChecked(this, true);
            }
        }
    }

    public void setTextDay(String day) {
        dayButton.setText(day);
    }

    public void setTextDate(String date) {
        dateButton.setText(date);
    }

    public void setChecked(boolean isChecked) {
        dayButton.setChecked(isChecked);
        dateButton.setChecked(isChecked);
    }

    public void setOnCheckChangedListener(OnCheckChangedListener listener) {
        this.checkChangedListener = listener;
    }

    public interface OnCheckChangedListener {
        void onItemChecked(TheatreShowtimeRadioButton group, boolean isChecked);
    }

}
