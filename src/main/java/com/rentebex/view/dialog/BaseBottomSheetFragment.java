/*
 * Supplies the shared behaviour of the app's bottom sheet dialogs. The sheet is shown through a
 * transaction that tolerates state loss, is kept expanded, and sends both the hardware back key
 * and the toolbar back icon to one OtpEventsListener. Subclasses call initListener with their
 * content view once it is in the dialog. That call captures the BottomSheetBehavior used by
 * hideBottomSheet, expandBottomSheet and the drag callback; until then those calls do nothing.
 * Results leave through the public VerificationListener in navigateToStep, and loader calls go to
 * the host activity captured in onAttach.
 */
package com.rentebex.view.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.rentebex.R;
import com.rentebex.support.FreshchatSupport;
import com.rentebex.listeners.NavigationBackListener;
import com.rentebex.listeners.VerificationListener;
import com.rentebex.listeners.BottomSheetStateListener;
import com.rentebex.model.sso.RegistrationInfo;
import com.rentebex.view.activity.BaseActivity;
import com.rentebex.view.widgets.appbar.ToolbarView;
import com.rentebex.view.widgets.textview.CustomTextView;
import com.crashlytics.android.Crashlytics;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class BaseBottomSheetFragment extends BottomSheetDialogFragment {
    /**
     * Receives results in navigateToStep and supplies the verification type read in resetProgress;
     * it must be set before navigateToStep runs.
     */
    public VerificationListener listener;
    /**
     * Behavior of the sheet's parent, captured in initListener; it is null before that call, so
     * hideBottomSheet and expandBottomSheet do nothing until then.
     */
    public CoordinatorLayout.Behavior behavior;
    public boolean backAllowed = false;
    /**
     * Passed unchanged as the last argument of onRegistered in navigateToStep.
     */
    public boolean reserveFlag = false;
    public boolean hideOnDismiss = false;
    /**
     * Single target for both the back key and the toolbar back icon; when it is null, back key
     * presses are still consumed but nothing happens.
     */
    public OtpEventsListener backPressedListener;
    public BottomSheetStateListener stateListener;
    /**
     * Host activity captured in onAttach; showLoader and hideLoader cast it to BaseActivity.
     */
    public Activity mActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity)
            mActivity = (Activity) context;
    }

    /**
     * Installed on the behavior by initListener; it forwards every state change to stateListener
     * after any correction made below.
     */
    public BottomSheetBehavior.BottomSheetCallback bottomSheetCallback = new BottomSheetBehavior.BottomSheetCallback() {

        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {

            // Any start of a user drag is answered by forcing the sheet back to expanded, so the
            // sheet cannot be dragged down or swiped closed.
            if (newState == BottomSheetBehavior.STATE_DRAGGING && behavior != null && behavior instanceof BottomSheetBehavior) ((BottomSheetBehavior) behavior).setState(BottomSheetBehavior.STATE_EXPANDED);

            if (stateListener != null)
                stateListener.onBottomSheetStateChanged(newState);
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {

        }
    };

    /**
     * Adds the fragment with commitAllowingStateLoss, so showing it after the host has saved its
     * state does not throw; the add can be lost if that saved state is later restored.
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The style must be set before super.onCreate so the dialog built later uses DialogStyle.
        setStyle(BottomSheetDialogFragment.STYLE_NORMAL, R.style.DialogStyle);
        hideToastBackground();
        super.onCreate(savedInstanceState);
    }

    /**
     * A null toolbar is ignored. Otherwise the back icon is wired to backPressedListener, which is
     * read at click time, so a listener set later still applies.
     */
    public void setupToolbar(ToolbarView toolbarView) {

        if (toolbarView == null)
            return;
        toolbarView.setToolbarViewBackNavigationPressed(new NavigationBackListener() {
            @Override
            public void onNavigationBackIconPressed() {
                if (backPressedListener != null)
                    backPressedListener.onBackPressed();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        hideToastBackground();
        // The key listener is installed again on every resume; getDialog must be non-null here.
        setupKeyListener();
    }

    private void setupKeyListener() {
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Only the back key's down event is consumed and forwarded. Its up event and all
                // other keys return false and get the dialog's default handling.
                if ((keyCode == KeyEvent.KEYCODE_BACK)) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        if (backPressedListener != null)
                            backPressedListener.onBackPressed();
                        return true;
                    } else
                        return false;
                } else
                    return false;
            }
        });
    }

    public void initListener(View view) {

        // Requires the content view's parent to carry CoordinatorLayout.LayoutParams; any other
        // parent makes this cast throw ClassCastException.
        behavior = ((CoordinatorLayout.LayoutParams) ((View) view.getParent()).getLayoutParams()).getBehavior();

        // Expanding here opens the sheet fully rather than at its peek height.
        if (behavior != null && behavior instanceof BottomSheetBehavior) {

            ((BottomSheetBehavior) behavior).setBottomSheetCallback(bottomSheetCallback);

            ((BottomSheetBehavior) behavior).setState(BottomSheetBehavior.STATE_EXPANDED);
        }

        // Runs even when no BottomSheetBehavior was found.
        initChatWithUsClickListener(view);
    }

    public void initChatWithUsClickListener(View view) {

        // Layouts without the chat row skip this setup. When the row exists, the ctv_chat_with_us
        // label must exist too, or the next lines throw.
        if (view.findViewById(R.id.ll_chat_with_us) == null)
            return;

        final CustomTextView ctvLabel = view.findViewById(R.id.ctv_chat_with_us);
        ctvLabel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.svg_ic_chat, 0, 0, 0);

        view.findViewById(R.id.ll_chat_with_us).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                FreshchatSupport.getInstance().openChatScreen(true, getActivity());
            }
        });
    }

    public void setBackAllowed(boolean backAllowed) {
        this.backAllowed = backAllowed;
    }

    public void setReserveFlag(boolean reserveFlag) {
        this.reserveFlag = reserveFlag;
    }

    /**
     * Optionally hides the sheet first, then hands the step to listener, which must be non-null or
     * this throws NullPointerException.
     */
    public void navigateToStep(int responseCode, RegistrationInfo registrationInfo, boolean shouldHideBottomSheet) {
        if (shouldHideBottomSheet)
            hideBottomSheet();
        listener.onRegistered(responseCode, registrationInfo, reserveFlag);
    }

    public void hideBottomSheet() {
        // Hideable is switched on first because the behavior only accepts STATE_HIDDEN when the
        // sheet is hideable.
        if (behavior != null && behavior instanceof BottomSheetBehavior) {
            ((BottomSheetBehavior) behavior).setHideable(true);
            ((BottomSheetBehavior) behavior).setState(BottomSheetBehavior.STATE_HIDDEN);
        }

    }

    public void expandBottomSheet() {
        if (behavior != null && behavior instanceof BottomSheetBehavior)
            ((BottomSheetBehavior) behavior).setState(BottomSheetBehavior.STATE_EXPANDED);

    }

    public void setBackPressedListener(OtpEventsListener backPressedListener) {

        this.backPressedListener = backPressedListener;
    }

    /**
     * Builds a blank short toast, tints its background with R.color.transparent and shows it; this
     * runs in onCreate and on every resume.
     */
    public void hideToastBackground() {
        // Any failure, such as a toast without a view or a missing activity, is swallowed and
        // nothing is shown.
        try {
            Toast voucherToast = Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT);
            View view = voucherToast.getView();
            view.getBackground().setColorFilter(ContextCompat.getColor(getActivity(), R.color.transparent), PorterDuff.Mode.SRC_IN);
            voucherToast.show();
        } catch (Exception e) {

        }
    }

    public void setSoftInputResize() {
        // Sets the host activity window's soft input mode to SOFT_INPUT_STATE_ALWAYS_VISIBLE,
        // which asks for the keyboard to be shown; getActivity must be non-null.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    public void setHideOnDismiss(boolean hideOnDismiss) {
        this.hideOnDismiss = hideOnDismiss;
    }

    public void setStateListener(BottomSheetStateListener listener) {
        stateListener = listener;
    }

    protected void showLoader(String message) {
        // Does nothing before onAttach; after it, mActivity must be a BaseActivity.
        if (mActivity != null) {
            ((BaseActivity) mActivity).showProgress(message);
        }
    }

    protected void hideLoader() {
        // Any failure, including a null host or one that is not a BaseActivity, is printed and
        // reported to Crashlytics instead of being thrown.
        try {
            ((BaseActivity) mActivity).hideProgress();
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    protected void resetProgress(View view) {
        try {
            if (listener != null && view.findViewById(R.id.progress) != null) {
                // Only wallet transaction and cash out verifications reset the progress bar to 0.
                // Other types leave it untouched, and any exception is reported to Crashlytics.
                switch (listener.getVerificationType()) {
                    case WALLET_TRANSACTION:
                    case CASH_OUT: {

                        ((ProgressBar) view.findViewById(R.id.progress)).setProgress(0);
                        break;
                    }

                    default: {

                        break;
                    }
                }
            }
        } catch (Exception ex) {
            Crashlytics.logException(ex);
        }
    }

    /**
     * Implemented by subclasses that want the back key and toolbar back icon events.
     */
    public interface OtpEventsListener {

        void onBackPressed();
    }

}
