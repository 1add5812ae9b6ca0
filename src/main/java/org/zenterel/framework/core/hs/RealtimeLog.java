/*
 * Each event passed to add(LogBean) is counted by kind in PerformanceAgent and sets the
 * MeteorManager tracking flag. It is also queued to LoggingManager while
 * ApplicationMaster.is_logging is on, then kept in one of four lists chosen by its apm_type. Query
 * traces and console lines go straight into their own lists. Every list is capped at MAX entries
 * and guarded by its own monitor, which copy, clear and add all take before touching it.
 */
package org.zenterel.framework.core.hs;

import java.util.ArrayList;

/**
 * The newest events of each kind, kept in memory for the realtime event tabs. Readers get a
 * copy, since the lists are written by request threads.
 */
public class RealtimeLog
{
    public static final String APPLICATION_ERROR = "APPLICATION ERROR";
    public static final String SERVICE_ERROR = "SERVICE ERROR";
    public static final String ACTION_TIME_WARNING = "ACTION TIME WARNING";
    public static final String SERVICE_TIME_WARNING = "SERVICE TIME WARNING";
    /** Entries kept per list; the oldest goes first. */
    private static final int MAX = 200;

    /**
     * Each list is also its own lock, so writers of different kinds never block each other; any
     * new access must go through copy, clear or add to stay under that lock.
     */
    private static final ArrayList<LogBean> appErr = new ArrayList<LogBean>();
    private static final ArrayList<LogBean> dbErr = new ArrayList<LogBean>();
    private static final ArrayList<LogBean> actionWarn = new ArrayList<LogBean>();
    private static final ArrayList<LogBean> dbWarn = new ArrayList<LogBean>();
    private static final ArrayList<LogBean> dbTrace = new ArrayList<LogBean>();
    private static final ArrayList<String> console = new ArrayList<String>();

    private static <T> ArrayList<T> copy(ArrayList<T> list)
    {
        synchronized(list) { return new ArrayList<T>(list); }
    }

    private static <T> void clear(ArrayList<T> list)
    {
        synchronized(list) { list.clear(); }
    }

    private static <T> void add(ArrayList<T> list, T item)
    {
        synchronized(list)
        {
            list.add(item);
            // Trims after adding, so a list holds at most MAX items: with 200 stored, the 201st
            // add makes 201 and index 0, the oldest, is dropped back to 200.
            if( list.size() > MAX ) list.remove(0);
        }
    }

    /** Files an event under the list of its apm_type, and queues it for zenterel_apm while logging is on. */
    public static void add(LogBean bean)
    {
        // apm_type must not be null, since endsWith is called on it below; a type outside the four
        // constants is still counted and flagged but kept in no list.
        PerformanceAgent.setEvent(bean.apm_type);
        // Any type ending in "ERROR" raises the "error" flag; both time warnings raise "warning".
        MeteorManager.getInstance().setTrackingFlag(bean.apm_type.endsWith("ERROR") ? "error" : "warning");
        if( ApplicationMaster.is_logging ) LoggingManager.getInstance().add(bean);
        if( APPLICATION_ERROR.equals(bean.apm_type) ) add(appErr, bean);
        else if( SERVICE_ERROR.equals(bean.apm_type) ) add(dbErr, bean);
        else if( ACTION_TIME_WARNING.equals(bean.apm_type) ) add(actionWarn, bean);
        else if( SERVICE_TIME_WARNING.equals(bean.apm_type) ) add(dbWarn, bean);
    }

    public static void addDBTrace(LogBean bean) { add(dbTrace, bean); }
    public static void addConsole(String line) { add(console, line); }

    /**
     * The getters return snapshots taken under the lock, so later adds or clears do not change a
     * list already handed out.
     */
    public static ArrayList<LogBean> getAppErr() { return copy(appErr); }
    public static ArrayList<LogBean> getDBErr() { return copy(dbErr); }
    public static ArrayList<LogBean> getActionWarn() { return copy(actionWarn); }
    public static ArrayList<LogBean> getDBWarn() { return copy(dbWarn); }
    public static ArrayList<LogBean> getDBTrace() { return copy(dbTrace); }
    public static ArrayList<String> getConsole() { return copy(console); }

    public static void setAppErrClear() { clear(appErr); }
    public static void setDBErrClear() { clear(dbErr); }
    public static void setActionWarnClear() { clear(actionWarn); }
    public static void setDBWarnClear() { clear(dbWarn); }
    public static void setDBTraceClear() { clear(dbTrace); }
    public static void setConsoleClear() { clear(console); }
}
