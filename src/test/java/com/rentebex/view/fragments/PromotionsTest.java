/*
 * Covers promotions as read from ExtraData and Firebase. The Promo tab lists them under a tag bar,
 * the detail screen copies the promo code and starts a purchase, a deep link opens a detail by
 * name, and a referral discount written to Firebase adds a fourth entry. The invitation
 * promotion's button ends in a chooser share of the invitation text. Each step polls the list's
 * adapter count because the list fills asynchronously.
 */
package com.rentebex.view.fragments;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.rentebex.R;
import com.rentebex.model.others.extradata.Promotion;
import com.rentebex.view.activity.HomeActivity;
import com.rentebex.view.activity.PromotionDetailActivity;
import com.rentebex.view.activity.product.RechargeCategoryActivity;
import com.rentebex.view.widgets.scrollview.HorizontalPromotionTagView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

import static com.rentebex.TestSupport.awaitStarted;
import static com.rentebex.TestSupport.idleUntil;
import static com.rentebex.TestSupport.launchHome;
import static com.rentebex.TestSupport.signIn;
import static com.rentebex.TestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Promotions: the Promo tab lists ExtraData's promotions under their tags; a promotion's detail
 * copies its code and buys through its link (the invitation's link shares it); rentebex://promotion?name=
 * opens the same detail; a referral discount that the service grants in Firebase joins the list.
 */
@RunWith(RobolectricTestRunner.class)
public class PromotionsTest {

    @Before
    public void setUp() throws Exception {
        // Each test runs on a fresh backend with this member signed in.
        Backend.start();
        signIn("081234567890");
    }

    /**
     * Reads the Promotion a detail intent carries; the class loader must be set before the
     * Parcelable extra, stored under Promotion's simple name, can be read back.
     */
    private static Promotion shown(Intent detail) {
        detail.setExtrasClassLoader(Promotion.class.getClassLoader());
        return detail.getParcelableExtra(Promotion.class.getSimpleName());
    }

    @Test
    public void thePromoTabListsPromotionsWhoseDetailCopiesTheCodeAndBuys() throws Exception {
        HomeActivity home = launchHome(null).get();
        ((BottomNavigationView) home.findViewById(R.id.bnv_home)).setSelectedItemId(R.id.action_item_promo);
        RecyclerView[] list = {null};
        // The list is looked up again on each poll because the tab's view appears only after the
        // selection.
        idleUntil(() -> (list[0] = home.findViewById(R.id.recycler_view_promotion)) != null
                && list[0].getAdapter() != null && list[0].getAdapter().getItemCount() == 3);
        // the tags of the promotions: All, Pulsa, PLN, Referral
        assertEquals(4, ((HorizontalPromotionTagView) home.findViewById(R.id.rdg_promotion_tags)).getRadioGroup().getChildCount());

        // Position 0 is the promotion whose code is checked next.
        list[0].findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent detail = awaitStarted(PromotionDetailActivity.class);
        Activity screen = Robolectric.buildActivity(PromotionDetailActivity.class, detail).setup().get();
        assertEquals("PULSA10", ((TextView) screen.findViewById(R.id.ctv_promocode_promodetail)).getText().toString());
        screen.findViewById(R.id.ctv_copy_promo_promodetail).performClick();
        // The copy button puts the code on the clipboard as the first item of the primary clip.
        assertEquals("PULSA10", ((ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());
        screen.findViewById(R.id.btn_buy_now_tv_brand_name_promotion_details).performClick();
        // Buy now opens the recharge category screen with the promotion's category.
        assertEquals("CTAYPL", ((com.rentebex.enums.RechargeCategory) awaitStarted(RechargeCategoryActivity.class)
                .getSerializableExtra("recharge_category")).getCode());

        // The service grants this member a referral discount; the app reads it when it next starts.
        FirebaseDatabase.getInstance().getReference("users/081234567890/data/referralDiscountPromoCode").setValue(new Gson().fromJson(JsonParser.parseString(
                "{\"referralPromoCode\":[{\"promotionsName\":\"Rp3.000 off from Sari\",\"promoCode\":\"TEMAN\",\"tags\":\"Referral\","
                        + "\"isActive\":true,\"expiryDateStamp\":\"2099-12-31\",\"updatedTimeStamp\":1765700000000}]}"), java.util.Map.class));
        // Launching Home again with the deep link both picks up the new Firebase value and opens
        // the named promotion; the name in the link is URL-encoded.
        HomeActivity again = launchHome(new Intent(Intent.ACTION_VIEW, Uri.parse("rentebex://promotion?name=Cashback%20on%20PLN%20bills"))).get();
        // The promotion named in the link is the one with code PLN5K.
        assertEquals("PLN5K", shown(awaitStarted(PromotionDetailActivity.class)).getPromoCode());
        ((BottomNavigationView) again.findViewById(R.id.bnv_home)).setSelectedItemId(R.id.action_item_promo);
        // The referral discount raises the list from three entries to four.
        idleUntil(() -> (list[0] = again.findViewById(R.id.recycler_view_promotion)) != null
                && list[0].getAdapter() != null && list[0].getAdapter().getItemCount() == 4);

        // "Invite friends" (below the screen's fold) shares the invitation that its link carries.
        list[0].measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list[0].layout(0, 0, 1080, 1920);
        tap(again, list[0], "Invite friends");
        Activity invite = Robolectric.buildActivity(PromotionDetailActivity.class, awaitStarted(PromotionDetailActivity.class)).setup().get();
        invite.findViewById(R.id.btn_buy_now_tv_brand_name_promotion_details).performClick();
        // The share is started with no target class, so the next started intent of any kind is
        // taken and checked to be a chooser.
        Intent share = awaitStarted(null);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // The chooser wraps the share intent, whose text must begin with the invitation.
        assertTrue(((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).startsWith("Join me on Rentebex"));
    }
}
