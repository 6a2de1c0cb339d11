/*
 * Carries one JNE location as four strings that can be passed between Android components as a
 * Parcelable. writeToParcel flattens the object, and CREATOR rebuilds it through the Parcel
 * constructor, which reads the strings back in the order they were written.
 */
package com.rentebex.model.jne;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A JNE location from the extra data. Only a location whose status is "active" can be chosen.
 * The field order in writeToParcel and in the Parcel constructor must stay the same.
 */
public class JneLocation implements Parcelable {

    private String name;
    private String city;
    private String address;
    private String status;

    /**
     * Reads name, city, address, then status; a string written as null reads back as null, so a
     * missing status survives the round trip as null.
     */
    protected JneLocation(Parcel in) {
        name = in.readString();
        city = in.readString();
        address = in.readString();
        status = in.readString();
    }

    /**
     * Android finds this public static field by name when unparcelling the class, so its name and
     * modifiers must stay as they are.
     */
    public static final Creator<JneLocation> CREATOR = new Creator<JneLocation>() {
        @Override
        public JneLocation createFromParcel(Parcel in) {
            return new JneLocation(in);
        }

        @Override
        public JneLocation[] newArray(int size) {
            return new JneLocation[size];
        }
    };

    public String getName() {
        return name;
    }

    public String getCity() {
        return city;
    }

    public String getAddress() {
        return address;
    }

    public String getStatus() {
        return status;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(city);
        dest.writeString(address);
        dest.writeString(status);
    }
}
