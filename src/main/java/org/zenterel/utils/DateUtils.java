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

    /** The date days later (earlier when negative); an empty pattern means "yyyyMMdd". */
    public static String getAddDay(String date, String fmt, int days) throws Exception
    {
        SimpleDateFormat sdf = new SimpleDateFormat(fmt == null || fmt.isEmpty() ? "yyyyMMdd" : fmt);
        Calendar cal = Calendar.getInstance();
        cal.setTime(sdf.parse(date));
        cal.add(Calendar.DATE, days);
        return sdf.format(cal.getTime());
    }
}
