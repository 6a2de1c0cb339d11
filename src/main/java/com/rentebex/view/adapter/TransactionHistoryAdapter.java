/*
 * Adapts a caller-owned list of TransactionHistory into three row types and supplies sticky-header
 * ids and text to StickyHeaderDecoration. The row types are a transaction row, the loader row (a
 * null entry) and the invoice download header. Header indexes are stored on the items themselves:
 * they are computed at construction and again on every refreshSelection, and getHeaderId returns
 * them so that a run of items with the same header shows one sticky header. A tap either fetches
 * the order with TransactionDetailTask and opens TransactionDetailActivity, or, in multi-select
 * mode, toggles the row in selectedOrderIds. Toggling also updates the toolbar and send button of
 * DownloadTransactionHistory and notifies the TransactionHistoryCallback.
 */
package com.rentebex.view.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.rentebex.R;
import com.rentebex.api.request.transaction.TransactionDetailTask;
import com.rentebex.controller.AppController;
import com.rentebex.controller.activityresult.ActivityResultHandler;
import com.rentebex.enums.TransactionStatus;
import com.rentebex.listeners.ResponseListener;
import com.rentebex.model.ErrorVo;
import com.rentebex.model.history.TransactionHistory;
import com.rentebex.model.transaction.TransactionDetailResponse;
import com.rentebex.utils.AyoUtils;
import com.rentebex.view.activity.BaseActivity;
import com.rentebex.view.activity.HomeActivity;
import com.rentebex.view.activity.history.DownloadTransactionHistory;
import com.rentebex.view.activity.transaction.TransactionDetailActivity;
import com.rentebex.view.decoration.StickyHeaderAdapter;
import com.rentebex.view.decoration.StickyHeaderDecoration;
import com.rentebex.view.history.TransactionHistoryBinder;
import com.rentebex.view.widgets.textview.CustomTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Transaction history with sticky date headers. A null entry is the loading row. In multi-select
 * mode a tap toggles selection for download instead of opening the detail.
 */
public class TransactionHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements StickyHeaderAdapter {

    private Activity mActivity;

    /**
     * This empty list is always replaced by the list passed to the constructor.
     */
    private List<TransactionHistory> histories = new ArrayList<>();

    private boolean multiSelectMode = false;
    /**
     * Selection is keyed by adapter position, so it follows positions rather than orders if the
     * list changes.
     */
    private HashMap<Integer, String> selectedOrderIds;    // KEY - position, VALUE - order id
    /**
     * This stays null outside multi-select mode, so selectItem and deselectItem skip their
     * callback there.
     */
    private TransactionHistoryCallback selectionListener;

    // this is what is used to actually clear the cache in a recycler decorator (sticky headers)
    private StickyHeaderDecoration cacheCallback;

    /**
     * In multi-select mode the activity must implement TransactionHistoryCallback or this cast
     * throws. toggleSelection also casts it to DownloadTransactionHistory.
     */
    public TransactionHistoryAdapter(Activity activity, boolean isMultiSelect, List<TransactionHistory> transactionHistory) {
        this.mActivity = activity;
        // The caller's list reference is kept, not copied. Items the caller adds later are counted
        // by getItemCount, but they only get header indexes when refreshSelection runs.
        this.histories = transactionHistory;
        this.selectedOrderIds = new HashMap<>();
        this.multiSelectMode = isMultiSelect;

        // Indexes must exist before the first bind, because getHeaderId returns them directly.
        refreshHeaderIndexes();

        if (multiSelectMode) {
            selectionListener = (TransactionHistoryCallback) mActivity;
        }
    }

    // items that share a header get the same header index, so a run of items
    // under one date is shown with a single separator
    private void refreshHeaderIndexes() {
        assignHeaderIndexes();
    }

    /**
     * Whoever attaches the decoration passes it in here. Until then, clearCache has nothing to
     * clear.
     */
    public void setCacheCallback(StickyHeaderDecoration callback) {
        this.cacheCallback = callback;
    }

    /**
     * Only the previous item is compared. Headers A, A, B, B, A get indexes 0, 0, 1, 1, 2, so a
     * header that reappears later gets a new index. Items after a null entry keep their old index.
     */
    private void assignHeaderIndexes() {
        for (int i = 0; i < histories.size(); i++) {
            // The first item always starts the numbering at 0, whatever its header.
            if (i == 0) histories.get(i).setHeaderIndex(0);
            else {
                // a null item is the loading row at the end of the list
                if (histories.get(i) == null) return;

                TransactionHistory prevHistory = histories.get(i-1);
                // Headers are compared as strings with equals, so "Today" and "today" count as
                // different headers.
                if (histories.get(i).getHeader().equals(prevHistory.getHeader())) {
                    histories.get(i).setHeaderIndex(prevHistory.getHeaderIndex());
                } else {
                    // Example: the previous item has index 1 and a different header, so this item
                    // gets 2.
                    histories.get(i).setHeaderIndex(prevHistory.getHeaderIndex() + 1);
                }
            }
        }
    }

