/*
 * Collects a six-digit one-time code that confirms either deleting the account or a pass code,
 * depending on the VerificationType passed in the intent. onCreate reads the type, sets the title
 * and views, starts the SMS Retriever so that a received code can be filled in through
 * onOTPReceived, and starts a resend countdown driven by handler posting timerRunnable. Confirming
 * checks the length and then branches by type. Deletion sends DeleteAccountRequest, logs out and
 * restarts at Landing. A pass code is sent with VerifyOtpRequest and returned to the caller with
 * RESULT_OK. Resend requests a new code and restarts the countdown, which shares resendCountdown,
 * timerRunnable and handler.
 */
package com.rentebex.view.activity.user;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.rentebex.Landing;
import com.rentebex.R;
import com.rentebex.controller.AppController;
import com.rentebex.controller.broadcast.SMSBroadcastReceiver;
import com.rentebex.enums.VerificationType;
import com.rentebex.support.FreshchatSupport;
import com.rentebex.analytics2.AnalyticsTracker;
import com.rentebex.analytics.CleverTapManager;
import com.rentebex.listeners.ResponseListener;
import com.rentebex.model.BaseResponse;
import com.rentebex.model.ErrorVo;
import com.rentebex.model.others.extradata.GenerateOtpTask;
import com.rentebex.account.verification.DeleteAccountRequest;
import com.rentebex.account.verification.VerifyOtpRequest;
import com.rentebex.utils.AyoUtils;
import com.rentebex.utils.FontManager;
import com.rentebex.view.activity.BaseActivity;
import com.rentebex.view.activity.HomeActivity;
import com.rentebex.view.edittext.BoxesBorderEditText;
import com.rentebex.view.widgets.SnackbarHelper;
import com.rentebex.view.widgets.appbar.ToolbarView;
import com.rentebex.view.widgets.textview.CustomTextView;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

