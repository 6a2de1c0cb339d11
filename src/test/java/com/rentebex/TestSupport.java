package com.rentebex;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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

    /** Splash with this seeded member signed in, and the screen it opens: Home, after its start-up requests. */
    public static com.rentebex.view.activity.HomeActivity openHome(String phone) throws InterruptedException {
        signIn(phone);
        Robolectric.buildActivity(com.rentebex.Splash.class, new Intent(Intent.ACTION_MAIN)).setup();
        Intent[] home = new Intent[1];
        idleUntil(() -> (home[0] = nextStarted()) != null);
        com.rentebex.view.activity.HomeActivity activity = Robolectric.buildActivity(com.rentebex.view.activity.HomeActivity.class, home[0]).setup().get();
        idleUntil(() -> find(activity.getWindow().getDecorView(), "Pulsa") != null);
        return activity;
    }

    /** The first shown view whose text is this text, or null. */
    public static TextView find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the shown text as a person would: the nearest view around it that takes a tap. */
    public static void tap(Activity activity, String text) throws InterruptedException {
        tap(activity, activity.getWindow().getDecorView(), text);
    }

    private static View clickable(View view) {
        if (view.hasOnClickListeners() || !(view instanceof ViewGroup)) {
            return view;
        }
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            View child = clickable(((ViewGroup) view).getChildAt(i));
            if (child.hasOnClickListeners()) {
                return child;
            }
        }
        return view;
    }

    /** Taps the shown text inside this view. */
    public static void tap(Activity activity, View within, String text) throws InterruptedException {
        TextView[] found = new TextView[1];
        shadowOf(Looper.getMainLooper()).idle();
        idleUntil(() -> (found[0] = find(within, text)) != null);
        View view = found[0];
        while (!view.hasOnClickListeners() && !(view.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) {
            view = (View) view.getParent();
        }
        // A list row whose tap is taken by a part of it.
        clickable(view).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
