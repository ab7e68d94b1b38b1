package com.synoro.qwizard.android.core.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class TimestampCalendarUtil {

    private static final String TAG = TimestampCalendarUtil.class.getSimpleName();

    /** Date format of the date fields, e.g. 01/31/1990 */
    private static final String DATE_FORMAT = "MM/dd/yyyy";

    public static String getFormattedDateFromCalendar(Calendar cal) {
        return new SimpleDateFormat(DATE_FORMAT, Locale.US).format(cal.getTime());
    }

    /**
     * Inverse of getFormattedDateFromCalendar
     * @return the calendar at the start of that day, null when the text is no such date
     */
    public static Calendar getCalendarFromFormattedString(String date) {
        SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT, Locale.US);
        format.setLenient(false);
        try {
            Calendar cal = Calendar.getInstance();
            cal.setTime(format.parse(date));
            return cal;
        } catch (ParseException e) {
            LogMe.e(TAG, "getCalendarFromFormattedString ERROR: " + e.toString());
            return null;
        }
    }

    public static long getTimestampFromCalendar(Calendar cal) {
        return cal.getTimeInMillis();
    }

    /**
     * @param timestamp milliseconds since the epoch, as a String
     */
    public static Calendar getCalendarFromTimestamp(String timestamp) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(Long.parseLong(timestamp));
        return cal;
    }

    /** e.g. 01:05:09 (hours are not capped at 24) */
    public static String formatMsToHrsMinsSecs(long ms) {
        long secs = ms / 1000;
        return String.format(Locale.US, "%02d:%02d:%02d", secs / 3600, secs / 60 % 60, secs % 60);
    }

    /** e.g. 00:09 */
    public static String formatMsToMinsSecs(long ms) {
        long secs = ms / 1000;
        return String.format(Locale.US, "%02d:%02d", secs / 60, secs % 60);
    }
}
