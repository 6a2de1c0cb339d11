/*
 * One test signs in a user whose language is "in" and who has a current program. It checks the
 * payment sections and program data the managers load from the database, then edits the database
 * to show that payment data is fetched again only when its lastUpdatedTime moves. signIn can be
 * repeated: each call reruns initFirebase and initUserData and drains the main looper.
 */
package com.rentebex.controller.firebase;

import android.os.Looper;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.Gson;
import com.rentebex.model.User;
import com.rentebex.model.payment.firebase.PaymentData;
import com.rentebex.utils.AppPreferences;
import com.rentebex.utils.AyoUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FirebaseManagersTest {

    /**
     * Returns null when no payment data is cached, so a failed load shows up as an assertion
     * mismatch instead of a NullPointerException.
     */
    private static String firstSectionName() {
        PaymentData cached = AppPreferences.getPaymentData();
        return cached == null ? null : cached.getSections().get(0).getName();
    }

    /** What HomeActivity / FireBaseSyncActivity do with the token the backend gives after login. */
    private static void signIn() {
        FirebaseManager.getInstance().initFirebase();
        FirebaseManager.getInstance().initUserData("firebase-token-7");
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void afterSignInPaymentChannelsAndProgramsComeFromTheDatabaseInTheAppLanguage() {
        // Screens of earlier tests in this JVM stay registered with these singletons.
        ExtraDataManager.getInstance().reset();
        PaymentDataManager.getInstance().clearInstance();
        SegmentationManager.getInstance().clearInstance();
        AppPreferences.setUserData(new Gson().fromJson("{\"userPhone\":\"081234567890\",\"userId\":\"7\","
                + "\"userLanguage\":\"in\",\"segmentation\":{\"programs\":{\"currentProgram\":"
                + "{\"programCode\":\"BROAYOUN\",\"remainingDays\":10}}}}", User.class));
        // The app locale is set from the user's language before sign-in, which is why the section
        // and program names come back in that language.
        AyoUtils.setAppLocale(AppPreferences.getAppLanguage());
        signIn();

        assertEquals("Saldo Rentebex", firstSectionName());
        assertEquals(5, AppPreferences.getPaymentData().getSections().size());
        assertEquals("Program Ayo Untung", SegmentationManager.getInstance().getCurrentProgramData().getProgramName());
        // The product id and the priority list 201, 202, 203 come from the current program the
        // user data names.
        assertEquals(201, SegmentationManager.getInstance().getProductId());
        assertEquals(Arrays.asList(201, 202, 203), SegmentationManager.getInstance().getProductsPriority());

        // The channels are fetched again only when their lastUpdatedTime changes.
        DatabaseReference payments = FirebaseDatabase.getInstance().getReference("payments/dynamicPaymentData");
        DatabaseReference name = payments.child("id/sections/0/name");
        DatabaseReference time = payments.child("lastUpdatedTime");
        long savedTime = AppPreferences.getPaymentData().getLastUpdatedTime();
        try {
            // Changing only the name and signing in again keeps the cached name, because the time
            // has not moved. Moving the time from savedTime to savedTime + 1 makes the next
            // sign-in replace the name.
            name.setValue("Saldo Baru");
            signIn();
            assertEquals("Saldo Rentebex", firstSectionName());
            time.setValue(savedTime + 1);
            signIn();
            assertEquals("Saldo Baru", firstSectionName());
        } finally {
            // The original values are restored, and the looper is idled so the writes are applied
            // before later tests in the JVM read the node.
            name.setValue("Saldo Rentebex");
            time.setValue(savedTime);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
