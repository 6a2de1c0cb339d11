/*
 * Drives the program flow end to end under Robolectric. Home is launched once so the segmentation
 * data arrives, then again so its Profile tab shows the program card, whose button starts the
 * programs screen. Each later screen is built from the intent awaitStarted returns, so the test
 * steps through the app one activity at a time. On the programs pager, the second page is checked
 * for its product list and full-price link, and the third for its products, the terms sheet and
 * the move to payment selection. The FAQ screen is opened last, from the buy page.
 */
package com.rentebex.view.activity.segmentation;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.rentebex.R;
import com.rentebex.controller.firebase.SegmentationManager;
import com.rentebex.utils.AppPreferences;
import com.rentebex.view.activity.HomeActivity;
import com.rentebex.view.activity.payment.PaymentSelectionActivity;
import com.rentebex.view.activity.webview.WebActivity;
import com.rentebex.view.fragments.ProgramBuyFragment;
import com.rentebex.view.fragments.ProgramProductListFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;

import static com.rentebex.TestSupport.idleUntil;
import static com.rentebex.TestSupport.launchHome;
import static com.rentebex.TestSupport.awaitStarted;
import static com.rentebex.TestSupport.nextStarted;
import static com.rentebex.TestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Programs: the Profile program card opens ProgramsActivity (feed, program prices from
 * getProgramProductPriceComparison and their full list, buy), whose buy goes to checkout; the program FAQ.
 */
@RunWith(RobolectricTestRunner.class)
public class ProgramsTest {

    /**
     * Before each test the backend is started and then the member is signed in, so every test
     * opens Home as that member.
     */
    @Before
    public void setUp() throws Exception {
        Backend.start();
        signIn("081234567890");
    }

    /**
     * Returns the first support fragment of the given type. The activity must be a
     * FragmentActivity or the cast fails, and when no fragment matches, the test fails with an
     * AssertionError naming the type. A pager page is found this way only once it has been added
     * to the fragment manager.
     */
    private static <T extends Fragment> T page(Activity activity, Class<T> type) {
        for (Fragment fragment : ((androidx.fragment.app.FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError(type.getSimpleName());
    }

    @Test
    public void theProfileProgramCardOpensTheProgramItsPricesFaqAndCheckout() throws Exception {
        // the programs come with the Firebase data that Home syncs after its sign-in: the app was opened before
        launchHome(null).get();
        // Waits until the segmentation manager holds program data, so the second Home is built
        // with it already present.
        idleUntil(() -> SegmentationManager.getInstance().getCurrentProgramData() != null);
        HomeActivity home = launchHome(null).get();
        ((BottomNavigationView) home.findViewById(R.id.bnv_home)).setSelectedItemId(R.id.action_item_profile);
        // The title view is null until the Profile tab has been inflated, so the null check must
        // come before the cast and text comparison.
        idleUntil(() -> home.findViewById(R.id.ctv_ayountung_progress_title) != null
                && "Ayo Untung Program".equals(((TextView) home.findViewById(R.id.ctv_ayountung_progress_title)).getText().toString()));
        assertEquals(View.VISIBLE, home.findViewById(R.id.rl_ayountung_progress_view).getVisibility());
        home.findViewById(R.id.btn_extention).performClick();

        // The programs screen is built from the intent the card's button started. Its pager
        // adapter may still be null right after setup, so the test waits for it.
        Activity programs = Robolectric.buildActivity(ProgramsActivity.class, awaitStarted(ProgramsActivity.class)).setup().get();
        ViewPager pager = programs.findViewById(R.id.viewpager_programs);
        idleUntil(() -> pager.getAdapter() != null);
        // Three pages: index 1 holds the prices and index 2 the buy page.
        assertEquals(3, pager.getAdapter().getCount());
        // The price comparison response is stored in preferences with its products keyed by code.
        assertEquals("47500", AppPreferences.getUpsalingProgramProductPriceData().getProducts().get("201").getProgramPrice());

        // The prices page lists the products the program compares, and "See all prices" opens the whole list.
        pager.setCurrentItem(1);
        // Looked up after setCurrentItem so the prices fragment is already present.
        View prices = page(programs, ProgramProductListFragment.class).getView();
        assertEquals(3, ((RecyclerView) prices.findViewById(R.id.rcv_program_product_list)).getAdapter().getItemCount());
        // The full list opens in WebActivity, with a link that carries the language and the
        // upselling and current program codes.
        prices.findViewById(R.id.ll_see_all_comparisons).performClick();
        assertEquals("https://app.example/program-prices?lang=en&upsellingProgram=BROAYOUN&currentProgram=BROAYOUN",
                awaitStarted(WebActivity.class).getStringExtra("link"));

        pager.setCurrentItem(2);
        ProgramBuyFragment buy = page(programs, ProgramBuyFragment.class);
        RecyclerView products = buy.getView().findViewById(R.id.recycler_view_products);
        assertEquals(3, products.getAdapter().getItemCount());

        // Measuring and laying out at a fixed 1080x1920 makes the RecyclerView bind its view
        // holders; without layout, findViewHolderForAdapterPosition would return null.
        products.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        products.layout(0, 0, 1080, 1920);
        // Selects the third product; Continue then shows the terms bottom sheet, which is the
        // latest dialog.
        products.findViewHolderForAdapterPosition(2).itemView.performClick();
        programs.findViewById(R.id.btn_continue_programs).performClick();
        BottomSheetDialog terms = (BottomSheetDialog) ShadowDialog.getLatestDialog();
        ((CheckBox) terms.findViewById(R.id.cb_agree_to_activate)).setChecked(true);
        // Confirming with the agree box ticked starts payment selection.
        terms.findViewById(R.id.btn_confirm_to_payment).performClick();
        awaitStarted(PaymentSelectionActivity.class);
        // By then the chosen product's name has been saved as the transaction data.
        assertEquals("Ayo Untung 6 months", AppPreferences.getTransactionData().productName);

        // The questions link on the buy page opens the FAQ screen, which must show its title and
        // at least one question.
        buy.getView().findViewById(R.id.have_questions_container).performClick();
        Activity faq = Robolectric.buildActivity(ProgramQuestionActivity.class, awaitStarted(ProgramQuestionActivity.class)).setup().get();
        assertEquals("Ayo Untung Program FAQs", ((TextView) faq.findViewById(R.id.ctv_program_dialog_title)).getText().toString());
        assertTrue(((ViewGroup) faq.findViewById(R.id.ll_program_question_container)).getChildCount() > 0);
    }
}
