package com.rentebex.view.fragments;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.gson.Gson;
import com.rentebex.R;
import com.rentebex.controller.social.UserDataManager;
import com.rentebex.enums.RechargeCategory;
import com.rentebex.model.User;
import com.rentebex.model.user.suspended.SuspendedModule;
import com.rentebex.utils.AppPreferences;
import com.rentebex.utils.AyoUtils;
import com.rentebex.view.activity.HomeActivity;
import com.rentebex.view.activity.payment.PaymentSelectionActivity;
import com.rentebex.view.activity.promo.PromoListActivity;
import com.rentebex.view.widgets.dialog.InputDialog;
import com.rentebex.view.widgets.dialog.TopUpDialogFragment;
import com.rentebex.view.widgets.CustomInputText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.HashMap;

import backend.Backend;

import static com.rentebex.TestSupport.chooseOption;
import static com.rentebex.TestSupport.forgetLastTap;
import static com.rentebex.TestSupport.idleUntil;
import static com.rentebex.TestSupport.launchHome;
import static com.rentebex.TestSupport.signIn;
import static com.rentebex.TestSupport.openHome;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Topping up the wallet from its tab: an amount past the balance limit gets the dialog's message;
 * then the terms, a bank transfer at checkout, and once the bank has paid it the balance has grown.
 * The option menu and the top-up link lead there too, and a discount code is refused for a top-up.
 */
@RunWith(RobolectricTestRunner.class)
public class TopUpTest {

    @Before
    public void setUp() throws Exception {
        Backend.start();
        forgetLastTap();
    }

    @Test
    public void topUpByTransferGrowsTheBalanceOncePaid() throws Exception {
        HomeActivity home = openHome("081234567890");
        home.findViewById(R.id.action_item_ayosaldo).performClick();
        DialogFragment amountDialog = fromWalletTab(home);
        // "How to top up": each way to pay in (not the balance itself) opens on its steps
        android.view.ViewGroup ways = home.findViewById(R.id.ll_dynamic_payment_container);
        assertEquals(4, ways.getChildCount());
        ways.getChildAt(1).findViewById(R.id.header_dynamic_payment_container).performClick();
        idleUntil(() -> com.rentebex.TestSupport.find(ways, "Choose a bank and transfer the exact amount shown to the Rentebex account") != null);
        EditText amount = ((CustomInputText) amountDialog.getView().findViewById(R.id.cit_amount_top_up_dialog)).getEditText();

        // 250.000 held plus 1.800.000 is past the 2.000.000 an unverified wallet may hold.
        amount.setText("1800000");
        amountDialog.getView().findViewById(R.id.tv_agree_top_up_dialog).performClick();
        assertEquals(String.format(home.getString(R.string.max_ayosaldo_balance_without_ekyc), AyoUtils.formatLongAmount(2000000L)),
                String.valueOf(amount.getError()));

        // A top-up larger than the 250.000 held is not split: a channel asks for all of it and its fee.
        amount.setText("300000");
        PaymentSelectionActivity checkout = checkout(home, amountDialog);
        // (the balance is not offered to pay for its own top-up)
        assertNull(com.rentebex.TestSupport.find(checkout.getWindow().getDecorView(), "Rentebex Balance"));
        assertNotNull(com.rentebex.TestSupport.find(checkout.findViewById(R.id.ll_payment_section_container),
                String.format(checkout.getString(R.string.total_payment), AyoUtils.formatLongAmount(304000L))));
        tapChannel(checkout, "BCA Virtual Account");
        idleUntil(() -> !AppPreferences.getLastOrderId().isEmpty());
        assertEquals("250000", AppPreferences.getUserData().getWalletAmount());

        // The bank pays the transfer: the balance on the wallet tab has grown by the amount.
        Backend.markPaid(AppPreferences.getLastOrderId());
        TextView balance = home.findViewById(R.id.tv_balance_ayosaldo_card);
        String grown = AyoUtils.formatCurrency("550000");
        idleUntil(() -> grown.equals(balance.getText().toString()));
    }

    @Test
    public void optionMenuAndLinkLeadToTheTopUpWhereDiscountPromosAreRefused() throws Exception {
        signIn("081234567890");
        ActivityController<HomeActivity> controller = launchHome(null);
        HomeActivity home = controller.get();
        // The option menu opens the wallet tab, whose button asks for the amount: below the minimum, the dialog's message.
        chooseOption(home, home.getString(R.string.option_menu_top_up_ayosaldo));
        DialogFragment dialog = fromWalletTab(home);
        EditText amount = ((CustomInputText) dialog.getView().findViewById(R.id.cit_amount_top_up_dialog)).getEditText();
        amount.setText("50");
        dialog.getView().findViewById(R.id.tv_agree_top_up_dialog).performClick();
        assertEquals(home.getString(R.string.top_up_low_amount_error), String.valueOf(amount.getError()));
        dialog.dismiss();

        // The link brings the dialog with its amount, then the terms and the top-up's checkout.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("rentebex://topup?amount=75000")));
        idleUntil(() -> home.getSupportFragmentManager().findFragmentByTag(TopUpDialogFragment.class.getSimpleName()) != dialog
                && home.getSupportFragmentManager().findFragmentByTag(TopUpDialogFragment.class.getSimpleName()) != null);
        PaymentSelectionActivity checkout = checkout(home, amountDialog(home));
        assertEquals(75000L, Long.parseLong(AppPreferences.getTransactionData().rentebexPrice));

        // A discount code, which the server accepts, is refused for a top-up.
        checkout.findViewById(R.id.rl_promo_code_apply_container).performClick();
        ShadowActivity.IntentForResult[] list = {null};
        idleUntil(() -> (list[0] = shadowOf(checkout).getNextStartedActivityForResult()) != null);
        PromoListActivity promos = Robolectric.buildActivity(PromoListActivity.class, list[0].intent).setup().get();
        ((EditText) promos.findViewById(R.id.et_promo_code)).setText("TEMAN");
        promos.findViewById(R.id.btn_apply_promo).performClick();
        TextView error = promos.findViewById(R.id.tv_promo_code_error);
        idleUntil(error::isShown);
        assertEquals(promos.getString(R.string.error_promo_invalid_promo_code), error.getText().toString());
    }

