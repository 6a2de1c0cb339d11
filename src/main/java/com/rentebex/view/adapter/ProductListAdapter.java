/*
 * Binds price list products into rows with a name, an optional description, a struck-through slash
 * price, a formatted price and a validity, each hidden when its text is empty. A single note line
 * shows either the unavailable text or the out-of-stock text in red, both taken from the
 * configured module content. Featured products instead get the best-seller note in orange, and the
 * note is hidden when none of these apply. PriceListAdapter creates one of these for the nested
 * product list in every biller card.
 */
package com.rentebex.view.adapter;

import android.app.Activity;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.rentebex.R;
import com.rentebex.model.rechargedata.Product;
import com.rentebex.utils.AppPreferences;
import com.rentebex.utils.AyoUtils;
import com.rentebex.view.widgets.textview.CustomTextView;

import java.util.List;

public class ProductListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Activity mActivity;
    private List<Product> productList;

    public ProductListAdapter(Activity activity, List<Product> list) {
        this.mActivity = activity;
        this.productList = list;
    }

    @Override
    public int getItemCount() {
        return productList.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View new_Card_View = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_price_list_product, parent, false);
        return new ProductViewHolder(new_Card_View);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindProductViewHolder(((ProductViewHolder) holder), position);
    }

    private void bindProductViewHolder(ProductViewHolder holder, int position) {
        Product product = productList.get(position);
        holder.getProductName().setText(product.getProductName());
        holder.getDescription().setText(product.getDescription());
        holder.getSlashPrice().setText(product.getSlashPrice());
        // The raw price string is passed through AyoUtils.formatCurrency before display; an empty
        // price hides this view below.
        holder.getRentebexPrice().setText(AyoUtils.formatCurrency(product.getRentebexPrice()));
        // The paint flags are read from the price view, and the strike-through flag is added
        // before they are applied to the slash price.
        holder.getSlashPrice().setPaintFlags(holder.getRentebexPrice().getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        // Each optional field's visibility is set in both directions on every bind, so it matches
        // the current product's text.
        if (TextUtils.isEmpty(product.getDescription())) {
            holder.getDescription().setVisibility(View.GONE);
        } else {
            holder.getDescription().setVisibility(View.VISIBLE);
        }

        if (TextUtils.isEmpty(product.getSlashPrice())) {
            holder.getSlashPrice().setVisibility(View.GONE);
        } else {
            holder.getSlashPrice().setVisibility(View.VISIBLE);
        }

        if (TextUtils.isEmpty(product.getRentebexPrice())) {
            holder.getRentebexPrice().setVisibility(View.GONE);
        } else {
            holder.getRentebexPrice().setVisibility(View.VISIBLE);
        }

        if (TextUtils.isEmpty(product.getValidity())) {
            holder.getValidity().setVisibility(View.GONE);
        } else {
            holder.getValidity().setVisibility(View.VISIBLE);
        }

        // Validity text is written only when present; when it is empty the view was already hidden
        // above.
        if (!TextUtils.isEmpty(product.getValidity())) {
            holder.getValidity().setText(product.getValidity());
        }

        // The order sets priority: unavailable beats out of stock, which beats featured. For
        // example, a product that is both out of stock and featured shows the red out-of-stock
        // text.
        if (product.isUnavailable()) {
            holder.getNote().setVisibility(View.VISIBLE);
            holder.getNote().setTextColor(ContextCompat.getColor(mActivity, R.color.red_d0011b));
            holder.getNote().setText(AppPreferences.getBaseExtraData().getExtraData().getModuleContent().getIsUnavailable());
        } else if (product.isOutOfStock()) {
            holder.getNote().setVisibility(View.VISIBLE);
            holder.getNote().setTextColor(ContextCompat.getColor(mActivity, R.color.red_d0011b));
            holder.getNote().setText(AppPreferences.getBaseExtraData().getExtraData().getModuleContent().getOutOfStock());
        } else if (product.isFeatured()) {
            holder.getNote().setVisibility(View.VISIBLE);
            holder.getNote().setTextColor(ContextCompat.getColor(mActivity, R.color.orange));
            holder.getNote().setText(product.showBestSellerNote());
        } else {
            holder.getNote().setVisibility(View.GONE);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so no row holder is reused across positions.
        return position;
    }

    private class ProductViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private CustomTextView productName;
        private CustomTextView note;
        private CustomTextView description;
        private CustomTextView slashPrice;
        private CustomTextView rentebexPrice;
        private CustomTextView validity;

        private ProductViewHolder(View itemView) {
            super(itemView);
            productName = itemView.findViewById(R.id.ctv_product_new_name);
            note = itemView.findViewById(R.id.ctv_product_note);
            description = itemView.findViewById(R.id.ctv_product_description_product_view);
            slashPrice = itemView.findViewById(R.id.ctv_sliced_price);
            rentebexPrice = itemView.findViewById(R.id.ctv_product_rentebex_price);
            validity = itemView.findViewById(R.id.ctv_product_validity);
        }

        public CustomTextView getProductName() {
            return productName;
        }

        public CustomTextView getNote() {
            return note;
        }

        public CustomTextView getDescription() {
            return description;
        }

        public CustomTextView getSlashPrice() {
            return slashPrice;
        }

        public CustomTextView getRentebexPrice() {
            return rentebexPrice;
        }

        public CustomTextView getValidity() {
            return validity;
        }

        @Override
        public void onClick(View v) {

        }
    }

}
