/*
 * Prepares a list of TransactionHistory items for display on an AsyncTask background thread, then
 * hands the result to a TransactionHistoryListener once the work completes. For each item,
 * formatHistory derives view visibilities from the status and detail flags, parses color strings
 * into color ints, builds the category and date line, formats amount fields and resolves a
 * favourite contact name. The items are changed in place, and the returned list holds the same
 * instances in the same order. compactMode hides detail views and keeps the default amount color.
 */
package com.rentebex.api.request.transaction;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Process;
import android.text.TextUtils;
import android.view.View;

import com.rentebex.R;
import com.rentebex.controller.AppController;
import com.rentebex.listeners.TransactionHistoryListener;
import com.rentebex.model.history.TransactionHistory;
import com.rentebex.utils.AppPreferences;
import com.rentebex.utils.AyoUtils;
import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class HistoryProcessor extends AsyncTask<Void, Void, ArrayList<TransactionHistory>> {
    private List<TransactionHistory> transactions;
    private TransactionHistoryListener listener;
    private boolean compactMode;

    public HistoryProcessor(List<TransactionHistory> transactions, boolean compactMode, TransactionHistoryListener listener) {
        this.transactions = transactions;
        this.listener = listener;
        this.compactMode = compactMode;
    }


    private TransactionHistory formatHistory(TransactionHistory history, boolean compactMode, int position) {
        // Only the progress wheel depends on status: PENDING, PROCESSING and
        // PROCESSING_TRANSACTION show it, while BLOCKED, CANCELLED, SUCCESS and SOLD_OUT hide it.
        switch (history.getTransactionStatus()) {
            case PENDING:
                history.setProgressWheelVisibility(View.VISIBLE);
                break;
            case BLOCKED:
                history.setProgressWheelVisibility(View.GONE);
                break;
            case PROCESSING:
                history.setProgressWheelVisibility(View.VISIBLE);
                break;
            case CANCELLED:
                history.setProgressWheelVisibility(View.GONE);
                break;
            case SUCCESS:
                history.setProgressWheelVisibility(View.GONE);
                break;
            case PROCESSING_TRANSACTION:
                history.setProgressWheelVisibility(View.VISIBLE);
                break;
            case SOLD_OUT:
                history.setProgressWheelVisibility(View.GONE);
                break;
        }

        // A missing or blank status color is reported to the crash reporter with the item
        // serialized as JSON, and the item's status color is left unchanged.
        if (!TextUtils.isEmpty(history.getStatusColorCode())
                && history.getStatusColorCode().trim().length() > 0) {
            history.setTransactionStatusColor(Color.parseColor(history.getStatusColorCode()));
        } else {
            Exception nf = new Exception("COLOR_CODE_NOT_FOUND");
            Crashlytics.logException(nf);
            Gson gson = new Gson();
            Crashlytics.log(gson.toJson(history));
        }

        // The detail indicator shows only when the item has a detail view and the list is not
        // compact.
        if (history.hasDetailView() && !compactMode) {
            history.setHasDetailVisibility(View.VISIBLE);
        } else {
            history.setHasDetailVisibility(View.GONE);
        }

        // With category name "bill", the line reads BILL, a space, the html_dot resource string, a
        // space, the display date, a comma and a space, then the display time.
        history.setFormattedTransactionDateAndTime(history.getCategoryName().toUpperCase() + " " + AppController.getInstance().getResources()
                .getString(R.string.html_dot) + " "
                + history.getDisplayDate() + ", " + history.getDisplayTime());

        // The default color is set first, so in non-compact mode it is replaced only when the item
        // supplies a non-empty amount color code.
        history.setAmountColor(Color.parseColor("#333333"));
        if (compactMode) {
            history.setAmountColor(Color.parseColor("#333333"));
        } else {
            if (!TextUtils.isEmpty(history.getAmountColorCode())) {
                history.setAmountColor(Color.parseColor(history.getAmountColorCode()));
            }
        }
        if (history.getTransactionDetails() != null) {
            // Logo and text are exclusive for each detail entry. Amount entries are passed through
            // AyoUtils.formatCurrency; all other entries keep their raw value.
            for (final TransactionHistory.TransactionInfo info : history.getTransactionDetails()) {
                if (info.isLogo()) {
                    info.setLogoVisibility(View.VISIBLE);
                    info.setTextValueVisibility(View.GONE);
                } else {
                    info.setLogoVisibility(View.GONE);
                    info.setTextValueVisibility(View.VISIBLE);
                }

                if (info.isAmount()) {
                    info.setProcessedValue(AyoUtils.formatCurrency(info.getValue()));
                } else {
                    info.setProcessedValue(info.getValue());
                }
            }
        }
        // The formatted field takes the contact name from resolveContactName; the raw idpel
        // appears only when that lookup throws.
        history.setFormattedIdpel(resolveContactName(history));
        return history;
    }

    @Override
    protected ArrayList<TransactionHistory> doInBackground(Void... voids) {
        // Slightly above background priority
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND + Process.THREAD_PRIORITY_MORE_FAVORABLE);
        ArrayList<TransactionHistory> result = new ArrayList<>();
        // Builds a new list in input order; an empty input yields an empty list that is still
        // delivered to the listener.
        for (int i = 0; i < transactions.size(); i++) {
            result.add(formatHistory(transactions.get(i), compactMode, i));
        }
        return result;
    }

    @Override
    protected void onPostExecute(ArrayList<TransactionHistory> processedData) {
        notifyListener(processedData);
    }

    /**
     * A null listener makes completion a no-op; otherwise the processed list is delivered as is.
     */
    protected void notifyListener(ArrayList<TransactionHistory> processedData) {
        if (listener != null) {
            listener.onDataProcessed(processedData);
        }
    }

    /**
     * Looks up the stored favourite contact name for the item's idpel. Any exception, such as
     * missing stored history data, falls back to the raw idpel, and whatever the lookup returns,
     * including null, is used unchanged.
     */
    private String resolveContactName(TransactionHistory history) {
        String name = "";
        try {
            name = AppPreferences.getUserRechargeHistoryData()
                    .getUserFavoriteContactName(history.getIdpel());
        } catch (Exception e) {
            Crashlytics.logException(e);
            name = history.getIdpel();
        }

        return name;
    }
}
