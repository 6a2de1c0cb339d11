/*
 * A single notification record with title, image URL, call-to-action, message, timing and read
 * state, moved between Android components as a Parcelable. The Parcel constructor reads fields in
 * exactly the order writeToParcel writes them, and CREATOR uses that constructor. Adding or
 * reordering a field therefore means changing both methods together. The read flag travels as one
 * byte.
 */
package com.rentebex.model.firebase.notifications;

import android.os.Parcel;
import android.os.Parcelable;

public class UserNotification implements Parcelable {

    /**
     * Rebuilds single instances and arrays from a parcel, delegating to the protected Parcel
     * constructor.
     */
    public static final Creator<UserNotification> CREATOR = new Creator<UserNotification>() {
        @Override
        public UserNotification createFromParcel(Parcel in) {
            return new UserNotification(in);
        }

        @Override
        public UserNotification[] newArray(int size) {
            return new UserNotification[size];
        }
    };
    private String title;
    private String imageUrl;
    private String cta;
    private String ctaText;
    /**
     * Sort key in UserNotificationsData, where larger values come first.
     */
    private long notificationTime;
    /**
     * Compared with System.currentTimeMillis() in UserNotificationsData, so it is in epoch
     * milliseconds. A notification counts as expired only once the clock is strictly past it.
     */
    private long expiryTime;
    private String message;
    /**
     * Identifies the notification when its read state is updated. UserNotificationsData matches it
     * ignoring case, and a null pnId never matches.
     */
    private String pnId;
    private boolean isRead;

    public UserNotification(String title, String imageUrl, String cta, String ctaText, long notificationTime, long expiryTime, String message, String pnId, boolean isRead) {
        this.title = title;
        this.imageUrl = imageUrl;
        this.cta = cta;
        this.ctaText = ctaText;
        this.notificationTime = notificationTime;
        this.expiryTime = expiryTime;
        this.message = message;
        this.pnId = pnId;
        this.isRead = isRead;
    }

    protected UserNotification(Parcel in) {
        title = in.readString();
        imageUrl = in.readString();
        cta = in.readString();
        ctaText = in.readString();
        notificationTime = in.readLong();
        expiryTime = in.readLong();
        message = in.readString();
        pnId = in.readString();
        // Any nonzero byte reads as true, matching the 1 or 0 written by writeToParcel.
        isRead = in.readByte() != 0x00;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(imageUrl);
        dest.writeString(cta);
        dest.writeString(ctaText);
        dest.writeLong(notificationTime);
        dest.writeLong(expiryTime);
        dest.writeString(message);
        dest.writeString(pnId);
        dest.writeByte((byte) (isRead ? 0x01 : 0x00));
    }

    @Override
    public int describeContents() {
        // None of the fields is a file descriptor, so no special content flags are reported.
        return 0;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getCta() {
        return cta;
    }

    public void setCta(String cta) {
        this.cta = cta;
    }

    public String getCtaText() {
        return ctaText;
    }

    public void setCtaText(String ctaText) {
        this.ctaText = ctaText;
    }

    public long getNotificationTime() {
        return notificationTime;
    }

    public void setNotificationTime(long notificationTime) {
        this.notificationTime = notificationTime;
    }

    public long getExpiryTime() {
        return expiryTime;
    }

    public void setExpiryTime(long expiryTime) {
        this.expiryTime = expiryTime;
    }

    public String getPnId() {
        return pnId;
    }

    public void setPnId(String pnId) {
        this.pnId = pnId;
    }

    public boolean isRead() {
        return isRead;
    }

    public void setRead(boolean read) {
        isRead = read;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
