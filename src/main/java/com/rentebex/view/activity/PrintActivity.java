/*
 * Receipt editing and printing screen. onCreate reads the transaction and the two print flags,
 * finds the views and fills them: store name, date, order number and biller, one editable row per
 * payment, the total and one read-only line per info entry. The print button first copies the
 * edited text back into the same transaction object with applyEdits, then either renders
 * receiptContainer to a bitmap for PrintHelper or passes the updated object to
 * PrintReceiptActivity. paymentInputs keeps the payment fields in the order of getPayments, which
 * is how applyEdits matches them back.
 */
package com.rentebex.view.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.print.PrintHelper;

import com.rentebex.R;
import com.rentebex.model.history.HistoryTransactionDetailData;
import com.rentebex.utils.BitmapUtils;
import com.rentebex.utils.TimeUtils;
import com.rentebex.view.widgets.appbar.ToolbarView;
import com.rentebex.view.widgets.textview.CustomTextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Shows the receipt of a transaction with the store name, the payment amounts and the total
 * editable, then prints it: over Wi-Fi through the system print service as an image of the
 * receipt, or over Bluetooth through PrintReceiptActivity with the edited data. With
 * "printWithWifiWithoutEdit" the receipt is printed over Wi-Fi right away, unedited.
 */
public class PrintActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Loaded from the intent and changed in place by applyEdits, so a later print uses the edited
     * values; if the extra is missing, bindReceipt throws on the null.
     */
    private HistoryTransactionDetailData transactionDetail;
    /**
     * True sends the print button to PrintHelper, false to PrintReceiptActivity.
     */
    private boolean isWifiPrintSelection;
    private boolean printWithoutEdit;

    private LinearLayout receiptContainer;
    private EditText storeNameInput;
    private LinearLayout paymentContainer;
    private EditText totalInput;
    private LinearLayout infoContainer;
    private Button printButton;
    /**
     * Index i holds the field for getPayments().get(i); only bindReceipt fills it, so it must run
     * before applyEdits or setEditable.
     */
    private List<EditText> paymentInputs = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_print);
        // The order matters: initData supplies transactionDetail, and bindViews the fields that
        // bindReceipt fills.
        initData();
        bindViews();
        bindReceipt();

        if (printWithoutEdit) {
            // In this mode applyEdits is never called, so the fields are locked and the image
            // shows the values as they arrived.
            setEditable(false);
            // Printed once the receipt has been laid out, as the image is taken from the views.
            receiptContainer.post(new Runnable() {
                @Override
                public void run() {
                    printOverWifi();
                }
            });
        }
    }

    private void initData() {
        transactionDetail = getIntent().getParcelableExtra(HistoryTransactionDetailData.class.getSimpleName());
        isWifiPrintSelection = getIntent().getBooleanExtra("isWifiPrintSelection", false);
        printWithoutEdit = getIntent().getBooleanExtra("printWithWifiWithoutEdit", false);
    }

    private void bindViews() {
        ToolbarView toolbarView = findViewById(R.id.toolbar_screen_print);
        toolbarView.setToolbarTitle(getString(R.string.screens_print_title));
        receiptContainer = findViewById(R.id.ll_receipt_screen_print);
        storeNameInput = findViewById(R.id.et_store_name_screen_print);
        paymentContainer = findViewById(R.id.ll_payments_screen_print);
        totalInput = findViewById(R.id.et_total_screen_print);
        infoContainer = findViewById(R.id.ll_info_screen_print);
        printButton = findViewById(R.id.btn_print_screen_print);
        printButton.setOnClickListener(this);
    }

    private void bindReceipt() {
        String storeName = transactionDetail.getMerchantStoreName();
        // An empty store name is replaced by a default from string resources, which is then
        // printed and saved like a typed name.
        storeNameInput.setText(TextUtils.isEmpty(storeName) ? getString(R.string.print_receipt_content_rentebex_technology) : storeName);

        HistoryTransactionDetailData.TransactionDetailTransaction transaction = transactionDetail.getTransaction();
        // Shown as hours:minutes:seconds followed by day/month/year.
        Date createdAt = TimeUtils.parseDateTime(transaction.getCreatedAt());
        ((CustomTextView) findViewById(R.id.tv_date_screen_print)).setText(TimeUtils.formatDate(createdAt, "HH:mm:ss dd/MM/yyyy"));
        ((CustomTextView) findViewById(R.id.tv_order_screen_print)).setText(getString(R.string.print_receipt_content_transaction_number) + " " + transaction.getOrderNumber());
        ((CustomTextView) findViewById(R.id.tv_biller_screen_print)).setText(getString(R.string.print_receipt_content_transaction) + " " + transaction.getBillerName());

        for (HistoryTransactionDetailData.TransactionDetailPayment payment : transactionDetail.getPayments()) {
            // Inflated with attachToRoot false so the row takes the container's layout params and
            // is then added explicitly.
            View row = LayoutInflater.from(this).inflate(R.layout.screen_print_payment_row, paymentContainer, false);
            ((CustomTextView) row.findViewById(R.id.tv_key_screen_print_payment_row)).setText(payment.getKey());
            EditText valueInput = row.findViewById(R.id.et_value_screen_print_payment_row);
            valueInput.setText(payment.getValue());
            // Added in the same order as getPayments, which keeps the indexes in applyEdits
            // aligned.
            paymentInputs.add(valueInput);
            paymentContainer.addView(row);
        }
        ((CustomTextView) findViewById(R.id.tv_total_title_screen_print)).setText(getString(R.string.transaction_detail_total_title));
        // The total is the final amount as text and can be edited on its own; it is never
        // recomputed from the payment values.
        totalInput.setText(transaction.getFinalAmount());

        for (HistoryTransactionDetailData.TransactionDetailInfo info : transactionDetail.getInfo()) {
            CustomTextView infoText = (CustomTextView) LayoutInflater.from(this).inflate(R.layout.screen_print_info_row, infoContainer, false);
            // Keys are upper-cased in the device's default locale and joined with ": ", so key
            // "ref" and value "A1" give "REF: A1"; these lines are not editable and applyEdits
            // leaves info alone.
            infoText.setText(info.getKey().toUpperCase() + ": " + info.getValue());
            infoContainer.addView(infoText);
        }
    }

    private void setEditable(boolean editable) {
        storeNameInput.setEnabled(editable);
        totalInput.setEnabled(editable);
        for (EditText input : paymentInputs) {
            input.setEnabled(editable);
        }
    }

    /**
     * Copies the edited fields back into the receipt data.
     */
    private void applyEdits() {
        // Trimmed text is written back into the same object; an emptied field stores an empty
        // string, not the earlier value.
        transactionDetail.setMerchantStoreName(storeNameInput.getText().toString().trim());
        for (int i = 0; i < paymentInputs.size(); i++) {
            // Relies on paymentInputs and getPayments having the same size and order, as
            // bindReceipt built them.
            transactionDetail.getPayments().get(i).setValue(paymentInputs.get(i).getText().toString().trim());
        }
        transactionDetail.getTransaction().setFinalAmount(totalInput.getText().toString().trim());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_print_screen_print) {
            applyEdits();
            if (isWifiPrintSelection) {
                printOverWifi();
            } else {
                printOverBluetooth();
            }
        }
    }

    private void printOverWifi() {
        // Captures receiptContainer as currently drawn, so it must already be laid out; this is
        // why the direct print waits for post.
        Bitmap receiptBitmap = BitmapUtils.getBitmapFromView(receiptContainer);
        PrintHelper photoPrinter = new PrintHelper(this);
        // SCALE_MODE_FIT scales the whole receipt onto the page without cropping.
        photoPrinter.setScaleMode(PrintHelper.SCALE_MODE_FIT);
        // The order number plus ".png" names the print job.
        photoPrinter.printBitmap(transactionDetail.getTransaction().getOrderNumber() + ".png", receiptBitmap);
    }

    private void printOverBluetooth() {
        Intent intent = new Intent(this, PrintReceiptActivity.class);
        // Sent after applyEdits, so the Bluetooth receipt carries the edited values.
        intent.putExtra(HistoryTransactionDetailData.class.getSimpleName(), transactionDetail);
        startActivity(intent);
        overridePendingTransition(R.anim.enter, R.anim.exit);
    }
}
