/*
 * Builds an app bar from one inflated toolbar layout, sets it up from XML attributes, and routes
 * taps on its icons to host listeners or to default actions. The constructor runs loadAttributes,
 * initViews and bindData in that order, because binding reads both the attribute fields and the
 * view references the first two fill. Back and close taps go to handleBackPressed, the chat
 * support area opens support chat or notifies a listener, and share taps go to a reload listener.
 * showCloseIcon and showBackIcon switch between the two icons.
 */
package com.rentebex.view.widgets.appbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.rentebex.R;
import com.rentebex.support.FreshchatSupport;
import com.rentebex.listeners.NavigationBackListener;
import com.rentebex.listeners.RefreshListener;
import com.rentebex.listeners.TransitionListener;
import com.rentebex.listeners.ReloadListener;
import com.rentebex.model.others.extradata.ModuleStatus;
import com.rentebex.utils.AppPreferences;
import com.rentebex.view.activity.BaseActivity;
import com.rentebex.view.widgets.textview.CustomTextView;
import com.google.android.material.appbar.AppBarLayout;

public class ToolbarView extends AppBarLayout implements View.OnClickListener {

    private final Context mContext;
    private Toolbar toolbar;
    private CustomTextView titleView;
    private ImageView backIcon;
    private ImageView closeIcon;
    private String titleText;
    private boolean chatSupportEnabled;
    private FrameLayout chatSupportContainer;
    private int rightIconResId;
    private CustomTextView chatSupportHaloText;
    private View dividerView;
    private boolean dividerVisible;
    private int toolbarBgColor;
    private int toolbarTitleTextSize;
    private CustomTextView rightIconText;
    private ImageView rightTitleIcon;
    private RelativeLayout rightIconContainer;
    private ImageView sharePromoIcon;

