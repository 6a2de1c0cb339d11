/*
 * Carries a digital voucher's redeem link, an on/off flag and a button label, and lets them travel
 * between Android components as a Parcelable. A Parcel is read back by position, so writeToParcel
 * and the Parcel constructor must handle the three fields in the same order: string, byte, string.
 */
package com.rentebex.model.transaction;

import android.os.Parcel;
import android.os.Parcelable;

public class DigitalVoucherRedeemData implements Parcelable {

    private String redeemUrl;

    private boolean buttonStatus;

    private String buttonLabel;


    /**
     * A null string written by writeToParcel reads back as null here. The flag travels as one
     * byte: true is written as 1, and any non-zero byte reads back as true.
     */
    protected DigitalVoucherRedeemData(Parcel in) {
        redeemUrl = in.readString();
        buttonStatus = in.readByte() != 0;
        buttonLabel = in.readString();
    }

    public static final Creator<DigitalVoucherRedeemData> CREATOR = new Creator<DigitalVoucherRedeemData>() {
        @Override
        public DigitalVoucherRedeemData createFromParcel(Parcel in) {
            return new DigitalVoucherRedeemData(in);
        }

        @Override
        public DigitalVoucherRedeemData[] newArray(int size) {
            return new DigitalVoucherRedeemData[size];
        }
    };

    public String getRedeemUrl() {
        return redeemUrl;
    }

    public void setRedeemUrl(String redeemUrl) {
        this.redeemUrl = redeemUrl;
    }

    public boolean isButtonStatus() {
        return buttonStatus;
    }

    public void setButtonStatus(boolean buttonStatus) {
        this.buttonStatus = buttonStatus;
    }

    public String getButtonLabel() {
        return buttonLabel;
    }

    public void setButtonLabel(String buttonLabel) {
        this.buttonLabel = buttonLabel;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(redeemUrl);
        dest.writeByte((byte) (buttonStatus ? 1 : 0));
        dest.writeString(buttonLabel);
    }
}
