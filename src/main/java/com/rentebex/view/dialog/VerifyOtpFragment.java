/*
 * Shows a bottom sheet for a six-digit code and verifies it in two chained requests. The
 * registration info is parsed from the arguments in onCreate, and every request reads the number,
 * access token and login type from it. The code is either typed in or filled in by the SMS
 * receiver callback. A successful OTP check triggers verifyAccount, whose status code chooses the
 * PIN verification type handed to navigateToStep. The SMS receiver is created in setupDialog,
 * registered in onStart and unregistered in onDestroy, so it only delivers codes while that span
 * lasts.
 */
package com.rentebex.view.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.rentebex.R;
import com.rentebex.account.verification.ResendOtpRequest;
import com.rentebex.account.verification.VerifyAccountRequest;
import com.rentebex.account.verification.VerifyOtpAccessTokenRequest;
import com.rentebex.controller.accountstatus.AccountStatusController;
import com.rentebex.controller.broadcast.SMSBroadcastReceiver;
import com.rentebex.enums.LoginType;
import com.rentebex.enums.PinVerificationType;
import com.rentebex.enums.UserAccountStatus;
import com.rentebex.listeners.ResponseListener;
import com.rentebex.listeners.VerificationListener;
import com.rentebex.model.BaseResponse;
import com.rentebex.model.ErrorVo;
import com.rentebex.model.sso.DataResponse;
import com.rentebex.model.sso.RegistrationInfo;
import com.rentebex.model.sso.VerifyAccountResponse;
import com.rentebex.model.sso.VerifyUserOtpResponse;
import com.rentebex.view.edittext.BoxesBorderEditText;
import com.rentebex.view.widgets.appbar.ToolbarView;
import com.rentebex.view.widgets.textview.CustomTextView;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.gson.Gson;

/**
 * OTP step of the login flow. The code sent by SMS is typed in (or read by the SMS Retriever) and
 * verified; the account is then verified again and the flow moves on to the step the server's new
 * account status names.
 */
