/*
 * Holds one voucher code or serial line of a transaction and moves it between Android components
 * as a Parcelable. A Parcel stores values without names, so writeToParcel and the Parcel
 * constructor must list key, value, the copy flag and logoUrl in the same order. Adding a field
 * means adding it at the same position in both. CREATOR is the hook Android calls to rebuild
 * instances.
 */
package com.rentebex.model.transaction;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A voucher code or serial number of a transaction: its label, its value, whether the value can be
 * copied, and an optional logo.
 */
public class VoucherCodesSnData implements Parcelable {

    private String key;

    private String value;

    /**
     * Travels as one byte: 1 for true and 0 for false. The reader treats any nonzero byte as true.
     */
    private boolean isTextCopiable;

    private String logoUrl;

    /**
     * Reads fields in the exact order writeToParcel writes them.
     */
    protected VoucherCodesSnData(Parcel in) {
        key = in.readString();
        value = in.readString();
        isTextCopiable = in.readByte() != 0;
        logoUrl = in.readString();
    }

    public static final Creator<VoucherCodesSnData> CREATOR = new Creator<VoucherCodesSnData>() {
        @Override
        public VoucherCodesSnData createFromParcel(Parcel in) {
            return new VoucherCodesSnData(in);
        }

        @Override
        public VoucherCodesSnData[] newArray(int size) {
            // Returns an array of nulls that Android fills as it reads the elements.
            return new VoucherCodesSnData[size];
        }
    };

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public boolean isTextCopiable() {
        return isTextCopiable;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    @Override
    public int describeContents() {
        // 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(key);
        dest.writeString(value);
        dest.writeByte((byte) (isTextCopiable ? 1 : 0));
        dest.writeString(logoUrl);
    }
}
