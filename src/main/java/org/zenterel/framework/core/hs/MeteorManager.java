package org.zenterel.framework.core.hs;

import java.lang.management.GarbageCollectorMXBean;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryPoolMXBean;
import java.lang.management.MemoryUsage;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.servlet.http.HttpSession;

import org.zenterel.framework.core.CoreUtils;
import org.zenterel.framework.core.DData;
import org.zenterel.framework.core.DList;
import org.zenterel.framework.core.JConfigEx;
import org.zenterel.framework.core.JDataFactory;
import org.zenterel.framework.core.JLog;
import org.zenterel.framework.core.RequestObject;
import org.zenterel.framework.core.WatchDataBase;
import org.zenterel.framework.web.DispatcherServlet;
import org.zenterel.framework.web.SessionListener;

/**
 * The performance watcher: every 5 seconds, while ApplicationMaster.is_performance is on, one
 * sample of this JVM and the framework's counters (columns d1 to d40) joins the window of the
 * newest 51 samples and is written to zenterel_apm_data. The live dashboard polls apm_data.do
 * for the samples it has not had yet.
 *
 * It also keeps the tracked requests of the last days in memory, while
 * ApplicationMaster.is_tracking is on: each request's events, and per day the lists of all,
 * error, warning, 404 and blocked requests and of each client IP, which only grow.
 */
public class MeteorManager
{
    public static final String APM_DATA = "/jstarkconsole/apm_data.do";
    /** The rows the live dashboard's indexes expect. */
    private static final int WINDOW = 51;
    private static final long INTERVAL = 5000;
    /** The HTTP session attribute holding the time (d2) of the newest sample this client has. */
    private static final String CURSOR = "zenterel.apm_data";
    private static final MeteorManager instance = new MeteorManager();

    private final LinkedList<DData> window = new LinkedList<DData>();
    private final Map<String, Long> last = new HashMap<String, Long>();
    private Thread watcher;

    public static MeteorManager getInstance()
    {
        return instance;
    }

    /** Starts the performance watcher thread once. */
    public synchronized void startPerformance()
    {
        if( watcher != null ) return;
        watcher = new Thread(() -> {
            while( true )
            {
                try
                {
                    if( ApplicationMaster.is_performance ) addSample(sample());
                    Thread.sleep(INTERVAL);
                }
                catch(InterruptedException e)
                {
                    return;
                }
                catch(Exception e)
                {
                    JLog.sys("PERFORMANCE WATCHER " + e);
                }
            }
        }, "ZENTEREL PERFORMANCE WATCHER");
        watcher.setDaemon(true);
        watcher.start();
    }

    /**
     * The window of samples, oldest first. The page that reads it has every sample up to the
     * newest, so its client's apm_data.do polls go on from there.
     */
    public DList getPerformanceData()
    {
        DList list = new DList();
        synchronized(window)
        {
            for( DData d : window ) list.add(d);
        }
        RequestObject ro = DispatcherServlet.current();
        if( ro != null && !list.isNull() ) ro.getRequest().getSession(true).setAttribute(CURSOR, list.getLong(list.size() - 1, "d2"));
        return list;
    }

    private void addSample(DData sample)
    {
        synchronized(window)
        {
            window.add(sample);
            while( window.size() > WINDOW ) window.removeFirst();
        }
        if( !"".equals(ApplicationMaster.port) ) insert(sample);
    }

    /** The count since the previous sample of a running total. */
    private long diff(String name, long total)
    {
        Long before = last.put(name, total);
        return before == null ? 0 : total - before;
    }

    /** A running total read once: its count since the previous sample in dN, the total in dN+1. */
    private void setCount(DData d, int n, long total)
    {
        d.set("d" + n, diff("d" + n, total));
        d.set("d" + (n + 1), total);
    }

    private static String percent(double part, double whole)
    {
        return String.format(Locale.ROOT, "%.2f", whole <= 0 ? 0 : Math.min(100, part * 100 / whole));
    }