    /**
     * Indexes are recomputed before the header cache is cleared, so headers are rebuilt from the
     * new indexes; then every row is redrawn.
     */
    public void refreshSelection() {
        refreshHeaderIndexes();
        clearCache();
        notifyDataSetChanged();
    }

    private void clearCache() {
        // the header cache is only cleared when shown in the home activity
        if (mActivity instanceof HomeActivity) {
            // The null check covers the case where setCacheCallback was never called.
            if (cacheCallback != null) cacheCallback.clearCache();
        }
    }

    /**
     * This returns the live map, not a copy. Changes the caller makes alter the selection state
     * used when binding rows.
     */
    public HashMap<Integer, String> getSelectedOrderIds() {
        return selectedOrderIds;
    }

    private int getSelectedCount() {
        return selectedOrderIds.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        RecyclerView.ViewHolder viewHolder;

        // Type 0 is a transaction row, 1 the loader and 2 the invoice download header; any other
        // type falls back to a transaction row.
        switch (viewType) {
            case 0: {
                viewHolder = new TransactionHistoryBinder.TransactionViewHolder(inflater.inflate(R.layout.row_history, parent, false));
                break;
            }

            case 2: {
                viewHolder = new TransactionHistoryBinder.InvoiceHeaderViewHolder(inflater.inflate(R.layout.layout_history_download_invoice_header, parent, false));
                break;
            }

            case 1: {
                viewHolder = new TransactionHistoryBinder.ProgressViewHolder(inflater.inflate(R.layout.layout_history_loader, parent, false));
                break;
            }

            default: {
                viewHolder = new TransactionHistoryBinder.TransactionViewHolder(inflater.inflate(R.layout.row_history, parent, false));
                break;
            }
        }

        return viewHolder;
    }

