/*
 * Fetches the transaction history from the backend, caches the response in AppPreferences, and
 * pushes four lists (all history, recharges, top-ups and upcoming auto-debits) to registered
 * listeners. The lists are always read back from that cache. Listeners are called after a
 * successful fetch and after an error; on error they get whatever an earlier fetch cached, or
 * empty lists. A success flag is set from the recharge history until a fetch finds a successful
 * recharge.
 */
package com.rentebex.controller.history;

import com.rentebex.controller.network.ApiRequest;
import com.rentebex.enums.TransactionStatus;
import com.rentebex.model.ErrorVo;
import com.rentebex.model.history.HistoryResponse;
import com.rentebex.model.history.TransactionHistory;
import com.rentebex.model.history.UpcomingAutoDebit;
import com.rentebex.utils.AppPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class HistoryManager
{
    private static HistoryManager instance;
    /**
     * A CopyOnWriteArrayList lets notifyListeners loop safely while listeners are added or
     * removed.
     */
    private List<HistoryListener> listeners;

    /**
     * BREAKDOWN sends shouldBreakDown=true in the request body; NORMAL sends an empty JSON object.
     */
    public enum HistoryFilter
    {
        BREAKDOWN,
        NORMAL
    }

    public static HistoryManager getInstance()
    {
        if (instance == null)
        {
            instance = new HistoryManager();
        }
        return instance;
    }

    /**
     * History object constructor.
     */
    public HistoryManager()
    {
        listeners = new CopyOnWriteArrayList<>();
    }

    /**
     * Adds the listener to notify on change of history.
     *
     * @param listener HistoryListener
     * @return void
     */
    public void addListener(HistoryListener listener)
    {
        // Duplicates, judged by equals, are ignored, so a listener is called once per update.
        if (!listeners.contains(listener))
        {
            listeners.add(listener);
        }
    }

    /**
     * Removes the listener that was added previously to notify on change of history.
     *
     * @param listener HistoryListener
     * @return void
     */
    public void removeListener(HistoryListener listener)
    {
        if (listeners.size() > 0 && listeners.contains(listener))
        {
            listeners.remove(listener);
        }
    }

    /**
     * The request body and callback are both set before execute() is called last.
     */
    public void fetchHistory(HistoryFilter historyFilter)
    {
        JSONObject jsonObject = new JSONObject();
        ApiRequest apiRequest = new ApiRequest(getClass());
        try
        {
            if (historyFilter == HistoryFilter.BREAKDOWN)
                jsonObject.put("shouldBreakDown", true);
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        apiRequest.postJson("https://api.example/api/transactions/getHistory", jsonObject);
        apiRequest.setCallback(HistoryResponse.class, new ApiRequest.ResponseCallback<HistoryResponse>()
        {
            @Override
            public void onSuccessfulResponse(HistoryResponse data)
            {
                // The response is cached first because notifyListeners reads the lists back from
                // AppPreferences, not from data.
                AppPreferences.setHistoryResponse(data);
                notifyListeners();
                if (data != null)
                {
                    if (data.getData() != null)
                    {
                        // Once the flag is true it is never recomputed. While it is false, it is
                        // recomputed on every successful fetch from the recharge history.
                        if (!AppPreferences.isSuccessDone())
                            AppPreferences.setSuccessDone(hasSuccessfulTransaction(data.getData().getRechargesHistory()));
                    }
                }
            }

            @Override
            public void onErrorResponse(int errorCode, ErrorVo errorVo)
            {
                // The cache is unchanged on error, so listeners get the previous fetch's lists or
                // empty ones.
                notifyListeners();
            }
        });
        apiRequest.execute();
    }

    /**
     * Returns true at the first entry whose status is SUCCESS; an empty list returns false.
     */
    private boolean hasSuccessfulTransaction(List<TransactionHistory> data)
    {
        for (TransactionHistory history : data)
        {
            if (history.getTransactionStatus() == TransactionStatus.SUCCESS)
                return true;
        }
        return false;
    }

    /**
     * Notified all the listeners observing changes in history.
     *
     * @return void
     */
    private void notifyListeners()
    {
        HistoryResponse historyResponse = AppPreferences.getHistoryResponse();
        // Each list falls back to a new empty list only when the response or its data is null. A
        // null list inside the data is passed on as null.
        List<TransactionHistory> historyList = (historyResponse != null && historyResponse.getData() != null) ? historyResponse.getData().getHistory() : new ArrayList<>();
        List<TransactionHistory> topUpHistoryList = (historyResponse != null && historyResponse.getData() != null) ? historyResponse.getData().getTopUpHistory() : new ArrayList<>();
        List<TransactionHistory> rechargesHistoryList = (historyResponse != null && historyResponse.getData() != null) ? historyResponse.getData().getRechargesHistory() : new ArrayList<>();
        List<UpcomingAutoDebit> upcomingAutoDebitList = (historyResponse != null && historyResponse.getData() != null) ? historyResponse.getData().getUpcomingAutoDebits() : new ArrayList<>();
        // Each listener receives four calls in this order: history, recharges, top-ups, then
        // upcoming auto-debits.
        for (HistoryListener listener : listeners)
        {
            listener.onHistoryUpdate(historyList);
            listener.onRechargesUpdate(rechargesHistoryList);
            listener.onTopUpsUpdate(topUpHistoryList);
            listener.onUpcomingAutoDebitUpdate(upcomingAutoDebitList);
        }
    }

    /**
     * History Listener : to notify on changes in history.
     */
    public interface HistoryListener
    {
        void onHistoryUpdate(List<TransactionHistory> historyList);

        void onTopUpsUpdate(List<TransactionHistory> topUpList);

        void onRechargesUpdate(List<TransactionHistory> rechargeList);

        void onUpcomingAutoDebitUpdate(List<UpcomingAutoDebit> upcomingAutoDebits);

    }

    /**
     * Stores the given auto-debits in the cached breakdown history.
     */
    public void updateBreakdownAutoDebits(List<UpcomingAutoDebit> upcomingAutoDebits)
    {
        // Saves only when the cached response already has a breakdown history; otherwise nothing
        // happens. No listener is notified either way.
        HistoryResponse historyResponse = AppPreferences.getHistoryResponse();
        if (historyResponse != null && historyResponse.getData() != null && historyResponse.getData().getBreakdownHistory() != null)
        {
            historyResponse.getData().getBreakdownHistory().setUpcomingAutoDebits(upcomingAutoDebits);
            AppPreferences.setHistoryResponse(historyResponse);
        }
    }

    public void resetInstance()
    {
        // Drops the singleton; the next getInstance call creates a new instance with no listeners.
        instance = null;
    }
}
