/*
 * Tests favourite numbers end to end against Firebase and the local Backend. A wallet-paid
 * purchase for a new number leads to the save sheet, and the entry is then read back from the
 * user's recharged-number path. The Profile tab's favourites container is the list that each later
 * edit, view-all, open and remove step checks. Row order matters: the two existing favourites come
 * first, followed by the newly saved one. setUp signs in the user whose Firebase path NUMBERS
 * points into.
 */
package com.rentebex.view.activity.favoritecontact;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.rentebex.R;
import com.rentebex.utils.AppPreferences;
import com.rentebex.view.activity.HomeActivity;
import com.rentebex.view.activity.payment.CheckoutTest;
import com.rentebex.view.activity.payment.PaymentSelectionActivity;
import com.rentebex.view.activity.product.ChooseProductTest;
import com.rentebex.view.activity.transaction.TransactionDetailActivity;
import com.rentebex.view.activity.product.RechargeCategoryActivity;
import com.rentebex.view.widgets.dialog.InputDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import backend.Backend;

import static com.rentebex.TestSupport.forgetLastTap;
import static com.rentebex.TestSupport.idleUntil;
import static com.rentebex.TestSupport.launchHome;
import static com.rentebex.TestSupport.awaitStarted;
import static com.rentebex.TestSupport.signIn;
import static com.rentebex.TestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Favourite numbers: after a purchase the number is saved under a typed name to Firebase and shows
 * among Profile's favourites; a favourite is edited, removed, listed in "view all", and opens its
 * category with the number filled.
 */
@RunWith(RobolectricTestRunner.class)
public class FavoriteContactsTest {

    private static final String NUMBER = "081298765432";
    /**
     * This is the Firebase path where this user's recharged numbers are stored, keyed by number,
     * so appending a number reads that one entry.
     */
    private static final String NUMBERS = "users/081234567890/rechargedNumberHistoryObj/rechargedNumberHistoryData/rechargeNumbers/";

    @Before
    public void setUp() throws Exception {
        Backend.start();
        signIn("081234567890");
        forgetLastTap();
    }

    /**
     * Reads one value once and blocks until Firebase answers; it returns null when nothing is
     * stored at the path.
     */
    private static Object stored(String path) throws InterruptedException {
        Object[] value = {null};
        // A separate flag marks that the read has finished, because a missing path yields a null
        // value, and waiting on the value alone would never end.
        boolean[] read = {false};
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
                read[0] = true;
            }

