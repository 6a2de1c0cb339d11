/*
 * Builds a row of repeated image views, such as a dashed line, whose image and rotation come from
 * the LineLayout styleable attributes; addLineViews appends enough copies to cover a given pixel
 * width.
 */
package com.rentebex.view.widgets.linearlayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.rentebex.R;

public class LineLayout extends LinearLayout {

    private int imageResId;
    private int rotation;
    private View lastView;

    public LineLayout(Context context) {
        super(context);
        init(null);
    }

    public LineLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public LineLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.LineLayout);
            // Attributes are read by position 0 and 1 within R.styleable.LineLayout; without an
            // AttributeSet both stay 0, so the images get no resource and no rotation.
            imageResId = typedArray.getResourceId(0, 0);
            rotation = typedArray.getInt(1, 0);
            typedArray.recycle();
        }
    }

    public void addLineViews(int widthPx) {
        int count = 0;
        // Each pass adds 40 to count, so the number of images is widthPx/40 rounded up: 100 px
        // gives passes at 0, 40 and 80, three images. Repeated calls append more images rather
        // than replacing them.
        while (count < widthPx) {
            addView(getTextView());
            count += 20;
            count += 20;
        }
    }

    private ImageView getTextView() {
        ImageView imageView = new ImageView(getContext());
        imageView.setImageResource(imageResId);

        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 13, 0, 13);
        imageView.setLayoutParams(layoutParams);
        imageView.setRotation(rotation);
        imageView.setAlpha(0.5F);
        lastView = imageView;
        return imageView;
    }
}
