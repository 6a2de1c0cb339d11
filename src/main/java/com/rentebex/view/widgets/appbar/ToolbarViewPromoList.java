/*
 * Builds the promo list app bar: a title and close icon, plus a promo code field, apply button and
 * error text. The title is read from the ToolbarView styleable at the same index ToolbarView uses.
 * The code-entry views are only looked up here and handed out through getters, so the host screen
 * wires the apply logic and error display. Close taps go to an optional back listener, or else to
 * the hosting PromoListActivity.
 */
package com.rentebex.view.widgets.appbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;

import com.rentebex.R;
import com.rentebex.view.activity.promo.PromoListActivity;
import com.rentebex.view.widgets.button.CustomButton;
import com.rentebex.view.widgets.textview.CustomTextView;
import com.google.android.material.appbar.AppBarLayout;

public class ToolbarViewPromoList extends AppBarLayout implements View.OnClickListener {

    private final Context mContext;
    private Toolbar toolbar;
    private CustomTextView titleView, promoCodeErrorView;
    private ImageView closeIcon;
    private String titleText;
    private EditText promoCodeEditText;
    private CustomButton applyPromoButton;

    /**
     * Delegates to the three-argument constructor; the repeated attribute read only resets
     * titleText.
     */
    public ToolbarViewPromoList(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
        loadAttributes(attrs);
    }

    public ToolbarViewPromoList(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs);

        this.mContext = context;
        loadAttributes(attrs);
        initViews();
        bindData();
    }

    private void loadAttributes(final AttributeSet attrs) {
        // Reuses the ToolbarView styleable, so layout XML sets this title with the same attribute
        // ToolbarView reads.
        TypedArray ta = mContext.obtainStyledAttributes(attrs, R.styleable.ToolbarView);
        getResources();

        if (ta != null) {
            titleText = ta.getString(5);
            ta.recycle();
        }
    }

    private void initViews() {
        // Inflated detached so the cast to Toolbar holds, then attached with addView; only the
        // close icon gets a click listener here.
        toolbar = (Toolbar) LayoutInflater.from(getContext()).inflate(R.layout.promo_toolbar, this, false);
        titleView = toolbar.findViewById(R.id.ctv_title_toolbar);
        closeIcon = toolbar.findViewById(R.id.iv_close);
        promoCodeEditText = toolbar.findViewById(R.id.et_promo_code);
        applyPromoButton = toolbar.findViewById(R.id.btn_apply_promo);
        promoCodeErrorView = toolbar.findViewById(R.id.tv_promo_code_error);

        closeIcon.setOnClickListener(this);
        addView(toolbar);
    }

    private void bindData() {
        if (titleText != null)
            titleView.setText(titleText);
    }

    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.iv_close:
                handleBackPressed();
                break;
        }
    }

    /**
     * No listener is set on the field, button or error view, so callers register their own through
     * these getters.
     */
    public CustomTextView getTvPromoCodeError() {
        return promoCodeErrorView;
    }

    public EditText getEtPromoCode() {
        return promoCodeEditText;
    }

    public CustomButton getBtnApplyPromo() {
        return applyPromoButton;
    }

    /**
     * Lets the host replace the default close behaviour.
     */
    public interface OnBackPressListener {
        void onBackPressed();
    }

    private OnBackPressListener backPressListener;

    public void setOnBackPressListener(OnBackPressListener backPressListener) {
        this.backPressListener = backPressListener;
    }

    /**
     * Without a listener, the context must be a PromoListActivity, or the cast throws
     * ClassCastException.
     */
    private void handleBackPressed() {
        if (backPressListener != null) {
            backPressListener.onBackPressed();
        } else {
            ((PromoListActivity) mContext).onBackPressed();
        }
    }

    public CustomTextView getToolbarTitleTextView() {
        return titleView;
    }

    /**
     * Overwrites any title that was set from XML.
     */
    public void setToolbarTitle(String toolbarTitle) {
        titleView.setText(toolbarTitle);
    }
}
