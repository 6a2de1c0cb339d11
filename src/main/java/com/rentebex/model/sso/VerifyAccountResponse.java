/*
 * Wraps the verify account reply. BaseResponse holds the shared fields and data holds the
 * DataResponse status, which stays null when the reply omits it.
 */
package com.rentebex.model.sso;

import com.rentebex.model.BaseResponse;

/**
 * Response of the verify account call: the account status of the phone number.
 */
public class VerifyAccountResponse extends BaseResponse {

    private DataResponse data;

    public DataResponse getData() {
        return data;
    }
}
