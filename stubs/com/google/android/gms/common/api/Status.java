// Stand-in for Play services basement: the status of a Play services call, a Parcelable so that
// it can ride in an Intent extra (as the SMS retriever broadcast carries it).
package com.google.android.gms.common.api;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Carries only a code; Play services' Status also has a message, a resolution PendingIntent and
 * isSuccess().
 */
public final class Status implements Parcelable {

    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(statusCode);
    }

    public static final Creator<Status> CREATOR = new Creator<Status>() {
        @Override
        public Status createFromParcel(Parcel source) {
            return new Status(source.readInt());
        }

        @Override
        public Status[] newArray(int size) {
            return new Status[size];
        }
    };
}
