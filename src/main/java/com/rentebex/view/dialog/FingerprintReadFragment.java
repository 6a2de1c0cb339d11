/*
 * Runs one fingerprint read in a bottom sheet and shows its progress with Lottie animations and a
 * status message. FingerprintController is created in setupDialog with this fragment as its
 * FingerPrintAuthListener, and it delivers results to the onAuth callbacks. Listening starts in
 * onResume and stops in onPause, after success and on dismiss. Success, any error and failure code
 * 566 schedule a dismissal three seconds later; onDismiss then notifies the status listener and
 * the dismiss listener. The authenticated flag is shared between the callbacks and the animation
 * listener, and decides whether a failure animation falls back to the idle prompt.
 */
package com.rentebex.view.dialog;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.rentebex.R;
import com.rentebex.analytics.CleverTapManager;
import com.rentebex.controller.fingerprint.FingerprintController;
import com.rentebex.listeners.ActionCallback;
import com.rentebex.listeners.FingerPrintAuthListener;
import com.rentebex.listeners.FingerPrintLoginListener;
import com.rentebex.utils.AppPreferences;
import com.rentebex.view.widgets.appbar.ToolbarView;
import com.rentebex.view.widgets.textview.CustomTextView;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class FingerprintReadFragment extends BottomSheetDialogFragment
        implements View.OnClickListener, FingerPrintAuthListener {

    private ToolbarView toolbarView;
    private ProgressBar progressBar;
    private FingerprintController controller;
    private LottieAnimationView animationView;
    private CustomTextView messageText;
    private FingerPrintLoginListener statusListener;
    private ActionCallback dismissListener;
    /**
     * Set on success and on any failure other than the retry code; once true, no finished
     * animation returns the sheet to the idle prompt.
     */
    private boolean authenticated = false;
    /**
     * Read from the "shouldChangeProgress" argument and stays false when there are no arguments;
     * when true, the progress bar is reset to zero once the views are bound.
     */
    private boolean changeProgress = false;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before the dialog is built, so changeProgress is already known when
        // setupDialog calls updateProgress.
        initData();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    private void initData() {
        if (getArguments() != null) {
            changeProgress = getArguments().getBoolean("shouldChangeProgress");
        }
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void setupDialog(Dialog dialog, int i) {
        super.setupDialog(dialog, i);

        View parentView = View.inflate(getContext(), R.layout.fragment_read_fingerprint, null);
        dialog.setContentView(parentView);
        // Views are bound first because updateProgress and the auth callbacks write to them;
        // setupDialog runs while the dialog is built, before onResume, so the controller exists
        // when startListening is called.
        bindViews(parentView);
        createController();
        updateProgress();
    }

    private void createController() {
        controller = FingerprintController.create(getActivity(), this);
    }

    private void updateProgress() {
        if (changeProgress) {
            progressBar.setProgress(0);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        controller.startListening();
    }

    @Override
    public void onPause() {
        super.onPause();
        controller.stopListening();
    }

    @Override
    public void onClick(View view) {

    }

    private void bindViews(View view) {
        bindToolbar(view);
        bindMessageViews(view);
    }

    private void bindToolbar(View view) {
        toolbarView = (ToolbarView) view.findViewById(R.id.toolbar_view_input_number_fragment);
        progressBar = (ProgressBar) view.findViewById(R.id.progress);
    }

    private void bindMessageViews(View view) {
        animationView = (LottieAnimationView) view.findViewById(R.id.lv_fingerprint_animation);
        messageText = (CustomTextView) view.findViewById(R.id.ctv_fingerprint_authentication_message);
    }

    @Override
    public void onAuthSuccess(FingerprintManager.CryptoObject cryptoObject) {
        trackFingerprintSuccess();
        // Set before playAnimation so the success animation's end listener sees the read as
        // finished and never shows the idle prompt.
        authenticated = true;
        playAnimation("fingerprint_setup_success_state.json", false);
        messageText.setText(getResources().getString(R.string.read_fingerprint_fragment_read_success_message));
        messageText.setTextColor(ContextCompat.getColor(getActivity(), R.color.gray_999999));
        // Listening ends here rather than waiting for onPause or onDismiss, while the success
        // message stays visible for the three-second delay.
        controller.stopListening();

        // Stores the value 3 against the current user's phone number.
        AppPreferences.setPhoneNumberValue(AppPreferences.getUserData().getUserPhone(), 3);
        dismissDelayed();
    }

    @Override
    public void onAuthFailed(int errorCode, String errorMessage) {
        // The resources and colours below need an attached activity, so a callback arriving after
        // detach is ignored.
        if (getActivity() == null) {
            return;
        }

        vibrateDevice();
        // 456: a failed attempt after which the user may try again
        if (errorCode != 456) {
            authenticated = true;
        }
        // Only the retry code passes showIdle true; for example, code 456 plays the failed state
        // and then returns to the place-finger prompt, while any other code leaves the failed
        // state showing.
        playAnimation("fingerprint_setup_failed_state.json", errorCode == 456);
        // A null message falls back to the generic read-error string.
        messageText.setText(errorMessage == null ? getResources().getString(R.string.read_fingerprint_fragment_read_error_message) : errorMessage);
        messageText.setTextColor(ContextCompat.getColor(getActivity(), R.color.red_d0011b));

        // Of the failure codes only 566 closes the sheet; other non-retry failures stay on screen
        // until the sheet is dismissed some other way.
        if (errorCode == 566) {
            dismissDelayed();
        }
    }

    public void onAuthError(int errorCode, String errString) {
        // Every error closes the sheet after the delay, whatever its code, without changing the
        // animation or message.
        dismissDelayed();
    }

    @Override
    public void onNoFingerPrintHardwareFound() {

    }

    @Override
    public void onNoFingerPrintRegistered() {

    }

    @Override
    public void onBelowMarshmallow() {

    }

    void vibrateDevice() {
        // Uses getContext(), so it must run while the fragment is attached; the device vibrates
        // for 200 ms.
        Vibrator equipment = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
        equipment.vibrate(200L);
    }

    private void showIdleState() {
        playAnimation("fingerprint_setup_idle_state.json", false);
        messageText.setText(getResources().getString(R.string.read_fingerprint_fragment_place_finger_message));
        messageText.setTextColor(ContextCompat.getColor(getActivity(), R.color.gray_999999));
    }

    /**
     * Each call replaces any earlier listener on the view, so only the latest showIdle flag
     * applies to later animations.
     */
    private void playAnimation(String fileName, final boolean showIdle) {
        animationView.removeAllAnimatorListeners();
        animationView.setAnimation(fileName);
        animationView.playAnimation();
        animationView.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // authenticated is read when the animation ends, not when it starts, so a success
                // arriving mid-animation still prevents the idle prompt.
                if (showIdle && !authenticated) {
                    showIdleState();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Listening stops before any listener runs; statusListener is told first, then
        // dismissListener, and super runs last.
        controller.stopListening();
        if (statusListener != null) {
            statusListener.onLoginViaFingerPrintStatusChanged();
        }

        if (dismissListener != null) {
            dismissListener.onAction();
        }
        super.onDismiss(dialog);
    }

    public void setStatusListener(FingerPrintLoginListener statusListener) {
        this.statusListener = statusListener;
    }

    private void dismissDelayed() {
        // A Handler built without a Looper binds to the calling thread's looper, so this must be
        // called from a looper thread such as the main thread.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // dismissAllowingStateLoss lets the delayed dismissal go through even if the
                // activity saved its state during the three seconds.
                dismissAllowingStateLoss();
            }
        }, 3000);
    }

    public void setDismissListener(ActionCallback dismissListener) {
        this.dismissListener = dismissListener;
    }

    private void trackFingerprintSuccess() {
        String phoneNumber = AppPreferences.getUserData().getUserPhone();
        CleverTapManager.getInstance().trackSetupBiometricCompleted(phoneNumber, "TouchId");
    }
}
