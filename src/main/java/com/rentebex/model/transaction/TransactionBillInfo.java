/*
 * Describes one row of a transaction bill: a key/value pair, boolean flags named for display
 * choices, an optional logo, colour, dates and a list of BillExtraData. Rows come from three
 * sources: JSON mapping (where two fields take renamed keys), the two-argument constructor for
 * rows built in code, or a Parcel. writeToParcel and the Parcel constructor walk the same
 * seventeen fields in the same order, mixing strings, single-byte booleans and the extra-data
 * list.
 */
package com.rentebex.model.transaction;

import android.os.Parcel;
import android.os.Parcelable;

import com.rentebex.model.products.BillExtraData;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class TransactionBillInfo implements Parcelable {
    private boolean isOption;
    private boolean isBold;
    private boolean isAmount;
    private boolean isTimer;
    private boolean hasSeparator;
    private boolean isManualAdvice;

    private String key;
    private String value;
    private String logoUrl;
    private String colorCode;
    private String createdAt;
    private String secondaryKey;
    private String valueType;
    private String startDate;
    private ArrayList<BillExtraData> extraData;

    /**
     * Gson fills this from the JSON key isCopy instead of the field name.
     */
    @SerializedName("isCopy")
    private boolean isTextCopiable;

    /**
     * Filled from the JSON key isIDR; the field name differs in case, so the plain name would not
     * match that key.
     */
    @SerializedName("isIDR")
    private boolean isIdr;


    /**
     * Each read takes the slot written at the same position in writeToParcel. Adding or moving a
     * field on only one side shifts every later read; for example, the isBold byte would then be
     * taken as the copyable flag.
     */
    protected TransactionBillInfo(Parcel in) {
        key = in.readString();
        value = in.readString();
        logoUrl = in.readString();
        colorCode = in.readString();
        isTextCopiable = in.readByte() != 0;
        isBold = in.readByte() != 0;
        isAmount = in.readByte() != 0;
        isTimer = in.readByte() != 0;
        createdAt = in.readString();
        secondaryKey = in.readString();
        valueType = in.readString();
        hasSeparator = in.readByte() != 0;
        isOption = in.readByte() != 0;
        isIdr = in.readByte() != 0;
        startDate = in.readString();
        // The BillExtraData class loader lets the list elements be recreated. A null list written
        // by writeList comes back as null.
        extraData = in.readArrayList(BillExtraData.class.getClassLoader());
        isManualAdvice = in.readByte() != 0;
    }

    /**
     * Builds a row from a key and value only: every flag starts false, and every other reference
     * field, extraData included, starts null.
     */
    public TransactionBillInfo(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public boolean isManualAdvice() {
        return isManualAdvice;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public boolean isTextCopiable() {
        return isTextCopiable;
    }

    public String getColorCode() {
        return colorCode;
    }

    public boolean isBold() {
        return isBold;
    }

    public void setBold(boolean isBold) {
        this.isBold = isBold;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public boolean isAmount() {
        return isAmount;
    }

    public void setAmount(boolean amount) {
        isAmount = amount;
    }

    public String getSecondaryKey() {
        return secondaryKey;
    }

    public String getValueType() {
        return valueType;
    }

    public boolean isHasSeparator() {
        return hasSeparator;
    }

    public boolean isOption() {
        return isOption;
    }

    public boolean isIdr() {
        return isIdr;
    }

    public String getStartDate() {
        return startDate;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(key);
        dest.writeString(value);
        dest.writeString(logoUrl);
        dest.writeString(colorCode);
        dest.writeByte((byte) (isTextCopiable ? 1 : 0));
        dest.writeByte((byte) (isBold ? 1 : 0));
        dest.writeByte((byte) (isAmount ? 1 : 0));
        dest.writeByte((byte) (isTimer ? 1 : 0));
        dest.writeString(createdAt);
        dest.writeString(secondaryKey);
        dest.writeString(valueType);
        dest.writeByte((byte) (hasSeparator ? 1 : 0));
        dest.writeByte((byte) (isOption ? 1 : 0));
        dest.writeByte((byte) (isIdr ? 1 : 0));
        dest.writeString(startDate);
        // writeList writes each element through Parcel.writeValue with a type tag, so the
        // BillExtraData elements must be a type that call accepts, such as a Parcelable.
        dest.writeList(extraData);
        dest.writeByte((byte) (isManualAdvice ? 1 : 0));
    }

    public static final Creator<TransactionBillInfo> CREATOR = new Creator<TransactionBillInfo>() {
        @Override
        public TransactionBillInfo createFromParcel(Parcel in) {
            return new TransactionBillInfo(in);
        }

        @Override
        public TransactionBillInfo[] newArray(int size) {
            return new TransactionBillInfo[size];
        }
    };
}
