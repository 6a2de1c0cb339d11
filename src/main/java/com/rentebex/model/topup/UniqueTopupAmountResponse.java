/*
 * A response holding one long top-up amount in a nested data object. That object starts as a new
 * instance, so getData is non-null from the start.
 */
package com.rentebex.model.topup;

import com.rentebex.model.BaseResponse;

public class UniqueTopupAmountResponse extends BaseResponse {
    private UniqueTopupAmountData data = new UniqueTopupAmountData();

    public UniqueTopupAmountData getData() {
        return data;
    }

    /**
     * This is an inner, non-static class, so each instance is tied to an enclosing response
     * object.
     */
    public class UniqueTopupAmountData {
        long amount;

        public long getAmount() {
            return amount;
        }

        public void setAmount(long amount) {
            this.amount = amount;
        }
    }
}
