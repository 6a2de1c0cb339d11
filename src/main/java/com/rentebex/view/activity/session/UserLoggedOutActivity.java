/*
 * Shows a logged-out screen for the phone number passed in the launching intent and offers two
 * ways back to Landing. The login button runs an account verification request for that number. On
 * success, the response data is serialized with Gson and handed to Landing with the login-flow
 * flag, after the phone number is filled in if the server left it empty. Switch account goes to
 * Landing with the same flag and a "Logout" source but no account data. A failed verification only
 * hides the progress indicator, so the user stays here and can tap login again.
 */
package com.rentebex.view.activity.session;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import androidx.core.content.ContextCompat;

import com.rentebex.Landing;
import com.rentebex.R;
import com.rentebex.account.verification.VerifyAccountRequest;
import com.rentebex.enums.LoginType;
import com.rentebex.listeners.ResponseListener;
import com.rentebex.model.ErrorVo;
import com.rentebex.model.sso.DataResponse;
import com.rentebex.model.sso.VerifyAccountResponse;
import com.rentebex.utils.DeviceUtils;
import com.rentebex.view.activity.BaseActivity;
import com.rentebex.view.widgets.textview.CustomTextView;
import com.google.gson.Gson;

public class UserLoggedOutActivity extends BaseActivity implements View.OnClickListener {

    private String phoneNumber;

    private Button loginButton;

    private CustomTextView switchAccountText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logged_out_user);

        initData();
        initView();
        applyStatusBarColor();
    }

    private void initData() {
        // Null when the extra is absent. It is sent as is to the verification request and later
        // used as the fallback number in handleVerifyResponse.
        phoneNumber = getIntent().getStringExtra("user_phone_number");
    }

    private void initView() {
        loginButton = findViewById(R.id.btn_login);
        switchAccountText = findViewById(R.id.ctv_switch_account);

        loginButton.setOnClickListener(this);
        switchAccountText.setOnClickListener(this);
    }

    private void applyStatusBarColor() {
        DeviceUtils.setStatusBarColor(UserLoggedOutActivity.this, ContextCompat.getColor(UserLoggedOutActivity.this, R.color.black_373B41));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                verifyAccount(phoneNumber);
                break;
            case R.id.ctv_switch_account:
                Intent intent = new Intent(this, Landing.class);
                // No account info is attached on this path, so Landing gets only the flag and the
                // "Logout" source.
                intent.putExtra("should_call_login_flow_activity", true);
                intent.putExtra("landing_source", "Logout");
                overridePendingTransition(R.anim.enter, R.anim.exit);
                startActivity(intent);
                finish();
                break;
        }
    }

    private void verifyAccount(final String phoneNo) {
        showProgress(null);
        // The login type is always the DEFAULT name and the third argument is an empty string. The
        // request runs asynchronously and reports back through the listener below.
        new VerifyAccountRequest(phoneNo, LoginType.DEFAULT.getLoginTypeName(), "", new ResponseListener<VerifyAccountResponse>() {
            @Override
            public void onSuccessfulResponse(VerifyAccountResponse response) {
                hideProgress();
                handleVerifyResponse(response);
            }

            @Override
            public void onErrorResponse(int appErrorCode, ErrorVo errorVo) {
                // The error code and ErrorVo are ignored, and no message is shown.
                hideProgress();
            }
        }).execute();
    }

    private void handleVerifyResponse(VerifyAccountResponse response) {
        if (response != null && response.getData() != null) {
            // Only an empty or null server number is replaced. A non-empty one is kept even if it
            // differs from the number that was sent.
            if (TextUtils.isEmpty(response.getData().getPhoneNumber())) {
                response.getData().setPhoneNumber(phoneNumber);
            }
        }

        // A null response or a null data serializes to the JSON text "null".
        navigateWithAccountInfo(response != null ? response.getData() : null);
    }

    private void navigateWithAccountInfo(DataResponse data) {
        Intent intent = new Intent(this, Landing.class);
        // Landing receives the account as a JSON string under "user_account_info". Unlike the
        // switch-account path, no "landing_source" is set here.
        intent.putExtra("user_account_info", new Gson().toJson(data));
        intent.putExtra("should_call_login_flow_activity", true);
        overridePendingTransition(R.anim.enter, R.anim.exit);
        finish();
        startActivity(intent);
    }
}
