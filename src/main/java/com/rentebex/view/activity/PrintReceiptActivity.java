/*
 * Shows a list of guide steps and the phone's paired Bluetooth devices as radio buttons, then
 * connects to the chosen device on a background thread and prints the transaction passed in the
 * launching intent. Devices are loaded in onCreate and again in onStart, and showDevices rebuilds
 * the radio list from the shared devices field each time. The connect result is posted back to the
 * main thread through mHandler, where onConnectResult either prints or shows a dialog that opens
 * the Bluetooth settings. The destroyed flag drops a connection that finishes after the screen has
 * closed, and connected decides whether back returns RESULT_OK.
 */
package com.rentebex.view.activity;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.rentebex.R;
import com.rentebex.controller.bluetooth.BluetoothPrinterController;
import com.rentebex.model.history.HistoryTransactionDetailData;
import com.rentebex.view.widgets.dialog.InputDialog;
import com.rentebex.view.widgets.textview.CustomTextView;

import java.util.List;

public class PrintReceiptActivity extends BaseActivity {
    /**
     * Read from the intent extra keyed by the simple class name, and null if that extra is
     * missing; it is passed unchanged to printReceipt once a device connects.
     */
    private HistoryTransactionDetailData transactionDetail;

    private LinearLayout stepContainer;
    private LinearLayout noBluetoothLayout;
    private RelativeLayout bluetoothContainer;
    private RadioGroup printerGroup;
    private Button confirmButton;

    /**
     * Set in loadDevices, which initData runs during onCreate, so it is already set when onDestroy
     * calls disconnect on it.
     */
    private BluetoothPrinterController printerController;

