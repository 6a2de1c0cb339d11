/*
 * Describes one category a recharge number was recharged under: a biller id, a category code and a
 * my-number flag. Firebase can store it and skips unknown fields when reading. It also passes
 * between Android components as a Parcelable, which writes and reads its three fields in one fixed
 * order.
 */
package com.rentebex.model.firebase.rechargenumberhistory;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.firebase.database.IgnoreExtraProperties;

/** Class to declare structure of recharge category to be saved under each recharge number in recharge number history record
 *
 */
@IgnoreExtraProperties
public class RechargeCategory implements Parcelable {

    private String billerId, categoryCode;
    private boolean isMyNumber;

    public RechargeCategory(String billerId, String categoryCode, boolean isMyNumber) {
        this.billerId = billerId;
        this.categoryCode = categoryCode;
        this.isMyNumber = isMyNumber;
    }

    /**
     * Fields are read in the same order writeToParcel writes them, and changing one side without
     * the other would swap billerId and categoryCode.
     */
    protected RechargeCategory(Parcel in) {
        billerId = in.readString();
        categoryCode = in.readString();
        // The flag travels as one byte, 1 for true and 0 for false, and any non-zero byte reads
        // back as true.
        isMyNumber = in.readByte() != 0;
    }

    /**
     * The empty constructor lets Firebase create the object before it fills the fields.
     */
    protected RechargeCategory() {
    }

    public static final Creator<RechargeCategory> CREATOR = new Creator<RechargeCategory>() {
        @Override
        public RechargeCategory createFromParcel(Parcel in) {
            return new RechargeCategory(in);
        }

        @Override
        public RechargeCategory[] newArray(int size) {
            return new RechargeCategory[size];
        }
    };

    public String getBillerId() {
        return billerId;
    }

    public void setBillerId(String billerId) {
        this.billerId = billerId;
    }

    public String getCategoryCode() {
        return categoryCode;
    }

    public void setCategoryCode(String categoryCode) {
        this.categoryCode = categoryCode;
    }

    public boolean isMyNumber() {
        return isMyNumber;
    }

    public void setMyNumber(boolean myNumber) {
        isMyNumber = myNumber;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(billerId);
        parcel.writeString(categoryCode);
        parcel.writeByte((byte) (isMyNumber ? 1 : 0));
    }
}
