/*
 * Carries a package offer's stock flag, terms text and terms link, plus its list of sub-products,
 * and moves them between Android components as a Parcel. Gson fills it from JSON, where the
 * sub-products sit under the key "products" and the other fields use their own names as keys. The
 * Parcel constructor and writeToParcel must handle the fields in the same order: flag, terms text,
 * terms link, then the list.
 */
package com.rentebex.model.products.productdetail;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class PaketWowData implements Parcelable {

	private boolean isOutOfStock;

    private String tncText;

    private String tncUrl;

    @SerializedName("products")
    private ArrayList<SubProductData> subProducts = new ArrayList<>();

    protected PaketWowData(Parcel in) {
        // The flag travels as one byte, 1 for true and 0 for false, so any nonzero byte reads back
        // as true, matching writeToParcel.
        isOutOfStock = in.readByte() != 0;
        tncText = in.readString();
        tncUrl = in.readString();
        // Rebuilt with SubProductData.CREATOR, pairing with writeTypedList; a list written as null
        // comes back as null rather than empty.
        subProducts = in.createTypedArrayList(SubProductData.CREATOR);
    }

	public boolean isOutOfStock() {
		return isOutOfStock;
	}

	public void setOutOfStock(boolean paketWowOutOfStock) {
		isOutOfStock = paketWowOutOfStock;
	}

	public ArrayList<SubProductData> getSubProducts() {
        return subProducts;
    }

    public void setSubProducts(ArrayList<SubProductData> subProducts) {
        this.subProducts = subProducts;
    }

    public String getTncText() {
        return tncText;
    }

    public void setTncText(String tncText) {
        this.tncText = tncText;
    }

    public String getTncUrl() {
        return tncUrl;
    }

    public void setTncUrl(String tncUrl) {
        this.tncUrl = tncUrl;
    }

    @Override
    public int describeContents() {
		return 0;
	}

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeByte((byte) (isOutOfStock ? 1 : 0));
        parcel.writeString(tncText);
        parcel.writeString(tncUrl);
        parcel.writeTypedList(subProducts);
    }

    public static final Creator<PaketWowData> CREATOR = new Creator<PaketWowData>() {
        @Override
        public PaketWowData createFromParcel(Parcel in) {
            return new PaketWowData(in);
        }

        @Override
        public PaketWowData[] newArray(int size) {
            return new PaketWowData[size];
        }
    };
}