    /**
     * Delegates to the three-argument constructor, which reads the attributes, inflates and binds;
     * the later loadAttributes call only refills fields and does not touch any view.
     */
    public ToolbarView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
        loadAttributes(attrs);
    }

    /**
     * defStyleAttr is not passed to the superclass, so style defaults come only from attrs.
     */
    public ToolbarView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs);

        this.mContext = context;
        loadAttributes(attrs);
        initViews();
        bindData();
    }

    private void loadAttributes(final AttributeSet attrs) {
        // Values are read by index from the ToolbarView styleable, and a missing attribute yields
        // the given default: null title, false flags, and 0 for the icon and size, which bindData
        // treats as keeping the layout's own values.
        TypedArray ta = mContext.obtainStyledAttributes(attrs, R.styleable.ToolbarView);
        getResources();

        if (ta != null) {
            titleText = ta.getString(5);
            chatSupportEnabled = ta.getBoolean(0, false);
            rightIconResId = ta.getResourceId(6, 0);
            toolbarTitleTextSize = ta.getDimensionPixelOffset(7, 0);
            toolbarBgColor = ta.getColor(4, 0);
            dividerVisible = ta.getBoolean(3, false);
            // recycle returns the TypedArray to the system pool, so nothing may be read from ta
            // after this line.
            ta.recycle();
        }
    }

    private void initViews() {
        // Inflating with attachToRoot false returns the Toolbar itself, so the cast holds and the
        // lookups below search it; addView attaches it only after every click listener is set.
        toolbar = (Toolbar) LayoutInflater.from(getContext()).inflate(R.layout.layout_toolbar, this, false);

        backIcon = (ImageView) toolbar.findViewById(R.id.iv_back_toolbar_layout);
        titleView = (CustomTextView) toolbar.findViewById(R.id.ctv_title_toolbar);
        chatSupportHaloText = (CustomTextView) toolbar.findViewById(R.id.tv_halo_chat_customer_support);
        rightTitleIcon = (ImageView) toolbar.findViewById(R.id.ctv_toolbar_title_right_icon);
        chatSupportContainer = (FrameLayout) toolbar.findViewById(R.id.frml_chat_customer_support_toolbar_view);
        closeIcon = (ImageView) toolbar.findViewById(R.id.iv_close);
        rightIconText = (CustomTextView) toolbar.findViewById(R.id.iv_toolbar_right_icon);
        dividerView = toolbar.findViewById(R.id.view);
        rightIconContainer = (RelativeLayout) toolbar.findViewById(R.id.rl_toolbar_right_icon_container);
        sharePromoIcon = toolbar.findViewById(R.id.iv_share_promo_details);
        // All five tappable views share this class as their listener, and onClick tells them apart
        // by view id.
        closeIcon.setOnClickListener(this);
        backIcon.setOnClickListener(this);
        chatSupportContainer.setOnClickListener(this);
        rightIconText.setOnClickListener(this);
        sharePromoIcon.setOnClickListener(this);
        addView(toolbar);
    }

    public ImageView getCloseIcon() {
        return closeIcon;
    }

    /**
     * Only attributes that were set change the views; absent ones leave the inflated layout's
     * defaults.
     */
    private void bindData() {
        if (titleText != null) {
            titleView.setText(titleText);
        }

        if (chatSupportEnabled) {
            updateChatSupportVisibility();
        }

        // A resource id of 0 means no icon attribute was given, so the right title icon keeps its
        // layout visibility.
        if (rightIconResId > 0) {
            rightTitleIcon.setVisibility(VISIBLE);
            rightTitleIcon.setImageResource(rightIconResId);
        }

        // The size comes from getDimensionPixelOffset and is applied in pixel units, so a value
        // that resolved to 48px is set as exactly 48px with no further density scaling.
        if (toolbarTitleTextSize > 0) {
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, toolbarTitleTextSize);
        }
    }

    /**
     * Shows the close icon and hides both back and chat support; showBackIcon undoes this.
     */
    public void showCloseIcon() {
        closeIcon.setVisibility(VISIBLE);
        backIcon.setVisibility(GONE);
        chatSupportContainer.setVisibility(GONE);
    }

    /**
     * The share icon is shown only for (true, false); both (true, true) and (false, false) hide
     * it.
     */
    public void setSharePromoVisible(boolean shouldShowShareButton, boolean shouldApplyFilterToSharePromoIcon) {
        if (shouldShowShareButton && !shouldApplyFilterToSharePromoIcon)
            sharePromoIcon.setVisibility(View.VISIBLE);
        else
            sharePromoIcon.setVisibility(View.GONE);
    }

    /**
     * Always makes the chat support container visible through updateChatSupportVisibility, even
     * when the chat attribute was false.
     */
    public void showBackIcon() {
        updateChatSupportVisibility();
        closeIcon.setVisibility(GONE);
        backIcon.setVisibility(VISIBLE);
    }

    /**
     * The container becomes visible in every case; the module status only decides whether the halo
     * text inside it shows.
     */
    private void updateChatSupportVisibility() {
        ModuleStatus moduleStatus = AppPreferences.getBaseExtraData().getExtraData().getModuleStatus();
        chatSupportContainer.setVisibility(VISIBLE);
        if (!moduleStatus.shouldEnableFreshChat())
            chatSupportHaloText.setVisibility(GONE);
        else {
            chatSupportHaloText.setVisibility(VISIBLE);
        }
    }

    @Override
    public void onClick(final View view) {
        // Back and close share one handler, so both honour the back navigation listener.
        switch (view.getId()) {
            case R.id.iv_back_toolbar_layout:
            case R.id.iv_close:
                handleBackPressed();
                break;

            // Without a support listener, the context is cast to BaseActivity, so this fallback
            // needs the view to live in a BaseActivity.
            case R.id.frml_chat_customer_support_toolbar_view:
                if (customerSupportListener != null) {
                    customerSupportListener.onRefresh();
                } else {
                    FreshchatSupport.getInstance().openChatScreen(true, (BaseActivity) mContext);
                }
                // falls through: the right-side listener is notified as well

            case R.id.iv_toolbar_right_icon:
                // The listener gets the tapped view and the divider view; when reached by
                // fall-through, the tapped view is the chat container, not the right text.
                if (rightSideTextListener != null)
                    rightSideTextListener.onViewsPaired(view, dividerView);
                break;

            case R.id.iv_share_promo_details:
                handleSharePromoClick();
                break;
        }
    }

    /**
     * A set listener replaces the default back behaviour entirely; otherwise the context must be a
     * BaseActivity, or the cast throws ClassCastException.
     */
    private void handleBackPressed() {
        if (backNavigationListener != null) {
            backNavigationListener.onNavigationBackIconPressed();
        } else {
            ((BaseActivity) mContext).onBackPressed();
        }
    }

    /**
     * Share taps do nothing until a listener has been set.
     */
    private void handleSharePromoClick() {
        if (sharePromotionListener != null) {
            sharePromotionListener.onReload();
        }
    }

    public CustomTextView getToolbarTitleTextView() {
        return titleView;
    }

    public void setToolbarTitle(String toolbarTitle) {
        titleView.setText(toolbarTitle);
    }

    /**
     * Each listener stays null until its setter runs; setting null brings back the default action
     * for back and chat support, and leaves the other two taps doing nothing.
     */
    private RefreshListener customerSupportListener;
    private NavigationBackListener backNavigationListener;
    private TransitionListener rightSideTextListener;
    private ReloadListener sharePromotionListener;

    public void setToolbarViewCustomerSupportIconClicked(RefreshListener customerSupportListener) {
        this.customerSupportListener = customerSupportListener;
    }

    public void setToolbarViewBackNavigationPressed(NavigationBackListener backNavigationListener) {
        this.backNavigationListener = backNavigationListener;
    }

    public void setToolbarViewRightSideTextClicked(TransitionListener rightSideTextListener) {
        this.rightSideTextListener = rightSideTextListener;
    }

    public void setToolbarViewSharePromotionClicked(ReloadListener sharePromotionListener) {
        this.sharePromotionListener = sharePromotionListener;
    }

    public void hideBackIcon() {
        backIcon.setVisibility(GONE);
    }

    /**
     * Changes only the back icon's image and applies a white tint; its tap still goes to
     * handleBackPressed, and showCloseIcon still shows the separate close icon.
     */
    public void setBackAsCrossIcon() {
        backIcon.setImageResource(R.drawable.svg_ic_close);
        backIcon.setColorFilter(ContextCompat.getColor(mContext, R.color.white), PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * Setting menu text also makes the right icon container visible; taps on that text reach the
     * right-side listener.
     */
    public void setToolbarMenuTitile(String toolbarMenuTitile) {
        rightIconText.setText(toolbarMenuTitile);
        rightIconContainer.setVisibility(VISIBLE);
    }
}
