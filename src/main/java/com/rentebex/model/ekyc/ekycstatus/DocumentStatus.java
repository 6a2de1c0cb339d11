/*
 * Plain mutable holder with a getter and setter for each field.
 */
package com.rentebex.model.ekyc.ekycstatus;

/**
 * Status of one eKYC document (index 0 is the ID card, index 1 the selfie), with the id of the
 * eKYC submission it belongs to. status is one of the EKYCStatus.DOCUMENT_STATUS_* values.
 */
public class DocumentStatus {
    private String status;
    /**
     * Defaults to 0 until set. Its accessors are named geteKYCId and seteKYCId.
     */
    private int eKYCId;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int geteKYCId() {
        return eKYCId;
    }

    public void seteKYCId(int eKYCId) {
        this.eKYCId = eKYCId;
    }
}
