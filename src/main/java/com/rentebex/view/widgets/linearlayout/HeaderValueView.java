/*
 * Stacks two text views, a header and a value, inside this LinearLayout, built entirely from XML
 * attributes. init reads the text, colors, text sizes and spacing from the HeaderValueView
 * styleable, creates both views, and adds a gap before the value. The gap is a top margin in a
 * vertical layout and a left margin otherwise. The getters expose the two text views so callers
 * can change them later.
 */
package com.rentebex.view.widgets.linearlayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.rentebex.R;
import com.rentebex.utils.DeviceUtils;
import com.rentebex.view.widgets.textview.CustomTextView;

public class HeaderValueView extends LinearLayout {

    private CustomTextView tvHeader;
    private CustomTextView tvValue;
    private String headerText;
    private String valueText;
    private int headerTextSize;
    private int headerColor;
    private int valueColor;
    private int valueTextSize;
    private int spacing;
    private Context mContext;

    public HeaderValueView(Context context) {
        this(context, null);
    }

    public HeaderValueView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HeaderValueView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init(attrs);
    }

    /**
     * Children are only created when attributes are present. A view built in code has no children,
     * and both getters return null.
     */
    private void init(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.HeaderValueView);

            // The numeric indexes follow the order of the entries in the HeaderValueView
            // styleable. Text sizes default to 12, colors to 0, and spacing to 0.
            headerText = a.getString(0);
            valueText = a.getString(4);
            headerTextSize = a.getInt(2, 12);
            headerColor = a.getColor(1, 0);
            valueColor = a.getColor(5, 0);
            valueTextSize = a.getInt(6, 12);
            spacing = a.getInt(3, 0);

            tvHeader = createTextView(headerText, headerColor, headerTextSize);
            tvValue = createTextView(valueText, valueColor, valueTextSize);

            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

            // The orientation attribute has already been applied by the LinearLayout constructor,
            // so an XML-declared vertical orientation is seen here.
            if (this.getOrientation() == VERTICAL) {
                // set margin to top
                params.setMargins(0, DeviceUtils.spToPx(spacing), 0, 0);
            } else {
                // set margin to left
                params.setMargins(DeviceUtils.spToPx(spacing), 0, 0, 0);
            }

            tvValue.setLayoutParams(params);

            addView(tvHeader);
            addView(tvValue);

            a.recycle();
        }
    }

    private CustomTextView createTextView(String text, int color, int textSize) {
        CustomTextView customTextView = new CustomTextView(mContext);
        customTextView.setText(text);
        customTextView.setTextColor(color);
        // setTextSize(float) interprets the number in sp, so the attribute's 12 means 12sp.
        customTextView.setTextSize(textSize);
        return customTextView;
    }

    public CustomTextView getTvHeader() {
        return tvHeader;
    }

    public CustomTextView getTvValue() {
        return tvValue;
    }
}
