/*
 * Shows up to four featured education items in a horizontal row, with the last slot replaced by a
 * "see more" summary, and forwards taps to a ProductDiscoveryListener. setProducts clears and
 * rebuilds the row, building product tiles with createProductView and the summary with
 * createSeeMoreView. Every tile shares this view's onClick.
 */
package com.rentebex.view.widgets.scrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.rentebex.R;
import com.rentebex.model.others.extradata.Education;
import com.rentebex.view.widgets.ImageView.NetworkImageView;
import com.rentebex.view.widgets.textview.CustomTextView;

import java.util.List;

public class HorizontalProductDiscoveryView extends LinearLayout implements View.OnClickListener {

    private LinearLayout container;
    private ProductDiscoveryListener listener;

    public HorizontalProductDiscoveryView(final Context context) {
        this(context, null);
    }

    public HorizontalProductDiscoveryView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorizontalProductDiscoveryView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        final View view = LayoutInflater.from(getContext()).inflate(R.layout.empty_linear_layout, this, false);
        container = (LinearLayout) view.findViewById(R.id.ll_container);
        addView(view);
    }

    /**
     * Example: six items are cut to four, giving three product tiles plus a see-more tile in place
     * of the fourth item. A single item yields only the see-more tile, and an empty list leaves
     * the row empty. Reassigning the sublist changes only the local reference, so the caller's
     * list is not modified.
     */
    public void setProducts(List<Education> list, String seeMoreText, ProductDiscoveryListener listener) {
        container.removeAllViews();

        this.listener = listener;

        if (list.size() > 4) {
            list = list.subList(0, 4);
        }
        int i = 0;

        for (Education education : list) {
            if (i == list.size() - 1) {
                View view = createSeeMoreView(seeMoreText);
                // A null tag marks the see-more tile, so the listener receives null for it.
                view.setTag(null);
                view.setOnClickListener(this);
                container.addView(view);
            } else {
                View view = createProductView(education);
                view.setTag(education);
                view.setOnClickListener(this);
                container.addView(view);
            }
            i++;
        }
    }

    private View createSeeMoreView(String seeMoreText) {
        final View seeMoreView = LayoutInflater.from(getContext()).inflate(R.layout.see_more_layout, container, false);
        CustomTextView productCount = (CustomTextView) seeMoreView.findViewById(R.id.tv_product_count);
        CustomTextView productCountText = (CustomTextView) seeMoreView.findViewById(R.id.tv_Product_count_text);
        CustomTextView operatorCount = (CustomTextView) seeMoreView.findViewById(R.id.tv_operator_count);
        CustomTextView operatorCountText = (CustomTextView) seeMoreView.findViewById(R.id.tv_operator_count_text);
        // seeMoreText must contain " & " with text after it, or the index 1 access throws.
        // Example: "12 Products & 5 Operators" gives counts "12" and "5" from the digits and
        // labels "Products" and "Operators" from the letters; the first label is passed through
        // the product_count_text format.
        productCount.setText(seeMoreText.split(" & ")[0].replaceAll("[^0-9]", ""));
        productCountText.setText(String.format(getContext().getString(R.string.product_count_text), seeMoreText.split(" & ")[0].replaceAll("[^A-Za-z]+", "")));
        operatorCount.setText(seeMoreText.split(" & ")[1].replaceAll("[^0-9]", ""));
        operatorCountText.setText(seeMoreText.split(" & ")[1].replaceAll("[^A-Za-z]+", ""));
        return seeMoreView;
    }

    private View createProductView(Education education) {
        final View productView = LayoutInflater.from(getContext()).inflate(R.layout.item_featured_imageview, container, false);
        NetworkImageView iconView = (NetworkImageView) productView.findViewById(R.id.niv_featured_icon);
        CustomTextView titleView = (CustomTextView) productView.findViewById(R.id.ctv_biller_name);
        iconView.loadWithPlaceholder(education.getLogo(), R.mipmap.promotion);
        titleView.setText(education.getTitle());
        return productView;
    }

    @Override
    public void onClick(View v) {
        // listener comes from setProducts, and a null product means the see-more tile was tapped.
        listener.onProductDiscoveryItemClicked((Education) v.getTag());
    }

    public static interface ProductDiscoveryListener {
        void onProductDiscoveryItemClicked(Education product);
    }

}
