/*
 * Shows a bottom sheet for redeeming a digital voucher. It reads the redemption URL from the
 * arguments in onCreate and builds its own content view in setupDialog, inflating the layout,
 * wiring three buttons and giving the sheet a rounded background. The redeem button opens the URL
 * with an ACTION_VIEW intent and dismisses. Cancel and close only dismiss.
 */
package com.rentebex.view.fragments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.rentebex.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class VoucherRedeemSheet extends BottomSheetDialogFragment implements View.OnClickListener{

    /**
     * Stays null when the sheet is created without arguments.
     */
    String voucherUrl;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reading the arguments here ensures the URL is set before setupDialog wires the redeem
        // button.
        initData();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    private void initData() {
        if(getArguments() != null){
            voucherUrl = getArguments().getString("digital_voucher_redemption_url");
        }
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void setupDialog(Dialog dialog, int style) {
        // The inflated layout replaces the dialog's content, then the click listeners are bound on
        // it.
        super.setupDialog(dialog, style);
        View contentView = View.inflate(getContext(), R.layout.bottom_sheet_fragment_redeem_digital_voucher, null);
        dialog.setContentView(contentView);

        bindViews(contentView);
        initViews();
        applyRoundedBackground(dialog);
    }

    private void applyRoundedBackground(Dialog dialog) {
        Window window = dialog.getWindow();
        // Looks up the Material bottom sheet container by its design_bottom_sheet id to replace
        // its background with a top-rounded drawable.
        FrameLayout bottomSheet = (FrameLayout) window.findViewById(R.id.design_bottom_sheet);
        bottomSheet.setBackgroundResource(R.drawable.bg_top_rounded_corner_white);
    }

    private void initViews() {

        initBottomSheet();
    }

    private void bindViews(View view) {

        bindHeader(view);

        bindClickListeners(view);
    }

    private void bindClickListeners(View rootView) {
        rootView.findViewById(R.id.btn_cancel_redeem).setOnClickListener(this);
        rootView.findViewById(R.id.btn_redeem).setOnClickListener(this);
        rootView.findViewById(R.id.iv_close_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){

            // This sheet handles clicks for all three buttons. Redeem opens the link; cancel and
            // close share the dismiss path.
            case R.id.btn_redeem:
                openVoucherUrl();
                break;

            case R.id.btn_cancel_redeem:
            case R.id.iv_close_btn:
                dismiss();
                break;
        }
    }

    private void openVoucherUrl() {

        // Hands the URL to whichever app handles viewing it, then closes the sheet.
        Intent openWebUrl = new Intent(Intent.ACTION_VIEW);
        openWebUrl.setData(Uri.parse(voucherUrl));
        startActivity(openWebUrl);

        dismiss();

    }


    private void initBottomSheet() {

    }

    private void bindHeader(View view) {

    }
}
