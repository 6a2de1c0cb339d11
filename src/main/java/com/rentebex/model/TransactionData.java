/*
 * Bundles what a finished recharge needs in one place: its category, the server's
 * RechargeResponse, price and contact fields, and optional biller, bill and property context.
 * There is no logic; callers assign the public fields directly and read them back through getters,
 * while the private fields go through setters.
 */
package com.rentebex.model;

import com.rentebex.enums.RechargeCategory;
import com.rentebex.model.firebase.property.PropertyHistory;
import com.rentebex.model.products.ProductBill;
import com.rentebex.model.rechargedata.Biller;

public class TransactionData {
    /**
     * The public fields have getters but no setters, so callers write them directly and nothing
     * checks them for null.
     */
    public RechargeCategory rechargeCategory;
    /**
     * Read through shouldSaveNumber(), which drops the usual is or get prefix.
     */
    public boolean shouldSaveNumber;
    public RechargeResponse rechargeResponse;
    /**
     * Kept as a String here, while RechargeResponse carries its own rentebexPrice as a long. The two
     * are separate values and are not converted into each other.
     */
    public String rentebexPrice;
    public String productName;
    public String userPhone;
    public String productEmail;
    public String categoryName;
    public Biller network;
    /**
     * These private fields start null and stay null until their setters run, so readers must
     * handle null.
     */
    private String source;
    private String billName;
    private PropertyHistory propertyHistory;
    private ProductBill productBill;
    
    public String getSource() {
        return source;
    }
    
    public void setSource(String source) {
        this.source = source;
    }
    
    public String getBillName() {
        return billName;
    }
    
    public void setBillName(String billName) {
        this.billName = billName;
    }
    
    public PropertyHistory getPropertyHistory() {
        return propertyHistory;
    }
    
    public void setPropertyHistory(PropertyHistory propertyHistory) {
        this.propertyHistory = propertyHistory;
    }
    
    public ProductBill getProductBill() {
        return productBill;
    }
    
    public void setProductBill(ProductBill productBill) {
        this.productBill = productBill;
    }
    
    public RechargeCategory getRechargeCategory() {
        return rechargeCategory;
    }
    
    public boolean shouldSaveNumber() {
        return shouldSaveNumber;
    }
    
    /**
     * Returns the same RechargeResponse object that was assigned, so changes made through it are
     * seen by every holder of this TransactionData.
     */
    public RechargeResponse getRechargeResponse() {
        return rechargeResponse;
    }
    
    public String getRentebexPrice() {
        return rentebexPrice;
    }
    
    public String getProductName() {
        return productName;
    }
    
    public String getUserPhone() {
        return userPhone;
    }
    
    public String getCategoryName() {
        return categoryName;
    }
    
    public Biller getNetwork() {
        return network;
    }
    
    public String getProductEmail() {
        return productEmail;
    }
}
