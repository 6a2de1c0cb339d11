/*
 * Lists three device size levels, each mapped to a lowercase string returned by getValue.
 */
package com.rentebex.enums;

public enum DeviceSize {
    HIGH("high"),
    MEDIUM("medium"),
    LOW("low");

    private String value;

    DeviceSize(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
