/*
 * Holds the two inquiry results read-only; a field the data does not fill keeps its default, a
 * null list or an id of 0.
 */
package com.rentebex.model.inquiry;

import java.util.List;

/**
 * Payload of the inquiry calls: the user's open inquiries, and the id of a newly created one.
 */
public class InquiryData {

    private List<Inquiry> inquiry;
    private int inquiryId;

    public List<Inquiry> getInquiry() {
        return inquiry;
    }

    public int getInquiryId() {
        return inquiryId;
    }
}
