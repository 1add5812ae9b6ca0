package org.zenterel.framework.core.hs;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicLongArray;

import org.zenterel.framework.core.CoreUtils;
import org.zenterel.framework.core.DataBase;
import org.zenterel.framework.core.JConfig;
import org.zenterel.framework.core.JDataSource;

/**
 * Counters of the running program: the open connections by the program that took them, and
 * the query trace of registered programs.
 */
public class PerformanceAgent
{
    private static final ConcurrentHashMap<String, String> dbConnectionMap = new ConcurrentHashMap<String, String>();
    private static final ConcurrentHashMap<JDataSource, String> connectionKeys = new ConcurrentHashMap<JDataSource, String>();
    private static final ConcurrentHashMap<String, String> queryTraceMap = new ConcurrentHashMap<String, String>();

    /** Totals since start: requests, connections taken, statements run, and the events by kind. */
    static final AtomicLong httpRequest = new AtomicLong();
    static final AtomicLong dbConnection = new AtomicLong();
    static final AtomicLong dbExecute = new AtomicLong();
    static final AtomicLong actionWarn = new AtomicLong();
    static final AtomicLong serviceWarn = new AtomicLong();
    static final AtomicLong error = new AtomicLong();
    /** Requests finished within 0.2, 0.5, 1, 3, 6, 10 seconds, and slower. */
    static final AtomicLongArray bands = new AtomicLongArray(7);
    private static final long[] BAND_LIMITS = { 200, 500, 1000, 3000, 6000, 10000 };

    /** Requests served since start. */
    public static long getHttpRequest()
    {
        return httpRequest.get();
    }

    /** Counts a finished request under its response-time band. */
    public static void setHttpRequest(long elapsedMs)
    {
        httpRequest.incrementAndGet();
        int band = 0;
        while( band < BAND_LIMITS.length && elapsedMs >= BAND_LIMITS[band] ) band++;
        bands.incrementAndGet(band);
    }

    /** Counts an event of RealtimeLog by its kind. */
    static void setEvent(String type)
    {
        if( RealtimeLog.ACTION_TIME_WARNING.equals(type) ) actionWarn.incrementAndGet();
        else if( RealtimeLog.SERVICE_TIME_WARNING.equals(type) ) serviceWarn.incrementAndGet();
        else error.incrementAndGet();
    }

    public static void setDbExecute()
    {
        dbExecute.incrementAndGet();
    }

    /** The program ("pkg.Class.method") that called into the framework on this thread. */
    public static String getProgram()
    {
        for( StackTraceElement e : Thread.currentThread().getStackTrace() )
        {
            String c = e.getClassName();
            if( c.startsWith("org.zenterel.framework.") || c.startsWith("java.") || c.startsWith("jdk.") || c.startsWith("sun.") ) continue;
            return c + "." + e.getMethodName();
        }
        return "";
    }

    /** Open connections, keyed by the program that took each and its pool id, while DATABASE.conn_trace is on. */
    public static ConcurrentHashMap<String, String> getDbConnectionMap()
    {
        return dbConnectionMap;
    }

    public static void setConnection(JDataSource ds, boolean open)
    {
        if( open ) dbConnection.incrementAndGet();
        String key = connectionKeys.remove(ds);
        if( key != null ) dbConnectionMap.remove(key);
        if( open && JConfig.getInstance().getBoolean("DATABASE.conn_trace") )
        {
            key = getProgram() + " [" + (ds.getPoolId() + 1) + "]";
            connectionKeys.put(ds, key);
            dbConnectionMap.put(key, CoreUtils.getTime());
        }
    }

    /** Registered programs and how many of their statements were traced. */
    public static ConcurrentHashMap<String, String> getQueryTraceMap()
    {
        return queryTraceMap;
    }

    public static void setQueryTraceInsert(String key)
    {
        queryTraceMap.putIfAbsent(key, "0");
    }

    public static void setQueryTraceDelete(String key)
    {
        queryTraceMap.remove(key);
    }

    /** While DATABASE.query_trace is on, a statement of a registered program is counted and kept. */
    public static void setQueryTrace(String program, String query, String params, long elapsed)
    {
        if( !queryTraceMap.containsKey(program) || !JConfig.getInstance().getBoolean("DATABASE.query_trace") ) return;
        queryTraceMap.computeIfPresent(program, (k, v) -> String.valueOf(CoreUtils.toLong(v) + 1));
        RealtimeLog.addDBTrace(DataBase.toEvent("QUERY TRACE", program, query, params, elapsed));
    }
}
