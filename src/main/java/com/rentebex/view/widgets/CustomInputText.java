/*
 * Builds a compound form field by inflating a fixed layout into this LinearLayout and setting up
 * its labels, icons, edit box and optional password show/hide toggle from XML attributes.
 * Construction runs in a set order. Attributes are read first, then the layout is inflated, which
 * already needs the label start margin. Last, the read values are pushed onto the inflated views.
 * Callers then reach the inner views through getters or change state at runtime with setters such
 * as setNonEditableAndClickable, setDisable and setError, which share the nonEditable flag.
 */
package com.rentebex.view.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.os.Build;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.rentebex.R;
import com.rentebex.controller.AppController;
import com.rentebex.utils.AyoUtils;
import com.rentebex.utils.DeviceUtils;
import com.rentebex.utils.FontManager;
import com.rentebex.view.widgets.ImageView.RoundedImageView;
import com.rentebex.view.widgets.linearlayout.StrongPasswordDashView;
import com.rentebex.view.widgets.textview.CustomTextView;

/**
 * When created from code with no attributes, every property field keeps its Java default, so
 * inputType stays null and labelStartMargin and maxLength are 0.
 */
public class CustomInputText extends LinearLayout {
    private final Context mContext;

    //Some transitive properties
    private CustomInputType inputType;

    //UI
    private EditText editText;
    private CustomTextView label1;
    private CustomTextView label2;
    private CustomTextView label3;
    private CustomTextView hideShowToggle;
    private CustomTextView startFixedText;
    private CustomTextView extraHintText;
    private ImageView pickActionImage;
    private RoundedImageView leftIcon;
    private RelativeLayout editTextContainer;
    private LinearLayout dashLineContainer;
    private StrongPasswordDashView strongPasswordDashView;

    //Properties
    private String label1Value;
    private String label2Value;
    private String hintValue;
    private String startFixedTextValue;
    private String extraHintValue;
    /**
     * A color of 0 is treated as unset: applyViews then leaves the view's own color in place, so a
     * fully transparent value cannot be applied through attributes.
     */
    private int textColor;
    private int label1Color;
    private int label2Color;
    private int hideShowColor;
    /**
     * A resource id of 0, the getResourceId default, hides the matching icon or keeps the layout's
     * own background.
     */
    private int leftIconResId;
    private int pickActionResId;
    private int editTextBackgroundResId;
    /**
     * Read in dp (default 8) and used as the left margin of the edit box container during
     * inflation.
     */
    private int labelStartMargin;
    private int dashBackgroundResId;
    /**
     * Defaults to 14 when the attribute is absent, but stays 0 when no attribute set is given at
     * all.
     */
    private int maxLength;
    private boolean initiallyNonEditable;
    /**
     * Current non-editable state, written by setNonEditableAndClickable and read by setError;
     * initiallyNonEditable only seeds it once from XML.
     */
    private boolean nonEditable;

    /**
     * Created from code without attributes, so only inflation and default view setup happen.
     */
    public CustomInputText(Context context) {
        super(context);
        mContext = context;
        init(null);
    }

    public CustomInputText(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init(attrs);
    }

