/*
 * Shows a vertical list of usage-guide entries taken from the extra data cached in app
 * preferences, or an empty-state container when that data has no getCaraPakai section. onCreate
 * loads the data first, then binds the views, then attaches the adapter, which needs both earlier
 * steps.
 */
package com.rentebex.view.activity.others;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rentebex.R;
import com.rentebex.model.others.extradata.CaraPakai;
import com.rentebex.utils.AppPreferences;
import com.rentebex.view.activity.BaseActivity;
import com.rentebex.view.adapter.CaraPakaiAdapter;

import java.util.List;

public class HowToUseActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private List<CaraPakai.CaraPakaiData> caraPakaiList;
    private LinearLayout noContentContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.how_to_use_activity);
        initData();
        initViews();
        setupAdapter();
    }

    private void initData() {
        // Yields null when the cached extra data has no getCaraPakai section; the getter chain is
        // walked twice, once for the check and once for the value.
        caraPakaiList = AppPreferences.getBaseExtraData().getExtraData().getCaraPakai() != null ? AppPreferences.getBaseExtraData().getExtraData().getCaraPakai().getData() : null;
    }

    private void initViews() {
        noContentContainer = findViewById(R.id.no_content_container_how_to_use);
        recyclerView = findViewById(R.id.recycler_view_how_to_use);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
    }

    private void setupAdapter() {
        // Only null shows the empty state; a non-null but empty list still gets an adapter and
        // leaves the container hidden.
        if (caraPakaiList != null) {
            recyclerView.setAdapter(new CaraPakaiAdapter(this, caraPakaiList));
        } else {
            noContentContainer.setVisibility(View.VISIBLE);
        }
    }
}
