/*
 * Shows product discovery tiles, each with a logo, a name and an optional coloured label, and
 * routes taps to a deep link, a detail dialog or a view-all result. A tile flagged as the view-all
 * item hides its icon and shows "+N", with N parsed from the configured product discovery text.
 * When showInquiryStatus is on and a product carries an inquiry, the tile border follows the
 * inquiry status and the inquiry's biller logo replaces the product logo. A tap on a single-link
 * product opens that link and is tracked. Other products open CategorySelectionFragment with their
 * deep links, and view-all taps dispatch request code 1035 with the source.
 */
package com.rentebex.view.adapter;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.rentebex.R;
import com.rentebex.analytics.CleverTapManager;
import com.rentebex.controller.AppController;
import com.rentebex.controller.activityresult.ActivityResultHandler;
import com.rentebex.controller.deeplink.DeepLinkManager;
import com.rentebex.enums.DeepLinkType;
import com.rentebex.enums.InquiryStatus;
import com.rentebex.model.inquiry.Inquiry;
import com.rentebex.model.productdiscovery.ProductDiscoveryDeepLink;
import com.rentebex.model.productdiscovery.ProductDiscoveryProducts;
import com.rentebex.utils.AppPreferences;
import com.rentebex.utils.AyoUtils;
import com.rentebex.utils.ViewUtils;
import com.rentebex.view.activity.BaseActivity;
import com.rentebex.view.category.CategorySelectionFragment;
import com.rentebex.view.widgets.ImageView.NetworkImageView;
import com.rentebex.view.widgets.textview.AutoResizeTextView;
import com.rentebex.view.widgets.textview.CustomTextView;
import com.crashlytics.android.Crashlytics;

import java.io.Serializable;
import java.util.ArrayList;

