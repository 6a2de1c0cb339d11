/*
 * Shows a three-step identity verification (eKYC) progress card whose texts, icons and visibility
 * follow the verification status stored with the user data. The constructor inflates the layout,
 * binds its child views and wires only the try-now action to this view's onClick; the close icon
 * is handed out through getIvCloseDialog so the caller can handle it. setupData fills the card and
 * can be called again, because each status that shows the card sets all three texts, all three
 * icons, the step-two font and the try-now visibility. Tapping try-now opens
 * IdVerificationInfoActivity.
 */
package com.rentebex.view.widgets.linearlayout;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.rentebex.R;
import com.rentebex.model.ekyc.ekycstatus.EKYCStatus;
import com.rentebex.utils.FontManager;
import com.rentebex.utils.AppPreferences;
import com.rentebex.view.activity.ekyc.IdVerificationInfoActivity;
import com.rentebex.view.widgets.textview.CustomTextView;
import com.crashlytics.android.Crashlytics;

public class UpgradeAyosaldoStatusView extends LinearLayout implements View.OnClickListener {

    private LinearLayout rootView;
    private ImageView stepOneIcon, stepTwoIcon, stepThreeIcon, closeIcon;
    private CustomTextView stepOneText, stepTwoText, stepThreeText, tryNowView;

    private Context mContext;

    public UpgradeAyosaldoStatusView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public UpgradeAyosaldoStatusView(Context context, AttributeSet attributeSet, int defAttrStyle) {
        super(context, attributeSet, defAttrStyle);
        mContext = context;
        // Inflated without attaching, so the views can be bound before the layout is added as the
        // single child.
        rootView = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.layout_upgrade_ayosaldo_status, this, false);
        bindViews();
        addView(rootView);
        initData();
    }

    private void initData() {
    }

    private void bindViews() {
        closeIcon = rootView.findViewById(R.id.iv_close_view);

        stepOneIcon = rootView.findViewById(R.id.iv_ekyc_status_step_one_icon);
        stepTwoIcon = rootView.findViewById(R.id.iv_ekyc_status_step_two_icon);
        stepThreeIcon = rootView.findViewById(R.id.iv_ekyc_status_step_three_icon);

        stepOneText = rootView.findViewById(R.id.ctv_ekyc_step_one_text);
        stepTwoText = rootView.findViewById(R.id.ctv_ekyc_step_two_text);
        stepThreeText = rootView.findViewById(R.id.ctv_ekyc_step_three_text);

        tryNowView = rootView.findViewById(R.id.ctv_try_now);
        // Only try-now is routed to onClick; the other step views take no clicks here.
        tryNowView.setOnClickListener(this);
    }

    /**
     * Reads the eKYC status from AppPreferences user data; a null status or empty status text
     * leaves the current visibility unchanged.
     */
    public void setupData() {
        try {
            EKYCStatus status = AppPreferences.getUserData().getUserEKYCData();
            if (status != null && !TextUtils.isEmpty(status.getStatus())) {
                // Made visible before the switch, so an unrecognised status shows the card with
                // whatever content the layout or an earlier call left.
                setVisibility(VISIBLE);
                // Status strings are matched exactly and case-sensitively.
                switch (status.getStatus()) {
                    // "inprogress" and "submitted" produce the same display: steps one and two
                    // finished, step two bold, step three marked next, and no try-now.
                    case "inprogress":
                        stepOneText.setText(getResources().getString(R.string.ekyc_verification_step_document_received));
                        stepTwoText.setText(getResources().getString(R.string.ekyc_verification_step_document_verification_in_progress));
                        stepThreeText.setText(getResources().getString(R.string.ekyc_verification_step_document_identity_verified));
                        stepTwoText.setTypeface(FontManager.robotoBold);
                        stepOneIcon.setImageResource(R.drawable.svg_ekyc_verification_step_icon_finish);
                        stepTwoIcon.setImageResource(R.drawable.svg_ekyc_verification_step_icon_finish);
                        stepThreeIcon.setImageResource(R.drawable.svg_ekyc_verification_step_icon_next);
                        tryNowView.setVisibility(GONE);
                        setVisibility(VISIBLE);
                        break;

                    case "submitted":
                        stepOneText.setText(getResources().getString(R.string.ekyc_verification_step_document_received));
                        stepTwoText.setText(getResources().getString(R.string.ekyc_verification_step_document_verification_in_progress));
                        stepThreeText.setText(getResources().getString(R.string.ekyc_verification_step_document_identity_verified));
                        stepTwoText.setTypeface(FontManager.robotoBold);
                        stepOneIcon.setImageResource(R.drawable.svg_ekyc_verification_step_icon_finish);
                        stepTwoIcon.setImageResource(R.drawable.svg_ekyc_verification_step_icon_finish);
                        stepThreeIcon.setImageResource(R.drawable.svg_ekyc_verification_step_icon_next);
                        tryNowView.setVisibility(GONE);
                        setVisibility(VISIBLE);
                        break;

                    // Rejected marks step three as not approved with the rejected icon and offers
                    // try-now.
                    case "rejected":
                        stepOneText.setText(getResources().getString(R.string.ekyc_verification_step_document_received));
                        stepTwoText.setText(getResources().getString(R.string.ekyc_verification_step_document_verification_in_progress));
                        stepThreeText.setText(getResources().getString(R.string.ekyc_verification_step_document_not_approved));
                        // Resets step two to regular so a bold font from an earlier in-progress
                        // call does not stay.
                        stepTwoText.setTypeface(FontManager.robotoRegular);
                        stepOneIcon.setImageResource(R.drawable.svg_ekyc_verification_step_icon_finish);
                        stepTwoIcon.setImageResource(R.drawable.svg_ekyc_verification_step_icon_finish);
                        stepThreeIcon.setImageResource(R.drawable.svg_ekyc_verification_step_icon_rejected);
                        tryNowView.setVisibility(VISIBLE);
                        setVisibility(VISIBLE);
                        break;

                    // Pending and approved both hide the whole card.
                    case "pending":
                        setVisibility(GONE);
                        break;

                    case "approved":
                        setVisibility(GONE);
                        break;

                    default:
                        break;
                }
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
            setVisibility(GONE);
        }
    }

    /**
     * Exposes the close icon so the caller can attach its own dismiss handling.
     */
    public ImageView getIvCloseDialog() {
        return closeIcon;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ctv_try_now:
                // Starts the ID verification info screen from the context this view was created
                // with.
                Intent intent = new Intent(mContext, IdVerificationInfoActivity.class);
                mContext.startActivity(intent);
                break;
        }
    }
}
