/*
 * Rewrites a phone number into a local form with a leading 0 by stripping a 62, +62 or plus
 * prefix.
 */
package com.rentebex.utils;

public class PhoneFormatter {

    public static String normalizePhone(String nonNormalizedPhoneNumber) {

        String normalizedPhoneNumber = null;
        if (nonNormalizedPhoneNumber.startsWith("+62")) {
            normalizedPhoneNumber = nonNormalizedPhoneNumber.substring(3, nonNormalizedPhoneNumber.length());
        } else if (nonNormalizedPhoneNumber.startsWith("62")) {
            normalizedPhoneNumber = nonNormalizedPhoneNumber.substring(2, nonNormalizedPhoneNumber.length());
        } else if (nonNormalizedPhoneNumber.startsWith("+")) {
            normalizedPhoneNumber = nonNormalizedPhoneNumber.substring(1, nonNormalizedPhoneNumber.length());
        } else {
            normalizedPhoneNumber = nonNormalizedPhoneNumber;
        }

        // For example, "+62812" loses "+62" to give "812", which then becomes "0812". Numbers
        // starting with 999 get no added 0, and null input throws.
        if (!normalizedPhoneNumber.startsWith("0") && !normalizedPhoneNumber.startsWith("999")) {
            normalizedPhoneNumber = "0" + normalizedPhoneNumber;
        }
        return normalizedPhoneNumber;
    }
}
