/*
 * Wraps a pending-transaction payload inside the shared BaseResponse envelope. The payload sits in
 * the data field, and its accessors use a longer name. The inner class has getters only, so its
 * values can only be set by a reflection-based mapper such as Gson, whose SerializedName
 * annotations rename two of its keys.
 */
package com.rentebex.model.transaction;

import com.rentebex.model.BaseResponse;
import com.google.gson.annotations.SerializedName;

public class PendingTransactionResponse extends BaseResponse {

    private PendingTransactionData data;

    public PendingTransactionData getPendingTransactionData() {
        return data;
    }

    public void setPendingTransactionData(PendingTransactionData data) {
        this.data = data;
    }

    public class PendingTransactionData {
        private String status;
        /**
         * Filled from the JSON key rentebex_Price rather than the field name. When the key is
         * absent, the long keeps its default of 0.
         */
        @SerializedName("rentebex_Price")
        private long rentebexPrice;
        private String orderNo;
        @SerializedName("product_name")
        private String productName;
        private String createdAt;
        private String title;
        private String desc;
        private boolean goToDetails;

        public String getStatus() {
            return status;
        }

        public long getRentebexPrice() {
            return rentebexPrice;
        }

        public String getOrderNo() {
            return orderNo;
        }

        public String getProductName() {
            return productName;
        }

        public String getCreatedAt() {
            return createdAt;
        }

        public String getTitle() {
            return title;
        }

        public String getDesc() {
            return desc;
        }

        public boolean isGoToDetails() {
            return goToDetails;
        }
    }
}
