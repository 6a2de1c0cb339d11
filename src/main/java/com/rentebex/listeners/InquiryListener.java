/*
 * Split outcome callbacks: success passes the InquiryData payload, while error passes the whole
 * InquiryResponse.
 */
package com.rentebex.listeners;

import com.rentebex.model.inquiry.InquiryData;
import com.rentebex.model.inquiry.InquiryResponse;

public interface InquiryListener {
    void onSuccessListener(InquiryData inquiryData);

    void onErrorListener(InquiryResponse inquiryResponse);
}
