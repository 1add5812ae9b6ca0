package org.zenterel.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Dates as text. An empty pattern means the default "yyyy-MM-dd HH:mm:ss".
 */
public class DateUtils
{
    private static final String DEFAULT = "yyyy-MM-dd HH:mm:ss";

    public static String getTime()
    {
        return getTime(DEFAULT);
    }

    public static String getTime(String fmt)
    {
        return getTime(fmt, System.currentTimeMillis());
    }

    public static String getTime(String fmt, long time)
    {
        return new SimpleDateFormat(fmt == null || fmt.isEmpty() ? DEFAULT : fmt).format(new Date(time));
    }
}