public class VerifyOTPActivity extends BaseActivity implements View.OnClickListener,
        SMSBroadcastReceiver.OtpCallback {

    private CustomTextView errorTextView;
    private CustomTextView messageTextView;
    private CustomTextView timerTextView;
    private BoxesBorderEditText otpEditText;
    private Button confirmButton;
    /**
     * Seconds left before the negative actions are revealed. tickCountdown decrements it each
     * second and resets it to 60 once it has reached zero.
     */
    private int resendCountdown = 60;
    /**
     * Created by startCountdown and removed in onDestroy so that it does not tick after the screen
     * is destroyed.
     */
    private Runnable timerRunnable;
    private Button positiveButton;
    private CustomTextView wrongNumberTextView;
    private LinearLayout resendLayout;
    private RelativeLayout negativeActionLayout;
    private LinearLayout actionContainer;
    private String analyticsScreenName;
    private VerificationType verificationType;
    /**
     * Created in startSmsRetriever, registered in onStart and unregistered in onDestroy. It
     * delivers codes to onOTPReceived.
     */
    private SMSBroadcastReceiver smsReceiver;
    /**
     * Built while the activity is constructed on the UI thread, so every posted tick runs there
     * and may touch views.
     */
    private final Handler handler = new Handler();

    /**
     * Span that styles the countdown part of the message text.
     */
    private ClickableSpan linkSpan = new ClickableSpan() {
        // Draws the countdown number in the primary color without an underline. setCountdownSpan
        // attaches this span.
        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
            ds.setColor(ContextCompat.getColor(VerifyOTPActivity.this, R.color.colorPrimary));
        }

        @Override
        public void onClick(View widget) {
        }
    };

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String otp = intent.getStringExtra("SMS");
            // Removes every non-digit, so "Code: 123456." becomes "123456". A result with fewer
            // than six digits leaves the field unchanged.
            String resultOtp = otp.replaceAll("\\D+", "");
            if (resultOtp.length() > 5) {
                otpEditText.setText(resultOtp);
                otpEditText.setSelection(otpEditText.getText().length());
                SnackbarHelper.dismiss();
            }
        }
    };

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_otp);
        trackScreenAndLoadType();
        setupToolbar();
        initializeViews();
        // Must run before onStart, because it creates the smsReceiver that onStart registers.
        startSmsRetriever();
        // Relies on the views bound in initializeViews and on the type loaded by
        // trackScreenAndLoadType.
        startCountdown();
    }

    /**
     * Tracks screen view and loads verification type
     */
    private void trackScreenAndLoadType() {
        AnalyticsTracker.getInstance().sendScreenView("Verification");

        // Expects the launcher to store a VerificationType under the enum's simple class name.
        // Only DELETE_ACCOUNT and PASS_CODE are handled below; any other value leaves
        // analyticsScreenName null.
        verificationType = (VerificationType) getIntent().getSerializableExtra(VerificationType.class.getSimpleName());
        verificationType.getData().getPhoneNumber();

        switch (verificationType) {
            case DELETE_ACCOUNT:
                AnalyticsTracker.getInstance().sendEvent("Delete Account", "Opened verification screen", "");
                analyticsScreenName = "Delete Account";
                break;
            case PASS_CODE:
                AnalyticsTracker.getInstance().sendEvent("PASSCODE", "Opened verification screen", "");
                analyticsScreenName = "Passcode";
                break;
        }
    }

    /**
     * Sets up the screen title according to the verification type
     */
    private void setupToolbar() {
        ToolbarView toolbarView = findViewById(R.id.toolbar_view_verify_otp_screen);
        toolbarView.setToolbarTitle(verificationType.getToolbarTitle());
    }

    /**
     * Binds the view
     */
    private void initializeViews() {
        errorTextView = findViewById(R.id.error_verify_otp);
        messageTextView = findViewById(R.id.tv_message_verify_otp);
        timerTextView = findViewById(R.id.tv_message_timer_verify_otp);
        otpEditText = findViewById(R.id.bbet_verify_otp);
        otpEditText.setTypeface(FontManager.robotoRegular);
        otpEditText.setLineColor(ResourcesCompat.getColor(getResources(), R.color.semi_gray, getTheme()));
        positiveButton = findViewById(R.id.btn_action_positive_verify_otp);
        positiveButton.setTypeface(FontManager.robotoBold);
        resendLayout = findViewById(R.id.action_resend_verify_otp);
        wrongNumberTextView = findViewById(R.id.action_wrong_number_verify_otp);

        resendLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onResendClicked();
            }
        });

        wrongNumberTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeScreen();
            }
        });

        // LinkMovementMethod lets the ClickableSpan set by setCountdownSpan react to touches in
        // this text view.
        messageTextView.setMovementMethod(LinkMovementMethod.getInstance());
        messageTextView.setHighlightColor(ContextCompat.getColor(this, R.color.colorPrimary));
        actionContainer = findViewById(R.id.action_container_verify_otp);
        negativeActionLayout = findViewById(R.id.action_negative_verify_otp);
        // INVISIBLE keeps the layout's space reserved until tickCountdown shows it at the end of
        // the countdown.
        negativeActionLayout.setVisibility(View.INVISIBLE);
        // This is the same view id as positiveButton, so the text and color set by the layout
        // setup methods apply to the button that receives this listener.
        confirmButton = findViewById(R.id.btn_action_positive_verify_otp);
        confirmButton.setOnClickListener(this);
        AyoUtils.showKeyboard(this, otpEditText);
    }

    /**
     * Starts the SMS retriever and prepares the OTP receiver
     */
    private void startSmsRetriever() {
        // The success and failure listeners take no action. A matching SMS arrives later through
        // SMSBroadcastReceiver.
        Task<Void> task = SmsRetriever.getClient(this).startSmsRetriever();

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
        // With this activity as the callback, a retrieved code goes to onOTPReceived.
        smsReceiver.setCallback(this);
    }

    /**
     * Closes current screen
     */
    private void closeScreen() {
        finish();
    }

    /**
     * Handler for the resend link click
     */
    private void onResendClicked() {
        // Both types resend a code the same way.
        switch (verificationType) {
            case DELETE_ACCOUNT:
            case PASS_CODE:
                resendOtp();
                break;
        }
    }

    /**
     * Span updater
     *
     * @param textView     TextView to be updated
     * @param text         The format text containing the countdown
     * @param countdownVal The text at which the styled part ends
     * @param val          The countdown value
     */
    private void setCountdownSpan(CustomTextView textView, String text, String countdownVal, int val) {
        // The span runs from the last occurrence of the number to the first occurrence of
        // countdownVal. For example, with text "Resend in %d sec", val 42 and countdownVal " sec",
        // the formatted string is "Resend in 42 sec", the start is 10 and the end is 12, so only
        // "42" is styled. countdownVal must appear after the number, or setSpan rejects the range.
        SpannableString spannableString = new SpannableString(String.format(text, val));
        spannableString.setSpan(linkSpan, spannableString.toString().lastIndexOf(String.valueOf(val)),
                spannableString.toString().indexOf(countdownVal), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spannableString);
    }

    /**
     * Sets up the layout and starts the countdown
     */
    private void startCountdown() {
        switch (verificationType) {
            case DELETE_ACCOUNT:
                setupDeleteAccountLayout();
                break;
            case PASS_CODE:
                setupPassCodeLayout();
                break;
        }

        // Shows the current value straight away, so the number is visible before the first tick.
        updateCountdownText(resendCountdown);
        // Stays hidden until the first tick makes it visible.
        actionContainer.setVisibility(View.INVISIBLE);
        timerRunnable = new Runnable() {
            @Override
            public void run() {
                tickCountdown();
            }
        };
        // The first tick comes after 2000 ms and later ticks every 1000 ms. Starting from 60, the
        // display reaches 0 at about 61 s, and the tick at about 62 s ends the countdown.
        handler.postDelayed(timerRunnable, 2000);
    }

    /**
     * It sets-up the pass code specific views.
     */
    private void setupPassCodeLayout() {
        timerTextView.setVisibility(View.GONE);
        resendLayout.setVisibility(View.VISIBLE);
        wrongNumberTextView.setVisibility(View.GONE);
        positiveButton.setText(getString(R.string.next));
    }

    /**
     * It sets-up the delete verification specific views.
     */
    private void setupDeleteAccountLayout() {
        timerTextView.setVisibility(View.VISIBLE);
        resendLayout.setVisibility(View.VISIBLE);
        wrongNumberTextView.setVisibility(View.GONE);
        positiveButton.setText(getString(R.string.delete));
        timerTextView.setText(verificationType.getSecondaryMessage());
        positiveButton.setBackgroundColor(ContextCompat.getColor(this, R.color.red_fe5248));
    }

    /**
     * Timer ticker. It decrements the countdown every second
     * till it reaches zero. After that, the countdown is reset
     * and the resend actions are shown.
     */
    private void tickCountdown() {
        // Shown on every tick, so the first tick reveals the action row.
        actionContainer.setVisibility(View.VISIBLE);

        if (resendCountdown > 0) {
            resendCountdown--;
            updateCountdownText(resendCountdown);
            handler.postDelayed(timerRunnable, 1000);
        } else {
            // Resetting here leaves the text showing 0, because updateCountdownText is not called
            // on this path. The next startCountdown begins again from 60.
            resendCountdown = 60;
            // Nothing is reposted on this path, so the timer stays stopped until startCountdown
            // runs again.
            handler.removeCallbacks(timerRunnable);
            negativeActionLayout.setVisibility(View.VISIBLE);
            resendLayout.setVisibility(View.VISIBLE);
            wrongNumberTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Countdown text updater
     *
     * @param resendCountdown Remaining time in seconds till OTP resend
     */
    private void updateCountdownText(int resendCountdown) {
        // Account deletion puts the countdown in timerTextView using the secondary message, and a
        // pass code puts it in messageTextView using the primary message. Both use
        // getCounterIndexOf as the end marker of the styled number.
        switch (verificationType) {
            case DELETE_ACCOUNT:
                setCountdownSpan(timerTextView, verificationType.getSecondaryMessage(), verificationType.getCounterIndexOf(), resendCountdown);
                break;
            case PASS_CODE:
                setCountdownSpan(messageTextView, verificationType.getPrimaryMessage(), verificationType.getCounterIndexOf(), resendCountdown);
                break;
        }
    }

    /**
     * Callback for the "Chat with us" button. Opens the support chat.
     */
    public void onChatWithUsClicked(View view) {
        AnalyticsTracker.getInstance().sendCustomerSupportEvent("Verification Screen", "");
        FreshchatSupport.getInstance().openHotlineChat(true);
    }

    /**
     * OTP submission callback
     *
     * @param view The view clicked
     */
    public void onBtnNextClicked(View view) {
        // The length check uses the trimmed text.
        String code = otpEditText.getText().toString().trim();
        errorTextView.setVisibility(View.INVISIBLE);

        // Exactly six characters are required, so an empty, five-character or seven-character
        // entry shows the error and sends nothing. Whether the characters are digits is not
        // checked here.
        if (code.length() != 6) {
            errorTextView.setVisibility(View.VISIBLE);
            errorTextView.setText(getString(R.string.empty_verification_code));
        } else {
            verifyOtp();
        }
    }

    /**
     * Initiates verification
     */
    private void verifyOtp() {
        // The keyboard is hidden before the progress indicator that both request paths show.
        AyoUtils.hideKeyboard(this, otpEditText);
        switch (verificationType) {
            case DELETE_ACCOUNT:
                deleteAccount();
                break;
            case PASS_CODE:
                verifyPassCode(otpEditText.getText().toString());
                break;
        }
    }

    /**
     * Verifies the pass code and returns it to the caller.
     */
    private void verifyPassCode(String passCode) {
        // Each response path calls hideProgress first, so the indicator is cleared on both success
        // and error.
        showProgress(null);
        VerifyOtpRequest request = new VerifyOtpRequest(passCode, new ResponseListener<BaseResponse>() {
            @Override
            public void onSuccessfulResponse(BaseResponse response) {
                hideProgress();
                Intent intent = new Intent();
                // The caller reads the verified code from the "otp" extra.
                intent.putExtra("otp", otpEditText.getText().toString());
                setResult(Activity.RESULT_OK, intent);
                finish();
            }

            @Override
            public void onErrorResponse(int statusCode, ErrorVo errorVo) {
                hideProgress();
                errorTextView.setVisibility(View.VISIBLE);
                // The server's error message is shown both inline and in a snackbar, while the
                // screen stays open for another try.
                errorTextView.setText(errorVo.getMessage());
                SnackbarHelper.show(findViewById(R.id.container),
                        errorVo.getMessage(),
                        getResources().getString(R.string.okay),
                        null);
            }
        });

        request.execute();
    }

    /**
     * Initiates delete user request
     */
    private void deleteAccount() {
        showProgress(null);
        DeleteAccountRequest request = new DeleteAccountRequest(otpEditText.getText().toString(), new ResponseListener<BaseResponse>() {
            @Override
            public void onSuccessfulResponse(BaseResponse response) {
                hideProgress();
                // The analytics user is logged out before the app session is cleared and before
                // navigation, so that event is recorded under the departing user.
                CleverTapManager.getInstance().onUserLoggedOut("Delete Account");
                AppController.getInstance().logout("");
                navigateToLanding();
            }

            @Override
            public void onErrorResponse(int statusCode, ErrorVo errorVo) {
                hideProgress();
                SnackbarHelper.show(findViewById(R.id.container),
                        errorVo.getMessage(),
                        getResources().getString(R.string.okay),
                        null);
                errorTextView.setVisibility(View.VISIBLE);
                errorTextView.setText(errorVo.getMessage());
            }
        });

        request.execute();
    }

    private void navigateToLanding() {
        Intent intent = new Intent(this, Landing.class);
        intent.putExtra("landing_source", "Logout");
        // NEW_TASK together with CLEAR_TASK removes every activity in the task, including this
        // one, so Back cannot return to screens of the deleted account.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        overridePendingTransition(R.anim.enter, R.anim.exit);
    }

    @Override
    protected void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter();
        filter.addAction(SmsRetriever.SMS_RETRIEVED_ACTION);
        // Requiring SmsRetriever.SEND_PERMISSION limits senders to holders of that permission,
        // which keeps other apps from injecting codes.
        registerReceiver(smsReceiver, filter, SmsRetriever.SEND_PERMISSION, null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // The try block keeps an exception from removing the timer or unregistering, such as a
            // receiver that is not registered, from crashing teardown. The exception is only
            // printed.
            handler.removeCallbacks(timerRunnable);

            if (smsReceiver != null) {
                unregisterReceiver(smsReceiver);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Makes a request to server to generate new OTP
     */
    private void resendOtp() {
        showProgress(null);
        GenerateOtpTask generateOtpTask = new GenerateOtpTask(new ResponseListener<BaseResponse>() {
            @Override
            public void onSuccessfulResponse(BaseResponse response) {
                hideProgress();

                //Starts the countdown with a new verification code
                startCountdown();
            }

            @Override
            public void onErrorResponse(int statusCode, ErrorVo errorVo) {
                hideProgress();
                SnackbarHelper.show(findViewById(R.id.container),
                        errorVo.getMessage(),
                        getResources().getString(R.string.okay),
                        null);
            }
        });
        generateOtpTask.execute();
    }

    /**
     * Opens the home screen when request 1031 returns
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // Any result for this request code goes to the home screen, whatever its resultCode.
            case 1031:
                navigateToHome();
                break;
        }
    }

    /**
     * Launches home activity
     */
    private void navigateToHome() {
        Intent intent = new Intent(this, HomeActivity.class);
        // The back stack is cleared, and finish() also ends this activity at once.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        overridePendingTransition(R.anim.enter, R.anim.exit);
        finish();
    }

    @Override
    public void onClick(View v) {
        // Only the confirm button registers this listener, so other ids are ignored.
        if (v.getId() == R.id.btn_action_positive_verify_otp) {
            onBtnNextClicked(v);
        }
    }

    @Override
    public void onOTPReceived(String otp) {
        // A null code is ignored. Otherwise the field is filled and the cursor moved to the end
        // without submitting, so the user still presses confirm.
        if (otp != null) {
            otpEditText.setText(otp);
            otpEditText.setSelection(otpEditText.getText().length());
            SnackbarHelper.dismiss();
        }
    }

    @Override
    public void onOTPTimeOut() {

    }
}
