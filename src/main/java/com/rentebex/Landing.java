/*
 * Shows three login buttons, each opening LoginFlowActivity with a LoginType and the flag
 * login_type_clicked. When its own start intent asks for the login flow at once, it forwards
 * either the account info or a plain phone login before the user taps anything.
 */
package com.rentebex;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.rentebex.enums.LoginType;
import com.rentebex.view.BaseLandingActivity;
import com.rentebex.view.LoginFlowActivity;

/**
 * The logged-out entry: login by phone, Facebook or Google, each through LoginFlowActivity.
 * Started with "landing_source"; with "should_call_login_flow_activity" it reopens
 * LoginFlowActivity at once, handing on "user_account_info", or at the phone login when there is none.
 */
public class Landing extends BaseLandingActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_landing);
        // The listeners are set before the auto-open check, so the buttons still work when the
        // user comes back from LoginFlowActivity to this screen.
        findViewById(R.id.btn_login_phone_landing).setOnClickListener(this);
        findViewById(R.id.btn_login_facebook_landing).setOnClickListener(this);
        findViewById(R.id.btn_login_google_landing).setOnClickListener(this);

        if (getIntent().getBooleanExtra("should_call_login_flow_activity", false)) {
            if (getIntent().getStringExtra("user_account_info") == null) {
                openLoginFlow(LoginType.DEFAULT);
            } else {
                // This path sets neither login_type nor login_type_clicked, so LoginFlowActivity
                // receives only the account info string.
                Intent intent = new Intent(this, LoginFlowActivity.class);
                intent.putExtra("user_account_info", getIntent().getStringExtra("user_account_info"));
                startActivity(intent);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // A click on any other view falls through the switch and does nothing.
        switch (view.getId()) {
            case R.id.btn_login_phone_landing:
                openLoginFlow(LoginType.DEFAULT);
                break;
            case R.id.btn_login_facebook_landing:
                openLoginFlow(LoginType.FACEBOOK);
                break;
            case R.id.btn_login_google_landing:
                openLoginFlow(LoginType.GOOGLE);
                break;
        }
    }

    private void openLoginFlow(LoginType loginType) {
        Intent intent = new Intent(this, LoginFlowActivity.class);
        // The enum travels as a Serializable extra.
        intent.putExtra("login_type", loginType);
        intent.putExtra("login_type_clicked", true);
        startActivity(intent);
    }
}
