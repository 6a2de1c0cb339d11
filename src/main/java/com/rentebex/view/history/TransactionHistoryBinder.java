/*
 * Binds one transaction history record onto a reused row view holder, and does all of it inside
 * the constructor. The constructor stores the activity, click listener, selection flags and
 * position, then bindAll writes text, colours, detail rows, the countdown, the order number, the
 * arrow and the selection state. The nested holders look up their child views once:
 * TransactionViewHolder for transaction rows, ProgressViewHolder for a progress row, and
 * InvoiceHeaderViewHolder for a header whose download button forwards clicks. Holders are
 * recycled, so each bind step sets its views in both branches (visible or gone, text or empty,
 * listener or null) so nothing from a previously bound record remains.
 */
package com.rentebex.view.history;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.rentebex.R;
import com.rentebex.controller.AppController;
import com.rentebex.enums.TransactionStatus;
import com.rentebex.model.history.TransactionHistory;
import com.rentebex.utils.AyoUtils;
import com.rentebex.utils.DebugLogger;
import com.rentebex.utils.TimeUtils;
import com.rentebex.view.adapter.TransactionHistoryAdapter;
import com.rentebex.view.widgets.CountDownTimerView;
import com.rentebex.view.widgets.ImageView.NetworkImageView;
import com.rentebex.view.widgets.ImageView.RoundedImageView;
import com.rentebex.view.widgets.ProgressWheel;
import com.rentebex.view.widgets.textview.CustomTextView;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;

public class TransactionHistoryBinder {

    /**
     * inSelectionMode switches the row between the checkbox layout used for picking items and the
     * normal layout with status, countdown and detail click; selected is read only in selection
     * mode.
     */
    private boolean inSelectionMode;
    private boolean selected = false;

    private final TransactionHistory transaction;
    private final TransactionViewHolder viewHolder;
    private final OnTransactionClickListener listener;
    /**
     * Adapter position captured at bind time; both click handlers report this value to the
     * listener, not the holder's position at click time.
     */
    private final int position;

    private Activity mActivity;

    public interface OnTransactionClickListener {
        void onItemClick(TransactionHistory history, int position);
    }

    /**
     * Registers itself as the click handler of the download container once, in the constructor;
     * onClick forwards the clicked view to whichever listener was last passed to
     * setOnClickListener.
     */
    public static class InvoiceHeaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private View.OnClickListener clickListener;

        public InvoiceHeaderViewHolder(View itemView) {
            super(itemView);
            View v = itemView.findViewById(R.id.ll_download_invoice_btn_container_history_adapter_header);
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            clickListener.onClick(view);
        }

