package org.zenterel.framework.core;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The framework's data cache: DData and DList results kept by key, with their use count.
 */
public class JCache
{
    static class Entry
    {
        String id = "";
        long time = System.currentTimeMillis();
        long cnt = 0;
        DData data;
        DList list;
    }

    static final ConcurrentHashMap<String, Entry> entries = new ConcurrentHashMap<String, Entry>();

    /** One row per entry: key, id, time (ms), cnt, and whether it holds a DData and a DList. */
    public static DList getTable()
    {
        DList table = new DList();
        for( Map.Entry<String, Entry> e : entries.entrySet() )
        {
            DData row = new DData();
            row.set("key", e.getKey());
            row.set("id", e.getValue().id);
            row.set("time", e.getValue().time);
            row.set("cnt", e.getValue().cnt);
            row.set("data", e.getValue().data != null);
            row.set("list", e.getValue().list != null);
            table.add(row);
        }
        return table;
    }

    public static void remove(String key)
    {
        entries.remove(key);
    }
}
