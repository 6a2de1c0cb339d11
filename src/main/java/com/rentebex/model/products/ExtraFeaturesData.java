/*
 * Groups optional feature texts and flags attached to a bill and parcels them. These include OTP
 * text, a bottom text and banner, blur and min/max flags, and a month count. The public empty
 * constructor gives a default object with null strings, false flags and a month count of 0.
 * ProductBill falls back to that default.
 */
package com.rentebex.model.products;

import android.os.Parcel;
import android.os.Parcelable;

public class ExtraFeaturesData implements Parcelable {

    private String detailsBottomText;
    private String OTPText;
    private String uniqueKeyText;
    private String detailsBottomBanner;
    private boolean isAyoLoanStudent;
    private boolean blurBillDetails;
    private boolean shouldShowMinMax;
    private int bpjsNoOfMonth;

    public ExtraFeaturesData() {
    }

    /**
     * The read order differs from the field declaration order but must match writeToParcel. It
     * reads OTPText, a loan flag byte, two strings, a blur flag byte, the month int, the banner
     * string, then the min/max flag byte.
     */
    protected ExtraFeaturesData(Parcel in) {
        OTPText = in.readString();
        isAyoLoanStudent = in.readByte() != 0;
        detailsBottomText = in.readString();
        uniqueKeyText = in.readString();
        blurBillDetails = in.readByte() != 0;
        bpjsNoOfMonth = in.readInt();
        detailsBottomBanner = in.readString();
        shouldShowMinMax = in.readByte() != 0;
    }

    public static final Creator<ExtraFeaturesData> CREATOR = new Creator<ExtraFeaturesData>() {
        @Override
        public ExtraFeaturesData createFromParcel(Parcel in) {
            return new ExtraFeaturesData(in);
        }

        @Override
        public ExtraFeaturesData[] newArray(int size) {
            return new ExtraFeaturesData[size];
        }
    };

    public boolean isShouldShowMinMax() {
        return shouldShowMinMax;
    }

    public boolean isAyoLoanStudent() {
        return isAyoLoanStudent;
    }

    public String getDetailsBottomText() {
        return detailsBottomText;
    }

    public String getOTPText() {
        return OTPText;
    }

    public int getBpjsNoOfMonth() {
        return bpjsNoOfMonth;
    }

    /**
     * The month count is the only field with a setter, so it is the only value that can change
     * after construction or unparcelling.
     */
    public void setBpjsNoOfMonth(int bpjsNoOfMonth) {
        this.bpjsNoOfMonth = bpjsNoOfMonth;
    }

    public boolean isBlurBillDetails() {
        return blurBillDetails;
    }

    public String getUniqueKeyText() {
        return uniqueKeyText;
    }

    public String getDetailsBottomBanner() {
        return detailsBottomBanner;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(OTPText);
        dest.writeByte((byte) (isAyoLoanStudent ? 1 : 0));
        dest.writeString(detailsBottomText);
        dest.writeString(uniqueKeyText);
        dest.writeByte((byte) (blurBillDetails ? 1 : 0));
        dest.writeInt(bpjsNoOfMonth);
        dest.writeString(detailsBottomBanner);
        dest.writeByte((byte) (shouldShowMinMax ? 1 : 0));
    }
}
