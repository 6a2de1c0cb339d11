/*
 * Switches between two containers of an inflated layout: an "apply" row and an "applied" block
 * with the code, the message and a remove link. showAppliedPromo fills the applied block and hides
 * the apply row, and clearPromo empties it and brings the apply row back. Taps reach onClick,
 * which forwards them to an optional PromoListener. The host must call showAppliedPromo itself
 * after a promo succeeds; onApplyPromo only reports the tap.
 */
package com.rentebex.view.widgets.linearlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.rentebex.R;
import com.rentebex.model.promocode.PromoCodeResponse;
import com.rentebex.view.widgets.textview.CustomTextView;

/**
 * Promo code row of the payment screen: an "apply" row that asks the listener to open promo entry,
 * and, once a promo is applied, its code and message with a remove link.
 */
public class PromoCodeView extends LinearLayout implements View.OnClickListener {

    private View applyContainer;
    private View appliedContainer;
    private CustomTextView titleText;
    private CustomTextView appliedCodeText;
    private CustomTextView appliedMessageText;
    private PromoListener promoListener;

    public PromoCodeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PromoCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LinearLayout rootView = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.layout_promo_code_view, this, false);
        bindViews(rootView);
        addView(rootView);
    }

    private void bindViews(LinearLayout rootView) {
        applyContainer = rootView.findViewById(R.id.rl_promo_code_apply_container);
        appliedContainer = rootView.findViewById(R.id.ll_promo_code_applied_container);
        titleText = rootView.findViewById(R.id.ctv_promo_code_title);
        appliedCodeText = rootView.findViewById(R.id.ctv_promo_code_applied_code);
        appliedMessageText = rootView.findViewById(R.id.ctv_promo_code_applied_message);
        // Both clickable views route to this one onClick, which tells them apart by view id.
        applyContainer.setOnClickListener(this);
        rootView.findViewById(R.id.ctv_promo_code_remove).setOnClickListener(this);
    }

    public void setOnPromoListener(PromoListener promoListener) {
        this.promoListener = promoListener;
    }

    public void setPromoViewTitleText(String title) {
        titleText.setText(title);
    }

    /**
     * Only the view is reset. The listener is not called here, so the host can clear the view
     * without a callback.
     */
    public void clearPromo() {
        appliedCodeText.setText("");
        appliedMessageText.setText("");
        appliedContainer.setVisibility(GONE);
        applyContainer.setVisibility(VISIBLE);
    }

    public void showAppliedPromo(String promoCode, PromoCodeResponse promoCodeResponse) {
        appliedCodeText.setText(promoCode);
        // The response must not be null, because its message is read directly.
        appliedMessageText.setHtmlText(promoCodeResponse.getMessage());
        applyContainer.setVisibility(GONE);
        appliedContainer.setVisibility(VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_promo_code_apply_container:
                if (promoListener != null) {
                    // The view does not change on this tap; it waits until the host calls
                    // showAppliedPromo.
                    promoListener.onApplyPromo();
                }
                break;

            case R.id.ctv_promo_code_remove:
                // The view is reset before the listener is told, so the host sees the apply row
                // already visible when onPromoRemoved runs.
                clearPromo();
                if (promoListener != null) {
                    promoListener.onPromoRemoved();
                }
                break;
        }
    }

    public interface PromoListener {
        void onPromoRemoved();

        void onApplyPromo();
    }
}
