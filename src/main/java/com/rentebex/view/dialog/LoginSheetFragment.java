/*
 * Collects a phone number in a bottom sheet and checks it with the server to decide the next
 * registration or login step. onCreate reads the launch arguments, builds a GoogleApiClient and at
 * once opens the Google phone hint picker; a picked number is written into the input and verified
 * after a one-second delay. setupDialog inflates the layout, wires the base class hooks and
 * prefills the input. The continue button appears once at least eight characters are typed.
 * verifyAccount sends a VerifyAccountRequest, and handleVerifyResponse maps the returned status to
 * a UserAccountStatus, fills a RegistrationInfo and passes it to the listener while hiding the
 * sheet.
 */
package com.rentebex.view.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.rentebex.R;
import com.rentebex.account.verification.VerifyAccountRequest;
import com.rentebex.analytics.CleverTapManager;
import com.rentebex.controller.accountstatus.AccountStatusController;
import com.rentebex.enums.LoginType;
import com.rentebex.enums.PinVerificationType;
import com.rentebex.enums.UserAccountStatus;
import com.rentebex.listeners.ResponseListener;
import com.rentebex.listeners.VerificationListener;
import com.rentebex.listeners.BottomSheetStateListener;
import com.rentebex.model.ErrorVo;
import com.rentebex.model.sso.RegistrationInfo;
import com.rentebex.model.sso.VerifyAccountResponse;
import com.rentebex.utils.AccountStatusHelper;
import com.rentebex.utils.AnimationHelper;
import com.rentebex.utils.AyoUtils;
import com.rentebex.view.widgets.appbar.ToolbarView;
import com.rentebex.view.widgets.dialog.InputDialog;
import com.rentebex.view.widgets.textview.CustomTextView;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.CredentialPickerConfig;
import com.google.android.gms.auth.api.credentials.HintRequest;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class LoginSheetFragment extends BaseBottomSheetFragment implements View.OnClickListener, BottomSheetStateListener,
        BaseBottomSheetFragment.OtpEventsListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    private ToolbarView toolbarView;
    private CustomTextView messageText;
    public EditText phoneInput;
    private Button continueButton;
    /**
     * Taken from the launch arguments; sent with the verify request and copied into
     * RegistrationInfo for most statuses.
     */
    private String accessToken;
    /**
     * Raw value from the arguments. LoginType.getLoginType maps it for analytics, and it is also
     * sent with the request and copied into RegistrationInfo.
     */
    private String loginType;
    /**
     * Number from the arguments used to prefill the input; during login, its presence also selects
     * the AppUpdate analytics label.
     */
    private String previousPhoneNumber;
    private GoogleApiClient googleApiClient;
    /**
     * Switches the message and toolbar title to the login wording and chooses between the login
     * and registration analytics labels.
     */
    private boolean isCalledForLogin = false;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The style is set again here, before super builds the dialog.
        setStyle(BottomSheetDialogFragment.STYLE_NORMAL, R.style.DialogStyle);
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // Every dismissal, including the hide done by navigateToStep, is reported to the listener
        // as onVerificationStarted.
        if (listener != null)
            listener.onVerificationStarted();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData must run first because it builds the GoogleApiClient that requestPhoneHint
        // passes to the hint picker.
        initData();
        requestPhoneHint();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        setSoftInputResize();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Auto-management is released and the client disconnected whenever the fragment pauses;
        // onStop repeats this only while the client is still connected.
        if (googleApiClient != null) {

            googleApiClient.stopAutoManage(getActivity());
            googleApiClient.disconnect();
        }
    }

    private void initData() {

        initGoogleApiClient();

        // Arguments are required: a fragment created without them throws NullPointerException
        // here. Missing keys leave the strings null and isCalledForLogin false.
        loginType = getArguments().getString("login_type");
        accessToken = getArguments().getString("access_token");
        isCalledForLogin = getArguments().getBoolean("is_called_for_login", false);
        previousPhoneNumber = getArguments().getString("previous_phone_number");
    }

    private void initGoogleApiClient() {

        // enableAutoManage ties the client's connection to the host activity's lifecycle, and
        // failures reach onConnectionFailed.
        googleApiClient = new GoogleApiClient.Builder(getActivity())
                .addConnectionCallbacks(this)
                .enableAutoManage(getActivity(), this)
                .addApi(Auth.CREDENTIALS_API)
                .build();
        googleApiClient.connect();
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void setupDialog(Dialog dialog, int style) {

        super.setupDialog(dialog, style);

        View contentView = View.inflate(getContext(), R.layout.fragment_bottom_sheet_layout_input_number, null);
        dialog.setContentView(contentView);

        // Back is reported as allowed, so onBackPressed passes true along with RESULT_CANCELED.
        setBackAllowed(true);
        setHideOnDismiss(true);

        // Binding comes first because setupToolbar, addTextWatcher and prefillInput all use the
        // bound views.
        bindViews(contentView);
        initListener(contentView);
        setupToolbar(toolbarView);
        // This fragment handles its own back key and toolbar back events, and its own sheet state
        // changes through onBottomSheetStateChanged.
        setBackPressedListener(this);
        setStateListener(this);
        // The watcher is added before prefillInput, so setting a previous number immediately runs
        // updateContinueButton and can reveal the continue button.
        addTextWatcher();

        prefillInput();

        trackLoginType();

        resetProgress(contentView);
    }

    @Override
    public void onStop() {
        super.onStop();

        if (googleApiClient != null && googleApiClient.isConnected() && mActivity != null) {
            googleApiClient.stopAutoManage((FragmentActivity) mActivity);
            googleApiClient.disconnect();
        }
    }

    private void bindViews(View contentView) {

        bindToolbar(contentView);
        bindInputViews(contentView);
    }

    private void bindToolbar(View contentView) {

        toolbarView = contentView.findViewById(R.id.toolbar_view_input_number_fragment);
    }

    private void bindInputViews(View contentView) {

        phoneInput = contentView.findViewById(R.id.edt_number_input_number_fragment);
        messageText = contentView.findViewById(R.id.ctv_number_message_input_number_fragment);
        continueButton = contentView.findViewById(R.id.btn_continue_number_input_number_fragment);
        continueButton.setOnClickListener(this);

        phoneInput.requestFocus();
    }

    private void addTextWatcher() {

        phoneInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateContinueButton(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void prefillInput() {

        if (isCalledForLogin) {
            // The login wording replaces the default message and title only when the sheet is
            // opened for login.
            messageText.setText(getActivity().getResources().getString(R.string.input_number_fragment_login_user_message));
            toolbarView.setToolbarTitle(getActivity().getResources().getString(R.string.login));

            AyoUtils.moveCursorToEnd(phoneInput);
        }

        // Always replaces the input text; a null or empty previous number clears it.
        phoneInput.setText(TextUtils.isEmpty(previousPhoneNumber) ? "" : previousPhoneNumber);
    }

    public void setOnboardingListener(VerificationListener listener) {
        this.listener = listener;
    }

    private void updateContinueButton(String phoneNumber) {

        // Reveals the button for eight or more characters, animating only if it is not already
        // visible. For example, "1234567" (7 characters) collapses it and "12345678" (8) expands
        // it. Shorter input runs the collapse animation on every change.
        if (!TextUtils.isEmpty(phoneNumber) && phoneNumber.length() >= 8) {

            if (continueButton.getVisibility() != View.VISIBLE)
                AnimationHelper.expandWithDuration(continueButton, 400);

        } else {

            AnimationHelper.collapseWithDuration(continueButton, 400);
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_continue_number_input_number_fragment: {

                // The typed text is sent as it is, without trimming or formatting.
                verifyAccount(phoneInput.getText().toString());
                break;
            }

            default: {

                break;
            }
        }
    }

    private void verifyAccount(String phoneNumber) {

        // The loader is shown before the request and hidden first in both callbacks.
        showLoader(null);

        new VerifyAccountRequest(phoneNumber, loginType, accessToken, new ResponseListener<VerifyAccountResponse>() {
            @Override
            public void onSuccessfulResponse(VerifyAccountResponse response) {

                hideLoader();

                handleVerifyResponse(response);
            }

            @Override
            public void onErrorResponse(int errorCode, ErrorVo errorVo) {

                hideLoader();

                // Falls back to the generic server error string when the error body or its message
                // is missing.
                if (errorVo != null && errorVo.getMessage() != null) {
                    showErrorDialog(errorVo.getMessage());
                } else {
                    showErrorDialog(getString(R.string.server_error));
                }
            }
        }).execute();
    }

    private void handleVerifyResponse(VerifyAccountResponse response) {

        // response.getData() must be non-null. Its status code is both mapped to an enum for the
        // switch and passed on unchanged as the responseCode.
        UserAccountStatus userAccountStatus = AccountStatusController.getInstance().getAccountStatusByCode(response.getData().getStatus());
        RegistrationInfo registrationInfo = new RegistrationInfo();
        registrationInfo.setStatus(response.getData().getStatus());

        trackAccountStatus(userAccountStatus);

        switch (userAccountStatus) {

            // The six cases from NEW_PHONE to LINK_SOCIAL_MEDIA_ACCOUNT have empty bodies and no
            // break, so each falls through to FORGOT_PIN and shares its handling.
            case NEW_PHONE: {
            }

            case NEW_TO_OTP: {
            }

            case VERIFY_ACCOUNT: {
            }

            case NEW_DEVICE: {
            }

            case DELETED_USER:{
            }

            case LINK_SOCIAL_MEDIA_ACCOUNT: {
            }

            case FORGOT_PIN: {
                // The status is applied with the typed number before the step's data is built;
                // that data carries the login type, access token and number.
                AccountStatusHelper.applyAccountStatus(userAccountStatus, phoneInput.getText().toString());
                registrationInfo.setLoginType(loginType);
                registrationInfo.setAccessToken(accessToken);
                registrationInfo.setNumber(phoneInput.getText().toString());

                navigateToStep(response.getData().getStatus(), registrationInfo, true);
                break;
            }

            // Onboarding data carries segments and age range from the response but no access
            // token.
            case READY_FOR_ONBOARDING: {

                registrationInfo.setLoginType(loginType);
                registrationInfo.setNumber(phoneInput.getText().toString());
                registrationInfo.setSegments(response.getData().getSegments());
                registrationInfo.setAgeRange(response.getData().getAgeRange());
                registrationInfo.setNumber(phoneInput.getText().toString());

                navigateToStep(response.getData().getStatus(), registrationInfo, true);
                break;
            }

            case ACTIVATED: {

                registrationInfo.setLoginType(loginType);
                registrationInfo.setAccessToken(accessToken);
                registrationInfo.setNumber(phoneInput.getText().toString());
                // Activated accounts go on to verify their PIN, while CREATE_USER_PIN below asks
                // for a new one.
                registrationInfo.setPinVerificationType(PinVerificationType.VERIFY_PIN.getVerificationType());

                navigateToStep(response.getData().getStatus(), registrationInfo, true);
                break;
            }

            case CREATE_USER_PIN: {

                registrationInfo.setLoginType(loginType);
                registrationInfo.setAccessToken(accessToken);
                registrationInfo.setNumber(phoneInput.getText().toString());
                registrationInfo.setPinVerificationType(PinVerificationType.CREATE_USER_PIN.getVerificationType());

                navigateToStep(response.getData().getStatus(), registrationInfo, true);
                break;
            }

            case SETUP_PIN: {

                registrationInfo.setLoginType(loginType);
                registrationInfo.setAccessToken(accessToken);
                registrationInfo.setNumber(phoneInput.getText().toString());

                navigateToStep(response.getData().getStatus(), registrationInfo, true);
                break;
            }

            // Statuses without a case do nothing, leaving the sheet open with the loader hidden.
            default: {

                break;
            }
        }
    }

    @Override
    public void onBackPressed() {

        // Back only reports a cancelled result with backAllowed; it does not dismiss the sheet
        // itself.
        if (listener != null)
            listener.onVerificationResult(Activity.RESULT_CANCELED, backAllowed);
    }

    @Override
    public void onBottomSheetStateChanged(int newState) {
        onSheetStateChanged(newState);
    }

    public void onSheetStateChanged(int newState) {

        // Runs when the sheet settles expanded or hidden. Because the base callback answers each
        // drag by expanding, this also fires after drags.
        if (newState == BottomSheetBehavior.STATE_HIDDEN || newState == BottomSheetBehavior.STATE_EXPANDED) {

            if (phoneInput != null) {

                phoneInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {

                        // Marks the input activated and pressed whenever it gains focus, so
                        // drawables that depend on those states show them.
                        if (phoneInput.hasFocus()) {
                            phoneInput.setActivated(true);
                            phoneInput.setPressed(true);
                        }
                    }
                });

                phoneInput.requestFocus();
                showKeyboard(true, phoneInput);

            }
        }
    }

    private void showKeyboard(final boolean show, final EditText editText) {

        // The Handler binds to the calling thread's looper. The 100 ms delay lets focus settle
        // before the keyboard call.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {

                // The dialog and window are checked when the runnable runs, since the sheet may be
                // gone by then. With show false, or no dialog, the keyboard is hidden instead.
                if (getDialog() != null && getDialog().getWindow() != null && show) {
                    getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                    AyoUtils.showKeyboard(getContext(), editText);
                } else
                    AyoUtils.hideKeyboard(getContext(), editText);

            }
        }, 100);
    }

    private void showErrorDialog(String errorMessage) {

        // Single OK button, no title and an empty negative label; the dialog cannot be cancelled,
        // so OK is the way to close it.
        InputDialog inputDialog = InputDialog.newInstance(null, errorMessage, getString(R.string.okay), "");
        inputDialog.setCancelable(false);

        inputDialog.setCallback(new InputDialog.InputDialogCallback() {
            @Override
            public void onPositiveButtonClicked(String inputString) {

                inputDialog.dismiss();
            }

            @Override
            public void onNegativeButtonClicked() {

            }

            @Override
            public void onDismiss() {

            }
        });

        inputDialog.show(getFragmentManager(), InputDialog.class.getSimpleName());
    }

    @Override
    public void onResume() {
        super.onResume();

        // Focuses the input and shows the keyboard on each resume; the base onResume has already
        // installed the back key listener again.
        phoneInput.requestFocus();
        showKeyboard(true, phoneInput);
    }

    private void trackLoginType() {

        // Only the Facebook, Google and default login types are tracked; any other type sends no
        // event.
        switch (LoginType.getLoginType(loginType)) {

            case FACEBOOK: {

                CleverTapManager.getInstance().trackPhoneViewOpened("Facebook");
                break;
            }

            case GOOGLE: {

                CleverTapManager.getInstance().trackPhoneViewOpened("Google");
                break;
            }

            case DEFAULT: {

                // For the default type: login with a previous number reports AppUpdate, login
                // without one reports Login, and anything else reports Registration.
                if (isCalledForLogin) {
                    if (!TextUtils.isEmpty(previousPhoneNumber)) {

                        CleverTapManager.getInstance().trackPhoneViewOpened("AppUpdate");
                    } else {

                        CleverTapManager.getInstance().trackPhoneViewOpened("Login");
                    }

                } else {

                    CleverTapManager.getInstance().trackPhoneViewOpened("Registration");
                }

                break;
            }
        }
    }

    private void trackAccountStatus(UserAccountStatus userAccountStatus) {

        // Only NEW_PHONE and NEW_TO_OTP count as a registration start and are tracked with the
        // typed number.
        switch (userAccountStatus) {

            case NEW_PHONE:
            case NEW_TO_OTP: {

                CleverTapManager.getInstance().trackRegistrationInitiated(phoneInput.getText().toString(), userAccountStatus.getUserAccountStatus());
                break;
            }

            default: {

                break;
            }
        }
    }

    private void requestPhoneHint() {

        HintRequest hintRequest = new HintRequest.Builder()
                .setHintPickerConfig(new CredentialPickerConfig.Builder()
                        .setShowCancelButton(true)
                        .build())
                .setPhoneNumberIdentifierSupported(true)
                .build();

        // The picker intent is built from the client created in initGoogleApiClient.
        PendingIntent intent = Auth.CredentialsApi.getHintPickerIntent(googleApiClient, hintRequest);

        try {

            // 1045 is the request code that onActivityResult checks to recognise the picker
            // result.
            startIntentSenderForResult(intent.getIntentSender(), 1045, null, 0, 0, 0, new Bundle());
        } catch (IntentSender.SendIntentException exception) {

            exception.printStackTrace();
            Crashlytics.logException(exception);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1045) {
            if (resultCode == Activity.RESULT_OK) {

                // A cancelled picker or a missing credential leaves the input untouched.
                Credential credential = data.getParcelableExtra(Credential.EXTRA_KEY);
                if (credential != null) {

                    // The first three characters of the picked id are dropped before it is shown.
                    // An id of eleven characters therefore leaves eight, enough for the continue
                    // button. An id of one or two characters throws
                    // StringIndexOutOfBoundsException.
                    phoneInput.setText(TextUtils.isEmpty(credential.getId()) ? "" : credential.getId().substring(3));
                    verifyAfterCredentialPick();
                }
            }
        }
    }

    private void verifyAfterCredentialPick() {

        Handler handler = new Handler();
        // After a one-second delay the current input text is verified, so any edits made within
        // that second are what get sent.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                verifyAccount(phoneInput.getText().toString());
            }
        }, 1000);
    }

    /**
     * The connection callbacks registered on the client take no action.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

}