    DData sample()
    {
        DData d = new DData();
        d.set("d1", ApplicationMaster.getIp());
        d.set("d2", System.currentTimeMillis());
        setCount(d, 3, PerformanceAgent.httpRequest.get());
        setCount(d, 5, PerformanceAgent.dbConnection.get());
        d.set("d7", diff("d7", PerformanceAgent.dbExecute.get()));
        d.set("d8", ApplicationMaster.port);
        setCount(d, 9, PerformanceAgent.actionWarn.get());
        setCount(d, 11, PerformanceAgent.serviceWarn.get());
        setCount(d, 13, PerformanceAgent.error.get());
        d.set("d15", JDataFactory.getActiveCount());
        // The upload storage: the folders' size against their configured capacity.
        long used = 0, capacity = 0;
        JConfigEx fileupload = JConfigEx.getInstance("fileupload");
        PropertiesBean bean = JConfigEx.properties_map.get("fileupload");
        if( bean != null && bean.pmap != null )
        {
            for( String key : bean.pmap.keySet() )
            {
                if( !key.endsWith(".upload_dir") ) continue;
                used += CoreUtils.getDirSize(CoreUtils.toConvertPath(bean.pmap.get(key)));
                capacity += fileupload.getLong("fileupload", key.replace(".upload_dir", ".storage_size"));
            }
        }
        d.set("d16", used);
        int uploads = 0, downloads = 0;
        for( FileInfoBean f : FileInfoUtils.file_io_table.values() ) { if( f.actiontype == 0 ) uploads++; else downloads++; }
        d.set("d17", uploads);
        d.set("d18", downloads);
        MemoryUsage heap = ManagementFactory.getMemoryMXBean().getHeapMemoryUsage();
        d.set("d19", percent(heap.getUsed(), heap.getMax() > 0 ? heap.getMax() : heap.getCommitted()));
        String meta = "0.00";
        for( MemoryPoolMXBean pool : ManagementFactory.getMemoryPoolMXBeans() )
        {
            MemoryUsage u = pool.getUsage();
            if( "Metaspace".equals(pool.getName()) && u != null ) meta = percent(u.getUsed(), u.getMax() > 0 ? u.getMax() : u.getCommitted());
        }
        d.set("d20", meta);
        long minor = 0, major = 0;
        for( GarbageCollectorMXBean gc : ManagementFactory.getGarbageCollectorMXBeans() )
        {
            String n = gc.getName();
            long count = Math.max(0, gc.getCollectionCount());
            if( n.contains("Young") || n.contains("Scavenge") || n.contains("Copy") || n.contains("ParNew") || n.contains("Minor") ) minor += count;
            else major += count;
        }
        setCount(d, 21, minor);
        setCount(d, 23, major);
        d.set("d25", ManagementFactory.getRuntimeMXBean().getUptime());
        d.set("d26", SessionListener.active.get());
        double cpu = 0;
        if( ManagementFactory.getOperatingSystemMXBean() instanceof com.sun.management.OperatingSystemMXBean )
        {
            cpu = ((com.sun.management.OperatingSystemMXBean)ManagementFactory.getOperatingSystemMXBean()).getProcessCpuLoad();
        }
        d.set("d27", percent(Math.max(0, cpu), 1));
        d.set("d28", ManagementFactory.getThreadMXBean().getPeakThreadCount());
        d.set("d29", ManagementFactory.getThreadMXBean().getThreadCount());
        d.set("d30", JDataFactory.getPoolCount());
        d.set("d31", ManagementFactory.getClassLoadingMXBean().getLoadedClassCount());
        d.set("d32", heap.getUsed());
        d.set("d33", percent(used, capacity));
        for( int band = 0; band < 7; band++ ) d.set("d" + (34 + band), diff("band" + band, PerformanceAgent.bands.get(band)));
        return d;
    }

    /** Writes the sample into zenterel_apm_data of the watch data source. */
    private void insert(DData sample)
    {
        String[] columns = new String[40];
        String[] values = new String[40];
        for( int k = 1; k <= 40; k++ )
        {
            columns[k - 1] = "d" + k;
            values[k - 1] = sample.getString("d" + k);
        }
        try
        {
            new WatchDataBase().insert("zenterel_apm_data", columns, values);
        }
        catch(Exception e)
        {
            JLog.sys("PERFORMANCE WATCHER zenterel_apm_data: " + e);
        }
    }

