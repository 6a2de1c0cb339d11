/*
 * Card that reads the referral data of the stored user from AppPreferences, fills its title,
 * subtitle and code, and shows itself only when that referral exists and is active. It fills
 * itself once in its constructor. Calling showTrigger or setupTrigger again re-reads the stored
 * data, for example after the user data changes. A tap anywhere on the card starts
 * ReferralCodeDetailActivity from the constructor's context.
 */
package com.rentebex.view.widgets.linearlayout;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.rentebex.R;
import com.rentebex.model.user.ReferralData;
import com.rentebex.utils.AppPreferences;
import com.rentebex.view.activity.referral.ReferralCodeDetailActivity;
import com.rentebex.view.widgets.textview.CustomTextView;

/**
 * Card inviting the user to share their referral code. It fills itself from the stored user's
 * referral data, shows only while that referral is active, and opens the referral screen on tap.
 */
public class ReferralTriggerView extends LinearLayout implements View.OnClickListener {

    private CustomTextView titleText;
    private CustomTextView subTitleText;
    private CustomTextView codeText;
    /**
     * Kept from construction to start the activity, so that context must be able to start
     * activities.
     */
    private Context mContext;

    public ReferralTriggerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ReferralTriggerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        LinearLayout rootView = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.layout_referral_trigger_view, this, false);
        bindViews(rootView);
        addView(rootView);
        // Runs after bindViews, because it writes into the text views that bindViews looks up.
        setupTrigger();
    }

    private void bindViews(LinearLayout rootView) {
        titleText = rootView.findViewById(R.id.ctv_referral_trigger_title);
        subTitleText = rootView.findViewById(R.id.ctv_referral_trigger_subtitle);
        codeText = rootView.findViewById(R.id.ctv_referral_trigger_code);
        rootView.setOnClickListener(this);
    }

    public void showTrigger() {
        setupTrigger();
    }

    public void setupTrigger() {
        // getUserData is read twice: once for the null check and again for the referral. Missing
        // user data or a missing referral both hide the card.
        ReferralData referralData = AppPreferences.getUserData() != null ? AppPreferences.getUserData().getReferral() : null;
        if (referralData != null && referralData.isActive()) {
            titleText.setText(referralData.getTitleText());
            subTitleText.setText(referralData.getSubTitleText());
            codeText.setText(referralData.getReferralCode());
            setVisibility(VISIBLE);
        } else {
            // The texts are not cleared when hidden, so they keep the values of the last active
            // referral.
            setVisibility(GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // The intent carries no extras; the detail screen must load the referral data on its own.
        mContext.startActivity(new Intent(mContext, ReferralCodeDetailActivity.class));
    }
}
