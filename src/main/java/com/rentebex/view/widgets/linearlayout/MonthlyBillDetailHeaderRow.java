/*
 * Groups one month's bills under a collapsible header. setupData creates a
 * MonthlyBillDetailDataRow for each ProductBillInfo, sums their payment amounts and labels the
 * header with the month name, year and total. The header registers itself as each row's amount
 * listener, so row toggles flow back through onToggled. That method keeps a running selected count
 * and amount and shows either the selected sum or the full total. Tapping the header checkbox area
 * pushes its new state onto every row; tapping the detail button expands or collapses the
 * breakdown.
 */
package com.rentebex.view.widgets.linearlayout;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.core.widget.CompoundButtonCompat;

import com.rentebex.R;
import com.rentebex.listeners.BooleanIntListener;
import com.rentebex.listeners.IntBooleanIntListener;
import com.rentebex.model.products.ProductBillInfo;
import com.rentebex.utils.AnimationHelper;
import com.rentebex.utils.AyoUtils;
import com.rentebex.view.widgets.textview.CustomTextView;

import java.text.DateFormatSymbols;
import java.util.ArrayList;

public class MonthlyBillDetailHeaderRow extends LinearLayout implements View.OnClickListener, BooleanIntListener {
    private LinearLayout rootView;
    private CustomTextView keyView;
    private CustomTextView valueView;
    private LinearLayout breakdownContainer;
    private CheckBox checkBox;
    protected ImageView arrowView;
    /**
     * Arrow angle, flipped between 0 and 180 on each expand or collapse step and applied by
     * animation.
     */
    protected int rotationAngle = 180;
    private View dividerView;
    private Context mContext;
    private ArrayList<MonthlyBillDetailDataRow> dataRows = new ArrayList<>();
    private IntBooleanIntListener selectionListener;
    /**
     * Running values that setupData adds to and onToggled adjusts; calling setupData twice adds
     * the rows and sums again.
     */
    private int selectedCount, totalAmount;
    private int selectedAmount = 0;
    private boolean selectable;

    public MonthlyBillDetailHeaderRow(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MonthlyBillDetailHeaderRow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        rootView = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.monthly_bill_detail_header_row_layout, this, false);
        initViews();
        addView(rootView);
    }

    public MonthlyBillDetailHeaderRow(Context context, IntBooleanIntListener listener, boolean selectable) {
        this(context, null, 0);
        this.selectionListener = listener;
        this.selectable = selectable;
    }

    private void initViews() {
        keyView = rootView.findViewById(R.id.ctv_key_monthly_bill_detail_header);
        valueView = rootView.findViewById(R.id.ctv_value_monthly_bill_detail_header);
        breakdownContainer = rootView.findViewById(R.id.ll_monthly_bill_breakdown_container);
        checkBox = rootView.findViewById(R.id.ckb_monthly_bill_selection_header);
        arrowView = rootView.findViewById(R.id.iv_arrow_expandable_bill_detail_view);
        dividerView = rootView.findViewById(R.id.view_divider_view);
        rootView.findViewById(R.id.rl_detail_btn_container).setOnClickListener(this);
    }

    /**
     * The totalAmount parameter is the month key, not a sum; the sum is kept in the field of the
     * same name.
     */
    public void setupData(String totalAmount, ArrayList<ProductBillInfo> data, boolean expand) {
        MonthlyBillDetailDataRow row = null;
        boolean isMandatoryPresent = false;

        // The first call turns the arrow from 180 to 0, the expanded pose that toggleBreakdown
        // later flips.
        rotationAngle = rotationAngle == 0 ? 180 : 0;
        arrowView.animate().rotation(rotationAngle).start();

        for (ProductBillInfo dataRowData : data) {
            row = new MonthlyBillDetailDataRow(mContext, selectionListener, this);
            row.setupData(dataRowData);
            breakdownContainer.addView(row);
            checkBox.setVisibility(selectable ? VISIBLE : GONE);
            // Every row adds to both sums, but only option rows count as selected, since those
            // start checked.
            this.totalAmount += row.getPaymentAmount();
            this.selectedAmount += row.getPaymentAmount();
            if (dataRowData.isMandatory()) {
                isMandatoryPresent = true;
            }
            if (dataRowData.isOption()) {
                this.selectedCount++;
            }
            dataRows.add(row);
        }

        // With an empty list no row is made and no header text is bound.
        if (row != null) {
            bindHeader(isMandatoryPresent, totalAmount, this.totalAmount);
        }

        if (!expand) {
            toggleBreakdown();
        }
    }

    private void bindHeader(boolean isMandatory, String key, int value) {
        // key starts with the four-digit year and ends with the two-digit month
        keyView.setText(getMonth(Integer.parseInt(key.substring(key.length() - 2))) + " " + key.substring(0, 4));
        valueView.setText(AyoUtils.formatCurrency(String.valueOf(value)));
        if (isMandatory) {
            setCheckBoxColor(checkBox,
                    ContextCompat.getColor(mContext, R.color.check_box_normal),
                    ContextCompat.getColor(mContext, R.color.check_box_normal));
        } else {
            rootView.findViewById(R.id.rl_horizontal_row_container).setOnClickListener(this);
        }
        checkBox.setChecked(true);
    }

    public String getMonth(int month) {
        // getMonths is zero-based, hence month - 1; month 0 throws ArrayIndexOutOfBoundsException.
        return new DateFormatSymbols().getMonths()[month - 1];
    }

    /**
     * Both branches flip the arrow, so it tracks visibility as long as every expand and collapse
     * goes through here.
     */
    private void toggleBreakdown() {
        if (breakdownContainer.getVisibility() == VISIBLE) {
            AnimationHelper.collapse(breakdownContainer);
            rotationAngle = rotationAngle == 0 ? 180 : 0;
            arrowView.animate().rotation(rotationAngle).start();
        } else {
            AnimationHelper.expand(breakdownContainer, null);
            rotationAngle = rotationAngle == 0 ? 180 : 0;
            arrowView.animate().rotation(rotationAngle).start();
        }
    }

    public void setCheckBoxColor(CheckBox checkBox, int checkedColor, int uncheckColor) {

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

    public View getViewDivider() {
        return this.dividerView;
    }

    /**
     * Each row that actually changes calls onToggled back on this header, which then resets the
     * header checkbox from the new count.
     */
    private void setAllRowsChecked(boolean state) {
        for (MonthlyBillDetailDataRow dataRow : dataRows) {
            dataRow.setCheckBoxState(state);
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_detail_btn_container:
                toggleBreakdown();
                break;
            case R.id.rl_horizontal_row_container:
                if (checkBox != null) {
                    checkBox.toggle();
                    setAllRowsChecked(checkBox.isChecked());
                }
                break;
        }
    }

    @Override
    public void onToggled(boolean state, int paymentAmount) {
        // Example: option rows of 50000 and 30000 give count 2 and amount 80000. Unchecking the
        // second gives count 1 and shows 50000; unchecking the first gives count 0, unchecks the
        // header and shows the total 80000 again. A negative count changes no view.
        this.selectedCount = state ? this.selectedCount + 1 : this.selectedCount - 1;
        this.selectedAmount = state ? this.selectedAmount + paymentAmount : this.selectedAmount - paymentAmount;

        if (this.selectedCount == 0) {
            checkBox.setChecked(false);
            valueView.setText(AyoUtils.formatCurrency(String.valueOf(totalAmount)));
        } else if (this.selectedCount > 0) {
            valueView.setText(AyoUtils.formatCurrency(String.valueOf(selectedAmount)));
            checkBox.setChecked(true);
        }
    }
}
