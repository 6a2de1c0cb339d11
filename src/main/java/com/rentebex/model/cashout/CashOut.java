/*
 * Describes one cash-out request, with its id, amount, reason, status, note, creation time, logo
 * and display message, and makes it Parcelable so it can move between Android components. The
 * status field is a plain string; the CASHOUT_STATUS constants name the expected values, but
 * nothing here checks status against them. writeToParcel and the Parcel constructor must read and
 * write fields in the same order and with the same types.
 */
package com.rentebex.model.cashout;

import android.os.Parcel;
import android.os.Parcelable;

public class CashOut implements Parcelable {

    /**
     * Known status strings. Because status holds a raw string, any caller matching against these
     * must use the same spelling and case.
     */
    public static final String CASHOUT_STATUS_TRANSFERRING = "Transferring";
    public static final String CASHOUT_STATUS_PROCESSING = "Processing";
    public static final String CASHOUT_STATUS_COMPLETED = "Completed";
    public static final String CASHOUT_STATUS_FAILED = "Failed";
    public static final String CASHOUT_STATUS_CANCELLED = "Cancelled";


    /**
     * id has no accessor, but it is still parcelled, so it survives a round trip.
     */
    private int id;
    private String cashoutId;
    /**
     * The amount is a long, written with writeLong and read with readLong to keep its full range.
     */
    private long amount;
    private String reason;
    private String status;
    private String note;
    private String createdAt;
    private String logo;
    private String displayMessage;

    public String getDisplayMessage() {
        return displayMessage;
    }

    public void setDisplayMessage(String displayMessage) {
        this.displayMessage = displayMessage;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getCashoutId() {
        return cashoutId;
    }

    public void setCashoutId(String cashoutId) {
        this.cashoutId = cashoutId;
    }


    public long getAmount() {
        return amount;
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, including note before status.
     * Swapping two reads would put values into the wrong fields, or misread the stream where the
     * types differ.
     */
    protected CashOut(Parcel in) {
        id = in.readInt();
        cashoutId = in.readString();
        amount = in.readLong();
        reason = in.readString();
        note = in.readString();
        status = in.readString();
        createdAt = in.readString();
        logo = in.readString();
        displayMessage = in.readString();
    }

    public static final Creator<CashOut> CREATOR = new Creator<CashOut>() {
        @Override
        public CashOut createFromParcel(Parcel in) {
            return new CashOut(in);
        }

        @Override
        public CashOut[] newArray(int size) {
            return new CashOut[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Any of the strings may be null; writeString and readString carry null through unchanged.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(cashoutId);
        dest.writeLong(amount);
        dest.writeString(reason);
        dest.writeString(note);
        dest.writeString(status);
        dest.writeString(createdAt);
        dest.writeString(logo);
        dest.writeString(displayMessage);
    }
}