            // A cancelled read leaves the flag false.
            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        idleUntil(() -> read[0]);
        return value[0];
    }

    /**
     * The container may be null until the Profile tab has been shown, which is why callers check
     * for null before counting rows.
     */
    private static ViewGroup favourites(HomeActivity home) {
        return home.findViewById(R.id.ll_favorite_contact_container);
    }

    private static String name(ViewGroup row) {
        return ((TextView) row.findViewById(R.id.ctv_user_favorite_contact_name)).getText().toString();
    }

    @Test
    public void aNumberBoughtForIsSavedAsFavouriteThenEditedListedOpenedAndRemoved() throws Exception {
        HomeActivity home = launchHome(null).get();

        // Pulsa for a new number, paid with the wallet: its successful transaction offers to save the number.
        Activity pulsa = ChooseProductTest.openCategory(home, "Pulsa");
        idleUntil(() -> pulsa.findViewById(R.id.prepaid_fragment_account_number) != null);
        ((EditText) pulsa.findViewById(R.id.prepaid_fragment_account_number)).setText(NUMBER);
        // Picking the 10.000 product starts checkout for a result from the category screen.
        tap(pulsa, "10.000");
        ShadowActivity.IntentForResult[] next = {null};
        idleUntil(() -> (next[0] = shadowOf(pulsa).getNextStartedActivityForResult()) != null);
        PaymentSelectionActivity checkout = Robolectric.buildActivity(PaymentSelectionActivity.class, next[0].intent).setup().get();
        idleUntil(() -> ((ViewGroup) checkout.findViewById(R.id.ll_payment_section_container)).getChildCount() > 0);
        // Paying with the wallet channel opens the transaction detail directly, with no transfer
        // screen in between.
        CheckoutTest.tapChannel(checkout, "Rentebex Balance");
        TransactionDetailActivity detail = Robolectric.buildActivity(TransactionDetailActivity.class, awaitStarted(TransactionDetailActivity.class)).setup().get();
        // The successful transaction itself starts the save-favourite screen, which is checked by
        // its class name below.
        idleUntil(() -> (next[0] = shadowOf(detail).getNextStartedActivityForResult()) != null);
        Intent offer = next[0].intent;
        assertEquals(UpdateFavoriteContactActivity.class.getName(), offer.getComponent().getClassName());
        Activity save = Robolectric.buildActivity(UpdateFavoriteContactActivity.class, offer).setup().get();
        BottomSheetDialog sheet = (BottomSheetDialog) ShadowDialog.getLatestDialog();
        ((com.rentebex.view.widgets.CustomInputText) sheet.findViewById(R.id.cit_favorite_contact_name)).getEditText().setText("Ibu");
        sheet.findViewById(R.id.btn_save_contact).performClick();
        // The save screen finishes as soon as save is tapped, so the Firebase write is awaited
        // separately afterwards.
        assertTrue(save.isFinishing());
        // Polls the stored entry until it carries the typed name. The try turns the checked
        // InterruptedException from stored into an unchecked one inside the lambda.
        idleUntil(() -> {
            try {
                Object number = stored(NUMBERS + NUMBER);
                // The entry is compared through the map's toString form, in which fields appear as
                // key=value.
                return number != null && number.toString().contains("rechargeName=Ibu");
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        });

        ((BottomNavigationView) home.findViewById(R.id.bnv_home)).setSelectedItemId(R.id.action_item_profile);
        // Three rows are expected: the user's two existing favourites plus "Ibu", with "Budi"
        // first.
        idleUntil(() -> favourites(home) != null && favourites(home).getChildCount() == 3);
        assertEquals("Budi", name((ViewGroup) favourites(home).getChildAt(0)));

        // view all
        home.findViewById(R.id.tv_view_all_favorites_contact_profile).performClick();
        FragmentActivity all = Robolectric.buildActivity(UserFavoriteContactListActivity.class, awaitStarted(UserFavoriteContactListActivity.class)).setup().get();
        androidx.recyclerview.widget.RecyclerView list = all.findViewById(R.id.rv_screen_list);
        // View all lists the same three favourites through its adapter.
        assertEquals(3, list.getAdapter().getItemCount());

        // edit "Ibu" to "Ibu Ani"
        ViewGroup ibu = (ViewGroup) favourites(home).getChildAt(2);
        // The newly saved favourite sits last, at index 2.
        assertEquals("Ibu", name(ibu));
        ibu.findViewById(R.id.iv_option_manu).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The popup's listener is invoked directly with the edit item, rather than clicking the
        // menu on screen.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.action_item_edit_contact));
        // Edit opens the same update screen, whose bottom sheet becomes the latest dialog again.
        Robolectric.buildActivity(UpdateFavoriteContactActivity.class, awaitStarted(UpdateFavoriteContactActivity.class)).setup();
        sheet = (BottomSheetDialog) ShadowDialog.getLatestDialog();
        ((com.rentebex.view.widgets.CustomInputText) sheet.findViewById(R.id.cit_favorite_contact_name)).getEditText().setText("Ibu Ani");
        sheet.findViewById(R.id.btn_save_contact).performClick();
        // The row is looked up afresh on each poll, because the container is rebuilt after the
        // update.
        idleUntil(() -> "Ibu Ani".equals(name((ViewGroup) favourites(home).getChildAt(2))));

        // a favourite opens its category with its number
        ((ViewGroup) favourites(home).getChildAt(1)).findViewById(R.id.cl_favorite_contact_container).performClick();
        Intent category = awaitStarted(RechargeCategoryActivity.class);
        // Row 1's number must reach the category screen as the "idpel" extra.
        assertEquals("081311112222", category.getStringExtra("idpel"));

        // remove Sari
        ((ViewGroup) favourites(home).getChildAt(1)).findViewById(R.id.iv_option_manu).performClick();
        menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.action_item_remove_contact));
        // Remove asks for confirmation in an InputDialog fragment, found by the tag of its simple
        // class name once it has been added.
        idleUntil(() -> home.getSupportFragmentManager().findFragmentByTag(InputDialog.class.getSimpleName()) != null);
        ((DialogFragment) home.getSupportFragmentManager().findFragmentByTag(InputDialog.class.getSimpleName())).getDialog()
                .findViewById(R.id.tv_plan_status_button_agree).performClick();
        // After the confirmation only the two other favourites remain.
        idleUntil(() -> favourites(home).getChildCount() == 2);
        // the number stays in the purchase history, no longer a favourite
        assertTrue(stored(NUMBERS + "081311112222").toString().contains("lastRechargedBillerId=,"));
    }
}
