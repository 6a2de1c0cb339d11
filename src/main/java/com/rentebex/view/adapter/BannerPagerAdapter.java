/*
 * Pages through banners, each shown as an inflated view with a background image, an icon, a title
 * and a description. instantiateItem adds that view to the container and returns the view itself
 * as the page key. isViewFromObject compares that key by identity, and destroyItem removes it. The
 * icon, title and description are filled in only once Glide reports the background image ready, so
 * a failed background load leaves them unset.
 */
package com.rentebex.view.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.rentebex.R;
import com.rentebex.controller.AppController;
import com.rentebex.model.others.extradata.google.play.GooglePlayData;
import com.rentebex.view.widgets.ImageView.NetworkImageView;
import com.rentebex.view.widgets.textview.CustomTextView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.List;

public class BannerPagerAdapter extends PagerAdapter {

    private Activity mActivity;
    private List<GooglePlayData.Banner> banners;

    public BannerPagerAdapter(Activity activity, List<GooglePlayData.Banner> banners) {
        this.mActivity = activity;
        this.banners = banners;
    }

    @Override
    public int getCount() {
        return banners.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // The cast assumes the page root inflated in instantiateItem is a LinearLayout.
        return view == ((LinearLayout) object);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, final int position) {
        LayoutInflater inflater = LayoutInflater.from(mActivity);
        // The view is inflated without attaching so that it can be added to the container
        // explicitly below.
        View bannerView = inflater.inflate(R.layout.row_layout_biller_banner_view, container, false);

        final ImageView bgImageView = (ImageView) bannerView.findViewById(R.id.iv_biller_banner_view_bg);
        final NetworkImageView iconImageView = (NetworkImageView) bannerView.findViewById(R.id.iv_icon_biller_banner_view);
        final CustomTextView titleTextView = (CustomTextView) bannerView.findViewById(R.id.ctv_biller_banner_title);
        final CustomTextView descriptionTextView = (CustomTextView) bannerView.findViewById(R.id.ctv_biller_banner_description);

        // Glide is given the application-wide instance rather than the activity, so the request is
        // not tied to the activity's lifecycle.
        Glide.with(AppController.getInstance()).load(this.banners.get(position).getBgImageUrl()).listener(new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {

                // Returning false leaves error handling to Glide; nothing here reacts to the
                // failure.
                return false;
            }

            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                // The banner is looked up again by the captured position, and -1 is passed as the
                // placeholder resource.
                iconImageView.loadWithPlaceholder(banners.get(position).getIconImageUrl(), -1);
                titleTextView.setText(banners.get(position).getTitle());
                descriptionTextView.setText(banners.get(position).getDescription());
                // Returning false lets Glide still put the loaded drawable into the background
                // view.
                return false;
            }
        }).into(bgImageView);

        container.addView(bannerView);
        return bannerView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((LinearLayout) object);
    }
}
