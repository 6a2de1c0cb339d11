/*
 * Wraps referral-usage data in the shared base response, read and replaced through getData and
 * setData.
 */
package com.rentebex.model.referral;

import com.rentebex.model.BaseResponse;

public class ReferralUsedResponse extends BaseResponse {

    ReferralUsedData data;

    public ReferralUsedData getData() {
        return data;
    }

    public void setData(ReferralUsedData data) {
        this.data = data;
    }
}
