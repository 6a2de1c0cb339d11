/*
 * Changes the ExtraData the app reads through operatorSets, signs a member in, launches Home and
 * waits for Home to start AppUpdateActivity, then checks the update or maintenance page it shows.
 * Every ActivityController created goes into started, so tearDown can close it. tearDown also
 * writes back the values the tests change, because that ExtraData lives on for the next test in
 * the same process. The signed-out case instead sets maintenance on the Backend and follows the
 * number sheet to a DialogActivity.
 */
package com.rentebex.view.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.rentebex.Landing;
import com.rentebex.R;
import com.rentebex.TestSupport;
import com.rentebex.enums.DialogType;
import com.rentebex.view.LoginFlowActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import backend.Backend;

import static com.rentebex.TestSupport.idleUntil;
import static com.rentebex.TestSupport.operatorSets;
import static com.rentebex.TestSupport.launchHome;
import static com.rentebex.TestSupport.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * App update and maintenance: ExtraData in the Firebase tree sends Home to AppUpdateActivity, an
 * update page (store or skip) or the maintenance page, which a whitelisted member passes and which
 * closes when the operator ends maintenance; a logged-out user gets the maintenance dialog from the
 * backend's status 221.
 */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest {

    /**
     * Controllers created during a test, closed in tearDown; a test that closes one itself removes
     * it from here first.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        Backend.start();
        TestSupport.attachLifecycleTracker();
    }

    /** The seed's ExtraData back as it was, for the next test in this process. */
    @After
    public void tearDown() {
        // These four paths are all the tests write, so resetting them gives every test the same
        // ExtraData to start from.
        operatorSets("moduleStatus/maintenance", false);
        operatorSets("updateAvailable/skipUpdateVersion", "");
        operatorSets("updateAvailable/forceUpdateVersion", "");
        operatorSets("maintenance/whiteListData/users/0/phoneNumber", "+6281200000001");
        TestSupport.closeScreens(started.toArray(new ActivityController<?>[0]));
    }

    /** Home, reached from Splash for the signed-in member, opens the update screen. */
    private ActivityController<AppUpdateActivity> homeOpensAppUpdate() throws Exception {
        TestSupport.signIn("081234567890");
        started.add(launchHome(new Intent(Intent.ACTION_MAIN)));
        // A one-element array lets the lambda keep the matching intent, since a local captured by
        // a lambda must be effectively final.
        Intent[] next = new Intent[1];
        // Each poll consumes the next started intent, so intents for other activities are taken
        // and dropped until AppUpdateActivity's turns up.
        idleUntil(() -> (next[0] = nextStarted()) != null && next[0].getComponent() != null
                && next[0].getComponent().getClassName().equals(AppUpdateActivity.class.getName()));
        ActivityController<AppUpdateActivity> page = Robolectric.buildActivity(AppUpdateActivity.class, next[0]).setup();
        started.add(page);
        return page;
    }

    @Test
    public void skippableUpdateGoesToTheStoreOrIsSkipped() throws Exception {
        // Only the skip version is set; the force version stays empty, as tearDown leaves it.
        operatorSets("updateAvailable/skipUpdateVersion", "6.3.0");
        AppUpdateActivity page = homeOpensAppUpdate().get();
        assertEquals("New version available", ((TextView) page.findViewById(R.id.tv_title_force_update)).getText().toString());
        assertEquals(View.VISIBLE, page.findViewById(R.id.ctv_can_skip_update_available).getVisibility());

        page.findViewById(R.id.btn_update_app_force_update).performClick();
        // The store button starts a market intent for the app's package; skip still works after
        // it.
        Intent store = nextStarted();
        assertEquals(Uri.parse("market://details?id=com.rentebex"), store.getData());

        page.findViewById(R.id.ctv_can_skip_update_available).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void forcedUpdateCannotBeLeft() throws Exception {
        operatorSets("updateAvailable/forceUpdateVersion", "6.3.0");
        AppUpdateActivity page = homeOpensAppUpdate().get();
        assertEquals(View.VISIBLE, page.findViewById(R.id.btn_update_app_force_update).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.ctv_can_skip_update_available).getVisibility());
        // Back is ignored while the update is forced.
        page.onBackPressed();
        assertFalse(page.isFinishing());
    }

    @Test
    public void maintenanceHoldsTheAppUntilItEnds() throws Exception {
        operatorSets("moduleStatus/maintenance", true);
        ActivityController<AppUpdateActivity> controller = homeOpensAppUpdate();
        AppUpdateActivity page = controller.get();
        assertEquals(View.VISIBLE, page.findViewById(R.id.rl_top_parent_layout_maintenance).getVisibility());
        assertEquals("We are improving our service. Please try again later.",
                ((TextView) page.findViewById(R.id.ctv_maintenance_desc)).getText().toString());
        // Back is ignored on the maintenance page too.
        page.onBackPressed();
        assertFalse(page.isFinishing());

        // Maintenance ends; when the member comes back to the app, the page closes.
        operatorSets("moduleStatus/maintenance", false);
        // Home is taken out of started because this test destroys it itself.
        ActivityController<?> home = started.remove(0);
        home.pause().stop();
        controller.pause().stop();
        // Both screens are stopped and the main looper clock moves on 600 ms before the page is
        // resumed, so the resume sees maintenance turned off.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        controller.start().resume();
        idleUntil(page::isFinishing);
        home.destroy();
    }

    @Test
    public void whitelistedMemberPassesMaintenance() throws Exception {
        operatorSets("moduleStatus/maintenance", true);
        // The whitelist entry is written with the country code while signIn used the local form,
        // and the page is still expected to close at once.
        operatorSets("maintenance/whiteListData/users/0/phoneNumber", "+6281234567890");
        assertTrue(homeOpensAppUpdate().get().isFinishing());
    }

    @Test
    public void loggedOutUserGetsTheMaintenanceDialog() throws Exception {
        // Maintenance is set on the Backend rather than in ExtraData, so it reaches a user who is
        // not signed in.
        Backend.setMaintenance("Rentebex is down for maintenance until 06:00.");
        ActivityController<Landing> landing = Robolectric.buildActivity(Landing.class).setup();
        started.add(landing);
        landing.get().findViewById(R.id.btn_login_phone_landing).performClick();
        ActivityController<LoginFlowActivity> login = Robolectric.buildActivity(LoginFlowActivity.class, nextStarted()).setup();
        started.add(login);
        FragmentActivity flow = login.get();
        // Waits only for the fragment to exist before reading its dialog.
        idleUntil(() -> flow.getSupportFragmentManager().findFragmentByTag("one") != null);
        android.app.Dialog sheet = ((DialogFragment) flow.getSupportFragmentManager().findFragmentByTag("one")).getDialog();
        ((EditText) sheet.findViewById(R.id.edt_number_input_number_fragment)).setText("081234567890");
        sheet.findViewById(R.id.btn_continue_number_input_number_fragment).performClick();

        Intent[] next = new Intent[1];
        // The same draining wait as for the update page, this time for DialogActivity.
        idleUntil(() -> (next[0] = nextStarted()) != null && next[0].getComponent() != null
                && next[0].getComponent().getClassName().equals(DialogActivity.class.getName()));
        // The dialog type travels in the intent under DialogType's simple name.
        assertEquals(DialogType.MAINTENANCE, next[0].getSerializableExtra(DialogType.class.getSimpleName()));
        ActivityController<DialogActivity> dialog = Robolectric.buildActivity(DialogActivity.class, next[0]).setup();
        started.add(dialog);
        // DialogActivity adds its fragment under its own simple class name, and the Backend's
        // maintenance message appears in that dialog.
        DialogFragment shown = (DialogFragment) dialog.get().getSupportFragmentManager().findFragmentByTag(DialogActivity.class.getSimpleName());
        assertEquals("Rentebex is down for maintenance until 06:00.",
                ((TextView) shown.getDialog().findViewById(R.id.tv_plan_status_content_desc)).getText().toString());
    }
}
