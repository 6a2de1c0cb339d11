/*
 * Parcelable holder of a KTP upload result with read-only getters. Objects are rebuilt from a
 * Parcel only through CREATOR, which calls the protected constructor.
 */
package com.rentebex.model.ekyc.uploadktp;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Result of a KTP upload: the fields read from the card, the eKYC submission id and whether the
 * document was verified. The field order in writeToParcel and in the Parcel constructor must stay
 * the same.
 */
public class Data implements Parcelable {

    private List<EKYCData> eKYCData;
    private int eKYCId;
    private boolean isVerified;

    protected Data(Parcel in) {
        // createTypedArrayList reads the list that writeTypedList wrote, rebuilding each element
        // with EKYCData.CREATOR. A null list written there comes back null.
        eKYCData = in.createTypedArrayList(EKYCData.CREATOR);
        eKYCId = in.readInt();
        // The boolean travels as one byte, written as 1 for true and 0 for false. Any nonzero byte
        // reads back as true.
        isVerified = in.readByte() != 0;
    }

    /**
     * Android looks up this static field by name to unparcel a Data.
     */
    public static final Creator<Data> CREATOR = new Creator<Data>() {
        @Override
        public Data createFromParcel(Parcel in) {
            return new Data(in);
        }

        @Override
        public Data[] newArray(int size) {
            return new Data[size];
        }
    };

    public List<EKYCData> geteKYCData() {
        return eKYCData;
    }

    public int geteKYCId() {
        return eKYCId;
    }

    public boolean isVerified() {
        return isVerified;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(eKYCData);
        dest.writeInt(eKYCId);
        dest.writeByte((byte) (isVerified ? 1 : 0));
    }
}
