/*
 * Builds a simple app bar with a title and a close icon, inflating its own layout into the
 * AppBarLayout. The title is read from the ToolbarView styleable and applied once at construction;
 * setToolbarTitle can overwrite it later. A close tap always calls onBackPressed on the hosting
 * BaseActivity, with no listener to change that.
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
import com.rentebex.view.activity.BaseActivity;
import com.rentebex.view.widgets.textview.CustomTextView;
import com.google.android.material.appbar.AppBarLayout;

public class ToolbarViewSingleItemSelection extends AppBarLayout implements View.OnClickListener {

    private final Context mContext;
    private Toolbar toolbar;
    private CustomTextView titleView;
    private ImageView closeIcon;
    private String titleText;

    /**
     * Delegates to the three-argument constructor; the repeated attribute read only resets
     * titleText.
     */
    public ToolbarViewSingleItemSelection(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
        loadAttributes(attrs);
    }

    public ToolbarViewSingleItemSelection(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs);

        this.mContext = context;
        loadAttributes(attrs);
        initViews();
        bindData();
    }

    private void loadAttributes(final AttributeSet attrs) {
        // Only index 5 of the ToolbarView styleable is read, into titleText; if it is missing, the
        // title stays null and the layout text is kept.
        TypedArray ta = mContext.obtainStyledAttributes(attrs, R.styleable.ToolbarView);
        getResources();

        if (ta != null) {
            titleText = ta.getString(5);
            ta.recycle();
        }
    }

    private void initViews() {
        // Inflated detached so the cast to Toolbar holds, then attached with addView after the
        // close listener is set.
        toolbar = (Toolbar) LayoutInflater.from(getContext()).inflate(R.layout.layout_toolbar_single_item_selection, this, false);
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
     * The context must be a BaseActivity, or this cast throws ClassCastException.
     */
    private void handleBackPressed() {
        ((BaseActivity) mContext).onBackPressed();
    }

    public CustomTextView getToolbarTitleTextView() {
        return titleView;
    }

    public void setToolbarTitle(String toolbarTitle) {
        titleView.setText(toolbarTitle);
    }

}
