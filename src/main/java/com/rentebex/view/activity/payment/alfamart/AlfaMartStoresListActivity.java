/*
 * Shows the nearby places or BTPN Wow agents passed in by the caller, for one payment channel.
 * initData turns the JSON extras back into objects. initViews picks which list to show and titles
 * the screen with the channel name, or the search keyword when there is none. Agents win over
 * places when both are present. When neither has entries, an empty message replaces the list.
 */
package com.rentebex.view.activity.payment.alfamart;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rentebex.R;
import com.rentebex.model.location.PlacesResponse;
import com.rentebex.model.location.btpnwow.BTPNWowAgentListResponse;
import com.rentebex.model.payment.firebase.Channel;
import com.rentebex.view.activity.BaseActivity;
import com.rentebex.view.adapter.AlfamartStoreAdapter;
import com.rentebex.view.adapter.PlaceAdapter;
import com.rentebex.view.widgets.appbar.ToolbarView;
import com.rentebex.view.widgets.textview.CustomTextView;
import com.google.gson.Gson;

/**
 * Lists the stores or agents near the user where an over-the-counter payment can be made. Nearby
 * places (Alfamart and the like) come as a PlacesResponse, BTPN Wow agents as a
 * BTPNWowAgentListResponse; both arrive as Gson JSON keyed by class name, and the channel's logo
 * is the placeholder of every row. Tapping a row opens the map.
 */
public class AlfaMartStoresListActivity extends BaseActivity {

    /**
     * Used as the title and header only when the channel has no name.
     */
    private String martSearchKeyword;
    private Channel channel;
    private PlacesResponse placesResponse;
    private BTPNWowAgentListResponse agentListResponse;
    /**
     * True when opened from the channel list; it adds the header line explaining which stores are
     * shown.
     */
    private boolean fromPaymentChannel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_toolbar_list);
        initData();
        initViews();
    }

    private void initData() {
        Gson gson = new Gson();
        martSearchKeyword = getIntent().getStringExtra("mart_search_keyword");
        fromPaymentChannel = getIntent().getBooleanExtra("from_payment_channel", false);
        // Gson returns null when the channel extra is absent, and every later use checks for that.
        channel = gson.fromJson(getIntent().getStringExtra(Channel.class.getName()), Channel.class);
        // A response that was absent or sent as "null" stays null.
        String placesJson = getIntent().getStringExtra(PlacesResponse.class.getName());
        if (!TextUtils.isEmpty(placesJson)) {
            placesResponse = gson.fromJson(placesJson, PlacesResponse.class);
        }
        String agentsJson = getIntent().getStringExtra(BTPNWowAgentListResponse.class.getName());
        if (!TextUtils.isEmpty(agentsJson)) {
            agentListResponse = gson.fromJson(agentsJson, BTPNWowAgentListResponse.class);
        }
    }

    private void initViews() {
        ToolbarView toolbarView = findViewById(R.id.toolbar_screen_list);
        String channelName = channel != null ? channel.getName() : null;
        // For example, a channel named "Alfamart" titles the screen "Alfamart". A channel with an
        // empty name falls back to the keyword.
        String listed = !TextUtils.isEmpty(channelName) ? channelName : martSearchKeyword;
        toolbarView.setToolbarTitle(listed);

        // Opened from the channel list, the screen says which stores are listed, as the user has
        // not seen the payment instructions yet.
        if (fromPaymentChannel) {
            CustomTextView headerText = findViewById(R.id.tv_header_screen_list);
            // The chosen title is inserted into the header's format string.
            headerText.setText(String.format(getString(R.string.screens_nearby_stores_header), listed));
            headerText.setVisibility(View.VISIBLE);
        }

        RecyclerView recyclerView = findViewById(R.id.rv_screen_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        // Without a channel, rows get an empty logo URL.
        String logoUrl = channel != null ? channel.getLogoImage() : "";
        // Agents are shown only when the response has a non-empty locations list, and they take
        // priority over places.
        if (agentListResponse != null && agentListResponse.getData() != null && agentListResponse.getData().getLocations() != null
                && agentListResponse.getData().getLocations().size() > 0) {
            recyclerView.setAdapter(new AlfamartStoreAdapter(this, agentListResponse.getData().getLocations(), logoUrl));
        } else if (placesResponse != null && placesResponse.getResults().size() > 0) {
            recyclerView.setAdapter(new PlaceAdapter(this, placesResponse.getResults(), logoUrl));
        } else {
            // The list is hidden and the empty text explains that no store was found nearby.
            recyclerView.setVisibility(View.GONE);
            CustomTextView emptyText = findViewById(R.id.tv_empty_screen_list);
            emptyText.setText(getString(R.string.screens_nearby_stores_empty));
            emptyText.setVisibility(View.VISIBLE);
        }
    }
}
