/*
 * Carries the auto-debit terms between Android components as a Parcelable. writeToParcel writes
 * title, description and tncUrl in that order, and CREATOR rebuilds the object through the
 * protected Parcel constructor.
 */
package com.rentebex.model.autodebit;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Terms of an auto-debit: title and description (HTML) and the link to the full terms.
 */
public class AutoDebitTnC implements Parcelable {

    private String title;

    private String description;

    private String tncUrl;

    /**
     * Reads fields in the same order writeToParcel writes them.
     */
    protected AutoDebitTnC(Parcel in) {
        title = in.readString();
        description = in.readString();
        tncUrl = in.readString();
    }

    /**
     * Android looks up this static field by name to rebuild the object from a Parcel.
     */
    public static final Creator<AutoDebitTnC> CREATOR = new Creator<AutoDebitTnC>() {
        @Override
        public AutoDebitTnC createFromParcel(Parcel in) {
            return new AutoDebitTnC(in);
        }

        @Override
        public AutoDebitTnC[] newArray(int size) {
            return new AutoDebitTnC[size];
        }
    };

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getTncUrl() {
        return tncUrl;
    }

    @Override
    public int describeContents() {
        // 0 because the object writes no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Adding a field means writing it here and reading it in the constructor at the same
        // position.
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(tncUrl);
    }
}
