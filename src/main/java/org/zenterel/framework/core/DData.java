package org.zenterel.framework.core;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One row or map of named values. Values set as numbers are read back as text or numbers alike.
 */
public class DData
{
    protected final Map<String, Object> map = new LinkedHashMap<String, Object>();

    public void set(String key, Object value)
    {
        map.put(key, value);
    }

    /** Same map as set; the value may be null (an SQL NULL). */
    public void put(String key, String value)
    {
        map.put(key, value);
    }

    public Object get(String key)
    {
        return map.get(key);
    }

    public String getString(String key)
    {
        Object v = map.get(key);
        return v == null ? "" : String.valueOf(v);
    }

    public int getInt(String key)
    {
        return (int)CoreUtils.toLong(getString(key));
    }

    public long getLong(String key)
    {
        return CoreUtils.toLong(getString(key));
    }

    public Map<String, Object> getMap()
    {
        return map;
    }
}
