/*
 * Shows a bottom sheet that sends the user to system settings to enroll a fingerprint, and when it
 * closes reports whether fingerprint authentication is ready. The settings button opens the
 * settings screen for a result. On return the sheet closes itself only if a fingerprint is ready;
 * otherwise it stays open. The close icon dismisses directly, and every dismissal passes the
 * current readiness to the enabled listener.
 */
package com.rentebex.view.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.rentebex.R;
import com.rentebex.controller.AppController;
import com.rentebex.listeners.FingerPrintEnabledListener;
import com.rentebex.utils.AyoUtils;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class FingerprintSettingFragment extends BottomSheetDialogFragment
        implements View.OnClickListener {

    private FingerPrintEnabledListener enabledListener;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    private void initData() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is ignored and only the device state counts; returning without enrolling
        // keeps the sheet open so the user can retry or close it.
        if (requestCode == 1041
                && AyoUtils.isFingerprintReady(getContext())) {
            dismiss();
        }
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void setupDialog(Dialog dialog, int i) {
        super.setupDialog(dialog, i);

        View parentView = View.inflate(getContext(), R.layout.fragment_fingerprint_setting_redirection, null);
        dialog.setContentView(parentView);
        bindViews(parentView);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_take_me_to_setting:
                Intent intent = createSettingsIntent();
                // 1041 is the request code that onActivityResult checks before re-testing
                // readiness.
                startActivityForResult(intent, 1041);
                break;

            case R.id.iv_close_icon:
                dismiss();
                break;
        }
    }

    private Intent createSettingsIntent() {
        Intent intent = null;
        // From API 28 the fingerprint enrollment screen is opened directly; older versions fall
        // back to the main settings screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            intent = new Intent(Settings.ACTION_FINGERPRINT_ENROLL);
        } else  {
            intent = new Intent(Settings.ACTION_SETTINGS);
        }
        return intent;
    }

    private void bindViews(View view) {
        bindToolbar(view);
        bindButtons(view);
    }

    private void bindToolbar(View view) {

    }

    private void bindButtons(View view) {
        view.findViewById(R.id.btn_take_me_to_setting).setOnClickListener(this);
        view.findViewById(R.id.iv_close_icon).setOnClickListener(this);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (enabledListener != null) {
            // Readiness is checked with the application context from AppController rather than the
            // fragment's context, and is reported however the sheet was closed.
            enabledListener.onDeviceFingerPrintEnabled(AyoUtils.isFingerprintReady(AppController.getInstance()));
        }
        super.onDismiss(dialog);
    }

    public void setEnabledListener(FingerPrintEnabledListener enabledListener) {
        this.enabledListener = enabledListener;
    }
}
