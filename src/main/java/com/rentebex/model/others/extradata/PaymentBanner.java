/*
 * Carries the logo, text and background colour of a payment banner, plus a flag for whether it
 * shows. It can travel between Android components as a Parcelable.
 */
package com.rentebex.model.others.extradata;

import android.os.Parcel;
import android.os.Parcelable;

public class PaymentBanner implements Parcelable {
    private String logo;
    private String text;
    private String bgColor;
    private boolean hasBanner;

    /**
     * Leaves every string null and hasBanner false.
     */
    public PaymentBanner() {

    }

    public String getLogo() {
        return logo;
    }

    public String getText() {
        return text;
    }

    public String getBgColor() {
        return bgColor;
    }

    public boolean hasBanner() {
        return hasBanner;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.logo);
        dest.writeString(this.text);
        dest.writeString(this.bgColor);
        dest.writeByte(this.hasBanner ? (byte) 1 : (byte) 0);
    }

    protected PaymentBanner(Parcel in) {
        this.logo = in.readString();
        this.text = in.readString();
        this.bgColor = in.readString();
        // Any nonzero byte reads as true.
        this.hasBanner = in.readByte() != 0;
    }

    public static final Creator<PaymentBanner> CREATOR = new Creator<PaymentBanner>() {
        @Override
        public PaymentBanner createFromParcel(Parcel source) {
            return new PaymentBanner(source);
        }

        @Override
        public PaymentBanner[] newArray(int size) {
            return new PaymentBanner[size];
        }
    };
}
