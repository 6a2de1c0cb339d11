/*
 * Shows a list of agents as rows with a name, a distance line and a logo, and opens a map search
 * at an agent's coordinates when its row is tapped. onCreateViewHolder inflates a row, and its
 * holder looks up the three views once and registers itself as the row's click listener.
 * onBindViewHolder then fills those views from the list by position. The list is kept by
 * reference, so changes to it show only after the adapter is notified.
 */
package com.rentebex.view.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.rentebex.R;
import com.rentebex.model.location.btpnwow.BTPNWowAgent;
import com.rentebex.view.widgets.ImageView.NetworkImageView;
import com.rentebex.view.widgets.ImageView.RoundedImageView;
import com.rentebex.view.widgets.textview.CustomTextView;

import java.util.List;

public class AlfamartStoreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity mActivity;
    private List<BTPNWowAgent> agents;
    /**
     * The same URL is loaded as the logo of every row; no per-agent value feeds the image.
     */
    private String placeholderUrl = "";

    public AlfamartStoreAdapter(Activity activity, List<BTPNWowAgent> agents, String placeholderUrl) {
        this.mActivity = activity;
        this.agents = agents;
        this.placeholderUrl = placeholderUrl;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View alfamartStoreView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_alfamart_store, parent, false);
        return new AlfamartStoreViewHolder(alfamartStoreView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        AlfamartStoreViewHolder alfamartStoreViewHolder = (AlfamartStoreViewHolder) holder;
        BTPNWowAgent agent = agents.get(position);
        alfamartStoreViewHolder.nameText.setText(agent.getAgentName());
        // The HTML text is an opening bold tag, then the distance, then the localized meter
        // suffix; a distance of 250 gives "<b>250" followed by that suffix.
        alfamartStoreViewHolder.addressText.setHtmlText("<b>" + agent.getDistance() + mActivity.getResources().getString(R.string.btpn_distance_meter));
        alfamartStoreViewHolder.addressText.setTextColor(ContextCompat.getColor(mActivity, R.color.secondaryHeader));
        // FIT_CENTER is set both on the view and on the image loader's own scale setting.
        alfamartStoreViewHolder.logoView.setScaleType(android.widget.ImageView.ScaleType.FIT_CENTER);
        alfamartStoreViewHolder.logoView.setGlideScaleType(com.rentebex.view.widgets.ImageView.NetworkImageView.GlideScaleType.FIT_CENTER);
        // The launcher icon resource is passed as the placeholder for this load.
        alfamartStoreViewHolder.logoView.loadWithPlaceholder(placeholderUrl, R.mipmap.shared_ic_launcher);
    }

    @Override
    public int getItemCount() {
        return agents.size();
    }

    private class AlfamartStoreViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private CustomTextView nameText;
        private CustomTextView addressText;
        private RoundedImageView logoView;

        private AlfamartStoreViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            nameText = itemView.findViewById(R.id.ctv_name_alfamart_store);
            addressText = itemView.findViewById(R.id.ctv_address_alfamart_store);
            logoView = itemView.findViewById(R.id.iv_store_logo);
        }

        @Override
        public void onClick(View v) {
            // The agent is read at click time from the holder's current position rather than
            // captured at bind time.
            BTPNWowAgent agent = agents.get(getAdapterPosition());
            // The coordinates are joined with a comma into the query, so latitude -6.2 and
            // longitude 106.8 give query=-6.2,106.8; ACTION_VIEW lets the system choose which app
            // opens the URL.
            String uri = "https://www.google.com/maps/search/?api=1&query=" + agent.getLatitude() + "," + agent.getLongitude();
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            mActivity.startActivity(intent);
        }
    }
}
