package com.talmelin.core.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * ISO 8601 conversions for the backend dates, e.g. "2024-01-31T10:00:00.000Z",
 * "2024-01-31T10:00:00.000+0100" or "2024-01-31T10:00:00+01:00".
 */
public class DateUtils {
    /**
     * Order matters: parse accepts a match at the start of the string and ignores the rest. Zoned
     * patterns come first so an offset is applied rather than dropped, and "yyyy-MM-dd" comes
     * last. XXX reads "Z" or "+01:00", and XX reads "Z" or "+0100".
     */
    private static final String[] PATTERNS = {"yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd'T'HH:mm:ss.SSSXX",
            "yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd'T'HH:mm:ssXX", "yyyy-MM-dd'T'HH:mm:ss.SSS", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd"};

    /**
     * Milliseconds since the epoch; 0 when the date is null or not ISO 8601. A date without a
     * zone is read as UTC.
     */
    public static long ISO8601toMs(String date) {
        if (date == null) return 0;
        for (String pattern : PATTERNS) {
            // A new formatter is made each time because SimpleDateFormat is not thread-safe.
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                return format.parse(date).getTime();
            } catch (ParseException ignored) {
            }
        }
        return 0;
    }

    /**
     * UTC date and time with milliseconds, e.g. 0 gives "1970-01-01T00:00:00.000Z".
     */
    public static String msToISO8601DateTime(long ms) {
        // 'Z' is a literal, which is correct only because the zone is fixed to UTC.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(ms));
    }
}
