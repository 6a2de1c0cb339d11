/*
 * Carries one page of transaction history: a flat history list, two last ids, and an optional
 * breakdown whose three lists are read through null-safe getters.
 */
package com.rentebex.model.history;

import java.util.ArrayList;
import java.util.List;

public class HistoryData {

    private HistoryBreakDown breakdownHistory;
    private long lastWalletId;
    private long lastTransactionId;
    /**
     * Starts empty, but setHistory accepts any list, including null.
     */
    private List<TransactionHistory> history = new ArrayList<>();

    public HistoryBreakDown getBreakdownHistory() {
        return breakdownHistory;
    }

    public long getLastTransactionId() {
        return lastTransactionId;
    }

    public void setLastTransactionId(long lastTransactionId) {
        this.lastTransactionId = lastTransactionId;
    }

    public long getLastWalletId() {
        return lastWalletId;
    }

    public void setLastWalletId(long lastWalletId) {
        this.lastWalletId = lastWalletId;
    }

    public List<TransactionHistory> getHistory() {
        return history;
    }

    public void setHistory(List<TransactionHistory> history) {
        this.history = history;
    }

    private boolean hasBreakDownData() {
        return breakdownHistory != null;
    }

    /**
     * Returns the breakdown's own list when both the breakdown and the list exist, so edits to
     * that list change the breakdown. Otherwise it returns a new empty list on each call, and
     * items added to it are not kept. The two getters below follow the same rule.
     */
    public List<TransactionHistory> getTopUpHistory() {
        if (hasBreakDownData() && breakdownHistory.getTopUps() != null)
            return breakdownHistory.getTopUps();

        return new ArrayList<>();
    }

    public List<TransactionHistory> getRechargesHistory() {
        if (hasBreakDownData() && breakdownHistory.getRecharges() != null)
            return breakdownHistory.getRecharges();

        return new ArrayList<>();
    }

    public List<UpcomingAutoDebit> getUpcomingAutoDebits() {
        if (hasBreakDownData() && breakdownHistory.getUpcomingAutoDebits() != null)
            return breakdownHistory.getUpcomingAutoDebits();

        return new ArrayList<>();
    }
}
