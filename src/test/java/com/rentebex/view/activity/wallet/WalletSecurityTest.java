/*
 * Walks the wallet passcode through Settings: set up with a mismatch and then a match, turned off
 * with a wrong and then the right passcode, and changed after an OTP. It ends by checking that the
 * old passcode is refused. open takes the next started intent of a given type, builds that
 * activity and keeps the intent in launched. back waits for the screen to finish and returns its
 * result to the opener against that intent, so each back must follow the open of the screen it
 * closes. type and awaitMessage advance the pad's animations on every poll.
 */
package com.rentebex.view.activity.wallet;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.rentebex.R;
import com.rentebex.enums.WalletPassCodeState;
import com.rentebex.utils.AppPreferences;
import com.rentebex.view.activity.HomeActivity;
import com.rentebex.view.activity.user.SettingActivity;
import com.rentebex.view.activity.user.VerifyOTPActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

import static com.rentebex.TestSupport.idleUntil;
import static com.rentebex.TestSupport.nextStarted;
import static com.rentebex.TestSupport.openHome;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The wallet passcode from Profile's settings: set up (create and confirm), turned off with the
 * passcode, and changed after the OTP sent by SMS is confirmed; once it is on, a wallet payment asks
 * for the PIN.
 */
@RunWith(RobolectricTestRunner.class)
public class WalletSecurityTest {

    private static final String PHONE = "081234567890";

    @Before
    public void setUp() throws Exception {
        Backend.start();
    }

    /** Types on the pad of the screen's current passcode fragment (drawn meanwhile, which runs its animations). */
    private static void type(FragmentActivity activity, String passcode) throws InterruptedException {
        // Indexed by digit value, so digit - '0' picks the key. A passcode must hold only 0 to 9,
        // or the index falls out of range.
        int[] keys = {R.id.ctv_number_keyboard_key_0, R.id.ctv_number_keyboard_key_1, R.id.ctv_number_keyboard_key_2,
                R.id.ctv_number_keyboard_key_3, R.id.ctv_number_keyboard_key_4, R.id.ctv_number_keyboard_key_5,
                R.id.ctv_number_keyboard_key_6, R.id.ctv_number_keyboard_key_7, R.id.ctv_number_keyboard_key_8,
                R.id.ctv_number_keyboard_key_9};
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        // Waits at least 300 ms of wall time and until exactly one fragment with a view is
        // present, so the keys go to the pad now on screen rather than the one it replaced.
        long settled = System.currentTimeMillis() + 300;
        idleUntil(() -> draw(activity.getWindow().getDecorView(), canvas) && System.currentTimeMillis() > settled
                && activity.getSupportFragmentManager().getFragments().size() == 1
                && activity.getSupportFragmentManager().getFragments().get(0).getView() != null);
        View pad = activity.getSupportFragmentManager().getFragments().get(0).getView();
        for (char digit : passcode.toCharArray())
            pad.findViewById(keys[digit - '0']).performClick();
    }

    /** Waits for the pad's message; the pad is drawn meanwhile, which runs its shake animation. */
    private static void awaitMessage(Activity activity, String text) throws InterruptedException {
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        idleUntil(() -> activity.getWindow().getDecorView().getRootView() != null
                && draw(activity.getWindow().getDecorView(), canvas) && activity.findViewById(R.id.message_security_setup) != null
                && text.equals(((TextView) activity.findViewById(R.id.message_security_setup)).getText().toString()));
    }

    /** One frame: the screen drawn at the current time, which advances its view animations. */
    private static boolean draw(View view, Canvas canvas) {
        // Only the circle layout's animation is advanced, by asking it for a transformation at the
        // current animation time. The method always returns true, so it can sit inside an && chain
        // in a poll.
        View circles = view.findViewById(R.id.circle_layout_security_setup);
        if (circles != null && circles.getAnimation() != null) {
            circles.getAnimation().getTransformation(android.view.animation.AnimationUtils.currentAnimationTimeMillis(), new android.view.animation.Transformation());
        }
        return true;
    }

    /**
     * Intent of the screen that open built last; back returns results against it.
     */
    private Intent launched;

