/*
 * Drives one cash-out round trip against the started backend, from the wallet tab's bank
 * announcement to the cash-out screen and back. The bank comes from the single-item picker, whose
 * result is handed back by hand. The account and name are typed, and amounts are tried around the
 * balance limit. The test then checks the processed request, the balance lowered and the balance
 * restored on cancel. It ends by leaving the wallet tab while the cash-out info is still loading,
 * so that no screen opens.
 */
package com.rentebex.view.activity.product;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rentebex.R;
import com.rentebex.utils.AppPreferences;
import com.rentebex.utils.AyoUtils;
import com.rentebex.view.activity.HomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;

import static com.rentebex.TestSupport.idleUntil;
import static com.rentebex.TestSupport.nextStarted;
import static com.rentebex.TestSupport.openHome;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Cash out from the wallet tab: the bank, the account and an amount within the balance are sent,
 * the processed request is shown with the balance lowered, and cancelling puts the amount back.
 */
@RunWith(RobolectricTestRunner.class)
public class CashOutTest {

    @Before
    public void setUp() throws Exception {
        Backend.start();
    }

    /**
     * Polls the started-intent queue until an intent for this class turns up, passing over any
     * intent for another class, then builds and fully sets up that activity from it. The
     * one-element array lets the lambda store the intent it found.
     */
    private static <T extends Activity> T open(Class<T> type) throws InterruptedException {
        Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = nextStarted()) != null && next[0].getComponent().getClassName().equals(type.getName()));
        return Robolectric.buildActivity(type, next[0]).setup().get();
    }

    /**
     * The wall-clock minute in the Asia/Jakarta zone as HH:mm, the form the request screen shows
     * its time in.
     */
    private static String jakartaTime() {
        return java.time.LocalTime.now(java.time.ZoneId.of("Asia/Jakarta")).format(java.time.format.DateTimeFormatter.ofPattern("HH:mm"));
    }

    @Test
    public void cashOutIsRequestedThenCancelled() throws Exception {
        HomeActivity home = openHome("081234567890");
        home.findViewById(R.id.action_item_ayosaldo).performClick();
        idleUntil(() -> home.findViewById(R.id.layout_ayosaldo_bank_announcement) != null && home.findViewById(R.id.layout_ayosaldo_bank_announcement).isShown());
        home.findViewById(R.id.layout_ayosaldo_bank_announcement).performClick();
        CashOutActivity cashOut = open(CashOutActivity.class);

        // The bank from the picker.
        cashOut.findViewById(R.id.bank_selector_view_cash_out).performClick();
        Intent pick = shadowOf(cashOut).getNextStartedActivityForResult().intent;
        SelectSingleItemActivity banks = Robolectric.buildActivity(SelectSingleItemActivity.class, pick).setup().get();
        RecyclerView list = banks.findViewById(R.id.rv_select_single_item);
        // (the sixth of the eight banks the app offers)
        idleUntil(() -> list.getChildCount() > 5);
        list.getChildAt(5).performClick();
        // The picker's result code and data are fed back to the cash-out screen by hand, as its
        // onActivityResult would get them.
        shadowOf(cashOut).receiveResult(pick, shadowOf(banks).getResultCode(), shadowOf(banks).getResultIntent());

        EditText amount = cashOut.findViewById(R.id.et_amount_cash_out);
        ((EditText) cashOut.findViewById(R.id.et_account_number_cash_out)).setText("0098765432");
        ((EditText) cashOut.findViewById(R.id.et_customer_name_cash_out)).setText("Budi Santoso");
        amount.setText("300000");
        cashOut.findViewById(R.id.btn_submit_request_cash_out).performClick();
        // 300000 is over the 250000 limit, so submit is refused and the amount field carries the
        // formatted max-amount error instead of a request going out.
        assertEquals(String.format(cashOut.getString(R.string.error_cashout_max_amount), AyoUtils.formatLongAmount(250000L)), String.valueOf(amount.getError()));

        amount.setText("100000");
        // The minute is taken just before submitting; the shown time is accepted if it matches
        // this or the minute after the answer, so a minute rollover mid-request does not fail the
        // test.
        String before = jakartaTime();
        cashOut.findViewById(R.id.btn_submit_request_cash_out).performClick();
        TextView status = cashOut.findViewById(R.id.tv_status_cash_out_request);
        String processing = String.format(cashOut.getString(R.string.cash_out_request_status), "Processing");
        // The status text is the resource format filled with Processing; polling covers the
        // request's round trip.
        idleUntil(() -> status.isShown() && processing.equals(status.getText().toString()));
        // The refund message names the bank picked from the list and the typed account number.
        assertTrue(((TextView) cashOut.findViewById(R.id.tv_refund_message_cash_out_request)).getText().toString().contains("PERMATA 0098765432"));
        // The request's time is Jakarta's, as the other orders' are.
        String time = ((TextView) cashOut.findViewById(R.id.tv_time_cash_out_request)).getText().toString();
        assertTrue(time, time.equals(before) || time.equals(jakartaTime()));
        // 250000 less the 100000 requested leaves 150000 in the kept user data.
        assertEquals("150000", AppPreferences.getUserData().getWalletAmount());

        cashOut.findViewById(R.id.btn_cancel_cash_out_request).performClick();
        idleUntil(cashOut::isFinishing);
        // Cancelling returns the 100000, so the balance is back at 250000.
        assertEquals("250000", AppPreferences.getUserData().getWalletAmount());

        // The wallet tab left before the cash-out info comes: the answer opens nothing.
        while (nextStarted() != null) { }
        // The announcement is tapped again with the started-intent queue drained, so any intent
        // found later can only come from this tap.
        home.findViewById(R.id.layout_ayosaldo_bank_announcement).performClick();
        // The wallet tab's fragment, tagged 2, is removed at once with commitNow, before the
        // backend's answer is handled.
        home.getSupportFragmentManager().beginTransaction().remove(home.getSupportFragmentManager().findFragmentByTag("2")).commitNow();
        idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        // Once the loading dialog is gone the answer has been handled, and with the fragment gone
        // it must start nothing.
        assertNull(nextStarted());
    }
}
