/*
 * An EditText that accepts at most six characters and paints its own frame. It draws six stroked
 * rectangles across the padded width, separated by fixed gaps, and places each character centred
 * in its box. The constructor removes the background and cursor so only the boxes and digits show.
 */
package com.rentebex.view.edittext;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.widget.EditText;

import com.rentebex.utils.DeviceUtils;

/**
 * Six-digit code field drawn as six bordered boxes, one digit centred in each. The box border
 * colour is set with setLineColor.
 */
@SuppressLint("AppCompatCustomView")
public class BoxesBorderEditText extends EditText {

    /**
     * Also used as the LengthFilter limit, so the text can never outgrow the boxes.
     */
    private static final int BOX_COUNT = 6;

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float boxSpacing;

    public BoxesBorderEditText(Context context) {
        this(context, null);
    }

    public BoxesBorderEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public BoxesBorderEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The gap between boxes is 8dp and the stroke is 1dp, both converted to pixels for this
        // display.
        boxSpacing = DeviceUtils.dpToPixelsWithContext(context, 8);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(DeviceUtils.dpToPixelsWithContext(context, 1));
        linePaint.setColor(Color.GRAY);
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(BOX_COUNT)});
        setCursorVisible(false);
        setBackground(null);
    }

    public void setLineColor(int color) {
        linePaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The digits are drawn here instead of by the EditText.
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        // Example: a content width of 320px with a 16px gap gives (320 - 16*5) / 6 = 40px per box.
        // Box 2 then starts at paddingLeft + 2*(40 + 16) = paddingLeft + 112.
        float boxWidth = (width - boxSpacing * (BOX_COUNT - 1)) / BOX_COUNT;
        float top = getPaddingTop();
        float bottom = getHeight() - getPaddingBottom();
        CharSequence text = getText();
        Paint textPaint = getPaint();
        textPaint.setColor(getCurrentTextColor());
        // Centres the glyphs vertically. With top 0, bottom 100, ascent -30 and descent 10,
        // baseline = 50 - (-20)/2 = 60.
        float baseline = (top + bottom) / 2 - (textPaint.descent() + textPaint.ascent()) / 2;
        for (int i = 0; i < BOX_COUNT; i++) {
            float left = getPaddingLeft() + i * (boxWidth + boxSpacing);
            canvas.drawRect(left, top, left + boxWidth, bottom, linePaint);
            // Boxes past the text length are drawn empty, so "12" shows two filled boxes and four
            // blank ones.
            if (i < text.length()) {
                String digit = String.valueOf(text.charAt(i));
                canvas.drawText(digit, left + (boxWidth - textPaint.measureText(digit)) / 2, baseline, textPaint);
            }
        }
    }
}
