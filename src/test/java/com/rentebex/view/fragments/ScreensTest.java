/*
 * Robolectric tests that build the settings, eKYC and postpaid screens on top of a user stored
 * through AppPreferences, then tap rows and check either the text shown or the next activity
 * started, which nextStarted returns. Each test first writes the user with storeUser, then builds
 * the activity with setup() and idles the main looper so posted work has run before anything is
 * read. AppPreferences is shared by all these steps, so the user must be stored before the
 * activity is built. A test that changes the user builds a fresh activity to see the change.
 */
package com.rentebex.view.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rentebex.R;
import com.rentebex.enums.RechargeCategory;
import com.rentebex.model.User;
import com.rentebex.model.rechargedata.AyoCategory;
import com.rentebex.product.RechargeDataSyncTask;
import com.rentebex.utils.AppPreferences;
import com.rentebex.view.activity.HomeActivity;
import com.rentebex.view.activity.ekyc.CameraActivity;
import com.rentebex.view.activity.ekyc.IdVerificationInfoActivity;
import com.rentebex.view.activity.product.RechargeCategoryActivity;
import com.rentebex.view.activity.user.SettingActivity;
import com.rentebex.view.activity.wallet.AuthenticatePassCodeActivity;
import com.rentebex.view.activity.wallet.SetUpWalletSecurityActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;

