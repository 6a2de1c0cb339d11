/*
 * Loads the dynamic payment data through FirebaseManager and PaymentDataManager and builds a
 * PaymentSectionView for its "Virtual Account" section inside a Robolectric activity. It then
 * posts PaymentDetailData on the RequestController bus and checks which channel rows remain. The
 * fetch has to be drained on the main looper before AppPreferences holds the sections. The rows
 * are collected into a field before anything is posted, so tearDown can unregister each one even
 * after it has left the section.
 */
package com.rentebex.controller.payment;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rentebex.R;
import com.rentebex.controller.firebase.FirebaseManager;
import com.rentebex.controller.firebase.PaymentDataManager;
import com.rentebex.model.User;
import com.rentebex.model.category.ExcludePaymentChannelDetail;
import com.rentebex.model.payment.PaymentDetailData;
import com.rentebex.model.payment.firebase.Section;
import com.rentebex.utils.AppPreferences;
import com.rentebex.view.payment.PaymentChannelView;
import com.rentebex.view.payment.PaymentSectionView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Otto bus RequestController: the payment screen posts the payment detail after a promo code is
 * applied, and every channel row built from the payment data receives it.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentBusTest {

    /**
     * Holds the section's channel rows in their original order; a row removed from the section by
     * a post stays in this list, so an index keeps pointing at the same row.
     */
    private final List<PaymentChannelView> rows = new ArrayList<>();

    @After
    public void tearDown() {
        // The rows stay on the process-wide bus otherwise.
        for (PaymentChannelView row : rows) {
            RequestController.getInstance().unregister(row);
        }
    }

    /**
     * Turns a comma-separated list into the JSON Gson expects, then parses it as a list of
     * ExcludePaymentChannelDetail; for example "DPVABNI,DPVABRI" becomes
     * [{"channelCode":"DPVABNI"},{"channelCode":"DPVABRI"}].
     */
    private static List<ExcludePaymentChannelDetail> excluded(String codes) {
        StringBuilder json = new StringBuilder("[");
        for (String code : codes.split(",")) {
            // The builder holds only "[" before the first entry, so a comma is written only
            // between entries.
            json.append(json.length() > 1 ? "," : "").append("{\"channelCode\":\"").append(code).append("\"}");
        }
        return new Gson().fromJson(json.append("]").toString(), new TypeToken<List<ExcludePaymentChannelDetail>>() {
        }.getType());
    }

    /**
     * Reads only the channel rows still attached to the section and skips any other child, so the
     * result reflects rows removed by a post.
     */
    private static List<String> titles(PaymentSectionView section) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < section.getChildCount(); i++) {
            if (section.getChildAt(i) instanceof PaymentChannelView) {
                titles.add(((TextView) section.getChildAt(i).findViewById(R.id.tv_title_payment_channel)).getText().toString());
            }
        }
        return titles;
    }

    @Test
    public void promoExclusionsPostedOnTheBusRemoveThoseChannels() {
        AppPreferences.setUserData(new Gson().fromJson(
                "{\"userPhone\":\"081100000009\",\"userId\":\"9\",\"walletAmount\":\"0\"}", User.class));
        FirebaseManager.getInstance().initFirebase();
        PaymentDataManager.getInstance().fetchPaymentData("dynamicPaymentData", null);
        // Runs the work the fetch queued on the main looper; without it getPaymentData would be
        // read before the sections arrive.
        shadowOf(Looper.getMainLooper()).idle();
        Section virtualAccounts = null;
        // If no section has that name, virtualAccounts stays null and setData receives null; if
        // several have it, the last one wins.
        for (Section section : AppPreferences.getPaymentData().getSections()) {
            if (section.getName().equals("Virtual Account")) {
                virtualAccounts = section;
            }
        }

        Activity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        PaymentSectionView sectionView = new PaymentSectionView(activity);
        sectionView.setData(null, virtualAccounts);
        for (int i = 0; i < sectionView.getChildCount(); i++) {
            if (sectionView.getChildAt(i) instanceof PaymentChannelView) {
                rows.add((PaymentChannelView) sectionView.getChildAt(i));
            }
        }
        // Index 1 is later read as the BNI row, so the test relies on the section listing its four
        // channels in a fixed order.
        assertEquals(4, rows.size());

        // a promo that excludes BCA: that row goes, the others show the new price with their fee
        RequestController.getInstance().post(new PaymentDetailData(20000, false, excluded("DPVABCA")));
        // The titles are read straight after the post with no looper idling, so the assertions
        // expect the bus to deliver to the rows on the posting thread.
        List<String> left = titles(sectionView);
        assertEquals(3, left.size());
        assertFalse(left.contains("BCA Virtual Account"));
        assertEquals(View.VISIBLE, sectionView.getVisibility());
        TextView bniTotal = rows.get(1).findViewById(R.id.tv_sub_title_payment_channel);
        // The expected 24.000 is the posted amount of 20000 plus this row's fee, which makes that
        // fee 4000.
        assertEquals(bniTotal.getContext().getString(R.string.total_payment, "Rp 24.000"), bniTotal.getText().toString());

        // a promo that excludes every channel of the section hides it
        RequestController.getInstance().post(new PaymentDetailData(20000, false, excluded("DPVABNI,DPVABRI,DPVAMD")));
        // DPVABCA is absent from this list, yet no row comes back, so a later post does not undo
        // an earlier exclusion.
        assertEquals(0, titles(sectionView).size());
        assertEquals(View.GONE, sectionView.getVisibility());
    }
}
