/*
 * Wraps a TransactionData payload inside the shared BaseResponse envelope and makes it Parcelable.
 * Only the data field is written and read here; the nested layout is left to TransactionData's own
 * parcel code.
 */
package com.rentebex.model.transaction;

import android.os.Parcel;
import android.os.Parcelable;

import com.rentebex.model.BaseResponse;

public class TransactionDetailResponse extends BaseResponse implements Parcelable {

    private TransactionData data;

    /**
     * writeParcelable records TransactionData's class name, which this class loader resolves. A
     * null data field comes back as null.
     */
    protected TransactionDetailResponse(Parcel in) {
        data = in.readParcelable(TransactionData.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeParcelable(data, i);
    }

    public static final Creator<TransactionDetailResponse> CREATOR = new Creator<TransactionDetailResponse>() {
        @Override
        public TransactionDetailResponse createFromParcel(Parcel in) {
            return new TransactionDetailResponse(in);
        }

        @Override
        public TransactionDetailResponse[] newArray(int size) {
            return new TransactionDetailResponse[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public TransactionData getData() {
        return data;
    }

    public void setData(TransactionData data) {
        this.data = data;
    }
}
