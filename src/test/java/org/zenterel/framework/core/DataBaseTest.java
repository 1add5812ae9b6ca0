package org.zenterel.framework.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.util.Collection;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;
import org.junit.runners.Parameterized.Parameters;
import org.zenterel.console.Databases;

/** Binding, paging and error rules of DataBase, on MariaDB and on PostgreSQL. */
@RunWith(Parameterized.class)
public class DataBaseTest extends ZenteRelService
{
    @Parameters(name = "{0}")
    public static Collection<Object[]> data() { return Databases.both(); }

    private final String dbms;

    public DataBaseTest(String dbms) { this.dbms = dbms; }

    @Before
    public void useDatabase() throws Exception { Databases.use(dbms); }

    @Test
    public void namesAreBoundEverywhereButInQuotesAndPagesCountDown() throws Exception
    {
        DataBase db = getDatabase();
        // set() may come before query() and prepare(); :lo stands twice.
        db.set("lo", "3");
        db.query("select tnum as TNUM, ':hi' as lit from zenterel_copy where tnum between :lo and :hi or tnum=:lo");
        db.query(" order by tnum desc");
        db.preparePage();
        db.set("hi", "10");
        db.setPage(2, 3);
        db.execute();
        DList list = db.getDList();
        assertEquals(3, list.size());
        list.next();
        assertEquals("7", list.getString("tnum"));
        assertEquals(":hi", list.getString("lit"));
        assertEquals(8, list.getTotalCount());
        assertEquals(5, list.getCountDesc());
        assertEquals("4", list.getString("zenterel_asc"));
    }

    @Test
    public void statementsNumberedByTheirOwnZenterelRow() throws Exception
    {
        DataBase db = getDatabase();
        db.query("select row_number() over (order by tnum desc) as zenterel_row, tnum from zenterel_copy where tnum<=:hi");
        db.preparePage();
        db.set("hi", "10");
        db.setPage(3, 4);
        db.execute();
        DList list = db.getDList();
        assertEquals(2, list.size());
        list.next();
        assertEquals("2", list.getString("tnum"));
        assertEquals("10", list.getString("zenterel_count"));
        assertEquals("2", list.getString("zenterel_desc"));
    }

    @Test
    public void failingStatementThrowsUnlessErrorLogIsOff() throws Exception
    {
        DataBase db = getDatabase();
        db.query("select no_such_column from zenterel_copy");
        db.prepare();
        try
        {
            db.execute();
            fail("the statement must fail");
        }
        catch(java.sql.SQLException expected)
        {
        }
        db.setErrorLog(false);
        db.query("select no_such_column from zenterel_copy");
        db.prepare();
        db.execute();
        assertNull(db.getResultSet());
        assertEquals(0, JDataFactory.getActiveCount());
    }
}
