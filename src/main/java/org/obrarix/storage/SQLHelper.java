/*
 * Static helpers for building SQL text by hand: escaping values for single-quoted literals, and
 * formatting dates.
 */
package org.obrarix.storage;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class SQLHelper {
    private static final Date DATE_OBJECT = new Date();
    private static final SimpleDateFormat DATE_FORMATTER
            = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public static final String escape(String value) {
        // null is written as an empty string rather than as SQL NULL.
        if (value == null) {
            return "";
        }

        // backslashes first, so an escaped quote cannot be undone by the input
        return value.replace("\\", "\\\\").replace("'", "\\'");
    }

    /**
     * synchronized because the shared Date and SimpleDateFormat are reused across calls; output
     * uses the JVM default time zone.
     */
    public static final synchronized String formatDate(long millis) {
        DATE_OBJECT.setTime(millis);

        return DATE_FORMATTER.format(DATE_OBJECT);
    }
    
    public static final String getDateTimeStr() {
        return formatDate(System.currentTimeMillis());
    }
}
