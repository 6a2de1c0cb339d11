/*
 * Decides whether the built-in app version lies between a minimum and a maximum, running
 * compareVersions once for each bound. Versions are split at dots and each part becomes a number
 * once its non-digits are removed, so the order is numeric, not textual: "6.10" is higher than
 * "6.9".
 */
package com.rentebex.utils;

import android.text.TextUtils;

/**
 * Compares dotted version strings such as "6.2.2" part by part as numbers.
 */
public class VersionUtils {

    /**
     * Every isUpdateRequired call measures against this fixed string; it is not read from the
     * installed package.
     */
    private static final String APP_VERSION = "6.2.2";

    /**
     * Returns -1, 0 or 1 as the first version is lower than, equal to or higher than the second.
     * Non-digits inside a part are ignored, and a missing or digit-less part counts as 0, so "6.2"
     * equals "6.2.0".
     */
    public static int compareVersions(String firstVersion, String secondVersion) {
        // split takes a regex, so the dot is escaped; split drops trailing empty parts, so "6.2."
        // equals "6.2".
        String[] firstParts = firstVersion.split("\\.");
        String[] secondParts = secondVersion.split("\\.");
        int length = Math.max(firstParts.length, secondParts.length);
        for (int i = 0; i < length; i++) {
            // Comparing "6.2" with "6.2.1" checks 0 against 1 in the third round and returns -1.
            long first = i < firstParts.length ? parsePart(firstParts[i]) : 0;
            long second = i < secondParts.length ? parsePart(secondParts[i]) : 0;
            if (first < second) {
                return -1;
            } else if (first > second) {
                return 1;
            }
        }
        return 0;
    }

    /**
     * True when the app version lies within [minVersion, maxVersion]. An empty minimum sets no lower
     * bound; an empty maximum, or one without any digits, sets no upper bound.
     */
    public static boolean isUpdateRequired(String minVersion, String maxVersion) {
        // With the app at 6.2.2, a minimum of "6.3" gives -1 and returns false, while a minimum of
        // "6.2.2" gives 0 and goes on to the maximum.
        if (!TextUtils.isEmpty(minVersion) && compareVersions(APP_VERSION, minVersion) == -1) {
            return false;
        }
        if (TextUtils.isEmpty(maxVersion) || TextUtils.isEmpty(maxVersion.replaceAll("\\D", ""))) {
            return true;
        }
        // The upper bound is inclusive: a maximum of "6.2.2" gives 0 and true, "6.2.1" gives 1 and
        // false.
        return compareVersions(APP_VERSION, maxVersion) != 1;
    }

    private static long parsePart(String part) {
        String digits = part.replaceAll("\\D", "");
        // Long.parseLong throws NumberFormatException when a part holds more digits than a long
        // can take, e.g. 20 digits.
        return digits.isEmpty() ? 0 : Long.parseLong(digits);
    }
}
