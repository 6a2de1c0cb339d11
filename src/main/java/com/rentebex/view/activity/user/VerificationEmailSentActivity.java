/*
 * Confirms that a verification email was sent to the address passed in the "emailVerification"
 * extra. onCreate reads the address, tints the status bar, binds the two text views and the close
 * action, and then fills the text. The views must be bound before showVerificationMessage writes
 * into them, which is why the calls run in this order.
 */
package com.rentebex.view.activity.user;

import android.os.Bundle;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.rentebex.R;
import com.rentebex.utils.AyoUtils;
import com.rentebex.utils.DeviceUtils;
import com.rentebex.view.activity.BaseActivity;
import com.rentebex.view.widgets.textview.CustomTextView;

public class VerificationEmailSentActivity extends BaseActivity {

    private String email;
    private CustomTextView emailSentTextView;
    private CustomTextView almostDoneTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verification_email_sent);
        initData();
        initView();
        // Must run after initView, because it writes into text views that bindViews looks up.
        showVerificationMessage();
    }

    /**
     * Initializes the data
     */
    private void initData() {
        // If the extra is absent, email is null, and the concatenation in buildEmailHtml renders
        // the word "null".
        email = getIntent().getStringExtra("emailVerification");
    }

    /**
     * Initializes the views
     */
    private void initView() {
        setStatusBarColor();
        bindViews();
    }

    /**
     * Binds the views and the close action
     */
    private void bindViews() {
        emailSentTextView = findViewById(R.id.ctv_verification_email_sent_text);
        almostDoneTextView = findViewById(R.id.ctv_almost_done_verification_email);
        findViewById(R.id.ll_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Sets the status bar for this activity
     */
    private void setStatusBarColor() {
        DeviceUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.blue_81E5D9));
    }

    /**
     * Displays the verification mail sent messages
     */
    private void showVerificationMessage() {
        // The resource is a format string, and its placeholder receives the bold address set off
        // by line breaks. setHtmlText then renders that markup.
        emailSentTextView.setHtmlText(String.format(getResources().getString(R.string.edit_email_email_sent_text), buildEmailHtml()));
        // The character built from code point 0x1F642 is appended directly after the title text.
        almostDoneTextView.setText(getResources().getString(R.string.edit_email_almost_done_title) + AyoUtils.codePointToString(0x1F642));
    }

    /**
     * @return A HTML string corresponding to the email ID
     */
    private String buildEmailHtml() {
        return "<br><b>" + email + "</b><br>";
    }
}
