/*
 * Opens single screens under Robolectric with the extras their callers put, and checks what each
 * shows, starts and returns. The tests share state through AppPreferences, Firebase and the
 * shadowed main looper. storeUser, logIn and storeCategories prepare the stored data a screen
 * reads, and TestSupport.idleUntil waits wherever work runs off the main thread or goes through
 * Firebase. texts and row read what a list row shows, delivered passes an intent through a Parcel,
 * and clickDialogButton presses a dialog fragment's agree button. Within a test the order of calls
 * matters, because nextStarted consumes started intents one by one.
 */
package com.rentebex.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rentebex.Landing;
import com.rentebex.R;
import com.rentebex.controller.fcm.FirebaseMessagingService;
import com.rentebex.controller.firebase.FirebaseManager;
import com.rentebex.enums.DialogType;
import com.rentebex.enums.RechargeCategory;
import com.rentebex.model.TransactionData;
import com.rentebex.model.User;
import com.rentebex.model.flashsale.FlashSaleResponse;
import com.rentebex.model.history.HistoryTransactionDetailData;
import com.rentebex.model.jne.JneLocation;
import com.rentebex.model.location.PlacesResponse;
import com.rentebex.model.location.btpnwow.BTPNWowAgentListResponse;
import com.rentebex.model.payment.firebase.Channel;
import com.rentebex.model.productdiscovery.GetProductDiscoveryResponse;
import com.rentebex.model.rechargedata.AyoCategory;
import com.rentebex.model.rechargedata.Biller;
import com.rentebex.model.rechargedata.Product;
import com.rentebex.product.RechargeDataSyncTask;
import com.rentebex.utils.AppPreferences;
import com.rentebex.view.activity.notifications.NotificationActivity;
import com.rentebex.view.activity.onboarding.FireBaseSyncActivity;
import com.rentebex.view.activity.onboarding.OnBoardingFavoriteCategorySelectionActivity;
import com.rentebex.view.activity.payment.PaymentSelectionActivity;
import com.rentebex.view.activity.payment.alfamart.AlfaMartStoresListActivity;
import com.rentebex.view.activity.payment.jne.JneLocationSelectionActivity;
import com.rentebex.view.activity.product.FlashSaleInputIdplActivity;
import com.rentebex.view.activity.product.ProductDiscoveryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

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
     * Three categories for storeCategories. The flash sale test finds biller TSEL under CTAYPD and
     * uses its single product, "Data 1 GB" at 10500, while the two Zakat products carry no
     * rentebexPrice at all.
     */
    private static final String CATEGORIES = "["
            + "{\"categoryCode\":\"CTAYPD\",\"categoryName\":\"Paket Data\",\"RechargeData\":["
            + "{\"billerId\":\"TSEL\",\"colorCode\":\"#FF0000\",\"billerName\":\"Telkomsel\",\"productDetails\":[{\"productName\":\"Data 1 GB\",\"rentebexPrice\":\"10500\",\"pId\":11}]},"
            + "{\"billerId\":\"ISAT\",\"colorCode\":\"#FF0000\",\"billerName\":\"Indosat\",\"productDetails\":[{\"productName\":\"Data 500 MB\",\"rentebexPrice\":\"5500\",\"pId\":12}]}]},"
            + "{\"categoryCode\":\"CTAYLPR\",\"categoryName\":\"Listrik\",\"RechargeData\":["
            + "{\"billerId\":\"AYLSTK\",\"colorCode\":\"#FF0000\",\"billerName\":\"PLN\",\"productDetails\":[{\"productName\":\"Token 20.000\",\"rentebexPrice\":\"21000\",\"pId\":21}]}]},"
            + "{\"categoryCode\":\"CTAYZKT\",\"categoryName\":\"Zakat\",\"RechargeData\":["
            + "{\"billerId\":\"BAZNAS\",\"colorCode\":\"#FF0000\",\"billerName\":\"Baznas\",\"productDetails\":[{\"productName\":\"Zakat\",\"pId\":31}]},"
            + "{\"billerId\":\"DOMPET\",\"colorCode\":\"#FF0000\",\"billerName\":\"Dompet Dhuafa\",\"productDetails\":[{\"productName\":\"Zakat\",\"pId\":32}]}]}]";

    /**
     * Just enough of a user for screens that read the stored one: phone, id and the English
     * language.
     */
    private static void storeUser() {
        AppPreferences.setUserData(new Gson().fromJson(
                "{\"userPhone\":\"081234567890\",\"userId\":\"7\",\"userLanguage\":\"en\"}", User.class));
    }

    /** Stored user signed in to Firebase as after login, which loads the extra data. */
    private static void logIn() throws InterruptedException {
        storeUser();
        FirebaseManager.getInstance().initFirebase();
        FirebaseManager.getInstance().initUserData("custom-token");
        // idleUntil fails the test if the base extra data is not stored within 60 s.
        idleUntil(AppPreferences::hasBaseExtraData);
    }

    /** Stores recharge categories the way a fetched recharge data response is stored. */
    private static void storeCategories() throws InterruptedException {
        // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
        // AyoCategory items instead of plain maps.
        ArrayList<AyoCategory> categories = new Gson().fromJson(CATEGORIES, new TypeToken<ArrayList<AyoCategory>>() {
        }.getType());
        // A one-element array lets the callback lambda set the flag. The task runs on the thread
        // pool, and idleUntil keeps running the main looper so a callback posted there can fire.
        final boolean[] saved = {false};
        new RechargeDataSyncTask(categories, () -> saved[0] = true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        idleUntil(() -> saved[0]);
        // Set only after the save has finished, so a screen that checks this flag finds the
        // categories already stored.
        AppPreferences.setBooleanPref("get_recharge_data", true);
    }

    /**
     * Lists the texts of visible TextViews in depth-first order. Only each TextView's own
     * visibility is checked, so a visible TextView inside a GONE group is still listed.
     */
    private static List<String> texts(View view) {
        List<String> result = new ArrayList<>();
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            result.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                result.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return result;
    }

    /**
     * The 100 ms idle lets the list lay out. A position that is not bound yet gives a null holder,
     * and the test then ends with a NullPointerException.
     */
    private static View row(Activity activity, int listId, int position) {
        RecyclerView list = activity.findViewById(listId);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The intent as the system delivers it to the started screen: through a parcel. */
    private static Intent delivered(Intent intent) {
        // The data position goes back to 0 before reading. The extras class loader is set so the
        // app's own Parcelable and Serializable extras can be read from the copy. A field that a
        // type fails to write is missing from what comes back.
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        copy.setExtrasClassLoader(ScreensTest.class.getClassLoader());
        parcel.recycle();
        return copy;
    }

    private static void clickDialogButton(Activity activity, String tag) {
        // Finds the dialog fragment the activity added under this tag. The idle after the click
        // lets its posted work run before the assertions.
        DialogFragment dialog = (DialogFragment) ((BaseActivity) activity).getSupportFragmentManager().findFragmentByTag(tag);
        dialog.getView().findViewById(R.id.tv_plan_status_button_agree).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void logoutDialogRestartsOnLandingOtherDialogsJustClose() {
        // As api2.ApiRequest opens it: only the type.
        Intent logout = new Intent(RuntimeEnvironment.getApplication(), DialogActivity.class);
        // The type is keyed by DialogType's simple class name.
        logout.putExtra(DialogType.class.getSimpleName(), DialogType.LOGOUT);
        Activity activity = Robolectric.buildActivity(DialogActivity.class, logout).setup().get();
        clickDialogButton(activity, DialogActivity.class.getSimpleName());
        Intent landing = nextStarted();
        assertEquals(Landing.class.getName(), landing.getComponent().getClassName());
        assertEquals("Logout", landing.getStringExtra("landing_source"));
        // With this flag the system clears the task before Landing starts, and the dialog itself
        // is finishing.
        assertTrue((landing.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(activity.isFinishing());

        // As controller.network.ApiRequest opens it: the reason and the login sheet flag go on.
        logout.putExtra("dialog_message", "Your session ended");
        logout.putExtra("should_open_input_number_model", true);
        logout.putExtra("reason", "Session Expired");
        // The same intent, now with three more extras, opens a fresh dialog whose visible texts
        // must include the message.
        activity = Robolectric.buildActivity(DialogActivity.class, logout).setup().get();
        assertTrue(texts(((BaseActivity) activity).getSupportFragmentManager()
                .findFragmentByTag(DialogActivity.class.getSimpleName()).getView()).contains("Your session ended"));
        clickDialogButton(activity, DialogActivity.class.getSimpleName());
        landing = nextStarted();
        // The reason replaces "Logout" as landing_source, and the flag is passed on as
        // should_call_login_flow_activity.
        assertEquals("Session Expired", landing.getStringExtra("landing_source"));
        assertTrue(landing.getBooleanExtra("should_call_login_flow_activity", false));

        Intent serverError = new Intent(RuntimeEnvironment.getApplication(), DialogActivity.class);
        serverError.putExtra(DialogType.class.getSimpleName(), DialogType.SERVER_ERROR);
        activity = Robolectric.buildActivity(DialogActivity.class, serverError).setup().get();
        clickDialogButton(activity, DialogActivity.class.getSimpleName());
        // A server error dialog starts nothing; it only finishes.
        assertNull(nextStarted());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void jneLocationPickReturnsTheActiveLocationForRequest1023() throws InterruptedException {
        // The extra data that logIn waits for is stored before the location screen opens.
        logIn();

        Activity activity = Robolectric.buildActivity(JneLocationSelectionActivity.class, new Intent()).setup().get();
        // A location that is not active yet cannot be picked.
        row(activity, R.id.rv_screen_list, 2).performClick();
        // The screen is still open after the tap on position 2.
        assertFalse(activity.isFinishing());

        row(activity, R.id.rv_screen_list, 1).performClick();
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // Read as PaymentSelectionActivity reads it under 1023.
        JneLocation location = new Gson().fromJson(shadow.getResultIntent().getStringExtra(JneLocation.class.getSimpleName()), JneLocation.class);
        // Position 1's location comes back as JSON under JneLocation's simple name and reads back
        // as "JNE Tebet".
        assertEquals("JNE Tebet", location.getName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void notificationInboxShowsReceivedPushes() {
        storeUser();
        // create() runs the service's onCreate, as the system does before delivering a message.
        FirebaseMessagingService service = Robolectric.buildService(FirebaseMessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage.Builder("app").addData("title", "Cashback 50%")
                .addData("message", "Pay your bill today").build());
        // Work posted by onMessageReceived runs before the inbox opens.
        shadowOf(Looper.getMainLooper()).idle();

        Activity activity = Robolectric.buildActivity(NotificationActivity.class, new Intent()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.recycler_view_notificatios);
        // Exactly one row, for the single push received.
        assertEquals(1, list.getAdapter().getItemCount());
        assertTrue(texts(row(activity, R.id.recycler_view_notificatios, 0)).contains("Cashback 50%"));
    }

    @Test
    public void fireBaseSyncReturnsOkToLoginFlowEvenWhenItsRequestsFail() throws InterruptedException {
        storeUser();
        // As LoginFlowActivity opens it for request 1031; the token and user requests fail here.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FireBaseSyncActivity.class);
        intent.putExtra("user_data", true);
        intent.putExtra("should_call_on_activity_result", true);
        Activity activity = Robolectric.buildActivity(FireBaseSyncActivity.class, intent).setup().get();
        // The screen finishes without any tap; idleUntil fails if that takes longer than 60 s.
        idleUntil(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Nothing else was started, so the only way back is the result.
        assertNull(nextStarted());
    }

    @Test
    public void printOverBluetoothHandsTheEditedReceiptToPrintReceipt() {
        // The store name is empty, and the total 21000 is the price 20000 plus the fee 1000.
        HistoryTransactionDetailData detail = new Gson().fromJson("{\"merchantStoreName\":\"\","
                + "\"transaction\":{\"orderNumber\":\"ORD-1\",\"createdAt\":\"2024-03-01 10:20:30\",\"colorCode\":\"#FF0000\",\"billerName\":\"PLN\",\"finalAmount\":\"21000\"},"
                + "\"payments\":[{\"key\":\"Price\",\"value\":\"20000\"},{\"key\":\"Fee\",\"value\":\"1000\"}],"
                + "\"info\":[{\"key\":\"token\",\"value\":\"1234-5678\"}]}", HistoryTransactionDetailData.class);
        // As TransactionDetailActivity opens it after the print request, Bluetooth chosen.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PrintActivity.class);
        intent.putExtra(HistoryTransactionDetailData.class.getSimpleName(), detail);
        intent.putExtra("isWifiPrintSelection", false);
        intent.putExtra("printWithWifiWithoutEdit", false);
        // The detail is a Parcelable extra, so it is sent through a Parcel first, as the system
        // would send it.
        Activity activity = Robolectric.buildActivity(PrintActivity.class, delivered(intent)).setup().get();
        EditText storeName = activity.findViewById(R.id.et_store_name_screen_print);
        // With an empty store name, the field shows this string resource.
        assertEquals(activity.getString(R.string.print_receipt_content_rentebex_technology), storeName.getText().toString());

        // The spaces around the name check that it is trimmed on print: " Toko Maju " comes back
        // as "Toko Maju".
        storeName.setText(" Toko Maju ");
        ((EditText) activity.findViewById(R.id.et_total_screen_print)).setText("22000");
        activity.findViewById(R.id.btn_print_screen_print).performClick();

        Intent receipt = nextStarted();
        assertEquals(PrintReceiptActivity.class.getName(), receipt.getComponent().getClassName());
        // Read after a second trip through a Parcel, as the receipt screen receives it.
        HistoryTransactionDetailData printed = delivered(receipt).getParcelableExtra(HistoryTransactionDetailData.class.getSimpleName());
        assertEquals("Toko Maju", printed.getMerchantStoreName());
        assertEquals("22000", printed.getTransaction().getFinalAmount());
        // Only the total was edited; the payment rows keep their values.
        assertEquals("20000", printed.getPayments().get(0).getValue());
    }

    @Test
    public void storesListShowsAgentsBeforePlaces() {
        Channel channel = new Gson().fromJson("{\"name\":\"Alfamart\"}", Channel.class);
        String places = "{\"results\":[{\"name\":\"Alfamart Tebet\",\"vicinity\":\"Jl. Tebet\",\"place_id\":\"p1\","
                + "\"geometry\":{\"location\":{\"lat\":-6.2,\"lng\":106.8}}}]}";
        // As PaymentInstructionsActivity opens it with both responses.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlfaMartStoresListActivity.class);
        intent.putExtra("mart_search_keyword", "alfamart");
        intent.putExtra(Channel.class.getName(), new Gson().toJson(channel));
        intent.putExtra(PlacesResponse.class.getName(), places);
        intent.putExtra(BTPNWowAgentListResponse.class.getName(),
                "{\"data\":{\"locations\":[{\"agentName\":\"Agen Budi\",\"distance\":\"1 km\",\"latitude\":1.5,\"longitude\":2.25}]}}");
        Activity activity = Robolectric.buildActivity(AlfaMartStoresListActivity.class, intent).setup().get();
        // The agent from the agent response fills row 0, ahead of the place "Alfamart Tebet".
        assertTrue(texts(row(activity, R.id.rv_screen_list, 0)).contains("Agen Budi"));
        assertEquals(View.GONE, activity.findViewById(R.id.tv_header_screen_list).getVisibility());
        row(activity, R.id.rv_screen_list, 0).performClick();
        // Tapping the agent's row opens a maps search with its latitude and longitude, 1.5 and
        // 2.25, exactly as they were given.
        assertEquals("https://www.google.com/maps/search/?api=1&query=1.5,2.25", nextStarted().getDataString());
    }

    @Test
    public void flashSaleNeedsTheNumberThenStoresThePurchaseAndOpensPayment() throws InterruptedException {
        // findBiller below looks the biller up among these stored categories.
        storeCategories();
        FlashSaleResponse.FlashProduct flash = new Gson().fromJson("{\"billerId\":\"TSEL\",\"p_id\":\"11\",\"productName\":\"Data 1 GB\","
                + "\"price\":10500,\"salePrice\":9000,\"promoCode\":\"FLASH9\",\"categoryCode\":\"CTAYPD\"}", FlashSaleResponse.FlashProduct.class);
        // As HomeFragment opens it: a biller that is not found travels as "null" and closes the screen.
        Intent missing = new Intent(RuntimeEnvironment.getApplication(), FlashSaleInputIdplActivity.class);
        missing.putExtra(FlashSaleResponse.FlashProduct.class.getName(), new Gson().toJson(flash));
        // Gson writes null as the text "null", and the screen given it finishes at once.
        missing.putExtra(Biller.class.getName(), new Gson().toJson(null));
        missing.putExtra(Product.class.getName(), new Gson().toJson(null));
        missing.putExtra(RechargeCategory.class.getName(), RechargeCategory.PAKET_DATA);
        assertTrue(Robolectric.buildActivity(FlashSaleInputIdplActivity.class, missing).setup().get().isFinishing());

        Biller biller = com.rentebex.controller.biller.RechargeDataHelper.getInstance().findBiller("CTAYPD", "TSEL");
        // A copy of the first intent with all its extras; only the biller and the product are
        // replaced.
        Intent intent = new Intent(missing);
        intent.putExtra(Biller.class.getName(), new Gson().toJson(biller));
        intent.putExtra(Product.class.getName(), new Gson().toJson(biller.getProductDetails().get(0)));
        Activity activity = Robolectric.buildActivity(FlashSaleInputIdplActivity.class, intent).setup().get();
        activity.findViewById(R.id.btn_buy_screen_flash_sale).performClick();
        // Without an account number the error text shows and no screen starts.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_error_screen_flash_sale).getVisibility());
        assertNull(nextStarted());

        ((EditText) activity.findViewById(R.id.et_account_screen_flash_sale)).setText("081298765432");
        activity.findViewById(R.id.btn_buy_screen_flash_sale).performClick();
        ShadowActivity.IntentForResult payment = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PaymentSelectionActivity.class.getName(), payment.intent.getComponent().getClassName());
        // 1001 is the request code the payment result comes back under.
        assertEquals(1001, payment.requestCode);
        assertEquals("FLASH9", new Gson().fromJson(payment.intent.getStringExtra("flashSaleProductInfo"),
                FlashSaleResponse.FlashProduct.class).getPromoCode());
        TransactionData stored = AppPreferences.getTransactionData();
        assertEquals("081298765432", stored.userPhone);
        assertEquals(RechargeCategory.PAKET_DATA, stored.getRechargeCategory());
        assertEquals("Paket Data", stored.categoryName);
        assertEquals(1, stored.network.getProductDetails().size());
        // The stored price is the product's 10500, not the sale price 9000, and the network keeps
        // its one product.
        assertEquals("10500", stored.rentebexPrice);

        // A finished payment closes this screen with the payment's result.
        shadowOf(activity).receiveResult(payment.intent, Activity.RESULT_OK, new Intent().putExtra("order", "ORD-9"));
        assertTrue(activity.isFinishing());
        // The data intent of the payment's result is passed on as this screen's own result.
        assertEquals("ORD-9", shadowOf(activity).getResultIntent().getStringExtra("order"));
    }

    @Test
    public void productDiscoveryShowsTheSectionsHomeFetched() {
        // Two sections; the second has no products.
        GetProductDiscoveryResponse response = new Gson().fromJson("{\"data\":{\"productDiscovery\":["
                + "{\"title\":\"Bills\",\"products\":[{\"name\":\"Water\",\"code\":\"CTAYPM\",\"labelColor\":\"#FF0000\"}]},"
                + "{\"title\":\"Games\",\"products\":[]}]}}", GetProductDiscoveryResponse.class);
        // As HomeActivity opens it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductDiscoveryActivity.class);
        intent.putExtra("product_discovery_data", response);
        intent.putExtra("source", "081234567890");
        // The response object travels as an extra, so it goes through a Parcel first.
        Activity activity = Robolectric.buildActivity(ProductDiscoveryActivity.class, delivered(intent)).setup().get();
        assertTrue(texts(row(activity, R.id.rv_screen_list, 0)).contains("Bills"));
        // A section with an empty product list still gets a row of its own.
        assertTrue(texts(row(activity, R.id.rv_screen_list, 1)).contains("Games"));
    }

    /** The onboarding screen, as LoginFlowActivity opens it for a new user whose program offers this many choices. */
    private static Activity openOnBoarding(int count) {
        // The user's current program code matches the program in the segmentation data, which
        // offers count choices.
        AppPreferences.setUserData(new Gson().fromJson("{\"userPhone\":\"081234567890\",\"userId\":\"7\","
                + "\"segmentation\":{\"programs\":{\"currentProgram\":{\"programCode\":\"BROAYOUN\"}}}}", User.class));
        StringBuilder choices = new StringBuilder();
        for (int i = 0; i < count; i++) {
            // Choice i is named "Category i" with code "Ci", with a comma before every entry but
            // the first; a count of 3 gives C0, C1 and C2.
            choices.append(i == 0 ? "" : ",").append("{\"name\":\"Category ").append(i).append("\",\"code\":\"C").append(i).append("\"}");
        }
        String programs = "{\"programs\":[{\"programCode\":\"BROAYOUN\",\"programOnBoarding\":{\"onBoardingChoices\":[" + choices + "]}}]}";
        // The same programs are stored for both languages.
        AppPreferences.setSegmentationData("{\"en\":" + programs + ",\"id\":" + programs + "}");

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OnBoardingFavoriteCategorySelectionActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return Robolectric.buildActivity(OnBoardingFavoriteCategorySelectionActivity.class, intent).setup().get();
    }

    @Test
    public void onBoardingPicksAmongNoMoreChoicesThanCells() {
        Activity activity = openOnBoarding(12);
        // Tapping the container in row 3 makes one selection.
        row(activity, R.id.rv_categories_screen_onboarding, 3).findViewById(R.id.rl_promotion_item_container).performClick();
        // The label is the resource's format filled with the count 1.
        assertEquals(String.format(activity.getString(R.string.screens_onboarding_selected_count), 1),
                ((TextView) activity.findViewById(R.id.tv_selected_count_screen_onboarding)).getText().toString());
    }

    @Test
    public void onBoardingKeepsTheFirstPickedCategoryAndGoesHome() throws InterruptedException {
        Activity activity = openOnBoarding(17);
        // 17 choices are offered but the list holds only 16 rows.
        assertEquals(16, ((RecyclerView) activity.findViewById(R.id.rv_categories_screen_onboarding)).getAdapter().getItemCount());
        row(activity, R.id.rv_categories_screen_onboarding, 2).findViewById(R.id.rl_promotion_item_container).performClick();
        // Row 2 is picked first, then row 0.
        row(activity, R.id.rv_categories_screen_onboarding, 0).findViewById(R.id.rl_promotion_item_container).performClick();

        // The personalised data request fails here; Home opens all the same.
        activity.findViewById(R.id.btn_continue_screen_onboarding).performClick();
        Intent[] home = {null};
        // Polls this activity's own started intents until one appears, for 60 s at most.
        idleUntil(() -> (home[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(HomeActivity.class.getName(), home[0].getComponent().getClassName());
        assertTrue((home[0].getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);

        String[] favorite = {null};
        // Reads the saved favourite once from the Realtime Database, under the member's phone
        // number.
        FirebaseDatabase.getInstance().getReference("users/081234567890/data/userDefault/favCategoryCode")
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        favorite[0] = snapshot.getValue(String.class);
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                    }
                });
        // Only onDataChange sets the value; if the read is cancelled, the wait runs to its 60 s
        // limit.
        idleUntil(() -> favorite[0] != null);
        // C2 is the code of row 2, the category picked first.
        assertEquals("C2", favorite[0]);
    }
}
