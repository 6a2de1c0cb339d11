/*
 * Lists product discovery sections, each a header plus a five-column grid filled by a new
 * ProductDiscoveryAdapter on every bind. That adapter gets the section's products, has inquiry
 * status off, and uses "Product Discovery" as the tracking source passed to each tile click.
 */
package com.rentebex.view.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rentebex.R;
import com.rentebex.model.productdiscovery.ProductDiscoveryObject;
import com.rentebex.view.activity.BaseActivity;
import com.rentebex.view.widgets.textview.CustomTextView;

import java.util.ArrayList;

public class ProductDiscoverySectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<ProductDiscoveryObject> sections;
    private BaseActivity activity;

    public ProductDiscoverySectionAdapter(BaseActivity activity, ArrayList<ProductDiscoveryObject> data) {
        this.activity = activity;
        sections = data;
    }

    @Override
    public int getItemCount() {
        return sections.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View new_Card_View = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_product_discovery, parent, false);
        return new SectionViewHolder(new_Card_View);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SectionViewHolder sectionViewHolder = (SectionViewHolder) holder;
        ProductDiscoveryObject section = sections.get(position);

        // A fresh adapter per bind means each grid always shows its own section's products; the
        // index passed is always 0.
        ProductDiscoveryAdapter adapter = new ProductDiscoveryAdapter(activity, section.getProducts(), false, 0, "Product Discovery");
        sectionViewHolder.getProductRecycler().setAdapter(adapter);
        sectionViewHolder.getHeader().setText(section.getTitle());
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each section position is its own view type, so a row holder is never reused for a
        // different section.
        return position;
    }

    private class SectionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private RecyclerView productRecycler;
        private CustomTextView header;

        private SectionViewHolder(View itemView) {
            super(itemView);
            productRecycler = itemView.findViewById(R.id.rcv_product_discovery_item);
            header = itemView.findViewById(R.id.ctv_produc_header_product_discovery_item);

            // Nested scrolling is turned off so the outer list handles scrolling while the inner
            // grid lays out its five columns in place.
            productRecycler.setLayoutManager(new GridLayoutManager(activity, 5));
            productRecycler.setNestedScrollingEnabled(false);
            // The grid has no adapter until onBindViewHolder supplies one.
            productRecycler.setAdapter(null);
        }

        RecyclerView getProductRecycler() {
            return productRecycler;
        }

        public CustomTextView getHeader() {
            return header;
        }

        @Override
        public void onClick(View v) {

        }
    }
}
