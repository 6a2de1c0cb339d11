/*
 * Carries a list of upcoming auto-debits and makes it Parcelable so Android can pass it between
 * components. writeToParcel writes the list as a typed list, and the Parcel constructor rebuilds
 * it with UpcomingAutoDebit.CREATOR, so both sides must keep the same format.
 */
package com.rentebex.model.autodebit;

import android.os.Parcel;
import android.os.Parcelable;

import com.rentebex.model.BaseResponse;
import com.rentebex.model.history.UpcomingAutoDebit;

import java.util.ArrayList;

public class AutoDebitStatusData extends BaseResponse implements Parcelable {

    private ArrayList<UpcomingAutoDebit> upcomingAutoDebits;

    public ArrayList<UpcomingAutoDebit> getUpcomingAutoDebits() {
        return upcomingAutoDebits;
    }

    public void setUpcomingAutoDebits(ArrayList<UpcomingAutoDebit> upcomingAutoDebits) {
        this.upcomingAutoDebits = upcomingAutoDebits;
    }

    protected AutoDebitStatusData(Parcel in) {
        // createTypedArrayList rebuilds each element through the element CREATOR, and a null list
        // written by writeTypedList comes back as null.
        upcomingAutoDebits = in.createTypedArrayList(UpcomingAutoDebit.CREATOR);
    }

    /**
     * Android calls this static CREATOR to rebuild single instances and arrays when unparcelling.
     */
    public static final Creator<AutoDebitStatusData> CREATOR = new Creator<AutoDebitStatusData>() {
        @Override
        public AutoDebitStatusData createFromParcel(Parcel in) {
            return new AutoDebitStatusData(in);
        }

        @Override
        public AutoDebitStatusData[] newArray(int size) {
            return new AutoDebitStatusData[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are held, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(upcomingAutoDebits);
    }
}
