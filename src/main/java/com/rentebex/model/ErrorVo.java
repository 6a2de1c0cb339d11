/*
 * Parcelable error carrier holding a message, a status code and a success flag, usable in the
 * ResponseListener error path.
 */
package com.rentebex.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * POJO class for error objects.
 */

public class ErrorVo implements Parcelable {
    /**
     * Public int constants for callers to use as status codes; nothing in this class assigns them
     * to statusCode itself.
     */
    public static final int ERROR_CODE_CUSTOM = 1001;
    public static final int ERROR_CODE_CUSTOM_CONNECTIVITY_ISSUE = 1002;
    public static final int ERROR_CODE_TIMEOUT = 1003;

    private String message;
    private int statusCode;
    private boolean success;

    public ErrorVo() {
    }

    /**
     * Sets only the message, so statusCode stays 0 and success stays false.
     */
    public ErrorVo(String errorMessage) {
        setMessage(errorMessage);
    }

    /**
     * Reads message, statusCode, then success as one byte, the same order writeToParcel writes
     * them; changing one order without the other corrupts unparcelling.
     */
    protected ErrorVo(Parcel in) {
        message = in.readString();
        statusCode = in.readInt();
        // Any non-zero byte reads back as true, matching the 1 or 0 written by writeToParcel.
        success = in.readByte() != 0;
    }

    public static final Creator<ErrorVo> CREATOR = new Creator<ErrorVo>() {
        @Override
        public ErrorVo createFromParcel(Parcel in) {
            return new ErrorVo(in);
        }

        @Override
        public ErrorVo[] newArray(int size) {
            return new ErrorVo[size];
        }
    };

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(message);
        dest.writeInt(statusCode);
        dest.writeByte((byte) (success ? 1 : 0));
    }
}
