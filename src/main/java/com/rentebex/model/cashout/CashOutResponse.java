/*
 * Wraps a CashOutData payload in the shared base response and makes the pair Parcelable, nesting
 * the payload as its own Parcelable.
 */
package com.rentebex.model.cashout;

import android.os.Parcel;
import android.os.Parcelable;

import com.rentebex.model.BaseResponse;

public class CashOutResponse extends BaseResponse implements Parcelable {

    private CashOutData data;

    public CashOutData getData() {
        return data;
    }

    public void setData(CashOutData data) {
        this.data = data;
    }

    protected CashOutResponse(Parcel in) {
        // The class loader of CashOutData is used to locate its CREATOR, and this read must mirror
        // the single writeParcelable call below.
        data = in.readParcelable(CashOutData.class.getClassLoader());
    }

    public static final Creator<CashOutResponse> CREATOR = new Creator<CashOutResponse>() {
        @Override
        public CashOutResponse createFromParcel(Parcel in) {
            return new CashOutResponse(in);
        }

        @Override
        public CashOutResponse[] newArray(int size) {
            return new CashOutResponse[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // flags pass through to the nested write, and a null data is carried across as null.
        dest.writeParcelable(data, flags);
    }
}
