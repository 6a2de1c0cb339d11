/*
 * Shows the signed-in user's settings, read from AppPreferences, and turns each row tap into a
 * dialog, a server request or another screen. onCreateView inflates the layout and sends every
 * row's click to onClick, which dispatches by view id. onResume calls bindValues, so the labels
 * are redrawn from stored user data each time the user comes back from a screen this fragment
 * started. updateUserData, resendVerificationEmail, requestOtp and logout each show progress
 * before their request and hide it in both the success and the error callback, with failures shown
 * through showError. Changing the passcode is a chain: a code is generated, VerifyOTPActivity
 * returns it under request 1048, and onActivityResult hands it to SetUpWalletSecurityActivity.
 */
package com.rentebex.view.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.rentebex.Landing;
import com.rentebex.R;
import com.rentebex.account.verification.LogoutRequest;
import com.rentebex.account.verification.ResendVerificationEmailRequest;
import com.rentebex.account.verification.UpdateUserDataRequest;
import com.rentebex.analytics.CleverTapManager;
import com.rentebex.enums.VerificationType;
import com.rentebex.enums.WalletPassCodeState;
import com.rentebex.listeners.ActionCallback;
import com.rentebex.listeners.ResponseListener;
import com.rentebex.model.BaseResponse;
import com.rentebex.model.ErrorVo;
import com.rentebex.model.User;
import com.rentebex.model.sso.ResendVerificationEmailResponse;
import com.rentebex.model.others.extradata.GenerateOtpTask;
import com.rentebex.utils.AppPreferences;
import com.rentebex.utils.AyoUtils;
import com.rentebex.view.activity.BaseActivity;
import com.rentebex.view.activity.HomeActivity;
import com.rentebex.view.activity.user.VerificationEmailSentActivity;
import com.rentebex.view.activity.user.VerifyOTPActivity;
import com.rentebex.view.activity.wallet.AuthenticatePassCodeActivity;
import com.rentebex.view.activity.wallet.SetUpWalletSecurityActivity;
import com.rentebex.view.dialog.FingerprintReadFragment;
import com.rentebex.view.dialog.FingerprintSettingFragment;
import com.rentebex.view.widgets.SnackbarHelper;
import com.rentebex.view.widgets.appbar.ToolbarView;
import com.rentebex.view.widgets.dialog.InputDialog;
import com.rentebex.view.widgets.textview.CustomTextView;

/**
 * The account settings: name and e-mail (a new e-mail is verified by a mailed link), app language, the wallet passcode (set up, turn on or off, change with a
 * verification code), fingerprint login, logging out and deleting the account.
 */
public class ProfileSettingsFragment extends Fragment implements View.OnClickListener {

