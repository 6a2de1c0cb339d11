/*
 * A LinearLayout whose constructors all lead into the three-argument one. That constructor
 * inflates the voucher code and serial number layout once and adds it as this view's child.
 */
package com.rentebex.view.widgets.linearlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.rentebex.R;
import com.rentebex.model.transaction.VoucherCodesSnData;

public class AyountungProgressView extends LinearLayout {

    private RelativeLayout voucherSnLayout;

    public AyountungProgressView(final Context context) {
        this(context, null);
    }

    public AyountungProgressView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AyountungProgressView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        // Inflated against this view but not attached, so its XML layout params resolve for a
        // LinearLayout. The addView call below does the attaching, after init runs.
        voucherSnLayout = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.layout_kode_voucher_and_sn, AyountungProgressView.this, false);
        init();

        addView(voucherSnLayout);
    }

    private void init() {

    }

    public void setupData(VoucherCodesSnData data, boolean isPdam) {

    }
}
