/*
 * Types the reply to storing a transaction's shipping details. The nested Data exposes the inquiry
 * id that the payment step uses next.
 */
package com.rentebex.model.transaction.storetransactioninfo;

import com.rentebex.model.BaseResponse;

/**
 * Response of storing a transaction's shipping details; data holds the inquiry id to pay.
 */
public class StoreTransactionInfoResponse extends BaseResponse {

    private Data data;

    public Data getData() {
        return data;
    }

    /**
     * The inquiry created for the stored transaction.
     */
    public static class Data {

        /**
         * A primitive, so a reply without the id reads as 0.
         */
        private int inquiryId;

        public int getInquiryId() {
            return inquiryId;
        }
    }
}
