/*
 * Builds a payment-screen app bar with a back icon, title, subtitle and optional divider, tinting
 * the icon and both texts with one colour from XML. Attributes are read before inflation because
 * initViews applies textColor and showDivider; bindData then fills the title and subtitle when
 * they were given. A back tap always goes to the hosting BaseActivity, with no listener to change
 * that.
 */
package com.rentebex.view.widgets.appbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.rentebex.R;
import com.rentebex.view.activity.BaseActivity;
import com.rentebex.view.widgets.textview.CustomTextView;
import com.google.android.material.appbar.AppBarLayout;

public class ToolbarViewOfflinePaymentMode extends AppBarLayout implements View.OnClickListener {
    private final Context mContext;
    private Toolbar toolbar;
    private CustomTextView titleView, subtitleView;
    private ImageView backIcon;
    private String titleText, subtitleText;
    private RelativeLayout headerContainer;
    private int textColor;
    private boolean showDivider;
    private View dividerView;

    /**
     * Delegates to the three-argument constructor, then reads the attributes again without
     * reapplying them to any view.
     */
    public ToolbarViewOfflinePaymentMode(final Context context, final AttributeSet attrs){
        this(context, attrs, 0);
        loadAttributes(attrs);
    }

    public ToolbarViewOfflinePaymentMode(final Context context, final AttributeSet attrs, final int defStyleAttr){
        super(context, attrs);

        this.mContext = context;
        loadAttributes(attrs);
        initViews();
        bindData();
    }

    private void loadAttributes(final AttributeSet attrs) {
        TypedArray ta = mContext.obtainStyledAttributes(attrs, R.styleable.ToolbarViewOfflinePaymentMode);
        // Black is the fallback, kept both when ta is null and when index 0 is absent.
        textColor = ContextCompat.getColor(mContext, R.color.black);
        if (ta != null) {
            titleText = ta.getString(3);
            subtitleText = ta.getString(2);
            // The colour is read as a raw int and used directly as an ARGB value for the tint and
            // the text colours.
            textColor = ta.getInt(0, textColor);
            showDivider = ta.getBoolean(1, false);
            ta.recycle();
        }
    }

    private void initViews() {
        toolbar = (Toolbar) LayoutInflater.from(getContext()).inflate(R.layout.layout_offline_payment_screen_toolbar, this, false);

        backIcon = toolbar.findViewById(R.id.iv_back_toolbar_layout_offline_payment_mode);
        titleView = toolbar.findViewById(R.id.ctv_title_toolbar_layout_offline_payment_mode);
        subtitleView = toolbar.findViewById(R.id.ctv_subtitle_toolbar_layout_offline_payment_mode);
        headerContainer = toolbar.findViewById(R.id.rl_toolbar_header_container);
        dividerView = toolbar.findViewById(R.id.divider_view);

        // SRC_IN draws the icon's shape in textColor only, so the back icon matches the text
        // colour.
        backIcon.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
        titleView.setTextColor(textColor);
        subtitleView.setTextColor(textColor);
        // This only turns the divider on; when showDivider is false, the layout's own visibility
        // stays.
        if (showDivider) dividerView.setVisibility(VISIBLE);

        backIcon.setOnClickListener(this);
        // Inflated detached so the cast to Toolbar holds, then attached here once its views are
        // configured.
        addView(toolbar);
    }

    private void bindData() {
        if (titleText != null)
            titleView.setText(titleText);

        if (subtitleText != null)
            subtitleView.setText(subtitleText);
    }

    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.iv_back_toolbar_layout_offline_payment_mode:
                handleBackPressed();
                break;
        }
    }

    /**
     * The context must be a BaseActivity, or this cast throws ClassCastException.
     */
    private void handleBackPressed() {
        ((BaseActivity)mContext).onBackPressed();
    }

    public void setToolbarTitle(String toolbarTitle){
        titleView.setText(toolbarTitle);
    }

    public void setToolbarSubTitle(String toolbarSubTitle){
        subtitleView.setText(toolbarSubTitle);
    }

    /**
     * Colours the header container inside the toolbar, not the AppBarLayout itself.
     */
    public void setToolbarColor(int color){
        headerContainer.setBackgroundColor(color);
    }
}
