/*
 * Plain set of five dialog kind constants that carry no extra data.
 */
package com.rentebex.enums;

public enum DialogType {
    LOGOUT,
    HOTLINE_OFF,
    MAINTENANCE,
    SERVER_ERROR,
    APP_UPDATE,
}
