/*
 * String helpers: an emptiness test, joining with a separator, percent-encoding of UTF-8 text and
 * Base64 output without line breaks.
 */
package com.norriro.smart.sdk.android.internal.utils;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * The utility class for String.
 * 
 */
public class StringUtils {

    public static final String EMPTY = "";

    private static final String CHARSET = "utf-8";

    public static boolean isNullOrEmpty(String value) {
        return (value == null) || (value.length() == 0);
    }

    /**
     * A null iterable gives null, and a null separator counts as empty. The separator is skipped
     * while the buffer is still empty, so ["", "a"] with "," gives "a", and a null element appears
     * as "null".
     */
    public static String concat(Iterable<String> strings, String separator) {
        String result = null;

        if (strings == null) {
            result = null;
        } else {
            if (separator == null) {
                separator = EMPTY;
            }

            StringBuilder buf = new StringBuilder();
            for (String obj : strings) {
                if (buf.length() != 0) {
                    buf.append(separator);
                }
                buf.append(obj);
            }

            result = buf.toString();
        }

        return result;
    }

    public static String urlEncode(String value) {
        String resultString = null;
        try {
            if (value == null) {
                return null;
            }

            // URLEncoder produces form encoding, and these replacements turn it into
            // percent-encoding: "a b*~" becomes "a%20b%2A~". A literal '+' is already "%2B" by
            // then, so it is not affected.
            resultString = URLEncoder.encode(value, CHARSET).replace("+", "%20").replace("*", "%2A")
                    .replace("%7E", "~");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }

        return resultString;
    }

    public static String toBase64String(byte[] src) {
        // NO_WRAP keeps the whole encoding on one line, with no trailing newline.
        return Base64.encodeToString(src, Base64.NO_WRAP);
    }

}
