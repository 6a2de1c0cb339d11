/*
 * LinearLayout that watches global layout passes and reports soft keyboard changes to an optional
 * listener. On every pass, checkKeyboard compares the visible window frame with the root view's
 * height. It calls the listener only when its estimate differs from the one stored last. The
 * stored flag starts as false, so a keyboard that is already open at the first layout is reported
 * as shown.
 */
package com.rentebex.view.widgets.linearlayout;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

/**
 * LinearLayout that tells a listener when the soft keyboard opens or closes. The keyboard counts
 * as open when it covers more than 15% of the root view's height.
 */
public class SoftKeyboardHandledLinearLayout extends LinearLayout {

    private OnSoftKeyboardVisibilityChangeListener listener;
    /**
     * Last reported state; it is updated even when no listener is set, so a listener added later
     * hears only later changes.
     */
    private boolean keyboardShown = false;

    public SoftKeyboardHandledLinearLayout(Context context) {
        this(context, null);
    }

    public SoftKeyboardHandledLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SoftKeyboardHandledLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The layout listener is added in the constructor and never removed, so checks run for as
        // long as this view's tree observer stays alive.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                checkKeyboard();
            }
        });
    }

    public void setOnSoftKeyboardVisibilityChangeListener(OnSoftKeyboardVisibilityChangeListener listener) {
        this.listener = listener;
    }

    private void checkKeyboard() {
        Rect visible = new Rect();
        getWindowVisibleDisplayFrame(visible);
        int screenHeight = getRootView().getHeight();
        // The keyboard is taken as shown when the part of the root hidden below the visible frame
        // is more than 15% of the root's height. Example with a 2000 px root: a bottom of 1200
        // hides 800 px, more than 300, so it is shown. A 100 px navigation bar hides less than
        // 300, so it is not.
        boolean shown = screenHeight - visible.bottom > screenHeight * 0.15;
        // Only changes are reported.
        if (shown != keyboardShown) {
            keyboardShown = shown;
            if (listener != null) {
                if (shown) {
                    listener.onSoftKeyboardShown();
                } else {
                    listener.onSoftKeyboardHidden();
                }
            }
        }
    }

    public interface OnSoftKeyboardVisibilityChangeListener {
        void onSoftKeyboardShown();

        void onSoftKeyboardHidden();
    }
}
