package com.rentebex;

import com.rentebex.controller.AppController;
import com.rentebex.controller.network.RequestManager;
import com.rentebex.controller.pusher.PusherManager;

import org.robolectric.TestLifecycleApplication;

import java.lang.reflect.Method;

/**
 * The app as the tests run it. Each test is a new process on a device, so what the app keeps for
 * the whole process (its request queue and realtime connection) ends with the test.
 */
public class TestAppController extends AppController implements TestLifecycleApplication {

    @Override
    public void beforeTest(Method method) {
    }

    @Override
    public void prepareTest(Object test) {
    }

    @Override
    public void afterTest(Method method) {
        RequestManager.getInstance().reset();
        PusherManager.getInstance().clearInstance();
    }
}