public class VerifyOtpFragment extends BaseBottomSheetFragment implements View.OnClickListener,
        BaseBottomSheetFragment.OtpEventsListener, SMSBroadcastReceiver.OtpCallback {

    /**
     * Continue is enabled only when the input holds exactly this many characters;
     * BoxesBorderEditText separately caps input at six.
     */
    private static final int OTP_LENGTH = 6;

    private ToolbarView toolbarView;
    private CustomTextView messageText;
    private CustomTextView errorText;
    private BoxesBorderEditText otpInput;
    private Button continueButton;
    /**
     * Parsed in onCreate, which runs before setupDialog, so prefillInput and all three requests
     * can read it. A missing argument string makes Gson return null, and the later reads then
     * throw.
     */
    private RegistrationInfo registrationInfo;
    /**
     * Created in startSmsRetriever during setupDialog, so it exists by the time onStart registers
     * it.
     */
    private SMSBroadcastReceiver smsReceiver;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With adjust-resize the window shrinks above the keyboard, keeping the code boxes and
        // Continue visible while typing.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    private void initData() {
        // The fragment must be created with arguments holding this key; getArguments returning
        // null would throw here.
        String dataString = getArguments().getString("data_respose");
        registrationInfo = new Gson().fromJson(dataString, RegistrationInfo.class);
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);

        View contentView = View.inflate(getContext(), R.layout.fragment_bottom_sheet_verify_otp, null);
        // The content view must be set before initListener reads its parent's layout params.
        dialog.setContentView(contentView);

        // Starts listening before any view is bound; a code that arrives later reaches
        // onOTPReceived only after onStart has registered the receiver.
        startSmsRetriever();
        setBackAllowed(true);
        bindViews(contentView);
        initListener(contentView);
        setupToolbar(toolbarView);
        setBackPressedListener(this);
        // Must follow bindViews because it writes into otpInput. A prefilled six-character code
        // passes through the watcher and enables Continue at once.
        prefillInput();
        resetProgress(contentView);
    }

    /**
     * Stores into the inherited listener field, which onBackPressed uses to report a cancel.
     */
    public void setOtpListener(VerificationListener listener) {
        this.listener = listener;
    }

    private void startSmsRetriever() {
        SmsRetriever.getClient(getActivity()).startSmsRetriever();
        smsReceiver = new SMSBroadcastReceiver();
        smsReceiver.setCallback(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getActivity() != null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(SmsRetriever.SMS_RETRIEVED_ACTION);
            // Registering with SmsRetriever.SEND_PERMISSION limits delivery to senders holding
            // that permission, i.e. Play services.
            getActivity().registerReceiver(smsReceiver, intentFilter, SmsRetriever.SEND_PERMISSION, null);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws if the receiver was never registered, for example when onStart
        // ran without an activity; the catch swallows that.
        try {
            if (smsReceiver != null && getActivity() != null) {
                getActivity().unregisterReceiver(smsReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void bindViews(View contentView) {
        toolbarView = contentView.findViewById(R.id.toolbar_view_verify_otp);
        messageText = contentView.findViewById(R.id.ctv_verify_otp_message);
        errorText = contentView.findViewById(R.id.ctv_verify_otp_error);
        otpInput = contentView.findViewById(R.id.bbet_verify_otp_sheet);
        continueButton = contentView.findViewById(R.id.btn_continue_verify_otp);
        continueButton.setOnClickListener(this);
        contentView.findViewById(R.id.ctv_verify_otp_resend).setOnClickListener(this);

        // Every edit hides the last error and re-checks the length: five digits disable Continue,
        // six enable it.
        otpInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                errorText.setVisibility(View.GONE);
                continueButton.setEnabled(s.length() == OTP_LENGTH);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // The watcher only fires on text changes, so the button is disabled explicitly for the
        // empty starting state.
        continueButton.setEnabled(false);
    }

    private void prefillInput() {
        messageText.setText(String.format(getString(R.string.verify_otp_sheet_message), registrationInfo.getNumber()));
        // A code already known from an earlier step is shown without waiting for the SMS.
        if (registrationInfo.getReceivedOtp() != null) {
            otpInput.setText(registrationInfo.getReceivedOtp());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_continue_verify_otp:
                // Reached only while Continue is enabled, so the text here is six characters long.
                verifyOtp(otpInput.getText().toString());
                break;

            case R.id.ctv_verify_otp_resend:
                resendOtp();
                break;
        }
    }

    private void verifyOtp(String otp) {
        // The loader stays up across both requests; it is hidden on either error or after
        // verifyAccount succeeds.
        showLoader(null);
        new VerifyOtpAccessTokenRequest(registrationInfo.getNumber(), otp, registrationInfo.getAccessToken(),
                LoginType.getLoginType(registrationInfo.getLoginType()), new ResponseListener<VerifyUserOtpResponse>() {
            @Override
            public void onSuccessfulResponse(VerifyUserOtpResponse response) {
                // The loader is deliberately left showing here; verifyAccount hides it when its
                // own request ends.
                verifyAccount();
            }

            @Override
            public void onErrorResponse(int statusCode, ErrorVo errorVo) {
                hideLoader();
                showError(errorVo);
            }
        }).execute();
    }

    /**
     * After the OTP the server gives the account's new status, which picks the next sheet.
     */
    private void verifyAccount() {
        // The login type is sent raw here, while verifyOtp converts it through
        // LoginType.getLoginType first.
        new VerifyAccountRequest(registrationInfo.getNumber(), registrationInfo.getLoginType(), registrationInfo.getAccessToken(),
                new ResponseListener<VerifyAccountResponse>() {
            @Override
            public void onSuccessfulResponse(VerifyAccountResponse response) {
                hideLoader();
                moveToNextStep(response.getData());
            }

            @Override
            public void onErrorResponse(int statusCode, ErrorVo errorVo) {
                hideLoader();
                showError(errorVo);
            }
        }).execute();
    }

    private void moveToNextStep(DataResponse data) {
        // Only the number, login type and access token are carried over, plus the server's status,
        // age range and segments. Fields such as the received code are dropped.
        RegistrationInfo nextInfo = new RegistrationInfo();
        nextInfo.setNumber(registrationInfo.getNumber());
        nextInfo.setLoginType(registrationInfo.getLoginType());
        nextInfo.setAccessToken(registrationInfo.getAccessToken());
        nextInfo.setStatus(data.getStatus());
        nextInfo.setAgeRange(data.getAgeRange());
        nextInfo.setSegments(data.getSegments());

        UserAccountStatus accountStatus = AccountStatusController.getInstance().getAccountStatusByCode(data.getStatus());
        switch (accountStatus) {
            case ACTIVATED:
                nextInfo.setPinVerificationType(PinVerificationType.VERIFY_PIN.getVerificationType());
                break;
            case CREATE_USER_PIN:
                nextInfo.setPinVerificationType(PinVerificationType.CREATE_USER_PIN.getVerificationType());
                break;
            case RESET_PIN:
                nextInfo.setPinVerificationType(PinVerificationType.RESET_PIN.getVerificationType());
                break;
            // Any other status leaves the PIN verification type unset; navigateToStep still
            // receives the raw status code.
            default:
                break;
        }
        navigateToStep(data.getStatus(), nextInfo, true);
    }

    private void resendOtp() {
        showLoader(null);
        // The retriever takes one SMS per start: it listens again for the new code.
        SmsRetriever.getClient(getActivity()).startSmsRetriever();
        // On success the input is cleared, which disables Continue through the watcher, and the
        // message no longer shows the number.
        new ResendOtpRequest(registrationInfo.getNumber(), new ResponseListener<BaseResponse>() {
            @Override
            public void onSuccessfulResponse(BaseResponse response) {
                hideLoader();
                otpInput.setText("");
                messageText.setText(getString(R.string.verify_otp_sheet_resent));
            }

            @Override
            public void onErrorResponse(int statusCode, ErrorVo errorVo) {
                hideLoader();
                showError(errorVo);
            }
        }).execute();
    }

    private void showError(ErrorVo errorVo) {
        // Falls back to the generic server error when there is no ErrorVo or it carries no
        // message.
        errorText.setText(errorVo != null && errorVo.getMessage() != null ? errorVo.getMessage() : getString(R.string.server_error));
        errorText.setVisibility(View.VISIBLE);
    }

    @Override
    public void onOTPReceived(String otp) {
        // Goes through the text watcher, so a six-digit code enables Continue; verification still
        // waits for a tap.
        otpInput.setText(otp);
    }

    /**
     * A timeout changes nothing on screen; the user can still type the code or tap resend.
     */
    @Override
    public void onOTPTimeOut() {

    }

    @Override
    public void onBackPressed() {
        if (listener != null) {
            // Only reports RESULT_CANCELED together with the backAllowed flag; dismissing the
            // sheet is left to the listener.
            listener.onVerificationResult(Activity.RESULT_CANCELED, backAllowed);
        }
    }
}
