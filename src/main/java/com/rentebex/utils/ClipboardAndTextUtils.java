/*
 * Static helpers with no state: one puts plain text on the system clipboard, the others check or
 * reshape strings. isValidIdentifier only delegates to isAlphanumeric, so changing that regex
 * changes both checks.
 */
package com.rentebex.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;

/**
 * Clipboard copy and small text checks and formatting.
 */
public class ClipboardAndTextUtils {

    public static void copyToClipboard(Context context, String text, String label) {
        ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // getSystemService can return null, in which case the copy is skipped without any error.
        if (clipboardManager != null) {
            clipboardManager.setPrimaryClip(ClipData.newPlainText(label, text));
        }
    }

    /**
     * Upper-cases the first letter of every space-separated word, e.g. "bank transfer" becomes
     * "Bank Transfer".
     */
    public static String capitalizeWords(String text) {
        // null and empty input come back unchanged, so a null argument returns null rather than an
        // empty string.
        if (TextUtils.isEmpty(text)) {
            return text;
        }
        StringBuilder result = new StringBuilder(text.length());
        boolean startOfWord = true;
        for (char c : text.toCharArray()) {
            // Any whitespace, not only a space, starts a new word, and the whitespace itself is
            // kept as it is.
            if (Character.isWhitespace(c)) {
                startOfWord = true;
                result.append(c);
            } else if (startOfWord) {
                result.append(Character.toUpperCase(c));
                startOfWord = false;
            } else {
                // Letters after the first are left untouched, so "mIXED case" becomes "MIXED
                // Case".
                result.append(c);
            }
        }
        return result.toString();
    }

    /**
     * True when the text is non-empty and holds only ASCII letters and digits.
     */
    public static boolean isAlphanumeric(String text) {
        // matches needs the whole string to fit, so a single space or an accented letter such as é
        // makes the result false.
        return !TextUtils.isEmpty(text) && text.matches("[A-Za-z0-9]+");
    }

    /**
     * Account identifiers of the alphanumeric categories follow the same letters-and-digits rule.
     */
    public static boolean isValidIdentifier(String text) {
        return isAlphanumeric(text);
    }
}
