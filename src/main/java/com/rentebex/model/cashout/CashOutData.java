/*
 * Holds the cash-out screen state: the wallet amount as a string, the allowed minimum and maximum
 * amounts, whether a cash-out was processed, the current CashOut if any, and eligibility with a
 * header icon, header text and reason. It is Parcelable. The Parcel constructor reads fields in
 * the same order writeToParcel writes them, with booleans stored as single bytes and the CashOut
 * nested as its own Parcelable.
 */
package com.rentebex.model.cashout;

import android.os.Parcel;
import android.os.Parcelable;

public class CashOutData implements Parcelable {

    private String walletAmount;
    private int minAmount;
    private int maxAmount;
    private boolean isProcessed;
    private CashOut cashout;

    /**
     * Eligibility and the three header fields have getters only; in this class they get their
     * values only from the Parcel constructor.
     */
    private boolean isEligibleForCashout;
    private String cashoutHeaderIcon;
    private String cashoutHeaderText;
    private String cashoutReason;

    public boolean isEligibleForCashout() {
        return isEligibleForCashout;
    }

    public String getCashoutHeaderIcon() {
        return cashoutHeaderIcon;
    }

    public String getCashoutHeaderText() {
        return cashoutHeaderText;
    }

    public String getCashoutReason() {
        return cashoutReason;
    }

    public String getWalletAmount() {
        return walletAmount;
    }

    public void setWalletAmount(String walletAmount) {
        this.walletAmount = walletAmount;
    }

    public int getMinAmount() {
        return minAmount;
    }

    public void setMinAmount(int minAmount) {
        this.minAmount = minAmount;
    }

    public int getMaxAmount() {
        return maxAmount;
    }

    public void setMaxAmount(int maxAmount) {
        this.maxAmount = maxAmount;
    }

    public boolean isProcessed() {
        return isProcessed;
    }

    public void setProcessed(boolean processed) {
        isProcessed = processed;
    }

    public CashOut getCashout() {
        return cashout;
    }

    public void setCashout(CashOut cashout) {
        this.cashout = cashout;
    }

    protected CashOutData(Parcel in) {
        minAmount = in.readInt();
        maxAmount = in.readInt();
        // Booleans travel as bytes, and any non-zero byte reads as true.
        this.isProcessed = in.readByte() != 0;
        // The nested CashOut is read with its own class loader so its CREATOR can be found; a null
        // cashout round-trips as null.
        this.cashout = in.readParcelable(CashOut.class.getClassLoader());
        // walletAmount comes after cashout here and in writeToParcel, unlike the field declaration
        // order, so both methods must keep this order.
        walletAmount = in.readString();
        isEligibleForCashout = in.readByte() != 0;
        cashoutHeaderIcon = in.readString();
        cashoutHeaderText = in.readString();
        cashoutReason = in.readString();
    }

    public static final Creator<CashOutData> CREATOR = new Creator<CashOutData>() {
        @Override
        public CashOutData createFromParcel(Parcel in) {
            return new CashOutData(in);
        }

        @Override
        public CashOutData[] newArray(int size) {
            return new CashOutData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(minAmount);
        dest.writeInt(maxAmount);
        // true becomes (byte) 1 and false becomes (byte) 0, which matches the != 0 test on read.
        dest.writeByte((byte) (isProcessed ? 1 : 0));
        dest.writeParcelable(cashout, flags);
        dest.writeString(walletAmount);
        dest.writeByte((byte) (isEligibleForCashout ? 1 : 0));
        dest.writeString(cashoutHeaderIcon);
        dest.writeString(cashoutHeaderText);
        dest.writeString(cashoutReason);
    }
}
