/*
 * Signs a member in, opens Home and follows its digital banner card into the banner share screen,
 * then checks the share intent and the saved gallery file. Both activity controllers are kept in
 * fields, so tearDown can hand them to TestSupport.closeScreens after the test.
 */
package com.rentebex.view.activity.spanduk;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.rentebex.R;
import com.rentebex.TestSupport;
import com.rentebex.view.activity.HomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;

import backend.Backend;

import static com.rentebex.TestSupport.awaitStarted;
import static com.rentebex.TestSupport.idleUntil;
import static com.rentebex.TestSupport.launchHome;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The programme's digital banner: Home's banner card opens the share screen with the member's
 * number on the banner; sharing sends the banner image through the app's FileProvider, download
 * keeps it in the gallery.
 */
@RunWith(RobolectricTestRunner.class)
public class SpandukBannerShareTest {

    private ActivityController<HomeActivity> home;
    private ActivityController<SpandukBannerShareActivity> share;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        TestSupport.attachLifecycleTracker();
    }

    @After
    public void tearDown() {
        TestSupport.closeScreens(share, home);
    }

    @Test
    public void homeBannerOpensTheShareScreenAndSharesTheBanner() throws Exception {
        TestSupport.signIn("081355550001");
        home = launchHome(new Intent(Intent.ACTION_MAIN));
        View banner = home.get().findViewById(R.id.spanduk_digital_banner_card_home_fragment);
        // Waits until the card is visible and its title has loaded; clicking the card's first
        // child opens the share screen.
        idleUntil(() -> banner.getVisibility() == View.VISIBLE
                && "Digital banner".equals(((TextView) banner.findViewById(R.id.ctv_spanduk_banner_title)).getText().toString()));
        ((android.view.ViewGroup) banner).getChildAt(0).performClick();
        share = Robolectric.buildActivity(SpandukBannerShareActivity.class, awaitStarted(SpandukBannerShareActivity.class)).setup();
        SpandukBannerShareActivity screen = share.get();
        // The number field is prefilled with the signed-in number, and the text view shows the
        // share text.
        assertEquals("081355550001", ((EditText) screen.findViewById(R.id.edt_input_numbers)).getText().toString());
        assertEquals("Buy pulsa at my shop", ((TextView) screen.findViewById(R.id.ctv_share_add_text)).getText().toString());

        // Storage write permission is granted before the share button is pressed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        screen.findViewById(R.id.rl_share_invoice_payment_success).performClick();
        // The main looper runs 400 ms ahead, so delayed work after the click has run before the
        // started intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        Intent chooser = awaitStarted(null);
        // The started intent may be a chooser wrapping the send intent in EXTRA_INTENT, or the
        // send intent itself; either is accepted.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT) != null ? chooser.getParcelableExtra(Intent.EXTRA_INTENT) : chooser;
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Cheap pulsa here", send.getStringExtra(Intent.EXTRA_TEXT));
        // The image URI's authority must be the app's FileProvider authority.
        assertEquals("com.rentebex.provider", send.<Uri>getParcelableExtra(Intent.EXTRA_STREAM).getAuthority());

        // Download keeps the banner in the gallery.
        screen.findViewById(R.id.rl_btn_download_invoice_payment_success).performClick();
        // Download writes into a Rentebex folder under the public Pictures directory, and exactly
        // one file must appear there.
        File gallery = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Rentebex");
        idleUntil(() -> gallery.list() != null && gallery.list().length == 1);
    }
}
