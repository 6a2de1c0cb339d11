/*
 * Before each test it starts the Backend, tracks activity lifecycles and signs a member in; each
 * test then sets the SafetyNetClient verdict and launches Home to see whether Home stays open. The
 * answer stored in AppPreferences outlives the activity, so a blocking result also decides the
 * next launch.
 */
package com.rentebex.controller.safetynet;

import android.content.Intent;

import com.google.android.gms.safetynet.SafetyNetClient;
import com.rentebex.TestSupport;
import com.rentebex.utils.AppPreferences;
import com.rentebex.view.activity.HomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

import static com.rentebex.TestSupport.idleUntil;
import static com.rentebex.TestSupport.launchHome;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The device check at Home's start: SafetyNet's verdicts go to verifySafetyNet, whose answer is
 * kept; a device the service blocks closes Home, now and at every later start.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceCheckTest {

    @Before
    public void setUp() throws Exception {
        Backend.start();
        TestSupport.attachLifecycleTracker();
        TestSupport.signIn("081234567890");
    }

    @Test
    public void soundDeviceKeepsHome() throws Exception {
        SafetyNetClient.setVerdict(true, true);
        HomeActivity home = launchHome(new Intent(Intent.ACTION_MAIN)).get();
        // The stored response exists only once the check has completed, so the test waits for it
        // before reading shouldBlockDevice.
        idleUntil(() -> AppPreferences.getSafetyNetResponse().isSuccess());
        assertFalse(AppPreferences.getSafetyNetResponse().getData().shouldBlockDevice());
        assertFalse(home.isFinishing());
    }

    @Test
    public void blockedDeviceClosesHome() throws Exception {
        // Only the second flag differs from the case that keeps Home open.
        SafetyNetClient.setVerdict(true, false);
        HomeActivity home = launchHome(new Intent(Intent.ACTION_MAIN)).get();
        idleUntil(home::isFinishing);
        assertTrue(AppPreferences.getSafetyNetResponse().getData().shouldBlockDevice());

        // The stored answer closes the next start at once, without asking again.
        SafetyNetClient.setVerdict(true, true);
        // A passing verdict is set first, which shows that the outcome comes from the stored
        // answer and not from SafetyNet.
        assertTrue(launchHome(new Intent(Intent.ACTION_MAIN)).get().isFinishing());
    }
}