    /** The next screen of this type that the app started (others started meanwhile are passed over). */
    private <T extends Activity> T open(Class<T> type) throws InterruptedException {
        Intent[] next = new Intent[1];
        // Each poll takes one started intent and drops it unless its class name matches the type.
        idleUntil(() -> (next[0] = nextStarted()) != null && next[0].getComponent().getClassName().equals(type.getName()));
        launched = next[0];
        return Robolectric.buildActivity(type, launched).setup().get();
    }

    /** The screen opened last finishes and its result goes back to the one that opened it. */
    private void back(Activity opener, Activity screen) throws InterruptedException {
        idleUntil(screen::isFinishing);
        shadowOf(opener).receiveResult(launched, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    @Test
    public void passcodeIsSetTurnedOffAndChangedAfterAnOtp() throws Exception {
        HomeActivity home = openHome(PHONE);
        home.findViewById(R.id.action_item_profile).performClick();
        // The settings entry exists only once the Profile tab is shown.
        idleUntil(() -> home.findViewById(R.id.tv_setting_profile) != null && home.findViewById(R.id.tv_setting_profile).isShown());
        home.findViewById(R.id.tv_setting_profile).performClick();
        SettingActivity settings = open(SettingActivity.class);

        // Set up: two passcodes that differ start again with the message, matching ones are sent.
        settings.findViewById(R.id.ll_passcode_screen_settings).performClick();
        SetUpWalletSecurityActivity setUp = open(SetUpWalletSecurityActivity.class);
        // Two different passcodes make the pad start again and show the mismatch message; two
        // matching ones are sent.
        type(setUp, "111111");
        type(setUp, "222222");
        awaitMessage(setUp, setUp.getString(R.string.error_passcode_message_wallet_security_setup));
        type(setUp, "135790");
        type(setUp, "135790");
        back(settings, setUp);
        // The stored user data now holds ENABLE, and the app starts WalletPinSecuredActivity.
        assertEquals(WalletPassCodeState.ENABLE, AppPreferences.getUserData().getPassCodeState());
        open(WalletPinSecuredActivity.class);

        // Turn it off: a wrong passcode is refused with the stand-in's message.
        settings.findViewById(R.id.ll_passcode_screen_settings).performClick();
        AuthenticatePassCodeActivity authenticate = open(AuthenticatePassCodeActivity.class);
        // The wrong passcode is refused with the backend's message, and the right one switches the
        // state to DISABLE.
        type(authenticate, "000000");
        awaitMessage(authenticate, "Incorrect passcode. Please try again.");
        type(authenticate, "135790");
        back(settings, authenticate);
        assertEquals(WalletPassCodeState.DISABLE, AppPreferences.getUserData().getPassCodeState());

        // Change it: the OTP sent by SMS is checked, then the new passcode is set with it.
        settings.findViewById(R.id.ll_change_passcode_screen_settings).performClick();
        VerifyOTPActivity verify = open(VerifyOTPActivity.class);
        EditText code = verify.findViewById(R.id.bbet_verify_otp);
        // Pulls the code out of the last SMS to the number: for "Your code is 482913. Valid" the
        // result is "482913". A message with other digits before the code does not match and is
        // left unchanged.
        String otp = Backend.lastSms(PHONE).replaceAll("\\D*(\\d{6}).*", "$1");
        // The wrong code must differ from the real one, so 111111 is typed when the OTP is 000000
        // and 000000 otherwise.
        code.setText("000000".equals(otp) ? "111111" : "000000");
        verify.findViewById(R.id.btn_action_positive_verify_otp).performClick();
        idleUntil(() -> "The verification code is wrong or has expired.".equals(((TextView) verify.findViewById(R.id.error_verify_otp)).getText().toString()));
        code.setText(otp);
        verify.findViewById(R.id.btn_action_positive_verify_otp).performClick();
        back(settings, verify);
        setUp = open(SetUpWalletSecurityActivity.class);
        // The verified OTP is handed to the set-up screen in its otp extra.
        assertEquals(otp, launched.getStringExtra("otp"));
        type(setUp, "246802");
        type(setUp, "246802");
        back(settings, setUp);
        assertEquals(WalletPassCodeState.ENABLE, AppPreferences.getUserData().getPassCodeState());

        // The old passcode no longer turns it off.
        settings.findViewById(R.id.ll_passcode_screen_settings).performClick();
        authenticate = open(AuthenticatePassCodeActivity.class);
        // The old passcode is now refused with the same message.
        type(authenticate, "135790");
        awaitMessage(authenticate, "Incorrect passcode. Please try again.");
    }
}
