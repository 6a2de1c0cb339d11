/*
 * Shows the user's paged transaction history in a RecyclerView, either as the main history screen
 * or, when hosted by the download activity, as a list for picking transactions to download.
 * loadHistory fetches pages using last-transaction and last-wallet cursors, where "0","0" means
 * the first page. The rows are handed to an async HistoryProcessor, whose callback
 * applyTransactions rebuilds the shared transactions list. That list can hold two synthetic
 * entries: a trailing null as the loading row and a header copy of the first item at index 0.
 * Every path that edits the list strips and re-adds these around a sort. Scrolling near the end
 * requests the next page, pull-to-refresh and re-showing a flagged fragment reload from page one,
 * and mergeNewTransactions folds in updates pushed from outside.
 */
package com.rentebex.view.fragments;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.rentebex.R;
import com.rentebex.controller.AppController;
import com.rentebex.controller.deeplink2.DeepLinkHandler;
import com.rentebex.controller.network.ApiRequest;
import com.rentebex.controller.firebase.SegmentationManager;
import com.rentebex.api.request.transaction.HistoryProcessor;
import com.rentebex.enums.RechargeCategory;
import com.rentebex.listeners.HideOnScrollListener;
import com.rentebex.listeners.TransactionHistoryListener;
import com.rentebex.model.ErrorVo;
import com.rentebex.model.history.HistoryData;
import com.rentebex.model.history.HistoryResponse;
import com.rentebex.model.history.TransactionHistory;
import com.rentebex.model.others.extradata.ModuleStatus;
import com.rentebex.model.others.extradata.segmentation.Program;
import com.rentebex.support.FreshchatSupport;
import com.rentebex.analytics2.AnalyticsTracker;
import com.rentebex.utils.AppPreferences;
import com.rentebex.view.activity.BaseActivity;
import com.rentebex.view.activity.history.DownloadTransactionHistory;
import com.rentebex.view.adapter.TransactionHistoryAdapter;
import com.rentebex.view.decoration.DividerDecoration;
import com.rentebex.view.decoration.StickyHeaderDecoration;
import com.rentebex.view.widgets.ImageView.NetworkImageView;
import com.rentebex.view.widgets.button.CustomButton;
import com.rentebex.view.widgets.textview.CustomTextView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

/**
 * Hosts that attach through onAttach(Context) must implement OnHistoryFragmentListener, because
 * the load paths call historyListener without a null check.
 */
