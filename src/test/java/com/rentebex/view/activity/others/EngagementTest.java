/*
 * Robolectric tests that start from a signed-in Home screen and check what three features start:
 * the how-to video list, Home's video card and the rating screen shown after the first purchase.
 * Each test calls home(), which signs in a seeded number, launches Home and records its controller
 * in started. Screens opened later are built from the intents that awaitStarted returns and are
 * added to the same list, so tearDown closes every one of them. channel and shows are recursive
 * searches of the view tree that find a payment row by its text.
 */
package com.rentebex.view.activity.others;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.youtube.player.YouTubePlayerView;
import com.rentebex.R;
import com.rentebex.TestSupport;
import com.rentebex.utils.AppPreferences;
import com.rentebex.view.activity.HomeActivity;
import com.rentebex.view.activity.payment.CheckoutTest;
import com.rentebex.view.activity.payment.PaymentSelectionActivity;
import com.rentebex.view.activity.transaction.TransactionDetailActivity;
import com.rentebex.view.payment.PaymentChannelView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import backend.Backend;

import static com.rentebex.TestSupport.awaitStarted;
import static com.rentebex.TestSupport.idleUntil;
import static com.rentebex.TestSupport.launchHome;
import static com.rentebex.TestSupport.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * How-to videos: Profile's "how to use" lists the ExtraData videos, a row plays in the YouTube app
 * when one is installed; Home's video card plays in YoutubeActivity. Rating the app in the store.
 */
@RunWith(RobolectricTestRunner.class)
public class EngagementTest {

    /**
     * Holds every controller the test built, in launch order. Screens are added as soon as they
     * are built, so a test that fails partway still closes what it opened.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Runs before attachLifecycleTracker, and both run before any screen is launched.
        Backend.start();
        TestSupport.attachLifecycleTracker();
    }

    @After
    public void tearDown() {
        // Passing a zero-length array lets toArray allocate a typed array of the list's size.
        TestSupport.closeScreens(started.toArray(new ActivityController<?>[0]));
    }

    /**
     * Signs in first, so Home launches as that member, and records Home's controller for tearDown.
     */
    private HomeActivity home(String phone) throws Exception {
        TestSupport.signIn(phone);
        ActivityController<HomeActivity> home = launchHome(new Intent(Intent.ACTION_MAIN));
        started.add(home);
        return home.get();
    }

    @Test
    public void profileHowToUsePlaysItsVideosInTheYouTubeApp() throws Exception {
        HomeActivity home = home("081234567890");
        home.findViewById(R.id.action_item_profile).performClick();
        // The profile content does not exist until the tab click has been processed, so the test
        // waits for the container before clicking it.
        idleUntil(() -> home.findViewById(R.id.rl_cara_pakai_container_profile) != null);
        home.findViewById(R.id.rl_cara_pakai_container_profile).performClick();
        ActivityController<HowToUseActivity> screen = Robolectric.buildActivity(HowToUseActivity.class, awaitStarted(HowToUseActivity.class)).setup();
        started.add(screen);
        RecyclerView list = screen.get().findViewById(R.id.recycler_view_how_to_use);
        // Measuring and laying the list out at 480x800 makes the adapter bind its rows, so
        // getChildAt(0) returns a row instead of null.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        TextView title = list.getChildAt(0).findViewById(R.id.ctv_title_how_to_use);
        assertEquals("How to use Rentebex", title.getText().toString());

        // Without the YouTube app a tap plays nothing; with it, the video opens there.
        list.getChildAt(0).performClick();
        // Drains every intent started by the first tap; the loop ends when nextStarted returns
        // null. No intent may carry a data URI, which shows that no video was opened.
        for (Intent next; (next = nextStarted()) != null; ) {
            assertNull(next.getData());
        }
        // Registers an activity for ACTION_VIEW on the vnd.youtube scheme in the shadow package
        // manager. After this, the same tap starts an intent whose data is the video's URI.
        ResolveInfo youtube = new ResolveInfo();
        youtube.activityInfo = new ActivityInfo();
        youtube.activityInfo.packageName = "com.google.android.youtube";
        youtube.activityInfo.name = "com.google.android.youtube.UrlActivity";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:")), youtube);
        list.getChildAt(0).performClick();
        assertEquals(Uri.parse("vnd.youtube:rentebexhowto"), awaitStarted(null).getData());
    }

