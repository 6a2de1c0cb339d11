/*
 * Wraps an AutoDebitStatusData payload so a whole auto-debit status response can be parcelled. The
 * payload is written as a nested Parcelable and read back with its own class loader.
 */
package com.rentebex.model.autodebit;

import android.os.Parcel;
import android.os.Parcelable;

import com.rentebex.model.BaseResponse;

public class AutoDebitStatusResponse extends BaseResponse implements Parcelable {

    private AutoDebitStatusData data;

    public AutoDebitStatusData getData() {
        return data;
    }

    protected AutoDebitStatusResponse(Parcel in) {
        // readParcelable needs the class loader of AutoDebitStatusData to find its CREATOR, and it
        // must mirror the single writeParcelable call in writeToParcel.
        data = in.readParcelable(AutoDebitStatusData.class.getClassLoader());
    }

    public static final Creator<AutoDebitStatusResponse> CREATOR = new Creator<AutoDebitStatusResponse>() {
        @Override
        public AutoDebitStatusResponse createFromParcel(Parcel in) {
            return new AutoDebitStatusResponse(in);
        }

        @Override
        public AutoDebitStatusResponse[] newArray(int size) {
            return new AutoDebitStatusResponse[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null data is written as a null marker and read back as null.
        dest.writeParcelable(data, flags);
    }
}
