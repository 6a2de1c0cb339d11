package com.rentebex;

import android.content.Intent;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.rentebex.controller.ActivityLifecycleTracker;
import com.rentebex.model.User;
import com.rentebex.utils.AppPreferences;
import com.rentebex.utils.DeviceUtils;
import com.rentebex.view.activity.HomeActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the tests share: the next started screen, bounded waits, and the backend stand-in. */
public final class TestSupport {

    private TestSupport() {
    }

    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Runs the main looper until done holds, for 20 s at most. */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(25);
        }
    }

    /** Skips the other screens started until one of this class starts (20 s at most). */
    public static Intent nextStarted(Class<?> screen) throws InterruptedException {
        Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = nextStarted()) != null && next[0].getComponent() != null
                && screen.getName().equals(next[0].getComponent().getClassName()));
        return next[0];
    }

    /** Splash with this launch intent (null: the launcher icon), for the signed-in user, then the Home it opens. */
    public static HomeActivity launchHome(Intent launch) throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        java.lang.reflect.Field callbacks = android.app.Application.class.getDeclaredField("mActivityLifecycleCallbacks");
        callbacks.setAccessible(true);
        if (!((java.util.List<?>) callbacks.get(app)).contains(ActivityLifecycleTracker.getInstance())) {
            app.registerActivityLifecycleCallbacks(ActivityLifecycleTracker.getInstance());
        }
        Robolectric.buildActivity(Splash.class, launch).setup();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, nextStarted(HomeActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return home;
    }

    /** Home's option menu ("..." on the Home tab): taps the row with this title. */
    public static void chooseOption(HomeActivity home, String title) throws InterruptedException {
        home.findViewById(com.rentebex.R.id.menu_other_options).performClick();
        android.view.View row = home.findViewById(com.rentebex.R.id.menu_option_container).findViewWithTag(title);
        assertTrue("option " + title, row != null);
        row.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The seeded member with this number signed in on this device earlier: user and docket are stored. */
    public static User signIn(String phone) {
        JsonObject data = JsonParser.parseString(backend.Backend.signedIn(phone, DeviceUtils.getDeviceId()))
                .getAsJsonObject().getAsJsonObject("data");
        User user = new Gson().fromJson(data.get("userData"), User.class);
        AppPreferences.setUserData(user);
        AppPreferences.setDocket(data.get("docket").getAsString());
        return user;
    }
}
