/*
 * Runs the app's start-up screens under Robolectric with the TestSupport helpers. One test
 * recreates Home, as on a device turn, and checks that RequestManager.getInstance still hands back
 * the same object. The other follows Splash with no member stored through Landing to the login
 * flow. It then starts again with a stored member and a deep link, follows Splash to Home, and
 * polls until Home's start-up requests have put the backend's balance and name on screen.
 */
package com.rentebex;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.rentebex.controller.network.RequestManager;
import com.rentebex.model.User;
import com.rentebex.utils.AppPreferences;
import com.rentebex.utils.AyoUtils;
import com.rentebex.view.LoginFlowActivity;
import com.rentebex.view.activity.HomeActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import backend.Backend;

import static com.rentebex.TestSupport.idleUntil;
import static com.rentebex.TestSupport.nextStarted;
import static com.rentebex.TestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void turningTheDeviceKeepsTheRunningApp() throws Exception {
        Backend.start();
        signIn("081234567890");
        // Home alone is open, as in a new process.
        TestSupport.attachLifecycleTracker();
        // The tracker is process-wide, so screens that earlier tests in the same JVM left started
        // would otherwise still count here.
        TestSupport.noScreenStarted();
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        RequestManager requests = RequestManager.getInstance();
        // recreate destroys the activity and builds a new one in the same process; assertSame
        // compares identity, so a singleton replaced on the way fails it.
        home.recreate();
        assertSame(requests, RequestManager.getInstance());
    }

    @Test
    public void splashOpensLandingWithoutStoredUserAndHomeWithStoredUser() throws Exception {
        Robolectric.buildActivity(Splash.class).setup();
        // AppController.init ran to its last step, the network receiver
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .anyMatch(wrapper -> wrapper.broadcastReceiver instanceof NetworkChangeReceiver));
        // Each nextStarted call takes one intent off the application's queue of started screens,
        // in order, and gives null once the queue is empty.
        Intent landing = nextStarted();
        assertEquals(Landing.class.getName(), landing.getComponent().getClassName());
        assertEquals("AppLaunch", landing.getStringExtra("landing_source"));

        Robolectric.buildActivity(Landing.class, landing).setup().get()
                .findViewById(R.id.btn_login_phone_landing).performClick();
        Intent login = nextStarted();
        assertEquals(LoginFlowActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(true, login.getBooleanExtra("login_type_clicked", false));

        // the next start, with a member signed in on this device (its stored copy out of date) and a deep link
        Backend.start();
        User stored = signIn("081234567890");
        // A stored "0" differs from the "250000" awaited below, so that wait can only end once the
        // backend's user data has replaced this copy.
        stored.setWalletAmount("0");
        AppPreferences.setUserData(stored);
        Intent launch = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("rentebex://history"));
        Robolectric.buildActivity(Splash.class, launch).setup();
        Intent home = nextStarted();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("rentebex://history", home.getDataString());

        Activity activity = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        BottomNavigationView tabs = activity.findViewById(R.id.bnv_home);
        assertEquals(5, tabs.getMenu().size());
        assertEquals(R.id.action_item_history, tabs.getSelectedItemId());

        // Home's start-up requests: the Firebase token signs in to Firebase, the user data brings the
        // balance the backend holds, and the wallet and Profile tabs show it and the name.
        idleUntil(() -> FirebaseAuth.getInstance().getCurrentUser() != null
                && "250000".equals(AppPreferences.getUserData().getWalletAmount()));
        assertEquals("081234567890", FirebaseAuth.getInstance().getCurrentUser().getUid());
        tabs.setSelectedItemId(R.id.action_item_ayosaldo);
        // idleUntil runs the looper in 50 ms steps for up to 60 s until some visible view shows
        // exactly the balance as AyoUtils.formatCurrency renders it.
        idleUntil(() -> showsText(activity.getWindow().getDecorView(), AyoUtils.formatCurrency("250000")));
        tabs.setSelectedItemId(R.id.action_item_profile);
        idleUntil(() -> showsText(activity.getWindow().getDecorView(), "Budi Santoso"));
    }

    /**
     * Depth-first search for a view that shows exactly this text. A view that is not VISIBLE ends
     * the search of its whole subtree. For example, a VISIBLE TextView "Budi Santoso" inside a
     * GONE container gives false.
     */
    static boolean showsText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE)
            return false;
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
            return true;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                if (showsText(((ViewGroup) view).getChildAt(i), text))
                    return true;
        return false;
    }
}
