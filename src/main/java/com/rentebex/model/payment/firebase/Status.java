/*
 * Holds a channel's display status, meaning its name, message, colours and subtitle, and maps the
 * raw status string to a ChannelStatusType. Channel.isPaymentStatusEnabled uses that mapping to
 * decide whether the channel can be chosen.
 */
package com.rentebex.model.payment.firebase;

public class Status {

    private String name;

    private String message;

    private String statusType;

    private String colorCode;

    private String subTitleText;

    private String subTitleColorCode;

    public String getName () {
        return name;
    }

    public void setName (String name) {
        this.name = name;
    }

    public String getMessage () {
        return message;
    }

    public void setMessage (String message) {
        this.message = message;
    }

    /**
     * Matching ignores case, and any string other than "active", "inactive" or "popup" maps to
     * ACTIVE. For example, "POPUP" gives POP_UP, while "pop_up" gives ACTIVE. statusType must be
     * set, because a null value is dereferenced.
     */
    public ChannelStatusType getStatusType () {
        if (statusType.equalsIgnoreCase("active")) {
            return ChannelStatusType.ACTIVE;
        } else if (statusType.equalsIgnoreCase("inactive")) {
            return ChannelStatusType.INACTIVE;
        } else if (statusType.equalsIgnoreCase("popup")) {
            return ChannelStatusType.POP_UP;
        }
        return ChannelStatusType.ACTIVE;
    }

    public void setStatusType (String statusType) {
        this.statusType = statusType;
    }

    public String getColorCode () {
        return colorCode;
    }

    public void setColorCode (String colorCode) {
        this.colorCode = colorCode;
    }

    public String getSubTitleText () {
        return subTitleText;
    }

    public void setSubTitleText (String subTitleText) {
        this.subTitleText = subTitleText;
    }

    public String getSubTitleColorCode () {
        return subTitleColorCode;
    }

    public void setSubTitleColorCode (String subTitleColorCode) {
        this.subTitleColorCode = subTitleColorCode;
    }

    public enum ChannelStatusType {
        ACTIVE,
        INACTIVE,
        POP_UP
    }
}
