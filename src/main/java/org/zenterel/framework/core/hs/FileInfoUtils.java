package org.zenterel.framework.core.hs;

import java.text.DecimalFormat;

/**
 * Sizes of files and transfers.
 */
public class FileInfoUtils
{
    private static final String[] UNITS = { "B", "KB", "MB", "GB", "TB", "PB", "EB" };

    /** A readable size, e.g. 1536 gives "1.5 KB"; a negative size (no maximum) stays a number. */
    public static String convertFileSize(long size)
    {
        if( size < 1024 ) return size + " B";
        int unit = (int)(Math.log(size) / Math.log(1024));
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, unit)) + " " + UNITS[unit];
    }
}
