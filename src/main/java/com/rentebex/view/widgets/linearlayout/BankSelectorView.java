/*
 * A labelled bank picker row with a header taken from an XML attribute, plus a logo, the bank
 * name, selected-name text and a right-hand icon whose tint shows its state. The constructor
 * inflates the row, setData fills it from a Bank, and setEnabledState greys it out. The getters
 * expose the inner views so callers can set text or listeners themselves.
 */
package com.rentebex.view.widgets.linearlayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.rentebex.R;
import com.rentebex.controller.AppController;
import com.rentebex.model.others.extradata.Bank;
import com.rentebex.view.widgets.textview.CustomTextView;
import com.bumptech.glide.Glide;

public class BankSelectorView extends LinearLayout {

    private CustomTextView header;

    private ImageView logo;

    private CustomTextView name;

    private CustomTextView selectedName;

    private ImageView rightDrawable;

    private String headerText;

    private Bank bank;

    public BankSelectorView(final Context context) {
        this(context, null);
    }

    public BankSelectorView(final Context context, @Nullable final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BankSelectorView(final Context context, @Nullable final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        TypedArray styledAttrs;

        // The row is inflated only when XML attributes exist. When the view is built from code
        // with no attrs, the child fields stay null and setData or setEnabledState would fail.
        if (attrs != null) {
            styledAttrs = getContext().obtainStyledAttributes(attrs, R.styleable.BankSelectorView);

            // This is read before getChildView, which copies headerText into the header view.
            // Index 0 is the first attribute of the BankSelectorView styleable.
            headerText = styledAttrs.getString(0);

            addView(getChildView());

            styledAttrs.recycle();
        }
    }

    private View getChildView() {
        final View root = LayoutInflater.from(getContext()).inflate(R.layout.bank_selector_view, BankSelectorView.this, false);

        header = root.findViewById(R.id.header_bank_selector);
        logo = root.findViewById(R.id.iv_bank_logo_bank_selector);
        name = root.findViewById(R.id.tv_bank_name_bank_selector);
        selectedName = root.findViewById(R.id.tv_selected_name_bank_selector);
        rightDrawable = root.findViewById(R.id.iv_right_drawable_bank_selector);

        header.setText(headerText);

        return root;
    }

    public CustomTextView getSelectedName() {
        return selectedName;
    }

    public CustomTextView getHeader() {
        return header;
    }

    public ImageView getLogo() {
        return logo;
    }

    public CustomTextView getName() {
        return name;
    }

    /**
     * Needs a non-null bank. The logo loads through Glide, tied to the application context and
     * without a crossfade, and the icon is tinted blue as the active colour.
     */
    public void setData(final Bank bank) {
        this.bank = bank;

        Glide.with(AppController.getInstance())
                .load(bank.getBankLogo()).dontAnimate().into(logo);

        name.setText(bank.getBankFName());

        rightDrawable.setColorFilter(ContextCompat.getColor(AppController.getInstance(), R.color.blue_4a90e2), PorterDuff.Mode.SRC_ATOP);
    }

    public Bank getBank() {
        return bank;
    }

    public void setEnabledState(boolean showEnabledState) {
        getHeader().setEnabled(showEnabledState);
        getName().setEnabled(showEnabledState);
        getSelectedName().setEnabled(showEnabledState);
        getLogo().setEnabled(showEnabledState);

        // Only the disabled case changes the tint. Passing true leaves any grey tint in place
        // until setData applies blue again.
        if (!showEnabledState) {
            rightDrawable.setColorFilter(ContextCompat.getColor(AppController.getInstance(), R.color.gray_ccccc), PorterDuff.Mode.SRC_ATOP);
        }
    }
}
