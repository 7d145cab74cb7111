package com.google.android.appflow;

import android.text.Html;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * String helpers: hashing, file-safe names and plain text from HTML.
 */
public final class StringUtils {

    private StringUtils() {
    }

    /**
     * Lower-case hex SHA-256 of the UTF-8 text, or its MD5 where SHA-256 is missing. A null text
     * hashes as "null".
     */
    public static String computeHash(String text) {
        byte[] input = String.valueOf(text).getBytes(StandardCharsets.UTF_8);
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("SHA-256");
        } catch (Exception e) {
            try {
                digest = MessageDigest.getInstance("MD5");
            } catch (Exception e2) {
                return Integer.toHexString(String.valueOf(text).hashCode());
            }
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : digest.digest(input)) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    /**
     * A name safe for a file or folder: every run of characters other than letters, digits, '.',
     * '-' and '_' becomes one "_", e.g. "Engineers Day Greeting Quotes" gives
     * "Engineers_Day_Greeting_Quotes". Null gives null.
     */
    public static String formatName(String name) {
        if (name == null) {
            return null;
        }
        return name.trim().replaceAll("[^\\p{L}\\p{N}._-]+", "_");
    }

    /**
     * The plain text of an HTML fragment, trimmed; null gives null.
     */
    public static String formatContent(String content) {
        if (content == null) {
            return null;
        }
        return Html.fromHtml(content, Html.FROM_HTML_MODE_LEGACY).toString().trim();
    }
}
