/*
 * Runs a two-step passcode setup: a create screen and a confirm screen, each a
 * WalletSecurityFragment swapped into one container. The first entry arrives at
 * onSecurityPinFilled and moves to the confirm step carrying that code. onSecurityPinMatched sends
 * the code with the intent's otp to the server, and onSecurityUnMatched returns to the create step
 * with an error. After the server accepts, the user record is marked enabled, the secured screen
 * opens and this activity finishes with RESULT_OK.
 */
package com.rentebex.view.activity.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.rentebex.R;
import com.rentebex.wallet.SetWalletPinRequest;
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

public class SetUpWalletSecurityActivity extends BaseActivity implements WalletSecurityFragment.OnWalletSecurityListener {

    /**
     * One-time code from the otp extra; it is sent with the new passcode and may be null if the
     * extra is absent.
     */
    private String otp;
    private boolean exitPending;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_up_pin);
        DeviceUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.setup_Wallet_pin_secured_status_bar_color));
        initData();
        // Passing -1 for both animations makes replaceFragment skip custom animations on the first
        // screen.
        showCreatePassCode(null, -1, -1);
    }

    private void initData() {
        otp = getIntent().getStringExtra("otp");
    }

    private void showCreatePassCode(String errorMessage, int enterAnimation, int exitAnimation) {
        Bundle bundle = new Bundle();
        bundle.putString("header", getString(R.string.create_passcode_wallet_security_setup));
        bundle.putString("message", getString(R.string.create_passcode_message_wallet_security_setup));
        // Null on the first screen; a later restart passes a mismatch or server message for the
        // fragment to show.
        bundle.putString("error", errorMessage);
        bundle.putBoolean("create_passcode", true);
        WalletSecurityFragment walletSecurityFragment = new WalletSecurityFragment();
        walletSecurityFragment.setArguments(bundle);
        replaceFragment(walletSecurityFragment, enterAnimation, exitAnimation);
    }

    private void replaceFragment(Fragment fragment, int enterAnimation, int exitAnimation) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // Animations apply only when both ids are given; a single -1 disables them.
        if (enterAnimation != -1 && exitAnimation != -1)
            fragmentTransaction.setCustomAnimations(enterAnimation, exitAnimation);
        fragmentTransaction.replace(R.id.root_fragment_set_up_pin, fragment);
        // State loss is allowed because this runs from server callbacks that can arrive after the
        // activity state is saved, when a plain commit would throw IllegalStateException.
        fragmentTransaction.commitAllowingStateLoss();
    }

    private void showConfirmPassCode(String passCode, int enterAnimation, int exitAnimation) {
        Bundle bundle = new Bundle();
        bundle.putString("header", getString(R.string.confirm_passcode_wallet_security_setup));
        bundle.putString("message", getString(R.string.confirm_passcode_message_wallet_security_setup));
        // The first entry rides along, so the confirm screen has the code to compare against.
        bundle.putString("passcode", passCode);
        WalletSecurityFragment walletSecurityFragment = new WalletSecurityFragment();
        walletSecurityFragment.setArguments(bundle);
        replaceFragment(walletSecurityFragment, enterAnimation, exitAnimation);
    }

    private void submitWalletPassCode(final String passCode) {
        showProgress(null);
        SetWalletPinRequest setWalletPinRequest = new SetWalletPinRequest(passCode, otp, new ResponseListener<BaseResponse>() {
            @Override
            public void onSuccessfulResponse(BaseResponse baseResponse) {
                hideProgress();
                // Order matters: the state is saved first, the secured screen starts before
                // finish, and the result is set before finish so the caller receives RESULT_OK.
                saveWalletPassCodeState(WalletPassCodeState.ENABLE);
                openPinSecuredScreen();
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onErrorResponse(int responseCode, ErrorVo errorVo) {
                hideProgress();
                SnackbarHelper.showActionSnackbar(findViewById(R.id.container), errorVo.getMessage(), getResources().getString(R.string.okay), null);
                // The user starts over from the create step, with reverse animations and the
                // server message shown in the fragment.
                showCreatePassCode(errorVo.getMessage(), R.anim.out, R.anim.exit_inverse);
            }
        });
        setWalletPinRequest.execute();
    }

    private void openPinSecuredScreen() {
        Intent intent = new Intent(this, WalletPinSecuredActivity.class);
        startActivity(intent);
    }

    private void saveWalletPassCodeState(WalletPassCodeState walletPassCodeState) {
        User user = AppPreferences.getUserData();
        user.setPassCodeState(walletPassCodeState);
        AppPreferences.setUserData(user);
    }

    @Override
    public void onSecurityPinFilled(String pinCode) {
        showConfirmPassCode(pinCode, R.anim.enter, R.anim.exit);
    }

    @Override
    public void onSecurityPinMatched(String pinCode) {
        submitWalletPassCode(pinCode);
    }

    @Override
    public void onSecurityUnMatched(String pinCode) {
        // Any mismatch discards the first entry; both steps must be entered again.
        showCreatePassCode(getString(R.string.error_passcode_message_wallet_security_setup), R.anim.out, R.anim.exit_inverse);
    }


    @Override
    public void onCanceled() {
        // Same double-press exit as elsewhere: the first press arms exitPending and shows a
        // snackbar with an okay action, and a delayed runnable clears the flag after 2000 ms.
        if (this.exitPending) {
            finish();
        } else {
            this.exitPending = true;
            SnackbarHelper.showActionSnackbar(findViewById(R.id.container), getString(R.string.tap_back_again_to_exit), getResources().getString(R.string.okay), null);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    exitPending = false;
                }
            }, 2000);
        }
    }


}