    @Test
    public void homeVideoCardPlaysInTheAppsPlayer() throws Exception {
        HomeActivity home = home("081355550001");
        // The member is in the agent programme: Home's video card (shown as the member scrolls) is set.
        idleUntil(() -> home.findViewById(R.id.cv_broker_cara_pakai_container) != null
                && home.findViewById(R.id.cv_broker_cara_pakai_container).getVisibility() == View.VISIBLE);
        home.findViewById(R.id.cv_broker_cara_pakai_container).performClick();
        ActivityController<YoutubeActivity> player = Robolectric.buildActivity(YoutubeActivity.class, awaitStarted(YoutubeActivity.class)).setup();
        started.add(player);
        // Runs the main looper's queued work so the player's title and video id are bound before
        // the asserts read them.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Earn as a Rentebex agent", ((TextView) player.get().findViewById(R.id.tv_title_broker_cara_pakai)).getText().toString());
        assertEquals("rentebexagent", ((YouTubePlayerView) player.get().findViewById(R.id.youtube_player)).getVideoId());
    }

    /** The first successful purchase: back from its detail goes Home and asks for a rating. */
    @Test
    public void firstSuccessfulPurchaseAsksForARatingInTheStore() throws Exception {
        HomeActivity home = home("081234567890");
        // Stores product 101 for the number in the same way CheckoutTest does, and uses the same
        // request code 1001.
        CheckoutTest.choose(101, "081298765432");
        home.startActivityForResult(new Intent(home, PaymentSelectionActivity.class), 1001);
        ActivityController<PaymentSelectionActivity> checkout = Robolectric.buildActivity(PaymentSelectionActivity.class, awaitStarted(PaymentSelectionActivity.class)).setup();
        started.add(checkout);
        idleUntil(() -> CheckoutTest.shows(checkout.get(), "Rentebex Balance"));
        channel(checkout.get().findViewById(R.id.ll_payment_section_container), "Rentebex Balance").performClick();
        ActivityController<TransactionDetailActivity> detail = Robolectric.buildActivity(TransactionDetailActivity.class, awaitStarted(TransactionDetailActivity.class)).setup();
        started.add(detail);
        // Going back from the first successful transaction is expected to start the rating screen
        // next.
        detail.get().onBackPressed();

        ActivityController<RateRentebexActivity> rate = Robolectric.buildActivity(RateRentebexActivity.class, awaitStarted(RateRentebexActivity.class)).setup();
        started.add(rate);
        rate.get().findViewById(R.id.btn_give_us_5).performClick();
        assertEquals(Uri.parse("market://details?id=com.rentebex"), awaitStarted(null).getData());
        // The rated flag is saved after the store intent, so the test waits for it instead of
        // asserting at once.
        idleUntil(() -> AppPreferences.getUserDefault().getisAppRatedByUser());
    }

    /** The payment channel row under view that shows this text. */
    private static View channel(View view, String text) {
        // Depth-first search: a row is checked before its children and the first match is
        // returned. Returns null when no PaymentChannelView under view shows the text.
        if (view instanceof PaymentChannelView && shows(view, text)) {
            return view;
        }
        // The instanceof check sits in the loop condition, so leaf views skip the loop.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = channel(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static boolean shows(View view, String text) {
        // An exact match on the whole text, with no visibility check. This differs from
        // CheckoutTest.shows, which matches substrings and only counts views that are shown.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }
}
