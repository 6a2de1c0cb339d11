/*
 * Card for the current program's digital banner, built from SegmentationManager's current program
 * data. Nothing is filled when it is constructed; show() must be called to load the title, the
 * button label and the image, or to hide the card when there is no banner info. A tap starts
 * SpandukBannerShareActivity from the constructor's context, without extras.
 */
package com.rentebex.view.widgets.linearlayout;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.rentebex.R;
import com.rentebex.controller.firebase.SegmentationManager;
import com.rentebex.model.others.extradata.segmentation.Program;
import com.rentebex.model.others.extradata.segmentation.SpandukDigitalBannerInfo;
import com.rentebex.view.activity.spanduk.SpandukBannerShareActivity;
import com.rentebex.view.widgets.ImageView.NetworkImageView;
import com.rentebex.view.widgets.textview.CustomTextView;

/**
 * Digital banner ("spanduk") card of the current program. Tapping it opens the screen that shares
 * the banner.
 */
public class SpandukBannerView extends LinearLayout implements View.OnClickListener {

    private NetworkImageView bannerImage;
    private CustomTextView titleText;
    private CustomTextView buttonText;
    /**
     * The constructor's context, used to start the share activity; it must be able to start
     * activities.
     */
    private Context mContext;

    public SpandukBannerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SpandukBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        LinearLayout rootView = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.layout_spanduk_banner_view, this, false);
        bindViews(rootView);
        // Until show() runs, the visibility and the texts are whatever the layout defines.
        addView(rootView);
    }

    private void bindViews(LinearLayout rootView) {
        bannerImage = rootView.findViewById(R.id.niv_spanduk_banner_image);
        titleText = rootView.findViewById(R.id.ctv_spanduk_banner_title);
        buttonText = rootView.findViewById(R.id.ctv_spanduk_banner_button);
        rootView.setOnClickListener(this);
    }

    /**
     * Fills the card from the current program's banner info; without one the card hides.
     */
    public void show() {
        Program program = SegmentationManager.getInstance().getCurrentProgramData();
        // A missing program and a program without banner info both hide the card.
        SpandukDigitalBannerInfo bannerInfo = program != null ? program.getSpandukDigitalBannerInfo() : null;
        if (bannerInfo == null) {
            setVisibility(GONE);
            return;
        }
        titleText.setText(bannerInfo.getBannerTitle());
        buttonText.setText(bannerInfo.getButtonLabel());
        // The promotion mipmap is the placeholder for loading the banner image.
        bannerImage.loadWithPlaceholder(bannerInfo.getBannerImage(), R.mipmap.promotion);
        setVisibility(VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // The share screen receives no banner data in the intent, so it must find the current
        // program on its own.
        mContext.startActivity(new Intent(mContext, SpandukBannerShareActivity.class));
    }
}
