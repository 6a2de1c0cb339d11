/*
 * Builds a row of up to four equal-width home-page shortcut tiles from a list of HomePageLink
 * items, and keeps a handle on the wallet top-up tile so its badge can be changed later. setUpView
 * filters the list, inflates one tile per link and passes each to bindItem, which sets the title,
 * badge, logo and click handler and remembers the top-up tile. Taps go to the listener set with
 * setOnPageLinkSelected and are then tracked with the tile's position. setProcessingAyosaldo,
 * resetTopUpItem and refreshTopUpBalance share the remembered tile and the processing flag, and
 * balance refreshes are skipped while that flag is set.
 */
package com.rentebex.view.widgets.linearlayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.rentebex.R;
import com.rentebex.analytics.CleverTapManager;
import com.rentebex.controller.AppController;
import com.rentebex.enums.RechargeCategory;
import com.rentebex.model.others.extradata.HomePageLink;
import com.rentebex.utils.AyoUtils;
import com.rentebex.utils.AppPreferences;
import com.rentebex.utils.DeviceUtils;
import com.rentebex.view.widgets.ImageView.RoundedImageView;
import com.rentebex.view.widgets.textview.CustomTextView;
import com.bumptech.glide.Glide;
import com.crashlytics.android.Crashlytics;
import com.google.android.material.appbar.AppBarLayout;

import java.util.ArrayList;
import java.util.List;

public class TopCategoryView extends LinearLayout {

    private Context mContext;
    /**
     * Tile whose link category code matches TOP_UP_RENTEBEX; if several links match, the last one
     * bound wins, and it stays null when none match, which turns the top-up methods into no-ops.
     */
    private ItemHolder topUpHolder;
    private HomePageLink topUpLink;
    /**
     * Set while the top-up tile shows the processing text and spinner; refreshTopUpBalance checks
     * it so a balance update can't overwrite that state.
     */
    private boolean processing;

    private OnPageLinkSelectedListener listener;

    public TopCategoryView(Context context) {
        this(context, null);
    }

    public TopCategoryView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TopCategoryView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;

