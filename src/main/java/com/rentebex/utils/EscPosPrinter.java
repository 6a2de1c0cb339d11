/*
 * Turns receipt text into printer bytes. Every public method ends in line, which writes an ESC a
 * alignment command, the text encoded as ISO-8859-1 and a line feed. printCenteredWrapped first
 * splits the text with wrap, and printTwoColumns pads with spaces to fill the 32-column width.
 * Callers join the returned arrays and send them to the printer themselves. The instance holds no
 * state, so one object can build any number of receipts.
 */
package com.rentebex.utils;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds ESC/POS byte sequences for a 58 mm receipt printer, 32 characters to a line. Each method
 * returns one or more complete lines (alignment command, text, line feed).
 */
public class EscPosPrinter {

    /**
     * All padding and wrapping is measured in Java chars, which matches printer columns only
     * because line encodes one byte per character.
     */
    private static final int LINE_WIDTH = 32;
    private static final byte ESC = 0x1B;
    private static final byte LINE_FEED = 0x0A;
    /**
     * ESC a n sets justification, with n 0 for left and 1 for centre; it is written at the start
     * of every line, so each line sets its own alignment whatever came before.
     */
    private static final byte[] ALIGN_LEFT = {ESC, 'a', 0};
    private static final byte[] ALIGN_CENTER = {ESC, 'a', 1};

    public byte[] printSeparator(char separator) {
        StringBuilder line = new StringBuilder(LINE_WIDTH);
        for (int i = 0; i < LINE_WIDTH; i++) {
            line.append(separator);
        }
        // 32 copies of the character, e.g. '-' gives a full-width rule.
        return line(ALIGN_LEFT, line.toString());
    }

    /**
     * Centres the text, breaking it at spaces into lines of at most 32 characters; a single word
     * longer than a line is cut.
     */
    public byte[] printCenteredWrapped(String text) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        for (String wrappedLine : wrap(text)) {
            byte[] bytes = line(ALIGN_CENTER, wrappedLine);
            output.write(bytes, 0, bytes.length);
        }
        return output.toByteArray();
    }

    public byte[] printCenterLine(String text) {
        return line(ALIGN_CENTER, text);
    }

    public byte[] printLeftLine(String text) {
        return line(ALIGN_LEFT, text);
    }

    /**
     * Puts the left text at the start and the right text at the end of one line. When both do not
     * fit, the left text gets its own line and the right text is right-aligned below it.
     */
    public byte[] printTwoColumns(String left, String right) {
        // The +1 keeps at least one space between the columns: "Total" (5) and "10.000" (6) give
        // 12, which fits, and are padded with 32 - 5 - 6 = 21 spaces.
        if (left.length() + right.length() + 1 <= LINE_WIDTH) {
            return line(ALIGN_LEFT, left + spaces(LINE_WIDTH - left.length() - right.length()) + right);
        }
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] leftBytes = line(ALIGN_LEFT, left);
        output.write(leftBytes, 0, leftBytes.length);
        // Math.max keeps the count from going negative when the right text alone is longer than
        // 32; such text is then written with no padding.
        byte[] rightBytes = line(ALIGN_LEFT, spaces(Math.max(0, LINE_WIDTH - right.length())) + right);
        output.write(rightBytes, 0, rightBytes.length);
        return output.toByteArray();
    }

    private List<String> wrap(String text) {
        List<String> lines = new ArrayList<>();
        StringBuilder current = new StringBuilder();
        // Splitting on single spaces turns a run of spaces into empty words, and each empty word
        // adds a space, so "a  b" keeps both spaces.
        for (String word : text.split(" ")) {
            // An over-long word is cut into 32-character pieces, each on its own line, after any
            // pending text is flushed; a 70-character word gives two lines of 32, and its last 6
            // characters carry on as an ordinary word.
            while (word.length() > LINE_WIDTH) {
                if (current.length() > 0) {
                    lines.add(current.toString());
                    current.setLength(0);
                }
                lines.add(word.substring(0, LINE_WIDTH));
                word = word.substring(LINE_WIDTH);
            }
            // Starts a new line when a space plus this word would take the current line past 32
            // characters.
            if (current.length() > 0 && current.length() + 1 + word.length() > LINE_WIDTH) {
                lines.add(current.toString());
                current.setLength(0);
            }
            if (current.length() > 0) {
                current.append(' ');
            }
            current.append(word);
        }
        // The last line is always added, so empty text gives one empty line and the list is never
        // empty.
        lines.add(current.toString());
        return lines;
    }

    private String spaces(int count) {
        StringBuilder builder = new StringBuilder(count);
        for (int i = 0; i < count; i++) {
            builder.append(' ');
        }
        return builder.toString();
    }

    private byte[] line(byte[] alignment, String text) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        output.write(alignment, 0, alignment.length);
        byte[] textBytes;
        try {
            // ISO-8859-1 encodes each char as one byte, keeping the column count right; characters
            // outside that charset are written as '?'.
            textBytes = text.getBytes("ISO-8859-1");
        } catch (UnsupportedEncodingException e) {
            // Only reached if the charset name is unsupported, and every Java platform must
            // support ISO-8859-1.
            textBytes = text.getBytes();
        }
        output.write(textBytes, 0, textBytes.length);
        output.write(LINE_FEED);
        return output.toByteArray();
    }
}