    /**
     * apm_data.do: the samples newer than those this client has, as XML, one message each. d16
     * and d25 come formatted as the page shows them, d99 is the request counter with commas.
     */
    public void toApmData(RequestObject ro) throws Exception
    {
        HttpSession session = ro.getRequest().getSession(true);
        Object cursor = session.getAttribute(CURSOR);
        long since = cursor == null ? Long.MAX_VALUE : (Long)cursor;
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<messages>\n");
        long newest = since;
        synchronized(window)
        {
            for( DData d : window )
            {
                long d2 = d.getLong("d2");
                if( cursor == null ) { newest = d2; continue; }
                if( d2 <= since ) continue;
                newest = d2;
                xml.append("<message>");
                for( int k = 1; k <= 40; k++ )
                {
                    String v = k == 16 ? FileInfoUtils.convertFileSize(d.getLong("d16")) : k == 25 ? CoreUtils.getElapse(d.getLong("d25")) : d.getString("d" + k);
                    xml.append("<d").append(k).append('>').append(CoreUtils.toHtml(v)).append("</d").append(k).append('>');
                    if( k == 2 ) xml.append("<d2.1>").append(org.zenterel.utils.DateUtils.getTime("HH:mm:ss", d2)).append("</d2.1>");
                }
                xml.append("<d99>").append(CoreUtils.toComma(String.valueOf(PerformanceAgent.getHttpRequest()))).append("</d99></message>\n");
            }
        }
        if( newest != Long.MAX_VALUE ) session.setAttribute(CURSOR, newest);
        ro.getResponse().setContentType("text/xml; charset=UTF-8");
        ro.getResponse().getWriter().write(xml.append("</messages>").toString());
    }

    /** Days of tracked requests kept. */
    private static final int TRACKING_DAYS = 3;
    /** Events kept per request. */
    private static final int TRACKING_EVENTS = 1000;

    /** One tracked request: its summary row and its events. */
    static class Tracked
    {
        final DData row = new DData();
        final List<DData> events = new ArrayList<DData>();
        final long start = System.nanoTime();
        String day;
    }

    /** One day's lists, by type and by client IP. */
    static class TrackingDay
    {
        final Map<String, List<Tracked>> lists = new HashMap<String, List<Tracked>>();

        List<Tracked> get(String name)
        {
            return lists.computeIfAbsent(name, k -> new ArrayList<Tracked>());
        }
    }

    private final TreeMap<String, TrackingDay> trackingDays = new TreeMap<String, TrackingDay>();
    private final ConcurrentHashMap<String, Tracked> trackingKeys = new ConcurrentHashMap<String, Tracked>();
    private final ThreadLocal<Tracked> tracking = new ThreadLocal<Tracked>();
    private final AtomicLong trackingSequence = new AtomicLong();

    /**
     * Starts tracking this thread's request: its key is "ZENTEREL-" for an action and
     * "ZENTEREL--" for any other request, then the start time yyyyMMddHHmmss in base 36 and a
     * number. Returns the key, or null when tracking is off or the address is hidden.
     */
    public String setTrackingStart(RequestObject ro, String path, boolean action, String note1)
    {
        if( !ApplicationMaster.is_tracking || TrackingMap.isHidden(path) ) return null;
        String time = CoreUtils.getTime("yyyyMMddHHmmss");
        String key = (action ? "ZENTEREL-" : "ZENTEREL--") + CoreUtils.encode36(Long.parseLong(time)) + "_" + CoreUtils.encode36(trackingSequence.incrementAndGet());
        Tracked t = new Tracked();
        t.day = CoreUtils.toDate(time, "-");
        t.row.set("tracking_id", key);
        t.row.set("start_time", CoreUtils.getTime("yyyy-MM-dd HH:mm:ss.SSS"));
        t.row.set("url", path);
        t.row.set("client_ip", ro.getIp());
        t.row.set("client_id", "null");
        for( String flag : new String[]{ "blocked", "error", "warning", "page404", "finished" } ) t.row.set(flag, false);
        tracking.set(t);
        trackingKeys.put(key, t);
        setTrackingEvent(action ? "S" : "Q", "S", note1, ro.getRequest().getHeader("User-Agent"), ro.getRequest().getHeader("Referer"));
        DData first = t.events.get(0);
        first.set("thread_id", Thread.currentThread().getId());
        first.set("server_port", ro.getRequest().getLocalPort());
        first.set("client_ip", ro.getIp());
        synchronized(trackingDays)
        {
            TrackingDay day = trackingDays.computeIfAbsent(t.day, k -> new TrackingDay());
            day.get("TRACKING").add(t);
            day.get("IP:" + ro.getIp()).add(t);
            while( trackingDays.size() > TRACKING_DAYS )
            {
                for( List<Tracked> list : trackingDays.pollFirstEntry().getValue().lists.values() )
                {
                    for( Tracked old : list ) trackingKeys.remove(old.row.getString("tracking_id"));
                }
            }
        }
        return key;
    }

