/*
 * Parcelable key-value pair with read-only getters. It is rebuilt through CREATOR and written back
 * in key-then-value order.
 */
package com.rentebex.model.ekyc.uploadktp;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One field read from an uploaded KTP, as a label and its value.
 */
public class EKYCData implements Parcelable {

    private String key;
    private String value;

    /**
     * Reads key, then value, the order writeToParcel writes them. Swapping the order on one side
     * only would swap the two fields.
     */
    protected EKYCData(Parcel in) {
        key = in.readString();
        value = in.readString();
    }

    /**
     * Data uses this CREATOR to rebuild each element of its eKYCData list.
     */
    public static final Creator<EKYCData> CREATOR = new Creator<EKYCData>() {
        @Override
        public EKYCData createFromParcel(Parcel in) {
            return new EKYCData(in);
        }

        @Override
        public EKYCData[] newArray(int size) {
            return new EKYCData[size];
        }
    };

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(key);
        dest.writeString(value);
    }
}
