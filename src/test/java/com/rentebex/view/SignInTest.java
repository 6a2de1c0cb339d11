/*
 * Drives each sign-in path from Landing through LoginFlowActivity. Each sheet is found by its
 * fragment tag, filled in and its buttons pressed, while OTP messages are read back with
 * Backend.lastSms. Robolectric only records started intents, so the helpers take the recorded
 * intent, build the next activity by hand and deliver results with receiveResult. The tests use
 * "one" for the first sheet shown, "two" for the OTP, "three" for the user details, "four" for the
 * PIN and "five" for the new-device notice.
 */
package com.rentebex.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.rentebex.Landing;
import com.rentebex.R;
import com.rentebex.utils.AppPreferences;
import com.rentebex.view.activity.HomeActivity;
import com.rentebex.view.activity.onboarding.FireBaseSyncActivity;
import com.rentebex.view.activity.user.LoginViaGoogleActivity;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.rentebex.view.dialog.PrepareUserFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;

import static com.rentebex.TestSupport.awaitStarted;
import static com.rentebex.TestSupport.idleUntil;
import static com.rentebex.TestSupport.nextStarted;
import static com.rentebex.TestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Signing in from Landing against the backend stand-in: a new number registers through OTP, the
 * user's data and a PIN; a known number on a new device confirms the OTP that the SMS retriever
 * reads, then its PIN; a forgotten PIN is reset after an OTP; a Google or Facebook account joins its
 * number once through an OTP. Each ends in the Firebase sync and Home.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Before
    public void setUp() throws Exception {
        Backend.start();
    }

    /** Landing's "Log in" opens the login sheet in LoginFlowActivity. */
    private static FragmentActivity openLoginSheet() {
        // Pressing the button only records the intent; nextStarted takes it, so LoginFlowActivity
        // is built with the same extras.
        Landing landing = Robolectric.buildActivity(Landing.class).setup().get();
        landing.findViewById(R.id.btn_login_phone_landing).performClick();
        Intent login = nextStarted();
        return Robolectric.buildActivity(LoginFlowActivity.class, login).setup().get();
    }

    /**
     * Waits until the fragment under the tag is resumed and its dialog is showing, then returns
     * that dialog; tags are reused by different sheets, so every call looks the fragment up again.
     */
    private static Dialog sheet(FragmentActivity activity, String tag) throws InterruptedException {
        idleUntil(() -> {
            Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
            return fragment != null && fragment.isResumed() && ((androidx.fragment.app.DialogFragment) fragment).getDialog().isShowing();
        });
        return ((androidx.fragment.app.DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    /**
     * Fills the number field of whatever sheet holds tag "one" and presses continue, passing the
     * number exactly as typed.
     */
    private static void enterNumber(FragmentActivity activity, String phone) throws InterruptedException {
        Dialog login = sheet(activity, "one");
        ((EditText) login.findViewById(R.id.edt_number_input_number_fragment)).setText(phone);
        login.findViewById(R.id.btn_continue_number_input_number_fragment).performClick();
    }

    private static void enterOtp(Dialog otpSheet, String otp) {
        ((EditText) otpSheet.findViewById(R.id.bbet_verify_otp_sheet)).setText(otp);
        otpSheet.findViewById(R.id.btn_continue_verify_otp).performClick();
    }

    /**
     * Skips the non-digits before the first digit, keeps the six digits that start there and drops
     * the rest, so "Your code 482913 expires" gives "482913"; if the first digit does not start a
     * six-digit run, nothing matches and the whole message comes back unchanged.
     */
    private static String otpIn(String sms) {
        return sms.replaceAll("\\D*(\\d{6}).*", "$1");
    }

    /** Types the PIN on the number keyboard of a PIN sheet. */
    public static void enterPin(Dialog dialog, String pin) {
        // The ten key ids are indexed by digit, so digit - '0' maps '0' to '9' onto 0 to 9; any
        // other character gives an index outside the array and throws.
        int[] keys = {R.id.ctv_number_keyboard_key_0, R.id.ctv_number_keyboard_key_1, R.id.ctv_number_keyboard_key_2,
                R.id.ctv_number_keyboard_key_3, R.id.ctv_number_keyboard_key_4, R.id.ctv_number_keyboard_key_5,
                R.id.ctv_number_keyboard_key_6, R.id.ctv_number_keyboard_key_7, R.id.ctv_number_keyboard_key_8,
                R.id.ctv_number_keyboard_key_9};
        for (char digit : pin.toCharArray())
            dialog.findViewById(keys[digit - '0']).performClick();
        // One idle after the last key lets the sheet react to the full PIN before the caller
        // checks the outcome.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Requires both visibility and the exact text, so a hidden error view that still holds old
     * text does not count.
     */
    private static void awaitText(TextView view, String text) throws InterruptedException {
        idleUntil(() -> view.getVisibility() == View.VISIBLE && text.equals(view.getText().toString()));
    }

    /** The Firebase sync that the login flow opens (for result 1031) hands on to Home. */
    private static void syncAndReachHome(FragmentActivity flow) throws InterruptedException {
        // The sync activity is built from its recorded intent and left to finish; its result code
        // and data are then passed to the login flow by hand, after which Home has to be started.
        Intent syncIntent = awaitStarted(FireBaseSyncActivity.class);
        Activity sync = Robolectric.buildActivity(FireBaseSyncActivity.class, syncIntent).setup().get();
        idleUntil(sync::isFinishing);
        shadowOf(flow).receiveResult(syncIntent, shadowOf(sync).getResultCode(), shadowOf(sync).getResultIntent());
        awaitStarted(HomeActivity.class);
    }

    @Test
    public void newNumberRegistersWithOtpAgeAndPin() throws Exception {
        FragmentActivity flow = openLoginSheet();
        enterNumber(flow, "085711112222");

        Dialog otpSheet = sheet(flow, "two");
        // A non-null message shows that entering the number made the Backend send an OTP.
        String firstSms = Backend.lastSms("085711112222");
        assertNotNull(firstSms);
        // The SMS fills the boxes; a wrong code typed over it is refused.
        TextView otpInput = otpSheet.findViewById(R.id.bbet_verify_otp_sheet);
        // Waits until the code from the SMS appears in the field on its own, before anything is
        // typed.
        idleUntil(() -> otpIn(firstSms).equals(otpInput.getText().toString()));
        // Picks a code that cannot match: "000000", or "111111" when the real code is "000000".
        enterOtp(otpSheet, "000000".equals(otpIn(firstSms)) ? "111111" : "000000");
        awaitText(otpSheet.findViewById(R.id.ctv_verify_otp_error), "The verification code is wrong or has expired.");

        // Resend: the first code is spent, the new one's SMS fills the boxes and is accepted.
        otpSheet.findViewById(R.id.ctv_verify_otp_resend).performClick();
        // Waits for a message that differs from the first, so the code read next is the resent
        // one.
        idleUntil(() -> !firstSms.equals(Backend.lastSms("085711112222")));
        idleUntil(() -> otpIn(Backend.lastSms("085711112222")).equals(otpInput.getText().toString()));
        // Nothing is typed here; continue submits the resent code that the SMS filled in.
        otpSheet.findViewById(R.id.btn_continue_verify_otp).performClick();

        Dialog prepare = sheet(flow, "three");
        PrepareUserFragment prepareUser = (PrepareUserFragment) flow.getSupportFragmentManager().findFragmentByTag("three");
        assertEquals("Personal use", ((TextView) ((android.view.ViewGroup) prepare.findViewById(R.id.ll_rentebex_question_container)).getChildAt(0)).getText());
        // The results go straight to the fragment under request codes 1004 and 111; the age range
        // arrives as a quoted string and is read back later without the quotes.
        prepareUser.onActivityResult(1004, Activity.RESULT_OK, new Intent().putExtra("selected_item", "\"25 - 34\""));
        // The continue button is already enabled once the age range alone is set.
        assertTrue(prepare.findViewById(R.id.btn_continue_prepare_user_fragment).isEnabled());
        prepareUser.onActivityResult(111, Activity.RESULT_OK, new Intent().putExtra("authAccount", "sari@example.com"));

        Dialog pin = sheet(flow, "four");
        TextView error = pin.findViewById(R.id.ctv_confirm_pin_error);
        // Two different entries leave the mismatch message showing; the following matching pair is
        // accepted.
        enterPin(pin, "111111");
        enterPin(pin, "222222");
        assertEquals(flow.getString(R.string.confirm_pin_mismatch), error.getText().toString());
        enterPin(pin, "654321");
        enterPin(pin, "654321");

        syncAndReachHome(flow);
        assertEquals("085711112222", AppPreferences.getUserData().getUserPhone());
        assertEquals("25 - 34", AppPreferences.getUserData().getAgeRange());
        // Besides the phone and age range, finishing registration leaves a docket stored.
        assertNotNull(AppPreferences.getDocket());
    }

    @Test
    public void knownNumberOnANewDeviceReadsTheOtpBySmsThenChecksThePin() throws Exception {
        FragmentActivity flow = openLoginSheet();
        // The number is typed with dashes, while its SMS and Firebase uid are later found under
        // the plain digits.
        enterNumber(flow, "0812-3456-7890");

        // The new-device sheet starts the SMS retriever, which hands the OTP on to the OTP sheet.
        Dialog info = sheet(flow, "five");
        info.findViewById(R.id.btn_continue_login_info_fragment).performClick();
        // The tag alone is not enough here, so the wait also requires the fragment under "two" to
        // be the OTP sheet.
        idleUntil(() -> flow.getSupportFragmentManager().findFragmentByTag("two") instanceof com.rentebex.view.dialog.VerifyOtpFragment);
        Dialog otpSheet = sheet(flow, "two");
        EditText code = otpSheet.findViewById(R.id.bbet_verify_otp_sheet);
        idleUntil(() -> otpIn(Backend.lastSms("081234567890")).equals(code.getText().toString()));
        // Continue submits the code that the SMS retriever filled in.
        otpSheet.findViewById(R.id.btn_continue_verify_otp).performClick();

        Dialog pin = sheet(flow, "four");
        enterPin(pin, "999999");
        awaitText(pin.findViewById(R.id.ctv_confirm_pin_error), "Incorrect PIN. Please try again.");
        // No user data is stored until a PIN is accepted.
        assertNull(AppPreferences.getUserData());
        enterPin(pin, "123456");

        syncAndReachHome(flow);
        assertEquals("Budi Santoso", AppPreferences.getUserData().getUserName());
        // The Firebase user's uid is the phone number in its plain-digit form.
        assertEquals("081234567890", com.google.firebase.auth.FirebaseAuth.getInstance().getCurrentUser().getUid());
    }

    @Test
    public void forgottenPinIsResetAfterAnOtp() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginFlowActivity.class);
        // Starting the flow with this account-info extra opens a first sheet that has the
        // forgotten-PIN link, so number entry is skipped.
        intent.putExtra("user_account_info", "{\"status\":2001,\"phoneNumber\":\"081234567890\"}");
        FragmentActivity flow = Robolectric.buildActivity(LoginFlowActivity.class, intent).setup().get();
        sheet(flow, "one").findViewById(R.id.ctv_confirm_pin_forgot).performClick();

        Dialog otpSheet = sheet(flow, "two");
        // The OTP sheet can be showing before its message exists, so the test waits for the
        // message.
        idleUntil(() -> Backend.lastSms("081234567890") != null);
        enterOtp(otpSheet, otpIn(Backend.lastSms("081234567890")));

        Dialog pin = sheet(flow, "four");
        enterPin(pin, "246810");
        enterPin(pin, "246810");
        syncAndReachHome(flow);
        assertEquals("081234567890", AppPreferences.getUserData().getUserPhone());
    }

    @Test
    public void googleAccountJoinsItsNumberThroughAnOtpThenSignsInWithThePin() throws Exception {
        // the member used this phone before and logged out
        signIn("081234567890");
        // Clearing preferences leaves the account known to the Backend but nothing signed in on
        // the device.
        AppPreferences.clearAll();
        // Two rounds with the same Google account: the first joins it to a number, the second
        // finds it already joined.
        for (int time = 1; time <= 2; time++) {
            // The account is chosen again before each round's button press.
            Auth.chooseAccount(new GoogleSignInAccount("google-token-budi", "budi@gmail.com", "Budi Santoso", "Budi", "Santoso"));
            Landing landing = Robolectric.buildActivity(Landing.class).setup().get();
            landing.findViewById(R.id.btn_login_google_landing).performClick();
            // LoginFlowActivity is built first, so it exists to receive the Google screen's
            // result.
            FragmentActivity flow = Robolectric.buildActivity(LoginFlowActivity.class, awaitStarted(LoginFlowActivity.class)).setup().get();
            Intent google = awaitStarted(LoginViaGoogleActivity.class);
            Activity googleScreen = Robolectric.buildActivity(LoginViaGoogleActivity.class, google).setup().get();
            // The Google screen gets RESULT_OK for the intent it started for result, and its own
            // result is then passed to the flow as the result of the Google intent.
            shadowOf(googleScreen).receiveResult(shadowOf(googleScreen).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
            shadowOf(flow).receiveResult(google, shadowOf(googleScreen).getResultCode(), shadowOf(googleScreen).getResultIntent());

            if (time == 1) {
                // a Google account the service doesn't know: its number, then an OTP to that number joins them
                enterNumber(flow, "081234567890");
                enterOtp(sheet(flow, "two"), otpIn(Backend.lastSms("081234567890")));
                enterPin(sheet(flow, "four"), "123456");
            } else {
                // In the second round the first sheet shown is already the PIN sheet, so neither a
                // number nor an OTP is asked for.
                enterPin(sheet(flow, "one"), "123456");
            }
            syncAndReachHome(flow);
            assertEquals("Budi Santoso", AppPreferences.getUserData().getUserName());
            // Clearing again makes the next round start signed out.
            AppPreferences.clearAll();
        }
    }

    @Test
    public void facebookAccountReadsItsProfileThenJoinsItsNumber() throws Exception {
        signIn("081234567890");
        AppPreferences.clearAll();
        // The access token and the profile JSON with name and email are set before the Facebook
        // button is pressed.
        LoginManager.chooseAccount(new AccessToken("facebook-token-budi"),
                new org.json.JSONObject().put("name", "Budi Santoso").put("email", "budi@facebook.example"));
        Landing landing = Robolectric.buildActivity(Landing.class).setup().get();
        landing.findViewById(R.id.btn_login_facebook_landing).performClick();
        FragmentActivity flow = Robolectric.buildActivity(LoginFlowActivity.class, awaitStarted(LoginFlowActivity.class)).setup().get();

        enterNumber(flow, "081234567890");
        enterOtp(sheet(flow, "two"), otpIn(Backend.lastSms("081234567890")));
        enterPin(sheet(flow, "four"), "123456");
        syncAndReachHome(flow);
        assertEquals("Budi Santoso", AppPreferences.getUserData().getUserName());
    }
}