public class TransactionHistoryFragment extends Fragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    // region Member Variables
    private View rootView;
    private Activity activity;
    private OnHistoryFragmentListener historyListener;
    private RecyclerView recyclerView;
    private RelativeLayout serverDownContainer;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RelativeLayout tooltipContainer;
    private FloatingActionButton downloadInvoiceFab;
    private LinearLayout invoiceDownloadLayout;
    /**
     * True when the host is DownloadTransactionHistory. It is set in onCreate, before
     * onCreateView, so initViews and updateToolbarState can read it. It changes the request, the
     * top-up filtering, the header rows and whether the download controls appear.
     */
    private boolean isDownloadMode;
    /**
     * Set from outside through setNeedsRefresh and consumed once by onHiddenChanged, which then
     * reloads the first page.
     */
    private boolean needsRefresh;
    private LinearLayout emptyHistoryLayout;
    private CustomButton emptyRedirectButton;
    private CustomTextView emptyHistoryText;
    private NetworkImageView emptyHistoryIcon;
    /**
     * Stays null unless a segmentation program supplies a button URI; onClick ignores the redirect
     * button while it is null.
     */
    private String emptyRedirectUri;
    private Toolbar toolbar;
    private AppBarLayout appBarLayout;
    private CustomTextView toolbarTitleView;
    private CustomTextView haloChatText;

    private LinearLayoutManager layoutManager;
    /**
     * Set when a request starts and cleared on success, so the scroll listener does not fire a
     * second page request while one is in flight.
     */
    private boolean isLoading;
    /**
     * Cleared when a load-more page comes back with no rows and reset by every first-page result.
     * It gates both the trailing loading row and further page requests.
     */
    private boolean hasMorePages = true;

    private StickyHeaderDecoration headerItemDecoration;
    /**
     * Holds the data of the latest successful response; its last transaction and wallet ids are
     * the cursors for the next page request.
     */
    private HistoryData historyData;
    /**
     * The same list instance is passed to the adapter in setupAdapter, so every path edits it in
     * place and then tells the adapter through refreshSelection.
     */
    private ArrayList<TransactionHistory> transactions = new ArrayList<>();
    private TransactionHistoryAdapter transactionAdapter;
    // endregion




    // region Fragment Lifecycle
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Mode is decided before the view exists because initViews and updateToolbarState both
        // branch on it.
        isDownloadMode = getActivity() instanceof DownloadTransactionHistory;
        activity = getActivity();
        if (isDownloadMode) {
            AnalyticsTracker.getInstance().sendScreenView("Download Transaction History");
        } else {
            AnalyticsTracker.getInstance().sendScreenView("Transaction History");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_history, container, false);
        initViews(view);
        rootView = view;
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The toolbar needs the inflated views and resources, so it is set up here, after
        // onCreateView has run.
        updateToolbarState();
        loadHistory("0", "0");
    }

    @TargetApi(23)
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            // Stores the host, then requires the listener interface; a host without it fails with
            // a ClassCastException that names the context.
            activity = (BaseActivity) context;
            try {
                historyListener = (OnHistoryFragmentListener) context;
            } catch (ClassCastException e) {
                throw new ClassCastException(context.toString() + " must implement OnHistoryFragmentListener");
            }
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The older attach callback also stores the host, so activity is set on API levels that
        // only call this variant.
        this.activity = (BaseActivity) activity;
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh restarts from the first page, so applyTransactions takes its replace
        // branch instead of appending.
        loadHistory("0", "0");
    }
    // endregion




    // region Intialization
    private void initViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view_transaction_history);
        layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        layoutManager.scrollToPosition(0);
        recyclerView.setLayoutManager(layoutManager);

        serverDownContainer = (RelativeLayout) view.findViewById(R.id.ll_main_view_container);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.srl_list_history);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(AppController.getInstance(), R.color.colorAccent),
                ContextCompat.getColor(AppController.getInstance(), R.color.pressStateColorBlue));
        // This listener drives paging by calling loadHistory with the cursors from the last
        // response.
        recyclerView.addOnScrollListener(scrollListener);

        // The download list has no pull-to-refresh; it only grows through scroll paging.
        if (isDownloadMode)
            swipeRefreshLayout.setEnabled(false);

        downloadInvoiceFab = (FloatingActionButton) view.findViewById(R.id.fab_button_transaction_history);
        downloadInvoiceFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the tooltip flag before opening the download screen makes
                // shouldShowShowcase return false from then on.
                AppPreferences.setToolTipShown(false);
                onDownloadInvoiceFABClicked(v);
            }
        });
        invoiceDownloadLayout = (LinearLayout) view.findViewById(R.id.ll_download_invoice_transaction_history);

        initTooltip(view);
        initToolbarViews(view);
        initEmptyViews(view);
    }

    private void initEmptyViews(View view) {
        emptyHistoryLayout = (LinearLayout) view.findViewById(R.id.ll_empty_transaction_history);
        emptyHistoryIcon = (NetworkImageView) view.findViewById(R.id.iv_empty_history_icon);
        emptyHistoryText = (CustomTextView) view.findViewById(R.id.ctv_successful_transaction_text);
        emptyRedirectButton = (CustomButton) view.findViewById(R.id.btn_empty_history_redirect);
        emptyRedirectButton.setOnClickListener(this);

        updateEmptyView();
    }

    /**
     * Fills the empty-state view from the current segmentation program when one exists. Otherwise
     * it shows a generic text and hides the redirect button, which leaves emptyRedirectUri null.
     */
    private void updateEmptyView() {
        Program program = SegmentationManager.getInstance().getCurrentProgramData();

        if (program != null) {
            emptyHistoryIcon.setImageUrl(program.getHistoryData().getEmptyHistoryData().getIconUrl());
            emptyHistoryText.setText(program.getHistoryData().getEmptyHistoryData().getDescription());
            emptyRedirectButton.setText(program.getHistoryData().getEmptyHistoryData().getButtonText());
            emptyRedirectUri = program.getHistoryData().getEmptyHistoryData().getButtonUri();
        } else {
            emptyHistoryText.setText(String.format(AppController.getInstance().getString(R.string.succesfull_transaction_in_time),
                    String.valueOf(new Random().nextInt(16720) + 6190)));
            emptyRedirectButton.setVisibility(View.GONE);
        }
    }

    private void initToolbarViews(View view) {
        toolbar = (Toolbar) view.findViewById(R.id.toolbar_history_fragment);
        toolbarTitleView = (CustomTextView) view.findViewById(R.id.ctv_title_toolbar_home_activity_fragments);
        haloChatText = (CustomTextView) view.findViewById(R.id.tv_halo_chat_customer_support);
        appBarLayout = (AppBarLayout) view.findViewById(R.id.tabanim_appbar);
        view.findViewById(R.id.frml_chat_customer_support_home_fragments).setOnClickListener(this);
    }

    private void updateToolbarState() {
        // Module flags come from stored extra data, and the chat label is shown only when that
        // data enables chat.
        ModuleStatus moduleStatus = AppPreferences.getBaseExtraData().getExtraData().getModuleStatus();

        // Download mode hides the whole toolbar; only the normal screen sets the title.
        if (isDownloadMode) {
            toolbar.setVisibility(View.GONE);
        } else {
            toolbarTitleView.setText(getResources().getString(R.string.history_fragment_toolbar_title));
        }

        if (!moduleStatus.shouldEnableFreshChat())
            haloChatText.setVisibility(View.GONE);
        else
            haloChatText.setVisibility(View.VISIBLE);
    }

    private void initTooltip(View view) {
        tooltipContainer = (RelativeLayout) view.findViewById(R.id.rl_tooltip_container);
        // Tapping the tooltip clears the shown flag, hides the tooltip and reveals the download
        // layout that it covered.
        tooltipContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppPreferences.setToolTipShown(false);
                tooltipContainer.setVisibility(View.GONE);
                invoiceDownloadLayout.setVisibility(View.VISIBLE);
            }
        });
    }
    // endregion





    // region Transaction Load
    private void loadHistory(final String lastTransactionId, final String lastWalletId) {
        // With no view the callbacks would touch views that do not exist, so the request is
        // skipped entirely.
        if (getView() == null)
            return;

        isLoading = true;

        // Only the first page shows the swipe spinner; later pages rely on the null loading row at
        // the end of the list.
        if (isFirstPage(lastTransactionId, lastWalletId)) {
            swipeRefreshLayout.setRefreshing(true);
        }

        HashMap<String, String> request = new HashMap<>();
        ApiRequest apiCall = new ApiRequest(getClass());
        request.put("lastTransactionId", lastTransactionId);
        request.put("lastWalletId", lastWalletId);
        // The success parameter is sent only in download mode, with the value "true"; otherwise
        // the key is absent.
        if (isDownloadMode)
            request.put("success", String.valueOf(isDownloadMode));
        apiCall.post("https://api.billpay.example/api/transactions/getHistory", request);
        // The callback is registered after post configures the request and before execute sends
        // it.
        apiCall.setCallback(HistoryResponse.class, new ApiRequest.ResponseCallback<HistoryResponse>() {
            @Override
            public void onSuccessfulResponse(HistoryResponse response) {
                swipeRefreshLayout.setRefreshing(false);
                isLoading = false;
                historyData = response.getData();
                List<TransactionHistory> history = extractTransactions(historyData);
                // This empty check also treats an empty cursor string as the first page, which
                // isFirstPage does not. An empty first page shows the empty state here without
                // running the processor or calling historyListener.
                if (history.size() == 0 && (TextUtils.isEmpty(lastTransactionId) || lastTransactionId.equals("0")) &&
                        (TextUtils.isEmpty(lastWalletId) || lastWalletId.equals("0"))) {
                    swipeRefreshLayout.setVisibility(View.GONE);
                    emptyHistoryLayout.setVisibility(View.VISIBLE);
                } else {
                    // A non-empty response or a later page goes to the async processor. The
                    // latest-transaction preferences are written from the raw first page, before
                    // processing finishes.
                    boolean isLoadMoreRequest = !isFirstPage(lastTransactionId, lastWalletId);
                    handleLoadResult(isLoadMoreRequest, history);
                    if (!isLoadMoreRequest) {
                        // findFirstNonTopUp may return null when every row is a top-up. The
                        // five-latest list takes the first five rows, so a page of 8 stores 5 and
                        // a page of 3 stores all 3.
                        AppPreferences.setLatestHistoryTransaction(findFirstNonTopUp(history));
                        AppPreferences.setFiveLatestHistoryTransactions(history.size() > 5 ? history.subList(0, 5) : history.subList(0, history.size()));
                    }
                }
            }

            @Override
            public void onErrorResponse(int errorStatus, ErrorVo errorVo) {
                // Only a failed first page with nothing on screen shows the server-down panel; a
                // failed later page leaves the current list as it is.
                swipeRefreshLayout.setRefreshing(false);
                if (isFirstPage(lastTransactionId, lastWalletId) && transactions != null && transactions.size() == 0) {
                    onServerDown();
                }
            }
        });
        apiCall.execute();
    }

    /**
     * Both cursors must equal "0" exactly; ("0", "12") counts as a load-more request.
     */
    private boolean isFirstPage(String lastTransactionId, String lastWalletId) {
        return lastTransactionId.equals("0") && lastWalletId.equals("0");
    }

    /**
     * Skips the null loading row and returns true at the first pending or processing row.
     */
    private boolean hasPendingTransactions(ArrayList<TransactionHistory> transactions) {
        for (TransactionHistory transaction : transactions) {
            if (transaction != null) {
                switch (transaction.getTransactionStatus()) {
                    case PENDING:
                    case PROCESSING:
                    case PROCESSING_TRANSACTION:
                        return true;
                }
            }
        }

        return false;
    }

    private void handleLoadResult(final boolean isLoadMore, List<TransactionHistory> history) {
        // Processing runs on the shared thread pool, and isLoadMore is captured so the callback
        // knows whether to append or replace.
        HistoryProcessor processor = new HistoryProcessor(history, isDownloadMode, new TransactionHistoryListener() {
            @Override
            public void onDataProcessed(ArrayList<TransactionHistory> transactionHistories) {
                applyTransactions(isLoadMore, transactionHistories);
            }
        });
        processor.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void applyTransactions(boolean isLoadMoreRequest, List<TransactionHistory> history) {
        if (isLoadMoreRequest) {
            // The trailing null must go before sorting, since sorting by natural order calls
            // compareTo on each element.
            removeLoadingItem();
            transactions.addAll(history);
            Collections.sort(transactions);
            // An empty later page means the server has no more rows, so paging stops.
            if (history.size() == 0) {
                hasMorePages = false;
            }
            // a null entry is the loading row at the end of the list
            if (hasMorePages && transactions.size() > 5) {
                transactions.add(null);
            }
            transactionAdapter.refreshSelection();
        } else {
            // A first-page result always re-enables paging.
            hasMorePages = true;
            if (transactions == null) {
                transactions = new ArrayList<>();
            }
            // If rows are already on screen the list is rebuilt in place under the existing
            // adapter; on the first load the adapter is created instead. For example, on first
            // launch the list is empty, so showInitialTransactions runs and then setupAdapter.
            if (transactions.size() > 0) {
                swipeRefreshLayout.setVisibility(View.VISIBLE);
                emptyHistoryLayout.setVisibility(View.GONE);
                refreshTransactions(history);
            } else {
                if (history.size() > 0) {
                    showInitialTransactions(history);
                } else {
                    // An empty processed first page shows the empty state and tells both the host
                    // and this fragment that no rows exist, which hides the download controls.
                    swipeRefreshLayout.setVisibility(View.GONE);
                    emptyHistoryLayout.setVisibility(View.VISIBLE);
                    historyListener.onHistoryTransactionsExist(false);
                    onHistoryTransactionsExist(false);
                }
            }
        }

        // Only a fresh first-page list with a pending or processing row starts the app's socket
        // connection.
        if (!isLoadMoreRequest && hasPendingTransactions(transactions)) {
            AppController.getInstance().startSocketConnection();
        }
    }

    /**
     * Order matters: sort first, then append the loading row, give the first real row the title
     * text, and insert the header copy at index 0 last so it lands above everything.
     */
    private void showInitialTransactions(List<TransactionHistory> history) {
        swipeRefreshLayout.setVisibility(View.VISIBLE);
        emptyHistoryLayout.setVisibility(View.GONE);
        transactions.clear();
        transactions.addAll(history);
        Collections.sort(transactions);

        if (hasMorePages && transactions.size() > 5)
            transactions.add(null);

        if (!isDownloadMode && transactions.size() > 0 && transactions.get(0) != null) {
            transactions.get(0).setHeaderText(AppController.getInstance().getResources().getString(R.string.last_transaction_title));
        }

        addHeaderRow(transactions);
        setupAdapter(transactions);
        scrollToFirstItem();
    }

    private void setupAdapter(List<TransactionHistory> transactionHistoryList) {
        // The adapter receives the shared transactions list itself, not a copy.
        transactionAdapter = new TransactionHistoryAdapter(activity, isDownloadMode, transactionHistoryList);
        // setup dividers between cards
        DividerDecoration divider = new DividerDecoration.Builder(AppController.getInstance())
                .setHorizontalMarginRes(R.dimen.screen_dimen_zero)
                .setHeightRes(R.dimen.screen_dimen_one)
                .setColorRes(R.color.semi_gray)
                .build();
        recyclerView.addItemDecoration(divider);
        headerItemDecoration = new StickyHeaderDecoration(transactionAdapter);
        // The sticky header decoration is registered as the adapter's cache callback, and it is
        // inserted at index 1 so it is applied after the divider.
        transactionAdapter.setCacheCallback(headerItemDecoration);
        setHasOptionsMenu(true);
        recyclerView.addItemDecoration(headerItemDecoration, 1);
        recyclerView.setAdapter(transactionAdapter);
        // Both the host and this fragment's own handler are told rows exist, which shows the
        // download controls outside download mode.
        historyListener.onHistoryTransactionsExist(true);
        onHistoryTransactionsExist(true);
    }

    /**
     * Same rebuild as showInitialTransactions but it keeps the existing adapter and notifies only
     * the host listener. The title is skipped if the first row is already a header row.
     */
    private void refreshTransactions(List<TransactionHistory> history) {
        transactions.clear();
        transactions.addAll(history);
        Collections.sort(transactions);

        if (hasMorePages && transactions.size() > 5)
            transactions.add(null);

        if (!isDownloadMode && transactions.size() > 0 && transactions.get(0) != null &&
                !transactions.get(0).isHeaderRow()) {
            transactions.get(0).setHeaderText(AppController.getInstance().getResources().getString(R.string.last_transaction_title));
        }

        addHeaderRow(transactions);

        transactionAdapter.refreshSelection();
        historyListener.onHistoryTransactionsExist(true);
    }

    private void scrollToFirstItem() {
        // Position 1 skips the header copy at index 0. The conditions mirror addHeaderRow, so the
        // jump happens only when that header row was actually added.
        if (!isDownloadMode && !AppPreferences.isToolTipShown() && !AppPreferences.isDownloadHistoryClicked()) {
            layoutManager.scrollToPosition(1);
        }
    }

    private List<TransactionHistory> extractTransactions(HistoryData historyData) {
        // A null response yields no rows, and historyData is replaced with an empty object so the
        // scroll listener can still read cursors from it.
        if (historyData == null) {
            this.historyData = new HistoryData();
            return new ArrayList<>();
        }

        if (!isDownloadMode)
            return historyData.getHistory();
        else
            return filterOutTopUps(historyData.getHistory());
    }

    /**
     * Drops null entries and any row whose category code matches the top-up code, ignoring case.
     */
    private List<TransactionHistory> filterOutTopUps(List<TransactionHistory> history) {
        ArrayList<TransactionHistory> result = new ArrayList<>();
        for (TransactionHistory transaction : history) {
            if (transaction != null && !transaction.getCategoryCode().equalsIgnoreCase(RechargeCategory.TOP_UP_RENTEBEX.getCode())) {
                result.add(transaction);
            }
        }
        return result;
    }

    /**
     * Applies rows pushed from outside. It does nothing when the fragment is detached, in download
     * mode, when no rows are shown yet, or when the input is null or empty. The result is applied
     * on the UI thread after checking the host again.
     */
    public void mergeNewTransactions(List<TransactionHistory> history) {
        if (getActivity() == null || getView() == null)
            return;

        if (!isDownloadMode && transactions != null && transactions.size() > 0 && history != null && history.size() > 0) {
            HistoryProcessor processor = new HistoryProcessor(history, isDownloadMode, new TransactionHistoryListener() {
                @Override
                public void onDataProcessed(final ArrayList<TransactionHistory> transactionHistories) {
                    Activity hostActivity = getActivity();
                    if (hostActivity == null)
                        return;
                    hostActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Remembers whether a loading row was present so it can be re-appended
                            // after the sort.
                            boolean hasLoader = removeLoadingItem();

                            // The first row is captured before removal so its header flag decides
                            // whether a header is rebuilt afterwards. For example, [header, A, B,
                            // null] loses its loader and header, merges, sorts, titles the new
                            // first row, regains a header copy and then the null.
                            TransactionHistory firstTransaction = transactions.get(0);
                            if (firstTransaction.isHeaderRow()) {
                                transactions.remove(0);
                            }
                            mergeTransactions(transactionHistories);
                            // mergeTransactions has already cleared every row's header text, so
                            // the title is reapplied to whichever row sorts first.
                            Collections.sort(transactions);
                            if (!isDownloadMode && transactions.size() > 0 && transactions.get(0) != null) {
                                transactions.get(0).setHeaderText(AppController.getInstance().getResources().getString(R.string.last_transaction_title));
                            }
                            if (firstTransaction.isHeaderRow()) {
                                addHeaderRow(transactions);
                            }

                            if (hasLoader)
                                transactions.add(null);

                            transactionAdapter.refreshSelection();
                        }
                    });
                }
            });
            processor.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * For each incoming row, the first existing row with the same order number is removed, and
     * then all incoming rows are appended, so updated orders replace the old ones. Callers must
     * remove the null loading row first, because getOrderNumber is called on every row.
     */
    private void mergeTransactions(List<TransactionHistory> newTransactions) {
        for (TransactionHistory transaction : newTransactions) {
            int existingIndex = -1;
            for (int i = 0; i < transactions.size(); i++) {
                if (transactions.get(i).getOrderNumber().equals(transaction.getOrderNumber())) {
                    existingIndex = i;
                    break;
                }
            }

            if (existingIndex > -1) {
                transactions.remove(existingIndex);
            }
        }

        transactions.addAll(newTransactions);
        clearHeaders();
    }

    /**
     * Resets header text, the header flag and the transaction details on every row; callers
     * re-apply the title afterwards.
     */
    private void clearHeaders() {
        for (TransactionHistory transaction : transactions) {
            transaction.setHeaderText("");
            transaction.setHeaderRow(false);
            transaction.setTransactionDetails(null);
        }
    }

    /**
     * Returns the first non-null row that is not a top-up, or null when the list is null, empty or
     * holds only top-ups.
     */
    private TransactionHistory findFirstNonTopUp(List<TransactionHistory> history) {
        if (history != null && history.size() > 0) {
            for (TransactionHistory item : history) {
                if (item != null && !item.getCategoryCode().equalsIgnoreCase(RechargeCategory.TOP_UP_RENTEBEX.getCode())) {
                    return item;
                }
            }
        }

        return null;
    }
    //endregion





    // region Getters and Setters
    public HashMap<Integer, String> getSectionHeaders() {
        // Needs the adapter, so it is valid only after setupAdapter has run.
        return transactionAdapter.getSelectedOrderIds();
    }
    // endregion



    // region Utility
    public void onServerDown() {
        // Inflates a full-size server-down panel into the container. Its retry button removes that
        // panel and reloads the first page; each call adds one more panel.
        if (getView() == null || getActivity() == null)
            return;
        final View view;
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.server_down, null);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(params);

        Button button = (Button) view.findViewById(R.id.btnRefresh);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                serverDownContainer.removeView(view);
                loadHistory("0", "0");
            }
        });

        serverDownContainer.addView(view);
    }

    /**
     * Removes only a trailing null and reports whether it did, so callers can restore the loading
     * row after re-sorting.
     */
    public boolean removeLoadingItem() {
        boolean hasLoader = false;
        if (transactions.size() > 0 && transactions.get(transactions.size() - 1) == null) {
            transactions.remove(transactions.size() - 1);
            hasLoader = true;
        }
        return hasLoader;
    }

    public TransactionHistory createHeaderCopy(TransactionHistory current) {
        // A Gson round trip makes a separate object, so changing the header fields leaves the real
        // first row untouched. Clearing the order number keeps the copy from matching a real order
        // in mergeTransactions.
        TransactionHistory prev = new Gson().fromJson(new Gson().toJson(current), TransactionHistory.class);
        prev.setHeaderRow(true);
        prev.setHeaderText("");
        prev.setOrderNumber("");
        // view type of a header row
        prev.setViewType(2);
        return prev;
    }

    public void addHeaderRow(List<TransactionHistory> transactions) {
        // No header row is added in download mode or after download history was clicked, nor when
        // the list is empty or starts with null.
        if (isDownloadMode || AppPreferences.isDownloadHistoryClicked())
            return;

        if (transactions != null && transactions.size() > 0 && transactions.get(0) != null) {
            TransactionHistory prev = createHeaderCopy(transactions.get(0));
            transactions.add(0, prev);
        }
    }

    /**
     * The count includes the header and loading rows, so a header, 10 rows and a loader give 12.
     */
    public int getTransactionCount() {
        if (transactions != null && transactions.size() > 0) {
            return transactions.size();
        }

        return 0;
    }

    public void setNeedsRefresh(boolean needsRefresh) {
        this.needsRefresh = needsRefresh;
    }

    @SuppressLint("RestrictedApi")
    public void onHistoryTransactionsExist(boolean exists) {
        // Download controls appear only when rows exist outside download mode; then the showcase
        // is redrawn if shouldShowShowcase allows it.
        if (exists && !isDownloadMode) {
            invoiceDownloadLayout.setVisibility(View.VISIBLE);
            downloadInvoiceFab.setVisibility(View.VISIBLE);
        } else {
            invoiceDownloadLayout.setVisibility(View.GONE);
            downloadInvoiceFab.setVisibility(View.GONE);
        }

        if (shouldShowShowcase()) {
            dismissShowcase();
            showShowcase();
        }
    }

    public void onDownloadInvoiceFABClicked(View v) {
        // Marks the coach mark as shown and opens the download screen with request code 1007 and a
        // custom transition.
        AppPreferences.setCoachMarkInvoiceHistoryShown(true);
        Intent historyIntent = new Intent(getActivity(), DownloadTransactionHistory.class);
        startActivityForResult(historyIntent, 1007);
        getActivity().overridePendingTransition(R.anim.enter, R.anim.exit);
    }

    private boolean shouldShowShowcase() {
        // The showcase needs at least one row and the tooltip flag still set; tapping the tooltip
        // or the FAB clears that flag.
        return getTransactionCount() > 0 &&
                AppPreferences.isToolTipShown();
    }

    private void showShowcase() {
        // Zeroes the showcase container margins, swaps its shadow background for white, shows the
        // tooltip and hides the notification placeholder.
        RelativeLayout container = (RelativeLayout) rootView.findViewById(R.id.rl_download_invoice_container_showcase_view);
        RelativeLayout dropShadowContainer = (RelativeLayout) container.findViewById(R.id.rl_download_invoice_container_drop_shadow_container);
        View dummyNotificationPlaceholder = rootView.findViewById(R.id.view_dummy_notification_placeholder);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) container.getLayoutParams();
        params.setMargins(0, 0, 0, 0);
        container.setLayoutParams(params);
        dropShadowContainer.setBackgroundResource(R.drawable.white_color_bg);
        dropShadowContainer.requestLayout();
        tooltipContainer.setVisibility(View.VISIBLE);
        dummyNotificationPlaceholder.setVisibility(View.GONE);
    }

    public void scrollToTop() {
        // Does nothing before an adapter is set. The scroll is posted so it runs after pending
        // layout, and it expands the app bar before smooth-scrolling to position 0.
        if (recyclerView != null && recyclerView.getAdapter() != null) {
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    appBarLayout.setExpanded(true);
                    layoutManager.smoothScrollToPosition(recyclerView, null, 0);
                }
            });
        }
    }
    // endregion





    // region Scroll Listener
    private HideOnScrollListener scrollListener = new HideOnScrollListener() {
        @Override
        public void onHide() {
        }

        @Override
        public void onShow() {
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // The trigger fires when the last visible position is within 6 of the end. For
            // example, 8 visible from position 20 in a list of 34 gives 28 >= 28, so the next page
            // is requested. Paging stops once visible plus first position reaches 1000.
            int visibleItemCount = layoutManager.getChildCount();
            int totalItemCount = layoutManager.getItemCount();
            int pastVisibleItems = layoutManager.findFirstVisibleItemPosition();

            if (!isLoading && hasMorePages &&
                    totalItemCount > 0 && ((visibleItemCount + pastVisibleItems) >= (totalItemCount - 6)) &&
                    ((visibleItemCount + pastVisibleItems) < 1000)) {
                // The cursors come from the latest successful response; extractTransactions keeps
                // historyData non-null after a null response.
                loadHistory(String.valueOf(historyData.getLastTransactionId()), String.valueOf(historyData.getLastWalletId()));
            }
        }
    };
    // endregion





    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Becoming visible with a pending refresh reloads the first page once and clears the flag.
        if (!hidden) {
            if (needsRefresh) {
                loadHistory("0", "0");
                needsRefresh = false;
            }
        }
    }

    /**
     * Implemented by the host so it learns whether any history rows exist.
     */
    public interface OnHistoryFragmentListener {
        void onHistoryTransactionsExist(boolean exists);
    }

    private void dismissShowcase() {
    }

    @Override
    public void onClick(View view) {
        // The chat entry opens the support chat screen; the empty-state button opens its URI only
        // when a program supplied one.
        switch (view.getId()) {
            case R.id.frml_chat_customer_support_home_fragments:
                FreshchatSupport.getInstance().openChatScreen(true, getActivity());
                break;
            case R.id.btn_empty_history_redirect:
                if (emptyRedirectUri != null) {
                    openUri(emptyRedirectUri);
                }
                break;
        }
    }

    private void openUri(String uri) {
        // The URI is wrapped in an ACTION_VIEW intent and passed to DeepLinkHandler instead of
        // being started as an activity.
        Intent deepLinkIntent = new Intent();
        deepLinkIntent.setAction(Intent.ACTION_VIEW);
        deepLinkIntent.setData(Uri.parse(uri).buildUpon().build());
        DeepLinkHandler.getInstance().handleUri(deepLinkIntent);
    }
}
