/*
 * Enumerates two deep-link kinds, each paired with a fixed integer code returned by getType.
 */
package com.rentebex.enums;

public enum DeepLinkType {
    DEEPLINK_TYPE_SINGLE(1),
    DEEPLINK_TYPE_MULTIPLE(2);

    private int type;

    DeepLinkType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
