/*
 * Lists the favourite recharge numbers kept in the stored recharge history, in a vertical list
 * that gives way to an empty message when there are none. loadFavoriteContacts reads the stored
 * history, puts a fresh adapter on the list and resets the empty state. It runs at creation and
 * again whenever an edit returns under request 1034. Row removals come back through
 * onRechargeNumberSelected, which drops the row from the adapter and then checks the empty state
 * again.
 */
package com.rentebex.view.activity.favoritecontact;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rentebex.R;
import com.rentebex.listeners.RechargeNumberListener;
import com.rentebex.model.firebase.rechargenumberhistory.RechargeNo;
import com.rentebex.model.firebase.rechargenumberhistory.UserRechargeHistoryData;
import com.rentebex.utils.AppPreferences;
import com.rentebex.view.activity.BaseActivity;
import com.rentebex.view.adapter.FavoriteContactAdapter;
import com.rentebex.view.widgets.appbar.ToolbarView;
import com.rentebex.view.widgets.textview.CustomTextView;

import java.util.ArrayList;

/**
 * All of the user's favourite contacts. Each row opens its category, and its menu edits the contact
 * (UpdateFavoriteContactActivity, request 1034) or removes it from the list.
 */
public class UserFavoriteContactListActivity extends BaseActivity implements RechargeNumberListener {

    private RecyclerView recyclerView;
    private CustomTextView emptyText;
    private FavoriteContactAdapter adapter;
    /**
     * Holds the list last given to the adapter; emptiness is always judged from it. Each load
     * replaces it and never sets it to null.
     */
    private ArrayList<RechargeNo> favoriteContacts = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_toolbar_list);
        ToolbarView toolbarView = findViewById(R.id.toolbar_screen_list);
        toolbarView.setToolbarTitle(getString(R.string.screens_favorite_contacts_title));
        emptyText = findViewById(R.id.tv_empty_screen_list);
        emptyText.setText(getString(R.string.screens_favorite_contacts_empty));
        recyclerView = findViewById(R.id.rv_screen_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        loadFavoriteContacts();
    }

    private void loadFavoriteContacts() {
        UserRechargeHistoryData historyData = AppPreferences.getUserRechargeHistoryData();
        // Favourites are read only when both the history and its recharge numbers exist. Otherwise
        // the list is empty and the empty text shows.
        favoriteContacts = historyData != null && historyData.getRechargeNumbers() != null
                ? historyData.getFavoriteRechargeNumbers() : new ArrayList<RechargeNo>();
        // A new adapter is built on every load, so after an edit the rows show the reloaded data
        // rather than the old items.
        adapter = new FavoriteContactAdapter(this, favoriteContacts, this);
        recyclerView.setAdapter(adapter);
        updateEmptyState();
    }

    private void updateEmptyState() {
        // Exactly one of the list and the empty text is visible at a time.
        boolean empty = favoriteContacts.isEmpty();
        recyclerView.setVisibility(empty ? View.GONE : View.VISIBLE);
        emptyText.setVisibility(empty ? View.VISIBLE : View.GONE);
    }

    /**
     * Called by a row after its contact was removed.
     */
    @Override
    public void onRechargeNumberSelected(RechargeNo rechargeNo, boolean canSelectFavourite, boolean canAddFavourite, int position) {
        // A position outside the list is ignored, such as -1 or a row already removed (position 3
        // when two rows remain). The empty state is still refreshed either way.
        if (position >= 0 && position < favoriteContacts.size()) {
            adapter.removeItem(position);
        }
        updateEmptyState();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A contact edited from a row's menu comes back under 1034.
        if (requestCode == 1034 && resultCode == RESULT_OK) {
            // Favourites are reloaded from storage, not patched in place, so the edited contact
            // shows its saved values.
            loadFavoriteContacts();
        }
    }
}
