package org.zenterel.framework.core;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

import org.zenterel.framework.core.hs.ApplicationMaster;

/**
 * Text, number, time and path helpers shared by the framework and the console pages.
 */
public class CoreUtils
{
    /** The DBMS of the data source, in the exact upper-case form the service factories compare. */
    public static String getDBMS()
    {
        return JConfig.getInstance().getString("DATABASE.dbms");
    }

    public static String getContext()
    {
        return ApplicationMaster.jcontext;
    }

    public static String getRevision()
    {
        return ApplicationMaster.revision;
    }

    public static String getTime()
    {
        return getTime("yyyy-MM-dd HH:mm:ss");
    }

    public static String getTime(String fmt)
    {
        return new SimpleDateFormat(fmt).format(new Date());
    }

    /** A readable duration, e.g. "2 day 03:04:05". */
    public static String getElapse(long ms)
    {
        long s = ms / 1000;
        return (s / 86400) + " day " + String.format("%02d:%02d:%02d", (s / 3600) % 24, (s / 60) % 60, s % 60);
    }

    /** A short duration, e.g. "00:01:05.120". */
    public static String getElapseShort(long ms)
    {
        long s = ms / 1000;
        return String.format("%02d:%02d:%02d.%03d", s / 3600, (s / 60) % 60, s % 60, ms % 1000);
    }

    /** Base 36 of a number, e.g. a start time whose decimal digits are yyyyMMddHHmmss. */
    public static String encode36(long value)
    {
        return Long.toString(value, 36);
    }

    public static long decode36(String value)
    {
        return Long.parseLong(value, 36);
    }

    public static String toString(int value)
    {
        return String.valueOf(value);
    }

    public static String toString(long value)
    {
        return String.valueOf(value);
    }

    public static String toString(String value)
    {
        return value == null ? "" : value;
    }

    public static String toString(Object value)
    {
        return value == null ? "" : String.valueOf(value);
    }

    /** Thousands separators in numeric text; a decimal part is kept as it is. */
    public static String toComma(String value)
    {
        if( value == null ) return "";
        String sign = value.startsWith("-") ? "-" : "";
        String num = sign.isEmpty() ? value : value.substring(1);
        int dot = num.indexOf('.');
        String whole = dot < 0 ? num : num.substring(0, dot);
        if( !whole.matches("[0-9]+") ) return value;
        StringBuilder sb = new StringBuilder();
        for( int k = 0; k < whole.length(); k++ )
        {
            if( k > 0 && (whole.length() - k) % 3 == 0 ) sb.append(',');
            sb.append(whole.charAt(k));
        }
        return sign + sb + (dot < 0 ? "" : num.substring(dot));
    }

    public static String toHtml(String value)
    {
        if( value == null ) return "";
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
    }

    public static String toHtmlBr(String value)
    {
        if( value == null ) return "";
        return value.replace("\r\n", "\n").replace("\n", "<br />");
    }

    /** toHtml plus the characters that could open script in an attribute or URL. */
    public static String toHtmlMore(String value)
    {
        return toHtml(value).replace("(", "&#40;").replace(")", "&#41;").replace("`", "&#96;");
    }

    /** Undoes toHtml and toHtmlMore; raw markup is left as it is. */
    public static String reHtml(String value)
    {
        if( value == null ) return "";
        return value.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&#39;", "'")
                    .replace("&#40;", "(").replace("&#41;", ")").replace("&#96;", "`").replace("&nbsp;", " ").replace("&amp;", "&");
    }

    /**
     * A logged statement with its values put in: the text "--::PARAMS", one "name=value" line per
     * parameter, "--::QUERY" and the SQL. With quote, values become SQL literals ('it''s').
     */
    public static String toQueryBind(String text, boolean quote)
    {
        int p = text.indexOf("--::PARAMS");
        int q = text.indexOf("--::QUERY");
        if( p < 0 || q < p ) return text;
        java.util.Map<String, String> values = new java.util.HashMap<String, String>();
        for( String line : text.substring(p + 10, q).split("\\r?\\n") )
        {
            int eq = line.indexOf('=');
            if( eq > 0 ) values.put(line.substring(0, eq).trim(), line.substring(eq + 1));
        }
        String query = text.substring(q + 9).replaceFirst("^\\r?\\n", "");
        return DataBase.replaceNames(query, name -> {
            String v = values.get(name);
            if( v == null ) return ":" + name;
            return quote ? "'" + v.replace("'", "''") + "'" : v;
        });
    }

    /** A configured directory with '/' separators and a trailing '/'. */
    public static String toConvertPath(String path)
    {
        if( path == null ) return "";
        String p = path.replace('\\', '/');
        return p.endsWith("/") ? p : p + "/";
    }

    public static long getDirSize(String path)
    {
        File dir = new File(path);
        File[] files = dir.listFiles();
        if( files == null ) return dir.isFile() ? dir.length() : 0;
        long size = 0;
        for( File f : files ) size += f.isDirectory() ? getDirSize(f.getPath()) : f.length();
        return size;
    }

    /** The largest int of a column, read by absolute row so the cursor stays where it is. */
    public static int getListMax(DList list, String col)
    {
        int max = 0;
        for( int k = 0; k < list.size(); k++ ) max = Math.max(max, list.getInt(k, col));
        return max;
    }

    /** "20240101" with "-" gives "2024-01-01". */
    public static String toDate(String yyyymmdd, String sep)
    {
        if( yyyymmdd == null || yyyymmdd.length() < 8 ) return toString(yyyymmdd);
        return yyyymmdd.substring(0, 4) + sep + yyyymmdd.substring(4, 6) + sep + yyyymmdd.substring(6, 8);
    }

    /** Up to len characters from start; never throws. */
    public static String toSubstring(String value, int start, int len)
    {
        if( value == null || start >= value.length() ) return "";
        return value.substring(start, Math.min(value.length(), start + len));
    }

    public static int toInt(String value)
    {
        return (int)toLong(value);
    }

    public static long toLong(String value)
    {
        try
        {
            String v = value == null ? "" : value.trim();
            int dot = v.indexOf('.');
            return Long.parseLong(dot < 0 ? v : v.substring(0, dot));
        }
        catch(NumberFormatException e)
        {
            return 0;
        }
    }

    /** Rows of maps (or DData) as a DList. */
    @SuppressWarnings("unchecked")
    public static DList toDList(ArrayList rows)
    {
        DList list = new DList();
        for( Object row : rows )
        {
            if( row instanceof DData ) { list.add((DData)row); continue; }
            DData data = new DData();
            for( Map.Entry<String, Object> e : ((Map<String, Object>)row).entrySet() ) data.set(e.getKey(), e.getValue());
            list.add(data);
        }
        return list;
    }
}
