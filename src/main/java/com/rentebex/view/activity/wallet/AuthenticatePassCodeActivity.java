/*
 * Collects a wallet passcode through WalletSecurityFragment and either verifies it with the server
 * or switches passcode protection on or off, depending on the reset_passcode extra. onCreate reads
 * the extras and then shows the fragment, which reports the entered code through
 * onSecurityPinFilled. On success the activity returns RESULT_OK with the code under the passcode
 * extra and finishes. On failure the error appears in the same fragment so the user can try again.
 */
package com.rentebex.view.activity.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.rentebex.R;
import com.rentebex.wallet.ToggleWalletSecurityRequest;
import com.rentebex.wallet.VerifyWalletPasscodeRequest;
import com.rentebex.enums.WalletPassCodeState;
import com.rentebex.listeners.ResponseListener;
import com.rentebex.model.BaseResponse;
import com.rentebex.model.ErrorVo;
import com.rentebex.model.User;
import com.rentebex.utils.AppPreferences;
import com.rentebex.utils.DeviceUtils;
import com.rentebex.view.activity.BaseActivity;
import com.rentebex.view.fragments.WalletSecurityFragment;
import com.rentebex.view.widgets.SnackbarHelper;

public class AuthenticatePassCodeActivity extends BaseActivity implements WalletSecurityFragment.OnWalletSecurityListener {

    /**
     * From reset_passcode; true means the entered code toggles protection instead of only being
     * verified.
     */
    private boolean resetPassCode;
    /**
     * From passcode_state_enable; read only when resetPassCode is true, where it picks the enable
     * or disable text and the request state.
     */
    private boolean passCodeStateEnable;
    /**
     * Set by the first back press and cleared 2000 ms later; a second press while it is set
     * finishes the activity.
     */
    private boolean exitPending;
    private boolean authenticateMode;
    private WalletSecurityFragment passCodeFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authenticate_passcode);
        DeviceUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.setup_Wallet_pin_secured_status_bar_color));
        initData();
        showAuthenticateFragment();
    }

    private void initData() {
        resetPassCode = getIntent().getBooleanExtra("reset_passcode", false);
        passCodeStateEnable = getIntent().getBooleanExtra("passcode_state_enable", false);
        // The two modes exclude each other: without the reset extra, the code is only verified.
        authenticateMode = !resetPassCode;
    }

    private void showAuthenticateFragment() {
        Bundle bundle = new Bundle();
        // Default header; only the enable-on-reset branch replaces it.
        bundle.putString("header", getString(R.string.enter_passcode_authenticate_passcode));

        if (resetPassCode) {
            if (passCodeStateEnable) {
                bundle.putString("header", getString(R.string.input_passcode_authenticate_passcode));
                bundle.putString("message", getString(R.string.enter_passcode_message_enable_authenticate_passcode));
            } else {
                bundle.putString("message", getString(R.string.enter_passcode_message_disable_authenticate_passcode));
            }
        } else {
            bundle.putString("message", getString(R.string.enter_passcode_message_authenticate_passcode));
        }

        // All branches set isAuthenticate to true; only the header and message differ.
        bundle.putBoolean("isAuthenticate", true);
        passCodeFragment = new WalletSecurityFragment();
        passCodeFragment.setArguments(bundle);
        replaceFragment(passCodeFragment);
    }

    private void replaceFragment(Fragment fragment) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.root_fragment_authenticate_passcode, fragment);
        fragmentTransaction.commit();
    }

    @Override
    public void onSecurityPinFilled(String passCode) {
        // Routes by the mode fixed in initData. Example: reset_passcode=true with
        // passcode_state_enable=false sends state 2 through updatePassCodeState.
        if (authenticateMode) {
            verifyPassCode(passCode);
        } else {
            updatePassCodeState(passCode);
        }
    }

    private void verifyPassCode(final String passCode) {
        showProgress(null);
        // The server judges the code; on success the same string is handed back to the caller
        // unchanged.
        VerifyWalletPasscodeRequest verifyWalletPasscodeRequest = new VerifyWalletPasscodeRequest(passCode, new ResponseListener<BaseResponse>() {
            @Override
            public void onSuccessfulResponse(BaseResponse baseResponse) {
                hideProgress();
                returnPassCodeResult(passCode);
            }

            @Override
            public void onErrorResponse(int responseCode, ErrorVo errorVo) {
                hideProgress();
                // The fragment stays on screen, so the user retries without restarting the
                // activity.
                passCodeFragment.setError(errorVo.getMessage());
            }
        });
        verifyWalletPasscodeRequest.execute();
    }

    private void updatePassCodeState(final String passCode) {
        showProgress(null);
        // 1 turns the passcode on, 2 turns it off
        int passCodeState = passCodeStateEnable ? 1 : 2;
        ToggleWalletSecurityRequest toggleWalletSecurityRequest = new ToggleWalletSecurityRequest(passCode, passCodeState, new ResponseListener<BaseResponse>() {
            @Override
            public void onSuccessfulResponse(BaseResponse baseResponse) {
                hideProgress();
                // The stored user record changes only after the server accepts the toggle, so
                // local state follows the server.
                saveWalletPassCodeState(passCodeStateEnable ? WalletPassCodeState.ENABLE : WalletPassCodeState.DISABLE);
                returnPassCodeResult(passCode);
            }

            @Override
            public void onErrorResponse(int responseCode, ErrorVo errorVo) {
                hideProgress();
                passCodeFragment.setError(errorVo.getMessage());
            }
        });
        toggleWalletSecurityRequest.execute();
    }

    /**
     * Loads the stored user, changes only its passcode state and saves the whole object back.
     */
    private void saveWalletPassCodeState(WalletPassCodeState walletPassCodeState) {
        User user = AppPreferences.getUserData();
        user.setPassCodeState(walletPassCodeState);
        AppPreferences.setUserData(user);
    }

    /**
     * Shared end point of both success paths; the caller reads the code from the passcode extra.
     */
    private void returnPassCodeResult(String passCode) {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("passcode", passCode);
        setResult(RESULT_OK, resultIntent);
        finish();
    }


    @Override
    public void onSecurityPinMatched(String pinCode) {

    }

    @Override
    public void onSecurityUnMatched(String pinCode) {

    }

    /**
     * Back needs two presses within 2000 ms. Presses at 0 ms and 1500 ms finish the activity;
     * presses at 0 ms and 2500 ms only show the hint twice.
     */
    @Override
    public void onCanceled() {
        if (this.exitPending) {
            finish();
        } else {
            this.exitPending = true;
            SnackbarHelper.showSnackbar(findViewById(R.id.container), getString(R.string.tap_back_again_to_exit));
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    exitPending = false;
                }
            }, 2000);
        }
    }

}
