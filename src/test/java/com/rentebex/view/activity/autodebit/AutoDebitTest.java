/*
 * Runs the whole auto-debit flow as one Robolectric test against the local Backend, from the bill
 * check through payment, the terms sheet, the wallet list and the on/off switch. Robolectric only
 * records the activities the app starts, so each step captures the started intent and builds that
 * activity by hand. It captures the intent with getNextStartedActivityForResult or awaitStarted,
 * then polls with idleUntil until the screen reaches the expected state. The flow depends on the
 * Backend and on AppPreferences, whose last order id links checkout to the paid transaction. setUp
 * must pause the Choreographer and start the Backend before the test opens Home.
 */
package com.rentebex.view.activity.autodebit;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rentebex.R;
import com.rentebex.utils.AyoUtils;
import com.rentebex.utils.AppPreferences;
import com.rentebex.view.activity.HomeActivity;
import com.rentebex.view.activity.payment.CheckoutTest;
import com.rentebex.view.activity.payment.ConfirmTransferActivity;
import com.rentebex.view.activity.payment.PaymentSelectionActivity;
import com.rentebex.view.activity.transaction.TransactionDetailActivity;
import com.rentebex.view.activity.product.ChooseProductTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;

import static com.rentebex.TestSupport.awaitStarted;
import static com.rentebex.TestSupport.find;
import static com.rentebex.TestSupport.forgetLastTap;
import static com.rentebex.TestSupport.idleUntil;
import static com.rentebex.TestSupport.openHome;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Auto-debit: the bill screen offers it for a BPJS number (Home, BPJS, the bill asked for); once the
 * bill is paid, its transaction's offer opens the terms, and accepting them puts the number in the
 * wallet tab's upcoming list; its heading opens the on/off list, where it is switched
 * off, and switching it on again asks for the terms.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoDebitTest {

    /**
     * The number is typed on the bill screen and must come back as the "idpel" extra both when the
     * terms first open and when the switch is turned on again.
     */
    private static final String IDPEL = "8888801234567890";

    @Before
    public void setUp() throws Exception {
        // Frames (the transfer screen's looping animation) only as the test's clock advances.
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        Backend.start();
        forgetLastTap();
    }

    @Test
    public void autoDebitIsTurnedOnFromTheOfferAndOffFromTheList() throws Exception {
        HomeActivity home = openHome("081234567890");
        // The BPJS bill of a number that has auto-debit offers it on the bill screen.
        Activity bpjs = ChooseProductTest.openCategory(home, "BPJS");
        idleUntil(() -> bpjs.findViewById(R.id.et_account_screen_postpaid) != null);
        ((EditText) bpjs.findViewById(R.id.et_account_screen_postpaid)).setText(IDPEL);
        bpjs.findViewById(R.id.btn_check_bill_screen_postpaid).performClick();
        idleUntil(() -> find(bpjs.getWindow().getDecorView(), "Each month the bill is paid from your AyoSaldo on its due date.") != null);
        // The bill paid by transfer: its transaction offers auto-debit with yes / no, and "yes" opens the terms.
        bpjs.findViewById(R.id.btn_proceed_payment_product_bill_desc).performClick();
        // The intent is held in a one-element array because a lambda can only capture effectively
        // final locals, and the polling lambda has to store what it finds.
        ShadowActivity.IntentForResult[] next = {null};
        // getNextStartedActivityForResult removes the entry it returns, so the loop keeps polling
        // until the bill screen has started checkout.
        idleUntil(() -> (next[0] = shadowOf(bpjs).getNextStartedActivityForResult()) != null);
        // The checkout screen is built from the captured intent, because Robolectric does not
        // launch started activities by itself.
        PaymentSelectionActivity checkout = Robolectric.buildActivity(PaymentSelectionActivity.class, next[0].intent).setup().get();
        // Waits until payment channels have been added to the container, since tapping a channel
        // before then would find nothing.
        idleUntil(() -> ((ViewGroup) checkout.findViewById(R.id.ll_payment_section_container)).getChildCount() > 0);
        CheckoutTest.tapChannel(checkout, "BCA Virtual Account");
        // The transfer screen is only set up so its lifecycle runs; the activity itself is not
        // used afterwards.
        Robolectric.buildActivity(ConfirmTransferActivity.class, awaitStarted(ConfirmTransferActivity.class)).setup();
        // Marks the order paid in the Backend, using the id that checkout saved in AppPreferences,
        // so that the transaction detail opened next shows the paid state.
        Backend.markPaid(AppPreferences.getLastOrderId());
        TransactionDetailActivity detail = Robolectric.buildActivity(TransactionDetailActivity.class, awaitStarted(TransactionDetailActivity.class)).setup().get();
        // isShown requires the button and all of its parents to be visible, so this waits until
        // the offer section is displayed.
        idleUntil(() -> detail.findViewById(R.id.btn_auto_debit_yes).isShown());
        detail.findViewById(R.id.btn_auto_debit_yes).performClick();
        // Any other activity the detail screen starts for a result is popped and discarded here,
        // until the started activity is ActivateAutoDebitActivity.
        idleUntil(() -> (next[0] = shadowOf(detail).getNextStartedActivityForResult()) != null
                && ActivateAutoDebitActivity.class.getName().equals(next[0].intent.getComponent().getClassName()));
        Intent offer = next[0].intent;
        assertEquals(IDPEL, offer.getStringExtra("idpel"));
        Activity activate = Robolectric.buildActivity(ActivateAutoDebitActivity.class, offer).setup().get();
        // The terms appear as a dialog on the activate screen, and getLatestDialog returns the one
        // shown most recently.
        android.app.Dialog sheet = ShadowDialog.getLatestDialog();
        ((CheckBox) sheet.findViewById(R.id.cb_agree_to_activate)).setChecked(true);
        sheet.findViewById(R.id.btn_activate_auto_debit).performClick();
        // The activate screen finishing after the tap is the sign that the activation went
        // through.
        idleUntil(activate::isFinishing);

        // The wallet tab lists it; its heading opens the on/off list.
        home.findViewById(R.id.action_item_ayosaldo).performClick();
        RecyclerView upcoming = home.findViewById(R.id.rv_upcoming_auto_debits);
        // Exactly one row is expected, the number that was just activated.
        idleUntil(() -> upcoming != null && upcoming.isShown() && upcoming.getChildCount() == 1);
        // The expected text is built with AyoUtils.formatLongAmount, so the check follows the
        // app's own amount formatting rather than a hard-coded string.
        assertEquals(AyoUtils.formatLongAmount(450000L), ((TextView) upcoming.getChildAt(0).findViewById(R.id.tv_bill_amount_auto_debit)).getText().toString());
        home.findViewById(R.id.tv_title_auto_debit).performClick();
        // The heading starts the on/off list, which is then built from its captured intent.
        AutoDebitOnOffActivity list = Robolectric.buildActivity(AutoDebitOnOffActivity.class, awaitStarted(AutoDebitOnOffActivity.class)).setup().get();
        RecyclerView rows = list.findViewById(R.id.rv_auto_debit);
        idleUntil(() -> rows.getChildCount() == 1);
        CompoundButton on = rows.getChildAt(0).findViewById(R.id.switch_auto_debit);
        // The switch starts checked because the number was activated earlier in this test.
        assertEquals(true, on.isChecked());
        // setChecked fires the switch's change listener just as a user toggle would, which turns
        // auto-debit off.
        on.setChecked(false);
        // The switch is read again from the current first row on each poll instead of reusing the
        // earlier reference, so a redrawn row is still checked.
        idleUntil(() -> rows.getChildCount() == 1 && !((CompoundButton) rows.getChildAt(0).findViewById(R.id.switch_auto_debit)).isChecked());

        // On again: the terms are asked for first.
        ((CompoundButton) rows.getChildAt(0).findViewById(R.id.switch_auto_debit)).setChecked(true);
        // Turning the switch back on does not re-enable auto-debit directly; it must start
        // ActivateAutoDebitActivity again for the same number.
        Intent again = awaitStarted(ActivateAutoDebitActivity.class);
        assertEquals(IDPEL, again.getStringExtra("idpel"));
    }
}
