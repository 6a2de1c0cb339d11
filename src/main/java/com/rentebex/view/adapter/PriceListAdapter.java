/*
 * Renders a price list in which null entries in the biller list become a filter header row and
 * every other entry becomes a biller card with a nested vertical list of that biller's products.
 * Each card gets a new ProductListAdapter on every bind, is titled with the capitalised category
 * name and the biller name, and is tinted with the biller's colour code. The filter row shows when
 * recharge data was last fetched. If showFilter is set, it also shows a button whose click calls
 * back into the PriceListFragment to open its filter dialog.
 */
package com.rentebex.view.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rentebex.R;
import com.rentebex.model.rechargedata.Biller;
import com.rentebex.utils.AppPreferences;
import com.rentebex.utils.AyoUtils;
import com.rentebex.utils.TimeUtils;
import com.rentebex.view.fragments.PriceListFragment;
import com.rentebex.view.widgets.ImageView.RoundedImageView;
import com.rentebex.view.widgets.textview.CustomTextView;

import java.util.List;

public class PriceListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * These view type values are what getItemViewType returns and what onCreateViewHolder switches
     * on.
     */
    private final int VIEW_TYPE_FILTER = 1;
    private final int VIEW_TYPE_BILLER = 2;
    private Activity mActivity;
    private List<Biller> billers;
    private PriceListFragment filterListener;
    private boolean showFilter;
    private String categoryName;

    public PriceListAdapter(Activity activity, List<Biller> billerList, PriceListFragment filterListener, boolean showFilter, String categoryName) {
        mActivity = activity;
        this.billers = billerList;
        this.filterListener = filterListener;
        this.showFilter = showFilter;
        this.categoryName = categoryName;
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry marks the filter row; for example, the list [null, A, B] gives view types
        // 1, 2, 2.
        Biller biller = billers.get(position);
        if (biller == null) {
            return VIEW_TYPE_FILTER;
        } else {
            return VIEW_TYPE_BILLER;
        }
    }

    @Override
    public int getItemCount() {
        return billers.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case VIEW_TYPE_FILTER:
                return new FilterViewHolder(inflater.inflate(R.layout.row_product_price_filter, parent, false));
            case VIEW_TYPE_BILLER:
                return new BillerViewHolder(inflater.inflate(R.layout.row_price_list_biller, parent, false));
            // getItemViewType only returns 1 or 2, so this branch only guards against other
            // values.
            default:
                return new BillerViewHolder(inflater.inflate(R.layout.row_price_list_biller, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof BillerViewHolder) {
            bindBillerViewHolder((BillerViewHolder) holder, position);
        } else if (holder instanceof FilterViewHolder) {
            // The position argument is not read by bindFilterViewHolder, so 0 is passed.
            bindFilterViewHolder((FilterViewHolder) holder, 0);
        }

    }

    private void bindBillerViewHolder(BillerViewHolder holder, int position) {
        Biller biller = billers.get(position);
        // The title joins the capitalised category name, a space and the biller name.
        holder.getBillerName().setText(AyoUtils.capitalize(categoryName) + " " + biller.getBillerName());
        holder.getLogo().loadImage(biller.getLogo(), R.mipmap.shared_ic_launcher);
        // A new nested adapter per bind makes the inner list show this biller's products, even
        // when the card was recycled from another biller.
        holder.getProductList().setAdapter(new ProductListAdapter(mActivity, biller.getProductDetails()));
        // The colour code must be a string Color.parseColor accepts, such as "#RRGGBB"; otherwise
        // the call throws and the bind fails.
        holder.getInfoContainer().setBackgroundColor(Color.parseColor(biller.getColorCode()));
    }

    private void bindFilterViewHolder(FilterViewHolder holder, int position) {
        // The string resource is used as a format pattern, filled with the formatted time stored
        // for the last recharge data call.
        holder.getFilterText().setText(String.format(mActivity.getString(R.string.price_list_filter_text), TimeUtils.formatPriceListTime(AppPreferences.getRechargeDataLastCalledTime())));
        // Visibility is set in both branches so a reused filter row always matches the current
        // showFilter value.
        if (showFilter) {
            holder.getFilterButton().setVisibility(View.VISIBLE);
        } else {
            holder.getFilterButton().setVisibility(View.GONE);
        }
    }

    @Override
    public long getItemId(int position) {
        // Each item id is its position, so ids shift when items are inserted or removed.
        return position;
    }

    private class BillerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private LinearLayoutManager layoutManager;
        private View rootView;
        private RecyclerView productList;
        private CustomTextView billerName;
        private RoundedImageView logo;
        private LinearLayout infoContainer;

        private BillerViewHolder(View itemView) {
            super(itemView);
            billerName = itemView.findViewById(R.id.ctv_biller_name_price_list_biller_adapter);
            logo = itemView.findViewById(R.id.iv_biller_logo_price_list_biller_adapter);
            infoContainer = itemView.findViewById(R.id.ll_biller_info_container_price_list_biller_adapter);
            productList = itemView.findViewById(R.id.rcv_biller_product);
            // Each card needs its own layout manager, because a LayoutManager can be attached to
            // only one RecyclerView.
            layoutManager = new LinearLayoutManager(mActivity);
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            productList.setLayoutManager(layoutManager);
            rootView = itemView;
        }

        RecyclerView getProductList() {
            return productList;
        }

        public CustomTextView getBillerName() {
            return billerName;
        }

        public RoundedImageView getLogo() {
            return logo;
        }

        @Override
        public void onClick(View v) {

        }

        public LinearLayout getInfoContainer() {
            return infoContainer;
        }
    }

    private class FilterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private CustomTextView filterText;
        private Button filterButton;

        private FilterViewHolder(View itemView) {
            super(itemView);
            // The click goes to onClick below; the same button is also kept in filterButton for
            // the visibility toggle.
            itemView.findViewById(R.id.btn_filter).setOnClickListener(this);
            filterText = itemView.findViewById(R.id.ctv_filter_text);
            filterButton = itemView.findViewById(R.id.btn_filter);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_filter:
                    // With no fragment given, the button click does nothing.
                    if (filterListener != null) {
                        filterListener.showFilterDialog();
                    }
                    break;
            }
        }

        public CustomTextView getFilterText() {
            return filterText;
        }

        public Button getFilterButton() {
            return filterButton;
        }
    }
}
