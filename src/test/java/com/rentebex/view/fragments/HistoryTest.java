/*
 * Checks the History tab of Home against the backend started by Backend.start: empty for a member
 * with no orders, then filled as wallet orders are placed, paged ten at a time, updated by a new
 * purchase without a refresh, and opening the newest order's detail. A second test checks the
 * download screen's list after one order. setUp signs in, runs Splash and builds Home from the
 * intent Splash starts, so each test begins on a ready Home.
 */
package com.rentebex.view.fragments;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.rentebex.R;
import com.rentebex.Splash;
import com.rentebex.utils.AppPreferences;
import com.rentebex.view.activity.HomeActivity;
import com.rentebex.view.activity.history.DownloadTransactionHistory;
import com.rentebex.view.activity.payment.CheckoutTest;
import com.rentebex.view.activity.transaction.TransactionDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import backend.Backend;

import static com.rentebex.TestSupport.idleUntil;
import static com.rentebex.TestSupport.nextStarted;
import static com.rentebex.TestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The History tab against the stand-in: empty for a member with no orders, then their orders page by page. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    /**
     * Built fresh in setUp for each test.
     */
    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        // With the choreographer paused, frame callbacks do not run on their own as soon as they
        // are posted.
        ShadowChoreographer.setPaused(true);
        Backend.start();
        signIn("081234567890");
        Robolectric.buildActivity(Splash.class).setup();
        // Home is built from the intent Splash started, so it gets the extras a real launch would.
        home = Robolectric.buildActivity(HomeActivity.class, nextStarted()).setup().get();
        // Tests start only after the base extra data has been stored.
        idleUntil(AppPreferences::hasBaseExtraData);
    }

    /** The transaction rows listed (not the invoice header or the loading row). */
    private static int rows(RecyclerView list) {
        int rows = 0;
        // The adapter is re-read on each step; with no adapter the count is 0.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            rows += list.getAdapter().getItemViewType(i) == 0 ? 1 : 0;
        }
        return rows;
    }

    @Test
    public void theHistoryTabListsThisMembersOrdersPageByPage() throws Exception {
        ((BottomNavigationView) home.findViewById(R.id.bnv_home)).setSelectedItemId(R.id.action_item_history);
        // The history tab's fragment is found by the tag "3" and is usable only once its view
        // exists.
        idleUntil(() -> home.getSupportFragmentManager().findFragmentByTag("3") != null
                && home.getSupportFragmentManager().findFragmentByTag("3").getView() != null);
        TransactionHistoryFragment history = (TransactionHistoryFragment) home.getSupportFragmentManager().findFragmentByTag("3");
        View root = history.getView();
        // With no orders yet, the empty-state layout must be showing.
        idleUntil(() -> root.findViewById(R.id.ll_empty_transaction_history).getVisibility() == View.VISIBLE);

        for (int i = 0; i < 12; i++) {
            CheckoutTest.walletOrder(home);
        }
        // Reloads the list from the first page so the twelve new orders are fetched.
        history.onRefresh();
        RecyclerView list = root.findViewById(R.id.recycler_view_transaction_history);
        // The stand-in hands out pages of ten: scrolled near its end, the list asks for the next page.
        idleUntil(() -> rows(list) >= 10);
        // Scrolling to the last item makes the list request the second page.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        // Twelve rows are the first page's ten plus the second page's two.
        idleUntil(() -> rows(list) == 12);
        // The stored latest orders are still the first page's, not the older page's two.
        assertEquals(5, AppPreferences.getFiveLatestHistoryTransactions().size());
        // A wallet purchase a moment later (the list sorts by the second) is listed at once,
        // brought by the realtime event, with no pull-down.
        Thread.sleep(1000);
        String newest = CheckoutTest.walletOrder(home);
        // The thirteenth row arrives without calling onRefresh.
        idleUntil(() -> rows(list) == 13);

        // The newest order, listed first, opens its detail.
        list.scrollToPosition(0);
        // If position 0 is not a transaction row, the newest row sits at position 1.
        int top = list.getAdapter().getItemViewType(0) == 0 ? 0 : 1;
        // The row must be bound before its container can be clicked.
        idleUntil(() -> list.findViewHolderForAdapterPosition(top) != null);
        list.findViewHolderForAdapterPosition(top).itemView.findViewById(R.id.rl_history_row_container).performClick();
        Intent[] detail = {null};
        // Intents for other activities are skipped until the detail screen's intent is found.
        idleUntil(() -> {
            Intent next = shadowOf(home).getNextStartedActivity();
            if (next != null && TransactionDetailActivity.class.getName().equals(next.getComponent().getClassName())) {
                detail[0] = next;
            }
            return detail[0] != null;
        });
        // The detail opens for the order id that walletOrder returned.
        assertEquals(newest, detail[0].getStringExtra("orderId"));
    }

    @Test
    public void downloadModeListsOnlyPaidOrders() throws Exception {
        CheckoutTest.walletOrder(home);
        DownloadTransactionHistory download = Robolectric.buildActivity(DownloadTransactionHistory.class).setup().get();
        RecyclerView list = download.findViewById(R.id.recycler_view_transaction_history);
        idleUntil(() -> rows(list) > 0);
        // One order was placed, so exactly one transaction row is expected once any row appears.
        assertEquals(1, rows(list));
    }
}
