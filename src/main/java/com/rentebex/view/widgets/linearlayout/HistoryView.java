/*
 * Renders a list of transaction history rows directly as children of this LinearLayout instead of
 * through a RecyclerView. bindHistory stores the list and listener, clears old rows, and inflates
 * one row per transaction. Each row is bound by TransactionHistoryBinder, which forwards its click
 * to the HistoryRecordListener.
 */
package com.rentebex.view.widgets.linearlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.rentebex.R;
import com.rentebex.model.history.TransactionHistory;
import com.rentebex.view.activity.BaseActivity;
import com.rentebex.view.history.TransactionHistoryBinder;

import java.util.List;

public class HistoryView extends LinearLayout {

    private Context mContext;

    private List<TransactionHistory> transactions;
    private HistoryFilterType filterType;
    private HistoryRecordListener listener;

    public HistoryView(Context context) {
        this(context, null);
    }

    public HistoryView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HistoryView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    /**
     * Clears the existing rows first, so repeated calls replace the list rather than append to it.
     * An empty list leaves the view with no children.
     */
    public void bindHistory(BaseActivity baseActivity, HistoryFilterType filterType, List<TransactionHistory> transactions, HistoryRecordListener listener) {
        this.filterType = filterType;
        this.transactions = transactions;
        this.listener = listener;
        removeAllViews();
        for(int i=0; i<this.transactions.size(); i++){
            addRecordView(baseActivity, filterType, i);
        }
    }

    private void addRecordView(BaseActivity activity, HistoryFilterType filterType, int index) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.row_history, this, false);
        TransactionHistoryBinder.TransactionViewHolder holder = new TransactionHistoryBinder.TransactionViewHolder(view);
        new TransactionHistoryBinder(activity, holder,
                transactions.get(index), index, new TransactionHistoryBinder.OnTransactionClickListener() {
            @Override
            public void onItemClick(TransactionHistory transactionHistory, int position) {
                // The listener field is read when a row is clicked, so the listener from the
                // latest bindHistory call receives the clicks.
                listener.onHistoryRecordClicked(transactionHistory);
            }
        }, false, false);
        addView(view);
    }

    public interface HistoryRecordListener{
        void onHistoryRecordClicked(TransactionHistory transactionHistory);
    }

    public enum HistoryFilterType{
        TOP_UP,
        TRANSACTIONS,
        ALL
    }
}
