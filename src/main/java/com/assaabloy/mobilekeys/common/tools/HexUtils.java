/*
 * Converts between byte arrays and hex text with an upper-case digit table. toBytes accepts either
 * case and rejects an odd number of digits or any non-hex character.
 */
package com.assaabloy.mobilekeys.common.tools;

/**
 * Hexadecimal text to and from bytes.
 */
public final class HexUtils {
    private static final char[] DIGITS = "0123456789ABCDEF".toCharArray();

    private HexUtils() {
    }

    /** Upper-case hex of the bytes; null for null. */
    public static String toHex(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        StringBuilder hex = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            hex.append(toHex(b));
        }
        return hex.toString();
    }

    public static String toHex(byte b) {
        // Masking after the shift drops sign extension, so (byte) 0xA5 yields "A5" instead of
        // indexing the table with a negative number.
        return new String(new char[]{DIGITS[(b >> 4) & 0x0F], DIGITS[b & 0x0F]});
    }

    /** Bytes of a hex string; white space between the digits is skipped. */
    public static byte[] toBytes(String hex) {
        // White space is stripped first, so "0A 1b" parses to {0x0A, 0x1B}; an empty or all-space
        // string gives an empty array.
        String digits = hex.replaceAll("\\s", "");
        if (digits.length() % 2 != 0) {
            throw new IllegalArgumentException("Odd number of hex digits: " + hex);
        }
        byte[] bytes = new byte[digits.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            int high = Character.digit(digits.charAt(2 * i), 16);
            int low = Character.digit(digits.charAt(2 * i + 1), 16);
            // Character.digit returns -1 for a character that is not a hex digit, which is caught
            // here.
            if (high < 0 || low < 0) {
                throw new IllegalArgumentException("Not a hex string: " + hex);
            }
            bytes[i] = (byte) ((high << 4) | low);
        }
        return bytes;
    }
}
