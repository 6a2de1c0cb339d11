/*
 * Holds the result of a recharge or payment request as read from JSON through Gson, and passes it
 * between Android components as a Parcelable. Gson fills the fields by name, and two public fields
 * are mapped from JSON keys that contain spaces. The Parcel constructor and writeToParcel are a
 * matched pair: they must handle the same fields in the same order with the same types, or every
 * field after a mismatch is read from the wrong bytes. Most other members are plain getters and
 * setters, and getTransactionId is the one that derives its value.
 */
package com.rentebex.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.rentebex.utils.AyoUtils;
import com.google.gson.annotations.SerializedName;

public class RechargeResponse implements Parcelable {
    /**
     * Gson fills this from the JSON key "Transaction Id", space included, so renaming the Java
     * field leaves the mapping intact; getTransactionId does not read this field.
     */
    @SerializedName("Transaction Id")
    public int transactionId;
    public String token;
    public String orderNumber;
    public String success;
    public String error;
    /**
     * No setter exists for this field, so within this class it is set only by Gson or by the
     * Parcel constructor.
     */
    private int statusCode;
    @SerializedName("Product Name")
    public String productName;
    private String transactionStatus;
    private String walletAmount;
    private String redirectURL;
    private long walletBalance;
    private long appliedWallet;
    private long splitAmount;
    private String alfaPayCode;
    private boolean hasDetailView;
    private String paymentCode;
    private long discountedAmount;
    private long roundoffAmount;
    private long rentebexPrice;
    private int transactionExpiryTime;
    private String createdAt;
    private String serialNumber;
    private String idpel;
    private String categoryCode;
    private String billerId;

    /**
     * Reads the fields back in the exact order writeToParcel writes them, starting with the int
     * transactionId, then product name, order number and so on; adding a field needs a matching
     * read and write at the same position in both methods.
     */
    public RechargeResponse(Parcel in) {
        transactionId = in.readInt();
        productName = in.readString();
        orderNumber = in.readString();
        token = in.readString();
        success = in.readString();
        error = in.readString();
        statusCode = in.readInt();
        transactionStatus = in.readString();
        walletAmount = in.readString();
        redirectURL = in.readString();
        walletBalance = in.readLong();
        appliedWallet = in.readLong();
        splitAmount = in.readLong();
        alfaPayCode = in.readString();
        // The flag travels as one byte, and any non-zero byte reads as true, which matches the 1
        // or 0 written by writeToParcel.
        hasDetailView = in.readByte() != 0;
        paymentCode = in.readString();
        discountedAmount = in.readLong();
        roundoffAmount = in.readLong();
        rentebexPrice = in.readLong();
        transactionExpiryTime = in.readInt();
        createdAt = in.readString();
        serialNumber = in.readString();
        idpel = in.readString();
        categoryCode = in.readString();
        billerId = in.readString();
    }
    
    /**
     * Leaves every field at its Java default (0, null or false) for Gson, or for callers that fill
     * it through setters.
     */
    public RechargeResponse() {
    }
    
    public String getPaymentCode() {
        return paymentCode;
    }
    
    public long getAppliedWallet() {
        return appliedWallet;
    }
    
    public void setAppliedWallet(long appliedWallet) {
        this.appliedWallet = appliedWallet;
    }
    
    public long getSplitAmount() {
        return splitAmount;
    }
    
    public void setSplitAmount(long splitAmount) {
        this.splitAmount = splitAmount;
    }
    
    public String getTransactionStatus() {
        return transactionStatus;
    }
    
    public void setTransactionStatus(String transactionStatus) {
        this.transactionStatus = transactionStatus;
    }
    
    public String getRedirectURL() {
        return redirectURL;
    }
    
    /**
     * Returns orderNumber passed through AyoUtils.stripNonDigits, not the int transactionId field,
     * so the two can hold different values for the same response.
     */
    public String getTransactionId() {
        return AyoUtils.stripNonDigits(orderNumber);
    }
    
