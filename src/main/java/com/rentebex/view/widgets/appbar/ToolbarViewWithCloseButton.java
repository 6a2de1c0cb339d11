/*
 * Builds an app bar with a title and a close icon, reading the title from the ToolbarView
 * styleable and setting it once at construction. Close taps go through handleBackPressed, which
 * calls an optional BackPressListener or, when none is set, onBackPressed on the hosting
 * PromoListActivity. Construction follows the same order as the other toolbar widgets: read
 * attributes, inflate detached, attach, then bind.
 */
package com.rentebex.view.widgets.appbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;

import com.rentebex.R;
import com.rentebex.view.activity.promo.PromoListActivity;
import com.rentebex.view.widgets.textview.CustomTextView;
import com.google.android.material.appbar.AppBarLayout;

public class ToolbarViewWithCloseButton extends AppBarLayout implements View.OnClickListener {

    private final Context mContext;
    private Toolbar toolbar;
    private CustomTextView titleView;
    private ImageView closeIcon;
    private String titleText;

    /**
     * Delegates to the three-argument constructor; the repeated attribute read only resets
     * titleText.
     */
    public ToolbarViewWithCloseButton(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
        loadAttributes(attrs);
    }

    public ToolbarViewWithCloseButton(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs);

        this.mContext = context;
        loadAttributes(attrs);
        initViews();
        bindData();
    }

    private void loadAttributes(final AttributeSet attrs) {
        // Only the value at index 5 is read, into titleText; if it is missing, the layout's own
        // title text stays.
        TypedArray ta = mContext.obtainStyledAttributes(attrs, R.styleable.ToolbarView);
        getResources();

        if (ta != null) {
            titleText = ta.getString(5);
            ta.recycle();
        }
    }

    private void initViews() {
        // Inflated detached so the returned view is the Toolbar and the cast holds; addView then
        // attaches it.
        toolbar = (Toolbar) LayoutInflater.from(getContext()).inflate(R.layout.layout_toolbar_with_close_icon, this, false);
        titleView = toolbar.findViewById(R.id.ctv_title_toolbar);
        closeIcon = toolbar.findViewById(R.id.iv_close);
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
     * Callback for close taps; setting it replaces the activity fallback.
     */
    public interface BackPressListener {
        void onBackPressed3();
    }

    private BackPressListener backPressListener;

    public void setOnBackPressListener(BackPressListener backPressListener) {
        this.backPressListener = backPressListener;
    }

    /**
     * Without a listener, the context must be a PromoListActivity, or the cast throws
     * ClassCastException.
     */
    private void handleBackPressed() {
        if (backPressListener != null) {
            backPressListener.onBackPressed3();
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
