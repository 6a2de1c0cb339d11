/*
 * Lists nearby places, each row showing its name, distance, vicinity and a photo or a fallback
 * image. Tapping a row builds a Google Maps search for that place and opens it with an ACTION_VIEW
 * intent from the supplied activity.
 */
package com.rentebex.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.rentebex.R;
import com.rentebex.model.location.Place;
import com.rentebex.view.widgets.ImageView.NetworkImageView;
import com.rentebex.view.widgets.ImageView.RoundedImageView;
import com.rentebex.view.widgets.textview.CustomTextView;

import java.util.List;

public class PlaceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity mActivity;
    private List<Place> places;
    /**
     * Image shown for any place whose photo URL is null or empty.
     */
    private String defaultImageUrl;

    public PlaceAdapter(Activity mActivity, List<Place> places, String defaultImageUrl) {
        this.mActivity = mActivity;
        this.places = places;
        this.defaultImageUrl = defaultImageUrl;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View placeView = inflater.inflate(R.layout.row_alfamart_store, parent, false);
        return new PlaceViewHolder(placeView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PlaceViewHolder viewHolder = (PlaceViewHolder) holder;
        Place place = places.get(position);
        viewHolder.nameView.setText(place.getName());
        // The distance and a bullet are wrapped in bold tags, followed by the vicinity, and the
        // custom text view renders the result as HTML.
        viewHolder.addressView.setHtmlText("<b>" + place.getDisplayDistance() + " • </b>" + place.getVicinity());
        // The fallback image is fitted whole, while real photos are cropped to fill. Both the view
        // and Glide scale types are set on every bind, because a recycled holder keeps the
        // previous row's setting.
        if (TextUtils.isEmpty(place.getPhotoUrl())) {
            viewHolder.logoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            viewHolder.logoView.setGlideScaleType(NetworkImageView.GlideScaleType.FIT_CENTER);
            viewHolder.logoView.loadWithPlaceholder(defaultImageUrl, R.mipmap.shared_ic_launcher);
        } else {
            viewHolder.logoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            viewHolder.logoView.setGlideScaleType(NetworkImageView.GlideScaleType.CENTER_CROP);
            viewHolder.logoView.loadWithPlaceholder(place.getPhotoUrl(), R.mipmap.shared_ic_launcher);
        }
    }

    @Override
    public int getItemCount() {
        return places.size();
    }

    private class PlaceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private CustomTextView nameView;
        private CustomTextView addressView;
        private RoundedImageView logoView;

        private PlaceViewHolder(final View itemView) {
            super(itemView);
            // The holder is its own click listener, so each click finds its place from the
            // holder's current adapter position.
            itemView.setOnClickListener(this);
            nameView = itemView.findViewById(R.id.ctv_name_alfamart_store);
            addressView = itemView.findViewById(R.id.ctv_address_alfamart_store);
            logoView = itemView.findViewById(R.id.iv_store_logo);
        }


        @Override
        public void onClick(View view) {
            Place place = PlaceAdapter.this.places.get(getAdapterPosition());
            // The query joins the place's latitude and longitude with its place id so Maps can
            // resolve that exact place, and zoom 12 is passed as given.
            String placealamart = "https://www.google.com/maps/search/?api=1&query=" + place.getGeometry().getLocation().getLat() + "," + place.getGeometry().getLocation().getLng() + "&query_place_id=" + place.getPlace_id() + "&zoom=12";
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(placealamart));
            mActivity.startActivity(intent);
        }
    }
}
