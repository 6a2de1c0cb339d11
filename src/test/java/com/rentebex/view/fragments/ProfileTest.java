/*
 * Exercises the Profile tab and SettingActivity for a signed-in member over the backend started in
 * setUp. Each test launches Home, reaches settings through the Profile tab with openSettings, and
 * drives InputDialog sheets through inputDialog and enter. Results are checked on screen, in
 * AppPreferences, and through Backend and Engagement counters. The tests cover name and e-mail
 * edits with mailed verification, the wallet card after a paid top-up, switching the language, and
 * deleting the account with an OTP.
 */
package com.rentebex.view.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.rentebex.Landing;
import com.rentebex.R;
import com.rentebex.enums.VerificationType;
import com.rentebex.utils.AppPreferences;
import com.rentebex.view.activity.HomeActivity;
import com.rentebex.view.activity.payment.CheckoutTest;
import com.rentebex.view.activity.user.SettingActivity;
import com.rentebex.view.activity.user.VerificationEmailSentActivity;
import com.rentebex.view.activity.user.VerifyOTPActivity;
import com.rentebex.view.widgets.dialog.InputDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;
import backend.Engagement;

import static com.rentebex.TestSupport.find;
import static com.rentebex.TestSupport.forgetLastTap;
import static com.rentebex.TestSupport.idleUntil;
import static com.rentebex.TestSupport.launchHome;
import static com.rentebex.TestSupport.awaitStarted;
import static com.rentebex.TestSupport.nextStarted;
import static com.rentebex.TestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The Profile tab and the settings it opens: the account as the stand-in holds it, the wallet card
 * and recent purchases of a member who has topped up, name and e-mail
 * changes (a new e-mail is verified by a mailed link), the language, and deleting the account.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * Every test starts from a fresh backend with this number signed in.
     */
    @Before
    public void setUp() throws Exception {
        Backend.start();
        signIn("081234567890");
        forgetLastTap();
    }

    /** Home → Profile tab → "Setting" → SettingActivity. */
    private static FragmentActivity openSettings(HomeActivity home) throws InterruptedException {
        ((BottomNavigationView) home.findViewById(R.id.bnv_home)).setSelectedItemId(R.id.action_item_profile);
        // The setting label is polled until it exists and has a click listener, since the tab's
        // views attach after the selection.
        idleUntil(() -> home.findViewById(R.id.tv_setting_profile) != null && home.findViewById(R.id.tv_setting_profile).hasOnClickListeners());
        home.findViewById(R.id.tv_setting_profile).performClick();
        // The settings screen is built from the intent Home started.
        return Robolectric.buildActivity(SettingActivity.class, awaitStarted(SettingActivity.class)).setup().get();
    }

    /**
     * Finds the input sheet that the settings fragment shows as a child fragment tagged with
     * InputDialog's simple name, waits for it to be added, and returns its Dialog. The container
     * fragment is looked up once, before the wait, so it must already be attached.
     */
    private static Dialog inputDialog(FragmentActivity settings) throws InterruptedException {
        Fragment fragment = settings.getSupportFragmentManager().findFragmentById(R.id.frm_fragment_container);
        idleUntil(() -> fragment.getChildFragmentManager().findFragmentByTag(InputDialog.class.getSimpleName()) != null);
        return ((DialogFragment) fragment.getChildFragmentManager().findFragmentByTag(InputDialog.class.getSimpleName())).getDialog();
    }

    /**
     * Types into the sheet's field and presses its agree button; every sheet here is answered this
     * way.
     */
    private static void enter(Dialog dialog, String text) {
        ((EditText) dialog.findViewById(R.id.et_plan_status_input)).setText(text);
        dialog.findViewById(R.id.tv_plan_status_button_agree).performClick();
    }

    /**
     * Reads a view's current text; the id must belong to a TextView in that activity.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void profileShowsTheAccountAndSettingsChangeNameAndEmail() throws Exception {
        HomeActivity home = launchHome(null).get();
        FragmentActivity settings = openSettings(home);
        // The account details on Profile come from the backend's record of the member.
        assertEquals("Budi Santoso", text(home, R.id.tv_user_name_profile));
        assertEquals("081234567890 \u2022 budi@example.com", text(home, R.id.tv_user_number_and_email_profile));
        assertEquals("budi@example.com", text(settings, R.id.tv_email_value_screen_settings));
        // The stored e-mail is already verified, so the verify row is hidden.
        assertEquals(View.GONE, settings.findViewById(R.id.ll_verify_email_screen_settings).getVisibility());

        settings.findViewById(R.id.ll_name_screen_settings).performClick();
        enter(inputDialog(settings), "Budi Setiawan");
        // The label is polled because the rename is saved asynchronously; the stored user data is
        // checked only after it changes.
        idleUntil(() -> "Budi Setiawan".equals(text(settings, R.id.tv_name_value_screen_settings)));
        assertEquals("Budi Setiawan", AppPreferences.getUserData().getUserName());

        // An address that is not one gets the code's message; a valid one is saved and verified by mail.
        settings.findViewById(R.id.ll_email_screen_settings).performClick();
        Dialog email = inputDialog(settings);
        // An address without a domain ending is refused.
        enter(email, "budi@example");
        // The error is asserted with no wait, so the check runs within the button's click.
        assertEquals("Invalid email address", ((TextView) email.findViewById(R.id.tv_plan_status_input_error)).getText().toString());
        // The same sheet stays open after the error and takes the valid address.
        enter(email, "budi.setiawan@example.com");
        Intent sent = awaitStarted(VerificationEmailSentActivity.class);
        // The sent screen receives the new address under "emailVerification".
        assertEquals("budi.setiawan@example.com", sent.getStringExtra("emailVerification"));
        // Engagement counts one verification mail for this number.
        assertEquals(1, Engagement.verificationMailsSent("081234567890"));
        // The new address is unverified, so the verify row now shows.
        assertEquals(View.VISIBLE, settings.findViewById(R.id.ll_verify_email_screen_settings).getVisibility());

        settings.findViewById(R.id.ll_verify_email_screen_settings).performClick();
        // Tapping the verify row opens the sent screen again and sends a second mail.
        Activity again = Robolectric.buildActivity(VerificationEmailSentActivity.class, awaitStarted(VerificationEmailSentActivity.class)).setup().get();
        assertTrue(text(again, R.id.ctv_verification_email_sent_text).contains("budi.setiawan@example.com"));
        assertEquals(2, Engagement.verificationMailsSent("081234567890"));
    }

    @Test
    public void aMemberWhoToppedUpSeesTheWalletCardAndRecentPurchasesOnProfile() throws Exception {
        HomeActivity home = launchHome(null).get();
        // A wallet order first gives the member a recent purchase for the Profile history card.
        CheckoutTest.walletOrder(home);
        // A first top-up, paid at the bank: the member's user data now tells of it and the app marks the member acquired.
        ((BottomNavigationView) home.findViewById(R.id.bnv_home)).setSelectedItemId(R.id.action_item_ayosaldo);
        // The top-up amount sheet is opened from the wallet tab.
        DialogFragment amount = TopUpTest.fromWalletTab(home);
        ((com.rentebex.view.widgets.CustomInputText) amount.getView().findViewById(R.id.cit_amount_top_up_dialog)).getEditText().setText("100000");
        CheckoutTest.tapChannel(TopUpTest.checkout(home, amount), "BCA Virtual Account");
        // The order id is stored once checkout has created the order; marking it paid then leads
        // to the member being marked acquired.
        idleUntil(() -> !AppPreferences.getLastOrderId().isEmpty());
        Backend.markPaid(AppPreferences.getLastOrderId());
        idleUntil(() -> AppPreferences.getUserDefault().getIsAcquired());

        ((BottomNavigationView) home.findViewById(R.id.bnv_home)).setSelectedItemId(R.id.action_item_profile);
        View history = home.findViewById(R.id.card_history_view_profile);
        // The history card is looked up before the tab is shown, so its null check is part of the
        // poll; "10.000" is text the card must show.
        idleUntil(() -> history != null && history.isShown() && find(history, "10.000") != null);
        // The wallet card is a sibling of the history card under the same parent.
        View card = ((View) history.getParent()).findViewById(R.id.card_ekyc_info_continer);
        assertTrue(card.isShown());
        // The expected message puts the top-up-with-KYC figure from ExtraData, formatted by the
        // app's currency formatter, into the upgrade string.
        assertEquals(String.format(home.getString(R.string.upgrade_ayosaldo_message), com.rentebex.utils.AyoUtils.formatCurrency(
                AppPreferences.getBaseExtraData().getExtraData().getEKYCModuleStaus().getTopupWithKYC())),
                ((TextView) card.findViewById(R.id.ctv_upgrade_ayosaldo_message)).getText().toString());
    }

    @Test
    public void theLanguageSwitchesTheScreensToBahasaAndTellsTheServer() throws Exception {
        FragmentActivity settings = openSettings(launchHome(null).get());
        // A fresh member sees English.
        assertEquals("English", text(settings, R.id.tv_language_value_screen_settings));
        settings.findViewById(R.id.ll_language_screen_settings).performClick();
        // Tapping the row restarts Home, after which the stored language becomes "in".
        Intent restarted = awaitStarted(HomeActivity.class);
        idleUntil(() -> "in".equals(AppPreferences.getUserData().getUserLanguage()));

        // The restarted Home and the settings it opens both show Indonesian strings.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, restarted).setup().get();
        FragmentActivity bahasa = openSettings(home);
        assertEquals("Profil", text(home, R.id.ctv_title_toolbar_home_activity_fragments));
        assertEquals("Bahasa Indonesia", text(bahasa, R.id.tv_language_value_screen_settings));
        assertEquals("Hapus akun", ((TextView) ((android.view.ViewGroup) bahasa.findViewById(R.id.ll_delete_account_screen_settings)).getChildAt(0)).getText().toString());
    }

    @Test
    public void deletingTheAccountAsksForAnOtpThenLogsOutAndTheNumberIsNew() throws Exception {
        FragmentActivity settings = openSettings(launchHome(null).get());
        settings.findViewById(R.id.ll_delete_account_screen_settings).performClick();
        // The delete sheet is confirmed with its agree button and no typed text.
        inputDialog(settings).findViewById(R.id.tv_plan_status_button_agree).performClick();

        Intent verify = awaitStarted(VerifyOTPActivity.class);
        // The OTP screen learns its purpose from the VerificationType extra, keyed by the enum's
        // simple name.
        assertEquals(VerificationType.DELETE_ACCOUNT, verify.getSerializableExtra(VerificationType.class.getSimpleName()));
        Activity otpScreen = Robolectric.buildActivity(VerifyOTPActivity.class, verify).setup().get();
        // Keeps the first six-digit run of the last SMS; for example "Code 123456 expires" becomes
        // "123456".
        String otp = Backend.lastSms("081234567890").replaceAll("\\D*(\\d{6}).*", "$1");
        ((EditText) otpScreen.findViewById(R.id.bbet_verify_otp)).setText(otp.equals("000000") ? "111111" : "000000");
        otpScreen.findViewById(R.id.btn_action_positive_verify_otp).performClick();
        // The wrong code leaves the screen open with this message.
        idleUntil(() -> "The verification code is wrong or has expired.".equals(text(otpScreen, R.id.error_verify_otp)));

        ((EditText) otpScreen.findViewById(R.id.bbet_verify_otp)).setText(otp);
        otpScreen.findViewById(R.id.btn_action_positive_verify_otp).performClick();
        // The right code logs out to Landing with "Logout" as its source and clears the stored
        // user data.
        assertEquals("Logout", awaitStarted(Landing.class).getStringExtra("landing_source"));
        assertNull(AppPreferences.getUserData());

        // The number signs up again as a new one: a new OTP, and its sheet comes before any PIN.
        String deleteSms = Backend.lastSms("081234567890");
        Robolectric.buildActivity(Landing.class).setup().get().findViewById(R.id.btn_login_phone_landing).performClick();
        FragmentActivity flow = Robolectric.buildActivity(com.rentebex.view.LoginFlowActivity.class,
                awaitStarted(com.rentebex.view.LoginFlowActivity.class)).setup().get();
        // The number sheet is the fragment tagged "one".
        idleUntil(() -> flow.getSupportFragmentManager().findFragmentByTag("one") != null);
        Dialog login = ((DialogFragment) flow.getSupportFragmentManager().findFragmentByTag("one")).getDialog();
        ((EditText) login.findViewById(R.id.edt_number_input_number_fragment)).setText("081234567890");
        login.findViewById(R.id.btn_continue_number_input_number_fragment).performClick();
        // The next sheet, tagged "two", must be the OTP sheet, which shows the number is treated
        // as new before any PIN is asked.
        idleUntil(() -> flow.getSupportFragmentManager().findFragmentByTag("two") != null);
        assertTrue(flow.getSupportFragmentManager().findFragmentByTag("two") instanceof com.rentebex.view.dialog.VerifyOtpFragment);
        // A different last SMS shows that a fresh OTP was sent.
        assertNotEquals(deleteSms, Backend.lastSms("081234567890"));
    }
}