        if (attrs != null) {
            TypedArray attributes = getContext().obtainStyledAttributes(attrs, R.styleable.TopCategoryView);
            attributes.recycle();
        }
    }

    /**
     * Rebuilds all tiles from scratch, so calling it again replaces the previous row; an empty
     * filtered list leaves the row with no children and a weight sum of 0.
     */
    public void setUpView(List<HomePageLink> linkList) {
        linkList = filterLinks(linkList);

        ViewGroup.LayoutParams layoutParams = new AppBarLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, 1f);
        setLayoutParams(layoutParams);
        // Weight sum equals the tile count and each tile gets weight 1 with width 0, so three
        // links give each tile a third of the width.
        setWeightSum(linkList.size());
        removeAllViews();

        LayoutInflater inflater;
        View view;
        final int[] index = {1};
        for (final HomePageLink link : linkList) {
            inflater = LayoutInflater.from(getContext());
            view = inflater.inflate(R.layout.top_category_view, this, false);
            final ItemHolder holder = new ItemHolder(view);
            bindItem(holder, link);
            LinearLayout.LayoutParams params = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
            params.weight = 1f;
            holder.rootView.setLayoutParams(params);
            // Stores the 1-based position as a String ("1", "2", ...) that trackClick reads back
            // as the analytics index.
            holder.rootView.setTag(String.valueOf(index[0]));
            addView(holder.rootView);
            index[0]++;
        }
    }

    private void bindItem(final ItemHolder holder, final HomePageLink link) {
        holder.titleView.setHtmlText(link.getTitle());

        // The wallet balance badge is chosen by a deep-link substring test, while the stored
        // top-up tile is chosen by category code below, so the two checks can match different
        // links.
        if (isRentebexTopUp(link) && AppPreferences.getUserDefault().getIsAcquired()) {
            holder.redLabel.setText(AyoUtils.formatCurrency(AppPreferences.getUserData().getWalletAmount()));
            holder.redLabel.setBackgroundResource(R.drawable.rounded_corner_ayosaldo_green);
            holder.redLabel.setVisibility(View.VISIBLE);
        } else {
            // Customer-support tiles show a "Live" badge with a green dot only when FreshChat is
            // enabled, otherwise no badge; only PAKET_WOW tiles get "NEW", and every other tile
            // hides the badge.
            if (AyoUtils.isCustomerSupportLink(link)) {
                if (AppPreferences.getBaseExtraData().getExtraData().getModuleStatus().shouldEnableFreshChat()) {
                    holder.redLabel.setText("Live");
                    holder.redLabel.setVisibility(View.VISIBLE);
                    holder.redLabel.setCompoundDrawablePadding(DeviceUtils.dpToPixelsWithContext(mContext, 4f));
                    holder.redLabel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.green_dot, 0, 0, 0);
                    int padding = DeviceUtils.dpToPixels(10f);
                    int vPadding = DeviceUtils.dpToPixels(2f);
                    holder.redLabel.setPadding(padding, vPadding, padding, vPadding);
                } else {
                    holder.redLabel.setVisibility(View.GONE);
                }
            } else if (isNew(link)) {
                holder.redLabel.setText("NEW");
                holder.redLabel.setVisibility(View.VISIBLE);
            } else {
                holder.redLabel.setVisibility(View.GONE);
            }
        }

        holder.logoView.loadWithPlaceholder(link.getLogoUrl(), R.mipmap.shared_ic_launcher);

        holder.rootView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set a tap does nothing at all, and tracking runs only after the
                // listener has handled the link.
                if (listener != null) {
                    listener.onPageLinkSelected(link);
                    trackClick(v, link);
                }
            }
        });

        if (link.getCategoryCode().equalsIgnoreCase(RechargeCategory.TOP_UP_RENTEBEX.getCode())) {
            topUpHolder = holder;
            topUpLink = link;
        }
    }

    public boolean isRentebexTopUp(HomePageLink link) {
        return (link.getDeepLink().contains("topUpRentebex"));
    }

    private boolean isNew(HomePageLink link) {
        return link.getCategoryCode().equalsIgnoreCase(RechargeCategory.PAKET_WOW.getCode());
    }

    public void setOnPageLinkSelected(OnPageLinkSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces the top-up tile's badge with the processing text and its logo with an animated
     * spinner GIF; nothing happens if no top-up tile was bound.
     */
    public void setProcessingAyosaldo() {
        if (topUpHolder != null) {
            processing = true;
            topUpHolder.redLabel.setVisibility(VISIBLE);
            topUpHolder.redLabel.setText(AppController.getInstance().getString(R.string.processing_ayosaldo));
            topUpHolder.logoView.setBackgroundResource(R.drawable.bg_circle_border_white);
            Glide.with(AppController.getInstance()).load(R.mipmap.spin_loader).asGif()
                    .into(topUpHolder.logoView);
        }
    }

    public void resetTopUpItem() {
        if (topUpHolder == null || topUpLink == null) return;

        // The flag must be cleared before refreshTopUpBalance, which returns early while
        // processing is true.
        processing = false;

        refreshTopUpBalance();

        // The badge stays visible only for acquired users, matching the condition bindItem used;
        // the logo reload replaces the spinner.
        if (AppPreferences.getUserDefault().getIsAcquired()) {
            topUpHolder.redLabel.setVisibility(View.VISIBLE);
        } else {
            topUpHolder.redLabel.setVisibility(GONE);
        }
        topUpHolder.logoView.loadWithPlaceholder(topUpLink.getLogoUrl(), R.mipmap.shared_ic_launcher);
    }

    public void refreshTopUpBalance() {
        // Skipped while processing so the processing text stays in place; a null user data object
        // also leaves the badge text unchanged.
        if (topUpHolder == null || processing) return;

        if (AppPreferences.getUserData() != null) {
            topUpHolder.redLabel.setText(AyoUtils.formatCurrency(AppPreferences.getUserData().getWalletAmount()));
        }
    }

    public boolean isProcessing() {
        return processing;
    }

    private class ItemHolder {
        private View rootView;
        private CustomTextView redLabel;
        private CustomTextView titleView;
        private RoundedImageView logoView;

        public ItemHolder(View rootView) {
            this.rootView = rootView;
            redLabel = rootView.findViewById(R.id.tv_red_label);
            titleView = rootView.findViewById(R.id.tv_title);
            logoView = rootView.findViewById(R.id.rounded_image_view);
        }
    }

    public interface OnPageLinkSelectedListener {
        void onPageLinkSelected(HomePageLink link);
    }

    /**
     * Keeps only links marked for the home page, in their original order, then cuts the list to
     * the first four; the result is a fresh ArrayList, so the sublist view is not returned.
     */
    private ArrayList<HomePageLink> filterLinks(List<HomePageLink> linkList) {
        List<HomePageLink> list = new ArrayList<>();

        for (HomePageLink link : linkList) {
            if (link.shouldShowOnHomePage())
                list.add(link);
        }

        int maxLinks = 4;
        if (list.size() > maxLinks) {
            list = list.subList(0, maxLinks);
        }

        return new ArrayList<>(list);
    }

    /**
     * Any failure here, such as a tag that is not a String, is logged to Crashlytics instead of
     * crashing the tap.
     */
    private void trackClick(View v, HomePageLink link) {
        try {
            String index = (String) v.getTag();
            CleverTapManager.getInstance().trackHomeQuickLinksClicked(link.getTitle(), link.getDeepLink(), index);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }
}
