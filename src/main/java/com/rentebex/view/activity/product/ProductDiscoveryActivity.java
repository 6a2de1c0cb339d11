/*
 * Shows the product discovery response passed in the intent as a vertical list of sections
 * rendered by ProductDiscoverySectionAdapter. If the response, its data or its section list is
 * missing or empty, the list is hidden and an empty-state text is shown in its place.
 */
package com.rentebex.view.activity.product;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rentebex.R;
import com.rentebex.model.productdiscovery.GetProductDiscoveryResponse;
import com.rentebex.view.activity.BaseActivity;
import com.rentebex.view.adapter.ProductDiscoverySectionAdapter;
import com.rentebex.view.widgets.appbar.ToolbarView;
import com.rentebex.view.widgets.textview.CustomTextView;

/**
 * All product discovery sections fetched by Home, each a titled grid of products that open their
 * category when tapped.
 */
public class ProductDiscoveryActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_toolbar_list);
        ToolbarView toolbarView = findViewById(R.id.toolbar_screen_list);
        toolbarView.setToolbarTitle(getString(R.string.screens_product_discovery_title));

        // The extra is cast straight to GetProductDiscoveryResponse. A missing extra gives null,
        // which the check below routes to the empty state.
        GetProductDiscoveryResponse response = (GetProductDiscoveryResponse) getIntent().getSerializableExtra("product_discovery_data");
        RecyclerView recyclerView = findViewById(R.id.rv_screen_list);
        // Each level is checked before it is dereferenced, so a null at any depth, or an empty
        // list, ends in the else branch.
        if (response != null && response.getData() != null && response.getData().getProductDiscovery() != null
                && response.getData().getProductDiscovery().size() > 0) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            layoutManager.setOrientation(RecyclerView.VERTICAL);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(new ProductDiscoverySectionAdapter(this, response.getData().getProductDiscovery()));
        } else {
            // The list and the empty text share one layout. Only one of them is visible at a time.
            recyclerView.setVisibility(View.GONE);
            CustomTextView emptyText = findViewById(R.id.tv_empty_screen_list);
            emptyText.setText(getString(R.string.screens_product_discovery_empty));
            emptyText.setVisibility(View.VISIBLE);
        }
    }
}
