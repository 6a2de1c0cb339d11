/*
 * Maps status text to a fixed set of transaction states, each matched by a primary name and an
 * alternate name.
 */
package com.rentebex.enums;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.EnumSet;

public enum TransactionStatus {
    SUCCESS("Sukses", "Successful"),
    PENDING("Payment Pending"),
    SOLD_OUT("Sold Out"),
    BLOCKED("Blocked", "Transaction Blocked"),
    PROCESSING("Processing"),
    PROCESSING_TRANSACTION("Processing Transaction"),
    CANCELLED("Cancelled", "Transaksi Dibatalkan");

    private String name;
    private String alternateName;

    /**
     * Statuses with a single name reuse it as the alternate, so both comparisons in the lookup
     * stay non-null.
     */
    TransactionStatus(String name) {
        this.name = name;
        this.alternateName = name;
    }

    TransactionStatus(String name, String alternateName) {
        this.name = name;
        this.alternateName = alternateName;
    }

    /**
     * Returns null for null or empty text. Otherwise it returns the first status whose name or
     * alternate equals the text ignoring case, and any other text maps to CANCELLED. For example,
     * successful gives SUCCESS and an unrecognised string gives CANCELLED.
     */
    public static TransactionStatus getTransactionStatus(String str) {
        if (TextUtils.isEmpty(str)) return null;

        for (TransactionStatus status : new ArrayList<>(EnumSet.allOf(TransactionStatus.class))) {
            if (status.getName().equalsIgnoreCase(str) || status.getAlternateName().equalsIgnoreCase(str)) {
                return status;
            }
        }

        return TransactionStatus.CANCELLED;
    }

    public String getName() {
        return name;
    }

    public String getAlternateName() {
        return alternateName;
    }
}
