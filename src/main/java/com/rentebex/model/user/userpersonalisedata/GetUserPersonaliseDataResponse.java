/*
 * Wraps the personalise data reply. data holds the personalised products, the update time and the
 * count.
 */
package com.rentebex.model.user.userpersonalisedata;

import com.rentebex.model.BaseResponse;

/**
 * Response of the user personalise data call.
 */
public class GetUserPersonaliseDataResponse extends BaseResponse {

    private UserPersonaliseData data;

    public UserPersonaliseData getData() {
        return data;
    }
}
