package com.rentebex.view.widgets.linearlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.rentebex.R;
import com.rentebex.utils.AppPreferences;
import com.rentebex.utils.AyoUtils;
import com.rentebex.view.widgets.textview.CustomTextView;

/**
 * Lets the user pay part of the price from the wallet balance. It shows how much the wallet covers
 * and, while checked, what is left to pay with another channel. The listener hears the user's
 * ticking, and each call of setChecked or setProductPrice, once, so that the channels always ask
 * for what is left.
 */
public class SplitPaymentView extends LinearLayout implements CompoundButton.OnCheckedChangeListener {

    private CheckBox splitCheckBox;
    private CustomTextView walletAmountText;
    private CustomTextView amountLeftText;
    private SplitPaymentListener splitPaymentListener;
    private long productPrice;
    private boolean settingChecked = false;

    public SplitPaymentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SplitPaymentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LinearLayout rootView = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.layout_split_payment_view, this, false);
        bindViews(rootView);
        addView(rootView);
    }

    private void bindViews(LinearLayout rootView) {
        splitCheckBox = rootView.findViewById(R.id.cb_split_payment);
        walletAmountText = rootView.findViewById(R.id.ctv_split_payment_wallet_amount);
        amountLeftText = rootView.findViewById(R.id.ctv_split_payment_amount_left);
        splitCheckBox.setOnCheckedChangeListener(this);
    }

    public void setSplitPaymentListener(SplitPaymentListener splitPaymentListener) {
        this.splitPaymentListener = splitPaymentListener;
    }

    public boolean isChecked() {
        return splitCheckBox.isChecked();
    }

    public void setChecked(boolean checked) {
        settingChecked = true;
        splitCheckBox.setChecked(checked);
        settingChecked = false;
        updateAmounts();
        // the channels are told what is left to pay, as when the member ticks it
        if (splitPaymentListener != null) {
            splitPaymentListener.onSplitPaymentChanged(checked, getAmountLeft());
        }
    }

    public void setProductPrice(long price, boolean splitChecked) {
        productPrice = price;
        setChecked(splitChecked);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        updateAmounts();
        if (!settingChecked && splitPaymentListener != null) {
            splitPaymentListener.onSplitPaymentChanged(isChecked, getAmountLeft());
        }
    }

    private long getWalletBalance() {
        return AyoUtils.parseAmountToLong(AyoUtils.formatAmountDigits(AppPreferences.getUserData().getWalletAmount()));
    }

    /**
     * The price less the wallet balance while checked, the whole price otherwise.
     */
    private long getAmountLeft() {
        if (isChecked()) {
            return Math.max(0, productPrice - getWalletBalance());
        }
        return productPrice;
    }

    private void updateAmounts() {
        walletAmountText.setText(AyoUtils.formatLongAmount(Math.min(getWalletBalance(), productPrice)));
        amountLeftText.setText(String.format(getResources().getString(R.string.split_payment_amount_left), AyoUtils.formatLongAmount(getAmountLeft())));
        amountLeftText.setVisibility(isChecked() ? VISIBLE : GONE);
    }

    public interface SplitPaymentListener {
        void onSplitPaymentChanged(boolean splitEnabled, long amountLeft);
    }
}
