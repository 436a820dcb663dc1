/*
 * Formats dates for display with the device's date format.
 */
package com.wellaren.util;

import android.content.Context;

import java.text.DateFormat;
import java.util.Date;
import java.util.TimeZone;

public final class DateUtils {
    private DateUtils() {
    }

    /** The date in the user's date format, in the given time zone. */
    public static String formatDate(Context context, Date date, TimeZone timeZone) {
        DateFormat format = android.text.format.DateFormat.getDateFormat(context);
        // The zone decides the day shown: the same instant can fall on different days in two
        // zones.
        format.setTimeZone(timeZone);
        return format.format(date);
    }
}