    @Test
    public void aLiftedSuspensionGivesTheTopUpBack() throws Exception {
        HomeActivity home = openHome("081234567890");
        home.findViewById(R.id.action_item_ayosaldo).performClick();
        idleUntil(() -> home.findViewById(R.id.btn_top_up_ayosaldo_card) != null && home.findViewById(R.id.btn_top_up_ayosaldo_card).isShown());
        View topUp = home.findViewById(R.id.btn_top_up_ayosaldo_card);
        User user = AppPreferences.getUserData();
        HashMap<String, SuspendedModule> suspended = new HashMap<>();
        suspended.put(RechargeCategory.TOP_UP_RENTEBEX.getCode(), new Gson().fromJson("{\"description\":\"On hold\"}", SuspendedModule.class));
        user.setSuspendedModuleHashMap(suspended);
        AppPreferences.setUserData(user);
        UserDataManager.getInstance().notifyUserDataUpdated(user);
        assertFalse(topUp.isEnabled());

        user.setSuspendedModuleHashMap(new HashMap<>());
        AppPreferences.setUserData(user);
        UserDataManager.getInstance().notifyUserDataUpdated(user);
        assertTrue(topUp.isEnabled());

        // Signed out while the tab is open: an update with no user leaves the tab as it is.
        AppPreferences.clearAll();
        UserDataManager.getInstance().notifyUserDataUpdated(null);
        assertTrue(topUp.isEnabled());
    }

    /** The wallet tab's "Top up" (the tab shown) once the payment channels are kept: the amount dialog. */
    static DialogFragment fromWalletTab(HomeActivity home) throws InterruptedException {
        idleUntil(() -> home.findViewById(R.id.btn_top_up_ayosaldo_card) != null && home.findViewById(R.id.btn_top_up_ayosaldo_card).isShown()
                && AppPreferences.getPaymentData() != null && AppPreferences.shouldGetRechargeData());
        home.findViewById(R.id.btn_top_up_ayosaldo_card).performClick();
        return amountDialog(home);
    }

    /** The amount dialog's amount and the first top-up's terms agreed to: the checkout Home opens for the top-up. */
    static PaymentSelectionActivity checkout(HomeActivity home, DialogFragment amountDialog) throws InterruptedException {
        amountDialog.getView().findViewById(R.id.tv_agree_top_up_dialog).performClick();
        idleUntil(() -> home.getSupportFragmentManager().findFragmentByTag(InputDialog.class.getName()) != null
                && home.getSupportFragmentManager().findFragmentByTag(InputDialog.class.getName()).getView() != null);
        home.getSupportFragmentManager().findFragmentByTag(InputDialog.class.getName()).getView()
                .findViewById(R.id.tv_plan_status_button_agree).performClick();
        Intent pay = shadowOf(home).getNextStartedActivityForResult().intent;
        PaymentSelectionActivity checkout = Robolectric.buildActivity(PaymentSelectionActivity.class, pay).setup().get();
        idleUntil(() -> ((android.view.ViewGroup) checkout.findViewById(R.id.ll_payment_section_container)).getChildCount() > 0);
        return checkout;
    }

    private static DialogFragment amountDialog(HomeActivity home) throws InterruptedException {
        idleUntil(() -> home.getSupportFragmentManager().findFragmentByTag(TopUpDialogFragment.class.getSimpleName()) != null
                && home.getSupportFragmentManager().findFragmentByTag(TopUpDialogFragment.class.getSimpleName()).getView() != null);
        return (DialogFragment) home.getSupportFragmentManager().findFragmentByTag(TopUpDialogFragment.class.getSimpleName());
    }

    private static void tapChannel(PaymentSelectionActivity checkout, String name) {
        for (TextView view : Texts.of(checkout.findViewById(R.id.ll_payment_section_container))) {
            if (view.getText().toString().equals(name)) {
                View row = view;
                while (!(row instanceof com.rentebex.view.payment.PaymentChannelView) && row.getParent() instanceof View) {
                    row = (View) row.getParent();
                }
                row.performClick();
                return;
            }
        }
        throw new AssertionError("no channel " + name);
    }

    private static final class Texts {
        static ArrayList<TextView> of(View view) {
            ArrayList<TextView> into = new ArrayList<>();
            collect(view, into);
            return into;
        }

        private static void collect(View view, ArrayList<TextView> into) {
            if (view instanceof TextView) {
                into.add((TextView) view);
            }
            if (view instanceof android.view.ViewGroup) {
                for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                    collect(((android.view.ViewGroup) view).getChildAt(i), into);
                }
            }
        }
    }
}
