/*
 * Shows a tappable banner stating when price data was last refreshed, read from AppPreferences at
 * construction. A tap opens PriceListActivity on the tab chosen through
 * setPriceListTabToBeSelected.
 */
package com.rentebex.view.widgets.linearlayout;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.rentebex.R;
import com.rentebex.controller.AppController;
import com.rentebex.utils.AppPreferences;
import com.rentebex.utils.TimeUtils;
import com.rentebex.view.activity.product.PriceListActivity;
import com.rentebex.view.widgets.textview.CustomTextView;

public class PriceListBannerView extends LinearLayout  implements View.OnClickListener {

    private LinearLayout rootView;
    private CustomTextView lastUpdatedView;
    private Context mContext;
    private int tabToSelect = 0;

    public PriceListBannerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PriceListBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        rootView = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.layout_price_list_banner, this, false);
        rootView.setOnClickListener(this);
        initViews();
        addView(rootView);
        // Runs once at construction, so the time shown is not refreshed later unless setupData is
        // called again.
        setupData();
    }

    private void initViews() {
        lastUpdatedView = rootView.findViewById(R.id.ctv_price_list_last_updated_time_price_list);
    }

    public void setupData() {
        String lastUpdated = TimeUtils.formatPriceListTime(AppPreferences.getRechargeDataLastCalledTime());
        // The string resource must hold one format placeholder, which receives the formatted time.
        String statementToShow = String.format(mContext.getString(R.string.price_list_banner_text), lastUpdated);
        lastUpdatedView.setText(statementToShow);
    }

    public void setPriceListTabToBeSelected(int tabToSelect) {
        this.tabToSelect = tabToSelect;
    }

    @Override
    public void onClick(View v) {
        // The view must be created with an Activity context; any other context throws
        // ClassCastException here.
        Activity activity = (Activity) mContext;
        Intent priceListActivityIntent = new Intent(AppController.getInstance(), PriceListActivity.class);
        // Stays 0 when no tab was set before the tap.
        priceListActivityIntent.putExtra("tab_to_be_selected", tabToSelect);
        activity.startActivity(priceListActivityIntent);
        // Called right after startActivity so the enter and exit animations apply to this
        // transition.
        activity.overridePendingTransition(R.anim.enter, R.anim.exit);
    }
}
