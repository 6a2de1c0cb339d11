/*
 * Robolectric tests drive session handling through real screens, each starting from a running
 * Backend, a lifecycle tracker and a signed-in number. No screen opens by itself: each test builds
 * the next activity from the intent the previous one started, fetched with awaitStarted or
 * nextStarted, so the order of the build calls follows the app's navigation. Shared state lives in
 * AppPreferences and Backend, and the tests read it to check the session's outcome. awaitDialog
 * and startedLogins are the two helpers the tests share.
 */
package com.rentebex.view.activity.session;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.net.Uri;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.rentebex.Landing;
import com.rentebex.R;
import com.rentebex.Splash;
import com.rentebex.enums.DialogType;
import com.rentebex.utils.AppPreferences;
import com.rentebex.view.LoginFlowActivity;
import com.rentebex.view.activity.DialogActivity;
import com.rentebex.view.activity.HomeActivity;
import com.rentebex.view.activity.user.SettingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import backend.Backend;

import static com.rentebex.TestSupport.attachLifecycleTracker;
import static com.rentebex.TestSupport.awaitStarted;
import static com.rentebex.TestSupport.idleUntil;
import static com.rentebex.TestSupport.nextStarted;
import static com.rentebex.TestSupport.noScreenStarted;
import static com.rentebex.TestSupport.signIn;
import static com.rentebex.view.SignInTest.enterPin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A signed-in member's session against the backend stand-in: its time-out asks for the PIN again
 * and then replays the link Home was opened with; a login the backend no longer accepts ends on the
 * logged-out screen; logging out from Settings returns to Landing.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {

    @Before
    public void setUp() throws Exception {
        Backend.start();
        attachLifecycleTracker();
        signIn("081234567890");
    }

    /**
     * A DialogFragment is found by its tag before its Dialog is built, so the wait covers both
     * steps. Only the activity's own fragment manager is searched, not any child managers.
     */
    private static Dialog awaitDialog(FragmentActivity activity, String tag) throws InterruptedException {
        idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null
                && ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog() != null);
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    @Test
    public void timedOutSessionAsksForThePinThenReplaysTheLink() throws Exception {
        // Setting the time-out a second in the past means the session has already expired when
        // Home starts.
        AppPreferences.setSessionTimeOutTime(System.currentTimeMillis() - 1000);
        Robolectric.buildActivity(Splash.class, new Intent(Intent.ACTION_VIEW, Uri.parse("rentebex://history"))).setup();
        // Home is built from the intent Splash started, so the history link travels with it.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, nextStarted()).setup().get();

        // This intent is kept because it is also the request that Home's result is matched
        // against.
        Intent verify = awaitStarted(LoginFlowActivity.class);
        assertTrue(AppPreferences.isApiBlockedBySessionTimeout());
        // the requests it needs still go out while the others are held back
        FragmentActivity flow = Robolectric.buildActivity(LoginFlowActivity.class, verify).setup().get();
        // "one" is the tag of the login flow's dialog, which in this state asks for the PIN.
        enterPin(awaitDialog(flow, "one"), "123456");
        // The block is checked only once the flow is finishing, after the PIN has been accepted.
        idleUntil(flow::isFinishing);
        assertFalse(AppPreferences.isApiBlockedBySessionTimeout());

        // The flow's result is handed back to Home under its original request; Home then replays
        // the link and selects the history tab.
        shadowOf(home).receiveResult(verify, shadowOf(flow).getResultCode(), shadowOf(flow).getResultIntent());
        BottomNavigationView tabs = home.findViewById(R.id.bnv_home);
        idleUntil(() -> tabs.getSelectedItemId() == R.id.action_item_history);
    }

    @Test
    public void aSessionEndedInTheBackgroundAsksForThePinOnceOnReturn() throws Exception {
        // Home alone is open, as in a new process.
        noScreenStarted();
        // No intent and no Splash: Home is the first screen, as after a process restart.
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // The session ends in the background; back at Home, the PIN is asked for once, however
        // many parts of the app hear of the return.
        home.pause().stop();
        // The second of idling lets the work posted by the stop run before the session is made to
        // expire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AppPreferences.setSessionTimeOutTime(System.currentTimeMillis() - 1000);
        // The queue of started intents is drained so startedLogins counts only what the return
        // starts.
        while (nextStarted() != null) { }
        home.restart().resume();
        // Both restart and resume report the return, yet exactly one login is expected.
        assertEquals(1, startedLogins());

        // In the background again, a screen opened from a notification goes on with the running app
        // and asks for it too.
        home.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // SettingActivity opens while Home is in the background; the count stays 1, so the login
        // already started covers it too.
        Robolectric.buildActivity(SettingActivity.class).setup();
        assertEquals(1, startedLogins());
    }

    /**
     * Consumes every queued started intent and counts those whose component is LoginFlowActivity.
     * Other intents are discarded, and an empty queue gives 0.
     */
    private static int startedLogins() {
        int logins = 0;
        for (Intent next = nextStarted(); next != null; next = nextStarted())
            if (LoginFlowActivity.class.getName().equals(next.getComponent().getClassName()))
                logins++;
        return logins;
    }

    @Test
    public void revokedLoginEndsOnTheLoggedOutScreenFromWhichTheSameNumberOrAnotherSignsIn() throws Exception {
        // With the tokens revoked, every request Home makes at start-up is refused.
        Backend.revokeTokens("081234567890");
        Robolectric.buildActivity(Splash.class).setup();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, nextStarted()).setup().get();

        // Home's start-up requests are refused: the app logs out and says so
        Intent dialog = awaitStarted(DialogActivity.class);
        // The user data is already cleared by the time the dialog screen is started.
        assertNull(AppPreferences.getUserData());
        FragmentActivity dialogActivity = Robolectric.buildActivity(DialogActivity.class, dialog).setup().get();
        // The dialog is tagged with DialogActivity's simple name; tapping its agree button leads
        // on to the logged-out screen.
        awaitDialog(dialogActivity, DialogActivity.class.getSimpleName()).findViewById(R.id.tv_plan_status_button_agree).performClick();

        Intent loggedOut = awaitStarted(UserLoggedOutActivity.class);
        // The number comes through in the intent, so the screen can offer to sign the same number
        // in again.
        assertEquals("081234567890", loggedOut.getStringExtra("user_phone_number"));
        // "Use another number" opens the phone login
        Robolectric.buildActivity(UserLoggedOutActivity.class, loggedOut).setup().get().findViewById(R.id.ctv_switch_account).performClick();
        Robolectric.buildActivity(Landing.class, awaitStarted(Landing.class)).setup();
        Dialog login = awaitDialog(Robolectric.buildActivity(LoginFlowActivity.class, awaitStarted(LoginFlowActivity.class)).setup().get(), "one");
        // The number input shows that the flow opened on the phone-number step, not on the PIN.
        assertNotNull(login.findViewById(R.id.edt_number_input_number_fragment));

        // A second logged-out screen is built from the same intent to test its other button.
        Activity loggedOutScreen = Robolectric.buildActivity(UserLoggedOutActivity.class, loggedOut).setup().get();
        loggedOutScreen.findViewById(R.id.btn_login).performClick();

        // the account is verified again and the login flow opens at its PIN
        Intent landing = awaitStarted(Landing.class);
        Robolectric.buildActivity(Landing.class, landing).setup();
        FragmentActivity flow = Robolectric.buildActivity(LoginFlowActivity.class, awaitStarted(LoginFlowActivity.class)).setup().get();
        enterPin(awaitDialog(flow, "one"), "123456");
        // Sign-in counts as complete only once both the user data and the docket are stored.
        idleUntil(() -> AppPreferences.getUserData() != null && AppPreferences.getDocket() != null);
    }

    @Test
    public void logoutFromSettingsReturnsToLandingWhereMaintenanceIsAnnounced() throws Exception {
        // SettingActivity is built directly, relying on the sign-in done in setUp.
        FragmentActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.ll_logout_screen_settings).performClick();
        // Idling lets the confirmation dialog appear.
        shadowOf(Looper.getMainLooper()).idle();
        // The confirmation sits in a child fragment manager, so each fragment's child manager is
        // searched for "InputDialog".
        for (Fragment fragment : settings.getSupportFragmentManager().getFragments()) {
            DialogFragment confirm = (DialogFragment) fragment.getChildFragmentManager().findFragmentByTag("InputDialog");
            if (confirm != null)
                confirm.getDialog().findViewById(R.id.tv_plan_status_button_agree).performClick();
        }
        Intent landing = awaitStarted(Landing.class);
        assertNull(AppPreferences.getUserData());

        // the service is down for maintenance: the logged-out user who tries to log in is told so
        Backend.setMaintenance("Back at 06:00");
        // Landing is built only after maintenance is switched on, so the login attempt made from
        // it meets the maintenance state.
        Landing landingScreen = Robolectric.buildActivity(Landing.class, landing).setup().get();
        landingScreen.findViewById(R.id.btn_login_phone_landing).performClick();
        FragmentActivity flow = Robolectric.buildActivity(LoginFlowActivity.class, awaitStarted(LoginFlowActivity.class)).setup().get();
        Dialog login = awaitDialog(flow, "one");
        ((EditText) login.findViewById(R.id.edt_number_input_number_fragment)).setText("081234567890");
        login.findViewById(R.id.btn_continue_number_input_number_fragment).performClick();
        Intent maintenance = awaitStarted(DialogActivity.class);
        // The dialog type is stored under the extra named after DialogType's simple class name.
        assertEquals(DialogType.MAINTENANCE, maintenance.getSerializableExtra(DialogType.class.getSimpleName()));
        assertEquals("Back at 06:00", maintenance.getStringExtra("dialog_message"));
    }
}