    public String getProductName() {
        return productName;
    }
    
    public String getOrderNumber() {
        return orderNumber;
    }
    
    public void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
    }
    
    public String getToken() {
        return token;
    }
    
    public void setToken(String token) {
        this.token = token;
    }
    
    public String getWalletAmount() {
        return walletAmount;
    }
    
    public void setWalletAmount(String walletAmount) {
        this.walletAmount = walletAmount;
    }

    public String getSuccess() {
        return success;
    }

    public String getError() {
        return error;
    }

    public int getStatusCode() {
        return statusCode;
    }
    
    public long getWalletBalance() {
        return walletBalance;
    }
    
    public void setWalletBalance(long walletBalance) {
        this.walletBalance = walletBalance;
    }
    
    /**
     * Android uses this to rebuild instances from a Parcel; newArray returns an array whose slots
     * are all null.
     */
    public static final Creator<RechargeResponse> CREATOR = new Creator<RechargeResponse>() {
        @Override
        public RechargeResponse createFromParcel(Parcel in) {
            return new RechargeResponse(in);
        }
        
        @Override
        public RechargeResponse[] newArray(int size) {
            return new RechargeResponse[size];
        }
    };
    
    public String getAlfaPayCode() {
        return alfaPayCode;
    }
    
    public void setAlfaPayCode(String alfaPayCode) {
        this.alfaPayCode = alfaPayCode;
    }
    
    /**
     * This getter and its setter, setHasDetail, use different names for the same hasDetailView
     * field.
     */
    public boolean hasDetailView() {
        return hasDetailView;
    }
    
    public void setHasDetail(boolean hasDetail) {
        this.hasDetailView = hasDetail;
    }
    
    public long getDiscountedAmount() {
        return discountedAmount;
    }
    
    public long getRoundoffAmount() {
        return roundoffAmount;
    }
    
    public long getRentebexPrice() {
        return rentebexPrice;
    }
    
    public int getTransactionExpiryTime() {
        return transactionExpiryTime;
    }
    
    public void setTransactionExpiryTime(int transactionExpiryTime) {
        this.transactionExpiryTime = transactionExpiryTime;
    }
    
    public String getCreatedAt() {
        return createdAt;
    }
    
    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }
    
    public String getSerialNumber() {
        return serialNumber;
    }
    
    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }
    
    public String getIdpel() {
        return idpel;
    }
    
    public void setIdpel(String idpel) {
        this.idpel = idpel;
    }
    
    public String getCategoryCode() {
        return categoryCode;
    }
    
    public void setCategoryCode(String categoryCode) {
        this.categoryCode = categoryCode;
    }
    
    public String getBillerId() {
        return billerId;
    }
    
    public void setBillerId(String billerId) {
        this.billerId = billerId;
    }
    
    /**
     * The write order here is the contract that the Parcel constructor relies on; the flags
     * argument is not used.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(transactionId);
        dest.writeString(productName);
        dest.writeString(orderNumber);
        dest.writeString(token);
        dest.writeString(success);
        dest.writeString(error);
        dest.writeInt(statusCode);
        dest.writeString(transactionStatus);
        dest.writeString(walletAmount);
        dest.writeString(redirectURL);
        dest.writeLong(walletBalance);
        dest.writeLong(appliedWallet);
        dest.writeLong(splitAmount);
        dest.writeString(alfaPayCode);
        // Written as 1 for true and 0 for false.
        dest.writeByte((byte) (hasDetailView ? 1 : 0));
        dest.writeString(paymentCode);
        dest.writeLong(discountedAmount);
        dest.writeLong(roundoffAmount);
        dest.writeLong(rentebexPrice);
        dest.writeInt(transactionExpiryTime);
        dest.writeString(createdAt);
        dest.writeString(serialNumber);
        dest.writeString(idpel);
        dest.writeString(categoryCode);
        dest.writeString(billerId);
    }
    
    /**
     * Zero declares that the written contents hold no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }
}
