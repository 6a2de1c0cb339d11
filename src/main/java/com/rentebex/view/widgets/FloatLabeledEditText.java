/*
 * Wraps a single EditText in a FrameLayout and draws a small floating label above it that fades
 * and slides in once the field has text. The constructor builds the label container first. That
 * way, when the EditText child is added through the overridden addView, it can be pushed to the
 * bottom with a top margin equal to the label's height and hooked up with text and focus
 * listeners. Those listeners drive setShowHint and animateLabelOnFocus, which share the
 * container's visibility and the alwaysShowLabel flag.
 */
package com.rentebex.view.widgets;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.rentebex.R;
import com.rentebex.view.widgets.textview.CustomTextView;

public class FloatLabeledEditText extends FrameLayout {
    private Context mContext;
    private CustomTextView normalHintView;
    private CustomTextView highlightedHintView;
    private LinearLayout floatingLabelContainer;
    private EditText editText;
    /**
     * When true, the label stays shown even for an empty field and the focus fade is skipped.
     */
    private boolean alwaysShowLabel = false;

    /**
     * This constructor builds the hint views with default attributes.
     */
    public FloatLabeledEditText(Context context) {
        super(context);
        mContext = context;
        // Null attributes still work, since obtainStyledAttributes then yields the defaults read
        // in setAttributes.
        this.setAttributes(null);
    }

    public FloatLabeledEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        this.setAttributes(attrs);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public FloatLabeledEditText(Context context, AttributeSet attrs, int defaultStyle) {
        super(context, attrs, defaultStyle);
        mContext = context;
        this.setAttributes(attrs);

    }

    /**
     * Builds the hint views and their container and adds the container as a child. It must run in
     * every constructor before any XML child is added, because addView reads normalHintView.
     */
    private void setAttributes(AttributeSet defaultStyle) {
        normalHintView = new CustomTextView(mContext);
        highlightedHintView = new CustomTextView(mContext);

        highlightedHintView.setIncludeFontPadding(false);
        highlightedHintView.setMaxLines(1);

        floatingLabelContainer = new LinearLayout(mContext);
        // -WRAP_CONTENT by default
        FrameLayout.LayoutParams imageParams =
                new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT);
        floatingLabelContainer.setLayoutParams(imageParams);

