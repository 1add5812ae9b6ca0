package org.zenterel.framework.core.hs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The cache of queries read from XML query files, by key, with their use count.
 */
public class XQuery
{
    static class Entry
    {
        String xmlFile = "";
        String id = "";
        String name = "";
        String query = "";
        long cnt = 0;
    }

    static final ConcurrentHashMap<String, Entry> entries = new ConcurrentHashMap<String, Entry>();

    /** One row per entry: key, xml_file, id, name, query, cnt. */
    public static ArrayList<HashMap<String, Object>> getTable()
    {
        ArrayList<HashMap<String, Object>> table = new ArrayList<HashMap<String, Object>>();
        for( String key : entries.keySet() )
        {
            Entry e = entries.get(key);
            if( e == null ) continue;
            HashMap<String, Object> row = new HashMap<String, Object>();
            row.put("key", key);
            row.put("xml_file", e.xmlFile);
            row.put("id", e.id);
            row.put("name", e.name);
            row.put("query", e.query);
            row.put("cnt", e.cnt);
            table.add(row);
        }
        return table;
    }

    public static void remove(String key)
    {
        entries.remove(key);
    }
}
