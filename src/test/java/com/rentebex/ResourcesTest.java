/*
 * Robolectric checks on the app's resources: every app layout inflates in a started Landing
 * activity, FontManager fills its five typeface fields, and six Lottie assets parse into non-empty
 * animations. Layout failures are collected rather than thrown, so one run names every broken
 * layout together with its root cause.
 */
package com.rentebex;

import android.app.Activity;
import android.content.res.XmlResourceParser;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.LottieResult;
import com.rentebex.utils.FontManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    /**
     * Every layout of the app (R.layout names with a file in src/main/res/layout; the rest are the
     * libraries') inflates under AppTheme in an app Activity, with its real view classes.
     */
    @Test
    public void everyAppLayoutInflatesUnderTheAppTheme() throws Exception {
        // Inflating through a set-up Activity gives layouts the activity's theme and context,
        // which themed attributes and many view classes need.
        Activity activity = Robolectric.buildActivity(Landing.class).setup().get();
        LayoutInflater inflater = LayoutInflater.from(activity);
        List<String> failures = new ArrayList<>();
        int inflated = 0;
        for (Field field : R.layout.class.getFields()) {
            // Resolved against the working directory, so files are found only when the tests run
            // from the module directory.
            if (!new File("src/main/res/layout/" + field.getName() + ".xml").exists())
                continue;
            int id = field.getInt(null);
            try {
                FrameLayout parent = new FrameLayout(activity);
                // A merge root must attach to a parent, so isMerge decides; other layouts go into
                // a fresh parent each time without attaching.
                inflater.inflate(id, parent, isMerge(activity, id));
                inflated++;
            } catch (Throwable e) {
                // Walks to the innermost cause, since inflation wraps the underlying error in one
                // or more outer exceptions.
                Throwable cause = e;
                while (cause.getCause() != null)
                    cause = cause.getCause();
                failures.add(field.getName() + ": " + e + " <- " + cause);
            }
        }
        // The failure message lists every broken layout, one per line.
        assertEquals(String.join("\n", failures), 0, failures.size());
        // The lower bound keeps the test from passing when the file filter matches nothing, such
        // as when run from another directory.
        assertTrue(inflated >= 181);
    }

    private boolean isMerge(Activity activity, int id) throws Exception {
        try (XmlResourceParser parser = activity.getResources().getLayout(id)) {
            int type;
            // Skips the start of the document and anything before the first element; an empty
            // document ends the loop with no element name, giving false.
            while ((type = parser.next()) != XmlPullParser.START_TAG && type != XmlPullParser.END_DOCUMENT) {
            }
            return "merge".equals(parser.getName());
        }
    }

    /**
     * FontManager loads the five Roboto faces from assets/fonts.
     */
    @Test
    public void fontManagerLoadsItsFonts() {
        // Clearing first makes the assertions prove that the constructor set each field, rather
        // than an earlier run.
        FontManager.robotoRegular = null;
        FontManager.robotoBold = null;
        FontManager.robotoMedium = null;
        FontManager.robotoItalic = null;
        FontManager.robotoLight = null;
        new FontManager(RuntimeEnvironment.getApplication());
        assertNotNull(FontManager.robotoRegular);
        assertNotNull(FontManager.robotoBold);
        assertNotNull(FontManager.robotoMedium);
        assertNotNull(FontManager.robotoItalic);
        assertNotNull(FontManager.robotoLight);
    }

    /**
     * The Lottie files the screens play (LottieAnimationView.setAnimation(name) reads them from
     * assets through LottieCompositionFactory) parse into an animation with layers and a length.
     */
    @Test
    public void lottieAssetsParse() {
        String[] files = {"awaiting_payment_animation.json", "fingerprint_setup_failed_state.json",
                "fingerprint_setup_idle_state.json", "fingerprint_setup_success_state.json",
                "success_transaction.json", "tick.json"};
        for (String file : files) {
            // fromAssetSync reports parse errors in the result instead of throwing, so the
            // exception is asserted null with the file name as the message.
            LottieResult<LottieComposition> result = LottieCompositionFactory.fromAssetSync(RuntimeEnvironment.getApplication(), file);
            assertEquals(file, null, result.getException());
            assertTrue(file, !result.getValue().getLayers().isEmpty());
            assertTrue(file, result.getValue().getDuration() > 0);
        }
    }
}
