package org.zenterel.framework.core.hs;

import java.text.DecimalFormat;
import java.util.concurrent.ConcurrentHashMap;

import org.zenterel.framework.core.CoreUtils;

/**
 * Sizes of files, and the transfers in progress.
 */
public class FileInfoUtils
{
    /** The transfers in progress, by file id. */
    public static ConcurrentHashMap<String, FileInfoBean> file_io_table = new ConcurrentHashMap<String, FileInfoBean>();

    private static final String[] UNITS = { "B", "KB", "MB", "GB", "TB", "PB", "EB" };

    /** A readable size, e.g. 1536 gives "1.5 KB"; a negative size (no maximum) stays a number. */
    public static String convertFileSize(long size)
    {
        if( size < 1024 ) return size + " B";
        int unit = (int)(Math.log(size) / Math.log(1024));
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, unit)) + " " + UNITS[unit];
    }

    /** How much of total is done, 0 to 100. */
    public static int getPercent(long total, long current)
    {
        if( total <= 0 ) return 0;
        return (int)Math.max(0, Math.min(100, current * 100 / total));
    }

    /** Bytes moved per second since the start, e.g. "1.5 MB/s". */
    public static String getRate(long starttime, long current)
    {
        long ms = Math.max(1, System.currentTimeMillis() - starttime);
        return convertFileSize(current * 1000 / ms) + "/s";
    }

    public static String getTimeElapsed(long starttime)
    {
        return CoreUtils.getElapseShort(System.currentTimeMillis() - starttime);
    }

    /** The whole transfer's time at the rate so far. */
    public static String getTimeEstimated(long total, long starttime, long current)
    {
        long ms = System.currentTimeMillis() - starttime;
        return current <= 0 ? "-" : CoreUtils.getElapseShort(ms * total / current);
    }
}
