/*
 * Robolectric's application for every test: before a test it grants itself the SMS Retriever send
 * permission, and after it resets the RequestManager singleton and clears the PusherManager
 * instance.
 */
package com.rentebex;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.rentebex.controller.AppController;
import com.rentebex.controller.network.RequestManager;
import com.rentebex.controller.pusher.PusherManager;

import org.robolectric.TestLifecycleApplication;

import java.lang.reflect.Method;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app as the tests run it. Each test is a new process on a device, so what the app keeps for
 * the whole process (its request queue and realtime connection) ends with the test.
 */
public class TestAppController extends AppController implements TestLifecycleApplication {

    @Override
    public void beforeTest(Method method) {
        // Play services holds the permission that the app's SMS receivers ask of the sender; here its
        // stand-in sends from the app's own process.
        shadowOf(this).grantPermissions(SmsRetriever.SEND_PERMISSION);
    }

    @Override
    public void prepareTest(Object test) {
    }

    @Override
    public void afterTest(Method method) {
        // Both are reached through static getInstance(), not through this Application, so a new
        // Application per test would not by itself replace them.
        RequestManager.getInstance().reset();
        PusherManager.getInstance().clearInstance();
    }
}