    @Override
    public int getItemViewType(int position) {
        // The null check comes first because the other checks call methods on the item.
        if (histories.get(position) == null) {
            // View type 1 for the loader row is what makes onCreateViewHolder build a
            // ProgressViewHolder.
            return 1;
        } else if (histories.get(position).getViewType() == 2) {
            // The item's own view type 2 marks the invoice download header.
            return 2;
        } else {
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder class chosen in onCreateViewHolder decides the branch, so it always agrees
        // with getItemViewType for this position.
        if (holder instanceof TransactionHistoryBinder.ProgressViewHolder) {
            ((TransactionHistoryBinder.ProgressViewHolder) holder).progressWheel.startSpinning();
        } else if (holder instanceof TransactionHistoryBinder.InvoiceHeaderViewHolder) {
            ((TransactionHistoryBinder.InvoiceHeaderViewHolder) holder).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mActivity, DownloadTransactionHistory.class);
                    // Request code 1007 marks the result coming back from the download screen.
                    mActivity.startActivityForResult(intent, 1007);
                    mActivity.overridePendingTransition(R.anim.enter, R.anim.exit);
                }
            });
        } else {
            // Any holder that is neither the loader nor the invoice header was built as a
            // transaction row.
            TransactionHistoryBinder.TransactionViewHolder transactionViewHolder = (TransactionHistoryBinder.TransactionViewHolder) holder;

            final TransactionHistory history = histories.get(position);

            // The binder gets the position and a selected flag. The flag can only be true in
            // multi-select mode, and it comes from whether this position is a key in
            // selectedOrderIds.
            new TransactionHistoryBinder(mActivity, transactionViewHolder, history, position, new TransactionHistoryBinder.OnTransactionClickListener() {
                @Override
                public void onItemClick(TransactionHistory history, int itemPosition) {
                    // on normal usage - open transaction detail
                    // in multi-select mode - this is used to toggle selection of an item
                    if (multiSelectMode) {
                        toggleSelection(itemPosition);
                    } else if (history.hasDetailView()) {
                        loadDetail(history);
                    }
                }
            }, multiSelectMode, multiSelectMode && selectedOrderIds.containsKey(position));
        }
    }

    @Override
    public int getItemCount() {
        // The count includes the loader and invoice header rows, not just transactions.
        return histories.size();
    }

    /**
     * The detail screen gets the order number under "orderId" and the loaded response keyed by its
     * class's simple name.
     */
    private void openDetail(TransactionHistory history, TransactionDetailResponse detailResponse) {
        Intent intent = new Intent(mActivity, TransactionDetailActivity.class);
        intent.putExtra("orderId", history.getOrderNumber());
        intent.putExtra(TransactionDetailResponse.class.getSimpleName(), detailResponse);
        mActivity.startActivity(intent);
        mActivity.overridePendingTransition(R.anim.enter, R.anim.exit);
    }

    // only successful transactions can be selected; selection is limited to 10 items
    private void toggleSelection(int position) {
        // A row whose status is not SUCCESS ignores the tap completely. The selection, toolbar and
        // button are left unchanged.
        if (TransactionStatus.SUCCESS == histories.get(position).getTransactionStatus()) {
            if (selectedOrderIds.containsKey(position)) {
                deselectItem(position);
            } else {
                // At 10 a new item is ignored, but a selected one can still be removed because
                // removal is checked first.
                if (getSelectedCount() == 10) return;
                selectItem(position);
            }

            // The toolbar shows the plain title at 0 and the count otherwise (3 selected gives the
            // count string filled with "3"). The send button is enabled only while something is
            // selected.
            if (getSelectedCount() == 0) {
                ((DownloadTransactionHistory) mActivity).getSupportActionBar().setTitle(AppController.getInstance().getString(R.string.download_transaction_history_toolbar));
                ((DownloadTransactionHistory) mActivity).sendEmailButton.setEnabled(false);
            } else {
                ((DownloadTransactionHistory) mActivity).getSupportActionBar().setTitle(String.format(AppController.getInstance().getString(R.string.download_transaction_history_toolbar_selected_transaction_count), String.valueOf(getSelectedCount())));
                ((DownloadTransactionHistory) mActivity).sendEmailButton.setEnabled(true);
            }
        }
    }

    private void selectItem(int position) {
        // The order number is captured now, so the map holds order ids even if the row is rebound
        // later.
        selectedOrderIds.put(position, histories.get(position).getOrderNumber());

        // Redraws the whole list so the row's checked state updates.
        refreshSelection();

        // After a selection there is always at least one item, so true is passed.
        if (selectionListener != null) selectionListener.onHistoryItemSelected(true);
    }

    private void deselectItem(int position) {
        // The int is autoboxed to an Integer key, so this removes by position and not by list
        // index.
        selectedOrderIds.remove(position);

        refreshSelection();

        // Tells the activity whether any selection remains.
        if (selectionListener != null) selectionListener.onHistoryItemSelected(selectedOrderIds.size() > 0);
    }

    @Override
    public long getHeaderId(int position) {
        // Loader rows and items with an empty header return -1 instead of a header index.
        if (histories.get(position) != null && !TextUtils.isEmpty(histories.get(position).getHeader())) {
            // The decoration groups rows by this id, so rows with equal indexes share one sticky
            // header.
            return histories.get(position).getHeaderIndex();
        } else {
            return -1;
        }
    }

    @Override
    public HeaderViewHolder createHeaderViewHolder(ViewGroup parent) {
        // HeaderViewHolder casts this root view to CustomTextView.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.history_header, parent, false);
        return new HeaderViewHolder(view);
    }

    /**
     * Loader rows and items without a header get empty text.
     */
    @Override
    public void bindHeader(RecyclerView.ViewHolder holder, int position) {
        ((HeaderViewHolder) holder).headerText.setText(histories.get(position) != null && !TextUtils.isEmpty(histories.get(position).getHeader()) ? AyoUtils.capitalize(histories.get(position).getHeader()) : "");
    }

    // loads the order's details and opens the detail screen; used only outside multi-select mode
    private void loadDetail(final TransactionHistory history) {
        // The progress overlay is shown only for a BaseActivity and is hidden in both callbacks.
        if (mActivity instanceof BaseActivity) {
            ((BaseActivity) mActivity).showProgress(null);
        }

        // The callbacks below run when the task answers. Both hide the progress overlay shown
        // above.
        new TransactionDetailTask(history.getOrderNumber(), new ResponseListener<TransactionDetailResponse>() {
            @Override
            public void onSuccessfulResponse(TransactionDetailResponse response) {
                if (mActivity instanceof BaseActivity) {
                    ((BaseActivity) mActivity).hideProgress();
                }

                // A null response only hides the progress; no screen opens.
                if (response != null) openDetail(history, response);
            }

            @Override
            public void onErrorResponse(int statusCode, ErrorVo error) {
                if (mActivity instanceof BaseActivity) {
                    ((BaseActivity) mActivity).hideProgress();
                }

                // On error, result code 1004 is dispatched with no data.
                ActivityResultHandler.getInstance().dispatchResult(1004, null);
            }
        }).execute();
    }

    public interface TransactionHistoryCallback {
        /**
         * The argument is true after a selection. After a deselection it is true only while some
         * items remain selected.
         */
        void onHistoryItemSelected(boolean anyFuturePendingResult);
    }

    /**
     * The header layout's root view is cast directly, so history_header must have a CustomTextView
     * as its root.
     */
    static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public CustomTextView headerText;

        public HeaderViewHolder(View itemView) {
            super(itemView);

            headerText = (CustomTextView) itemView;
        }
    }
}
