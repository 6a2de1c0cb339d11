/*
 * Lists upcoming auto-debit bills with a name, amount, due date and biller logo. In checkable
 * mode, a switch replaces the due-date line and shows and changes the item's opt status. Switch
 * changes go through notifyItemChecked to an optional ItemCheckListener, along with the bound item
 * and its new state. The checkable flag is fixed at construction, so every row uses the same mode.
 */
package com.rentebex.view.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.rentebex.R;
import com.rentebex.model.history.UpcomingAutoDebit;
import com.rentebex.utils.TimeUtils;
import com.rentebex.utils.AyoUtils;
import com.rentebex.view.widgets.ImageView.RoundedImageView;
import com.rentebex.view.widgets.textview.CustomTextView;

import java.util.List;

public class UpcomingAutoDebitAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity mActivity;
    private List<UpcomingAutoDebit> upcomingAutoDebits;
    private ItemCheckListener listener;
    /**
     * When true, every row shows the switch; when false, every row shows the due-date line
     * instead.
     */
    private boolean checkable;

    public UpcomingAutoDebitAdapter(Activity activity, List<UpcomingAutoDebit> upcomingAutoDebits, ItemCheckListener listener, boolean checkable) {
        this.mActivity = activity;
        this.upcomingAutoDebits = upcomingAutoDebits;
        this.listener = listener;
        this.checkable = checkable;
    }

    public interface ItemCheckListener {
        /**
         * Receives the item bound to the toggled row and the switch's new state.
         */
        void itemChecked(UpcomingAutoDebit upcomingAutoDebit, boolean checked);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View unpaidBillView = LayoutInflater.from(parent.getContext()).inflate(R.layout.auto_debit_row, parent, false);
        return new AutoDebitViewHolder(unpaidBillView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        AutoDebitViewHolder autoDebitViewHolder = (AutoDebitViewHolder) holder;
        UpcomingAutoDebit upcomingAutoDebit = upcomingAutoDebits.get(position);
        autoDebitViewHolder.idpelText.setText(upcomingAutoDebit.getFirebaseNameForIdpel());
        // A zero amount shows the already-paid text instead of a number; 0 gives that string, and
        // 150000 gives the formatted amount.
        if (upcomingAutoDebit.getBillAmount() == 0)
            autoDebitViewHolder.billAmountText.setText(mActivity.getString(R.string.auto_debit_bill_already_paid));
        else
            autoDebitViewHolder.billAmountText.setText(AyoUtils.formatLongAmount(upcomingAutoDebit.getBillAmount()));
        autoDebitViewHolder.dueDateText.setText(TimeUtils.getDueText(upcomingAutoDebit.getBillingDateStamp()));
        autoDebitViewHolder.operatorLogo.loadWithPlaceholder(upcomingAutoDebit.getBillerImage(), R.mipmap.shared_ic_launcher);

        // Both branches set all four visibilities, so a row never depends on the layout's default
        // visibility.
        if (checkable) {
            autoDebitViewHolder.autoDebitSwitch.setVisibility(View.VISIBLE);
            autoDebitViewHolder.dueDateText.setVisibility(View.GONE);
            autoDebitViewHolder.separatorText.setVisibility(View.GONE);
            autoDebitViewHolder.dateIcon.setVisibility(View.GONE);
            // The listener is cleared before the saved state is restored. Otherwise, setChecked on
            // a recycled holder would fire the previous item's listener and report that item with
            // this item's state.
            autoDebitViewHolder.autoDebitSwitch.setOnCheckedChangeListener(null);
            autoDebitViewHolder.autoDebitSwitch.setChecked(upcomingAutoDebit.getOptStatus());
            // The lambda captures this row's item, so later toggles report the item bound here
            // until the holder is rebound.
            autoDebitViewHolder.autoDebitSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
                notifyItemChecked(upcomingAutoDebit, buttonView, isChecked);
            });
        } else {
            autoDebitViewHolder.autoDebitSwitch.setVisibility(View.GONE);
            autoDebitViewHolder.dueDateText.setVisibility(View.VISIBLE);
            autoDebitViewHolder.separatorText.setVisibility(View.VISIBLE);
            autoDebitViewHolder.dateIcon.setVisibility(View.VISIBLE);
        }
    }

    private void notifyItemChecked(UpcomingAutoDebit upcomingAutoDebit, CompoundButton buttonView, boolean isChecked) {
        // With no listener, a change only moves the switch and is reported nowhere.
        if (listener != null) {
            listener.itemChecked(upcomingAutoDebit, isChecked);
        }
    }

    @Override
    public int getItemCount() {
        return upcomingAutoDebits.size();
    }

    /**
     * Looks up every view of an auto-debit row once, when the row is created.
     */
    private class AutoDebitViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private CustomTextView idpelText;
        private CustomTextView dueDateText;
        private CustomTextView billAmountText;
        private RoundedImageView operatorLogo;
        private androidx.appcompat.widget.SwitchCompat autoDebitSwitch;
        private CustomTextView separatorText;
        private android.widget.ImageView dateIcon;

        private AutoDebitViewHolder(View itemView) {
            super(itemView);
            idpelText = itemView.findViewById(R.id.tv_idpel_auto_debit);
            dueDateText = itemView.findViewById(R.id.tv_due_date_auto_debit);
            billAmountText = itemView.findViewById(R.id.tv_bill_amount_auto_debit);
            operatorLogo = itemView.findViewById(R.id.operator_logo_auto_debit);
            autoDebitSwitch = itemView.findViewById(R.id.switch_auto_debit);
            separatorText = itemView.findViewById(R.id.tv_dot_separator_auto_debit);
            dateIcon = itemView.findViewById(R.id.iv_date_icon_auto_debit);
        }

        @Override
        public void onClick(View v) {
        }
    }
}
