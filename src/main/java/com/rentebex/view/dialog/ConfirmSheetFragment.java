/*
 * Runs the PIN entry sheet from the RegistrationInfo JSON in its arguments. setupDialog binds the
 * views, sets the title and message for the PIN type, and starts fingerprint listening in
 * VERIFY_PIN mode. NumberKeyboard callbacks mirror each keystroke on the circle indicator. Once
 * six digits are entered, onPinEntered branches: it verifies the PIN, stores the first entry,
 * compares the second entry with the first, or restarts. Server replies then hand the result to
 * the listener, move to another step through navigateToStep, or show the error text. firstPin is
 * the only state carried between two entries, and showPinPrompt is what resets it.
 */
package com.rentebex.view.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.view.View;

import com.rentebex.R;
import com.rentebex.account.verification.ForgotPinRequest;
import com.rentebex.account.verification.RegisterRequest;
import com.rentebex.account.verification.VerifyPinRequest;
import com.rentebex.controller.fingerprint.FingerprintController;
import com.rentebex.enums.PinVerificationType;
import com.rentebex.enums.UserAccountStatus;
import com.rentebex.enums.UserVerificationType;
import com.rentebex.listeners.FingerPrintAuthListener;
import com.rentebex.listeners.ResponseListener;
import com.rentebex.listeners.VerificationListener;
import com.rentebex.model.ErrorVo;
import com.rentebex.model.sso.ForgotPinResponse;
import com.rentebex.model.sso.RegisterUserRequest;
import com.rentebex.model.sso.RegisterUserResponse;
import com.rentebex.model.sso.RegistrationInfo;
import com.rentebex.model.sso.VerifyUserOtpResponse;
import com.rentebex.utils.AccountStatusHelper;
import com.rentebex.utils.AppPreferences;
import com.rentebex.utils.AyoUtils;
import com.rentebex.view.widgets.NumberKeyboard;
import com.rentebex.view.widgets.appbar.ToolbarView;
import com.rentebex.view.widgets.linearlayout.CircleLayout;
import com.rentebex.view.widgets.textview.CustomTextView;
import com.google.gson.Gson;

/**
 * PIN step of the login flow. With VERIFY_PIN the user enters the PIN and it is checked; with the
 * other types (CREATE_USER_PIN, REGISTER_USER, RESET_PIN) a new PIN is entered twice and then
 * registered or set. Success is handed on through listener.onErrorMessage(pin, biom), which the
 * login flow treats as "verified"; "Forgot PIN?" moves on to the OTP step.
 */
