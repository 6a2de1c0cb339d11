/*
 * Read-only holder for a success text, a message and the ProductBill they go with. It only exposes
 * getters.
 */
package com.rentebex.model.products;

public class PropertyPrivateData {

    private String success;
    private String message;
    private ProductBill productData;

    public String getSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public ProductBill getProductData() {
        return productData;
    }
}
