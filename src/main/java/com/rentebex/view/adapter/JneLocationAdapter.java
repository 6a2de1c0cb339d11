/*
 * Lists JneLocation items as rows and, when an active row is tapped, returns that location to the
 * calling activity as a JSON string and finishes the activity. Rows whose status is not "active"
 * (compared ignoring case) are grayed, lose the second address line and the arrow, and show the
 * coming-soon text instead; tapping them does nothing.
 */
package com.rentebex.view.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.rentebex.R;
import com.rentebex.model.jne.JneLocation;
import com.rentebex.view.widgets.textview.CustomTextView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class JneLocationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The constructor replaces this initial list with its argument and keeps that list by
     * reference, not as a copy.
     */
    private List<JneLocation> locations = new ArrayList<>();
    private Activity mActivity;

    public JneLocationAdapter(Activity activity, List<JneLocation> locations) {
        this.mActivity = activity;
        this.locations = locations;
    }

    @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        final View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_jne_location, viewGroup, false);
        final LocationViewHolder holder = new LocationViewHolder(view);
        return holder;
    }

    @Override public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        final LocationViewHolder holder = (LocationViewHolder) viewHolder;
        final JneLocation item = locations.get(position);
        holder.getAddressLineOne().setHtmlText(item.getName() + ", " + item.getCity());
        holder.getAddressLineTwo().setHtmlText(item.getAddress());
        // The status is compared with equalsIgnoreCase on getStatus(), here and in onClick, so
        // each location needs a non-null status.
        if (item.getStatus().equalsIgnoreCase("active")) {
            holder.getProceedArrow().setVisibility(View.VISIBLE);
            holder.getComingSoonText().setVisibility(View.GONE);
        } else {
            // The active branch does not reset this color or these visibilities. Because
            // getItemViewType returns the position, a holder is only rebound at the position it
            // was created for.
            holder.getAddressLineOne().setTextColor(ContextCompat.getColor(mActivity, R.color.gray_999999));
            holder.getProceedArrow().setVisibility(View.GONE);
            holder.getComingSoonText().setVisibility(View.VISIBLE);
            holder.getAddressLineTwo().setVisibility(View.GONE);
        }
    }

    @Override public int getItemCount() {
        return locations.size();
    }

    @Override public long getItemId(int position) {
        return position;
    }

    /**
     * Each position is its own view type, so RecyclerView never moves a row's holder to another
     * position.
     */
    @Override public int getItemViewType(int position) {
        return position;
    }

    private class LocationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private CustomTextView addressLineOneView;
        private CustomTextView addressLineTwoView;
        private CustomTextView comingSoonView;
        private ImageView proceedArrowView;

        private LocationViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            this.addressLineOneView = (CustomTextView) itemView.findViewById(R.id.ctv_address_line_one);
            this.addressLineTwoView = (CustomTextView) itemView.findViewById(R.id.ctv_address_line_two);
            this.comingSoonView = (CustomTextView) itemView.findViewById(R.id.ctv_coming_soon_text);
            this.proceedArrowView = (ImageView) itemView.findViewById(R.id.img_proceed_arrow);
        }

        @Override public void onClick(View view) {
            // Only active locations react to a tap; others leave the activity open.
            final JneLocation city = locations.get(getAdapterPosition());
            if (city.getStatus().equalsIgnoreCase("active")) {
                final Intent intent = new Intent();
                // The extra key is JneLocation's simple class name and its value is the Gson JSON
                // of the tapped location, so the caller gets it with RESULT_OK and can rebuild it
                // with Gson.
                intent.putExtra(JneLocation.class.getSimpleName(), new Gson().toJson(city));
                mActivity.setResult(Activity.RESULT_OK, intent);
                mActivity.finish();
            }
        }

        public CustomTextView getAddressLineOne() {
            return addressLineOneView;
        }

        public CustomTextView getAddressLineTwo() {
            return addressLineTwoView;
        }

        public CustomTextView getComingSoonText() {
            return comingSoonView;
        }

        public ImageView getProceedArrow() {
            return proceedArrowView;
        }
    }
}
