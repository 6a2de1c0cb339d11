/*
 * Inflates the password-entry layout and keeps its label, its field, its check button, its error
 * line and its input container, exposing each through a getter. It has no behaviour of its own:
 * the code that creates it attaches listeners and changes the texts through those getters. The
 * only constructor takes just a Context, so the view is built in code and cannot be inflated from
 * XML, which needs an AttributeSet constructor.
 */
package com.rentebex.view.widgets.linearlayout;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.rentebex.R;
import com.rentebex.view.widgets.textview.CustomTextView;

/**
 * Unit password entry shown over a blurred property bill: a label, the password field with a
 * check button, and an error line. The bill screen wires up the behaviour through the getters.
 */
public class PropertyPasswordView extends LinearLayout {

    private CustomTextView ctvUniqueKey;
    private EditText edtUniqueKey;
    private ImageView ivPasswordCheck;
    private CustomTextView ctvErrorMessage;
    private RelativeLayout rlUniqueInputContainer;

    public PropertyPasswordView(Context context) {
        super(context);
        // The layout is inflated with attachToRoot false and then added, so it becomes the single
        // child of this view.
        LinearLayout rootView = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.layout_property_password_view, this, false);
        ctvUniqueKey = rootView.findViewById(R.id.ctv_property_password_unique_key);
        edtUniqueKey = rootView.findViewById(R.id.edt_property_password_unique_key);
        ivPasswordCheck = rootView.findViewById(R.id.iv_property_password_check);
        ctvErrorMessage = rootView.findViewById(R.id.ctv_property_password_error_message);
        rlUniqueInputContainer = rootView.findViewById(R.id.rl_property_password_input_container);
        addView(rootView);
    }

    public CustomTextView getCtvUniqueKey() {
        return ctvUniqueKey;
    }

    public EditText getEdtUniqueKey() {
        return edtUniqueKey;
    }

    public ImageView getIvPasswordCheck() {
        return ivPasswordCheck;
    }

    public CustomTextView getCtvErrorMessage() {
        return ctvErrorMessage;
    }

    /**
     * The input container is exposed separately from the field, so callers can change it, for
     * example its visibility, as a whole.
     */
    public RelativeLayout getRlUniqueInputContainer() {
        return rlUniqueInputContainer;
    }
}