        public void setOnClickListener(View.OnClickListener clickListener) {
            this.clickListener = clickListener;
        }
    }

    public static class ProgressViewHolder extends RecyclerView.ViewHolder {

        public ProgressWheel progressWheel;

        public ProgressViewHolder(View itemView) {
            super(itemView);
            progressWheel = (ProgressWheel) itemView.findViewById(R.id.progress_wheel);
        }
    }

    /**
     * Casts each looked-up view to its concrete widget type, so the row layout must use these
     * exact view types for these ids.
     */
    public static class TransactionViewHolder extends RecyclerView.ViewHolder {

        public RelativeLayout container;
        public RelativeLayout rootContainer;
        public RoundedImageView logo;
        public CustomTextView primaryDetails;
        public CustomTextView transactionNumber;
        public CustomTextView productName;
        public CustomTextView idpel;
        public CustomTextView amount;
        public ImageView processingStatusIcon;
        public CustomTextView statusText;
        public LinearLayout statusContainer;
        public ImageView arrowIcon;
        public LinearLayout transactionInfoContainerMain;
        public LinearLayout transactionInfoContainer;
        public LinearLayout countDownContainer;
        public CountDownTimerView countDownTimer;

        public TransactionViewHolder(View itemView) {
            super(itemView);
            container = (RelativeLayout) itemView.findViewById(R.id.rl_history_row_container);
            rootContainer = (RelativeLayout) itemView.findViewById(R.id.root_container_history_row);
            logo = (RoundedImageView) itemView.findViewById(R.id.operator_logo_history_adapter);
            primaryDetails = (CustomTextView) itemView.findViewById(R.id.tv_primary_details_history_adapter);
            transactionNumber = (CustomTextView) itemView.findViewById(R.id.tv_transaction_number_history_adapter);
            productName = (CustomTextView) itemView.findViewById(R.id.tv_product_name_history_adapter);
            idpel = (CustomTextView) itemView.findViewById(R.id.tv_idpel_history_adapter);
            amount = (CustomTextView) itemView.findViewById(R.id.tv_amount_history_adapter);
            processingStatusIcon = (ImageView) itemView.findViewById(R.id.iv_processing_status_history_adapter);
            statusText = (CustomTextView) itemView.findViewById(R.id.tv_transaction_status_history_adapter);
            statusContainer = (LinearLayout) itemView.findViewById(R.id.transaction_status_container_history_adapter);
            arrowIcon = (ImageView) itemView.findViewById(R.id.iv_right_arrow_detail_history_adapter);
            transactionInfoContainerMain = (LinearLayout) itemView.findViewById(R.id.ll_transaction_info_container_main);
            transactionInfoContainer = (LinearLayout) itemView.findViewById(R.id.ll_transaction_info_container);
            countDownContainer = (LinearLayout) itemView.findViewById(R.id.ll_cdt_container_history_adapter);
            countDownTimer = (CountDownTimerView) itemView.findViewById(R.id.cdt_history_adapter);
        }

        public CustomTextView getTransactionNumber() {
            return transactionNumber;
        }

        public CustomTextView getStatusText() {
            return statusText;
        }

        public ImageView getProcessingStatusIcon() {
            return processingStatusIcon;
        }

        public LinearLayout getTransactionInfoContainerMain() {
            return transactionInfoContainerMain;
        }

        public CountDownTimerView getCountDownTimer() {
            return countDownTimer;
        }

        public LinearLayout getCountDownContainer() {
            return countDownContainer;
        }

        public LinearLayout getTransactionInfoContainer() {
            return transactionInfoContainer;
        }
    }

    /**
     * Binding happens here, so constructing the binder is the whole bind; afterwards only the
     * click listeners created in bindSelection keep references to the transaction and position.
     */
    public TransactionHistoryBinder(Activity mActivity, TransactionViewHolder viewHolder, TransactionHistory transactionHistory, int position, OnTransactionClickListener listener, boolean inSelectionMode, boolean isSelected) {
        this.mActivity = mActivity;
        this.listener = listener;
        this.inSelectionMode = inSelectionMode;
        this.selected = isSelected;

        this.viewHolder = viewHolder;
        this.transaction = transactionHistory;
        this.position = position;

        bindAll();
    }

    /**
     * Each step writes its own group of views; bindSelection runs last and is where the mode
     * decides status visibility, background and which container receives clicks.
     */
    private void bindAll() {
        bindTransaction(transaction, viewHolder);
        bindOrderNumber(transaction, viewHolder);
        bindDetailArrow(transaction, viewHolder);
        bindSelection(position, transaction, viewHolder);
    }

    private void bindTransaction(TransactionHistory transaction, TransactionViewHolder holder) {
        holder.primaryDetails.setHtmlText(transaction.getFormattedTransactionDateAndTime());
        holder.getStatusText().setText(transaction.getDisplayStatus());
        holder.productName.setText(transaction.getProductName());
        holder.amount.setText(AyoUtils.formatCurrency(String.valueOf(transaction.getRentebexPrice())));
        holder.amount.setTextColor(transaction.getAmountColor());
        holder.getStatusText().setTextColor(transaction.getTransactionStatusColor());

        // The icon's visibility comes from the model, but the spinner GIF is loaded on every bind,
        // using the application-wide instance rather than the activity.
        holder.processingStatusIcon.setVisibility(transaction.getProgressWheelVisibility());
        Glide.with(AppController.getInstance()).load(R.mipmap.spin_loader).asGif().into(holder.getProcessingStatusIcon());

        // Explicitly blanking the field keeps a recycled holder from showing the previous record's
        // value when this record has none.
        if (!TextUtils.isEmpty(transaction.getFormattedIdpel()))
            holder.idpel.setText(transaction.getFormattedIdpel());
        else
            holder.idpel.setText("");

        bindTransactionDetails(transaction, holder);
        bindCountDownTimer(transaction, holder);
    }

    /**
     * A null or empty detail list hides the whole info section; otherwise the inner container is
     * emptied and one inflated row is added per entry.
     */
    private void bindTransactionDetails(TransactionHistory transaction, TransactionViewHolder holder) {
        if (transaction.getTransactionDetails() != null && transaction.getTransactionDetails().size() > 0) {
            holder.getTransactionInfoContainerMain().setVisibility(View.VISIBLE);

            holder.getTransactionInfoContainer().setOrientation(LinearLayout.VERTICAL);
            // Without clearing first, rows from earlier binds of this holder would stay and the
            // list would grow on every rebind.
            holder.getTransactionInfoContainer().removeAllViews();
            for (TransactionHistory.TransactionInfo transactionInfo : transaction.getTransactionDetails()) {
                // Inflated with a null root, so the row is not attached here and is added
                // explicitly below.
                View v = LayoutInflater.from(mActivity).inflate(R.layout.row_transaction_info_history_adapter, null, true);
                CustomTextView textViewKey = (CustomTextView) v.findViewById(R.id.tv_transaction_info_key);
                CustomTextView customTextViewValue = (CustomTextView) v.findViewById(R.id.ctv_transaction_info_value);
                NetworkImageView imageViewValue = (NetworkImageView) v.findViewById(R.id.iv_transaction_info_value);

                textViewKey.setText(transactionInfo.getKey());
                customTextViewValue.setText(transactionInfo.getProcessedValue());

                // Each info row shows the text value or the image according to the entry's own
                // visibility flags; the image loader always receives the raw value, with the
                // launcher icon as placeholder.
                customTextViewValue.setVisibility(transactionInfo.getTextValueVisibility());
                imageViewValue.setVisibility(transactionInfo.getLogoVisibility());
                imageViewValue.loadWithPlaceholder(transactionInfo.getValue(), R.mipmap.shared_ic_launcher);

                holder.getTransactionInfoContainer().addView(v);
            }
        } else {
            holder.getTransactionInfoContainerMain().setVisibility(View.GONE);
        }
    }

    /**
     * Shows the countdown only when all hold: not in selection mode, positive remaining time,
     * positive expiry time, and status PROCESSING_TRANSACTION or PENDING; any failing condition
     * hides the container.
     */
    private void bindCountDownTimer(TransactionHistory transaction, TransactionViewHolder viewHolder) {
        TransactionStatus status = transaction.getTransactionStatus();
        long remainingTime = TimeUtils.getRemainingMillis(transaction.getCreatedAt(), transaction.getTransactionExpiryTime());
        if (!inSelectionMode && remainingTime > 0 && transaction.getTransactionExpiryTime() > 0 && (status == TransactionStatus.PROCESSING_TRANSACTION || status == TransactionStatus.PENDING)) {
            viewHolder.getCountDownContainer().setVisibility(View.VISIBLE);
            long mountExpireTimeInMilliSeconds = TimeUtils.getRemainingMillis(transaction.getCreatedAt(), transaction.getTransactionExpiryTime());
            // A recycled holder may still run a timer from an earlier record, so it is cancelled
            // before the new duration is set and started.
            if (viewHolder.getCountDownTimer().getmCountDownTimer() != null) {
                viewHolder.getCountDownTimer().getmCountDownTimer().cancel();
            }
            viewHolder.getCountDownTimer().setTime(mountExpireTimeInMilliSeconds);
            viewHolder.getCountDownTimer().startTimer();
        } else {
            viewHolder.getCountDownContainer().setVisibility(View.GONE);
        }
    }

    /**
     * Outside selection mode a non-empty number gets a separator string resource after it, e.g.
     * "A12" becomes "A12 " + separator + " ", ready for the text that follows; an empty number
     * yields "" so no lone separator appears. In selection mode the number is shown as is.
     */
    private void bindOrderNumber(TransactionHistory transaction, TransactionViewHolder viewHolder) {
        if (!inSelectionMode)
            viewHolder.getTransactionNumber().setHtmlText((TextUtils.isEmpty(transaction.getOrderNumber()) ? "" : transaction.getOrderNumber() + " " + mActivity.getResources().getString(R.string.html_dot_character) + " "));
        else
            viewHolder.getTransactionNumber().setHtmlText(transaction.getOrderNumber());
    }

    /**
     * Visibility value is taken directly from the model.
     */
    private void bindDetailArrow(TransactionHistory transaction, TransactionViewHolder viewHolder) {
        viewHolder.arrowIcon.setVisibility(transaction.getHasDetailVisibility());
    }

    /**
     * Selection mode shows a checked or unchecked icon in the logo slot, tints the background
     * green or white, hides the status block and routes clicks from rootContainer. Normal mode
     * resets the background to white, removes the rootContainer listener, shows the status block,
     * loads the operator logo (launcher icon when empty) and routes clicks from container instead.
     */
    private void bindSelection(final int position, final TransactionHistory transaction, TransactionViewHolder holder) {
        if (inSelectionMode) {
            holder.logo.setVisibility(View.VISIBLE);
            if (selected) {
                holder.logo.setImageResourceSafe(R.mipmap.check_selected);
                holder.rootContainer.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.green_f0fffc));
            } else {
                holder.logo.setImageResourceSafe(R.mipmap.check_unselected);
                holder.rootContainer.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.white));
            }
            holder.statusContainer.setVisibility(View.GONE);
            holder.rootContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(transaction, position);
                }
            });
        } else {
            holder.rootContainer.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.white));
            holder.rootContainer.setOnClickListener(null);
            holder.statusContainer.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(transaction.getLogo())) {
                holder.logo.setImageResourceSafe(R.mipmap.shared_ic_launcher);
            } else {
                holder.logo.loadWithPlaceholder(transaction.getLogo(), R.mipmap.shared_ic_launcher);
            }
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The record is serialized to JSON and logged on every tap, before the
                    // debounce check, so ignored taps are logged too.
                    Gson gson = new Gson();
                    String json = gson.toJson(transaction);
                    DebugLogger.logWarning(TransactionHistoryAdapter.class, "ITEM=" + json);
                    // A true result from the debounce helper drops this tap so the listener is not
                    // called twice for rapid taps.
                    if (AyoUtils.isDebounced()) return;
                    listener.onItemClick(transaction, position);
                }
            });
            // Must follow setOnClickListener, which makes the view clickable; this line then
            // limits clicks to records that have a detail view.
            holder.container.setClickable(transaction.hasDetailView());
        }
    }
}
