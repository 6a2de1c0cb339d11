/*
 * Shows one SubProductData entry as a row: a logo loaded through NetworkImageView, a count, a
 * product name, and a struck-through price formatted by AyoUtils.formatLongAmount. The constructor
 * inflates the layout detached, looks up its child views, then attaches it. setData fills those
 * views and keeps the data object. The view registers no click listeners on its children.
 */
package com.rentebex.view.widgets.contraintlayout;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.rentebex.R;
import com.rentebex.model.products.productdetail.SubProductData;
import com.rentebex.utils.AyoUtils;
import com.rentebex.view.widgets.ImageView.NetworkImageView;
import com.rentebex.view.widgets.textview.CustomTextView;

public class PaketWowSubProductView extends ConstraintLayout implements View.OnClickListener
{

    private Context mContext;
    private ConstraintLayout contentView;
    private NetworkImageView logoImage;
    private CustomTextView countText;
    private CustomTextView slicedPriceText;
    private CustomTextView productName;
    private SubProductData subProductData;

    /**
     * Constructor for creating the view in code; it passes null attributes to the three-argument
     * form.
     */
    public PaketWowSubProductView(Context context) {
        this(context, null);
    }

    public PaketWowSubProductView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PaketWowSubProductView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        // attachToRoot is false so the child views can be looked up in the returned root before
        // addView attaches it.
        contentView = (ConstraintLayout) LayoutInflater.from(getContext()).inflate(R.layout.layout_paket_wow_subproduct_view, this, false);
        bindViews();
        addView(contentView);
        initData();
    }

    private void bindViews()
    {
        logoImage = contentView.findViewById(R.id.iv_paket_wow_sub_product);
        countText = contentView.findViewById(R.id.ctv_paket_wow_sub_product_count);
        logoImage = contentView.findViewById(R.id.iv_paket_wow_sub_product);
        productName = contentView.findViewById(R.id.ctv_paket_wow_sub_product_name);
        slicedPriceText = contentView.findViewById(R.id.ctv_paket_wow_sub_product_sliced_price);

    }

    private void initData() {

    }


    @Override
    public void onClick(View v) {

        switch (v.getId()){


        }
    }

    /**
     * Must be called after construction. Each call keeps the new object and replaces every field
     * shown in the row.
     */
    public void setData(SubProductData subProductData)
    {
        this.subProductData = subProductData;
        logoImage.loadWithPlaceholder(this.subProductData.getLogo() , R.mipmap.promotion);
        countText.setText(this.subProductData.getCount());
        slicedPriceText.setText(AyoUtils.formatLongAmount(this.subProductData.getRentebexPrice()));
        // The strike-through flag is ORed into the existing paint flags rather than replacing
        // them, so flags already set stay in place. Repeated calls leave it set once.
        slicedPriceText.setPaintFlags(slicedPriceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        productName.setText(this.subProductData.getProductName());
    }

}
