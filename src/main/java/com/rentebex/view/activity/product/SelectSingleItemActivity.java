/*
 * Shows a vertical list built from intent extras and returns the tapped entry to the caller.
 * onCreate reads the extras, sets the toolbar title, binds the views and then fills the list, in
 * that order, because each step uses fields set by the step before it. A tap serializes the
 * selected object to JSON and ends the activity with RESULT_OK. The close action and back end it
 * without setting a result.
 */
package com.rentebex.view.activity.product;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rentebex.R;
import com.rentebex.analytics2.AnalyticsTracker;
import com.rentebex.enums.SelectionType;
import com.rentebex.view.adapter.SelectionAdapter;
import com.rentebex.view.activity.BaseActivity;
import com.rentebex.view.widgets.textview.CustomTextView;
import com.google.gson.Gson;

public class SelectSingleItemActivity extends BaseActivity implements SelectionAdapter.ItemSelectedListener {
    // Variables
    private String title;
    private String header;
    private SelectionType selectionType;
    /**
     * Raw string handed unchanged to SelectionAdapter, which turns it into rows according to
     * selectionType.
     */
    private String itemList;

    // Views
    private CustomTextView messageView;
    private RecyclerView selectionList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_select_single_item);

        // Read intent data
        readIntentExtras();

        // Setup toolbar
        setupToolbar();

        // Fetch reference to views
        bindViews();

        // Populate list
        populateList();
    }

    private void readIntentExtras() {
        title = getIntent().getStringExtra("title");
        header = getIntent().getStringExtra("header");
        // The caller must put a SelectionType under "type". Its toString names the analytics
        // screen below, so a missing value throws here.
        selectionType = (SelectionType) getIntent().getExtras().getSerializable("type");
        itemList = getIntent().getStringExtra("item_list");

        // Analytics
        AnalyticsTracker.getInstance().sendScreenView("Selection "+selectionType.toString());
    }

    // Binders
    private void setupToolbar() {
        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar_ssi);
        myToolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.black));
        myToolbar.setTitle(title);
        setSupportActionBar(myToolbar);
    }

    private void bindViews() {
        messageView = (CustomTextView) findViewById(R.id.tv_message);
        setupRecyclerView();
    }

    private void setupRecyclerView() {
        selectionList = (RecyclerView) findViewById(R.id.rv_select_single_item);
        selectionList.setNestedScrollingEnabled(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        selectionList.setLayoutManager(layoutManager);
    }

    private void populateList() {
        // An empty or null header hides the message view; otherwise the view shows the header
        // text.
        if (TextUtils.isEmpty(header)) messageView.setVisibility(View.GONE);
        else messageView.setText(header);

        SelectionAdapter selectionAdapter = new SelectionAdapter(selectionType, itemList, this::onItemSelected);
        selectionList.setAdapter(selectionAdapter);

        // With no rows, the same view is reused for the empty-data text and made visible again.
        // This replaces any header and undoes the hide above.
        if(selectionAdapter.getItemCount() == 0) {
            messageView.setText(getString(R.string.empty_data));
            messageView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_close, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_close) {
            finish();
            // Closing, back and selection all finish with the same stay/bottom_down transition
            // pair.
            overridePendingTransition(R.anim.stay, R.anim.bottom_down);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.stay, R.anim.bottom_down);
    }

    // Listeners
    @Override
    public void onItemSelected(Object selectedItem, int position) {
        // The caller gets the item as Gson JSON under "selected_item" and its adapter position
        // under "selected_item_position". It must parse the JSON back into the type it passed in.
        Intent resultData = new Intent();
        resultData.putExtra("selected_item", new Gson().toJson(selectedItem));
        resultData.putExtra("selected_item_position", position);
        setResult(Activity.RESULT_OK, resultData);
        finish();
        overridePendingTransition(R.anim.stay, R.anim.bottom_down);
    }
}
