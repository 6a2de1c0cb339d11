/*
 * Shows one labelled voucher or serial-number entry. The constructor inflates the row layout,
 * looks up its child views and attaches the layout. setupData later fills those views from a
 * VoucherCodesSnData. The caller decides for each row whether the divider and logo are shown,
 * while the data decides whether the copy action appears.
 */
package com.rentebex.view.widgets.linearlayout;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.rentebex.R;
import com.rentebex.model.transaction.VoucherCodesSnData;
import com.rentebex.utils.AyoUtils;
import com.rentebex.view.widgets.ImageView.RoundedImageView;
import com.rentebex.view.widgets.textview.CustomTextView;

public class KodeVoucherAndSnView extends LinearLayout {

    private RelativeLayout rootView;
    private CustomTextView keyView;
    private CustomTextView valueView;
    private CustomTextView copyView;
    private RoundedImageView logoView;
    private ImageView dividerView;

    public KodeVoucherAndSnView(Context context) {
        this(context, null, 0);
    }

    public KodeVoucherAndSnView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KodeVoucherAndSnView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflated with attachToRoot false so this LinearLayout supplies the layout params, then
        // added explicitly once initViews has resolved the children.
        rootView = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.layout_kode_voucher_and_sn, this, false);
        initViews();
        addView(rootView);
    }

    private void initViews() {
        keyView = rootView.findViewById(R.id.ctv_kode_voucher_key);
        valueView = rootView.findViewById(R.id.ctv_kode_voucher_value);
        copyView = rootView.findViewById(R.id.ctv_copy_voucher_value);
        logoView = rootView.findViewById(R.id.iv_voucher_logo);
        dividerView = rootView.findViewById(R.id.iv_voucher_divider);
    }

    /**
     * A null data object leaves every child as inflated; nothing is hidden or cleared.
     */
    public void setupData(VoucherCodesSnData data, boolean hideDivider, boolean showLogo) {
        if(data != null) {
            keyView.setText(data.getKey());
            valueView.setText(data.getValue());

            copyView.setVisibility(data.isTextCopiable() ? View.VISIBLE : View.GONE);
            // The copy handler is attached even when the copy label is GONE, and it always copies
            // the displayed value.
            AyoUtils.setCopyOnClick(copyView, data.getValue(), false);

            dividerView.setVisibility(hideDivider ? View.GONE : View.VISIBLE);

            // The logo is loaded only for a non-empty URL, yet its visibility follows showLogo
            // alone, so showLogo true with an empty URL shows whatever image the view already
            // holds.
            if(!TextUtils.isEmpty(data.getLogoUrl())) {
                logoView.load(data.getLogoUrl());
            }
            logoView.setVisibility(showLogo ? View.VISIBLE : View.GONE);
        }
    }
}
