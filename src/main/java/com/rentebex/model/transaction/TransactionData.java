/*
 * Groups a transaction's detail sections (a list of TransactionInfo) with its
 * TransactionDetailInfo summary, and parcels both. The list goes through the typed-list calls
 * using TransactionInfo's CREATOR. The summary is written with its class name, so readParcelable
 * can resolve it through the supplied class loader.
 */
package com.rentebex.model.transaction;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class TransactionData implements Parcelable {

    private ArrayList<TransactionInfo> details;
    private TransactionDetailInfo info;

    protected TransactionData(Parcel in) {
        details = in.createTypedArrayList(TransactionInfo.CREATOR);
        info = in.readParcelable(TransactionDetailInfo.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The list is written before the summary and must be read back in that order. A null list
        // is encoded as a count of -1 and reads back as null; a null summary also reads back as
        // null.
        parcel.writeTypedList(details);
        parcel.writeParcelable(info, i);
    }

    public static final Creator<TransactionData> CREATOR = new Creator<TransactionData>() {
        @Override
        public TransactionData createFromParcel(Parcel in) {
            return new TransactionData(in);
        }

        @Override
        public TransactionData[] newArray(int size) {
            return new TransactionData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public ArrayList<TransactionInfo> getDetails() {
        return details;
    }

    public void setDetails(ArrayList<TransactionInfo> details) {
        this.details = details;
    }

    public TransactionDetailInfo getInfo() {
        return info;
    }

    public void setInfo(TransactionDetailInfo info) {
        this.info = info;
    }
}
