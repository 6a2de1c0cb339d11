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
import com.sun.net.httpserver.HttpServer;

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

import static com.rentebex.TestSupport.routeRequestsTo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static View inflate(Activity activity, int layout) {
        return LayoutInflater.from(activity).inflate(layout, new FrameLayout(activity), false);
    }

    @Test
    public void customTextViewShowsHtmlWithoutTags() {
        Activity activity = Robolectric.buildActivity(Landing.class).setup().get();
        CustomTextView text = inflate(activity, R.layout.item_product_discovery).findViewById(R.id.ctv_biller_name);

        // As UpdateFavoriteContactActivity shows a contact's category line.
        text.setHtmlText("<b>PLN</b> " + activity.getString(R.string.html_dot) + " 0812&amp;3");
        assertEquals("PLN \u2022 0812&3", text.getText().toString());
        assertEquals(1, ((Spanned) text.getText()).getSpans(0, 3, StyleSpan.class).length);

        text.setHtmlText(null);
        assertEquals("", text.getText().toString());

        text.setHtmlText("<a href=\"https://example.com\">Terms</a>", true);
        assertEquals("Terms", text.getText().toString());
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
        int[] presses = {R.id.ctv_number_keyboard_key_7, R.id.ctv_number_keyboard_key_0,
                R.id.ctv_number_keyboard_back, R.id.ctv_number_keyboard_back, R.id.ctv_number_keyboard_back,
                R.id.ctv_number_keyboard_key_9, R.id.ctv_number_keyboard_cancel};
        for (int id : presses)
            sheet.findViewById(id).performClick();
        assertEquals("[text:7, text:70, back:7, back:, back:, text:9, cancel]", events.toString());
    }

    /**
     * Answers the app's requests from a local server: every body is kept under its path and the
     * reply comes from answer. The app's one request queue is pointed at the server.
     */
    private static HttpServer startBackend(final Map<String, List<JSONObject>> bodies, final Answer answer) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] bytes;
            try {
                String path = exchange.getRequestURI().getPath();
                JSONObject body = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                synchronized (bodies) {
                    bodies.computeIfAbsent(path, k -> new ArrayList<>()).add(body);
                }
                bytes = answer.reply(path, body).toString().getBytes(StandardCharsets.UTF_8);
            } catch (Exception e) {
                bytes = new byte[0];
            }
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(bytes.length > 0 ? 200 : 500, bytes.length > 0 ? bytes.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        routeRequestsTo(server.getAddress().getPort());
        return server;
    }

    private interface Answer {
        JSONObject reply(String path, JSONObject body) throws Exception;
    }

    private static FragmentActivity startLoginFlow(int status) {
        // As Landing hands on the status it was started with.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginFlowActivity.class);
        intent.putExtra("user_account_info", "{\"status\":" + status + ",\"phoneNumber\":\"081234567890\"}");
        FragmentActivity activity = Robolectric.buildActivity(LoginFlowActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /**
     * The PIN sheet as LoginFlowActivity opens it for CREATE_USER_PIN (2005): two different
     * entries are refused with the mismatch message and nothing is sent; two equal entries send
     * the new PIN to verifyPin, and the success moves the login flow on to the Firebase sync.
     */
    @Test
    public void pinSheetRefusesDifferentNewPinsAndSavesEqualOnes() throws Exception {
        Map<String, List<JSONObject>> bodies = new HashMap<>();
        HttpServer server = startBackend(bodies, (path, body) -> {
            JSONObject user = new JSONObject().put("userPhone", body.getString("phoneNumber"))
                    .put("userId", "7").put("userLanguage", "en");
            return new JSONObject().put("success", true).put("statusCode", 200)
                    .put("data", new JSONObject().put("userData", user).put("docket", "docket-" + body.getString("phoneNumber")));
        });
        try {
            FragmentActivity activity = startLoginFlow(2005);
            Dialog dialog = ((ConfirmSheetFragment) activity.getSupportFragmentManager().findFragmentByTag("one")).getDialog();
            TextView message = dialog.findViewById(R.id.ctv_confirm_pin_message);
            TextView error = dialog.findViewById(R.id.ctv_confirm_pin_error);
            assertEquals(activity.getString(R.string.confirm_pin_message_create), message.getText().toString());

            enterPin(dialog, "111111");
            assertEquals(activity.getString(R.string.confirm_pin_message_repeat), message.getText().toString());
            enterPin(dialog, "222222");
            assertEquals(View.VISIBLE, error.getVisibility());
            assertEquals(activity.getString(R.string.confirm_pin_mismatch), error.getText().toString());
            assertEquals(activity.getString(R.string.confirm_pin_message_create), message.getText().toString());

            enterPin(dialog, "123456");
            assertEquals(View.GONE, error.getVisibility());
            enterPin(dialog, "123456");
            Intent next = null;
            for (int i = 0; i < 100 && next == null; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
                next = shadowOf(activity).getNextStartedActivity();
            }
            assertNotNull(next);
            assertEquals(FireBaseSyncActivity.class.getName(), next.getComponent().getClassName());
            synchronized (bodies) {
                assertEquals("[/v1/members/verifyPin]", bodies.keySet().toString());
                assertEquals(1, bodies.get("/v1/members/verifyPin").size());
                JSONObject body = bodies.get("/v1/members/verifyPin").get(0);
                assertEquals("081234567890", body.getString("phoneNumber"));
                assertEquals("2", body.getString("type"));
                assertEquals("123456", new String(Base64.getDecoder().decode(body.getString("newPin")), StandardCharsets.UTF_8));
            }
        } finally {
            RequestManager.getInstance().reset();
            server.stop(0);
        }
    }

    /**
     * The OTP sheet as LoginFlowActivity opens it for NEW_DEVICE (2002): Continue waits for six
     * digits, then the OTP is checked and the account's new status picks the next sheet, here the
     * PIN sheet for CREATE_USER_PIN.
     */
    @Test
    public void otpSheetSendsTheCodeAndHandsTheNewStatusToTheFlow() throws Exception {
        Map<String, List<JSONObject>> bodies = new HashMap<>();
        HttpServer server = startBackend(bodies, (path, body) -> path.endsWith("/verifyOTP")
                ? new JSONObject().put("success", true).put("statusCode", 200)
                : new JSONObject().put("success", true).put("statusCode", 200)
                        .put("data", new JSONObject().put("status", 2005).put("phoneNumber", body.getString("phoneNumber"))));
        try {
            FragmentActivity activity = startLoginFlow(2002);
            Dialog dialog = ((VerifyOtpFragment) activity.getSupportFragmentManager().findFragmentByTag("two")).getDialog();
            EditText code = dialog.findViewById(R.id.bbet_verify_otp_sheet);
            View next = dialog.findViewById(R.id.btn_continue_verify_otp);
            code.setText("48291");
            assertFalse(next.isEnabled());
            code.setText("482913");
            assertTrue(next.isEnabled());
            next.performClick();

            ConfirmSheetFragment pinSheet = null;
            for (int i = 0; i < 100 && pinSheet == null; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
                pinSheet = (ConfirmSheetFragment) activity.getSupportFragmentManager().findFragmentByTag("four");
            }
            assertNotNull(pinSheet);
            idle();
            TextView message = pinSheet.getDialog().findViewById(R.id.ctv_confirm_pin_message);
            assertEquals(activity.getString(R.string.confirm_pin_message_create), message.getText().toString());
            synchronized (bodies) {
                JSONObject otp = bodies.get("/v1/members/verifyOTP").get(0);
                assertEquals("482913", new String(Base64.getDecoder().decode(otp.getString("OTP")), StandardCharsets.UTF_8));
                assertEquals("081234567890", bodies.get("/v1/members/verifyAccount").get(0).getString("phoneNumber"));
            }
        } finally {
            RequestManager.getInstance().reset();
            server.stop(0);
        }
    }

    private static void enterPin(Dialog dialog, String pin) {
        int[] keys = {R.id.ctv_number_keyboard_key_0, R.id.ctv_number_keyboard_key_1, R.id.ctv_number_keyboard_key_2,
                R.id.ctv_number_keyboard_key_3, R.id.ctv_number_keyboard_key_4, R.id.ctv_number_keyboard_key_5,
                R.id.ctv_number_keyboard_key_6, R.id.ctv_number_keyboard_key_7, R.id.ctv_number_keyboard_key_8,
                R.id.ctv_number_keyboard_key_9};
        for (char digit : pin.toCharArray())
            dialog.findViewById(keys[digit - '0']).performClick();
        idle();
    }

    /**
     * A snackbar shows its message over the screen, BaseActivity.onPause removes it through
     * dismissCurrent, and an action snackbar without a listener closes when its action is tapped.
     */
    @Test
    public void snackbarShowsAndIsDismissed() {
        ActivityController<Landing> controller = Robolectric.buildActivity(Landing.class).setup();
        ViewGroup content = controller.get().findViewById(android.R.id.content);

        SnackbarHelper.show(content, "Saved");
        idle();
        assertEquals("Saved", shownSnackbarText(content));
        controller.pause();
        idle();
        assertNull(shownSnackbarText(content));

        controller.resume();
        SnackbarHelper.showActionSnackbar(content, "No connection", "OK", null);
        idle();
        assertEquals("No connection", shownSnackbarText(content));
        content.findViewById(R.id.snackbar_action).performClick();
        idle();
        assertNull(shownSnackbarText(content));
    }

    private static String shownSnackbarText(ViewGroup content) {
        TextView text = content.findViewById(R.id.snackbar_text);
        return text == null || !text.isShown() ? null : text.getText().toString();
    }

    /**
     * The "see all" label of the product discovery row keeps its size for a short text and
     * shrinks a long one until it fits the width, growing back when the text gets short again.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void autoResizeTextViewShrinksToFit() {
        Activity activity = Robolectric.buildActivity(Landing.class).setup().get();
        AutoResizeTextView label = inflate(activity, R.layout.item_product_discovery).findViewById(R.id.ctv_see_all);
        float layoutSize = label.getTextSize();
        int width = 200;
        label.setText("See all");
        label.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        label.layout(0, 0, width, label.getMeasuredHeight());
        assertEquals(layoutSize, label.getTextSize(), 0.01f);

        String longText = "See all the products of this category at once";
        label.setText(longText);
        int available = width - label.getCompoundPaddingLeft() - label.getCompoundPaddingRight();
        assertTrue(label.getTextSize() < layoutSize);
        assertTrue(label.getPaint().measureText(longText) <= available || label.getTextSize() <= layoutSize / 3 + 0.01f);

        label.setText("See all");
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

        coda.setText("12345(2001)");
        assertEquals("12345", coda.getCustomInputText().getEditText().getText().toString());
        assertEquals("2001", coda.getEditText().getText().toString());
        assertEquals("12345(2001)", coda.getText());
        assertNull(coda.getError());

        coda.setText("12345");
        assertEquals("", coda.getEditText().getText().toString());
        assertEquals("12345", coda.getText());
        assertEquals(activity.getString(R.string.coda_input_error), coda.getError());
    }
}
