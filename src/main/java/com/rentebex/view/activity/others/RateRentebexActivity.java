/*
 * Runs a rating prompt that asks the user either to rate the app through a market link or to send
 * feedback by email, and reports each outcome to analytics. onCreate clears the rated flag and
 * logs that the prompt was shown, then wires the buttons, the clickable feedback text and the
 * scaled banner. The market path sets the rated flag and closes once the launched screen returns
 * or cannot be opened. The cancel icon and back key close without setting it, while the feedback
 * link opens a mail composer and leaves the prompt open.
 */
package com.rentebex.view.activity.others;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.rentebex.R;
import com.rentebex.analytics.CleverTapManager;
import com.rentebex.controller.firebase.UserDefaultManager;
import com.rentebex.utils.AppPreferences;
import com.rentebex.utils.BitmapUtils;
import com.rentebex.utils.DeviceUtils;
import com.rentebex.utils.FontManager;
import com.rentebex.view.activity.BaseActivity;
import com.rentebex.view.widgets.textview.CustomTextView;

public class RateRentebexActivity extends BaseActivity implements View.OnClickListener {

    private Button giveFiveStarButton;
    private CustomTextView canWeDoBetterText;
    private ImageView cancelImage, bannerImage;
    /**
     * Read from the launching intent's TriggerActivity extra and passed only to the prompt-shown
     * event; it is null when the extra is absent.
     */
    private String triggerActivity;

    /**
     * Turns the feedback text into a link: a tap opens the email composer, and the drawing is
     * overridden to show bold, underlined gray text instead of the default link style.
     */
    private ClickableSpan clickableSpan = new ClickableSpan() {
        @Override
        public void onClick(View arg0) {
            sendFeedbackEmail();
        }

        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(true);
            ds.setTypeface(FontManager.robotoBold);
            ds.setColor(ContextCompat.getColor(RateRentebexActivity.this, R.color.gray_FF999999));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_five_star_rating);
        initData();
        initViews();
    }

    private void initData() {
        triggerActivity = getIntent().getStringExtra("TriggerActivity");

        // Cleared every time the prompt opens; only rateOnPlayStore sets it back to true.
        UserDefaultManager.getInstance().setAppRatedByUser(false);
        // The count is the success counter divided by three with integer division, plus one: a
        // counter of 7 gives 7 / 3 = 2, then 3.
        CleverTapManager.getInstance().trackRateDialogShown(triggerActivity, (AppPreferences.getSuccessCounter() / 3) + 1);
    }

    private void initViews() {
        giveFiveStarButton = findViewById(R.id.btn_give_us_5);
        canWeDoBetterText = findViewById(R.id.ctv_can_we_do_better_btn);
        cancelImage = findViewById(R.id.iv_five_star_rating_cancel);
        bannerImage = findViewById(R.id.iv_banner_image);
        setupClickableText(canWeDoBetterText);
        giveFiveStarButton.setOnClickListener(this);
        cancelImage.setOnClickListener(this);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Rescales the layout's banner bitmap to the screen width minus 80 pixels, keeping its
        // original height; the cast requires the ImageView to hold a bitmap drawable.
        bannerImage.setImageBitmap(BitmapUtils.scaleBitmap(((BitmapDrawable) bannerImage.getDrawable()).getBitmap(), DeviceUtils.getScreenWidth() - 80, ((BitmapDrawable) bannerImage.getDrawable()).getBitmap().getHeight()));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_five_star_rating_cancel:
                closeActivity();
                // The close event uses the same count formula as the prompt-shown event.
                CleverTapManager.getInstance().trackRateDialogActionTaken("TransactionSuccess", (AppPreferences.getSuccessCounter() / 3) + 1, "Close");
                break;
            case R.id.btn_give_us_5:
                rateOnPlayStore();
                break;
        }
    }

    /**
     * Any returning result closes the prompt, whatever its request or result code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        closeActivity();
    }

    private void sendFeedbackEmail() {
        // The body joins string resources, a fixed version text and the phone number from the
        // stored user data.
        StringBuilder emailBody = new StringBuilder();
        emailBody.append(getString(R.string.rating_email_body));
        emailBody.append(getString(R.string.rating_version_number));
        emailBody.append(" 6.2.2");
        emailBody.append(getString(R.string.rating_os_name));
        emailBody.append(getString(R.string.rating_number_registrasi));
        emailBody.append(" ");
        emailBody.append(AppPreferences.getUserData().getUserPhone());

        startActivity(buildEmailIntent(getString(R.string.rentebex_email), getString(R.string.rating_email_subject), emailBody.toString(), ""));
        // The email event logs the raw success counter, not the divided count.
        CleverTapManager.getInstance().trackRateDialogActionTaken("TransactionSuccess", AppPreferences.getSuccessCounter(), "Email");
    }

    private void rateOnPlayStore() {
        UserDefaultManager.getInstance().setAppRatedByUser(true);
        // The market scheme needs an app that handles it; otherwise the dialog just closes.
        try {
            // Started for a result so that coming back from the store reaches onActivityResult and
            // closes the prompt.
            startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.rentebex")), 44);
        } catch (ActivityNotFoundException e) {
            closeActivity();
        }
        CleverTapManager.getInstance().trackRateDialogActionTaken("TransactionSuccess", AppPreferences.getSuccessCounter(), "Rate");
    }

    private Intent buildEmailIntent(String email, String subject, String message, String cc) {
        // A send intent with the message MIME type, limited by setPackage to a single app, so no
        // chooser is offered; the CC extra is passed as a plain string.
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
        emailIntent.putExtra(Intent.EXTRA_TEXT, message);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        emailIntent.putExtra(Intent.EXTRA_CC, cc);
        emailIntent.setType("message/rfc822");
        emailIntent.setPackage("com.google.android.gm");
        return emailIntent;
    }

    /**
     * Finishes with a fade transition; shared by cancel, back press, a failed market launch and
     * the market screen's return.
     */
    public void closeActivity() {
        this.finish();
        this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    private void setupClickableText(CustomTextView canWeDoBetterText) {
        SpannableString spannableString = new SpannableString(getResources().getString(R.string.can_we_do_better_clickable_text));
        // The span covers the whole string, so a tap anywhere on the text sends feedback; the
        // transparent highlight hides the press highlight LinkMovementMethod would draw.
        spannableString.setSpan(clickableSpan, 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        canWeDoBetterText.setText(spannableString);
        canWeDoBetterText.setMovementMethod(LinkMovementMethod.getInstance());
        canWeDoBetterText.setHighlightColor(Color.TRANSPARENT);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        closeActivity();
    }
}
