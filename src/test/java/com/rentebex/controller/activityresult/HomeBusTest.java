/*
 * Drives HomeActivity with view intents: the first link goes through Splash, whose forwarded
 * intent builds Home, and each later link arrives through the controller's newIntent. Each test
 * lets fixed stretches of fake time pass, then checks the selected bottom tab, the top-up dialog
 * or the next started screen. Every built controller is kept so tearDown can close them all. No
 * backend is started; only a stored user is set up.
 */
package com.rentebex.controller.activityresult;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.Gson;
import com.rentebex.R;
import com.rentebex.TestSupport;
import com.rentebex.Splash;
import com.rentebex.TestSupport;
import com.rentebex.model.User;
import com.rentebex.utils.AppPreferences;
import com.rentebex.view.activity.HomeActivity;
import com.rentebex.view.activity.transaction.TransactionDetailActivity;
import com.rentebex.view.activity.user.SettingActivity;
import com.rentebex.view.widgets.CustomInputText;
import com.rentebex.view.widgets.dialog.TopUpDialogFragment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static com.rentebex.TestSupport.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Home result-code bus: deep links reach HomeActivity (launch through Splash, later ones through
 * onNewIntent since Home is singleTask), DeepLinkHandler turns them into result codes and
 * ActivityResultHandler hands each code to the HomeActivity handler that does the job.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeBusTest {

    /**
     * Every controller built by launchHome, in order, so tearDown closes Splash and Home alike.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        TestSupport.attachLifecycleTracker();
        // The user is stored directly rather than through signIn, so these tests need no backend.
        AppPreferences.setUserData(new Gson().fromJson(
                "{\"userPhone\":\"081234567890\",\"userId\":\"7\",\"userLanguage\":\"en\",\"walletAmount\":\"150000\"}", User.class));
    }

    /** Closing every screen ends the app the way it ends on a device: its managers are reset. */
    @After
    public void tearDown() {
        TestSupport.closeScreens(started.toArray(new ActivityController<?>[0]));
    }

    private static Intent link(String uri) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Launches the way the app does: Splash forwards the link to Home. */
    private ActivityController<HomeActivity> launchHome(String uri) {
        started.add(Robolectric.buildActivity(Splash.class, link(uri)).setup());
        Intent home = nextStarted();
        // Unlike TestSupport.launchHome, this requires the first started intent to be Home's; any
        // other screen fails the test here rather than being skipped.
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, home).setup();
        started.add(controller);
        // One second of fake time lets Home handle its launch link before the caller checks.
        idle(1000);
        return controller;
    }

    private static void drainStarted() {
        // Each call removes one intent, so the loop ends once the queue is empty.
        while (nextStarted() != null) {
            // screens Home opened on its own at start-up
        }
    }

    @Test
    public void deepLinksSelectTheirHomeTabs() {
        ActivityController<HomeActivity> controller = launchHome("rentebex://history");
        HomeActivity home = controller.get();
        BottomNavigationView tabs = home.findViewById(R.id.bnv_home);
        // The history link given to Splash selects the history tab on Home's first start.
        assertEquals(R.id.action_item_history, tabs.getSelectedItemId());

        // Top-up link: wallet tab, and a second later the amount dialog holds the link's amount.
        controller.newIntent(link("rentebex://topup?amount=50000"));
        // 100 ms is enough for the tab switch, but the amount dialog only appears after the longer
        // wait that follows.
        idle(100);
        assertEquals(R.id.action_item_ayosaldo, tabs.getSelectedItemId());
        idle(1500);
        Fragment dialog = home.getSupportFragmentManager().findFragmentByTag(TopUpDialogFragment.class.getSimpleName());
        assertNotNull("top-up amount dialog", dialog);
        EditText amount = ((CustomInputText) dialog.getView().findViewById(R.id.cit_amount_top_up_dialog)).getEditText();
        // The field may show the amount formatted, so every non-digit is stripped before
        // comparing; for example, 50.000 or 50,000 both read as 50000.
        assertEquals("50000", amount.getText().toString().replaceAll("\\D", ""));
        ((TopUpDialogFragment) dialog).dismiss();
        // The dialog is dismissed and given time to go, so it is not over Home when the following
        // links arrive.
        idle(100);

        controller.newIntent(link("rentebex://profile"));
        idle(100);
        assertEquals(R.id.action_item_profile, tabs.getSelectedItemId());

        controller.newIntent(link("rentebex://promotion"));
        idle(100);
        assertEquals(R.id.action_item_promo, tabs.getSelectedItemId());

        controller.newIntent(link("rentebex://home"));
        idle(100);
        assertEquals(R.id.action_item_home, tabs.getSelectedItemId());

        // A history link with view=transactions stays on the history tab.
        controller.newIntent(link("rentebex://history?view=transactions"));
        idle(100);
        assertEquals(R.id.action_item_history, tabs.getSelectedItemId());
    }

    @Test
    public void deepLinksOpenSettings() throws Exception {
        ActivityController<HomeActivity> controller = launchHome("rentebex://home");
        // Screens Home started on its own are removed first, so the next intent read can only come
        // from the settings link.
        drainStarted();

        controller.newIntent(link("rentebex://settings"));
        idle(100);
        Intent settings = nextStarted();
        assertNotNull(settings);
        assertEquals(SettingActivity.class.getName(), settings.getComponent().getClassName());
    }

    private static Intent waitForStarted(long timeoutMs) throws InterruptedException {
        // Polls for a started screen for up to timeoutMs of real time, running the main looper
        // before each check. It returns null if no screen starts in that time.
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = nextStarted();
            if (intent != null) {
                return intent;
            }
            Thread.sleep(20);
        }
        return null;
    }
}
