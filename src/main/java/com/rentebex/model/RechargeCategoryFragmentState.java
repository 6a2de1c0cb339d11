/*
 * Mutable holder for the recharge category screen's current selections: the category, the inquiry,
 * the chosen product bill, the account number and its hint, the selected product id, and the
 * Biller data. It has no constructor arguments and no validation, so every field starts null until
 * its setter is called, and each getter returns exactly what was last set.
 */
package com.rentebex.model;

import com.rentebex.enums.RechargeCategory;
import com.rentebex.model.inquiry.Inquiry;
import com.rentebex.model.products.ProductBill;
import com.rentebex.model.rechargedata.Biller;

public class RechargeCategoryFragmentState {

    private RechargeCategory rechargeCategory;
    private Inquiry inquiry;
    private ProductBill productBill;
    private String accountNumber;
    private String selectedPId;
    private String hintAccountNumber;
    /**
     * Typed as Biller in the field and in both accessors, despite the rechargeData name.
     */
    private Biller rechargeData;


    public RechargeCategory getRechargeCategory() {
        return rechargeCategory;
    }

    public void setRechargeCategory(RechargeCategory rechargeCategory) {
        this.rechargeCategory = rechargeCategory;
    }

    public Inquiry getInquiry() {
        return inquiry;
    }

    public void setInquiry(Inquiry inquiry) {
        this.inquiry = inquiry;
    }

    public ProductBill getProductBill() {
        return productBill;
    }

    public void setProductBill(ProductBill productBill) {
        this.productBill = productBill;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    public String getSelectedPId() {
        return selectedPId;
    }

    public void setSelectedPId(String selectedPId) {
        this.selectedPId = selectedPId;
    }

    public String getHintAccountNumber() {
        return hintAccountNumber;
    }

    public void setHintAccountNumber(String hintAccountNumber) {
        this.hintAccountNumber = hintAccountNumber;
    }

    public Biller getRechargeData() {
        return rechargeData;
    }

    public void setRechargeData(Biller rechargeData) {
        this.rechargeData = rechargeData;
    }
}
