/*
 * Tests of custom widgets. Each one's layout is inflated from a Landing activity, or a Landing
 * activity's content view is used, and the widget is then driven directly. inflate gives each
 * widget its layout parameters without attaching it, and idle lets delayed main-looper work such
 * as snackbar showing and hiding finish. The tests cover HTML text, number keyboard events,
 * snackbars across pause, text that shrinks to its width, and the split Coda account field.
 */
package com.rentebex.view.widgets;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.rentebex.Landing;
import com.rentebex.R;
import com.rentebex.controller.network.RequestManager;
import com.rentebex.view.LoginFlowActivity;
import com.rentebex.view.activity.onboarding.FireBaseSyncActivity;
import com.rentebex.view.dialog.ConfirmSheetFragment;
import com.rentebex.view.dialog.VerifyOtpFragment;
import com.rentebex.view.widgets.editext.CodaInputText;
import com.rentebex.view.widgets.textview.AutoResizeTextView;
import com.rentebex.view.widgets.textview.CustomTextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    private static void idle() {
        // Unlike idle(), idleFor also runs tasks posted with a delay of up to one second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static View inflate(Activity activity, int layout) {
        // The throwaway FrameLayout lets the layout's parameters resolve while attachToRoot false
        // keeps the view detached.
        return LayoutInflater.from(activity).inflate(layout, new FrameLayout(activity), false);
    }

    @Test
    public void customTextViewShowsHtmlWithoutTags() {
        Activity activity = Robolectric.buildActivity(Landing.class).setup().get();
        CustomTextView text = inflate(activity, R.layout.item_product_discovery).findViewById(R.id.ctv_biller_name);

        // As UpdateFavoriteContactActivity shows a contact's category line.
        text.setHtmlText("<b>PLN</b> " + activity.getString(R.string.html_dot) + " 0812&amp;3");
        // The tags are dropped, &amp; becomes &, and html_dot shows as U+2022, giving "PLN •
        // 0812&3".
        assertEquals("PLN \u2022 0812&3", text.getText().toString());
        // Exactly one StyleSpan covers the first three characters, from the <b> around PLN.
        assertEquals(1, ((Spanned) text.getText()).getSpans(0, 3, StyleSpan.class).length);

        text.setHtmlText(null);
        // null gives empty text rather than the word "null".
        assertEquals("", text.getText().toString());

        text.setHtmlText("<a href=\"https://example.com\">Terms</a>", true);
        assertEquals("Terms", text.getText().toString());
        // With the second argument true the text also gets LinkMovementMethod, so its link can be
        // tapped.
        assertTrue(text.getMovementMethod() instanceof LinkMovementMethod);
    }

    @Test
    public void numberKeyboardReportsKeysToItsListener() {
        Activity activity = Robolectric.buildActivity(Landing.class).setup().get();
        View sheet = inflate(activity, R.layout.fragment_bottom_sheet_confirm_pin);
        NumberKeyboard keyboard = sheet.findViewById(R.id.number_keyboard_confirm_pin);
        final List<String> events = new ArrayList<>();
        keyboard.setNumberKeyBoardListener(new NumberKeyboard.NumberKeyBoardListener() {
            @Override
            public void onTextChanged(String text) {
                events.add("text:" + text);
            }

            @Override
            public void onBackKeyPressed(String text) {
                events.add("back:" + text);
            }

            @Override
            public void onCancelPressed() {
                events.add("cancel");
            }
        });
        // Expected trace: 7 gives "7", 0 gives "70", back gives "7", back gives "", and a third
        // back on empty text still reports "". Then 9 gives "9", and cancel reports no text.
        int[] presses = {R.id.ctv_number_keyboard_key_7, R.id.ctv_number_keyboard_key_0,
                R.id.ctv_number_keyboard_back, R.id.ctv_number_keyboard_back, R.id.ctv_number_keyboard_back,
                R.id.ctv_number_keyboard_key_9, R.id.ctv_number_keyboard_cancel};
        for (int id : presses)
            sheet.findViewById(id).performClick();
        assertEquals("[text:7, text:70, back:7, back:, back:, text:9, cancel]", events.toString());
    }

    /**
     * A snackbar shows its message over the screen, BaseActivity.onPause removes it through
     * dismissCurrent, and an action snackbar without a listener closes when its action is tapped.
     */
    @Test
    public void snackbarShowsAndIsDismissed() {
        // The controller is kept so the test can pause and resume the same activity.
        ActivityController<Landing> controller = Robolectric.buildActivity(Landing.class).setup();
        ViewGroup content = controller.get().findViewById(android.R.id.content);

        SnackbarHelper.show(content, "Saved");
        idle();
        assertEquals("Saved", shownSnackbarText(content));
        controller.pause();
        idle();
        assertNull(shownSnackbarText(content));

        controller.resume();
        // The listener is null, and tapping the action must still close the snackbar.
        SnackbarHelper.showActionSnackbar(content, "No connection", "OK", null);
        idle();
        assertEquals("No connection", shownSnackbarText(content));
        content.findViewById(R.id.snackbar_action).performClick();
        idle();
        assertNull(shownSnackbarText(content));
    }

    private static String shownSnackbarText(ViewGroup content) {
        TextView text = content.findViewById(R.id.snackbar_text);
        // A missing view and a hidden one both give null, so either counts as dismissed.
        return text == null || !text.isShown() ? null : text.getText().toString();
    }

    /**
     * The "see all" label of the product discovery row keeps its size for a short text and
     * shrinks a long one until it fits the width, growing back when the text gets short again.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void autoResizeTextViewShrinksToFit() {
        // NATIVE graphics mode gives real text measurement, so the widths compared below follow
        // the font.
        Activity activity = Robolectric.buildActivity(Landing.class).setup().get();
        AutoResizeTextView label = inflate(activity, R.layout.item_product_discovery).findViewById(R.id.ctv_see_all);
        float layoutSize = label.getTextSize();
        int width = 200;
        label.setText("See all");
        // Exactly 200 px wide with height unspecified; layout then uses the measured height.
        label.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        label.layout(0, 0, width, label.getMeasuredHeight());
        assertEquals(layoutSize, label.getTextSize(), 0.01f);

        String longText = "See all the products of this category at once";
        // The size is checked right after setText without another measure, so the shrinking must
        // happen on the text change itself.
        label.setText(longText);
        // The width left for text after the compound paddings on both sides.
        int available = width - label.getCompoundPaddingLeft() - label.getCompoundPaddingRight();
        assertTrue(label.getTextSize() < layoutSize);
        // Either the long text now fits, or the size has stopped at a third of the layout size.
        // With a 36 px layout size, for example, that floor is 12 px, and 0.01 allows for
        // rounding.
        assertTrue(label.getPaint().measureText(longText) <= available || label.getTextSize() <= layoutSize / 3 + 0.01f);

        label.setText("See all");
        // Short text returns to the size from the layout, within 0.01.
        assertEquals(layoutSize, label.getTextSize(), 0.01f);
    }

    /**
     * PrepaidFragment's Coda account field: a stored "user(server)" number splits into its two
     * parts and joins back; a number without the second part leaves it empty, which is an error.
     */
    @Test
    public void codaInputTextSplitsAndJoinsTheTwoParts() {
        Activity activity = Robolectric.buildActivity(Landing.class).setup().get();
        CodaInputText coda = inflate(activity, R.layout.prepaid_fragment).findViewById(R.id.coda_it_view);

        // The part before the parentheses goes to the inner CustomInputText and the part inside
        // goes to the second field. getText joins them back as "12345(2001)".
        coda.setText("12345(2001)");
        assertEquals("12345", coda.getCustomInputText().getEditText().getText().toString());
        assertEquals("2001", coda.getEditText().getText().toString());
        assertEquals("12345(2001)", coda.getText());
        assertNull(coda.getError());

        // Without parentheses the second field is cleared. getText then returns "12345" without
        // empty parentheses, and coda_input_error is set.
        coda.setText("12345");
        assertEquals("", coda.getEditText().getText().toString());
        assertEquals("12345", coda.getText());
        assertEquals(activity.getString(R.string.coda_input_error), coda.getError());
    }
}
