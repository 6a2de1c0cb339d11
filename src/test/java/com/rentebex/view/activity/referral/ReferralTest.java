/*
 * Covers the referral screens opened from Home's option menu for a signed-in member whose code is
 * BUDI25. Sixteen other members are first recorded as using the code through Engagement. The
 * detail screen is expected to show the code and a bonus text containing 160.000. From the detail
 * screen's first two instruction rows the test opens the paged list of members who used the code
 * and the four-step instructions. Each screen is built from the intent the app started, found with
 * awaitStarted.
 */
package com.rentebex.view.activity.referral;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.rentebex.R;
import com.rentebex.view.activity.HomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;
import backend.Engagement;

import static com.rentebex.TestSupport.chooseOption;
import static com.rentebex.TestSupport.idleUntil;
import static com.rentebex.TestSupport.launchHome;
import static com.rentebex.TestSupport.awaitStarted;
import static com.rentebex.TestSupport.nextStarted;
import static com.rentebex.TestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The referral screens from Home's option menu: the member's code and bonus, the members who used
 * the code at checkout (paged, 15 a page), and the instructions.
 */
@RunWith(RobolectricTestRunner.class)
public class ReferralTest {

    /**
     * Every test starts the backend and signs the member in first, so launchHome opens Home for
     * that member.
     */
    @Before
    public void setUp() throws Exception {
        Backend.start();
        signIn("081234567890");
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void referralShowsTheCodeThePagedMembersWhoUsedItAndTheInstructions() throws Exception {
        // i runs from 10 to 25, so sixteen numbers from 0857000010 to 0857000025 use the code. It
        // is given in lower case and still accepted.
        for (int i = 10; i < 26; i++) {
            assertTrue(Engagement.memberUsedReferralCode("08570000" + i, "budi25"));
        }
        // The member's own code, given by the member, is refused.
        assertFalse(Engagement.memberUsedReferralCode("081234567890", "BUDI25"));
        HomeActivity home = launchHome(null).get();
        chooseOption(home, home.getString(R.string.option_menu_referral));

        Activity detail = Robolectric.buildActivity(ReferralCodeDetailActivity.class, awaitStarted(ReferralCodeDetailActivity.class)).setup().get();
        assertEquals("BUDI25", text(detail, R.id.tv_refferral_code));
        ViewGroup rows = detail.findViewById(R.id.ll_referral_instruction_info_container);
        assertTrue(((TextView) rows.getChildAt(0).findViewById(R.id.ctv_referral_instruction_primary_text)).getText().toString().contains("160.000"));

        rows.getChildAt(0).findViewById(R.id.rl_instruction_container).performClick();
        Activity earned = Robolectric.buildActivity(ReferralBonusEarnedActivity.class, awaitStarted(ReferralBonusEarnedActivity.class)).setup().get();
        RecyclerView members = earned.findViewById(R.id.recycler_view_referral_earned);
        // The first page holds 15 members and a sixteenth row of view type 1, the loading row.
        idleUntil(() -> members.getAdapter() != null && members.getAdapter().getItemCount() == 16);
        assertEquals(1, members.getAdapter().getItemViewType(15)); // the loading row
        // the second page comes when the list is scrolled to its end
        NestedScrollView scroll = earned.findViewById(R.id.nsv_referral_earned_list_container);
        // Scrolling the scroll view to the bottom of its content is what asks for the second page.
        scroll.scrollTo(0, scroll.getChildAt(0).getMeasuredHeight());
        // After the second page, position 15 is a member row of type 0. The count stays 16 because
        // the loading row gave way to the sixteenth member.
        idleUntil(() -> members.getAdapter().getItemCount() == 16 && members.getAdapter().getItemViewType(15) == 0);
        // The sixteenth member, 0857000025, shows as 0857****25: the first four and last two
        // digits are kept and the rest is masked.
        assertEquals("0857****25", ((TextView) members.getLayoutManager().findViewByPosition(15)
                .findViewById(R.id.ctv_user_name_encrypted_row_bonus_earned)).getText().toString());

        rows.getChildAt(1).findViewById(R.id.rl_instruction_container).performClick();
        Activity instructions = Robolectric.buildActivity(ReferralInstructionActivity.class, awaitStarted(ReferralInstructionActivity.class)).setup().get();
        RecyclerView steps = instructions.findViewById(R.id.recycler_view_how_referral_instruction);
        // The second instruction row opens the how-to screen, whose list ends up with four steps.
        idleUntil(() -> steps.getAdapter() != null && steps.getAdapter().getItemCount() == 4);
    }
}