    public CustomInputText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        init(attrs);
    }

    /**
     * Applies pixel margins only when the view's layout params support margins; otherwise the call
     * does nothing. requestLayout makes the new margins take effect on the next layout pass.
     */
    public static void setMargins(final View v, int left, int top, int right, int bottom) {
        if (v.getLayoutParams() instanceof MarginLayoutParams) {
            MarginLayoutParams params = (MarginLayoutParams) v.getLayoutParams();
            params.setMargins(left, top, right, bottom);
            v.requestLayout();
        }
    }

    private void init(AttributeSet attributeSet) {
        // setAttributes must run before inflateViews, which reads labelStartMargin, and applyViews
        // must run last because it writes to the inflated views.
        setAttributes(attributeSet);
        inflateViews();
        applyViews();
    }

    /**
     * Calling this after construction only updates the fields, because applyViews, which pushes
     * them onto the views, runs only from init.
     */
    public void setAttributes(AttributeSet attrs) {
        if (attrs != null) {
            // The integer indices below are positions in the CustomInputText styleable, and each
            // falls back to the shown default when its attribute is missing.
            TypedArray typedArray = mContext.obtainStyledAttributes(attrs, R.styleable.CustomInputText);
            label1Value = typedArray.getString(10);
            label2Value = typedArray.getString(12);
            hintValue = typedArray.getString(2);
            textColor = typedArray.getColor(3, 0);
            label1Color = typedArray.getColor(11, 0);
            label2Color = typedArray.getColor(13, 0);
            hideShowColor = typedArray.getColor(5, 0);
            leftIconResId = typedArray.getResourceId(14, 0);
            pickActionResId = typedArray.getResourceId(16, 0);
            dashBackgroundResId = typedArray.getResourceId(6, 0);
            editTextBackgroundResId = typedArray.getResourceId(0, 0);
            maxLength = typedArray.getInteger(15, 14);
            labelStartMargin = typedArray.getInteger(17, 8);
            initiallyNonEditable = typedArray.getBoolean(9, false);
            startFixedTextValue = typedArray.getString(1);
            extraHintValue = typedArray.getString(4);
            // An unrecognised value leaves inputType unchanged; see setCustomInputType.
            int inputTypeInt = typedArray.getInteger(7, 0);
            setCustomInputType(inputTypeInt);
        }
    }

    /**
     * Maps 0 to no suggestions, 1 to number, 2 to password, 3 to email and 4 to capitalised words,
     * matching the enum's declaration order; any other value is ignored.
     */
    private void setCustomInputType(int inputTypeInt) {
        switch (inputTypeInt) {
            case 4:
                inputType = CustomInputType.TEXT_CAP_WORDS;
                break;
            case 3:
                inputType = CustomInputType.TEXT_EMAIL;
                break;
            case 2:
                inputType = CustomInputType.TEXT_PASSWORD;
                break;
            case 1:
                inputType = CustomInputType.TEXT_NUMBER;
                break;
            case 0:
                inputType = CustomInputType.TEXT_NO_SUGGESTION;
                break;
        }
    }

    private void inflateViews() {
        // Inflated without a parent and then added as a child of this layout, so the whole field
        // UI sits inside this LinearLayout.
        View inflatedView = View.inflate(mContext, R.layout.custom_inputtext, null);
        label1 = inflatedView.findViewById(R.id.label1_custom_input_text);
        label2 = inflatedView.findViewById(R.id.label2_custom_input_text);
        label3 = inflatedView.findViewById(R.id.label3_custom_input_text);
        hideShowToggle = inflatedView.findViewById(R.id.tv_hide_show_custom_input_text);
        editText = inflatedView.findViewById(R.id.edit_text_custom_input_text);
        pickActionImage = inflatedView.findViewById(R.id.pick_action_image_view_custom_input_text);
        leftIcon = inflatedView.findViewById(R.id.left_rounded_image_view_custom_input_text);
        editTextContainer = inflatedView.findViewById(R.id.edittext_container_custom_input_text);
        dashLineContainer = inflatedView.findViewById(R.id.ll_dash_line_container_input_box);
        strongPasswordDashView = inflatedView.findViewById(R.id.view_strong_password_dash_view);
        startFixedText = inflatedView.findViewById(R.id.edittext_start_fixed_text_input_text);
        extraHintText = inflatedView.findViewById(R.id.ctv_input_box_extra_hint);
        // The dp value goes through DeviceUtils.dpToPixelsWithContext and becomes the container's
        // left margin, while the top, right and bottom margins are set to 0.
        setMargins(editTextContainer, DeviceUtils.dpToPixelsWithContext(mContext, labelStartMargin), 0, 0, 0);
        addView(inflatedView);
    }

    private void applyViews() {
        // Hidden first; for password fields the text watcher from setupPasswordToggle shows it
        // again once the field has text.
        hideShowToggle.setVisibility(GONE);
        applyInputType(inputType);

        //Left Icon
        if (leftIconResId > 0) {
            leftIcon.setImageResource(leftIconResId);
        } else {
            leftIcon.setVisibility(View.GONE);
        }

        //Pick action icon
        if (pickActionResId > 0) {
            pickActionImage.setImageResource(pickActionResId);
        } else {
            pickActionImage.setVisibility(View.GONE);
        }

        if (label1Color != 0) {
            label1.setTextColor(label1Color);
        }
        if (label2Color != 0) {
            label2.setTextColor(label2Color);
        }
        if (textColor != 0) {
            editText.setTextColor(textColor);
        }
        if (hideShowColor != 0) {
            hideShowToggle.setTextColor(hideShowColor);
        }

        //Labels
        if (!TextUtils.isEmpty(label1Value)) {
            label1.setText(label1Value);
        } else {
            label1.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(label2Value)) {
            label2.setText(label2Value);
        } else {
            label2.setVisibility(View.GONE);
        }

        // An empty or missing hint keeps whatever hint the layout defines.
        if (!TextUtils.isEmpty(hintValue))
            editText.setHint(hintValue);

        // This background is replaced further down when a dash background is also given, because
        // that one is applied later.
        if (editTextBackgroundResId > 0) {
            editTextContainer.setBackgroundResource(editTextBackgroundResId);
        }

        // Caps input length at maxLength, which is 14 unless the attribute sets another value.
        AyoUtils.setMaxLength(editText, maxLength);

        if (!TextUtils.isEmpty(startFixedTextValue)) {
            startFixedText.setText(startFixedTextValue);
        } else {
            startFixedText.setVisibility(View.GONE);
        }

        editText.setTypeface(FontManager.robotoRegular);
        hideShowToggle.setTypeface(FontManager.robotoMedium);

        // Starts the field as a tap target rather than a text box; the same public method can
        // reverse this later.
        if (initiallyNonEditable) {
            setNonEditableAndClickable(initiallyNonEditable);
        }

        // Overrides editTextBackgroundResId because it is applied afterwards, and also reveals the
        // dash line container.
        if (dashBackgroundResId > 0) {
            editTextContainer.setBackgroundResource(dashBackgroundResId);
            dashLineContainer.setVisibility(View.VISIBLE);
        }

        if (!TextUtils.isEmpty(extraHintValue)) {
            extraHintText.setVisibility(View.VISIBLE);
            extraHintText.setText(extraHintValue);
        } else {
            extraHintText.setVisibility(View.GONE);
        }
    }

    private void applyInputType(CustomInputType customInputType) {
        // No input type is set when the view is created without attributes
        if (customInputType == null) {
            return;
        }
        switch (customInputType) {
            case TEXT_PASSWORD:
                setupPasswordToggle();
                break;
            case TEXT_NUMBER:
                editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                break;
            case TEXT_EMAIL:
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                break;
            case TEXT_CAP_WORDS:
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
                break;
            case TEXT_NO_SUGGESTION:
                editText.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                break;
            default:
                break;
        }
    }

    /**
     * Masks input as a password and wires the toggle. The watcher keeps the toggle visible only
     * while there is text, and each click flips between masked and plain text.
     */
    private void setupPasswordToggle() {
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        hideShowToggle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // A non-null transformation method means the text is currently masked, so the
                // click reveals it. A null one means it is shown, so the click masks it again.
                setHideShow(editText.getTransformationMethod() != null);
            }
        });

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any non-empty text, even a single space, shows the toggle, and clearing the
                // field hides it.
                if (s.toString().length() > 0) {
                    hideShowToggle.setVisibility(VISIBLE);
                } else {
                    hideShowToggle.setVisibility(GONE);
                }
            }
        });
    }

    /**
     * show=true removes the password mask and labels the toggle with the hide string. show=false
     * restores masking and uses the show string. In both cases the cursor moves to the end of the
     * text.
     */
    public void setHideShow(boolean show) {
        if (show) {
            editText.setTransformationMethod(null);
            hideShowToggle.setText(getResources().getString(R.string.password_hide));
            AyoUtils.moveCursorToEnd(editText);
        } else {
            editText.setTransformationMethod(new PasswordTransformationMethod());
            hideShowToggle.setText(getResources().getString(R.string.password_show));
            AyoUtils.moveCursorToEnd(editText);
        }
    }

    /**
     * Exposes the inner views directly so callers can adjust them beyond what the setters cover.
     */
    public LinearLayout getLlInputBoxDashContainer() {
        return dashLineContainer;
    }

    public RelativeLayout getRlEditTextContainerLayout() {
        return editTextContainer;
    }

    public EditText getEditText() {
        return editText;
    }

    public ImageView getIvPickAction() {
        return pickActionImage;
    }

    public RoundedImageView getIvLeftIcon() {
        return leftIcon;
    }

    public CustomTextView getLabel1TextView() {
        return label1;
    }

    public CustomTextView getLabel2TextView() {
        return label2;
    }

    public CustomTextView getLabel3TextView() {
        return label3;
    }

    public StrongPasswordDashView getStrongPasswordDashView() {
        return strongPasswordDashView;
    }

    /**
     * With true, the edit box stays clickable but cannot take focus, long-press or show a cursor,
     * so taps reach the listener from setOnClick without opening the keyboard. Passing false
     * restores focus and editing but sets clickable to false. The state is stored for setError.
     */
    public void setNonEditableAndClickable(boolean isNonEditable) {
        nonEditable = isNonEditable;

        editText.setClickable(isNonEditable);

        editText.setFocusable(!isNonEditable);
        editText.setFocusableInTouchMode(!isNonEditable);
        editText.setLongClickable(!isNonEditable);
        editText.setCursorVisible(!isNonEditable);
        editText.requestFocus();
    }

    /**
     * Disables this layout and the edit box together and tints the pick action icon gray.
     * Re-enabling clears the tint, which also removes any color set by setArrowColor.
     */
    public void setDisable(boolean isDisable) {
        if (isDisable) {
            this.setClickable(false);
            this.setEnabled(false);
            editText.setClickable(false);

            editText.setEnabled(false);
            pickActionImage.setColorFilter(ContextCompat.getColor(AppController.getInstance(), R.color.gray_ccccc), PorterDuff.Mode.SRC_ATOP);
        } else {
            this.setClickable(true);
            this.setEnabled(true);
            editText.setClickable(true);

            editText.setEnabled(true);
            pickActionImage.clearColorFilter();
        }

    }

    /**
     * Tints the pick action icon; setDisable(false) later clears this tint.
     */
    public void setArrowColor(int color) {
        pickActionImage.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * A null message changes nothing. For a non-editable field, a non-empty message first makes
     * the edit box focusable in touch mode again so the following requestFocus can reach it and
     * show the error. The box stays focusable afterwards.
     */
    public void setError(String errorMsg) {
        if (nonEditable) {
            if (!TextUtils.isEmpty(errorMsg))
                editText.setFocusableInTouchMode(true);
        }

        if (errorMsg != null) {
            editText.setError(errorMsg);
            editText.requestFocus();
        }
    }

    public void setText(String text) {
        editText.setText(text);
    }

    public void setHintText(String hint) {
        editText.setHint(hint);
    }

    public void setLabel1Text(String text) {
        label1.setText(text);
    }

    public void setLabel2Text(String text) {
        label2.setText(text);
    }

    /**
     * Registers the same listener on the outer layout and on the edit box, so a tap on either one
     * triggers it.
     */
    public void setOnClick(View.OnClickListener onClickListener) {
        this.setOnClickListener(onClickListener);
        editText.setOnClickListener(onClickListener);
    }

    /**
     * Assumes the left icon's parent is a RelativeLayout. Adds vertical centering and, on API 17
     * and later where removeRule exists, drops bottom alignment; on older versions both rules
     * stay.
     */
    public void setLeftIconCenterVertical() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.leftIcon.getLayoutParams();
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            layoutParams.removeRule(RelativeLayout.ALIGN_BOTTOM);
        }
        this.leftIcon.setLayoutParams(layoutParams);
    }

    /**
     * Declaration order matches the integers 0 through 4 mapped in setCustomInputType.
     */
    private enum CustomInputType {
        TEXT_NO_SUGGESTION,
        TEXT_NUMBER,
        TEXT_PASSWORD,
        TEXT_EMAIL,
        TEXT_CAP_WORDS
    }
}
