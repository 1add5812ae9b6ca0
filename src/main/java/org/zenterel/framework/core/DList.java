package org.zenterel.framework.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A list of rows with a cursor. i is the 1-based number of the current row after next(), 0
 * before the first; absolute row indexes are 0-based and out-of-range rows read as empty.
 */
public class DList
{
    protected final List<DData> rows = new ArrayList<DData>();
    public int i = 0;
    private int page = 1;
    private int pageRow = 0;

    /** A tab or option row: element 0 is the label, element 1 the code. */
    public void add(String[] row)
    {
        DData data = new DData();
        for( int k = 0; k < row.length; k++ ) data.set(String.valueOf(k), row[k]);
        rows.add(data);
    }

    public void add(DData row)
    {
        rows.add(row);
    }

    public boolean next()
    {
        if( i >= rows.size() ) return false;
        i++;
        return true;
    }

    public void init()
    {
        i = 0;
    }

    public boolean isFirst()
    {
        return i == 1;
    }

    public boolean isLast()
    {
        return i == rows.size();
    }

    public boolean isNull()
    {
        return rows.isEmpty();
    }

    public int size()
    {
        return rows.size();
    }

    public int getSize()
    {
        return rows.size();
    }

    public DData getRow(int row)
    {
        return row >= 0 && row < rows.size() ? rows.get(row) : null;
    }

    public String getString(int row, String key, String def)
    {
        DData data = getRow(row);
        Object v = data == null ? null : data.get(key);
        return v == null ? def : String.valueOf(v);
    }

    public String getString(int row, String key)
    {
        return getString(row, key, "");
    }

    public String getString(String key, String def)
    {
        return getString(i - 1, key, def);
    }

    public String getString(String key)
    {
        return getString(i - 1, key, "");
    }

    public int getInt(int row, String key)
    {
        return (int)CoreUtils.toLong(getString(row, key));
    }

    public int getInt(String key)
    {
        return getInt(i - 1, key);
    }

    public long getLong(int row, String key)
    {
        return CoreUtils.toLong(getString(row, key));
    }

    public long getLong(String key)
    {
        return getLong(i - 1, key);
    }

    public boolean getBoolean(String key)
    {
        return "true".equalsIgnoreCase(getString(key));
    }

    public boolean nullString(String key)
    {
        return "".equals(getString(key));
    }

    public boolean equals(String key, String value)
    {
        DData data = getRow(i - 1);
        Object v = data == null ? null : data.get(key);
        return v != null && String.valueOf(v).equals(value);
    }

    /** Total rows across all pages: the zenterel_count column of a paged list, else the size. */
    public int getTotalCount()
    {
        DData first = getRow(0);
        if( first != null && first.get("zenterel_count") != null ) return first.getInt("zenterel_count");
        return rows.size();
    }

    /** The descending row number of a paged list, counting down across pages. */
    public int getCountDesc()
    {
        if( !"".equals(getString("zenterel_desc")) ) return getInt("zenterel_desc");
        return getTotalCount() - (page - 1) * pageRow - (i - 1);
    }

    public void setPage(int page, int pageRow)
    {
        this.page = page < 1 ? 1 : page;
        this.pageRow = pageRow;
    }

    public int getPage()
    {
        return page;
    }

    public int getPageRow()
    {
        return pageRow;
    }

    /** Orders the rows by the text of one key; "desc" reverses the order. */
    public void setSort(final String key, String dir)
    {
        Collections.sort(rows, (a, b) -> a.getString(key).compareTo(b.getString(key)));
        if( "desc".equalsIgnoreCase(dir) ) Collections.reverse(rows);
        i = 0;
    }
}
