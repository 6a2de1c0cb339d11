/*
 * A response wrapper carrying one HistoryTransactionDetailData. Its data field is package-private,
 * so code in the same package can reach it directly.
 */
package com.rentebex.model.history;

import com.rentebex.model.BaseResponse;

public class TransactionDetailPrintResponse extends BaseResponse {

    HistoryTransactionDetailData data;

    public HistoryTransactionDetailData getData() {
        return data;
    }

    public void setData(HistoryTransactionDetailData data) {
        this.data = data;
    }
}
