/*
 * Shows an informational bottom sheet during sign-in whose only action is a continue button.
 * onCreate parses the RegistrationInfo passed as JSON in the arguments. setupDialog starts the SMS
 * Retriever and creates the receiver that onStart registers and onDestroy unregisters. An OTP
 * delivered while the sheet is alive is stored in the same RegistrationInfo, which the continue
 * button hands to the listener with the NEW_DEVICE status while hiding the sheet.
 */
package com.rentebex.view.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.rentebex.R;
import com.rentebex.controller.broadcast.SMSBroadcastReceiver;
import com.rentebex.enums.UserAccountStatus;
import com.rentebex.listeners.VerificationListener;
import com.rentebex.model.sso.RegistrationInfo;
import com.rentebex.view.widgets.appbar.ToolbarView;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.gson.Gson;

public class ResultSheetFragment extends BaseBottomSheetFragment implements View.OnClickListener, SMSBroadcastReceiver.OtpCallback {
    private ToolbarView toolbarView;
    private Button continueButton;
    private RegistrationInfo registrationInfo;
    private SMSBroadcastReceiver smsReceiver;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // getDialog is already available here because the dialog is created before the view; the
        // window resizes for the keyboard.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void setupDialog(Dialog dialog, int style) {

        super.setupDialog(dialog, style);

        View contentView = View.inflate(getContext(), R.layout.fragment_bottom_sheet_layout_login_info, null);
        dialog.setContentView(contentView);

        // Starts the SMS Retriever and prepares the receiver that delivers the OTP
        startSmsRetriever4();
        // With this flag set, navigateToStep passes true as the last argument of onRegistered.
        setReserveFlag(true);
        bindViews(contentView);
        setupToolbar(toolbarView);
        initListener(contentView);
        prefillInput();
        resetProgress(contentView);
    }

    private void startSmsRetriever4() {
        // The task listeners take no action; the receiver is created whatever the task's outcome.
        Task<Void> task = SmsRetriever.getClient(getActivity()).startSmsRetriever();
        task.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {

            }
        });
        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {

            }
        });

        smsReceiver = new SMSBroadcastReceiver();
        smsReceiver.setCallback(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        /*registering SMSBroadcastReceiver*/

        if (getActivity() != null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(SmsRetriever.SMS_RETRIEVED_ACTION);
            // Registered with SmsRetriever.SEND_PERMISSION, so only senders holding that
            // permission can deliver the broadcast. This runs on every start, while removal
            // happens only in onDestroy.
            getActivity().registerReceiver(smsReceiver, intentFilter, SmsRetriever.SEND_PERMISSION, null);

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (smsReceiver != null && getActivity() != null) {
                // Failures while unregistering, such as a receiver that was never registered, are
                // printed and ignored.
                getActivity().unregisterReceiver(smsReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setSheetListener(VerificationListener listener) {
        this.listener = listener;
    }

    private void initData() {

        // Requires arguments with JSON under the "data_respose" key; a missing key makes Gson
        // return null, leaving registrationInfo null.
        String dataString = getArguments().getString("data_respose");
        registrationInfo = new Gson().fromJson(dataString, RegistrationInfo.class);
    }

    private void bindViews(View contentView) {

        bindToolbar(contentView);
        bindButton(contentView);
    }

    private void bindToolbar(View contentView) {

        toolbarView = contentView.findViewById(R.id.toolbar_view_login_flow_info);
        // The back icon is hidden, so this sheet offers no toolbar back action.
        toolbarView.hideBackIcon();
    }

    private void bindButton(View contentView) {

        continueButton = contentView.findViewById(R.id.btn_continue_login_info_fragment);
        continueButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.btn_continue_login_info_fragment: {

                // The NEW_DEVICE status code is always sent, whatever status is stored in
                // registrationInfo.
                navigateToStep(UserAccountStatus.NEW_DEVICE.getUserAccountStatus(), registrationInfo, true);
                break;
            }


            default: {

                break;
            }
        }
    }

    private void prefillInput() {

    }
    @Override
    public void onOTPReceived(String otp) {

        // The OTP is kept in registrationInfo so it travels with the continue step;
        // registrationInfo must have been parsed to a non-null value.
        registrationInfo.setReceivedOtp(otp);
    }

    @Override
    public void onOTPTimeOut() {

    }
}
