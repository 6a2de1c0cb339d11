/*
 * Recharge history entry mapped by Gson that can also be sent through a Parcel. Most public String
 * fields take their JSON keys from SerializedName, while the bank-transfer details and the
 * expanded flag are private and reached through accessors. The recharge category is resolved
 * lazily from categoryName and billerId and then cached. Instances order by createdAt in reverse,
 * so sorting puts later entries first.
 */
package com.rentebex.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.rentebex.controller.biller.RechargeDataHelper;
import com.rentebex.enums.RechargeCategory;
import com.rentebex.utils.TimeUtils;
import com.google.gson.annotations.SerializedName;

/**
 * POJO class representing a recharge history item.
 *
 */
public class History implements Parcelable, Comparable<History> {

    /**
     * The JSON keys contain spaces and punctuation, so SerializedName maps each of them onto a
     * Java identifier.
     */
    @SerializedName("Transaction Token")
    public String token;

    @SerializedName("Recharge Name")
    public String rechargeName;

    @SerializedName("Extra Costs")
    public String extraCost;

    @SerializedName("Transaction Value")
    public String transactionValue;

    @SerializedName("Order No.")
    public String orderNumber;

    @SerializedName("Status")
    public String status;

    @SerializedName("Created At")
    public String createdAt;

    @SerializedName("Product Name")
    public String productName;

    @SerializedName("Recharge number")
    public String phone;

    @SerializedName("Operator Logo")
    public String operatorLogo;

    @SerializedName("Operator Name")
    public String operatorName;

    @SerializedName("Rentebex Price")
    public String rentebexPrice;

    @SerializedName("Api Price")
    public String apiPrice;

    @SerializedName("Denominasi Price")
    public String denominasiPrice;

    @SerializedName("Category Name")
    public String categoryName;

    @SerializedName("p_id")
    public String productId;

    @SerializedName("billerId")
    public String billerId;

    /**
     * This is the only annotated private field; the bank fields below have no SerializedName.
     */
    @SerializedName("isATM")
    private boolean isAtm;

    /**
     * Expansion state of the bank details view, carried through the Parcel together with the data
     * fields.
     */
    private boolean isBankDetailsViewExpanded;

    private String toBankName;

    private String toBankAccountNumber;

    private String toBankLogo;

    /**
     * Unannotated public field; in the Parcel it is written after categoryName rather than in
     * declaration order.
     */
    public String header;

    /**
     * Cache for getRechargeCategory; it is not written to the Parcel, so an unparcelled copy
     * resolves it again on its first call.
     */
    private RechargeCategory rechargeCategory;

    public History() {
    }

    public boolean isAtm() {
        return isAtm;
    }

    public void setAtm(boolean atm) {
        isAtm = atm;
    }

    public String getToBankName() {
        return toBankName;
    }

    public void setToBankName(String toBankName) {
        this.toBankName = toBankName;
    }

    public String getToBankAccountNumber() {
        return toBankAccountNumber;
    }

    public void setToBankAccountNumber(String toBankAccountNumber) {
        this.toBankAccountNumber = toBankAccountNumber;
    }

    public String getToBankLogo() {
        return toBankLogo;
    }

    public void setToBankLogo(String toBankLogo) {
        this.toBankLogo = toBankLogo;
    }

    public boolean isBankDetailsViewExpanded() {
        return isBankDetailsViewExpanded;
    }

    public void setBankDetailsViewExpanded(boolean bankDetailsViewExpanded) {
        isBankDetailsViewExpanded = bankDetailsViewExpanded;
    }

    public RechargeCategory getRechargeCategory() {
        // Returns the cached value once it is set; a null lookup result is never cached, so the
        // helper is queried again on the next call.
        if (rechargeCategory != null)
            return rechargeCategory;
        // Resolves the category through the RechargeDataHelper singleton, keyed by the server
        // category name and billerId, and stores the result for later calls.
        rechargeCategory = RechargeDataHelper.getInstance().getRechargeCategoryByServerNameAndBiller(categoryName, billerId);
        return rechargeCategory;
    }

    /**
     * Reads values in the same order writeToParcel writes them: eighteen strings (header after
     * categoryName, then productId and billerId), two flag bytes, then three bank strings.
     * Reordering either side shifts every later field.
     */
    protected History(Parcel in) {
        token = in.readString();
        rechargeName = in.readString();
        extraCost = in.readString();
        transactionValue = in.readString();
        orderNumber = in.readString();
        status = in.readString();
        createdAt = in.readString();
        productName = in.readString();
        phone = in.readString();
        operatorLogo = in.readString();
        operatorName = in.readString();
        rentebexPrice = in.readString();
        apiPrice = in.readString();
        denominasiPrice = in.readString();
        categoryName = in.readString();
        header = in.readString();
        productId = in.readString();
        billerId = in.readString();
        // Flags travel as bytes, and any non-zero byte reads back as true.
        isAtm = in.readByte() != 0;
        isBankDetailsViewExpanded = in.readByte() != 0;
        toBankName = in.readString();
        toBankAccountNumber = in.readString();
        toBankLogo = in.readString();
    }

    public static final Creator<History> CREATOR = new Creator<History>() {
        @Override
        public History createFromParcel(Parcel in) {
            return new History(in);
        }

        @Override
        public History[] newArray(int size) {
            return new History[size];
        }
    };

    /**
     * Compares the other item's parsed createdAt against this one's, which reverses the natural
     * order. Example: if this entry was created later than o, the result is negative and this
     * entry sorts first. Both values are parsed again on every comparison.
     */
    @Override
    public int compareTo(History o) {
        String firstDate = o.createdAt;
        String secondDate = createdAt;
        return TimeUtils.parseDateTime(firstDate).compareTo(TimeUtils.parseDateTime(secondDate));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must mirror the Parcel constructor; rechargeCategory is skipped and
     * recomputed lazily after unparcelling.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(token);
        dest.writeString(rechargeName);
        dest.writeString(extraCost);
        dest.writeString(transactionValue);
        dest.writeString(orderNumber);
        dest.writeString(status);
        dest.writeString(createdAt);
        dest.writeString(productName);
        dest.writeString(phone);
        dest.writeString(operatorLogo);
        dest.writeString(operatorName);
        dest.writeString(rentebexPrice);
        dest.writeString(apiPrice);
        dest.writeString(denominasiPrice);
        dest.writeString(categoryName);
        dest.writeString(header);
        dest.writeString(productId);
        dest.writeString(billerId);
        dest.writeByte((byte) (isAtm ? 1 : 0));
        dest.writeByte((byte) (isBankDetailsViewExpanded ? 1 : 0));
        dest.writeString(toBankName);
        dest.writeString(toBankAccountNumber);
        dest.writeString(toBankLogo);
    }
}
