package com.talvizo.waterbear.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateTimeUtils {

    /** Now, as "yyyy-MM-dd HH:mm:ss". */
    public static String getYmdhms() {
        return getYmdhms(System.currentTimeMillis());
    }

    /** The given epoch milliseconds, as "yyyy-MM-dd HH:mm:ss". */
    public static String getYmdhms(long millis) {
        // A new formatter each call, as SimpleDateFormat is not thread-safe; Locale.US keeps ASCII
        // digits. The device's time zone is used.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(millis));
    }
}
