/*
 * Pairs each PIN verification step with an integer code and looks a constant up from its code. No
 * constant carries the code 5.
 */
package com.rentebex.enums;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

public enum PinVerificationType {

    VERIFY_PIN(1),
    CREATE_USER_PIN(2),
    RESET_PIN(3),
    BIOMETRIC_VERIFICATION(4),
    REGISTER_USER(6);

    private int verificationType;

    public int getVerificationType() {
        return verificationType;
    }

    PinVerificationType(int verificationType) {
        this.verificationType = verificationType;
    }

    /**
     * This method is declared non-static, so it needs an existing constant as receiver. It scans
     * in declaration order and returns null for a code no constant carries, such as 5.
     */
    public PinVerificationType getPinVerificationType(int verificationTypeCode) {
        List<PinVerificationType> listPinVerificationType = new ArrayList<>(EnumSet.allOf(PinVerificationType.class));

        for (PinVerificationType pinVerificationType : listPinVerificationType) {
            if (pinVerificationType.getVerificationType() == verificationTypeCode) {
                return pinVerificationType;
            }
        }
        return null;
    }
}