    /**
     * Cast from getActivity in onCreateView, so the host must be a BaseActivity or the cast
     * throws; it supplies the progress indicator and the enter/exit transitions used by the
     * actions below.
     */
    private BaseActivity baseActivity;
    /**
     * Kept after inflation as the anchor view for the error snackbar in showError.
     */
    private View rootView;
    private CustomTextView nameValue, emailValue;
    /**
     * Visible only while a stored e-mail is still unverified; tapping it resends the verification
     * mail.
     */
    private View verifyEmailRow;
    private CustomTextView languageValue;
    private CustomTextView passcodeValue;
    private CustomTextView fingerprintValue;
    /**
     * Hidden while the passcode state is NONE, since there is no passcode to change yet.
     */
    private View changePasscodeRow;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching; the fragment manager adds the returned view to the container
        // itself.
        rootView = inflater.inflate(R.layout.screen_profile_settings, container, false);
        baseActivity = (BaseActivity) getActivity();
        ToolbarView toolbarView = rootView.findViewById(R.id.toolbar_screen_settings);
        toolbarView.setToolbarTitle(getString(R.string.screens_settings_title));
        nameValue = rootView.findViewById(R.id.tv_name_value_screen_settings);
        emailValue = rootView.findViewById(R.id.tv_email_value_screen_settings);
        verifyEmailRow = rootView.findViewById(R.id.ll_verify_email_screen_settings);
        // Every row shares this fragment as its click listener and onClick tells them apart by
        // view id, so a new row needs both a listener here and a case in onClick.
        rootView.findViewById(R.id.ll_name_screen_settings).setOnClickListener(this);
        rootView.findViewById(R.id.ll_email_screen_settings).setOnClickListener(this);
        verifyEmailRow.setOnClickListener(this);
        languageValue = rootView.findViewById(R.id.tv_language_value_screen_settings);
        passcodeValue = rootView.findViewById(R.id.tv_passcode_value_screen_settings);
        fingerprintValue = rootView.findViewById(R.id.tv_fingerprint_value_screen_settings);
        changePasscodeRow = rootView.findViewById(R.id.ll_change_passcode_screen_settings);
        rootView.findViewById(R.id.ll_language_screen_settings).setOnClickListener(this);
        rootView.findViewById(R.id.ll_passcode_screen_settings).setOnClickListener(this);
        changePasscodeRow.setOnClickListener(this);
        rootView.findViewById(R.id.ll_fingerprint_screen_settings).setOnClickListener(this);
        rootView.findViewById(R.id.ll_logout_screen_settings).setOnClickListener(this);
        rootView.findViewById(R.id.ll_delete_account_screen_settings).setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinding here instead of once in onCreateView picks up changes that the started screens
        // (passcode setup, code verification, fingerprint dialogs) leave in AppPreferences.
        bindValues();
    }

    private void bindValues() {
        // The user is re-read from preferences on every call and the fragment keeps no copy, so
        // the stored data is the only source of these labels.
        User user = AppPreferences.getUserData();
        nameValue.setText(user.getUserName());
        emailValue.setText(user.getPrimaryEmail());
        // Example: a primary e-mail is set and isEmailVerified is false, so the row is visible;
        // with an empty e-mail or a verified one it is gone, so no resend is offered without an
        // address.
        verifyEmailRow.setVisibility(!TextUtils.isEmpty(user.getPrimaryEmail()) && !user.isEmailVerified() ? View.VISIBLE : View.GONE);
        // Any stored language that does not match the English locale string, ignoring case, is
        // labelled as Bahasa.
        languageValue.setText(isEnglish() ? getString(R.string.screens_settings_language_english) : getString(R.string.screens_settings_language_bahasa));

        WalletPassCodeState passCodeState = AppPreferences.getUserData().getPassCodeState();
        // NONE hides the change row; otherwise the label reads on only for ENABLE, so any other
        // set-up state shows as off.
        if (passCodeState == WalletPassCodeState.NONE) {
            passcodeValue.setText(getString(R.string.screens_settings_passcode_none));
            changePasscodeRow.setVisibility(View.GONE);
        } else {
            passcodeValue.setText(passCodeState == WalletPassCodeState.ENABLE ? getString(R.string.screens_settings_on) : getString(R.string.screens_settings_off));
            changePasscodeRow.setVisibility(View.VISIBLE);
        }

        // The label follows only the stored per-number state, not whether the device has a usable
        // sensor.
        fingerprintValue.setText(isFingerprintEnrolled() ? getString(R.string.screens_settings_on) : getString(R.string.screens_settings_off));
    }

    private boolean isEnglish() {
        // The comparison ignores case, so stored values that differ from the resource only in
        // letter case still count as English.
        return AppPreferences.getAppLanguage().equalsIgnoreCase(getString(R.string.locale_language_english));
    }

    /**
     * The per-number fingerprint state is 3 once a fingerprint was read for this number.
     */
    private boolean isFingerprintEnrolled() {
        // The state is keyed by the user's phone number, so each number used on the device keeps
        // its own value; anything other than 3 counts as not enrolled.
        return AppPreferences.getPhoneNumberValue(AppPreferences.getUserData().getUserPhone()) == 3;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_name_screen_settings:
                editName();
                break;
            case R.id.ll_email_screen_settings:
                editEmail();
                break;
            case R.id.ll_verify_email_screen_settings:
                resendVerificationEmail();
                break;
            case R.id.ll_language_screen_settings:
                switchLanguage();
                break;
            case R.id.ll_passcode_screen_settings:
                openPasscodeSetting();
                break;
            case R.id.ll_change_passcode_screen_settings:
                // A new passcode needs a verification code first; the code comes back through
                // onActivityResult under request 1048.
                requestOtp(VerificationType.PASS_CODE);
                break;
            case R.id.ll_fingerprint_screen_settings:
                openFingerprintSetting();
                break;
            case R.id.ll_logout_screen_settings:
                // Logging out happens only after the user confirms; the negative button just
                // closes the dialog.
                confirm(getString(R.string.screens_settings_logout_confirm), new ActionCallback() {
                    @Override
                    public void onAction() {
                        logout();
                    }
                });
                break;
            case R.id.ll_delete_account_screen_settings:
                confirm(getString(R.string.screens_settings_delete_account_confirm), new ActionCallback() {
                    @Override
                    public void onAction() {
                        // Deletion is confirmed in the same way before any code is requested.
                        requestOtp(VerificationType.DELETE_ACCOUNT);
                    }
                });
                break;
        }
    }

    private void editName() {
        // The dialog is prefilled with the current name; the positive callback passes an empty
        // e-mail, so updateUserData refreshes the labels without opening the verification screen.
        final InputDialog dialog = InputDialog.newInstanceWithInput(getString(R.string.screens_settings_name), "",
                getString(R.string.save), getString(R.string.cancel), true, AppPreferences.getUserData().getUserName());
        dialog.setCallback(new InputDialog.InputDialogCallback() {
            @Override
            public void onPositiveButtonClicked(String name) {
                dialog.dismiss();
                updateUserData(name, "");
            }

            @Override
            public void onNegativeButtonClicked() {
                dialog.dismiss();
            }

            @Override
            public void onDismiss() {
            }
        });
        // Shown through the child fragment manager so the dialog belongs to this fragment rather
        // than to the activity.
        dialog.show(getChildFragmentManager(), InputDialog.class.getSimpleName());
    }

    /**
     * An address that is not an e-mail gets the input error; a valid one is saved and its
     * verification link mailed.
     */
    private void editEmail() {
        final InputDialog dialog = InputDialog.newInstanceWithInput(getString(R.string.email_address), "",
                getString(R.string.save), getString(R.string.cancel), true, AppPreferences.getUserData().getPrimaryEmail());
        dialog.setEmailInput(true);
        dialog.setInputHint(getString(R.string.email_hint_example));
        dialog.setCallback(new InputDialog.InputDialogCallback() {
            @Override
            public void onPositiveButtonClicked(String email) {
                if (!AyoUtils.isValidEmail(email)) {
                    // The dialog stays open on an invalid address so the user can correct it; only
                    // a valid one dismisses it and reaches the server.
                    dialog.showInputError(getString(R.string.wrong_email));
                } else {
                    dialog.dismiss();
                    updateUserData("", email);
                }
            }

            @Override
            public void onNegativeButtonClicked() {
                dialog.dismiss();
            }

            @Override
            public void onDismiss() {
            }
        });
        dialog.show(getChildFragmentManager(), InputDialog.class.getSimpleName());
    }

    /**
     * Either name or email may be empty, and the current locale resource is sent with every
     * update; on success bindValues re-reads AppPreferences, and the returned User is not used
     * here.
     */
    private void updateUserData(String name, final String email) {
        baseActivity.showProgress(null);
        new UpdateUserDataRequest(name, email, getString(R.string.locale), new ResponseListener<User>() {
            @Override
            public void onSuccessfulResponse(User response) {
                baseActivity.hideProgress();
                bindValues();
                // Only an e-mail edit leads to the verification-sent screen; a name edit passes an
                // empty e-mail and just refreshes.
                if (!TextUtils.isEmpty(email)) {
                    openVerificationEmailSent(email);
                }
            }

            @Override
            public void onErrorResponse(int statusCode, ErrorVo errorVo) {
                baseActivity.hideProgress();
                showError(errorVo);
            }
        }).execute();
    }

    private void resendVerificationEmail() {
        baseActivity.showProgress(null);
        // The request is given an empty string rather than an address, so the screen opened
        // afterwards shows the stored primary e-mail.
        new ResendVerificationEmailRequest("", new ResponseListener<ResendVerificationEmailResponse>() {
            @Override
            public void onSuccessfulResponse(ResendVerificationEmailResponse response) {
                baseActivity.hideProgress();
                openVerificationEmailSent(AppPreferences.getUserData().getPrimaryEmail());
            }

            @Override
            public void onErrorResponse(int statusCode, ErrorVo errorVo) {
                baseActivity.hideProgress();
                showError(errorVo);
            }
        }).execute();
    }

    /**
     * Shared by the e-mail edit and the resend path, so both end on the same screen, which gets
     * the address in the "emailVerification" extra.
     */
    private void openVerificationEmailSent(String email) {
        Intent intent = new Intent(baseActivity, VerificationEmailSentActivity.class);
        intent.putExtra("emailVerification", email);
        startActivity(intent);
        baseActivity.overridePendingTransition(R.anim.enter, R.anim.exit);
    }

    /**
     * Switches between English and Bahasa, tells the server, and reopens Home so every screen uses
     * the new language.
     */
    private void switchLanguage() {
        // Toggles: English becomes Bahasa, and any other stored language becomes English.
        String language = isEnglish() ? getString(R.string.locale_language_bahasa) : getString(R.string.locale_language_english);
        AyoUtils.setAppLocale(language);
        // Sent with a null listener, so no progress is shown, failures are not reported and Home
        // reopens without waiting for the reply.
        new UpdateUserDataRequest("", "", language, null).execute();
        Intent intent = new Intent(baseActivity, HomeActivity.class);
        // Clearing the task finishes this screen and the whole back stack, so Back cannot return
        // to screens built before the switch.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    private void openPasscodeSetting() {
        WalletPassCodeState passCodeState = AppPreferences.getUserData().getPassCodeState();
        if (passCodeState == WalletPassCodeState.NONE) {
            // With no passcode yet the setup screen opens under request 1015; onActivityResult has
            // nothing to do for it, and onResume redraws the state on return.
            startActivityForResult(new Intent(baseActivity, SetUpWalletSecurityActivity.class), 1015);
        } else {
            // The passcode is asked for before the state is turned the other way.
            Intent intent = new Intent(baseActivity, AuthenticatePassCodeActivity.class);
            intent.putExtra("reset_passcode", true);
            // The extra carries the target state, the opposite of the current one: ENABLE gives
            // false, any other set-up state gives true.
            intent.putExtra("passcode_state_enable", passCodeState != WalletPassCodeState.ENABLE);
            startActivityForResult(intent, 1047);
        }
        // Applied after either branch starts its screen.
        baseActivity.overridePendingTransition(R.anim.enter, R.anim.exit);
    }

    private void openFingerprintSetting() {
        if (isFingerprintEnrolled()) {
            // 1 records "never ask" for this number, which turns fingerprint login off.
            AppPreferences.setPhoneNumberValue(AppPreferences.getUserData().getUserPhone(), 1);
            // Rebound at once, because this branch opens no other screen that would trigger
            // onResume.
            bindValues();
        } else if (!AyoUtils.isFingerprintReady(baseActivity)) {
            // The sensor is not ready, so only the settings dialog is shown; the stored state is
            // unchanged and no rebind is needed.
            new FingerprintSettingFragment().show(getChildFragmentManager(), FingerprintSettingFragment.class.getSimpleName());
        } else {
            FingerprintReadFragment fragment = new FingerprintReadFragment();
            fragment.show(getChildFragmentManager(), FingerprintReadFragment.class.getSimpleName());
            fragment.setDismissListener(new ActionCallback() {
                @Override
                public void onAction() {
                    // The read dialog may close after this fragment's view is destroyed; the
                    // refresh is skipped then because bindValues writes to the views and reads
                    // resources.
                    if (getView() != null) {
                        bindValues();
                    }
                }
            });
        }
    }

    /**
     * Reuses InputDialog without an input field; the positive button dismisses first and then runs
     * the action, so the action can show its own progress, dialog or screen.
     */
    private void confirm(String message, final ActionCallback action) {
        final InputDialog dialog = InputDialog.newInstance("", message, getString(R.string.screens_settings_continue), getString(R.string.cancel));
        dialog.setCallback(new InputDialog.InputDialogCallback() {
            @Override
            public void onPositiveButtonClicked(String inputString) {
                dialog.dismiss();
                action.onAction();
            }

            @Override
            public void onNegativeButtonClicked() {
                dialog.dismiss();
            }

            @Override
            public void onDismiss() {
            }
        });
        dialog.show(getChildFragmentManager(), InputDialog.class.getSimpleName());
    }

    /**
     * A verification code is sent to the user's phone, then the code screen opens: for a new
     * passcode it returns the code (request 1048), for deletion it deletes the account itself.
     */
    private void requestOtp(final VerificationType verificationType) {
        baseActivity.showProgress(null);
        new GenerateOtpTask(new ResponseListener<BaseResponse>() {
            @Override
            public void onSuccessfulResponse(BaseResponse response) {
                baseActivity.hideProgress();
                Intent intent = new Intent(baseActivity, VerifyOTPActivity.class);
                // Only PASS_CODE waits for a result; the deletion flow is started without a
                // request code, so nothing comes back to onActivityResult for it.
                intent.putExtra(VerificationType.class.getSimpleName(), verificationType);
                if (verificationType == VerificationType.PASS_CODE) {
                    startActivityForResult(intent, 1048);
                } else {
                    startActivity(intent);
                }
                baseActivity.overridePendingTransition(R.anim.enter, R.anim.exit);
            }

            @Override
            public void onErrorResponse(int statusCode, ErrorVo errorVo) {
                baseActivity.hideProgress();
                showError(errorVo);
            }
        }).execute();
    }

    private void logout() {
        // The progress stays up until the server answers; on error the user remains on this screen
        // with the snackbar.
        baseActivity.showProgress(null);
        // The request clears the local session itself once the server accepts the logout.
        new LogoutRequest(new ResponseListener<BaseResponse>() {
            @Override
            public void onSuccessfulResponse(BaseResponse response) {
                baseActivity.hideProgress();
                // The analytics logout is recorded only after the server has accepted it, before
                // the landing screen opens.
                CleverTapManager.getInstance().onUserLoggedOut("Logout");
                Intent intent = new Intent(baseActivity, Landing.class);
                intent.putExtra("landing_source", "Logout");
                // A fresh task removes every signed-in screen, so Back cannot return to them after
                // logging out.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }

            @Override
            public void onErrorResponse(int statusCode, ErrorVo errorVo) {
                baseActivity.hideProgress();
                showError(errorVo);
            }
        }).execute();
    }

    private void showError(ErrorVo errorVo) {
        // Example: a null errorVo or one with an empty message shows the generic server error
        // string instead.
        String message = errorVo != null && !TextUtils.isEmpty(errorVo.getMessage()) ? errorVo.getMessage() : getString(R.string.server_error);
        SnackbarHelper.show(rootView, message, getString(R.string.okay), null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed screen ends here; the labels still refresh through onResume when
        // this fragment returns.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // The verified code lets a new passcode be set.
        if (requestCode == 1048 && data != null) {
            // The code that VerifyOTPActivity returned under "otp" is forwarded to the setup
            // screen; results for requests 1015 and 1047 reach no branch and are ignored.
            Intent intent = new Intent(baseActivity, SetUpWalletSecurityActivity.class);
            intent.putExtra("otp", data.getStringExtra("otp"));
            startActivityForResult(intent, 1015);
        }
    }
}
