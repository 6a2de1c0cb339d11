/*
 * Carries one product's detail, including a nested PaketWowData, as a Parcelable so it can be
 * passed between Android components. writeToParcel and the Parcel constructor mirror each other
 * field by field, and CREATOR is the entry point Android uses to rebuild an instance.
 */
package com.rentebex.model.products.productdetail;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Detail of one product, with its Paket Wow content. The field order in writeToParcel and in the
 * Parcel constructor must stay the same.
 */
public class ProductData implements Parcelable {

    private PaketWowData paketWow;
    private String billerId;
    private String billerName;
    private String bannerImage;
    private String bannerText;
    private String description;
    private int rentebexPrice;

    protected ProductData(Parcel in) {
        // PaketWowData's class loader is needed to rebuild the nested object; if a null was
        // written, null is read back.
        paketWow = in.readParcelable(PaketWowData.class.getClassLoader());
        billerId = in.readString();
        billerName = in.readString();
        bannerImage = in.readString();
        bannerText = in.readString();
        description = in.readString();
        // rentebexPrice is an int, so it cannot hold a price above 2147483647.
        rentebexPrice = in.readInt();
    }

    /**
     * Android looks up this public static field by name when unparcelling, so its name and
     * modifiers must not change.
     */
    public static final Creator<ProductData> CREATOR = new Creator<ProductData>() {
        @Override
        public ProductData createFromParcel(Parcel in) {
            return new ProductData(in);
        }

        @Override
        public ProductData[] newArray(int size) {
            return new ProductData[size];
        }
    };

    public PaketWowData getPaketWow() {
        return paketWow;
    }

    public String getBillerId() {
        return billerId;
    }

    public String getBillerName() {
        return billerName;
    }

    public String getBannerImage() {
        return bannerImage;
    }

    public String getBannerText() {
        return bannerText;
    }

    public String getDescription() {
        return description;
    }

    public int getRentebexPrice() {
        return rentebexPrice;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written first because the constructor reads it first; the flags are passed on to the
        // nested object.
        dest.writeParcelable(paketWow, flags);
        dest.writeString(billerId);
        dest.writeString(billerName);
        dest.writeString(bannerImage);
        dest.writeString(bannerText);
        dest.writeString(description);
        // The int comes last, matching the last read in the constructor.
        dest.writeInt(rentebexPrice);
    }
}
