/*
 * Wraps referral instruction data in the shared base response, with a getter and no setter.
 */
package com.rentebex.model.referral.refferalinstruction;

import com.rentebex.model.BaseResponse;

public class ReferralInstructionResponse extends BaseResponse {

    ReferralInstructionData data;

    public ReferralInstructionData getData() {
        return data;
    }
}
