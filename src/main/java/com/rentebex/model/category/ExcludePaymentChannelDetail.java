/*
 * Describes the status of one payment channel: its code, status texts with ID and EN suffixes, a
 * status type, whether to show the channel, and a Meta object. isActive derives a boolean from
 * statusType; the other members are plain getters and setters.
 */
package com.rentebex.model.category;

import com.rentebex.model.payment.firebase.Meta;

public class ExcludePaymentChannelDetail {

    private String channelCode;
    private String statusTextID;
    private String statusTextEN;
    private String statusType;
    private boolean showChannel;
    private Meta meta;

    public String getChannelCode() {
        return channelCode;
    }

    public String getStatusTextID() {
        return statusTextID;
    }

    public String getStatusTextEN() {
        return statusTextEN;
    }

    public String getStatusType() {
        return statusType;
    }

    public boolean isShowChannel() {
        return showChannel;
    }

    public Meta getMeta() {
        return meta;
    }

    /**
     * The comparison ignores case, so "Active" and "ACTIVE" also count as active. statusType must
     * be non-null here, or the call throws NullPointerException instead of returning false.
     */
    public boolean isActive() {
        return statusType.equalsIgnoreCase("active");
    }

    public void setChannelCode(String channelCode) {
        this.channelCode = channelCode;
    }

    public void setStatusTextID(String statusTextID) {
        this.statusTextID = statusTextID;
    }

    public void setStatusTextEN(String statusTextEN) {
        this.statusTextEN = statusTextEN;
    }

    public void setStatusType(String statusType) {
        this.statusType = statusType;
    }

    public void setShowChannel(boolean showChannel) {
        this.showChannel = showChannel;
    }

    public void setMeta(Meta meta) {
        this.meta = meta;
    }
}
