/*
 * Builds DList objects shaped like one page of a query result, then checks how the cursor reads
 * them, the descending row counts and the pager HtmlUtils draws from them.
 */
package org.zenterel.framework.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import zenterel.platform.HtmlUtils;

/** The cursor and paging rules the list pages rest on. */
public class DListTest
{
    private static DList page(int total, int page, int rows)
    {
        DList list = new DList();
        // A page holds min(rows, total - (page - 1) * rows) rows. For 45 rows, page 3 and 20 rows
        // per page, that is min(20, 5) = 5. Every row carries zenterel_count so the list knows the
        // full total.
        for( int k = 0; k < Math.min(rows, total - (page - 1) * rows); k++ )
        {
            DData row = new DData();
            row.set("zenterel_count", total);
            list.add(row);
        }
        list.setPage(page, rows);
        return list;
    }

    @Test
    public void pagedListCountsDownAcrossPagesAndDrawsItsPager()
    {
        DList list = page(45, 3, 20);
        assertTrue(list.next());
        assertEquals(1, list.i);
        // The first row on page 3 of 45 counts down from 45 - 40 = 5.
        assertEquals(5, list.getCountDesc());
        String pager = HtmlUtils.getPageList(list);
        assertTrue(pager.contains("fn_page(2)"));
        assertTrue(pager.contains("<b class=\"jskui_page_selected\">3</b>"));
        assertFalse(pager.contains("fn_page(4)"));
        // Page 12 of 300 rows sits in the second block of ten, with links back and on.
        String block = HtmlUtils.getPageList(page(300, 12, 20));
        // 300 rows at 20 per page make 15 pages. The « link goes to page 10, and the block stops
        // at 15.
        assertTrue(block.contains("fn_page(10); return false;\">&laquo;"));
        assertTrue(block.contains("fn_page(15); return false;\">15"));
        assertFalse(block.contains("fn_page(16)"));
    }

    @Test
    public void absoluteRowsOutOfRangeReadEmpty()
    {
        DList list = new DList();
        // Reading an empty list by row index, including a negative index, gives "" or 0 instead of
        // failing.
        assertEquals("", list.getString(0, "d1"));
        assertEquals(0, list.getInt(-1, "d34"));
        assertTrue(list.isNull());
        assertFalse(list.next());
    }
}
