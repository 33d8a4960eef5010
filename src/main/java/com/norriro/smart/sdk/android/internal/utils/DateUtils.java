/*
 * Formats and parses dates in two fixed text layouts: an ISO 8601 UTC timestamp and the RFC 2616
 * HTTP date. Each call builds a new SimpleDateFormat through getDateFormat, so no formatter
 * instance is shared between calls or threads.
 */
package com.norriro.smart.sdk.android.internal.utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.SimpleTimeZone;

public class DateUtils {

    public static final String ISO8601_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'";

    public static final String RFC2616_DATE_FORMAT = "EEE, dd MMM yyyy HH:mm:ss z";

    public static String formatIso8601Date(Date date) {
        DateFormat df = DateUtils.getDateFormat(ISO8601_DATE_FORMAT);
        return df.format(date);
    }

    public static Date parseIso8601Date(String dateString) throws ParseException {
        DateFormat df = DateUtils.getDateFormat(ISO8601_DATE_FORMAT);
        return df.parse(dateString);
    }

    public static String formatRfc2616Date(Date date) {
        DateFormat df = DateUtils.getDateFormat(RFC2616_DATE_FORMAT);
        return df.format(date);
    }

    public static Date parseRfc2616Date(String dateString) throws ParseException {
        DateFormat df = DateUtils.getDateFormat(RFC2616_DATE_FORMAT);
        return df.parse(dateString);
    }

    private static DateFormat getDateFormat(String fmt) {
        // Locale.US keeps English day and month names such as "Mon" and "Jan", whatever the device
        // locale.
        SimpleDateFormat df = new SimpleDateFormat(fmt, Locale.US);
        // A zero offset keeps the literal 'Z' in the ISO pattern true to the time written, and
        // makes the RFC form print in UTC.
        df.setTimeZone(new SimpleTimeZone(0, "UTC"));
        return df;
    }
}