public class ConfirmSheetFragment extends BaseBottomSheetFragment implements View.OnClickListener,
        BaseBottomSheetFragment.OtpEventsListener, NumberKeyboard.NumberKeyBoardListener, FingerPrintAuthListener {

    /**
     * onTextChanged submits the entry exactly when it reaches this many characters.
     */
    private static final int PIN_LENGTH = 6;

    private ToolbarView toolbarView;
    private CustomTextView messageText;
    private CustomTextView errorText;
    private CustomTextView forgotPinText;
    private CircleLayout circleLayout;
    private NumberKeyboard keyboard;
    private RegistrationInfo registrationInfo;
    /**
     * The first entry of a new PIN, kept until it is entered again.
     */
    private String firstPin;
    /**
     * This is created only when fingerprint listening starts. It stays null otherwise, which is
     * why onDismiss checks it.
     */
    private FingerprintController fingerprintController;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before setupDialog, so registrationInfo is ready when the dialog reads it.
        initData();
    }

    private void initData() {
        // The key must match the one the caller used, "data_respose", spelling included.
        String dataString = getArguments().getString("data_respose");
        registrationInfo = new Gson().fromJson(dataString, RegistrationInfo.class);
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);

        View contentView = View.inflate(getContext(), R.layout.fragment_bottom_sheet_confirm_pin, null);
        // The content view must be set before initListener reads its parent's layout params.
        dialog.setContentView(contentView);

        // This must come before bindViews, which reads backAllowed to decide whether to hide the
        // toolbar's back icon.
        setBackAllowed(!registrationInfo.isDisableBackPress());
        bindViews(contentView);
        initListener(contentView);
        setupToolbar(toolbarView);
        setBackPressedListener(this);
        // This needs the bound views. It also clears firstPin, so the sheet starts in the
        // first-entry state.
        showPinPrompt();
        resetProgress(contentView);
        startFingerprint();
    }

    /**
     * A number whose fingerprint was set up on this device may verify with it instead of the PIN;
     * the PIN pad stays for a failed read.
     */
    private void startFingerprint() {
        if (isVerifyPin() && AccountStatusHelper.isNewDeviceAccount(getContext(), registrationInfo.getNumber())) {
            fingerprintController = FingerprintController.create(getActivity(), this);
            fingerprintController.startListening();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (fingerprintController != null) {
            // Listening is stopped here so the sensor is not left active after the sheet closes.
            fingerprintController.stopListening();
        }
        super.onDismiss(dialog);
    }

    @Override
    public void onAuthSuccess(FingerprintManager.CryptoObject cryptoObject) {
        // Listening stops before the request is sent, so no further reads arrive while it is
        // running.
        fingerprintController.stopListening();
        // The biometric token is what the PIN login stored for this number on this device.
        final String biom = AppPreferences.getUserPhoneNumberInfo(registrationInfo.getNumber());
        showLoader(null);
        // This is the same request as verifyPin, but both PIN fields are empty, the stored token
        // is in the fourth slot, and the flag is true instead of false.
        new VerifyPinRequest(registrationInfo.getNumber(), "", "", biom, String.valueOf(registrationInfo.getPinVerificationType()),
                getVerifyPurpose(), true, new ResponseListener<VerifyUserOtpResponse>() {
            @Override
            public void onSuccessfulResponse(VerifyUserOtpResponse response) {
                hideLoader();
                if (listener != null) {
                    // The PIN argument is empty and the token is passed instead, the reverse of
                    // onPinVerified.
                    listener.onErrorMessage("", biom);
                }
            }

            @Override
            public void onErrorResponse(int statusCode, ErrorVo errorVo) {
                hideLoader();
                showError(errorVo);
            }
        }).execute();
    }

    @Override
    public void onAuthFailed(int errorCode, String errorMessage) {
        // When the fingerprint layer gives no message, a fixed read-error string is shown.
        showError(errorMessage != null ? errorMessage : getString(R.string.read_fingerprint_fragment_read_error_message));
    }

    /**
     * These three handlers are left empty: without fingerprint support, the PIN pad is the only
     * input.
     */
    @Override
    public void onBelowMarshmallow() {
    }

    @Override
    public void onNoFingerPrintRegistered() {
    }

    @Override
    public void onNoFingerPrintHardwareFound() {
    }

    public void setOnboardingListener(VerificationListener listener) {
        this.listener = listener;
    }

    private void bindViews(View contentView) {
        toolbarView = contentView.findViewById(R.id.toolbar_view_confirm_pin);
        if (!backAllowed) {
            toolbarView.hideBackIcon();
        }
        messageText = contentView.findViewById(R.id.ctv_confirm_pin_message);
        errorText = contentView.findViewById(R.id.ctv_confirm_pin_error);
        forgotPinText = contentView.findViewById(R.id.ctv_confirm_pin_forgot);
        circleLayout = contentView.findViewById(R.id.circle_layout_confirm_pin);
        keyboard = contentView.findViewById(R.id.number_keyboard_confirm_pin);
        keyboard.setNumberKeyBoardListener(this);
        forgotPinText.setOnClickListener(this);
    }

    private boolean isVerifyPin() {
        // Both sides are compared as int codes. Every other type takes the new-PIN path.
        return registrationInfo.getPinVerificationType() == PinVerificationType.VERIFY_PIN.getVerificationType();
    }

    private void showPinPrompt() {
        // Clearing firstPin means a later entry is treated as a first entry again. This also
        // happens after a mismatch or a failed save.
        firstPin = null;
        if (isVerifyPin()) {
            toolbarView.setToolbarTitle(getString(R.string.confirm_pin_title_verify));
            messageText.setText(String.format(getString(R.string.confirm_pin_message_verify), registrationInfo.getNumber()));
            forgotPinText.setVisibility(View.VISIBLE);
        } else {
            toolbarView.setToolbarTitle(getString(R.string.confirm_pin_title_create));
            messageText.setText(getString(R.string.confirm_pin_message_create));
            forgotPinText.setVisibility(View.GONE);
        }
    }

    private void clearPin() {
        keyboard.clearText();
        circleLayout.clearSelection();
    }

    @Override
    public void onTextChanged(String text) {
        errorText.setVisibility(View.GONE);
        // The indicator mirrors the keyboard's current entry. Any new keystroke hides the previous
        // error.
        circleLayout.setSelected(text, false);
        // Example: the sixth digit brings the length to 6 and submits. onPinEntered clears the
        // keyboard, so a seventh digit can never build up.
        if (text.length() == PIN_LENGTH) {
            onPinEntered(text);
        }
    }

    @Override
    public void onBackKeyPressed(String text) {
        circleLayout.setSelected(text, false);
    }

    @Override
    public void onCancelPressed() {
        clearPin();
    }

    private void onPinEntered(String pin) {
        // The pad is cleared before branching, so every path waits for a fresh six-digit entry.
        clearPin();
        if (isVerifyPin()) {
            verifyPin(pin);
        } else if (firstPin == null) {
            firstPin = pin;
            messageText.setText(getString(R.string.confirm_pin_message_repeat));
        } else if (firstPin.equals(pin)) {
            saveNewPin(pin);
        } else {
            showPinPrompt();
            showError(getString(R.string.confirm_pin_mismatch));
        }
    }

    private int getVerifyPurpose() {
        // If no listener is set, the purpose defaults to LOGIN.
        return listener != null ? listener.getVerificationType().getUserVerificationType() : UserVerificationType.LOGIN.getUserVerificationType();
    }

    private void verifyPin(final String pin) {
        showLoader(null);
        // The entered PIN goes in the second slot. The new-PIN and token slots stay empty.
        new VerifyPinRequest(registrationInfo.getNumber(), pin, "", "", String.valueOf(registrationInfo.getPinVerificationType()),
                getVerifyPurpose(), false, new ResponseListener<VerifyUserOtpResponse>() {
            @Override
            public void onSuccessfulResponse(VerifyUserOtpResponse response) {
                hideLoader();
                // 202: the PIN is right but this device must confirm an OTP first.
                if (response.getStatusCode() == 202) {
                    registrationInfo.setStatus(UserAccountStatus.REDIRECT_TO_OTP.getUserAccountStatus());
                    // The updated status is stored in registrationInfo before it is handed to the
                    // next step.
                    navigateToStep(UserAccountStatus.REDIRECT_TO_OTP.getUserAccountStatus(), registrationInfo, true);
                } else {
                    onPinVerified(pin);
                }
            }

            @Override
            public void onErrorResponse(int statusCode, ErrorVo errorVo) {
                hideLoader();
                showError(errorVo);
            }
        }).execute();
    }

    /**
     * A reset sends the new PIN without a verify purpose; a registration sends the collected
     * onboarding data with it.
     */
    private void saveNewPin(final String pin) {
        showLoader(null);
        if (registrationInfo.getPinVerificationType() == PinVerificationType.REGISTER_USER.getVerificationType()) {
            new RegisterRequest(buildRegisterRequest(pin), new ResponseListener<RegisterUserResponse>() {
                @Override
                public void onSuccessfulResponse(RegisterUserResponse response) {
                    hideLoader();
                    onPinVerified(pin);
                }

                @Override
                public void onErrorResponse(int statusCode, ErrorVo errorVo) {
                    hideLoader();
                    showPinPrompt();
                    showError(errorVo);
                }
            }).execute();
        } else {
            // RESET_PIN forces the RESET_PIN purpose. The other non-register types, such as
            // CREATE_USER_PIN, use getVerifyPurpose().
            int verifyPurpose = registrationInfo.getPinVerificationType() == PinVerificationType.RESET_PIN.getVerificationType()
                    ? UserVerificationType.RESET_PIN.getUserVerificationType() : getVerifyPurpose();
            // The new PIN goes in the third slot and the current-PIN slot stays empty, the
            // opposite of verifyPin.
            new VerifyPinRequest(registrationInfo.getNumber(), "", pin, "", String.valueOf(registrationInfo.getPinVerificationType()),
                    verifyPurpose, false, new ResponseListener<VerifyUserOtpResponse>() {
                @Override
                public void onSuccessfulResponse(VerifyUserOtpResponse response) {
                    hideLoader();
                    onPinVerified(pin);
                }

                @Override
                public void onErrorResponse(int statusCode, ErrorVo errorVo) {
                    hideLoader();
                    // After a failed save, the user has to enter the new PIN twice again.
                    showPinPrompt();
                    showError(errorVo);
                }
            }).execute();
        }
    }

    private RegisterUserRequest buildRegisterRequest(String pin) {
        RegisterUserRequest request = new RegisterUserRequest();
        request.setPhoneNumber(registrationInfo.getNumber());
        request.setTypeIndex(registrationInfo.getIndex());
        request.setAgeRange(registrationInfo.getSelectedUSerAge());
        // The new PIN is sent twice: once Base64-encoded without line wraps, and once as plain
        // text.
        request.setNewPin(AyoUtils.base64EncodeNoWrap(pin));
        request.setPlainNewPin(pin);
        request.setLanguage(AppPreferences.getAppLanguage());
        request.setAccessToken(registrationInfo.getAccessToken());
        request.setEmail(registrationInfo.getEmailId());
        request.setLoginType(registrationInfo.getLoginType());
        return request;
    }

    private void onPinVerified(String pin) {
        if (listener != null) {
            // Success passes the PIN with an empty token. The fingerprint path passes an empty PIN
            // with the token.
            listener.onErrorMessage(pin, "");
        }
    }

    private void forgotPin() {
        showLoader(null);
        // A reset is requested for this number. Only a successful request moves the flow to the
        // FORGOT_PIN step.
        new ForgotPinRequest(registrationInfo.getNumber(), PinVerificationType.RESET_PIN.getVerificationType(), new ResponseListener<ForgotPinResponse>() {
            @Override
            public void onSuccessfulResponse(ForgotPinResponse response) {
                hideLoader();
                registrationInfo.setStatus(UserAccountStatus.FORGOT_PIN.getUserAccountStatus());
                navigateToStep(UserAccountStatus.FORGOT_PIN.getUserAccountStatus(), registrationInfo, true);
            }

            @Override
            public void onErrorResponse(int statusCode, ErrorVo errorVo) {
                hideLoader();
                showError(errorVo);
            }
        }).execute();
    }

    private void showError(ErrorVo errorVo) {
        // When the error object or its message is null, the generic server_error text is shown.
        showError(errorVo != null && errorVo.getMessage() != null ? errorVo.getMessage() : getString(R.string.server_error));
    }

    private void showError(String message) {
        errorText.setText(message);
        errorText.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Only the forgot-PIN text registers this fragment as its click listener in bindViews.
        switch (v.getId()) {
            case R.id.ctv_confirm_pin_forgot:
                forgotPin();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // In re-verification the sheet cannot be left with back.
        if (backAllowed && listener != null) {
            // The listener is told RESULT_CANCELED. Without a listener, or when back is not
            // allowed, pressing back does nothing here.
            listener.onVerificationResult(Activity.RESULT_CANCELED, true);
        }
    }
}
