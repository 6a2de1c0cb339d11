/*
 * Drives the signed-in app through each way into customer support and checks where each one ends
 * up. Chat and FAQ openings are counted from log lines under one tag, and the counts add up over
 * the whole test, so every expected number depends on the steps before it. The support screen is
 * built from the intent Home started for its link. The test then checks the contact rows, the
 * agent list and the how-to list, and clicks the phone row and the agent area.
 */
package com.rentebex.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rentebex.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import backend.Backend;

import static com.rentebex.TestSupport.chooseOption;
import static com.rentebex.TestSupport.launchHome;
import static com.rentebex.TestSupport.awaitStarted;
import static com.rentebex.TestSupport.nextStarted;
import static com.rentebex.TestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Customer support: the option menu's Chat and FAQ and rentebex://chat open the chat stand-in's
 * screens; rentebex://customerSupport opens CustomerSupportActivity with the support phone,
 * e-mail, online agents and how-to list from ExtraData.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomerSupportTest {

    @Before
    public void setUp() throws Exception {
        // The backend must be running before signIn, because the Home launches below expect a
        // stored member.
        Backend.start();
        signIn("081234567890");
    }

    /**
     * Counts the log lines under the chat tag that start with the given prefix. Nothing here
     * clears the log, so each call returns the running total for this test.
     */
    private static long chatLog(String what) {
        return ShadowLog.getLogsForTag("Freshchat").stream().filter(log -> log.msg.startsWith(what)).count();
    }

    /**
     * Casts without a check, so an id that is not a TextView fails with a ClassCastException.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void chatFaqAndTheSupportScreenOpenFromHomeAndLinks() throws Exception {
        HomeActivity home = launchHome(null).get();
        // the storage permission that chat attachments need was granted on this phone before
        shadowOf(home.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        chooseOption(home, home.getString(R.string.option_menu_home));
        assertEquals(1, chatLog("conversations requested"));
        chooseOption(home, home.getString(R.string.option_faq));
        assertEquals(1, chatLog("FAQs requested"));
        launchHome(new Intent(Intent.ACTION_VIEW, Uri.parse("rentebex://chat")));
        // The deep link adds a second conversations request to the one from the menu, so the total
        // is now 2.
        assertEquals(2, chatLog("conversations requested"));

        launchHome(new Intent(Intent.ACTION_VIEW, Uri.parse("rentebex://customerSupport")));
        // awaitStarted returns the intent Home started for the link, and setup() runs the screen's
        // lifecycle up to resumed with that intent.
        Activity support = Robolectric.buildActivity(CustomerSupportActivity.class, awaitStarted(CustomerSupportActivity.class)).setup().get();
        assertEquals("Call us: 02150000000", text(support, R.id.ctv_customer_support_phone));
        assertEquals("Email: info@helpdesk.example", text(support, R.id.ctv_customer_support_email));
        ViewGroup agents = support.findViewById(R.id.customer_support_chat_view);
        // The agent container's first child holds the title row of the first online agent.
        assertEquals("Rina is online", ((TextView) agents.getChildAt(0).findViewById(R.id.title_customer_support_chat_view)).getText().toString());
        // one agent under another
        assertEquals(android.widget.LinearLayout.VERTICAL, ((android.widget.LinearLayout) agents).getOrientation());
        // The how-to list is expected to have one entry.
        assertEquals(1, ((RecyclerView) support.findViewById(R.id.recycler_view_how_to_use)).getAdapter().getItemCount());

        support.findViewById(R.id.ll_customer_support_phone).performClick();
        // The phone row starts a dial intent whose data is a tel: URI built from the support
        // number shown above.
        assertEquals("tel:02150000000", nextStarted().getDataString());
        support.findViewById(R.id.customer_support_chat_view).performClick();
        // Tapping the agent area opens chat, which is the third conversations request in this
        // test.
        assertEquals(3, chatLog("conversations requested"));
    }
}
