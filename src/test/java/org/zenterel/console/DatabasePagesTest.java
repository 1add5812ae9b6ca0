/*
 * Tests the runtime console's database pages against each DBMS. The class extends ZenteRelService
 * so that getDatabase hands it pooled connections the way a service program gets them. runSlow
 * sends a statement of about two seconds to a single-thread executor. waitRunning polls the pool
 * list until a data source reports a running query, so the test thread can open console pages
 * while a connection is busy. After each test, connection and query tracing are switched off in
 * the shared JConfig map and the executor is shut down.
 */
package org.zenterel.console;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Collection;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;
import org.junit.runners.Parameterized.Parameters;
import org.zenterel.framework.core.DataBase;
import org.zenterel.framework.core.JConfig;
import org.zenterel.framework.core.JDataFactory;
import org.zenterel.framework.core.JDataSource;
import org.zenterel.framework.core.ZenteRelService;
import org.zenterel.framework.core.hs.PerformanceAgent;

/** The runtime console's database pages, on MariaDB and on PostgreSQL. */
@RunWith(Parameterized.class)
public class DatabasePagesTest extends ZenteRelService
{
    @Parameters(name = "{0}")
    public static Collection<Object[]> data() { return Databases.both(); }

    private final String dbms;
    /**
     * A new executor for each test instance, since JUnit builds one instance per test; traceOff
     * shuts it down.
     */
    private final ExecutorService pool = Executors.newSingleThreadExecutor();

    public DatabasePagesTest(String dbms) { this.dbms = dbms; }

    @Before
    public void useDatabase() throws Exception { Databases.use(dbms); }

    @After
    public void traceOff()
    {
        // The webapp reads this same map, so tracing left on would carry over into later tests.
        JConfig.getInstance().configmap.put("DATABASE.conn_trace", "false");
        JConfig.getInstance().configmap.put("DATABASE.query_trace", "false");
        // shutdownNow interrupts any task that is still running.
        pool.shutdownNow();
    }

    /** Runs the slow statement on another thread, as a program of this class. */
    private Future<Object> runSlow()
    {
        // The lambda is compiled inside this class, so stack traces show
        // DatabasePagesTest.lambda$runSlow, which the JDCP and running-query pages are checked
        // for.
        return pool.submit(() -> {
            DataBase db = getDatabase();
            db.query(Databases.slowQuery(dbms));
            db.prepare();
            // The "<" in the value checks that the page escapes bound parameters as &lt;.
            db.set("one", "a<b");
            db.execute();
            return db.getDList();
        });
    }

    /**
     * Up to 100 tries 20 ms apart, about two seconds, roughly the time the slow statement runs.
     */
    private static JDataSource waitRunning() throws Exception
    {
        for( int k = 0; k < 100; k++ )
        {
            // An empty running query means the data source is idle; the first one that is not
            // empty is returned.
            for( JDataSource ds : JDataFactory.getPoolList() ) if( !"".equals(ds.getRunningQuery()) ) return ds;
            Thread.sleep(20);
        }
        throw new AssertionError("no statement running");
    }

    @Test
    public void databaseInfoShowsTheConnection() throws Exception
    {
        String body = ConsoleServer.get("/jstarkconsole/are/are_database_info.do").body;
        assertTrue(body.contains("<td class=\"jskui_left\">jdbc:" + dbms.toLowerCase() + "://localhost"));
        assertTrue(body.contains("<td class=\"jskui_left\">zenterel</td>"));
        assertTrue(body.contains("MARIADB".equals(dbms) ? "MariaDB Connector/J" : "PostgreSQL JDBC Driver"));
    }

