package com.rentebex;

import android.content.Intent;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.rentebex.model.User;
import com.rentebex.utils.AppPreferences;
import com.rentebex.utils.DeviceUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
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

    /** The seeded member with this number signed in on this device earlier: user and docket are stored. */
    public static User signIn(String phone) {
        JsonObject data = JsonParser.parseString(backend.Backend.signedIn(phone, DeviceUtils.getDeviceId()))
                .getAsJsonObject().getAsJsonObject("data");
        User user = new Gson().fromJson(data.get("userData"), User.class);
        AppPreferences.setUserData(user);
        AppPreferences.setDocket(data.get("docket").getAsString());
        return user;
    }

    /** The seeded member signed in, the app started from Splash: the Home screen it opens. */
    public static com.rentebex.view.activity.HomeActivity openHome(String phone) {
        signIn(phone);
        Robolectric.buildActivity(Splash.class).setup();
        Intent home = nextStarted();
        assertEquals(com.rentebex.view.activity.HomeActivity.class.getName(), home.getComponent().getClassName());
        return Robolectric.buildActivity(com.rentebex.view.activity.HomeActivity.class, home).setup().get();
    }
}
