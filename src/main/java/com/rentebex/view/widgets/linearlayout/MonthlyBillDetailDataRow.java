/*
 * Renders one bill line inside a monthly bill group. setupData binds the key and value, shows a
 * checkbox for optional items and appends one breakdown row per BillExtraData. Optional,
 * non-mandatory rows toggle when their container is tapped. Every toggle goes through
 * toggleSelection, which reports the row's paymentAmount to the selection listener and then to the
 * amount listener, normally the owning MonthlyBillDetailHeaderRow. Listeners come only from the
 * three-argument constructor, which the click path depends on.
 */
package com.rentebex.view.widgets.linearlayout;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.core.widget.CompoundButtonCompat;

import com.rentebex.R;
import com.rentebex.listeners.BooleanIntListener;
import com.rentebex.listeners.IntBooleanIntListener;
import com.rentebex.model.products.BillExtraData;
import com.rentebex.model.products.ProductBillInfo;
import com.rentebex.utils.AyoUtils;
import com.rentebex.utils.FontManager;
import com.rentebex.view.widgets.textview.CustomTextView;

public class MonthlyBillDetailDataRow extends LinearLayout implements View.OnClickListener {

    private LinearLayout rootView;
    private CustomTextView keyView;
    private CustomTextView valueView;
    private LinearLayout breakdownContainer;
    private CheckBox checkBox;
    private Context mContext;
    private IntBooleanIntListener selectionListener;
    private ProductBillInfo billInfo;
    private BooleanIntListener amountListener;
    /**
     * Stays 0 unless the bill value is IDR, so non-IDR rows add nothing to totals or toggle
     * callbacks.
     */
    int paymentAmount = 0;


    public MonthlyBillDetailDataRow(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MonthlyBillDetailDataRow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        rootView = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.monthly_bill_detail_data_row_layout, this, false);
        initViews();
        addView(rootView);
    }

    /**
     * The only constructor that sets the listeners; without them, toggling still flips the
     * checkbox but reports nothing.
     */
    public MonthlyBillDetailDataRow(Context context, IntBooleanIntListener listener, BooleanIntListener amountListener) {
        this(context, null, 0);
        this.selectionListener = listener;
        this.amountListener = amountListener;
    }

    private void initViews() {
        keyView = rootView.findViewById(R.id.ctv_key_monthly_bill_detail_data_row);
        valueView = rootView.findViewById(R.id.ctv_value_monthly_bill_detail_data_row);
        breakdownContainer = rootView.findViewById(R.id.ll_bill_breakdown_container);
        checkBox = rootView.findViewById(R.id.ckb_monthly_bill_breakdown_bill_selection);

    }

    /**
     * Keeps billInfo for the inquiry id sent on toggle; calling this twice appends the extra
     * breakdown rows again.
     */
    public void setupData(ProductBillInfo billInfo) {
        this.billInfo = billInfo;
        bindKeyValue(billInfo);
        bindOption(billInfo);
        addExtraData(billInfo);

    }

    private void bindKeyValue(ProductBillInfo billInfo) {
        keyView.setText(billInfo.getKey());
        if (billInfo.isIdr()) {
            valueView.setText(AyoUtils.formatCurrency(billInfo.getValue()));
            // parseInt needs a plain integer string, so a value such as "1500.50" throws
            // NumberFormatException.
            paymentAmount = Integer.parseInt(billInfo.getValue());
        } else {
            valueView.setText(billInfo.getValue());
        }
    }

    private void bindOption(ProductBillInfo billInfo) {
        // A mandatory option is tinted the same colour whether checked or not and gets no row
        // click listener, so taps do not toggle it. Every option starts checked, which matches the
        // header counting option rows as selected.
        if (billInfo.isOption()) {
            if (billInfo.isMandatory()) {
                setCheckBoxColor(checkBox,
                        ContextCompat.getColor(mContext, R.color.check_box_normal),
                        ContextCompat.getColor(mContext, R.color.check_box_normal));
            } else {
                rootView.findViewById(R.id.rl_horizontal_row_container).setOnClickListener(this);
            }
            checkBox.setChecked(true);
            checkBox.setVisibility(VISIBLE);
        } else {
            checkBox.setVisibility(GONE);
        }
    }

    private void addExtraData(ProductBillInfo productBillInfo) {
        if (productBillInfo != null && productBillInfo.getExtraData() != null) {
            for (BillExtraData data : productBillInfo.getExtraData()) {
                // Inflated without a parent, so the breakdown root's own layout params are ignored
                // and the container's defaults apply.
                View breakdownView = LayoutInflater.from(getContext()).inflate(R.layout.row_payment_info_monthly_bill_breakdown_, null);
                CustomTextView keyView = breakdownView.findViewById(R.id.ctv_monthly_bill_breakdown_key);
                CustomTextView valueView = breakdownView.findViewById(R.id.ctv_field_monthly_bill_breakdown_bill_value);
                keyView.setText(data.getKey());
                if (data.isIDR()) {
                    valueView.setText(AyoUtils.formatCurrency(data.getValue()));
                } else {
                    valueView.setText(data.getValue());
                }

                // The guard tests getType, while the switch reads getTypeStyle; any style other
                // than the four listed keeps the layout's typeface.
                if (data.getMeta() != null && !TextUtils.isEmpty(data.getMeta().getType())) {
                    switch (data.getMeta().getTypeStyle()) {
                        case "medium":
                            keyView.setTypeface(FontManager.robotoMedium);
                            break;
                        case "normal":
                            keyView.setTypeface(FontManager.robotoRegular);
                            break;
                        case "bold":
                            keyView.setTypeface(FontManager.robotoBold);
                            break;
                        case "italic":
                            keyView.setTypeface(FontManager.robotoItalic);
                            break;

                    }
                }

                breakdownContainer.addView(breakdownView);
            }
        }
    }

    public void setCheckBoxColor(CheckBox checkBox, int checkedColor, int uncheckColor) {

        // Order matters: ColorStateList uses the first matching state set, and the empty set
        // matches everything, so it must come last as the fallback.
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_checked},
                new int[]{}
        };

        int[] colors = new int[]{
                checkedColor,
                uncheckColor
        };

        ColorStateList colorStateList = new ColorStateList(states, colors);
        CompoundButtonCompat.setButtonTintList(checkBox, colorStateList);
    }

    public void toggleSelection() {
        if (checkBox != null) {
            checkBox.toggle();
            if (selectionListener != null) {
                selectionListener.onItemChanged(paymentAmount, checkBox.isChecked(), billInfo.getTptInquiryId());
                // The amount listener is reached only when a selection listener is also present.
                if (amountListener != null) {
                    amountListener.onToggled(checkBox.isChecked(), paymentAmount);
                }
            }
        }
    }

    public void setCheckBoxState(boolean state) {
        // Toggles only on a real change, so the header's running count and sum move once per
        // actual flip; mandatory rows are toggled here too.
        if (state != checkBox.isChecked()) {
            toggleSelection();
        }
    }

    public int getPaymentAmount() {
        return paymentAmount;
    }

    @Override
    public void onClick(View view) {
        // Only the row container registers this listener, and only for non-mandatory options.
        switch (view.getId()) {
            case R.id.rl_horizontal_row_container:
                toggleSelection();
                break;
        }
    }
}
