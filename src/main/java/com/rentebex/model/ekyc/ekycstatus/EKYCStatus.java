/*
 * Holds an eKYC status string and a list of per-document statuses. The five DOCUMENT_STATUS_
 * constants name the expected values, but setStatus stores any string, null included, without
 * checking.
 */
package com.rentebex.model.ekyc.ekycstatus;

import java.util.ArrayList;

public class EKYCStatus {
    public static final String DOCUMENT_STATUS_PENDING = "pending";
    public static final String DOCUMENT_STATUS_INPROGRESS = "inprogress";
    public static final String DOCUMENT_STATUS_APPROVED = "approved";
    public static final String DOCUMENT_STATUS_REJECTED = "rejected";
    public static final String DOCUMENT_STATUS_SUBMITTED = "submitted";
    private String status;
    /**
     * Starts as an empty list, so getDocumentStatus returns non-null until setDocumentStatus is
     * given null. The getter hands out this same list, not a copy.
     */
    private ArrayList<DocumentStatus> documentStatus = new ArrayList<>();

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public ArrayList<DocumentStatus> getDocumentStatus() {
        return documentStatus;
    }

    public void setDocumentStatus(ArrayList<DocumentStatus> documentStatus) {
        this.documentStatus = documentStatus;
    }
}
