package com.driver.jugnoopros.utility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as the screens show them and as the server takes them.
 */
public class DateUtils {
    private static final String DEFAULT_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private static DateUtils dateUtils;

    private DateUtils() {
    }

    public static DateUtils getInstance() {
        if (dateUtils == null) {
            dateUtils = new DateUtils();
        }
        return dateUtils;
    }

    /**
     * Now as "yyyy-MM-dd HH:mm:ss": the date, a space, the time.
     */
    public String getTodaysDate() {
        return getTodaysDate(DEFAULT_FORMAT);
    }

    public String getTodaysDate(String pattern) {
        return new SimpleDateFormat(pattern, Locale.ENGLISH).format(new Date());
    }

    /**
     * The date rewritten from one pattern to another; the input as it was when it does not parse.
     */
    public String parseDateAs(String date, String inFormat, String outFormat) {
        try {
            return new SimpleDateFormat(outFormat, Locale.ENGLISH).format(new SimpleDateFormat(inFormat, Locale.ENGLISH).parse(date));
        } catch (ParseException | NullPointerException e) {
            return date;
        }
    }

    /**
     * "hh:mm a", e.g. "02:30 PM".
     */
    public String getTimeIn12Hours(int hourOfDay, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);
        return new SimpleDateFormat("hh:mm a", Locale.ENGLISH).format(calendar.getTime());
    }
}
