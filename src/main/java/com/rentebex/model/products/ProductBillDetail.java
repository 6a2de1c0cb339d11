/*
 * Groups the customer, product and bill detail sections of a bill with a hasDetails flag. It only
 * exposes getters, so all four values stay at their defaults unless filled in from outside its
 * methods.
 */
package com.rentebex.model.products;

public class ProductBillDetail {

    private boolean hasDetails;
    private ProductBillDetailData customerDetail;
    private ProductBillDetailData productDetail;
    private ProductBillDetailData billDetail;

    public ProductBillDetailData getCustomerDetail() {
        return customerDetail;
    }

    public ProductBillDetailData getProductDetail() {
        return productDetail;
    }

    public ProductBillDetailData getBillDetail() {
        return billDetail;
    }

    public boolean isHasDetail() {
        return hasDetails;
    }
}
