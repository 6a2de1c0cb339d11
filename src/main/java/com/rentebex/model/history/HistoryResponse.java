/*
 * A response wrapper whose data field holds a HistoryData page, which setData can replace or
 * clear.
 */
package com.rentebex.model.history;

import com.rentebex.model.BaseResponse;

public class HistoryResponse extends BaseResponse {

    private HistoryData data;

    public HistoryData getData() {
        return data;
    }

    public void setData(HistoryData data) {
        this.data = data;
    }
}
