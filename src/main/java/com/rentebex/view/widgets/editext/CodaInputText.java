/*
 * Wraps an inflated layout of two inputs, a CustomInputText and a plain EditText, and converts
 * between them and one combined string. getText joins the trimmed parts as "first(second)", and
 * setText splits a string of that form back into the two fields. getError requires both parts to
 * be filled, even though getText accepts an empty second part. The getters expose the inner views,
 * so callers can style them and attach listeners.
 */
package com.rentebex.view.widgets.editext;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.rentebex.R;
import com.rentebex.utils.AyoUtils;
import com.rentebex.view.widgets.CustomInputText;

/**
 * Account number in two parts for Coda game vouchers, such as a user id and a server id. The
 * combined text is "first(second)", or just the first part when the second is empty.
 */
public class CodaInputText extends LinearLayout {

    private CustomInputText customInputText;
    private EditText editText;

    public CodaInputText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CodaInputText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The layout is inflated with attachToRoot false and then added explicitly, so the two
        // inputs sit inside this LinearLayout as one child.
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.layout_coda_input_text, this, false);
        customInputText = rootView.findViewById(R.id.cit_coda_input_first);
        editText = rootView.findViewById(R.id.edt_coda_input_second);
        // The caller always loads an icon into the first part.
        customInputText.getIvLeftIcon().setVisibility(VISIBLE);
        addView(rootView);
    }

    /**
     * The second part's field.
     */
    public EditText getEditText() {
        return editText;
    }

    /**
     * The first part, with its icon and label.
     */
    public CustomInputText getCustomInputText() {
        return customInputText;
    }

    public String getText() {
        String first = customInputText.getEditText().getText().toString().trim();
        String second = editText.getText().toString().trim();
        // Example: "12345" and "678" give "12345(678)"; "12345" and "" give "12345" with no
        // brackets.
        return TextUtils.isEmpty(second) ? first : first + "(" + second + ")";
    }

    public void setText(String text) {
        String first = text == null ? "" : text;
        String second = "";
        int open = first.indexOf('(');
        // The split uses the first "(" and needs a closing ")" at the very end. "12345(678)"
        // becomes "12345" and "678", while "ab(c" stays whole in the first part. "a(b)(c)" becomes
        // "a" and "b)(c". Null clears both fields.
        if (open >= 0 && first.endsWith(")")) {
            second = first.substring(open + 1, first.length() - 1);
            first = first.substring(0, open);
        }
        customInputText.getEditText().setText(first);
        editText.setText(second);
    }

    /**
     * A message when either part is empty, null when both are filled.
     */
    public String getError() {
        if (TextUtils.isEmpty(customInputText.getEditText().getText().toString().trim())
                || TextUtils.isEmpty(editText.getText().toString().trim())) {
            // The same message is returned whichever part is empty; text is trimmed first, so a
            // field holding only spaces counts as empty.
            return getResources().getString(R.string.coda_input_error);
        }
        return null;
    }

    public void setHints(String firstHint, String secondHint) {
        customInputText.setHintText(firstHint);
        editText.setHint(secondHint);
    }

    /**
     * Puts the cursor after the text of the part that has focus, the first part otherwise.
     */
    public void setCursorToEnd() {
        // When neither field has focus, the cursor moves in the first part.
        AyoUtils.moveCursorToEnd(editText.hasFocus() ? editText : customInputText.getEditText());
    }
}
