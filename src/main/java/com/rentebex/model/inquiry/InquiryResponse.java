/*
 * Adds the inquiry payload to the base response.
 */
package com.rentebex.model.inquiry;

import com.rentebex.model.BaseResponse;

/**
 * Response of the inquiry create, fetch and cancel calls.
 */
public class InquiryResponse extends BaseResponse {

    private InquiryData data;

    /**
     * Forwards to the inherited isSuccess, offering the same flag under a get-prefixed name.
     */
    public boolean getSuccess() {
        return isSuccess();
    }

    public InquiryData getData() {
        return data;
    }
}
