/*
 * Holds one sub-product of a package: a count and a name as text, a logo value, and an integer
 * price. PaketWowData rebuilds its list of these through CREATOR, so any field added here must be
 * read in the constructor and written in writeToParcel at the same position.
 */
package com.rentebex.model.products.productdetail;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcel order is count, logo, productName, rentebexPrice; the constructor and writeToParcel must
 * agree on it.
 */
public class SubProductData implements Parcelable {

	private String count;

    private String logo;

    private String productName;

    private int rentebexPrice;

    protected SubProductData(Parcel in) {
        count = in.readString();
        logo = in.readString();
        productName = in.readString();
        // Read last as an int, matching writeInt in writeToParcel; a mismatch in type or position
        // would corrupt what is read.
        rentebexPrice = in.readInt();
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public int getRentebexPrice() {
        return rentebexPrice;
    }

    public void setRentebexPrice(int rentebexPrice) {
        this.rentebexPrice = rentebexPrice;
    }

    @Override
    public int describeContents() {
        // Zero says the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(count);
        parcel.writeString(logo);
        parcel.writeString(productName);
        parcel.writeInt(rentebexPrice);
    }

    /**
     * Used by Parcel.createTypedArrayList in PaketWowData to turn each parcelled entry back into
     * an object.
     */
    public static final Creator<SubProductData> CREATOR = new Creator<SubProductData>() {
        @Override
        public SubProductData createFromParcel(Parcel in) {
            return new SubProductData(in);
        }

        @Override
        public SubProductData[] newArray(int size) {
            return new SubProductData[size];
        }
    };


}
