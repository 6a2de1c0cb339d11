/*
 * Lists the billers of the category passed in as "recharge_category", as read from
 * RechargeDataHelper, under a header with the category name. Tapping one sends the biller id, the
 * category and the caller's "source" to ActivityResultHandler under 1007, then closes the screen.
 * When the category has no billers, a server error message stands in for the list.
 */
package com.rentebex.view.activity.product;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rentebex.R;
import com.rentebex.controller.activityresult.ActivityResultHandler;
import com.rentebex.controller.biller.RechargeDataHelper;
import com.rentebex.enums.RechargeCategory;
import com.rentebex.enums.SelectionType;
import com.rentebex.model.rechargedata.AyoCategory;
import com.rentebex.model.rechargedata.Biller;
import com.rentebex.view.activity.BaseActivity;
import com.rentebex.view.adapter.SelectionAdapter;
import com.rentebex.view.widgets.appbar.ToolbarView;
import com.rentebex.view.widgets.textview.CustomTextView;
import com.google.gson.Gson;

/**
 * Lets the user pick the biller of a category before buying (zakat institutions). The chosen biller
 * is sent to Home with result 1007, which opens the category screen for it, and this screen closes.
 */
public class BillerSelectionActivity extends BaseActivity implements SelectionAdapter.ItemSelectedListener {

    private RechargeCategory rechargeCategory;
    /**
     * Passed back unchanged with the chosen biller, so the receiver knows where the flow began.
     */
    private String source;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_toolbar_list);
        rechargeCategory = (RechargeCategory) getIntent().getSerializableExtra("recharge_category");
        source = getIntent().getStringExtra("source");
        // A biller id that was not found is why this screen opened, so it is not preselected.
        initViews(RechargeDataHelper.getInstance().getAyoCategory(rechargeCategory.getCode()));
    }

    private void initViews(AyoCategory ayoCategory) {
        ToolbarView toolbarView = findViewById(R.id.toolbar_screen_list);
        // rechargeCategory comes from the intent and is used without a null check, so callers must
        // supply it.
        toolbarView.setToolbarTitle(rechargeCategory.getDisplayTitle());
        RecyclerView recyclerView = findViewById(R.id.rv_screen_list);
        // The list shows only when the category exists and has at least one biller.
        if (ayoCategory != null && ayoCategory.getRechargeData() != null && ayoCategory.getRechargeData().size() > 0) {
            CustomTextView headerText = findViewById(R.id.tv_header_screen_list);
            headerText.setText(ayoCategory.getCategoryName());
            headerText.setVisibility(View.VISIBLE);
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            layoutManager.setOrientation(RecyclerView.VERTICAL);
            recyclerView.setLayoutManager(layoutManager);
            // The billers are handed to SelectionAdapter as a JSON string, laid out with the
            // OPERATOR_2 selection type.
            recyclerView.setAdapter(new SelectionAdapter(SelectionType.OPERATOR_2, new Gson().toJson(ayoCategory.getRechargeData()), this));
        } else {
            recyclerView.setVisibility(View.GONE);
            CustomTextView emptyText = findViewById(R.id.tv_empty_screen_list);
            // A missing category or one with no billers is shown as a server error.
            emptyText.setText(getString(R.string.server_error));
            emptyText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onItemSelected(Object itemSelected, int position) {
        // The cast holds because the adapter was filled only with this category's billers.
        Biller biller = (Biller) itemSelected;
        Intent intent = new Intent();
        intent.putExtra("billerId", biller.getBillerId());
        intent.putExtra(RechargeCategory.class.getSimpleName(), rechargeCategory);
        intent.putExtra("source", source);
        // The result goes through ActivityResultHandler rather than setResult, so whatever started
        // this activity gets no result data from it.
        ActivityResultHandler.getInstance().dispatchResult(1007, intent);
        finish();
    }
}
