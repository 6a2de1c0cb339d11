package com.rentebex;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import com.google.gson.Gson;
import com.rentebex.model.User;
import com.rentebex.utils.AppPreferences;
import com.rentebex.view.LoginFlowActivity;
import com.rentebex.view.activity.HomeActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.rentebex.TestSupport.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashOpensLandingWithoutStoredUserAndHomeWithStoredUser() {
        Robolectric.buildActivity(Splash.class).setup();
        // AppController.init ran to its last step, the network receiver
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .anyMatch(wrapper -> wrapper.broadcastReceiver instanceof NetworkChangeReceiver));
        Intent landing = nextStarted();
        assertEquals(Landing.class.getName(), landing.getComponent().getClassName());
        assertEquals("AppLaunch", landing.getStringExtra("landing_source"));

        Robolectric.buildActivity(Landing.class, landing).setup().get()
                .findViewById(R.id.btn_login_phone_landing).performClick();
        Intent login = nextStarted();
        assertEquals(LoginFlowActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(true, login.getBooleanExtra("login_type_clicked", false));

        // the next start, with a stored user and a deep link
        AppPreferences.setUserData(new Gson().fromJson(
                "{\"userPhone\":\"081234567890\",\"userId\":\"7\",\"userLanguage\":\"en\"}", User.class));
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
    }
}
