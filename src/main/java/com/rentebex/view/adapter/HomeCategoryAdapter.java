/*
 * Renders home categories as tiles whose logo is loaded by Glide under a running shimmer, and
 * which switch to a biller-logo view with a status border when the category carries an inquiry.
 * Binding starts the shimmer and the image request; the request's onResourceReady callback later
 * stops the shimmer and turns the name from a placeholder bar into readable text. Taps go through
 * OnCategoryItemClickListener with the category at the tile's current position, and setCategories
 * replaces the displayed list wholesale.
 */
package com.rentebex.view.adapter;

import android.app.Activity;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.rentebex.R;
import com.rentebex.enums.InquiryStatus;
import com.rentebex.model.category.HomeCategory;
import com.rentebex.utils.DeviceUtils;
import com.rentebex.utils.ViewUtils;
import com.rentebex.view.widgets.ImageView.NetworkImageView;
import com.rentebex.view.widgets.ImageView.RoundedImageView;
import com.rentebex.view.widgets.ProgressWheel;
import com.rentebex.view.widgets.shimmer.ShimmerFrameLayout;
import com.rentebex.view.widgets.textview.CustomTextView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.List;

public class HomeCategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity mActivity;
    private List<HomeCategory> allCategories;
    private List<HomeCategory> displayedCategories;
    /**
     * Text size tier from DeviceUtils, read once at construction and applied in sp when a logo
     * finishes loading.
     */
    private int textSize;

    private OnCategoryItemClickListener itemClickListener;

    private View targetView;

    public HomeCategoryAdapter(Activity activity, List<HomeCategory> categories, OnCategoryItemClickListener categoryItemClickListener) {
        this.mActivity = activity;
        allCategories = categories;
        displayedCategories = categories;
        itemClickListener = categoryItemClickListener;
        textSize = DeviceUtils.getTextSizeTier(mActivity);
    }

    public void setCategories(List<HomeCategory> categoriesToDisplay) {
        // Stored by reference and redrawn in full with no diffing, so every visible tile is
        // rebound and restarts its shimmer and logo load.
        displayedCategories = categoriesToDisplay;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public CategoryViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_category_item, parent, false);
        return new CategoryViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        CategoryViewHolder categoryHolder = (CategoryViewHolder) holder;

        categoryHolder.getNameText().setText(displayedCategories.get(position).getName());

        // the shimmer runs until the category logo has loaded
        categoryHolder.getShimmerContainer().startShimmer();
        Glide.with(mActivity).load(displayedCategories.get(position).getCategoryLogo())
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        // Returning false lets Glide handle the failure itself; the shimmer keeps
                        // running and the name stays in its placeholder style, since only
                        // onResourceReady changes them.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        // Stopping the shimmer and restyling the name happen only here, turning
                        // the placeholder bar into black text at the tier size, with no background
                        // and up to two lines.
                        categoryHolder.getShimmerContainer().stopShimmer();
                        categoryHolder.getNameText().setTextColor(ContextCompat.getColor(mActivity, R.color.black));
                        categoryHolder.getNameText().setBackgroundResource(0);
                        categoryHolder.getNameText().setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
                        categoryHolder.getNameText().setVisibility(View.VISIBLE);
                        categoryHolder.getPlaceholderLine().setVisibility(View.GONE);

                        categoryHolder.getNameText().setMaxLines(2);

                        // Returning false lets Glide place the drawable into the icon view as
                        // usual.
                        return false;
                    }
                })
                .placeholder(mActivity.getResources().getDrawable(R.drawable.svg_home_category_placeholder))
                .into(categoryHolder.getIconImage());

        categoryHolder.getRootView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the holder's position at click time, so the tapped tile resolves correctly
                // after the list changes.
                itemClickListener.onCategoryItemClicked(displayedCategories.get(holder.getAdapterPosition()));
            }
        });

        // show status of inquiry
        if (displayedCategories.get(position).getInquiry() != null) {
            // show inquiry icons and inquiry status indicators
            categoryHolder.getIconImage().setVisibility(View.INVISIBLE);
            // Both branches set the icon and the progress container, so a recycled holder never
            // keeps the other state's visibility.
            categoryHolder.getImageProgressContainer().setVisibility(View.VISIBLE);

            // The launcher icon is the placeholder while the biller logo loads.
            categoryHolder.getOperatorLogo().loadWithPlaceholder(displayedCategories.get(position).getInquiry().getBillerLogo(), R.mipmap.shared_ic_launcher);

            // REQUESTED draws the requested border and spins the wheel; PROCESSED draws the
            // processed-unread border; any other status clears the border, and the wheel is hidden
            // in both of those cases.
            if (displayedCategories.get(position).getInquiry().getStatus() == InquiryStatus.REQUESTED) {
                ViewUtils.setBackgroundCompat(mActivity, categoryHolder.getRoundedImageParent(), R.drawable.border_inquiry_story_requested);
                categoryHolder.getProgressWheel().setVisibility(View.VISIBLE);
                categoryHolder.getProgressWheel().startSpinning();
            } else if (displayedCategories.get(position).getInquiry().getStatus() == InquiryStatus.PROCESSED) {
                ViewUtils.setBackgroundCompat(mActivity, categoryHolder.getRoundedImageParent(), R.drawable.border_inquiry_story_processed_unread);
                categoryHolder.getProgressWheel().setVisibility(View.INVISIBLE);
            } else {
                categoryHolder.getRoundedImageParent().setBackgroundResource(0);
                categoryHolder.getProgressWheel().setVisibility(View.INVISIBLE);
            }
        } else {
            categoryHolder.getIconImage().setVisibility(View.VISIBLE);
            categoryHolder.getImageProgressContainer().setVisibility(View.GONE);
        }

        if (position ==0 && displayedCategories.get(position).getPriority() > 0) {
            targetView = categoryHolder.getRootView();
        }
    }

    @Override
    public int getItemCount() {
        return displayedCategories.size();
    }

    private class CategoryViewHolder extends RecyclerView.ViewHolder {
        private View itemView;
        private NetworkImageView iconImage;
        private CustomTextView nameText;
        private ShimmerFrameLayout shimmerContainer;
        private CustomTextView placeholderLine;
        /**
         * Spins only for REQUESTED inquiries.
         */
        private ProgressWheel progressWheel;
        private RoundedImageView operatorLogo;
        /**
         * Parent of the biller logo whose background carries the inquiry status border.
         */
        private RelativeLayout roundedImageParent;
        private RelativeLayout imageProgressContainer;

        public CategoryViewHolder(View v) {
            super(v);
            itemView = v;
            iconImage = (NetworkImageView) v.findViewById(R.id.iv_category_icon_category_item);
            nameText = (CustomTextView) v.findViewById(R.id.tv_category_name_category_item);
            shimmerContainer = (ShimmerFrameLayout) v.findViewById(R.id.shimmer_view_container);
            // A text view drawn as a shimmer placeholder bar and hidden once the logo has loaded.
            placeholderLine = (CustomTextView) v.findViewById(R.id.ctv_placeholder_shimmer_line);
            imageProgressContainer = (RelativeLayout) v.findViewById(R.id.rl_image_progress_container_inquiry_story);
            roundedImageParent = (RelativeLayout) v.findViewById(R.id.rl_rounded_image_parent_inquiry_story);
            operatorLogo = (RoundedImageView) v.findViewById(R.id.iv_operator_logo_inquiry_story);
            progressWheel = (ProgressWheel) v.findViewById(R.id.progress_wheel_inquiry_story);
        }

        /**
         * Returns the shimmer container, not the inflated item view, so clicks are attached to
         * that layout.
         */
        public View getRootView() {
            return shimmerContainer;
        }

        public NetworkImageView getIconImage() {
            return iconImage;
        }

        public CustomTextView getNameText() {
            return nameText;
        }

        public ShimmerFrameLayout getShimmerContainer() {
            return shimmerContainer;
        }

        public ProgressWheel getProgressWheel() {
            return progressWheel;
        }

        public RoundedImageView getOperatorLogo() {
            return operatorLogo;
        }

        public RelativeLayout getRoundedImageParent() {
            return roundedImageParent;
        }

        public RelativeLayout getImageProgressContainer() {
            return imageProgressContainer;
        }


        public CustomTextView getPlaceholderLine() {
            return placeholderLine;
        }
    }

    public interface OnCategoryItemClickListener {
        /**
         * Receives the HomeCategory of the tapped tile.
         */
        void onCategoryItemClicked(HomeCategory hc);
    }
}
