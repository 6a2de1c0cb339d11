/*
 * Describes one section of transaction details: a title, boolean layout flags and the
 * TransactionBillInfo rows it contains. writeToParcel and the Parcel constructor handle the six
 * fields in the same order, with the rows sent as a typed list and rebuilt by
 * TransactionBillInfo's CREATOR.
 */
package com.rentebex.model.transaction;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class TransactionInfo implements Parcelable {
    private String title;
    private boolean isExpandable;
    private boolean isFinal;
    private boolean isVertical;/* For Horizontal and vertical details*/
    private ArrayList<TransactionBillInfo> data;
    private boolean showMonthWise;

    /**
     * Reading in a different order from writeToParcel would swap flag values; for instance, the
     * isFinal byte would be taken as isExpandable. Any non-zero byte reads as true.
     */
    protected TransactionInfo(Parcel in) {
        title = in.readString();
        isExpandable = in.readByte() != 0;
        isFinal = in.readByte() != 0;
        isVertical = in.readByte() != 0;
        // createTypedArrayList runs TransactionBillInfo's Parcel constructor for each row, so that
        // class's layout is part of this one. A null list reads back as null.
        data = in.createTypedArrayList(TransactionBillInfo.CREATOR);
        showMonthWise = in.readByte() != 0;
    }

    public String getTitle() {
        return title;
    }

    public boolean isExpandable() {
        return isExpandable;
    }

    public void setExpandable(boolean expandable) {
        this.isExpandable = expandable;
    }

    public boolean isVertical() {
        return isVertical;
    }

    /**
     * Returns the stored list itself, so rows a caller adds or removes change this section and
     * what it later writes to a parcel.
     */
    public ArrayList<TransactionBillInfo> getData() {
        return data;
    }

    public boolean isShowMonthWise() {
        return showMonthWise;
    }

    public void setShowMonthWise(boolean showMonthWise) {
        this.showMonthWise = showMonthWise;
    }

    public boolean isFinal() {
        return isFinal;
    }

    public void setFinal(boolean isFinal) {
        this.isFinal = isFinal;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeByte((byte) (isExpandable ? 1 : 0));
        dest.writeByte((byte) (isFinal ? 1 : 0));
        dest.writeByte((byte) (isVertical ? 1 : 0));
        dest.writeTypedList(data);
        dest.writeByte((byte) (showMonthWise ? 1 : 0));
    }

    public static final Creator<TransactionInfo> CREATOR = new Creator<TransactionInfo>() {
        @Override
        public TransactionInfo createFromParcel(Parcel in) {
            return new TransactionInfo(in);
        }

        @Override
        public TransactionInfo[] newArray(int size) {
            return new TransactionInfo[size];
        }
    };
}
