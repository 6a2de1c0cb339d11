/*
 * Inflates a digit pad into this vertical LinearLayout and keeps the typed digits in a
 * StringBuilder that only taps change. Every key is wired to onClick: a digit key appends the
 * digit stored in its tag, back removes the last digit and cancel only notifies, each reporting
 * through an optional NumberKeyBoardListener. Callers read the digits with getText and reset them
 * with clearText, which sends no callback.
 */
package com.rentebex.view.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.rentebex.R;

/**
 * On-screen number pad (digits, cancel and back). It keeps the typed digits and reports every
 * change to its listener.
 */
public class NumberKeyboard extends LinearLayout implements View.OnClickListener {

    /**
     * The position is the digit: bindKeys tags the key at index i with String.valueOf(i), so
     * reordering this array maps keys to the wrong digits.
     */
    private static final int[] DIGIT_KEY_IDS = {
            R.id.ctv_number_keyboard_key_0, R.id.ctv_number_keyboard_key_1, R.id.ctv_number_keyboard_key_2,
            R.id.ctv_number_keyboard_key_3, R.id.ctv_number_keyboard_key_4, R.id.ctv_number_keyboard_key_5,
            R.id.ctv_number_keyboard_key_6, R.id.ctv_number_keyboard_key_7, R.id.ctv_number_keyboard_key_8,
            R.id.ctv_number_keyboard_key_9};

    /**
     * No length limit is kept; it grows with every digit tap until clearText or back shortens it.
     */
    private final StringBuilder text = new StringBuilder();
    private NumberKeyBoardListener numberKeyBoardListener;

    public NumberKeyboard(Context context) {
        this(context, null);
    }

    public NumberKeyboard(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Inflating with attachToRoot true makes the key layout children of this view, which bindKeys
     * needs to find the keys by id.
     */
    public NumberKeyboard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        View rootView = LayoutInflater.from(context).inflate(R.layout.layout_number_keyboard_keys, this, true);
        bindKeys(rootView);
    }

    private void bindKeys(View rootView) {
        for (int i = 0; i < DIGIT_KEY_IDS.length; i++) {
            View key = rootView.findViewById(DIGIT_KEY_IDS[i]);
            // For example, the key at index 7 gets the tag "7", which the default branch of
            // onClick appends as-is.
            key.setTag(String.valueOf(i));
            key.setOnClickListener(this);
        }
        rootView.findViewById(R.id.ctv_number_keyboard_cancel).setOnClickListener(this);
        rootView.findViewById(R.id.ctv_number_keyboard_back).setOnClickListener(this);
    }

    public void setNumberKeyBoardListener(NumberKeyBoardListener numberKeyBoardListener) {
        this.numberKeyBoardListener = numberKeyBoardListener;
    }

    /**
     * A new String is built on each call, so a returned value does not change with later taps.
     */
    public String getText() {
        return text.toString();
    }

    /**
     * The listener is not called, so a display fed by onTextChanged has to be cleared by the
     * caller.
     */
    public void clearText() {
        text.setLength(0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ctv_number_keyboard_cancel:
                // The listener may be unset; taps still change the text, they just report nothing.
                if (numberKeyBoardListener != null) {
                    numberKeyBoardListener.onCancelPressed();
                }
                break;

            case R.id.ctv_number_keyboard_back:
                // Back on an empty text still reports, with the empty text.
                if (text.length() > 0) {
                    text.deleteCharAt(text.length() - 1);
                }
                if (numberKeyBoardListener != null) {
                    numberKeyBoardListener.onBackKeyPressed(getText());
                }
                break;

            // Any other view reaching here is a digit key, because bindKeys registered only digits
            // besides cancel and back, and each digit's tag is a String.
            default:
                text.append((String) v.getTag());
                if (numberKeyBoardListener != null) {
                    numberKeyBoardListener.onTextChanged(getText());
                }
                break;
        }
    }

    public interface NumberKeyBoardListener {
        void onTextChanged(String text);

        void onBackKeyPressed(String text);

        void onCancelPressed();
    }
}
