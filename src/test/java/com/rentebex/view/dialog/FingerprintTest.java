/*
 * Drives one member end to end through fingerprint use on a Robolectric-shadowed sensor. The
 * member signs in, a PIN verification request logs them in, and the fingerprint setup sheet on
 * Home is accepted and then completed by a simulated good read. The test then sets a wallet
 * passcode, submits a cash out and answers the PIN sheet that the cash out starts for a result.
 * Every read result is injected through the one shared sensor shadow, and each step waits with
 * idleUntil for the app's asynchronous work before the next, so the order of steps matters.
 */
package com.rentebex.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.rentebex.R;
import com.rentebex.utils.AppPreferences;
import com.rentebex.TestSupport;
import com.rentebex.account.verification.VerifyPinRequest;
import com.rentebex.enums.PinVerificationType;
import com.rentebex.enums.UserVerificationType;
import com.rentebex.listeners.ResponseListener;
import com.rentebex.model.ErrorVo;
import com.rentebex.model.sso.VerifyUserOtpResponse;
import com.rentebex.view.LoginFlowActivity;
import com.rentebex.view.activity.HomeActivity;
import com.rentebex.view.activity.product.CashOutActivity;
import com.rentebex.view.activity.wallet.SetUpWalletSecurityActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowFingerprintManager;

import backend.Backend;

import static com.rentebex.TestSupport.idleUntil;
import static com.rentebex.TestSupport.nextStarted;
import static com.rentebex.TestSupport.openHome;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Fingerprint on the host's sensor: the setup sheet Home offers reads a finger and enrols this
 * number; then a cash out asks for the PIN, where a failed read leaves the PIN pad with the message
 * and a good read pays with the fingerprint token.
 */
@RunWith(RobolectricTestRunner.class)
public class FingerprintTest {

    /**
     * The same number signs in, verifies its PIN, opens Home and keys every per-number preference
     * the test reads back.
     */
    private static final String PHONE = "081234567890";
    /**
     * Shadow of the app's FingerprintManager, set in setUp; calling authenticationSucceeds or
     * authenticationFails on it is the only way the test produces a read.
     */
    private ShadowFingerprintManager sensor;

