/*
 * Pairs each verification kind with an integer code and a source label; RESET_PIN carries an empty
 * source label.
 */
package com.rentebex.enums;

public enum UserVerificationType {

    LOGIN(1, "Login"),
    SESSION_TIME_OUT(2, "Session"),
    CASH_OUT(3, "Cashout"),
    WALLET_TRANSACTION(4, "Transactions"),
    RESET_PIN(5, "");

    int userVerificationType;
    String source;

    UserVerificationType(int userVerificationType, String source) {
        this.userVerificationType = userVerificationType;
        this.source = source;
    }

    public int getUserVerificationType() {
        return userVerificationType;
    }

    public String getSource() {
        return source;
    }
}
