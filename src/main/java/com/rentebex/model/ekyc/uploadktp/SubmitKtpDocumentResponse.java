/*
 * A base response carrying one Data payload that can be passed through an Android Parcel.
 * writeToParcel and the Parcel constructor move only the data field, and CREATOR rebuilds
 * instances through that constructor.
 */
package com.rentebex.model.ekyc.uploadktp;

import android.os.Parcel;
import android.os.Parcelable;

import com.rentebex.model.BaseResponse;

public class SubmitKtpDocumentResponse extends BaseResponse implements Parcelable{

    private Data data;

    /**
     * Reads data with Data's class loader, mirroring the single writeParcelable in writeToParcel.
     * A data value written as null reads back as null.
     */
    protected SubmitKtpDocumentResponse(Parcel in) {
        data = in.readParcelable(Data.class.getClassLoader());
    }

    public static final Parcelable.Creator<SubmitKtpDocumentResponse> CREATOR = new Parcelable.Creator<SubmitKtpDocumentResponse>() {
        @Override
        public SubmitKtpDocumentResponse createFromParcel(Parcel in) {
            return new SubmitKtpDocumentResponse(in);
        }

        @Override
        public SubmitKtpDocumentResponse[] newArray(int size) {
            return new SubmitKtpDocumentResponse[size];
        }
    };

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The flags are passed straight on to the nested write of data.
        parcel.writeParcelable(data, i);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
