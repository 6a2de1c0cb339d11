/*
 * Card that invites the user to verify their ID. setupData reads the stored eKYC status and the
 * eKYC module settings, and shows the card only when the status equals DOCUMENT_STATUS_PENDING,
 * ignoring case. The card's message includes the formatted topup-with-KYC amount. setupData must
 * be called before the card's state is meaningful, because the constructor only inflates the
 * layout and wires the "now" button. Pressing that button starts IdVerificationInfoActivity.
 */
package com.rentebex.view.widgets.linearlayout;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.rentebex.R;
import com.rentebex.model.ekyc.ekycstatus.EKYCStatus;
import com.rentebex.model.others.extradata.ekyc.EkycModuleStatus;
import com.rentebex.utils.AppPreferences;
import com.rentebex.utils.AyoUtils;
import com.rentebex.view.activity.ekyc.IdVerificationInfoActivity;
import com.rentebex.view.widgets.textview.CustomTextView;
import com.crashlytics.android.Crashlytics;

/**
 * Card asking the user to verify their ID (eKYC) to raise the wallet limit. It shows only while
 * no document has been sent ("pending"); the later steps are shown by UpgradeAyosaldoStatusView.
 */
public class UpgradeAyosaldoView extends LinearLayout implements View.OnClickListener {

    private CustomTextView messageText;
    private Context mContext;

    public UpgradeAyosaldoView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public UpgradeAyosaldoView(Context context, AttributeSet attributeSet, int defAttrStyle) {
        super(context, attributeSet, defAttrStyle);
        mContext = context;
        LinearLayout rootView = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.layout_upgrade_ayosaldo_view, this, false);
        messageText = rootView.findViewById(R.id.ctv_upgrade_ayosaldo_message);
        // Only the "now" button is clickable, not the whole card.
        rootView.findViewById(R.id.ctv_upgrade_ayosaldo_now).setOnClickListener(this);
        addView(rootView);
    }

    /**
     * Any exception, such as missing user or module data, hides the card.
     */
    public void setupData() {
        try {
            EKYCStatus status = AppPreferences.getUserData().getUserEKYCData();
            // The module settings are read before the status is checked, so missing extra data
            // hides the card even when the status is pending.
            EkycModuleStatus moduleStatus = AppPreferences.getBaseExtraData().getExtraData().getEKYCModuleStaus();
            if (status != null && EKYCStatus.DOCUMENT_STATUS_PENDING.equalsIgnoreCase(status.getStatus())) {
                messageText.setText(String.format(getResources().getString(R.string.upgrade_ayosaldo_message),
                        AyoUtils.formatCurrency(moduleStatus.getTopupWithKYC())));
                setVisibility(VISIBLE);
            } else {
                setVisibility(GONE);
            }
        } catch (Exception e) {
            // The exception is logged to Crashlytics and not rethrown, so a failed read only hides
            // the card.
            Crashlytics.logException(e);
            setVisibility(GONE);
        }
    }

    @Override
    public void onClick(View v) {
        mContext.startActivity(new Intent(mContext, IdVerificationInfoActivity.class));
    }
}