    /** The key of this thread's tracked request, or "". */
    public String getTrackingKey()
    {
        Tracked t = tracking.get();
        return t == null ? "" : t.row.getString("tracking_id");
    }

    /** Adds an event to this thread's tracked request, if any. */
    public void setTrackingEvent(String main, String sub, String note1, String note2, String note3)
    {
        Tracked t = tracking.get();
        if( t == null ) return;
        DData e = new DData();
        e.set("type_main", main);
        e.set("type_sub", sub);
        e.set("nanotime", System.nanoTime());
        e.set("time", CoreUtils.getTime("yyyy-MM-dd HH:mm:ss.SSS"));
        e.set("note1", CoreUtils.toString(note1));
        e.set("note2", CoreUtils.toString(note2));
        e.set("note3", CoreUtils.toString(note3));
        synchronized(t) { if( t.events.size() < TRACKING_EVENTS ) t.events.add(e); }
    }

    /** Marks this thread's request: "blocked", "error", "warning" or "page404". */
    public void setTrackingFlag(String flag)
    {
        Tracked t = tracking.get();
        if( t != null ) t.row.set(flag, true);
    }

    /** Ends this thread's tracked request and files it under the lists of its flags. */
    public void setTrackingEnd()
    {
        Tracked t = tracking.get();
        if( t == null ) return;
        tracking.remove();
        t.row.set("elapsed", System.nanoTime() - t.start);
        t.row.set("finished", true);
        synchronized(trackingDays)
        {
            TrackingDay day = trackingDays.get(t.day);
            if( day == null ) return;
            String[][] flags = { { "blocked", "BLOCK" }, { "error", "ERROR" }, { "warning", "WARN" }, { "page404", "404" } };
            for( String[] f : flags ) if( t.row.getString(f[0]).equals("true") ) day.get(f[1]).add(t);
        }
    }

    private List<Tracked> getTrackingList(String tip, String ttype, String tdate)
    {
        synchronized(trackingDays)
        {
            TrackingDay day = trackingDays.get(tdate);
            if( day == null ) return new ArrayList<Tracked>();
            return new ArrayList<Tracked>(day.get("IP".equals(ttype) ? "IP:" + tip : ttype));
        }
    }

    /** How many requests of that day the list of ttype (TRACKING, ERROR, WARN, 404, BLOCK or IP with tip) holds. */
    public long getTrackingMaxCount(String tip, String ttype, String tdate) throws Exception
    {
        return getTrackingList(tip, ttype, tdate).size();
    }

    /**
     * One page of that list, newest first, counted against tcount, the size the page froze, so
     * that requests added since do not move the pages.
     */
    public DList getTrackingData(String tip, String ttype, String tdate, long tcount, int page, int rows) throws Exception
    {
        List<Tracked> list = getTrackingList(tip, ttype, tdate);
        DList result = new DList();
        long first = Math.min(tcount, list.size()) - 1 - (long)(Math.max(page, 1) - 1) * rows;
        for( long k = first; k >= 0 && k > first - rows; k-- )
        {
            DData row = new DData();
            row.getMap().putAll(list.get((int)k).row.getMap());
            if( !row.getString("finished").equals("true") ) row.set("elapsed", System.nanoTime() - list.get((int)k).start);
            row.set("no", k + 1);
            result.add(row);
        }
        return result;
    }

    /** The events of one tracked request, in order. */
    public DList getTrackingInfo(String trackingKey)
    {
        DList list = new DList();
        Tracked t = trackingKeys.get(trackingKey);
        if( t == null ) return list;
        synchronized(t) { for( DData e : t.events ) list.add(e); }
        return list;
    }
}
