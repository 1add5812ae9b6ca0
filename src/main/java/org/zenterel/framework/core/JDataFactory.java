/*
 * Keeps one connection pool per data source name and hands its connections to callers under the
 * pool's lock. Each acquire first rereads the settings, closes idle connections opened with an
 * older URL, fills the pool up to min, then returns a free entry or waits for one until the
 * timeout. release hands the entry back and wakes the waiting callers. The static getters report
 * only the default pool's counters and entries.
 */
package org.zenterel.framework.core;

import java.sql.SQLException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The connection pool of each data source. The static getters show the default data source's
 * pool. A pool follows its settings: when the URL or user changes, connections are opened anew.
 */
public class JDataFactory
{
    private static final ConcurrentHashMap<String, JDataFactory> pools = new ConcurrentHashMap<String, JDataFactory>();
    private static final String DEFAULT = "";

    private final String name;
    private final CopyOnWriteArrayList<JDataSource> list = new CopyOnWriteArrayList<JDataSource>();
    String url = "";
    String user = "";
    String password = "";
    private int max = 10;
    private int min = 1;
    private long timeout = 10000;
    private int timeoutCount = 0;
    private int exceptionCount = 0;
    private int waitingCount = 0;

    private JDataFactory(String name)
    {
        this.name = name;
    }

    static JDataFactory getPool(String dsName)
    {
        // A null name maps to the default pool ""; computeIfAbsent creates at most one pool per
        // name.
        return pools.computeIfAbsent(dsName == null ? DEFAULT : dsName, JDataFactory::new);
    }

    /** The settings of this data source: DATABASE.* for the default one, DATASOURCE.name.* else. */
    private void readSettings()
    {
        JConfig conf = JConfig.getInstance();
        // For the name "report" the keys read are DATASOURCE.report.url, DATASOURCE.report.user
        // and so on.
        String prefix = DEFAULT.equals(name) ? "DATABASE." : "DATASOURCE." + name + ".";
        url = conf.getString(prefix + "url");
        user = conf.getString(prefix + "user");
        password = conf.getString(prefix + "password");
        // A setting of zero or below keeps the value held before, at first 10, 1 and 10000 ms.
        if( conf.getLong(prefix + "max") > 0 ) max = (int)conf.getLong(prefix + "max");
        if( conf.getLong(prefix + "min") > 0 ) min = (int)conf.getLong(prefix + "min");
        if( conf.getLong(prefix + "timeout") > 0 ) timeout = conf.getLong(prefix + "timeout");
    }

    /** A free connection, opening one when none waits; waits up to the timeout when all are busy. */
    synchronized JDataSource acquire() throws SQLException
    {
        readSettings();
        // Running entries are left alone here; release closes them when they come back with the
        // old URL.
        for( JDataSource ds : list ) if( !ds.getIsRunning() && !ds.getIsClosed() && !url.equals(ds.url) ) ds.close();
        while( list.size() < min ) list.add(new JDataSource(this, list.size()));
        // The deadline is fixed once, so several waits together still share a single timeout.
        long end = System.currentTimeMillis() + timeout;
        while( true )
        {
            JDataSource free = null;
            // Keeps the first idle open entry found; an idle closed one is kept only until a later
            // idle one replaces it, so for [idle closed A, idle open B, idle open C] B is chosen.
            for( JDataSource ds : list ) if( !ds.getIsRunning() && (free == null || free.getIsClosed()) ) free = ds;
            if( free == null && list.size() < max ) list.add(free = new JDataSource(this, list.size()));
            if( free != null )
            {
                try
                {
                    if( free.getIsClosed() ) free.open();
                }
                catch(SQLException e)
                {
                    exceptionCount++;
                    // The failed entry stays in the list, closed and not running, so a later
                    // acquire tries it again.
                    throw e;
                }
                free.setRunning(true);
                return free;
            }
            long wait = end - System.currentTimeMillis();
            if( wait <= 0 )
            {
                timeoutCount++;
                throw new SQLException("JDCP: no connection free within " + timeout + " ms");
            }
            waitingCount++;
            try
            {
                // wait gives up the lock so that release can run, and the loop then searches
                // again.
                wait(wait);
            }
            catch(InterruptedException e)
            {
                Thread.currentThread().interrupt();
                throw new SQLException(e);
            }
            finally
            {
                waitingCount--;
            }
        }
    }

    synchronized void release(JDataSource ds)
    {
        // An entry opened with an older URL is closed on return, so the next acquire opens it
        // again.
        if( !url.equals(ds.url) ) ds.close();
        ds.setRunning(false);
        // Wakes every caller waiting in acquire, and each one searches the list again.
        notifyAll();
    }

    private static JDataFactory main() { return getPool(DEFAULT); }

    public static CopyOnWriteArrayList<JDataSource> getPoolList() { return main().list; }
    public static int getMaxCount() { return main().max; }
    public static int getMinCount() { return main().min; }
    public static int getPoolCount() { return main().list.size(); }
    public static int getTimeoutCount() { return main().timeoutCount; }
    public static int getExceptionCount() { return main().exceptionCount; }
    public static int getWaitingCount() { return main().waitingCount; }

    public static int getActiveCount()
    {
        int n = 0;
        for( JDataSource ds : main().list ) if( ds.getIsRunning() ) n++;
        return n;
    }

    public static int getUnassignedCount()
    {
        int n = 0;
        for( JDataSource ds : main().list ) if( !ds.getIsRunning() && !ds.getIsClosed() ) n++;
        return n;
    }
}