public class ProductDiscoveryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<ProductDiscoveryProducts> products = new ArrayList<>();
    private ArrayList<Inquiry> inquiries = new ArrayList<>();
    private BaseActivity activity;
    private String source;
    private int listIndex;
    private boolean showInquiryStatus = false;

    public ProductDiscoveryAdapter(BaseActivity activity, ArrayList<ProductDiscoveryProducts> products, boolean showInquiryStatus, int index, String source) {
        this.activity = activity;
        this.products = products;
        this.showInquiryStatus = showInquiryStatus;
        this.listIndex = index;
        this.source = source;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View new_Card_View = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_product_discovery, parent, false);
        return new ItemViewHolder(new_Card_View);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
        ProductDiscoveryProducts product = products.get(position);
        itemViewHolder.getBillerName().setText(product.getName());

        if (product.isViewAllItem()) {
            itemViewHolder.getBillerName().setTextColor(ContextCompat.getColor(activity, R.color.blue_4a90e2));
            ViewUtils.setBackgroundCompat(activity, itemViewHolder.getRoundedImageParent(), R.drawable.bg_biller_view_all);
            // A new Glide request into the icon replaces any request still pending on that view,
            // so a late logo cannot land on the view-all tile. The icon is then hidden.
            com.bumptech.glide.Glide.with(AppController.getInstance()).load("").crossFade().fitCenter().placeholder(R.drawable.white_color_bg).skipMemoryCache(false).dontAnimate().into(itemViewHolder.getIcon());
            itemViewHolder.getIcon().setVisibility(View.INVISIBLE);
            itemViewHolder.getSeeAllText().setVisibility(View.VISIBLE);
            // The count comes from parseViewAllCount; for example, "+25", or "+0" when parsing
            // fails.
            itemViewHolder.getSeeAllText().setText("+" + parseViewAllCount());

            // The label is forced to "NEW" with a fixed colour, so the check just below always
            // passes for the view-all tile.
            product.setLabelName("NEW");
            product.setLabelColor("#ED3C60");
            if (!TextUtils.isEmpty(product.getLabelColor()) && !TextUtils.isEmpty(product.getLabelName())) {
                itemViewHolder.getLabel().setBackground(createLabelBackground(position));
                itemViewHolder.getLabel().setText(product.getLabelName());
            }
            // Returning here skips the normal tile steps, so the view-all tile keeps its hidden
            // icon and visible "+N" text.
            return;
        }

        Inquiry inquiry = product.getInquiry();
        // The inquiry border and logo are used only when the product has an inquiry and this
        // adapter was built with showInquiryStatus on.
        if (inquiry != null && showInquiryStatus) {
            if (inquiry.getStatus() == InquiryStatus.REQUESTED) {
                ViewUtils.setBackgroundCompat(activity, itemViewHolder.getRoundedImageParent(), R.drawable.border_inquiry_story_requested);
            } else if (inquiry.getStatus() == InquiryStatus.PROCESSED) {
                ViewUtils.setBackgroundCompat(activity, itemViewHolder.getRoundedImageParent(), R.drawable.border_inquiry_story_processed_unread);
            } else {
                // Any status other than requested or processed clears the border.
                itemViewHolder.getRoundedImageParent().setBackgroundResource(0);
            }
            com.bumptech.glide.Glide.with(AppController.getInstance()).load(inquiry.getBillerLogo()).crossFade().fitCenter().placeholder(R.drawable.white_color_bg).skipMemoryCache(false).dontAnimate().into(itemViewHolder.getIcon());
        } else {
            itemViewHolder.getBillerName().setTextColor(ContextCompat.getColor(activity, R.color.black_FF333333));
            itemViewHolder.getRoundedImageParent().setBackgroundResource(0);
            com.bumptech.glide.Glide.with(AppController.getInstance()).load(product.getLogo()).crossFade().fitCenter().placeholder(R.mipmap.promotion).skipMemoryCache(false).dontAnimate().into(itemViewHolder.getIcon());
            itemViewHolder.getRoundedImageParent().setVisibility(View.VISIBLE);
        }

        // These lines undo the view-all state for a normal tile: the "+N" text is hidden and the
        // icon is shown.
        itemViewHolder.getSeeAllText().setVisibility(View.GONE);
        itemViewHolder.getIcon().setVisibility(View.VISIBLE);
        // The label is filled only when both its colour and its name are non-empty.
        if (!TextUtils.isEmpty(product.getLabelColor()) && !TextUtils.isEmpty(product.getLabelName())) {
            itemViewHolder.getLabel().setBackground(createLabelBackground(position));
            itemViewHolder.getLabel().setText(product.getLabelName());
        }
    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private FrameLayout promotionContainer;
        private NetworkImageView icon;
        private AutoResizeTextView seeAllText;
        private CustomTextView billerName;
        private CustomTextView label;
        private RelativeLayout roundedImageContainer;
        private RelativeLayout roundedImageParent;

        private ItemViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.niv_featured_icon);
            seeAllText = itemView.findViewById(R.id.ctv_see_all);
            billerName = itemView.findViewById(R.id.ctv_biller_name);
            label = itemView.findViewById(R.id.ctv_label);
            promotionContainer = itemView.findViewById(R.id.rl_promotion_item_container);
            roundedImageParent = itemView.findViewById(R.id.rl_rounded_image_parent);
            roundedImageContainer = itemView.findViewById(R.id.rl_rounded_image_and_view_all_container);

            itemView.setOnClickListener(this);
        }

        public CustomTextView getLabel() {
            return label;
        }

        public RelativeLayout getRoundedImageParent() {
            return roundedImageParent;
        }

        NetworkImageView getIcon() {
            return icon;
        }

        public AutoResizeTextView getSeeAllText() {
            return seeAllText;
        }

        public CustomTextView getBillerName() {
            return billerName;
        }

        @Override
        public void onClick(View v) {
            // The product is looked up at the holder's current adapter position when the tap
            // happens, not at bind time.
            ProductDiscoveryProducts products = ProductDiscoveryAdapter.this.products.get(getAdapterPosition());
            if (products.isViewAllItem()) {
                openViewAll();
                return;
            }

            // The single-link case opens the first deep link directly, so such a product needs at
            // least one entry in its deep link list.
            if (DeepLinkManager.getInstance().getDeepLinkType(products.getDeeplinkType()) == DeepLinkType.DEEPLINK_TYPE_SINGLE) {
                AyoUtils.openUrlWithSource(products.getDeepLink().get(0).getLink(), source);
                trackSingleDeepLink(products);
            } else {
                showDetailDialog();
                trackProductClick(products);
            }
        }

        private void showDetailDialog() {
            Bundle bundle = new Bundle();
            // The dialog receives the source, the whole product, its deep link list and its name
            // as the title.
            CategorySelectionFragment productDiscoveryFragment = new CategorySelectionFragment();
            productDiscoveryFragment.show(activity.getSupportFragmentManager(), "");
            productDiscoveryFragment.setCancelable(true);
            bundle.putSerializable("source", source);
            // The product is stored as a Serializable, so ProductDiscoveryProducts must implement
            // Serializable or this cast throws.
            bundle.putSerializable("product_data", (Serializable) products.get(getAdapterPosition()));
            bundle.putSerializable("deepLinks", products.get(getAdapterPosition()).getDeepLink());
            bundle.putString("title", products.get(getAdapterPosition()).getName());
            productDiscoveryFragment.setArguments(bundle);
        }

        private void openViewAll() {
            Intent intent = new Intent();
            intent.putExtra("source", source);
            // There is no Activity result here; the intent is handed straight to
            // ActivityResultHandler under request code 1035.
            ActivityResultHandler.getInstance().dispatchResult(1035, intent);
        }

        private void trackSingleDeepLink(ProductDiscoveryProducts products) {
            ProductDiscoveryDeepLink deepLink = products.getDeepLink().get(0);
            // The position is reported 1-based, so the first tile sends 1.
            CleverTapManager.getInstance().trackProductItemClicked(deepLink.getName(),
                    deepLink.getCode(), "", "", products.getCleverTapProductType(), products.getCleverTapClickType(),
                    source, getAdapterPosition() + 1);
        }

        private void trackProductClick(ProductDiscoveryProducts products) {
            // An empty deep link list, or any other failure while building the event, is logged to
            // Crashlytics instead of crashing the tap. The detail dialog has already been shown by
            // then.
            try {
                ProductDiscoveryDeepLink deepLink = products.getDeepLink().get(0);
                CleverTapManager.getInstance().trackProductCollectionClicked(products.getName(),
                        products.getCode(), products.getCleverTapProductType(), source, getAdapterPosition() + 1);
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
        }
    }

    private GradientDrawable createLabelBackground(int position) {
        // The label background has 15px rounded corners, a 2px white stroke, and a fill parsed
        // from the product's label colour, such as "#ED3C60" for the view-all tile.
        GradientDrawable labelBackgroundShape = new GradientDrawable();
        labelBackgroundShape.setColor(Color.parseColor(products.get(position).getLabelColor()));
        labelBackgroundShape.setCornerRadius(15f);
        labelBackgroundShape.setStroke(2, Color.WHITE);
        return labelBackgroundShape;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so a recycled holder is only ever bound again to the
        // same position.
        return position;
    }

    // Reads the number that follows " & " in the configured product discovery text.
    private int parseViewAllCount() {
        // Only digits are kept from the part after " & ", so "X & 25 items" gives 25. A missing "
        // & " or no digits throws, as does any missing link in the preference chain, and all of
        // these are logged and return 0.
        try {
            String[] parts = AppPreferences.getBaseExtraData().getExtraData().getModuleContent().getProductDiscoveryText().split(" & ");
            String allProductsCount = parts[1];
            String justNumber = allProductsCount.replaceAll("[^0-9]", "");
            return Integer.parseInt(justNumber);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        return 0;
    }
}
