/*
 * Describes a requested transaction by order number, amount and category name, all kept as
 * strings. Values come only from the three-argument constructor, because the class has no setters.
 */
package com.rentebex.model.topup;

public class RequestedTransactionInfo {
    private String orderNumber;
    private String amount;
    private String categoryName;

    public String getCategoryName() {
        return categoryName;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public String getAmount() {
        return amount;
    }

    /**
     * Leaves all three fields null.
     */
    public RequestedTransactionInfo() {

    }

    public RequestedTransactionInfo(String orderNumber, String amount, String categoryName) {
        this.orderNumber = orderNumber;
        this.amount = amount;
        this.categoryName = categoryName;
    }
}
