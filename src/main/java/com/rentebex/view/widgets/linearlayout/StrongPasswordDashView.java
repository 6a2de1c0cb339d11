/*
 * Empty LinearLayout subclass with the three standard constructors; it adds no behaviour of its
 * own.
 */
package com.rentebex.view.widgets.linearlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Row under a password field in CustomInputText that holds the password strength dashes.
 */
public class StrongPasswordDashView extends LinearLayout {

    public StrongPasswordDashView(Context context) {
        super(context);
    }

    public StrongPasswordDashView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StrongPasswordDashView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
