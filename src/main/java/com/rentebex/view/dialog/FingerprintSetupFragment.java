/*
 * Asks whether to set up fingerprint login now, later or never, and records the choice per phone
 * number and in CleverTap. Binding the buttons clears the show-setup-fingerprint preference, so
 * once the sheet is built it is not offered again, whatever the user picks. Now hands off to
 * FingerprintReadFragment and passes on the dismiss listener, so the caller hears back when the
 * read sheet closes. Later and Never notify the caller directly.
 */
package com.rentebex.view.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.rentebex.R;
import com.rentebex.analytics.CleverTapManager;
import com.rentebex.listeners.ActionCallback;
import com.rentebex.utils.AppPreferences;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class FingerprintSetupFragment extends BottomSheetDialogFragment
        implements View.OnClickListener {

    private Button setupLaterButton;
    private Button setupNowButton;
    private ActionCallback dismissListener;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
    }

    @Override
    public void show(FragmentManager fragmentManager, String tag) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(this, tag);
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    private void initData() {

    }

    @SuppressLint("RestrictedApi")
    @Override
    public void setupDialog(Dialog dialog, int i) {
        super.setupDialog(dialog, i);

        View parentView = View.inflate(getContext(), R.layout.fragment_setup_fingerprint, null);
        dialog.setContentView(parentView);
        bindViews(parentView);
        // The viewed event fires each time the dialog is built.
        trackSetupShown();
    }

    private void bindViews(View view) {
        bindToolbar(view);
        bindButtons(view);
    }

    private void bindToolbar(View view) {

    }

    private void bindButtons(View view) {
        setupNowButton = (Button) view.findViewById(R.id.btn_setup_now_finger_print_fragment);
        setupLaterButton = (Button) view.findViewById(R.id.btn_setup_later_finger_print_fragment);

        view.findViewById(R.id.ctv_dialog_dont_ask_agin).setOnClickListener(this);

        setupNowButton.setOnClickListener(this);
        setupLaterButton.setOnClickListener(this);
        // Cleared as soon as the views exist, before any button is pressed.
        AppPreferences.setShowSetupFingerprintDialog(false);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_setup_now_finger_print_fragment:
                trackChoice("Now");
                FingerprintReadFragment fragment = new FingerprintReadFragment();
                // The read sheet joins the same fragment manager; setting the listener after show
                // works because the read sheet only uses it in its own onDismiss.
                fragment.show(getFragmentManager(), "");
                fragment.setDismissListener(dismissListener);
                // notifyDismissed is not called on this path; the caller is notified only when the
                // read sheet is dismissed.
                dismiss();
                break;

            case R.id.btn_setup_later_finger_print_fragment:
                // Later stores 2 against the user's phone number and clears the setup preference
                // again, though bindButtons already cleared it.
                AppPreferences.setPhoneNumberValue(AppPreferences.getUserData().getUserPhone(), 2);
                trackChoice("Later");
                AppPreferences.setShowSetupFingerprintDialog(false);
                notifyDismissed();
                dismiss();
                break;

            case R.id.ctv_dialog_dont_ask_agin:
                // Never stores 1 and leaves the preference as bindButtons set it.
                AppPreferences.setPhoneNumberValue(AppPreferences.getUserData().getUserPhone(), 1);
                trackChoice("Never");
                dismiss();
                notifyDismissed();
                break;
        }
    }

    public void setDismissListener(ActionCallback dismissListener) {
        this.dismissListener = dismissListener;
    }

    public void notifyDismissed() {
        // Does nothing when no listener was set.
        if (dismissListener != null) {
            dismissListener.onAction();
        }
    }

    private void trackSetupShown() {
        String phoneNumber = AppPreferences.getUserData().getUserPhone();
        CleverTapManager.getInstance().trackSetupBiometricViewed(phoneNumber, "TouchId");
    }

    private void trackChoice(String choice) {
        String phoneNumber = AppPreferences.getUserData().getUserPhone();
        CleverTapManager.getInstance().trackSetupBiometricSubmitted(phoneNumber, choice, "TouchId");
    }
}
