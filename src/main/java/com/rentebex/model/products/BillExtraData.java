/*
 * Holds one extra entry for a bill line: a key, a value type, a value, an IDR flag and meta info.
 * Apart from parcelling it is read-only. The Parcel read order mirrors writeToParcel: three
 * strings, a flag byte, then the meta object.
 */
package com.rentebex.model.products;

import android.os.Parcel;
import android.os.Parcelable;

import com.rentebex.model.metainfo.MetaInfo;

public class BillExtraData implements Parcelable {

    private String key;
    private String valueType;
    private String value;

    private boolean isIDR;
    private MetaInfo meta;

    /**
     * The only constructor reads from a Parcel. isIDR becomes true for any nonzero byte, and meta
     * reads back null if null was written.
     */
    protected BillExtraData(Parcel in) {
        key = in.readString();
        valueType = in.readString();
        value = in.readString();
        isIDR = in.readByte() != 0;
        meta = in.readParcelable(MetaInfo.class.getClassLoader());
    }

    public static final Creator<BillExtraData> CREATOR = new Creator<BillExtraData>() {
        @Override
        public BillExtraData createFromParcel(Parcel in) {
            return new BillExtraData(in);
        }

        @Override
        public BillExtraData[] newArray(int size) {
            return new BillExtraData[size];
        }
    };

    public MetaInfo getMeta() {
        return meta;
    }

    public String getKey() {
        return key;
    }

    public String getValueType() {
        return valueType;
    }

    public String getValue() {
        return value;
    }

    public boolean isIDR() {
        return isIDR;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(key);
        dest.writeString(valueType);
        dest.writeString(value);
        dest.writeByte((byte) (isIDR ? 1 : 0));
        // Written last because the constructor reads meta last. Moving it would misalign both
        // sides.
        dest.writeParcelable(meta, flags);
    }
}
