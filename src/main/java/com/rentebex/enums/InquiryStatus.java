/*
 * Plain set of four inquiry status constants that carry no attached values.
 */
package com.rentebex.enums;

public enum InquiryStatus {
    REQUESTED,
    PROCESSED,
    PAID,
    CANCELLED
}
