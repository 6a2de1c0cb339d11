/*
 * Turns BaseTransactionFragment's list callbacks into no-op hooks that tabs override, and adds
 * public entry points the host calls. These cover reloading account or wallet data, merging pushed
 * transactions and opening a top-up. Most protected open and is helpers are one-line delegations
 * to inherited methods, giving tabs a single set of names to call. The host activity is captured
 * in onAttach, and setNeedsRefresh writes both refresh flags together.
 */
package com.rentebex.view.fragments;

import android.content.Context;
import android.text.TextUtils;

import com.rentebex.controller.activityresult.ActivityResultHandler;
import com.rentebex.controller.history.HistoryManager;
import com.rentebex.controller.social.UserDataManager;
import com.rentebex.model.history.TransactionHistory;
import com.rentebex.model.history.UpcomingAutoDebit;
import com.rentebex.model.others.extradata.HomePageLink;
import com.rentebex.view.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the wallet and profile tabs. The history lists that BaseTransactionFragment receives are
 * handed to the load hooks below, which the tabs override as they need: top-ups to loadHistory,
 * recharges to onTransactionHistoryLoaded, the full list to onHistoryUpdated and onHistoryLoaded,
 * and upcoming auto-debits to loadUpcomingAutoDebits and onUpcomingAutoDebitsLoaded. The boolean
 * is true for lists merged in later (pushed transactions) and false for a fresh load.
 */
public abstract class BaseHistoryFragment extends BaseTransactionFragment implements RefreshableFragment {

    /**
     * Stays null when the fragment is attached to a context that is not a BaseActivity, so users
     * must check it.
     */
    protected BaseActivity hostActivity;

    /**
     * Set through setNeedsRefresh; the tab reloads its history when it is shown again.
     */
    protected boolean shouldRefreshHistory;
    /**
     * This class only ever writes it together with shouldRefreshHistory, so the two can differ
     * only if a subclass clears one of them.
     */
    protected boolean historyRefreshPending;

    /**
     * Written only through setTransactionHistories.
     */
    private ArrayList<TransactionHistory> transactionHistoryList;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof BaseActivity) {
            hostActivity = (BaseActivity) context;
        }
    }

    @Override
    public void setNeedsRefresh(boolean needsRefresh) {
        shouldRefreshHistory = needsRefresh;
        historyRefreshPending = needsRefresh;
    }

    @Override
    protected void applyTopUps(List<TransactionHistory> list, boolean update) {
        loadHistory(list, update);
    }

    @Override
    protected void applyRecharges(List<TransactionHistory> list, boolean update) {
        onTransactionHistoryLoaded(list, update);
    }

    @Override
    protected void applyAutoDebits(List<UpcomingAutoDebit> list, boolean update) {
        // Both hooks receive the same list in this order, so a tab may override either one.
        loadUpcomingAutoDebits(list, update);
        onUpcomingAutoDebitsLoaded(list, update);
    }

    @Override
    public void onHistoryUpdate(List<TransactionHistory> list) {
        // A list arriving here is always treated as a fresh load, never as a merge.
        onHistoryUpdated(list, false);
        onHistoryLoaded(list, false);
    }

    protected void onHistoryUpdated(List<TransactionHistory> history, boolean update) {
    }

    protected void onHistoryLoaded(List<TransactionHistory> history, boolean update) {
    }

    protected void loadHistory(List<TransactionHistory> topUps, boolean update) {
    }

    protected void onTransactionHistoryLoaded(List<TransactionHistory> recharges, boolean update) {
    }

    protected void loadUpcomingAutoDebits(List<UpcomingAutoDebit> autoDebits, boolean update) {
    }

    protected void onUpcomingAutoDebitsLoaded(List<UpcomingAutoDebit> autoDebits, boolean update) {
    }

    /**
     * The new entries come first and the already held list second, matching
     * mergeTransactionHistories.
     */
    protected ArrayList<TransactionHistory> mergeHistories(List<TransactionHistory> newHistories, ArrayList<TransactionHistory> histories) {
        return mergeTransactionHistories(newHistories, histories);
    }

    /**
     * Keeps the tab's processed list once its first load is done.
     */
    protected void setTransactionHistories(ArrayList<TransactionHistory> histories) {
        transactionHistoryList = histories;
    }

    protected void onTransactionHistoriesReady(ArrayList<TransactionHistory> histories) {
        setTransactionHistories(histories);
    }

    /**
     * Transactions pushed over the socket are split into top-ups and recharges and merged into the
     * tab through the hooks, with update set.
     */
    public void updateTransactions(List<TransactionHistory> histories) {
        processTransactionHistories(histories);
    }

    public void refreshAccountInfo() {
        // Only starts the server fetch; nothing is returned or updated here directly.
        UserDataManager.getInstance().fetchUserDataFromServer();
    }

    public void refreshWalletInfo() {
        // Requests history with the BREAKDOWN filter.
        HistoryManager.getInstance().fetchHistory(HistoryManager.HistoryFilter.BREAKDOWN);
    }

    public void showTopUpAmount(long amount) {
        // The amount is passed as plain decimal text, e.g. 50000 becomes "50000" prefilled in the
        // dialog.
        showAmountInputDialog(String.valueOf(amount));
    }

    protected void openAllTransactions() {
        // Goes through ActivityResultHandler with code 1005 and no data instead of starting a
        // screen itself.
        ActivityResultHandler.getInstance().dispatchResult(1005, null);
    }

    protected void openTransactionDetail(String orderNumber) {
        loadTransactionDetail(orderNumber);
    }

    protected void openTopUpScreen(String amount) {
        showAmountInputDialog(amount);
    }

    protected void openTopUp(String amount) {
        // The top-up tracking reads the source, which only the wallet tab is given.
        if (TextUtils.isEmpty(source)) {
            // A null or empty source becomes "Profile"; a source already set is kept. The field
            // keeps "Profile" for later top-ups from this fragment.
            source = "Profile";
        }
        showAmountInputDialog(amount);
    }

    protected void openPasscodeSetup() {
        // Both passcode entry points lead to the same inherited screen.
        openSecurityOrSettings();
    }

    protected void openSetPasscode() {
        openSecurityOrSettings();
    }

    protected void openAllFavoriteContacts() {
        openFavoriteContacts();
    }

    protected boolean isCustomerChatLink(HomePageLink homePageLink) {
        // A thin alias so tabs can test links under these names.
        return isCustomerSupportLink(homePageLink);
    }

    protected boolean isHowToUseLink(HomePageLink homePageLink) {
        return isCarapakaiLink(homePageLink);
    }
}
