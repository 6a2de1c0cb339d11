/*
 * Lists deep links as rows with a name and a logo; tapping a row reports it to an optional
 * listener and then opens its link. onCreateViewHolder inflates each row and onBindViewHolder
 * fills it by position. The holder handles clicks itself, using its current adapter position. The
 * source string is attached to every opened link, with "Product Discovery" used when the source is
 * null or empty.
 */
package com.rentebex.view.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.rentebex.R;
import com.rentebex.listeners.DeepLinkListener;
import com.rentebex.model.productdiscovery.ProductDiscoveryDeepLink;
import com.rentebex.utils.AyoUtils;
import com.rentebex.view.widgets.textview.CustomTextView;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class DeepLinkAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity mActivity;
    private ArrayList<ProductDiscoveryDeepLink> links;
    /**
     * Label passed along with each opened link; it may be null or empty.
     */
    private String source;
    private DeepLinkListener clickListener;

    public DeepLinkAdapter(Activity activity, ArrayList<ProductDiscoveryDeepLink> links, DeepLinkListener clickListener, String source) {
        this.mActivity = activity;
        this.links = links;
        this.clickListener = clickListener;
        this.source = source;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View deeplinkRowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.category_selection_row, parent, false);
        return new DeepLinkViewHolder(deeplinkRowView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        DeepLinkViewHolder deepLinkViewHolder = (DeepLinkViewHolder) holder;
        ProductDiscoveryDeepLink productDiscoveryDeepLink = links.get(position);
        deepLinkViewHolder.getNameText().setText(productDiscoveryDeepLink.getName());
        // Glide is bound to the activity, and the category placeholder drawable is shown until the
        // logo loads.
        Glide.with(mActivity).load(productDiscoveryDeepLink.getLogo())
                .placeholder(mActivity.getResources().getDrawable(R.drawable.svg_home_category_placeholder))
                .into(deepLinkViewHolder.getLogoView());
    }

    @Override
    public int getItemCount() {
        return links.size();
    }

    private class DeepLinkViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private CustomTextView nameText;
        private ImageView logoView;

        private DeepLinkViewHolder(View itemView) {
            super(itemView);
            logoView = (ImageView) itemView.findViewById(R.id.iv_deeplink_logo);
            nameText = (CustomTextView) itemView.findViewById(R.id.ctv_deep_link_name);
            itemView.setOnClickListener(this);
        }

        public CustomTextView getNameText() {
            return nameText;
        }

        public ImageView getLogoView() {
            return logoView;
        }

        @Override
        public void onClick(View view) {
            // The listener is optional; when it is null the link is still opened.
            if (clickListener != null) {
                // The listener hears of the tap before the link opens, receiving the link and the
                // holder's current position.
                clickListener.onDeepLinkOpened(links.get(getAdapterPosition()), getAdapterPosition());
            }
            openDeepLink(getAdapterPosition());
        }

        private void openDeepLink(int position) {
            // TextUtils.isEmpty covers both null and "", so either falls back to "Product
            // Discovery".
            AyoUtils.openUrlWithSource(links.get(position).getLink(), TextUtils.isEmpty(source) ? "Product Discovery" : source);
        }
    }
}
