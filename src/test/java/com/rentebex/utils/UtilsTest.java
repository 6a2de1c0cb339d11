package com.rentebex.utils;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.RadioGroup;

import com.google.gson.Gson;
import com.rentebex.R;
import com.rentebex.controller.bluetooth.BluetoothPrinterController;
import com.rentebex.model.history.HistoryTransactionDetailData;
import com.rentebex.view.activity.AppUpdateActivity;
import com.rentebex.view.activity.PrintReceiptActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.PipedOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    private static final String ALIGN_LEFT = "\u001Ba\u0000";
    private static final String ALIGN_CENTER = "\u001Ba\u0001";

    @Test
    public void printReceiptSendsTheReceiptAsEscPosLinesToTheChosenPrinter() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice printer = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(printer).setName("Printer 58");
        shadowOf(adapter).setBondedDevices(Collections.singleton(printer));
        BluetoothSocket socket = printer.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805f9b34fb"));
        final ByteArrayOutputStream printed = new ByteArrayOutputStream();
        shadowOf(socket).setOutputStream(new PipedOutputStream() {
            @Override
            public void write(byte[] bytes, int offset, int length) {
                printed.write(bytes, offset, length);
            }
        });
        // The controller is a process singleton; start it afresh on this test's adapter.
        BluetoothPrinterController.getInstance().clearInstance();

        HistoryTransactionDetailData detail = new Gson().fromJson("{\"merchantStoreName\":"
                + "\"Toko Sumber Rejeki Makmur Sentosa Abadi Jaya\",\"transaction\":{\"orderNumber\":\"ORD-77\","
                + "\"createdAt\":\"2024-03-05 14:30:00\",\"billerName\":\"PLN\",\"finalAmount\":\"52500\"},"
                + "\"payments\":[{\"key\":\"Electricity token 50.000\",\"value\":\"52500\"}],"
                + "\"info\":[{\"key\":\"meter\",\"value\":\"123\"}]}", HistoryTransactionDetailData.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PrintReceiptActivity.class);
        intent.putExtra(HistoryTransactionDetailData.class.getSimpleName(), detail);
        Activity activity = Robolectric.buildActivity(PrintReceiptActivity.class, intent).setup().get();

        RadioGroup printers = activity.findViewById(R.id.rg_preferred_printer_print_receipt);
        assertEquals(1, printers.getChildCount());
        View confirm = activity.findViewById(R.id.btn_confirm_print_print_receipt);
        assertFalse(confirm.isEnabled());
        printers.check(0);
        assertTrue(confirm.isEnabled());
        confirm.performClick();
        for (int i = 0; i < 250 && printed.size() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // Every line is an alignment command, at most 32 characters and a line feed.
        String receipt = new String(printed.toByteArray(), StandardCharsets.ISO_8859_1);
        assertTrue(receipt.endsWith("\n"));
        List<String> left = new ArrayList<>();
        List<String> centered = new ArrayList<>();
        for (String line : receipt.substring(0, receipt.length() - 1).split("\n", -1)) {
            assertTrue(line, line.startsWith(ALIGN_LEFT) || line.startsWith(ALIGN_CENTER));
            assertTrue(line, line.length() - 3 <= 32);
            (line.startsWith(ALIGN_LEFT) ? left : centered).add(line.substring(3));
        }
        String dashes = "--------------------------------";
        assertEquals(dashes, left.get(0));
        assertEquals("BILL RECEIPT", centered.get(0));
        // The store name is wrapped at spaces into centred lines.
        assertEquals("Toko Sumber Rejeki Makmur", centered.get(1));
        assertEquals("Sentosa Abadi Jaya", centered.get(2));
        assertTrue(left.contains("14:30:00   TGL: 05/03/2024"));
        assertTrue(left.contains("Transaction no.: ORD-77"));
        // Two columns share a line when they fit, else the amount goes right-aligned below.
        String amount = AyoUtils.formatCurrency("52500");
        int payment = left.indexOf("Electricity token 50.000");
        assertEquals(String.format("%32s", amount), left.get(payment + 1));
        assertTrue(left.contains(String.format("%-" + (32 - amount.length()) + "s%s", "Total", amount)));
        assertTrue(left.contains("METER: 123"));
        assertTrue(receipt.endsWith(ALIGN_CENTER + "\n" + ALIGN_CENTER + "\n" + ALIGN_CENTER + "\n"));
    }

    private Activity openAppUpdate(String forceUpdateVersion, String skipUpdateVersion) {
        String set = "{\"moduleStatus\":{\"maintenance\":false},\"updateAvailable\":{\"title\":\"New version\",\"description\":\"Update\","
                + "\"forceUpdateVersion\":\"" + forceUpdateVersion + "\",\"skipUpdateVersion\":\"" + skipUpdateVersion + "\"}}";
        AppPreferences.setBaseExtraData("{\"lastUpdatedTime\":1,\"en\":" + set + ",\"id\":" + set + "}");
        return Robolectric.buildActivity(AppUpdateActivity.class).setup().get();
    }

    @Test
    public void appUpdateComparesVersionsPartByPartToForceOrOfferTheUpdate() {
        // 6.2.2 is below 6.10.0 by number (not by text): the update is forced and back keeps the screen.
        Activity forced = openAppUpdate("6.10.0", "6.2.2");
        assertEquals(View.VISIBLE, forced.findViewById(R.id.btn_update_app_force_update).getVisibility());
        assertEquals(View.GONE, forced.findViewById(R.id.ctv_can_skip_update_available).getVisibility());
        forced.onBackPressed();
        assertFalse(forced.isFinishing());
        forced.findViewById(R.id.btn_update_app_force_update).performClick();
        Intent store = shadowOf(forced).getNextStartedActivity();
        assertEquals("market://details?id=com.rentebex", store.getDataString());

        // Not forced (6.2.2 is above 6.2.1) but skippable (below 6.2.10): skip closes the screen.
        Activity flexible = openAppUpdate("6.2.1", "6.2.10");
        assertEquals(View.VISIBLE, flexible.findViewById(R.id.ctv_can_skip_update_available).getVisibility());
        flexible.findViewById(R.id.ctv_can_skip_update_available).performClick();
        assertTrue(flexible.isFinishing());

        // Neither: nothing is offered.
        Activity current = openAppUpdate("6.2", "6.2.2");
        assertEquals(View.GONE, current.findViewById(R.id.btn_update_app_force_update).getVisibility());
    }

    @Test
    public void aNotificationOfTodayShowsItsTimeOnTheTwelveHourClock() {
        Calendar evening = Calendar.getInstance();
        evening.set(Calendar.HOUR_OF_DAY, 22);
        evening.set(Calendar.MINUTE, 28);
        assertEquals("TODAY, 10:28 PM", TimeUtils.formatNotificationTime(evening.getTimeInMillis()));
    }
}
