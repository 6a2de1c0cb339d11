package com.rentebex.view.widgets.radioview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

/**
 * A square radio button. Implemented by overriding {@link #onMeasure(int, int)} so that the
 * measured height always equals the measured width.
 */
public class CircleRadioButton extends RadioButton {
    public CircleRadioButton(Context context) {
        super(context);
    }

    public CircleRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The superclass measures first so getMeasuredWidth is valid. The height spec is then ignored
     * and the height forced to the width, so a 48 px wide button measures 48x48.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        setMeasuredDimension(width, width);
    }
}
