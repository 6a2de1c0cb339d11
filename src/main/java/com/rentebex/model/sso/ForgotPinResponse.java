/*
 * Types the forgot PIN reply: BaseResponse carries the shared reply fields, and data holds the
 * empty ForgetPassword payload.
 */
package com.rentebex.model.sso;

import com.rentebex.model.BaseResponse;

/**
 * Response envelope whose payload is a ForgetPassword object.
 */
public class ForgotPinResponse extends BaseResponse {

    private ForgetPassword data;

    public ForgetPassword getData() {
        return data;
    }

    public void setData(ForgetPassword data) {
        this.data = data;
    }
}