    @Before
    public void setUp() throws Exception {
        // The backend must be running before any request below, including the sign-in the test
        // starts with.
        Backend.start();
        // The host's device id, which the app sends with each request.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5a1e2b3c4d5e6f70");
        // Declaring the fingerprint feature makes the package manager report a sensor as present.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        // Shadow.extract reaches the shadow behind the real system service, so the app and the
        // test share one sensor.
        sensor = org.robolectric.shadow.api.Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(FingerprintManager.class));
        // Without these two calls the shadow reports no hardware and no enrolled finger.
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
    }

    /**
     * Polls until the activity's support fragment manager holds a resumed fragment of the given
     * type, then returns it. The one-slot array carries the match out of the lambda, which can
     * only capture effectively final locals; if several fragments match, the last in list order
     * wins.
     */
    private static <T extends Fragment> T shown(FragmentActivity activity, Class<T> type) throws InterruptedException {
        Fragment[] found = new Fragment[1];
        idleUntil(() -> {
            for (Fragment fragment : activity.getSupportFragmentManager().getFragments())
                if (type.isInstance(fragment) && fragment.isResumed()) found[0] = fragment;
            return found[0] != null;
        });
        return type.cast(found[0]);
    }

    /**
     * Drains started intents with nextStarted until one targets the given class, dropping any
     * others it reads on the way, then builds and sets up that activity from the matching intent
     * so its extras reach it.
     */
    private static <T extends Activity> T open(Class<T> type) throws InterruptedException {
        Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = nextStarted()) != null && next[0].getComponent().getClassName().equals(type.getName()));
        return Robolectric.buildActivity(type, next[0]).setup().get();
    }

    @Test
    public void fingerprintSetUpOnHomeThenPaysACashOut() throws Exception {
        // The member logs in with the PIN on this device, then opens the app.
        TestSupport.signIn(PHONE);
        // The error callback leaves the flag false, so a rejected PIN keeps the wait below going
        // instead of moving on logged out.
        boolean[] loggedIn = new boolean[1];
        new VerifyPinRequest(PHONE, "123456", "", "", String.valueOf(PinVerificationType.VERIFY_PIN.getVerificationType()),
                UserVerificationType.LOGIN.getUserVerificationType(), false, new ResponseListener<VerifyUserOtpResponse>() {
            @Override
            public void onSuccessfulResponse(VerifyUserOtpResponse response) {
                loggedIn[0] = true;
            }

            @Override
            public void onErrorResponse(int statusCode, ErrorVo errorVo) {
            }
        }).execute();
        // Home is opened only after the login response has arrived.
        idleUntil(() -> loggedIn[0]);
        HomeActivity home = openHome(PHONE);
        // Waiting for the resumed sheet ensures its dialog and button exist before the click.
        FingerprintSetupFragment setup = shown(home, FingerprintSetupFragment.class);
        setup.getDialog().findViewById(R.id.btn_setup_now_finger_print_fragment).performClick();
        // The shadow only delivers a result to an authentication the app has started, so the read
        // fragment must be up before the success below.
        shown(home, FingerprintReadFragment.class);
        sensor.authenticationSucceeds();
        // Enrolment counts as done once the stored value for this number reads 3.
        idleUntil(() -> AppPreferences.getPhoneNumberValue(PHONE) == 3);

        // The wallet passcode on, a cash out asks for the PIN.
        SetUpWalletSecurityActivity passcode = Robolectric.buildActivity(SetUpWalletSecurityActivity.class).setup().get();
        // Holds the current passcode pad between rounds so the second round can wait for a new
        // fragment; the array keeps it writable inside the lambda.
        Fragment[] pad = new Fragment[1];
        // Two rounds enter the same passcode; pressing 2, 4 and 6 twice each types 224466 per
        // round. Round 0 compares against null, so any resumed pad passes; round 1 waits until the
        // single fragment is no longer the first pad.
        for (int round = 0; round < 2; round++) {
            Fragment previous = pad[0];
            idleUntil(() -> passcode.getSupportFragmentManager().getFragments().size() == 1
                    && (pad[0] = passcode.getSupportFragmentManager().getFragments().get(0)) != previous && pad[0].isResumed());
            for (int key : new int[]{R.id.ctv_number_keyboard_key_2, R.id.ctv_number_keyboard_key_4, R.id.ctv_number_keyboard_key_6}) {
                pad[0].getView().findViewById(key).performClick();
                pad[0].getView().findViewById(key).performClick();
            }
        }
        // The activity finishes once both entries have been accepted.
        idleUntil(passcode::isFinishing);

        home.findViewById(R.id.action_item_ayosaldo).performClick();
        // The announcement appears only after the wallet tab loads, so both its presence and its
        // visibility are polled.
        idleUntil(() -> home.findViewById(R.id.layout_ayosaldo_bank_announcement) != null && home.findViewById(R.id.layout_ayosaldo_bank_announcement).isShown());
        home.findViewById(R.id.layout_ayosaldo_bank_announcement).performClick();
        CashOutActivity cashOut = open(CashOutActivity.class);
        ((EditText) cashOut.findViewById(R.id.et_account_number_cash_out)).setText("0098765432");
        ((EditText) cashOut.findViewById(R.id.et_customer_name_cash_out)).setText("Budi Santoso");
        ((EditText) cashOut.findViewById(R.id.et_amount_cash_out)).setText("50000");
        cashOut.findViewById(R.id.btn_submit_request_cash_out).performClick();
        // The PIN check is started for a result, so its intent comes from the for-result queue and
        // is kept for returning the result.
        Intent pinRequest = shadowOf(cashOut).getNextStartedActivityForResult().intent;
        assertEquals(LoginFlowActivity.class.getName(), pinRequest.getComponent().getClassName());
        LoginFlowActivity flow = Robolectric.buildActivity(LoginFlowActivity.class, pinRequest).setup().get();
        ConfirmSheetFragment pinSheet = shown(flow, ConfirmSheetFragment.class);
        // The sheet's views live in its dialog, not in the activity.
        Dialog sheet = ((DialogFragment) pinSheet).getDialog();

        // A failed read: the message on the PIN pad, which stays.
        sensor.authenticationFails();
        TextView error = sheet.findViewById(R.id.ctv_confirm_pin_error);
        idleUntil(() -> error.isShown());
        // The failed read shows the same message the fingerprint read fragment uses.
        assertEquals(flow.getString(R.string.read_fingerprint_fragment_read_error_message), error.getText().toString());

        sensor.authenticationSucceeds();
        idleUntil(flow::isFinishing);
        // The flow returns the number's stored fingerprint info under the "biom" extra.
        assertEquals(AppPreferences.getUserPhoneNumberInfo(PHONE), shadowOf(flow).getResultIntent().getStringExtra("biom"));
        // The two activities are built separately, so the flow's result is handed to the cash out
        // with the original request intent.
        shadowOf(cashOut).receiveResult(pinRequest, shadowOf(flow).getResultCode(), shadowOf(flow).getResultIntent());
        // The payment is complete once the stored wallet balance reads 200000.
        idleUntil(() -> "200000".equals(AppPreferences.getUserData().getWalletAmount()));
    }
}