        // Indices are positions in the FloatLabeledEditText styleable. Index 3 defaults to 4dp
        // converted to pixels, and the others default to 0 or null.
        TypedArray typedArray = mContext.obtainStyledAttributes(defaultStyle, R.styleable.FloatLabeledEditText);
        int padding = typedArray.getDimensionPixelSize(1, 0);
        int paddingLeft = typedArray.getDimensionPixelSize(3,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics()));
        int paddingRight = typedArray.getDimensionPixelSize(4, 0);
        int paddingBottom = typedArray.getDimensionPixelSize(2, 0);
        int paddingTop = typedArray.getDimensionPixelSize(5, 0);
        Drawable background = typedArray.getDrawable(0);
        // A non-zero overall padding replaces the per-side values on the normal hint. The
        // highlighted hint always gets the overall padding plus 10 extra pixels on the left:
        // padding 6 gives 16,6,6,6, and no overall padding gives 10,0,0,0 whatever the per-side
        // values are.
        if (padding != 0) {
            normalHintView.setPadding(padding, padding, padding, padding);
            highlightedHintView.setPadding(padding + 10, padding, padding, padding);
        } else {
            normalHintView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
            highlightedHintView.setPadding(padding + 10, padding, padding, padding);
        }

        // The same Drawable instance is set on both hint views.
        if (background != null)
            setHintBackground(background);

        // Sizes are in sp; the normal hint's resulting pixel size later sets the EditText's top
        // margin in addView.
        normalHintView.setTextSize(12);
        highlightedHintView.setTextSize(11);

        normalHintView.setTextColor(ContextCompat.getColor(mContext, R.color.android_text));

        // Starts hidden until setShowHint or setEditText reveals it for a field with text.
        floatingLabelContainer.setVisibility(View.INVISIBLE);
        floatingLabelContainer.addView(normalHintView);
        floatingLabelContainer.addView(highlightedHintView);

        // This also passes through the overridden addView, but the container is not an EditText,
        // so it is added unchanged.
        addView(floatingLabelContainer, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        typedArray.recycle();
    }

    @SuppressLint("NewApi")
    private void setHintBackground(Drawable background) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            normalHintView.setBackground(background);
            highlightedHintView.setBackground(background);
        } else {
            normalHintView.setBackgroundDrawable(background);
            highlightedHintView.setBackground(background);
        }
    }

    /**
     * Intercepts every add, including children inflated from XML. The first EditText is
     * bottom-aligned with a top margin equal to the normal hint's text size plus its top and
     * bottom padding, e.g. 24px text with 6px padding each way gives 36px. A second EditText
     * throws.
     */
    @Override
    public final void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (child instanceof EditText) {
            if (editText != null)
                throw new IllegalArgumentException("Can only have one Edittext subview");

            LayoutParams lp = new LayoutParams(params);
            lp.gravity = Gravity.BOTTOM;
            lp.topMargin = (int) (normalHintView.getTextSize() + normalHintView.getPaddingBottom() + normalHintView.getPaddingTop());
            params = lp;
            setEditText((EditText) child);
        }

        super.addView(child, index, params);
    }

    /**
     * Fades the label in over 300ms only when the field gains focus, the label is already visible,
     * alwaysShowLabel is off and the text is shorter than two characters.
     */
    private void animateLabelOnFocus(boolean focus) {
        if(!alwaysShowLabel && focus && floatingLabelContainer.getVisibility()==View.VISIBLE) {
            ObjectAnimator objAnimator = ObjectAnimator.ofFloat(floatingLabelContainer, "alpha",  0, 1);
            objAnimator.setDuration(300);// duration after which panel is shown/hidden
            String data = editText.getText().toString();
            if(data.length()<2)
                objAnimator.start();
        }

        else if(floatingLabelContainer.getVisibility()==View.VISIBLE){}
    }

    /**
     * Stores the flag and immediately shows or hides the label to match it.
     */
    public void setShouldShowLabel(boolean showLabel) {
        alwaysShowLabel = showLabel;
        setShowHint(showLabel);
    }

    /**
     * Animates only on a change: hiding needs the container currently VISIBLE and showing needs it
     * not VISIBLE, otherwise animatorSet stays null and nothing runs. Hiding slides the label down
     * by an eighth of its height while fading out, e.g. 5px for a 40px container, and showing
     * reverses that.
     */
    private void setShowHint(final boolean show) {
        AnimatorSet animatorSet = null;

        if (floatingLabelContainer.getVisibility() == VISIBLE && !show) {
            animatorSet = new AnimatorSet();
            animatorSet.playTogether(ObjectAnimator.ofFloat(floatingLabelContainer, "translationY", 0, floatingLabelContainer.getHeight() / 8),
                    ObjectAnimator.ofFloat(floatingLabelContainer, "alpha", 1, 0));
        } else if (floatingLabelContainer.getVisibility() != VISIBLE && show) {
            animatorSet = new AnimatorSet();
            animatorSet.playTogether(ObjectAnimator.ofFloat(floatingLabelContainer, "translationY", floatingLabelContainer.getHeight() / 8, 0),
                    editText.isFocused() ? ObjectAnimator.ofFloat(floatingLabelContainer, "alpha", 0, 1) : ObjectAnimator.ofFloat(floatingLabelContainer, "alpha", 0, 1));
        }

        if (animatorSet != null) {
            // Visibility is set to VISIBLE at the start so the fade can be seen, and to the final
            // state at the end so a label faded out becomes INVISIBLE.
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    floatingLabelContainer.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    floatingLabelContainer.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
                }
            });
            animatorSet.start();
        }
    }

    /**
     * Called once from addView. The watcher re-evaluates the label after each edit, and any typed
     * text clears a previous error. The focus listener replaces any focus listener already set on
     * the EditText.
     */
    private void setEditText(EditText editText) {
        this.editText = editText;
        this.editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // alwaysShowLabel forces the label to show; otherwise it shows exactly when the
                // text is non-empty.
                setShowHint(alwaysShowLabel?alwaysShowLabel:!TextUtils.isEmpty(s));
                if(s.toString().length()>0 ){
                    FloatLabeledEditText.this.editText.setError(null);
                }
            }
        });

        this.editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                animateLabelOnFocus(hasFocus);
            }
        });

        // The EditText's hint is copied only here, so later hint changes on the EditText are not
        // mirrored; setHint updates the label instead.
        normalHintView.setText(this.editText.getHint());
        // Pre-filled text shows the label at once, without an animation.
        if(!TextUtils.isEmpty(this.editText.getText())) floatingLabelContainer.setVisibility(VISIBLE);

    }

    public void setHighlighetedHint(String hint) {
        highlightedHintView.setText(hint);
    }

    public void setNormalHintTextTypeFace(Typeface typeFace) {
        normalHintView.setTypeface(typeFace);
    }

    public void setHighlightedHintTextTypeFace(Typeface typeFace) {
        highlightedHintView.setTypeface(typeFace);
    }

    public void setNormalHintTextColor(int color) {
        normalHintView.setTextColor(color);
    }

    public void setHighlightedHintTextColor(int color) {
        highlightedHintView.setTextColor(color);
    }

    public CustomTextView getHintHighlightedTextView() {
        return highlightedHintView;
    }

    /**
     * Returns the label's text, not the EditText's own hint.
     */
    public CharSequence getHint() {
        return normalHintView.getText();
    }

    public void setHint(String hint){
        normalHintView.setText(hint);
    }

    public CustomTextView getmHintNormalTextView() {
        return normalHintView;
    }
}
