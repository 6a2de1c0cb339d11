package com.rentebex.model.history;

import java.util.List;

/**
 * Splits history into top-ups, recharges and upcoming auto debits. Any of these lists may be null,
 * and HistoryData's getters hand out empty lists in that case.
 */
public class HistoryBreakDown {

    private List<TransactionHistory> topUps;
    private List<TransactionHistory> recharges;
    private List<UpcomingAutoDebit> upcomingAutoDebits;

    public List<TransactionHistory> getRecharges() {
        return recharges;
    }

    public List<TransactionHistory> getTopUps() {
        return topUps;
    }

    public List<UpcomingAutoDebit> getUpcomingAutoDebits() {
        return upcomingAutoDebits;
    }

    public void setUpcomingAutoDebits(List<UpcomingAutoDebit> upcomingAutoDebits) {
        this.upcomingAutoDebits = upcomingAutoDebits;
    }
}