import static com.rentebex.TestSupport.idleUntil;
import static com.rentebex.TestSupport.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * The object is left open. storeUser adds the extra fields and the closing brace, so
     * storeUser(",\"passCodeState\":1") parses
     * {"userPhone":...,"userLanguage":"en","passCodeState":1}.
     */
    private static final String USER = "{\"userPhone\":\"081234567890\",\"userId\":\"7\",\"userLanguage\":\"en\"";

    /**
     * moreFields must be empty or start with a comma, or the joined text is not one JSON object.
     */
    private static void storeUser(String moreFields) {
        AppPreferences.setUserData(new Gson().fromJson(USER + moreFields + "}", User.class));
    }

    private static Activity settings() {
        // setup() takes the activity through create, start and resume. The following idle runs
        // work it posted to the main looper, so the rows already show the stored state when the
        // test reads them.
        Activity activity = Robolectric.buildActivity(SettingActivity.class, new Intent()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String text(Activity activity, int id) {
        // The id must name a TextView in this activity. Any other view fails the cast, and a
        // missing one fails on the null.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void passcodeAndFingerprintRowsActOnTheStoredState() {
        // With no passCodeState field the passcode row shows the "none" text, and a tap leads to
        // SetUpWalletSecurityActivity.
        storeUser("");
        Activity activity = settings();
        assertEquals(activity.getString(R.string.screens_settings_passcode_none), text(activity, R.id.tv_passcode_value_screen_settings));
        activity.findViewById(R.id.ll_passcode_screen_settings).performClick();
        assertEquals(SetUpWalletSecurityActivity.class.getName(), nextStarted().getComponent().getClassName());

        // With the passcode on, it is asked for before it is turned off.
        storeUser(",\"passCodeState\":1");
        // The value 3 stored for this number is what makes the fingerprint row read "on" further
        // down. The tap below leaves 1 stored.
        AppPreferences.setPhoneNumberValue("081234567890", 3);
        // A new activity is built so its rows are filled from the user just stored, not from the
        // first one.
        activity = settings();
        assertEquals(activity.getString(R.string.screens_settings_on), text(activity, R.id.tv_passcode_value_screen_settings));
        activity.findViewById(R.id.ll_passcode_screen_settings).performClick();
        Intent authenticate = nextStarted();
        assertEquals(AuthenticatePassCodeActivity.class.getName(), authenticate.getComponent().getClassName());
        // Each extra's default is the opposite of the expected value, so an intent that lacks the
        // extra fails here.
        assertTrue(authenticate.getBooleanExtra("reset_passcode", false));
        assertFalse(authenticate.getBooleanExtra("passcode_state_enable", true));

        // A fingerprint read for this number turns off with one tap.
        assertEquals(activity.getString(R.string.screens_settings_on), text(activity, R.id.tv_fingerprint_value_screen_settings));
        activity.findViewById(R.id.ll_fingerprint_screen_settings).performClick();
        // The tap changes the stored value and the row's text at once, on the same activity, with
        // no rebuild.
        assertEquals(1, AppPreferences.getPhoneNumberValue("081234567890"));
        assertEquals(activity.getString(R.string.screens_settings_off), text(activity, R.id.tv_fingerprint_value_screen_settings));
    }

    @Test
    public void languageRowSwitchesTheLanguageAndRestartsHome() {
        storeUser("");
        Activity activity = settings();
        String english = activity.getString(R.string.locale_language_english);
        // The expected language depends on the current one: if it equals the English label, the
        // tap should give Bahasa, otherwise English. This keeps the test valid whichever language
        // is stored first.
        String other = english.equals(AppPreferences.getAppLanguage()) ? activity.getString(R.string.locale_language_bahasa) : english;
        activity.findViewById(R.id.ll_language_screen_settings).performClick();
        assertEquals(other, AppPreferences.getAppLanguage());
        Intent home = nextStarted();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // Only the CLEAR_TASK bit is tested, so other flags may be set along with it.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void ekycStepStillNeedingAPhotoOpensItsCameraOnceAllowed() {
        // documentStatus holds two entries: the first submitted and the second rejected. Step one
        // and step two show these two statuses, in that order.
        storeUser(",\"eKYC\":{\"status\":\"pending\",\"documentStatus\":[{\"status\":\"submitted\",\"eKYCId\":5},{\"status\":\"rejected\",\"eKYCId\":5}]}");
        // As UpgradeAyosaldoView opens it.
        Activity activity = Robolectric.buildActivity(IdVerificationInfoActivity.class, new Intent()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.screens_ekyc_status_submitted), text(activity, R.id.tv_step_one_status_screen_ekyc));
        assertEquals(activity.getString(R.string.screens_ekyc_status_rejected), text(activity, R.id.tv_step_two_status_screen_ekyc));

        // The submitted ID card cannot be taken again.
        activity.findViewById(R.id.ll_step_one_screen_ekyc).performClick();
        // No permission request means tapping the submitted step starts nothing.
        assertNull(shadowOf(activity).getLastRequestedPermission());

        activity.findViewById(R.id.ll_step_two_screen_ekyc).performClick();
        // Robolectric only records the request. The grant is therefore handed back by calling
        // onRequestPermissionsResult directly with the same code 114.
        assertEquals(114, shadowOf(activity).getLastRequestedPermission().requestCode);
        activity.onRequestPermissionsResult(114, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent camera = nextStarted();
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
        assertEquals("front_camera", camera.getStringExtra("cameraType"));
    }

    @Test
    public void postpaidFormOpensOnTheGivenBillerAndNumberAndShowsAFailedBillCheck() throws InterruptedException {
        storeUser("");
        // One PDAM category with two billers: PDAM_A at index 0 and PDAM_B at index 1. The spinner
        // check below relies on this order.
        ArrayList<AyoCategory> categories = new Gson().fromJson("[{\"categoryCode\":\"CTAYPM\",\"categoryName\":\"PDAM\",\"showOnHomeCategory\":true,\"RechargeData\":["
                + "{\"billerId\":\"PDAM_A\",\"billerName\":\"PDAM Jakarta\",\"colorCode\":\"#0000FF\",\"prefix\":\"\",\"productDetails\":[{\"productName\":\"Tagihan\",\"pId\":41}]},"
                + "{\"billerId\":\"PDAM_B\",\"billerName\":\"PDAM Bandung\",\"colorCode\":\"#0000FF\",\"prefix\":\"\",\"productDetails\":[{\"productName\":\"Tagihan\",\"pId\":42}]}]}]",
                new TypeToken<ArrayList<AyoCategory>>() {
                }.getType());
        // A one-element array lets the lambda change a flag that the test then polls.
        final boolean[] saved = {false};
        // The task runs on the thread pool. idleUntil waits for its callback so the activity built
        // below finds the categories.
        new RechargeDataSyncTask(categories, () -> saved[0] = true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        idleUntil(() -> saved[0]);

        // As HomeActivity opens a category.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RechargeCategoryActivity.class);
        intent.putExtra("recharge_category", RechargeCategory.PDAM);
        // The "12" passed as idpel is later refused locally with invalid_account_number.
        intent.putExtra("idpel", "12");
        intent.putExtra("billerId", "PDAM_B");
        intent.putExtra("source", "Home Category");
        Activity activity = Robolectric.buildActivity(RechargeCategoryActivity.class, intent).setup().get();
        // idleFor runs work posted up to one second ahead, such as the spinner selection and the
        // prefilled number.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Position 1 is PDAM_B, chosen from the billerId extra rather than the first biller.
        assertEquals(1, ((Spinner) activity.findViewById(R.id.sp_biller_screen_postpaid)).getSelectedItemPosition());
        EditText account = activity.findViewById(R.id.et_account_screen_postpaid);
        assertEquals("12", account.getText().toString());

        activity.findViewById(R.id.btn_check_bill_screen_postpaid).performClick();
        assertEquals(activity.getString(R.string.invalid_account_number), text(activity, R.id.tv_status_screen_postpaid));

        // The bill request fails here; the form says so and can be used again.
        account.setText("123456");
        activity.findViewById(R.id.btn_check_bill_screen_postpaid).performClick();
        // The button is disabled while the bill request is in flight. The wait ends when it is
        // enabled again, and then a non-empty status and an editable account field are expected.
        assertFalse(activity.findViewById(R.id.btn_check_bill_screen_postpaid).isEnabled());
        idleUntil(() -> activity.findViewById(R.id.btn_check_bill_screen_postpaid).isEnabled());
        assertFalse(text(activity, R.id.tv_status_screen_postpaid).isEmpty());
        assertTrue(account.isEnabled());
    }
}
