/*
 * A response on the shared base whose data is a User, read-only through getData.
 */
package com.rentebex.model.sso;

import com.rentebex.model.BaseResponse;
import com.rentebex.model.User;

public class ResendVerificationEmailResponse extends BaseResponse {
    private User data;

    public User getData() {
        return data;
    }
}
