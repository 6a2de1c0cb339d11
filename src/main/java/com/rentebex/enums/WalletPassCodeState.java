/*
 * Three-value state holder, with no fields or behaviour attached.
 */
package com.rentebex.enums;

public enum WalletPassCodeState {

    NONE,
    ENABLE,
    DISABLE
}
