/*
 * Shows the JNE locations held in the stored extra data as a list under a titled toolbar, or an
 * empty message when there are none. The choice itself is handled by JneLocationAdapter.
 */
package com.rentebex.view.activity.payment.jne;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rentebex.R;
import com.rentebex.model.jne.JneLocation;
import com.rentebex.utils.AppPreferences;
import com.rentebex.view.activity.BaseActivity;
import com.rentebex.view.adapter.JneLocationAdapter;
import com.rentebex.view.widgets.appbar.ToolbarView;
import com.rentebex.view.widgets.textview.CustomTextView;

import java.util.List;

/**
 * Lets the user pick the JNE location to pay at. The locations come from the stored extra data;
 * JneLocationAdapter returns the chosen one as this activity's result and closes it.
 */
public class JneLocationSelectionActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_toolbar_list);

        ToolbarView toolbarView = findViewById(R.id.toolbar_screen_list);
        toolbarView.setToolbarTitle(getString(R.string.screens_jne_location_title));

        // The list comes from storage on every creation, not from the intent.
        List<JneLocation> locations = AppPreferences.getBaseExtraData().getExtraData().getLocations();
        RecyclerView recyclerView = findViewById(R.id.rv_screen_list);
        // The layout manager and adapter are set only when there is something to list. A null or
        // empty list goes to the empty branch.
        if (locations != null && locations.size() > 0) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            layoutManager.setOrientation(RecyclerView.VERTICAL);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(new JneLocationAdapter(this, locations));
        } else {
            // The list is hidden so only the empty message shows.
            recyclerView.setVisibility(View.GONE);
            CustomTextView emptyText = findViewById(R.id.tv_empty_screen_list);
            emptyText.setText(getString(R.string.screens_jne_location_empty));
            emptyText.setVisibility(View.VISIBLE);
        }
    }
}
