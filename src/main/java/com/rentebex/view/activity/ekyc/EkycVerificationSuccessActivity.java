/*
 * Shows the eKYC result screen chosen by the "ekyc_status" intent extra. "submitted" sets the
 * pending icon, title, message, gradient background and status bar colour. "approved" changes only
 * the status bar colour and fills the message with the formatted top-up amount. Any other or
 * missing value leaves the layout's defaults. The close button and the back key both send result
 * code 1006 to ActivityResultHandler and return to HomeActivity.
 */
package com.rentebex.view.activity.ekyc;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.rentebex.R;
import com.rentebex.controller.activityresult.ActivityResultHandler;
import com.rentebex.model.others.extradata.ekyc.EkycModuleStatus;
import com.rentebex.utils.AppPreferences;
import com.rentebex.utils.AyoUtils;
import com.rentebex.utils.DeviceUtils;
import com.rentebex.utils.ViewUtils;
import com.rentebex.view.activity.BaseActivity;
import com.rentebex.view.activity.HomeActivity;
import com.rentebex.view.widgets.textview.CustomTextView;

public class EkycVerificationSuccessActivity extends BaseActivity {
    private RelativeLayout container;
    private CustomTextView messageText;
    private CustomTextView titleText;
    private ImageView statusIcon;
    private String ekycStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ekyc_verification_success);

        initData();
        initView();
        applyStatusUi();
    }

    private void initData() {
        Intent i = getIntent();
        // May be null; applyStatusUi then changes nothing.
        ekycStatus = i.getStringExtra("ekyc_status");
    }

    private void initView() {
        container = (RelativeLayout) findViewById(R.id.container);
        messageText = (CustomTextView) findViewById(R.id.ctv_ekyc_status_message);
        titleText = (CustomTextView) findViewById(R.id.ctv_ekycs_status_message_title);
        statusIcon = (ImageView) findViewById(R.id.iv_ekyc_application_status);

        findViewById(R.id.ll_close_activity).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCloseClicked();
            }
        });
    }

    private void applyStatusUi() {
        // TextUtils.isEmpty checks for null first, so a missing extra never reaches the string
        // switch.
        if (!TextUtils.isEmpty(ekycStatus)) {
            switch (ekycStatus) {
                case "submitted":
                    statusIcon.setImageResource(R.drawable.svg_ekyc_application_pending);
                    titleText.setText(getResources().getString(R.string.ekyc_verification_in_progress_title));
                    messageText.setText(getResources().getString(R.string.ekyc_verification_in_progress_message));
                    ViewUtils.setBackgroundCompat(EkycVerificationSuccessActivity.this, container, R.drawable.bg_gradient_ekyc_verification_pending);
                    DeviceUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.ekyc_verification_pending_status_bar_color));
                    return;

                case "approved":
                    DeviceUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.ekyc_verification_success_status_bar_color));
                    // The layout's own icon, title and background stay as they are for the
                    // approved case.
                    messageText.setText(buildSuccessMessage());
                    return;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back does not call super, so leaving always goes through the same result dispatch and
        // home navigation.
        onCloseClicked();
    }

    private String buildSuccessMessage() {
        // The top-up amount comes from extra data stored in preferences and is formatted as
        // currency into the message string.
        EkycModuleStatus moduleStatus = AppPreferences.getBaseExtraData().getExtraData().getEKYCModuleStaus();
        return String.format(getResources().getString(R.string.ekyc_verification_success_message),
                AyoUtils.formatCurrency(moduleStatus.getTopupWithKYC()));
    }


    public void onCloseClicked() {
        // The result is sent with null data, before the screen moves to home.
        ActivityResultHandler.getInstance().dispatchResult(1006, null);
        navigateToHome();
    }

    private void navigateToHome() {
        Intent intent = new Intent(EkycVerificationSuccessActivity.this, HomeActivity.class);
        // If HomeActivity is already in the task, every activity above it is closed instead of a
        // second home screen being stacked.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
