/*
 * Keeps single-line text within the view's width by measuring it with a copy of the paint and
 * lowering the size one pixel at a time from the size read at construction. Text changes refit at
 * the current width, and width changes refit at the new width; height changes cause no refit.
 */
package com.rentebex.view.widgets.textview;

import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;

/**
 * Single-line text that shrinks its text size, down to a third of the size set in the layout,
 * until the text fits the width it is given.
 */
public class AutoResizeTextView extends CustomTextView {

    private float maxTextSize;

    public AutoResizeTextView(Context context) {
        this(context, null);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Read once, so later setTextSize calls, including those fitText makes, never raise the
        // ceiling.
        maxTextSize = getTextSize();
        setSingleLine(true);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        fitText(getWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw) {
            fitText(w);
        }
    }

    private void fitText(int viewWidth) {
        // Called from the super constructor before maxTextSize is set, and before layout.
        if (maxTextSize <= 0 || viewWidth <= 0) {
            return;
        }
        int available = viewWidth - getCompoundPaddingLeft() - getCompoundPaddingRight();
        String text = getText().toString();
        // A copy, so trial sizes do not touch the view's own paint before the final setTextSize.
        TextPaint paint = new TextPaint(getPaint());
        float size = maxTextSize;
        float minSize = maxTextSize / 3;
        paint.setTextSize(size);
        // Stops at the first size that fits, or at the floor even if the text is still too wide;
        // with a maximum of 45 px it goes no lower than 15 px.
        while (size > minSize && paint.measureText(text) > available) {
            size -= 1;
            paint.setTextSize(size);
        }
        // PX unit because size comes from getTextSize, which is in pixels.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }
}
