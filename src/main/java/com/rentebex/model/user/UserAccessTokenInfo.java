/*
 * Keeps what a social login returns, meaning the token, the login type name, age, email and names,
 * and passes it between screens as a Parcelable. Setters fill it after the no-argument
 * constructor. The token and the login type are the only values with getters, so the profile
 * fields are read back only through the Parcel. The login type is stored as its String name and
 * turned into a LoginType each time it is read.
 */
package com.rentebex.model.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.rentebex.enums.LoginType;

/**
 * Token and profile details returned by a social login, passed between screens as a Parcelable.
 * The field order in writeToParcel and in the Parcel constructor must stay the same.
 */
public class UserAccessTokenInfo implements Parcelable {

    private String accesToken;
    /**
     * Stored as a String, so it parcels with writeString and survives even when the name matches
     * no LoginType.
     */
    private String loginType;
    private String age;
    private String emailId;
    private String name;
    private String firstName;
    private String lastName;

    /**
     * Lets a login handler create an empty instance and fill it field by field through the
     * setters.
     */
    public UserAccessTokenInfo() {
    }

    protected UserAccessTokenInfo(Parcel in) {
        accesToken = in.readString();
        loginType = in.readString();
        age = in.readString();
        emailId = in.readString();
        name = in.readString();
        firstName = in.readString();
        lastName = in.readString();
    }

    public static final Creator<UserAccessTokenInfo> CREATOR = new Creator<UserAccessTokenInfo>() {
        @Override
        public UserAccessTokenInfo createFromParcel(Parcel in) {
            return new UserAccessTokenInfo(in);
        }

        @Override
        public UserAccessTokenInfo[] newArray(int size) {
            return new UserAccessTokenInfo[size];
        }
    };

    public String getAccesToken() {
        return accesToken;
    }

    public void setAccesToken(String accesToken) {
        this.accesToken = accesToken;
    }

    /**
     * The login type is kept by its name; an unknown name maps to LoginType.DEFAULT.
     */
    public LoginType getLoginType() {
        // Converts on every call, so a name that matches no LoginType comes back as
        // LoginType.DEFAULT rather than null.
        return LoginType.getLoginType(loginType);
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public void setEmailId(String emailId) {
        this.emailId = emailId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The seven strings are written in the exact order the Parcel constructor reads them.
        // Swapping two of them would silently exchange their values on the receiving side.
        dest.writeString(accesToken);
        dest.writeString(loginType);
        dest.writeString(age);
        dest.writeString(emailId);
        dest.writeString(name);
        dest.writeString(firstName);
        dest.writeString(lastName);
    }
}
