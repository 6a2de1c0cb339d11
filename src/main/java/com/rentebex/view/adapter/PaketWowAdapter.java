/*
 * Shows a list of billers as product rows, each drawn by a PaketWowProductView that gets its
 * biller, the shared click listener and its row position on every bind. A visibility array
 * parallel to the list starts all true. hideItem sets one entry false and redraws every row, after
 * which that row is shown out of stock and reports view type 1 instead of 0. The array is sized
 * once from the list passed in, so that list must keep its size while this adapter uses it.
 */
package com.rentebex.view.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.rentebex.R;
import com.rentebex.listeners.StringBooleanIntListener;
import com.rentebex.model.rechargedata.Biller;
import com.rentebex.view.widgets.contraintlayout.PaketWowProductView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PaketWowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity mActivity;
    private StringBooleanIntListener clickListener;
    private List<Biller> billers = new ArrayList<>();
    private Boolean[] visibility;

    public PaketWowAdapter(Activity activity, List<Biller> data, StringBooleanIntListener clickListener) {
        mActivity = activity;
        this.billers = data;
        this.clickListener = clickListener;
        // One flag per biller, all visible at first; for example, three billers give [true, true,
        // true].
        visibility = new Boolean[data.size()];
        Arrays.fill(visibility, true);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mActivity);
        return new PaketWowViewHolder(inflater.inflate(R.layout.row_layout_paket_wow_product, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PaketWowViewHolder paketHolder = (PaketWowViewHolder) holder;

        // Data, listener and position are all set again on each bind, because the product view
        // reports clicks with the position it was last given.
        paketHolder.getProductView().setData(billers.get(position));
        paketHolder.getProductView().setPaketWowProductClickedListener(clickListener);
        paketHolder.getProductView().setPositionInAdapter(position);
        // This only ever hides; hidden rows use their own view type, so a recycled view that was
        // hidden is never bound to a visible position.
        if (!visibility[position]) {
            paketHolder.getProductView().showOutOfStock();
        }
    }

    @Override
    public int getItemCount() {
        return billers.size();
    }

    /**
     * The position must lie within the list passed to the constructor; for example, hideItem(2) on
     * three billers marks the last row. notifyDataSetChanged then rebinds every row, not just this
     * one.
     */
    public void hideItem(int position) {
        visibility[position] = false;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return visibility[position] ? 0 : 1;
    }

    private static class PaketWowViewHolder extends RecyclerView.ViewHolder {

        private PaketWowProductView productView;

        private PaketWowViewHolder(View itemView) {
            super(itemView);
            productView = itemView.findViewById(R.id.paket_wow_product_view_product_adapter);
        }

        public PaketWowProductView getProductView() {
            return productView;
        }
    }
}
