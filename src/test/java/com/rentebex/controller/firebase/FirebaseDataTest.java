/*
 * Drives the Firebase manager singletons directly. signIn writes a User into AppPreferences, calls
 * initFirebase and then initUserData with a custom token, and drains the main looper. The tests
 * then check the AppPreferences caches and read raw database values through read(). setUp resets
 * FirebaseManager, ExtraDataManager and UserNotificationManager before every test. read()
 * registers a single-value listener and idles once, so it relies on the database answering on the
 * main looper within that idle.
 */
package com.rentebex.controller.firebase;

import android.os.Looper;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.rentebex.R;
import com.rentebex.controller.AppController;
import com.rentebex.controller.fcm.FirebaseMessagingService;
import com.rentebex.model.User;
import com.rentebex.model.firebase.notifications.UserNotificationsData;
import com.rentebex.model.firebase.rechargenumberhistory.RechargeNo;
import com.rentebex.model.firebase.rechargenumberhistory.UserRechargeHistoryData;
import com.rentebex.model.others.extradata.BaseExtraData;
import com.rentebex.utils.AppPreferences;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's Firebase managers against the Realtime Database and Auth stand-ins: what sign-in loads,
 * the extra-data update rule, the recharge history and notification history round trips, logout.
 * Each test uses its own phone number, since the database tree lives as long as the JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class FirebaseDataTest {

    /**
     * The lastUpdatedTime the extra data node is expected to hold at sign-in. The update test
     * moves it and then restores it, because the tree outlives each test.
     */
    private static final long SEED_TIME = 1700000000000L;

    @Before
    public void setUp() {
        // A fresh process: the managers hold listeners of earlier screens otherwise.
        FirebaseManager.getInstance().resetInstance();
        ExtraDataManager.getInstance().reset();
        UserNotificationManager.getInstance().resetInstance();
    }

    /**
     * The User is built from a JSON string, so the phone must be plain digits, since a quote would
     * break the JSON. The custom token is derived from the phone. The final idle lets the
     * listeners started by initUserData deliver before the test asserts.
     */
    private static void signIn(String phone) {
        AppPreferences.setUserData(new Gson().fromJson("{\"userPhone\":\"" + phone + "\",\"userId\":\"" + phone
                + "\",\"userLanguage\":\"en\",\"walletAmount\":\"0\"}", User.class));
        FirebaseManager.getInstance().initFirebase();
        FirebaseManager.getInstance().initUserData("custom-token-" + phone);
        idle();
    }

    /**
     * Runs every task already queued on the main looper without advancing the clock.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A one-element array is used because the anonymous listener can only write to an effectively
     * final variable. The method returns null if the path holds nothing, if onCancelled fires, or
     * if no callback arrives during the idle.
     */
    private static Object read(String path) {
        final Object[] value = {null};
        DatabaseReference reference = FirebaseManager.getInstance().getDatabase().getReference(path);
        reference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        idle();
        return value[0];
    }

    @Test
    public void signInLoadsTheUsersDataAndLogoutClearsIt() {
        final List<BaseExtraData> extraDataResults = new ArrayList<>();
        // The listener records only deliveries marked changed, so a load that finds the cache up
        // to date adds nothing to the list.
        ExtraDataManager.getInstance().addListener((data, changed) -> {
            if (changed) {
                extraDataResults.add(data);
            }
        });
        signIn("081100000001");

        assertNotNull(FirebaseManager.getInstance().getFirebaseUser());
        // configuration from extraDataApi/v2/android, stored and handed to listeners
        BaseExtraData stored = AppPreferences.getBaseExtraData();
        assertEquals(SEED_TIME, stored.getLastUpdatedTime());
        assertEquals("BCA", stored.getExtraData().getBanks().get(0).getBankName());
        // The first load counts as one changed delivery, and there are no others.
        assertEquals(1, extraDataResults.size());
        assertEquals(SEED_TIME, extraDataResults.get(0).getLastUpdatedTime());
        // a new user's notification history is created empty, in the database too
        assertEquals(0, AppPreferences.getUserNotificationsData().getUserNotifications().size());
        assertNotNull(read("users/081100000001/notificationHistory/notificationHistoryData"));
        // the recharge history always holds the user's own number
        assertEquals(AppController.getInstance().getString(R.string.my_number),
                AppPreferences.getUserRechargeHistoryData().getRechargeNumbers().get("081100000001").getRechargeName());

        // After logout the cached user, the Firebase Auth user and the cached recharge history are
        // all null.
        AppController.getInstance().logout("Logout");
        assertNull(AppPreferences.getUserData());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(AppPreferences.getUserRechargeHistoryData());
    }

    @Test
    public void extraDataIsFetchedAgainOnlyWhenItsTimeChanges() {
        // After sign-in the cached time equals SEED_TIME, so the first checkForUpdate answers
        // false. Raising the database time to SEED_TIME + 5000 makes the second check answer true.
        // The finally block restores SEED_TIME even if the check throws, because later tests read
        // the same node.
        signIn("081100000002");
        assertEquals(SEED_TIME, AppPreferences.getBaseExtraData().getLastUpdatedTime());

        final List<Boolean> answers = new ArrayList<>();
        // answers::add appends in call order, so index 0 holds the unchanged check and index 1 the
        // changed one.
        ExtraDataManager.getInstance().checkForUpdate(answers::add);
        idle();
        DatabaseReference time = FirebaseManager.getInstance().getDatabase().getReference("extraDataApi/v2/android/lastUpdatedTime");
        time.setValue(SEED_TIME + 5000);
        try {
            ExtraDataManager.getInstance().checkForUpdate(answers::add);
            idle();
        } finally {
            time.setValue(SEED_TIME);
        }
        assertEquals(2, answers.size());
        assertEquals(false, answers.get(0));
        assertEquals(true, answers.get(1));
    }

    @Test
    public void savedRechargeNumbersAreReadBackIntoTheHistory() {
        String phone = "081100000003";
        // Only the user data is set here, without initUserData, so the recharge number is written
        // to the database before any sign-in loads the history.
        AppPreferences.setUserData(new Gson().fromJson("{\"userPhone\":\"" + phone + "\",\"userId\":\"3\"}", User.class));
        FirebaseManager manager = FirebaseManager.getInstance();
        manager.initFirebase();
        // saved the way the payment screen saves a recharged number
        RechargeNo mom = new RechargeNo("081299990000", "Mom", 3, "CTAYPL", "AYPLTS", false);
        manager.setValueAndListen(manager.getRechargeHistoryPath(105, null, "081299990000"), mom, null);
        idle();

        // Signing in now reads the saved entry back, and the user's own number is still added
        // beside it.
        signIn(phone);
        UserRechargeHistoryData history = AppPreferences.getUserRechargeHistoryData();
        RechargeNo read = history.getRechargeNumbers().get("081299990000");
        assertEquals("Mom", read.getRechargeName());
        assertEquals(3, read.getCount());
        assertEquals("AYPLTS", read.getRechargeCategories().get(0).getBillerId());
        assertEquals("CTAYPL", read.getLastRechargedCategoryCode());
        assertNotNull(history.getRechargeNumbers().get(phone));

        // a later save reaches the stored history through the same listener
        mom.setRechargeName("Mother");
        manager.setValueAndListen(manager.getRechargeHistoryPath(105, null, "081299990000"), mom, null);
        idle();
        // The rename is visible in the cache only after the idle, because the database listener
        // updates the cached history on the main looper.
        assertEquals("Mother", AppPreferences.getUserRechargeHistoryData().getRechargeNumbers().get("081299990000").getRechargeName());

        // a change that arrives after the local user data is cleared leaves the history on the server
        AppPreferences.clearAll();
        // Only the database value is asserted afterwards, since the local cache is already empty
        // after clearAll.
        manager.getDatabase().getReference("users/" + phone + "/rechargedNumberHistoryObj/rechargedNumberHistoryData/rechargeNumbers/081299990000/rechargeName").setValue("Mum");
        idle();
        assertEquals("Mum", read("users/" + phone + "/rechargedNumberHistoryObj/rechargedNumberHistoryData/rechargeNumbers/081299990000/rechargeName"));
    }

    @Test
    public void oldRechargeHistoryIsMovedToTheCurrentNode() {
        String phone = "081100000004";
        AppPreferences.setUserData(new Gson().fromJson("{\"userPhone\":\"" + phone + "\",\"userId\":\"4\"}", User.class));
        FirebaseManager.getInstance().initFirebase();
        // the old node keeps the whole history as one JSON string, with category keys in any case
        FirebaseManager.getInstance().getDatabase().getReference("users/" + phone + "/rechargedNumberHistory/rechargedNumberHistoryData")
                .setValue("{\"rechargeNumbers\":{\"081277770000\":{\"rechargeNo\":\"081277770000\",\"rechargeName\":\"Dad\"},\"\":{}},"
                        + "\"rechargeNumberData\":{\"pulsa prabayar\":{\"081277770000\":{\"count\":2,\"phoneNumber\":\"081277770000\"}}}}");

        signIn(phone);
        UserRechargeHistoryData history = AppPreferences.getUserRechargeHistoryData();
        assertEquals("Dad", history.getRechargeNumbers().get("081277770000").getRechargeName());
        assertTrue(history.getRechargeNumberData().containsKey("Pulsa Prabayar"));
        assertEquals(2, history.getRechargeNumberData().get("Pulsa Prabayar").get("081277770000").getCount());
        // written to the current node, with the update time
        assertEquals("Dad", read("users/" + phone + "/rechargedNumberHistoryObj/rechargedNumberHistoryData/rechargeNumbers/081277770000/rechargeName"));
        // The node is named latUpdatedTime as it stands. The test checks only that a value was
        // written there.
        assertNotNull(read("users/" + phone + "/rechargedNumberHistoryObj/latUpdatedTime"));
    }

    @Test
    public void aReceivedPushIsKeptInTheNotificationHistory() {
        signIn("081100000005");
        // The service is created after sign-in. The push carries no type field, only pnId, title
        // and message.
        FirebaseMessagingService service = Robolectric.setupService(FirebaseMessagingService.class);
        service.onMessageReceived(new RemoteMessage.Builder("app").addData("pnId", "501")
                .addData("title", "Bill paid").addData("message", "Your PLN bill is paid").build());
        idle();
        // After the push, isNotificationRead returns true and the new entry comes first in the
        // cached history.
        assertTrue(AppPreferences.isNotificationRead());
        assertEquals("Bill paid", AppPreferences.getUserNotificationsData().getUserNotifications().get(0).getTitle());

        // what the database holds is what the next fetch reads back
        final List<UserNotificationsData> fetched = new ArrayList<>();
        // fetchNotificationHistory hands its callback a plain object, which is cast here. One
        // fetch yields exactly one result, holding the single pushed entry.
        UserNotificationManager.getInstance().fetchNotificationHistory("notificationHistoryData",
                data -> fetched.add((UserNotificationsData) data));
        idle();
        assertEquals(1, fetched.size());
        assertEquals(1, fetched.get(0).getUserNotifications().size());
        assertEquals("501", fetched.get(0).getUserNotifications().get(0).getPnId());
        assertEquals("Your PLN bill is paid", fetched.get(0).getUserNotifications().get(0).getMessage());
    }
}
