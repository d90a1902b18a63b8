/*
 * Turns a Date into a fixed-pattern timestamp string.
 */
package com.brivetor.funtv.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateFormate {

    /**
     * Device-local time, e.g. "2017-05-14 21:05:30".
     */
    public static String dateToString(Date date) {
        // A new formatter per call, as SimpleDateFormat is not thread-safe.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return df.format(date);
    }
}
