/*
 * Shows transaction history so the user can pick invoices and e-mail them. The hosted fragment and
 * its adapter call back into this activity to enable or hide the send button. Tapping the button
 * opens an e-mail dialog. A valid address then gathers the selected order numbers from the adapter
 * and sends them in one request. On success the activity returns RESULT_OK and closes. On failure
 * it stays open and shows the server's message.
 */
package com.rentebex.view.activity.history;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.rentebex.R;
import com.rentebex.listeners.ResponseListener;
import com.rentebex.model.ErrorVo;
import com.rentebex.transaction.SendInvoiceRequest;
import com.rentebex.utils.AppPreferences;
import com.rentebex.utils.AyoUtils;
import com.rentebex.view.activity.BaseActivity;
import com.rentebex.view.adapter.TransactionHistoryAdapter;
import com.rentebex.view.fragments.TransactionHistoryFragment;
import com.rentebex.view.widgets.SnackbarHelper;
import com.rentebex.view.widgets.dialog.InputDialog;

import org.json.JSONObject;

/**
 * Transaction history in selection mode: the hosted TransactionHistoryFragment sees this activity
 * and lets the user tick up to ten successful transactions, whose invoices are then e-mailed.
 */
public class DownloadTransactionHistory extends BaseActivity implements TransactionHistoryAdapter.TransactionHistoryCallback,
        TransactionHistoryFragment.OnHistoryFragmentListener, View.OnClickListener {

    /**
     * Enabled by the history adapter while at least one transaction is selected.
     */
    public Button sendEmailButton;

    /**
     * The button is looked up before the fragment is added, because the fragment's callbacks
     * change the button's state.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_download_history);
        initToolbar();
        sendEmailButton = findViewById(R.id.btn_send_email_screen_download_history);
        sendEmailButton.setOnClickListener(this);
        // Stays disabled until onHistoryItemSelected reports a selection, so an empty selection
        // can't be sent.
        sendEmailButton.setEnabled(false);
        showHistoryFragment();
    }

    /**
     * The title bar is the window's action bar, which the history adapter retitles with the count.
     */
    private void initToolbar() {
        // The up arrow is handled by onSupportNavigateUp.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.download_transaction_history_toolbar));
    }

    private void showHistoryFragment() {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.frm_screen_download_history, new TransactionHistoryFragment())
                .commit();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The up arrow acts exactly like back and returns true to mark it handled.
        onBackPressed();
        return true;
    }

    @Override
    public void onHistoryItemSelected(boolean anyItemSelected) {
        // Tracks whether anything is ticked: no selection means the button is disabled.
        sendEmailButton.setEnabled(anyItemSelected);
    }

    @Override
    public void onHistoryTransactionsExist(boolean exists) {
        // With no transactions the button is removed from the layout, not just disabled.
        sendEmailButton.setVisibility(exists ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_send_email_screen_download_history) {
            showEmailDialog();
        }
    }

    private void showEmailDialog() {
        // The input is prefilled with the stored user's primary e-mail, or left empty when no user
        // is stored.
        final InputDialog emailDialog = InputDialog.newInstanceWithInput(getString(R.string.dialog_email_title),
                "", getString(R.string.email_lanjut), getString(R.string.cancel), true,
                AppPreferences.getUserData() == null ? "" : AppPreferences.getUserData().getPrimaryEmail());
        emailDialog.setCallback(new InputDialog.InputDialogCallback() {
            @Override
            public void onPositiveButtonClicked(String email) {
                // An invalid address keeps the dialog open with an error, so the user can correct
                // it without retyping everything.
                if (!AyoUtils.isValidEmail(email)) {
                    emailDialog.showInputError(getString(R.string.wrong_email));
                } else {
                    emailDialog.dismiss();
                    sendInvoices(email);
                }
            }

            @Override
            public void onNegativeButtonClicked() {
                emailDialog.dismiss();
            }

            // Dismissing needs no cleanup, because nothing is sent until the positive button
            // passes validation.
            @Override
            public void onDismiss() {
            }
        });
        emailDialog.show(getSupportFragmentManager(), DownloadTransactionHistory.class.getSimpleName());
    }

    /**
     * The selected order numbers are sent comma-separated; the screen closes once they are sent.
     */
    private void sendInvoices(String email) {
        // The adapter is reached through the fragment's RecyclerView in this activity's view tree,
        // so it is null if the fragment's list is not yet in place.
        RecyclerView historyList = findViewById(R.id.recycler_view_transaction_history);
        TransactionHistoryAdapter adapter = (TransactionHistoryAdapter) historyList.getAdapter();
        // With no adapter or no selection, nothing is sent and nothing is shown to the user.
        if (adapter == null || adapter.getSelectedOrderIds().isEmpty()) {
            return;
        }
        // The map's values are the order numbers and follow the map's iteration order; for
        // example, values "101" and "102" become "101,102".
        String orderNumbers = TextUtils.join(",", adapter.getSelectedOrderIds().values());

        // The progress indicator is hidden on both the success and the error path.
        showProgress(null);
        new SendInvoiceRequest(this, orderNumbers, email, new ResponseListener<JSONObject>() {
            @Override
            public void onSuccessfulResponse(JSONObject response) {
                hideProgress();
                Toast.makeText(DownloadTransactionHistory.this, getString(R.string.payment_success_screen_invoice_sent), Toast.LENGTH_SHORT).show();
                // RESULT_OK tells the caller that the invoices were sent.
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onErrorResponse(int statusCode, ErrorVo errorVo) {
                hideProgress();
                // Shows the server's message when there is one, otherwise the generic server
                // error.
                SnackbarHelper.show(findViewById(R.id.container),
                        errorVo != null && !TextUtils.isEmpty(errorVo.getMessage()) ? errorVo.getMessage() : getString(R.string.server_error),
                        getString(R.string.okay), null);
            }
        }).execute();
    }
}
