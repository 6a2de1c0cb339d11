/*
 * Builds one list that mixes the user's stored notifications with the active promotions, and shows
 * it in a RecyclerView fifteen items at a time. The list is built once in onCreate, before any
 * view exists. The first page is shown once the activity is created, and scrolling near the end
 * appends the next page. The fields items, pageOffset, isLoading and hasMoreItems carry the paging
 * state between the scroll listener, refreshList and nextPage. When the merged list is empty, a
 * separate empty-state layout is shown instead of the list.
 */
package com.rentebex.view.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rentebex.R;
import com.rentebex.controller.promotion.PromotionController;
import com.rentebex.listeners.HideOnScrollListener;
import com.rentebex.model.firebase.notifications.UserNotification;
import com.rentebex.model.others.extradata.Promotion;
import com.rentebex.utils.AppPreferences;
import com.rentebex.view.adapter.NotificationAdapter;
import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.List;

public class NotificationsFragment extends Fragment {

    private RecyclerView recyclerView;
    private RelativeLayout notificationContainer;
    private NotificationAdapter adapter;
    private LinearLayout emptyStateContainer;
    private final int pageSize = 15;
    private boolean isLoading = false;
    private boolean hasMoreItems = true;
    /**
     * Start index in items of the next page to hand out; it grows by pageSize on every nextPage
     * call, even past the end.
     */
    private int pageOffset = 0;
    /**
     * The merged list in display order; pages are subList views of it.
     */
    private List<Object> items = new ArrayList<>();
    private LinearLayoutManager layoutManager;

    @Override
    public void onCreate( @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
    }

    private void initData() {
        // If no notification data is stored, items stays empty and refreshList will show the empty
        // state.
        if (AppPreferences.getUserNotificationsData() != null) {
            mergeNotifications(AppPreferences.getUserNotificationsData().getSortedUserNotifications(), PromotionController.filterActive(AppPreferences.getBaseExtraData().getExtraData().getPromotions()));
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notifications, container, false);
        bindViews(view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadNotifications();
    }

    private void bindViews(View view) {
        recyclerView = view.findViewById(R.id.recycler_view_notificatios);
        notificationContainer = view.findViewById(R.id.rl_notification_container);
        emptyStateContainer = view.findViewById(R.id.ll_no_notification_container);
        layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        layoutManager.scrollToPosition(0);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(scrollListener);
    }

    private void loadNotifications() {
        // Returns quietly if the view has already been destroyed.
        if (getView() == null) {
            return;
        }
        refreshList(true);
    }

    public void refreshList(boolean listCreated) {
        if (getActivity() != null && getView() != null) {
            if (items != null && items.size() > 0) {
                showEmptyState(false);
                // A fresh call or a missing adapter starts over from offset 0 with a new adapter;
                // otherwise the next page is appended.
                if (adapter == null || listCreated) {
                    pageOffset = 0;
                    adapter = new NotificationAdapter(getActivity(), nextPage());
                    recyclerView.setAdapter(adapter);
                    hasMoreItems = true;
                    isLoading = false;
                } else {
                    // Appending is posted to run later on the view's thread, not inside the scroll
                    // callback that asked for it, and nextPage clears isLoading only when it runs.
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            adapter.addItems(nextPage());
                        }
                    });
                }
                // Passes false to the stored notification-read flag each time a non-empty list is
                // shown or extended.
                AppPreferences.setNotificationRead(false);
            } else {
                showEmptyState(true);
            }
        }
    }

    private HideOnScrollListener scrollListener = new HideOnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            int visibleItemCount = layoutManager.getChildCount();
            int totalItemCount = layoutManager.getItemCount();
            int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
            // isLoading blocks further requests until the posted nextPage call resets it, so one
            // scroll burst asks for one page.
            if (!isLoading) {
                if (hasMoreItems && totalItemCount > 0) {
                    // Load the next page once the list is within 5 items of its end
                    if ((visibleItemCount + firstVisibleItemPosition) >= (totalItemCount - 5) && (visibleItemCount + firstVisibleItemPosition) < 20000) {
                        isLoading = true;
                        refreshList(false);
                    }
                }
            }
        }

        @Override
        public void onShow() {

        }

        @Override
        public void onHide() {

        }
    };

    public void showEmptyState(boolean shouldShow) {
        if (shouldShow) {
            emptyStateContainer.setVisibility(View.VISIBLE);
            notificationContainer.setVisibility(View.GONE);
        } else {
            emptyStateContainer.setVisibility(View.GONE);
            notificationContainer.setVisibility(View.VISIBLE);
        }
    }

    private List<Object> nextPage() {
        List<Object> result = new ArrayList<>();
        // Example with 20 items: offset 0 gives items 0 to 14, offset 15 gives the last 5, and
        // offset 30 gives an empty list and sets hasMoreItems to false.
        if (pageOffset < items.size()) {
            if ((pageOffset + pageSize) > items.size()) {
                result = items.subList(pageOffset, items.size());
            } else {
                result = items.subList(pageOffset, (pageOffset + pageSize));
            }
        } else {
            hasMoreItems = false;
        }
        isLoading = false;
        pageOffset = pageOffset + pageSize;
        return result;
    }

    /**
     * Interleaves the two lists so that every third slot holds a promotion while both have items
     * left; once one list runs out, the rest of the other follows in order. Nothing is added if
     * either list is null.
     */
    private void mergeNotifications(List<UserNotification> userNotificationList, List<Promotion> promotionsList) {
        if (userNotificationList != null && promotionsList != null) {
            try {
                int totalSize = userNotificationList.size() + promotionsList.size();
                // Each pass adds exactly one item, because itemCount < totalSize means at least
                // one list still has items; so the loop runs totalSize times.
                for (int itemCount = 0, index = 0, indexPromotions = 0, indexUserNotification = 0; itemCount < totalSize; ) {
                    index++;
                    // Example with notifications N0 to N3 and promotions P0 and P1: index 1 gives
                    // N0, 2 gives N1, 3 gives P0, 4 gives N2, 5 gives N3 and 6 gives P1.
                    if ((index % 3) == 0 && indexPromotions < promotionsList.size()) {
                        items.add(promotionsList.get(indexPromotions));
                        indexPromotions++;
                        itemCount++;
                    } else if (indexUserNotification < userNotificationList.size()) {
                        items.add(userNotificationList.get(indexUserNotification));
                        indexUserNotification++;
                        itemCount++;
                    } else if (indexPromotions < promotionsList.size()) {
                        items.add(promotionsList.get(indexPromotions));
                        indexPromotions++;
                        itemCount++;
                    }
                }
            } catch (Exception e) {
                // Any failure during the merge is reported to Crashlytics, and the items added
                // before it are kept.
                Crashlytics.logException(e);
            }
        }
    }
}
