package com.rentebex;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.rentebex.controller.ActivityLifecycleTracker;
import com.rentebex.enums.DialogType;
import com.rentebex.model.User;
import com.rentebex.utils.AppPreferences;
import com.rentebex.utils.DeviceUtils;
import com.rentebex.view.activity.HomeActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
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

    /** These screens close with the test; the app's process-wide parts end in TestAppController. */
    public static void closeScreens(ActivityController<?>... screens) {
        for (ActivityController<?> screen : screens) {
            if (screen != null && !screen.get().isDestroyed()) {
                screen.pause().stop().destroy();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The operator changes ExtraData (both languages) and its update time. */
    public static void operatorSets(String path, Object value) {
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        database.getReference("extraDataApi/v2/android/en/" + path).setValue(value);
        database.getReference("extraDataApi/v2/android/id/" + path).setValue(value);
        database.getReference("extraDataApi/v2/android/lastUpdatedTime").setValue(System.nanoTime());
    }

    /** Runs the main looper until done holds, for 60 s at most. */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        while (!done.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(25);
        }
    }

    /**
     * Runs the main looper until a screen of this type is started (others started meanwhile are
     * passed over); with no type, any screen but the server-error dialog of a call not served yet.
     */
    public static Intent awaitStarted(Class<?> type) throws InterruptedException {
        Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = nextStarted()) != null
                && (type == null ? next[0].getSerializableExtra(DialogType.class.getSimpleName()) != DialogType.SERVER_ERROR
                : next[0].getComponent() != null && next[0].getComponent().getClassName().equals(type.getName())));
        return next[0];
    }

    /** Home's option menu ("..." on the Home tab): taps the row with this title. */
    public static void chooseOption(HomeActivity home, String title) throws InterruptedException {
        home.findViewById(com.rentebex.R.id.menu_other_options).performClick();
        android.view.View row = home.findViewById(com.rentebex.R.id.menu_option_container).findViewWithTag(title);
        assertTrue("option " + title, row != null);
        row.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * The clock starts afresh for each test while the app's tap debounce (AyoUtils.isDebounced)
     * keeps the last tap's time from the test before: it is forgotten.
     */
    public static void forgetLastTap() throws ReflectiveOperationException {
        Field lastTap = com.rentebex.utils.AyoUtils.class.getDeclaredField("lastClickTime");
        lastTap.setAccessible(true);
        lastTap.setLong(null, Long.MIN_VALUE / 2);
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

    /**
     * Each test runs in a new Application, as a new process would; the app's process-wide lifecycle
     * tracker registers only with the first one, so it is attached to this one too.
     */
    public static void attachLifecycleTracker() throws ReflectiveOperationException {
        Application app = RuntimeEnvironment.getApplication();
        Field field = Application.class.getDeclaredField("mActivityLifecycleCallbacks");
        field.setAccessible(true);
        if (!((List<?>) field.get(app)).contains(ActivityLifecycleTracker.getInstance())) {
            app.registerActivityLifecycleCallbacks(ActivityLifecycleTracker.getInstance());
        }
    }

    /**
     * As in a new process, no screen counts as started: tests run before this one in the same JVM
     * leave theirs started in the process-wide lifecycle tracker.
     */
    public static void noScreenStarted() throws ReflectiveOperationException {
        Field started = ActivityLifecycleTracker.class.getDeclaredField("startedActivityCount");
        started.setAccessible(true);
        started.setInt(ActivityLifecycleTracker.getInstance(), 0);
    }

    /** The seeded member signed in, the app started from Splash: the Home screen it opens. */
    public static HomeActivity openHome(String phone) throws Exception {
        signIn(phone);
        return launchHome(null).get();
    }

    /** Launches as the app does: Splash, started with this intent, forwards it to Home. */
    public static ActivityController<HomeActivity> launchHome(Intent launch) throws InterruptedException, ReflectiveOperationException {
        attachLifecycleTracker();
        ActivityController<Splash> splash = Robolectric.buildActivity(Splash.class, launch).setup();
        Intent home = awaitStarted(HomeActivity.class);
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, home).setup();
        splash.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        return controller;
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
