/*
 * Collects a six-digit PIN on a number keyboard and reports it to the hosting activity, which must
 * implement OnWalletSecurityListener. Arguments set the header, the message, an optional error
 * shown once in red, an optional passcode to compare against, and the authenticate and create
 * flags. Each keystroke updates the circle indicators. A full PIN is passed on as filled when
 * authenticating or when no passcode was given, reported as matched when it equals the passcode,
 * and otherwise the circles shake, the device vibrates and a mismatch is reported after the
 * animation. The activity can call setError to show a message and reset the input.
 */
package com.rentebex.view.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.rentebex.R;
import com.rentebex.controller.AppController;
import com.rentebex.view.widgets.NumberKeyboard;
import com.rentebex.view.widgets.linearlayout.CircleLayout;
import com.rentebex.view.widgets.textview.CustomTextView;

public class WalletSecurityFragment extends Fragment {

    private String header;
    private String message;
    /**
     * When non-empty and not in authenticate mode, entered PINs are compared against this.
     */
    private String passcode;
    private boolean isAuthenticate;
    /**
     * Shown instead of the message when the view is first populated, then cleared.
     */
    private String error;
    private NumberKeyboard keyboard;
    private CircleLayout circleLayout;
    private CustomTextView headerText, messageText;

    private OnWalletSecurityListener listener;
    /**
     * Passed to circleLayout.setSelected on every text change; on the back key false is passed
     * instead.
     */
    private boolean createPasscode;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        loadArguments();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wallet_security, container, false);

        initViews(view);
        populateTexts();

        return view;
    }

    private void loadArguments() {
        header = getArguments().getString("header");
        message = getArguments().getString("message");
        error = getArguments().getString("error");
        passcode = getArguments().getString("passcode");
        isAuthenticate = getArguments().getBoolean("isAuthenticate");
        createPasscode = getArguments().getBoolean("create_passcode");
    }

    private void initViews(View view) {
        headerText = view.findViewById(R.id.header_security_setup);
        messageText = view.findViewById(R.id.message_security_setup);
        keyboard = view.findViewById(R.id.number_keyboard);
        keyboard.setNumberKeyBoardListener(keyboardListener);
        circleLayout = view.findViewById(R.id.circle_layout_security_setup);
    }

    private NumberKeyboard.NumberKeyBoardListener keyboardListener = new NumberKeyboard.NumberKeyBoardListener() {
        @Override
        public void onTextChanged(String text) {
            circleLayout.setSelected(text, createPasscode);

            // At six characters the PIN is handled. After the first digit, the normal message in
            // the header colour replaces any red error text.
            if (isPinComplete(text)) {
                handlePinEntered(text);
            } else if (text.length() == 1) {
                showMessage();
            }
        }

        @Override
        public void onBackKeyPressed(String text) {

            if (isPinComplete(text)) {
                handlePinEntered(text);
            }

            circleLayout.setSelected(text, false);
        }

        @Override
        public void onCancelPressed() {
            circleLayout.clearSelection();
            // listener is non-null only between onAttach and onDetach.
            listener.onCanceled();
        }
    };

    private void showMessage() {
        messageText.setTextColor(ContextCompat.getColor(AppController.getInstance(), R.color.primaryHeader));
        messageText.setText(message);
    }

    private boolean isPinComplete(String text) {
        return text.length() == 6;
    }

    /**
     * Checks in order: authenticate mode, then an empty passcode, then equality. The equality test
     * reads keyboard.getText() rather than the pin parameter.
     */
    private void handlePinEntered(String pin) {
        if (isAuthenticate) {
            listener.onSecurityPinFilled(pin);
        } else if (TextUtils.isEmpty(passcode)) {
            listener.onSecurityPinFilled(pin);
        } else if (passcode.equals(keyboard.getText())) {
            listener.onSecurityPinMatched(pin);
        } else {
            shakeAndReject(pin);
        }
    }

    private void shakeAndReject(final String pin) {
        Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.shaking);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                vibrate();
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The mismatch is reported 200 ms after the shake ends, and only if the fragment
                // is still attached, since onDetach clears the listener.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onSecurityUnMatched(pin);
                        }
                    }
                }, 200);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        circleLayout.startAnimation(anim);
    }

    void vibrate() {
        Vibrator v = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
        // Vibrates for 200 ms.
        v.vibrate(200);
    }

    private void populateTexts() {
        headerText.setText(header);
        if (TextUtils.isEmpty(error)) {
            messageText.setText(message);
        } else {
            messageText.setText(error);
            // Cleared so the error text is shown only on the first populate.
            error = null;
            messageText.setTextColor(ContextCompat.getColor(AppController.getInstance(), R.color.red_d0011b));
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // The host activity is the listener; attaching to any other context throws with a
            // message naming that context.
            listener = (OnWalletSecurityListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnWalletSecurityListener");
        }
    }

    @Override
    public void onDetach() {
        listener = null;
        super.onDetach();
    }

    public void setError(String error) {
        // Does nothing while no view exists. Otherwise it shows the error in red and clears both
        // the circles and the keyboard text, so entry restarts.
        if (getView() != null) {
            if (messageText != null) {
                messageText.setText(error);
                messageText.setTextColor(ContextCompat.getColor(AppController.getInstance(), R.color.red_d0011b));
                circleLayout.clearSelection();
                keyboard.clearText();
            }
        }
    }

    public interface OnWalletSecurityListener {
        void onSecurityPinFilled(String passcode);

        void onSecurityPinMatched(String pin);

        void onSecurityUnMatched(String pin);

        void onCanceled();
    }
}
