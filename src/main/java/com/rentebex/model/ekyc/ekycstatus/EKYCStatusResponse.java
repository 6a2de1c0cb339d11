/*
 * Wraps an EKYCStatus in the base response. The field is named data, but its accessors are
 * getEkycStatus and setEkycStatus.
 */
package com.rentebex.model.ekyc.ekycstatus;

import com.rentebex.model.BaseResponse;

public class EKYCStatusResponse extends BaseResponse {
    private EKYCStatus data;

    public EKYCStatus getEkycStatus() {
        return data;
    }

    public void setEkycStatus(EKYCStatus data) {
        this.data = data;
    }
}
