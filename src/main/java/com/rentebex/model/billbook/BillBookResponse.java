/*
 * Wraps a BillBookData payload in the shared base response type and exposes it through a getter
 * and setter.
 */
package com.rentebex.model.billbook;

import com.rentebex.model.BaseResponse;

public class BillBookResponse extends BaseResponse {

    private BillBookData data;

    public BillBookData getData() {
        return data;
    }

    public void setData(BillBookData data) {
        this.data = data;
    }
}