    @Test
    public void jdcpShowsRunningQueryAndForceCloseReleasesIt() throws Exception
    {
        Future<Object> slow = runSlow();
        JDataSource ds = waitRunning();
        String body = ConsoleServer.get("/jstarkconsole/are/are_jdcp.do").body;
        assertTrue(body.contains("RUNNING"));
        assertTrue(body.contains("pqdata_" + ds.getPoolId()));
        assertTrue(body.contains("one=a&lt;b"));
        // The page escapes single quotes as &#39;, so the expected text is escaped the same way.
        assertTrue(body.contains(Databases.slowQuery(dbms).replace("'", "&#39;")));
        assertTrue(body.contains("DatabasePagesTest.lambda$runSlow"));

        // The time is measured around the force-close request only.
        long start = System.currentTimeMillis();
        ConsoleServer.get("/jstarkconsole/are/are_jdcp_force_close.do?pool_id=" + ds.getPoolId());
        // The Close button answers at once, and the statement fails without waiting for its end.
        assertTrue(System.currentTimeMillis() - start < 1000);
        try
        {
            // get rethrows the task's failure wrapped in ExecutionException, which is the expected
            // outcome here.
            slow.get();
            fail("the statement loses its connection");
        }
        catch(ExecutionException expected)
        {
        }
        assertFalse(ds.getIsRunning());
        assertTrue(ds.getIsClosed());
        assertTrue(ConsoleServer.get("/jstarkconsole/are/are_jdcp.do").body.contains("CLOSED"));
    }

    @Test
    public void runningQueryListsProgramsHoldingConnections() throws Exception
    {
        // Before tracing is switched on, the page reports the setting as false.
        assertTrue(ConsoleServer.get("/jstarkconsole/are/are_running_query.do").body.contains("DATABASE.conn_trace=false"));
        JConfig.getInstance().configmap.put("DATABASE.conn_trace", "true");
        Future<Object> slow = runSlow();
        waitRunning();
        // With connection tracing on, the page names the method that holds the connection.
        assertTrue(ConsoleServer.get("/jstarkconsole/are/are_running_query.do").body.contains("org.zenterel.console.DatabasePagesTest.lambda$runSlow"));
        // Waits for the statement to finish before the test ends.
        slow.get();
    }

    @Test
    public void runningQueryStandsWhileConnectionsComeAndGo() throws Exception
    {
        // Keeps the churn loop running until the finally block clears it.
        AtomicBoolean churn = new AtomicBoolean(true);
        Future<?> other = pool.submit(() -> {
            // Adds and removes the same key in a tight loop, so the map's size changes while the
            // page reads it.
            while( churn.get() ) { PerformanceAgent.getDbConnectionMap().put("x.y [9]", ""); PerformanceAgent.getDbConnectionMap().remove("x.y [9]"); }
        });
        try
        {
            // A key gone between the page's count and its copy of the keys leaves no empty slot.
            for( int k = 0; k < 50; k++ ) assertEquals(200, ConsoleServer.get("/jstarkconsole/are/are_running_query.do").status);
        }
        finally
        {
            churn.set(false);
            // Waits for the loop to end after the flag is cleared.
            other.get();
        }
    }

    @Test
    public void queryTraceAddsCountsAndDeletesAProgram() throws Exception
    {
        JConfig.getInstance().configmap.put("DATABASE.query_trace", "true");
        String program = "org.zenterel.console.DatabasePagesTest.tracedProgram";
        // Posting program_key registers that program for query tracing.
        ConsoleServer.post("/jstarkconsole/are/are_query_trace.do", "program_key=" + program);
        tracedProgram();
        String body = ConsoleServer.get("/jstarkconsole/are/are_query_trace.do").body;
        assertTrue(body.contains(program));
        // One run of tracedProgram shows a count of 1 in its link.
        assertTrue(body.contains(">1</a>"));
        // Posting key= deletes the program's trace entry.
        ConsoleServer.post("/jstarkconsole/are/are_query_trace.do", "key=" + program);
        assertFalse(ConsoleServer.get("/jstarkconsole/are/are_query_trace.do").body.contains(program));
    }

    private void tracedProgram() throws Exception
    {
        DataBase db = getDatabase();
        db.query("select tnum from zenterel_copy where tnum=:n");
        db.prepare();
        db.set("n", "7");
        db.execute();
        // This passes only when the query returns exactly one row: a size of 1 times 7 is 7.
        assertEquals(7, db.getDList().size() * 7);
    }

    @Test
    public void watchSettingsAreListed() throws Exception
    {
        // The watch tab lists the WATCH settings.
        String body = ConsoleServer.get("/jstarkconsole/are/are_properties_config_ex.do?j_tab=watch").body;
        assertTrue(body.contains("WATCH.external"));
    }
}
