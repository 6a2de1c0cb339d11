/*
 * Binds a list of ProductList entries into RecyclerView rows, one row per product showing its
 * icon, name, normal price, program price and an optional saving line. onCreateViewHolder and
 * onBindViewHolder only delegate to the public createProductViewHolder and bindProduct, so every
 * holder this adapter handles is a ProductViewHolder. The list passed to the constructor is kept
 * by reference and read again on every bind and count.
 */
package com.rentebex.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.rentebex.R;
import com.rentebex.controller.AppController;
import com.rentebex.model.others.extradata.segmentation.ProductList;
import com.rentebex.view.widgets.ImageView.RoundedImageView;
import com.rentebex.view.widgets.textview.CustomTextView;

import java.util.List;

public class ProductListAdapter2 extends RecyclerView.Adapter {

    private Activity mActivity;
    private List<ProductList> productList;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        // The cast holds because createProductViewHolder is the only place this adapter creates
        // holders.
        bindProduct((ProductViewHolder) holder, i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createProductViewHolder(viewGroup, i);
    }

    public ProductListAdapter2(Activity mActivity, List<ProductList> subCategoryArrayList) {
        this.mActivity = mActivity;
        this.productList = subCategoryArrayList;
    }

    public ProductViewHolder createProductViewHolder(ViewGroup viewGroup, int i) {
        Context mContext = viewGroup.getContext();
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // Inflating against the parent with attachToRoot false gives the row the parent's layout
        // params and leaves attaching the row to RecyclerView.
        View productView = inflater.inflate(R.layout.row_programs_product_items, viewGroup, false);
        ProductViewHolder viewHolder = new ProductViewHolder(productView);
        return viewHolder;
    }

    public void bindProduct(ProductViewHolder viewHolder, int i) {
        viewHolder.productName.setText(productList.get(i).getProductName());


        // Only the row at position 0 turns its top divider visible; this method never sets it back
        // to hidden.
        if (productList != null && productList.size() > 0 && i == 0)
            viewHolder.topDivider.setVisibility(View.VISIBLE);

        // The image load is skipped for a null URL, so the image view keeps whatever it already
        // showed.
        if (productList.get(i).getIconURL() != null) {
            viewHolder.logoImage.load(productList.get(i).getIconURL());
        }
        viewHolder.productName.setText(productList.get(i).getProductName());
        viewHolder.normalPrice.setText(productList.get(i).getPrice());
        viewHolder.programPrice.setText(productList.get(i).getProgramPrice());

        // The saving line appears only for a non-empty hematPrice and is built as the hemat_text
        // string, a space, then the value.
        if (!TextUtils.isEmpty(productList.get(i).getHematPrice())) {
            viewHolder.hematPrice.setVisibility(View.VISIBLE);
            viewHolder.hematPrice.setText(AppController.getInstance().getString(R.string.hemat_text) + " " + productList.get(i).getHematPrice());
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position makes each row its own view type, so a holder created for one
        // position is only ever reused for that same position.
        return position;
    }

    @Override
    public int getItemCount() {
        return productList.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an id follows the row index rather than the product at that
        // index.
        return position;
    }

    /**
     * Looks up the six row views once, when the holder is created, so bindProduct can set them
     * without repeated findViewById calls.
     */
    public class ProductViewHolder extends RecyclerView.ViewHolder {
        private RoundedImageView logoImage;
        private View topDivider;
        private CustomTextView productName;
        private CustomTextView normalPrice;
        private CustomTextView programPrice;
        private CustomTextView hematPrice;

        public ProductViewHolder(View itemView) {
            super(itemView);
            logoImage = itemView.findViewById(R.id.iv_program_product_logo);
            productName = itemView.findViewById(R.id.ctv_product_name);
            normalPrice = itemView.findViewById(R.id.ctv_normal_pricing);
            programPrice = itemView.findViewById(R.id.ctv_ayountung_pricing);
            hematPrice = itemView.findViewById(R.id.ctv_ayountung_hemat_amount);
            topDivider = itemView.findViewById(R.id.view_top_divider);
        }

    }

}