    /**
     * Paired devices from the last loadDevices call. Radio ids are indexes into this list, so the
     * list must stay the same between showDevices and the connect task reading it.
     */
    private List<BluetoothDevice> devices;
    /**
     * Created on the main thread in initData, so runnables that ConnectDeviceTask posts to it run
     * on the main thread, where views may be touched.
     */
    private Handler mHandler;
    /**
     * Set only after a successful connect and print; onBackPressed reads it to choose the result.
     */
    private boolean connected = false;
    /**
     * Set in onDestroy. The posted connect result checks it on the main thread so that nothing is
     * printed or shown on a closed screen.
     */
    private boolean destroyed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_print_receipt);

        // initData loads devices before bindViews and setupViews run. setupViews needs both the
        // device list and the bound views, so this order must be kept.
        initData();
        bindViews();
        setupViews();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reloads the paired devices on every start, for example after returning from the
        // Bluetooth settings opened by the failure dialog, and then rebuilds the list.
        loadDevices();
        showDevices();
    }

    private void initData() {
        this.transactionDetail = getIntent().getParcelableExtra(HistoryTransactionDetailData.class.getSimpleName());

        mHandler = new Handler();
        loadDevices();
    }

    private void loadDevices() {
        printerController = BluetoothPrinterController.getInstance();
        // Bluetooth is switched on if it is off before the bonded devices are requested; the list
        // may still be null or empty, and showDevices handles both.
        if (!printerController.isBluetoothEnabled()) {
            printerController.setBluetoothEnabled(true);
        }
        devices = printerController.getBondedDevices();
    }

    private void bindViews() {
        stepContainer = (LinearLayout) findViewById(R.id.ll_print_receipt_step);
        noBluetoothLayout = (LinearLayout) findViewById(R.id.ll_no_bluetooth_found_print_receipt);
        bluetoothContainer = (RelativeLayout) findViewById(R.id.rl_select_bluetooth_printers_print_receipt_container);
        printerGroup = (RadioGroup) findViewById(R.id.rg_preferred_printer_print_receipt);
        confirmButton = (Button) findViewById(R.id.btn_confirm_print_print_receipt);
    }

    private void setupViews() {
        addSteps();
        showDevices();
    }

    private void addSteps() {
        TypedArray stepTextArray = getResources().obtainTypedArray(R.array.print_receipt_step_array);
        TypedArray stepResourceArray = getResources().obtainTypedArray(R.array.print_receipt_step_icon_array);

        // The text array's length sets the step count, and each icon is looked up by the same
        // index with -1 as the fallback id, so the icon array needs at least as many entries.
        int count = stepTextArray.length();
        for (int i = 0; i < count; i++) {
            View view = LayoutInflater.from(this).inflate(R.layout.activity_print_receipt_step_view, null);
            CustomTextView stepText = (CustomTextView) view.findViewById(R.id.ctv_step_text_print_receipt);
            View view_vertical_line = view.findViewById(R.id.view_vertical_line_step_view_print_receipt);
            ImageView stepIcon = (ImageView) view.findViewById(R.id.iv_step_icon_step_view_print_receipt);
            int imageId = stepResourceArray.getResourceId(i, -1);
            stepIcon.setImageResource(imageId);

            stepText.setText(stepTextArray.getText(i));
            // Only the last step hides its vertical line. With three steps, i = 2 gives 2 + 1 ==
            // 3, so no line trails past the final icon.
            if (i + 1 == count) {
                view_vertical_line.setVisibility(View.INVISIBLE);
            }
            stepContainer.addView(view);
        }
    }

    private void showDevices() {
        // A null list is shown the same way as an empty one.
        if ((devices == null) || (devices.size() == 0)) {
            noBluetoothLayout.setVisibility(View.VISIBLE);
            bluetoothContainer.setVisibility(View.GONE);
        } else {
            noBluetoothLayout.setVisibility(View.GONE);
            bluetoothContainer.setVisibility(View.VISIBLE);
            // Clears the radio buttons first, because this runs from both onCreate and onStart and
            // would otherwise add every printer twice. The selection is cleared too, so an index
            // checked in an earlier list is not used against the reloaded one.
            printerGroup.clearCheck();
            confirmButton.setEnabled(false);
            printerGroup.removeAllViews();

            for (int i = 0; i < devices.size(); i++) {
                RadioButton radioButton = (RadioButton) View.inflate(this, R.layout.view_default_radio_button, null)
                    .findViewById(R.id.rb_view_default_custom_radio_button);
                RadioGroup.LayoutParams param =
                    new RadioGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // The radio id is the index into devices, and ConnectDeviceTask uses it to look
                // the device up again. Each reload clears the selection above, so the user
                // must pick again from the current list.
                radioButton.setId(i);
                radioButton.setText(devices.get(i).getName());
                printerGroup.addView(radioButton, param);
            }
            // Any change of selection enables the confirm button, which was disabled before the
            // list was rebuilt.
            printerGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    enableConfirmButton();
                }
            });
        }
    }

    private void enableConfirmButton() {
        if (!confirmButton.isEnabled()) {
            confirmButton.setEnabled(true);
        }
    }

    public void onConfirmPrintReceiptClicked(View view) {
        showProgress("Connecting..");

        // The checked radio id equals the device index set in showDevices. The connect call
        // returns its result directly, so it runs on a new thread; the progress shown here is
        // hidden in onConnectResult.
        Thread t = new Thread(new ConnectDeviceTask(printerGroup.getCheckedRadioButtonId()));
        t.start();
    }

    /**
     * Runs on a worker thread. It reads devices and printerController from the activity and hands
     * the boolean result to the main thread.
     */
    class ConnectDeviceTask implements Runnable {

        int deviceIndex;

        ConnectDeviceTask(int deviceIndex) {
            this.deviceIndex = deviceIndex;
        }

        @Override
        public void run() {
            final boolean result = printerController.connect(devices.get(deviceIndex));
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // If the activity was destroyed while connecting, a successful connection is
                    // closed again and nothing is shown, because onDestroy's disconnect may have
                    // run before this connection existed.
                    if (destroyed) {
                        if (result) {
                            printerController.disconnect();
                        }
                        return;
                    }
                    onConnectResult(result);
                }
            });
        }
    }

    /**
     * Runs on the main thread. On success it prints at once and marks the screen connected; on
     * failure it shows the dialog that leads to the Bluetooth settings.
     */
    private void onConnectResult(boolean result) {
        hideProgress();
        if (result) {
            // device connect, print receipt
            printerController.printReceipt(transactionDetail);
            connected = true;
        } else {
            showConnectFailure();
        }
    }

    private void showConnectFailure() {
        final InputDialog inputDialog = InputDialog.newInstance(getString(R.string.dialog_title_unable_to_connect_bluetooth_print_receipt),
            getString(R.string.dialog_content_unable_to_connect_bluetooth_print_receipt),
            getString(R.string.dialog_positive_action_unable_to_connect_bluetooth_print_receipt),
            getString(R.string.dialog_negative_action_unable_to_connect_bluetooth_print_receipt));

        // Only the positive action does anything. It dismisses the dialog and opens the system
        // Bluetooth settings, and onStart reloads the devices when the user comes back.
        inputDialog.setCallback(new InputDialog.InputDialogCallback() {
            @Override
            public void onPositiveButtonClicked(String editText) {
                inputDialog.dismiss();
                startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
            }

            @Override
            public void onNegativeButtonClicked() {

            }

            @Override
            public void onDismiss() {

            }
        });
        inputDialog.show(getSupportFragmentManager(), InputDialog.class.getSimpleName());
    }

    @Override
    protected void onDestroy() {
        // Set before disconnecting, so a result posted later sees the flag and drops its own
        // connection.
        destroyed = true;
        printerController.disconnect();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // RESULT_OK is set only if a print happened; otherwise the caller receives the default
        // result.
        if(connected) {
            setResult(RESULT_OK);
        }
        super.onBackPressed();
    }
}
