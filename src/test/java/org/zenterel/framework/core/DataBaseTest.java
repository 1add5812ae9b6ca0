/*
 * Runs the DataBase rules once per database named by Databases.both, switching to that database
 * before each test. The tests cover named parameters, including names inside quotes, and page
 * wrapping with its zenterel_* columns. They also cover whether a failing statement throws,
 * depending on setErrorLog. The last test checks that statements of one DataBase in a request keep
 * one session, and that no connection stays active afterwards.
 */
package org.zenterel.framework.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.util.Collection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;
import org.junit.runners.Parameterized.Parameters;
import org.zenterel.console.ConsoleServer;
import org.zenterel.console.Databases;
import org.zenterel.framework.core.hs.Txt;
import org.zenterel.framework.web.annotation.AnnotationsManager;

import zenterel.platform.SystemChannel;

/** Binding, paging and error rules of DataBase, on MariaDB and on PostgreSQL. */
@RunWith(Parameterized.class)
public class DataBaseTest extends ZenteRelService
{
    /**
     * {0} names each run after its database string.
     */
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
        // The query is built from two query() calls, and ':hi' inside quotes stays a literal.
        db.query("select tnum as TNUM, ':hi' as lit from zenterel_copy where tnum between :lo and :hi or tnum=:lo");
        db.query(" order by tnum desc");
        // Rows with tnum 3 to 10 are 8 rows. In descending order, page 2 of 3 holds 7, 6, 5. That
        // gives a first tnum of 7, a total of 8, a countDesc of 8 - 3 = 5 and a zenterel_asc of (2
        // - 1) * 3 + 1 = 4.
        db.preparePage();
        db.set("hi", "10");
        db.setPage(2, 3);
        db.execute();
        DList list = db.getDList();
        assertEquals(3, list.size());
        list.next();
        // Read by lower-case name, though the column is aliased TNUM.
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
        // The statement gives its own zenterel_row, and paging numbers rows by it. Of 10 rows,
        // page 3 at 4 rows per page holds only rows 9 and 10, so 2 rows, with tnum 2 then 1 and
        // zenterel_desc 10 - 8 = 2.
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
            // With the error log on, which is the default here, a bad column makes execute throw
            // SQLException.
            db.execute();
            fail("the statement must fail");
        }
        catch(java.sql.SQLException expected)
        {
        }
        // With the error log off, the same failure returns quietly and leaves no result set. An
        // active count of 0 shows that the connection was given back.
        db.setErrorLog(false);
        db.query("select no_such_column from zenterel_copy");
        db.prepare();
        db.execute();
        assertNull(db.getResultSet());
        assertEquals(0, JDataFactory.getActiveCount());
    }

    @Test
    public void statementsOfOneDataBaseShareOneSessionInARequest() throws Exception
    {
        // Maps the URL to "class.method" so that the console dispatches it to
        // SessionAction.doSession.
        AnnotationsManager.annotationsLink.put("/test/session.do", SessionAction.class.getName() + ".doSession");
        assertEquals("42\n", ConsoleServer.get("/test/session.do").body);
        assertEquals(0, JDataFactory.getActiveCount());
    }

    /** Sets a session value, lets another thread take every idle connection, then reads the value back. */
    public static class SessionAction extends SystemChannel
    {
        /**
         * The session value uses a user variable on MariaDB and a custom setting on PostgreSQL.
         * The other thread keeps opening DataBase objects while any idle connection remains. If db
         * had given up its connection, that thread would take it, and the read at the end would
         * not see 42.
         */
        public void doSession() throws Exception
        {
            boolean maria = "MARIADB".equals(CoreUtils.getDBMS());
            DataBase db = new ZenteRelService().getDatabase();
            db.query(maria ? "set @v=42" : "set zenterel.v='42'");
            db.prepare();
            db.execute();
            ExecutorService other = Executors.newSingleThreadExecutor();
            other.submit(() -> {
                while( JDataFactory.getUnassignedCount() > 0 )
                {
                    DataBase busy = new ZenteRelService().getDatabase();
                    busy.query("select 1 as one");
                    busy.prepare();
                    busy.execute();
                    busy.getResultSet();
                }
                return null;
            }).get();
            // current_setting with true returns null instead of failing when the setting is
            // absent.
            db.query(maria ? "select @v as v" : "select current_setting('zenterel.v', true) as v");
            db.prepare();
            db.execute();
            DList list = db.getDList();
            // closeAll runs on the other thread, where the busy connections were taken, before
            // that thread is shut down.
            other.submit(DataBase::closeAll).get();
            other.shutdown();
            list.next();
            toPrint(new Txt().a(list.getString("v")));
        }
    }
}
