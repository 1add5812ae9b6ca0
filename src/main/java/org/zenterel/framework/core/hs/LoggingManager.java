package org.zenterel.framework.core.hs;

import java.sql.SQLException;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicLong;

import org.zenterel.framework.core.JLog;
import org.zenterel.framework.core.WatchDataBase;

/**
 * The queue of APM events that the logging watcher writes into zenterel_apm of the watch data
 * source, one row each, while ApplicationMaster.is_logging is on.
 */
public class LoggingManager
{
    private static final LoggingManager instance = new LoggingManager();
    private static final String[] COLUMNS = { "apm_key", "apm_type", "apm_time", "apm_server", "apm_url", "apm_program", "apm_domethod",
        "apm_elapsed", "apm_use_ip", "apm_query_key", "apm_query_name", "apm_query_params", "apm_query", "apm_msg", "apm_class",
        "apm_file", "apm_content", "apm_map" };

    private final ConcurrentLinkedQueue<LogBean> queue = new ConcurrentLinkedQueue<LogBean>();
    private final AtomicLong sequence = new AtomicLong();
    private Thread watcher;

    public static LoggingManager getInstance()
    {
        return instance;
    }

    /** Events queued and not yet written. */
    public int getBufferedLength()
    {
        return queue.size();
    }

    public void add(LogBean bean)
    {
        queue.add(bean);
    }

    /** Starts the logging watcher thread once. */
    public synchronized void startLogging()
    {
        if( watcher != null ) return;
        watcher = new Thread(() -> {
            while( true )
            {
                try
                {
                    LogBean bean = queue.peek();
                    if( bean == null ) Thread.sleep(1000);
                    else
                    {
                        insert(bean);
                        queue.poll();
                    }
                }
                catch(InterruptedException e)
                {
                    return;
                }
                catch(Exception e)
                {
                    String state = e instanceof SQLException ? ((SQLException)e).getSQLState() : null;
                    if( state != null && !state.startsWith("08") )
                    {
                        // The database refused this event: it is dropped, so that the rest go on.
                        JLog.sys("LOGGING WATCHER zenterel_apm: event dropped, " + e);
                        queue.poll();
                        continue;
                    }
                    // The database could not be reached: the event stays queued and is tried again.
                    JLog.sys("LOGGING WATCHER zenterel_apm: " + e);
                    try { Thread.sleep(5000); } catch(InterruptedException ie) { return; }
                }
            }
        }, "ZENTEREL LOGGING WATCHER");
        watcher.setDaemon(true);
        watcher.start();
    }

    private void insert(LogBean bean) throws Exception
    {
        if( "".equals(bean.apm_key) ) bean.apm_key = ApplicationMaster.uid + "_" + System.currentTimeMillis() + "_" + sequence.incrementAndGet();
        String[] values = { bean.apm_key, bean.apm_type, bean.apm_time, bean.apm_server, bean.apm_url, bean.apm_program, bean.apm_domethod,
            String.valueOf(bean.apm_elapsed), bean.apm_use_ip, bean.apm_query_key, bean.apm_query_name, bean.apm_query_params, bean.apm_query,
            bean.apm_msg, bean.apm_class, bean.apm_file, bean.apm_content, bean.apm_map };
        new WatchDataBase().insert("zenterel_apm", COLUMNS, values);
    }
}
