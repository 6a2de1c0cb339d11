/*
 * Drives a Bluetooth receipt printer over an RFCOMM socket through one shared instance that finds
 * the default adapter when it is built. A caller picks a device from getBondedDevices and passes
 * it to connect. connect opens the socket, keeps its streams and starts a background thread that
 * reads the printer's replies line by line. printReceipt then writes the byte lines built by
 * EscPosPrinter to the output stream, and disconnect stops the reader and closes the streams and
 * socket. printReceipt and disconnect use the streams set by a successful connect.
 */
package com.rentebex.controller.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.rentebex.R;
import com.rentebex.controller.AppController;
import com.rentebex.model.history.HistoryTransactionDetailData;
import com.rentebex.model.others.extradata.AyoExtraData;
import com.rentebex.utils.AppPreferences;
import com.rentebex.utils.AyoUtils;
import com.rentebex.utils.EscPosPrinter;
import com.rentebex.utils.TimeUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class BluetoothPrinterController {

    private static BluetoothPrinterController instance;

    private AppController appController;

    private BluetoothAdapter bluetoothAdapter;
    private BluetoothSocket bluetoothSocket;
    private InputStream inputStream;
    private OutputStream outputStream;
    /**
     * Set by disconnect or by a read error. The poll thread checks it on each pass and leaves its
     * loop once it is true.
     */
    private boolean stopped;
    /**
     * Holds the bytes of the reply line in progress. receiveBufferLength counts the filled bytes
     * and goes back to zero at each newline.
     */
    private byte[] receiveBuffer;
    private int receiveBufferLength;
    private Thread pollThread;

    private String phoneNumber;

    private BluetoothPrinterController() {
        appController = AppController.getInstance();
        init();
    }

    public static BluetoothPrinterController getInstance() {
        if (instance == null)
            instance = new BluetoothPrinterController();
        return instance;
    }

    private void init() {
        initAdapter();

        AyoExtraData extraData = AppPreferences.getBaseExtraData().getExtraData();
        // Without stored extra data, phoneNumber stays null.
        if (extraData != null) phoneNumber = extraData.getModuleContent().getRentebexSupportNumber();
    }

    private void initAdapter() {
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    public boolean hasAdapter() {
        return bluetoothAdapter != null;
    }

    public boolean isBluetoothEnabled() {
        return hasAdapter() && bluetoothAdapter.isEnabled();
    }

    /**
     * Enables or disables the adapter only when its state differs from the request, so a repeated
     * call with the same value does nothing. If no adapter was found earlier, it is looked up
     * again first.
     */
    public void setBluetoothEnabled(boolean enable) {
        if (!hasAdapter()) initAdapter();
        if (!bluetoothAdapter.isEnabled() && enable) {
            bluetoothAdapter.enable();
        } else if (bluetoothAdapter.isEnabled() && !enable) {
            bluetoothAdapter.disable();
        }
    }

    /**
     * Returns a new list of the paired devices. If the lookup throws, it shows a toast and returns
     * null, so callers must handle a null result.
     */
    public List<BluetoothDevice> getBondedDevices() {
        Set<BluetoothDevice> bondDevices;
        try {
            bondDevices = bluetoothAdapter.getBondedDevices();
            return new ArrayList<>(bondDevices);
        } catch (Exception e) {
            Toast.makeText(appController, "Bluetooth Connection Failed!" + e, Toast.LENGTH_SHORT).show();
            return null;
        }
    }

    /**
     * The same fixed service UUID is used for every device. Any failure while creating the socket,
     * connecting or getting the streams returns false and leaves the reader thread unstarted.
     */
    public boolean connect(BluetoothDevice device) {
        try {
            bluetoothSocket = device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805f9b34fb"));
            bluetoothSocket.connect();

            outputStream = bluetoothSocket.getOutputStream();
            inputStream = bluetoothSocket.getInputStream();

            startReading();  // track receiving data from the printer
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private void startReading() {
        try {
            // The Handler binds to the calling thread's looper, so the toasts are posted back to
            // that thread and not shown from the poll thread.
            final Handler handler = new Handler();
            final byte delimiter = 10; //This is the ASCII code for a newline character
            // Resetting the flag and buffer here lets a later connect start a fresh reader after
            // an earlier disconnect.
            stopped = false;
            receiveBufferLength = 0;
            receiveBuffer = new byte[1024];
            pollThread = new Thread(new Runnable() {

                @Override
                public void run() {
                    while (!Thread.currentThread().isInterrupted() && !stopped) {
                        int bytesAvailable;
                        try {
                            // available() makes the loop read only bytes already received, so it
                            // repeats without blocking while the printer is silent.
                            bytesAvailable = inputStream.available();
                            if (bytesAvailable > 0) {
                                byte[] buffer = new byte[bytesAvailable];
                                inputStream.read(buffer);
                                for (int i = 0; i < bytesAvailable; i++) {
                                    byte b = buffer[i];
                                    // Example: bytes 'O', 'K', '\n' store O and K. The newline
                                    // then turns the two stored bytes into "OK", posts it as a
                                    // toast and resets the length, so the next line starts at
                                    // index zero.
                                    if (b == delimiter) {
                                        byte[] encodedBytes = new byte[receiveBufferLength];
                                        System.arraycopy(receiveBuffer, 0, encodedBytes, 0, encodedBytes.length);
                                        final String data = new String(encodedBytes, "US-ASCII");
                                        receiveBufferLength = 0;

                                        handler.post(new Runnable() {
                                            public void run() {
                                                Toast.makeText(appController, "Data" + data, Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                    } else {
                                        // The buffer holds 1024 bytes, so bytes of a reply beyond
                                        // that before a newline are dropped.
                                        if (receiveBufferLength < receiveBuffer.length) {
                                            receiveBuffer[receiveBufferLength++] = b;
                                        }
                                    }
                                }
                            }
                        } catch (IOException e) {
                            // A read failure ends the loop, so no more replies are collected until
                            // the next connect starts a new reader.
                            stopped = true;
                        }
                    }
                }
            });
            pollThread.start();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * stopped is set first so the poll thread leaves its loop. An exception from one close skips
     * the later closes and is only printed.
     */
    public void disconnect() {
        try {
            stopped = true;
            outputStream.close();
            inputStream.close();
            bluetoothSocket.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each chunk is flushed at once. An IOException is printed and swallowed, so printReceipt goes
     * on with its next chunk.
     */
    private void writeBytes(byte[] bytes) {
        try {
            outputStream.write(bytes);
            outputStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Prints in a fixed order: title and store name, time and date, order number, biller, payment
     * lines with a total, bill info lines, then three blank lines. An exception stops printing at
     * that point, and the lines already written stay printed.
     */
    public void printReceipt(HistoryTransactionDetailData data) {
        try {
            EscPosPrinter printer = new EscPosPrinter();
            writeBytes(printer.printSeparator('-'));

            String BILL_RECEIPT = appController.getString(R.string.print_receipt_content_bill_receipt);
            writeBytes(printer.printCenteredWrapped(BILL_RECEIPT));
            String BILL_RECEIPT_HEADER = data.getMerchantStoreName();
            // A null or empty store name falls back to a fixed resource string.
            if (TextUtils.isEmpty(BILL_RECEIPT_HEADER)) {
                BILL_RECEIPT_HEADER = appController.getString(R.string.print_receipt_content_rentebex_technology);
            }
            writeBytes(printer.printCenteredWrapped(BILL_RECEIPT_HEADER));

            writeBytes(printer.printSeparator('-'));
            Date createdAt = TimeUtils.parseDateTime(data.getTransaction().getCreatedAt());
            String TRANSACTION_TIME = TimeUtils.formatDate(createdAt, "HH:mm:ss");
            String TRANSACTION_DATE = TimeUtils.formatDate(createdAt, "dd/MM/yyy");
            // Puts time and date on one left-aligned line, with the time first.
            String TRANSACTION_FORMATTED_DATE = TRANSACTION_TIME + "   TGL: " + TRANSACTION_DATE;
            writeBytes(printer.printLeftLine(TRANSACTION_FORMATTED_DATE));

            String TRANSACTION_ID = appController.getString(R.string.print_receipt_content_transaction_number) + " " + data.getTransaction().getOrderNumber();
            writeBytes(printer.printLeftLine(TRANSACTION_ID));

            String BILLER_NAME = appController.getString(R.string.print_receipt_content_transaction) + " " + data.getTransaction().getBillerName();
            writeBytes(printer.printLeftLine(BILLER_NAME));

            writeBytes(printer.printSeparator('-'));

            writeBytes(printer.printCenterLine(""));

            // The total is printed only when there is at least one payment line. With no payments,
            // the part between the two separators is a single blank line.
            if (data.getPayments().size() > 0) {
                for (int i = 0; i < data.getPayments().size(); i++) {
                    HistoryTransactionDetailData.TransactionDetailPayment payment = data.getPayments().get(i);
                    String formattedPayment = AyoUtils.formatCurrency(payment.getValue());
                    writeBytes(printer.printTwoColumns(payment.getKey(), formattedPayment));
                }

                writeBytes(printer.printSeparator('-'));

                String totalTitle = appController.getString(R.string.transaction_detail_total_title);
                String formattedTotal = AyoUtils.formatCurrency(data.getTransaction().getFinalAmount());
                writeBytes(printer.printTwoColumns(totalTitle, formattedTotal));
            }

            writeBytes(printer.printSeparator('-'));

            writeBytes(printer.printCenterLine(""));
            String BILL_INFO = "BILL INFO";
            writeBytes(printer.printCenteredWrapped(BILL_INFO));
            writeBytes(printer.printCenterLine(""));

            for (int i = 0; i < data.getInfo().size(); i++) {
                HistoryTransactionDetailData.TransactionDetailInfo info = data.getInfo().get(i);
                // Keys are upper-cased and values printed as given, one line for each info entry.
                String formattedKey = info.getKey().toUpperCase();
                writeBytes(printer.printLeftLine(formattedKey + ": " + info.getValue()));
            }

            writeBytes(printer.printCenterLine(""));
            writeBytes(printer.printCenterLine(""));
            writeBytes(printer.printCenterLine(""));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void clearInstance() {
        instance = null;
    }
}
