/*
 * Wraps the token check reply. data uses the same DataResponse type as VerifyAccountResponse, so
 * both can be read the same way.
 */
package com.rentebex.model.sso;

import com.rentebex.model.BaseResponse;

/**
 * Response of the social login access token check: the account status behind the token.
 */
public class VerifyAccessTokenResponse extends BaseResponse {

    private DataResponse data;

    public DataResponse getData() {
        return data;
    }
}
