/*
 * Single callback delivering the processed list of TransactionHistory entries as an ArrayList.
 */
package com.rentebex.listeners;

import com.rentebex.model.history.TransactionHistory;

import java.util.ArrayList;

public interface TransactionHistoryListener {

    void onDataProcessed(ArrayList<TransactionHistory> transactionHistoryArrayList);
}
