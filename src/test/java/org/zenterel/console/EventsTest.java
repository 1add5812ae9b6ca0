/*
 * Tests the APM event pages against each database. Before every test it replaces this test
 * server's rows in zenterel_apm with 26 APPLICATION ERROR events: 25 from a.Broken on 2020-03-31
 * and one from b.Other on 2020-04-01. The monitoring, list, program and detail tests read those
 * rows through the console pages and check totals, grouping and paging. Two tests cause real
 * errors and slow statements in the webapp, then wait for LoggingManager's buffer to empty into
 * the table. Afterwards the rows are deleted and slow_time is set back to 3000.
 */
package org.zenterel.console;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Collection;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;
import org.junit.runners.Parameterized.Parameters;
import org.zenterel.framework.core.DList;
import org.zenterel.framework.core.JConfig;
import org.zenterel.framework.core.hs.LoggingManager;

/** APM events: realtime buffers, their rows in zenterel_apm, monitoring, programs, detail and bind, on both servers. */
@RunWith(Parameterized.class)
public class EventsTest
{
    @Parameters(name = "{0}")
    public static Collection<Object[]> data() { return Databases.both(); }

    /**
     * Every inserted row carries this server name, so setup and cleanup delete only these rows.
     */
    private static final String SERVER = "test-server";
    /**
     * Filters this server's EE events across four days, from 2020-03-30 to 2020-04-02.
     */
    private static final String RANGE = "j_tab=" + SERVER + "&apm_type=EE&sdt=2020-03-30&edt=2020-04-02";
    private final String dbms;

    public EventsTest(String dbms) { this.dbms = dbms; }


    /**
     * Every event has the same file, 'A.java:1', with content 'trace' and an empty JSON map.
     */
    private void event(String key, String time, String cls, String msg) throws Exception
    {
        Databases.sql("insert into zenterel_apm (apm_key,apm_type,apm_time,apm_server,apm_class,apm_file,apm_msg,apm_content,apm_map) values (:k,'APPLICATION ERROR',:t,:s,:c,'A.java:1',:m,'trace','{}')",
            "k", key, "t", time, "s", SERVER, "c", cls, "m", msg);
    }

    /** 25 errors on 2020-03-31 at ten o'clock and one on 2020-04-01, across the month's end. */
    @Before
    public void storeEvents() throws Exception
    {
        Databases.use(dbms);
        Databases.sql("delete from zenterel_apm where apm_server=:s", "s", SERVER);
        // Minutes are zero-padded, giving 10:00:00 through 10:24:00.
        for( int k = 0; k < 25; k++ ) event("t" + k, String.format("2020-03-31 10:%02d:00", k), "a.Broken", "bad input");
        event("t99", "2020-04-01 08:00:00", "b.Other", "other");
    }

    @After
    public void removeEvents() throws Exception
    {
        Databases.sql("delete from zenterel_apm where apm_server=:s", "s", SERVER);
        // Sets slow_time back after the first test lowers it to 500.
        JConfig.getInstance().configmap.put("DATABASE.slow_time", "3000");
    }

    @Test
    public void errorsAndSlowStatementsReachTheirTabsAndTheTable() throws Exception
    {
        // This request raises a NullPointerException in doArePropertiesConfigEx, which the EE tab
        // then lists.
        ConsoleServer.get("/jstarkconsole/are/are_properties_config_ex.do?j_tab=nothing");
        String ee = ConsoleServer.get("/jstarkconsole/apm/apm_realtime_event.do?j_tab=EE").body;
        assertTrue(ee.contains("doArePropertiesConfigEx"));
        assertTrue(ee.contains("java.lang.NullPointerException"));

        JConfig.getInstance().configmap.put("DATABASE.slow_time", "500");
        // Replacing the "2" makes the statement sleep about one second, over the 500 ms threshold,
        // so it is recorded as slow.
        Databases.sql(Databases.slowQuery(dbms).replace("2", "1"), "one", "1");
        String dt = ConsoleServer.get("/jstarkconsole/apm/apm_realtime_event.do?j_tab=DT").body;
        assertTrue(dt.contains("org.zenterel.console.Databases.sql"));
        assertTrue(dt.contains("one=1"));

        // reset=true empties the realtime buffer, so the error no longer appears on the tab.
        assertFalse(ConsoleServer.get("/jstarkconsole/apm/apm_realtime_event.do?reset=true&j_tab=EE").body.contains("doArePropertiesConfigEx"));
        // Waits up to five seconds, in 100 ms steps, for the buffer to be written to the table.
        for( int k = 0; k < 50 && LoggingManager.getInstance().getBufferedLength() > 0; k++ ) Thread.sleep(100);
        assertEquals(0, LoggingManager.getInstance().getBufferedLength());
        // The stored parameters end with a newline.
        assertTrue(Databases.sql("select apm_msg from zenterel_apm where apm_type='SERVICE TIME WARNING' and apm_query_params=:p", "p", "one=1\n").size() > 0);
        assertTrue(Databases.sql("select apm_msg from zenterel_apm where apm_type='APPLICATION ERROR' and apm_domethod='doArePropertiesConfigEx'").size() > 0);
    }

    @Test
    public void refusedEventIsDroppedAndTheRestGoOn() throws Exception
    {
        // Counts only the errors raised in doArePropertiesConfigEx.
        String count = "select count(*) as n from zenterel_apm where apm_domethod='doArePropertiesConfigEx'";
        long before = Databases.sql(count).getLong(0, "n");
        // PostgreSQL refuses the NUL byte in this list's parameters, and so the SERVICE ERROR that keeps them.
        ConsoleServer.get("/jstarkconsole/apm/apm_view_list.do?" + RANGE.replace("2020-03-30", "2020-03-30%00"));
        // A second error, which must be stored even after the refused one.
        ConsoleServer.get("/jstarkconsole/are/are_properties_config_ex.do?j_tab=nothing");
        for( int k = 0; k < 50 && LoggingManager.getInstance().getBufferedLength() > 0; k++ ) Thread.sleep(100);
        assertEquals(0, LoggingManager.getInstance().getBufferedLength());
        // The count rises by exactly one, from the request above.
        assertEquals(before + 1, Databases.sql(count).getLong(0, "n"));
    }

    @Test
    public void monitoringShowsDaysHoursAndTheList() throws Exception
    {
        // All 26 events in the range are counted.
        assertTrue(ConsoleServer.get("/jstarkconsole/apm/apm_monitoring.do?j_param=set&" + RANGE).body.contains("Application Error [26]"));
        String days = ConsoleServer.get("/jstarkconsole/apm/apm_graph_list.do?" + RANGE).body;
        // Each of the four days is listed, including 30 March and 2 April, which have no events.
        for( String day : new String[]{ "2020-03-30", "2020-03-31", "2020-04-01", "2020-04-02" } ) assertTrue(day, days.contains(">" + day + "</font>"));
        // 31 March shows its 25 events.
        assertTrue(days.contains(">25</td>"));
        // step=2 breaks a single day into hours; the events fall in hour 10.
        String hours = ConsoleServer.get("/jstarkconsole/apm/apm_graph_list.do?j_tab=" + SERVER + "&apm_type=EE&sdt=2020-03-31&edt=2020-03-31&step=2").body;
        assertTrue(hours.contains("fn_view_time('2020-03-31','10')"));
        String page2 = ConsoleServer.get("/jstarkconsole/apm/apm_view_list.do?" + RANGE + "&jskvar_sort=apm_time&jskvar_sort_type=asc&j_page=2").body;
        // Sorted by time, page 2 holds the last 6 of 26 rows, which means 20 rows per page, and
        // ends with t99.
        assertEquals(6, page2.split("fn_view\\('t", -1).length - 1);
        assertTrue(page2.contains("fn_view('t99')"));
        String hour = ConsoleServer.get("/jstarkconsole/apm/apm_view_list.do?" + RANGE + "&tm=10&j_page=2").body;
        // tm=10 keeps the 25 events of hour 10; at 20 per page, page 2 holds 5.
        assertEquals(5, hour.split("fn_view\\('t", -1).length - 1);
        // Both sorting and paging keep the hour.
        assertEquals(2, hour.split("&tm=10&jskvar_sort=", -1).length - 1);
    }

    @Test
    public void programsGroupTheEventsAndOpenTheirDetail() throws Exception
    {
        // Two groups: a.Broken and b.Other.
        assertTrue(ConsoleServer.get("/jstarkconsole/apm/apm_programs.do?j_param=set&" + RANGE).body.contains("Application Error [2]"));
        // Sorted by count, descending, a.Broken with 25 comes before b.Other with 1.
        String groups = ConsoleServer.get("/jstarkconsole/apm/apm_programs_list.do?" + RANGE + "&jskvar_sort=cnt&jskvar_sort_type=desc").body;
        assertTrue(groups.indexOf("a.Broken") < groups.indexOf("b.Other"));
        assertTrue(groups.contains(">25</td>"));
        // A group key is the class followed by the file, here "a.Broken" plus "A.java:1".
        String group = ConsoleServer.get("/jstarkconsole/apm/apm_view_information.do?gtype=p&j_tab=" + SERVER + "&apm_type=EE&apm_key=a.BrokenA.java:1").body;
        assertEquals(25, group.split("bad input", -1).length - 1);
        // gtype=m opens a single event by its apm_key.
        assertTrue(ConsoleServer.get("/jstarkconsole/apm/apm_view_information.do?gtype=m&j_tab=" + SERVER + "&apm_type=EE&apm_key=t99").body.contains("b.Other"));
    }

    @Test
    public void bindPutsTheParametersIntoTheQuery() throws Exception
    {
        // The parameters block comes before the query. Each :name outside a string literal becomes
        // its quoted value with quotes doubled, so O'Neil becomes 'O''Neil' and n becomes '2',
        // while ':n' inside quotes stays as it is.
        String body = ConsoleServer.post("/jstarkconsole/apm/apm_query_bind.do", "query_id=q1&query=" + java.net.URLEncoder.encode("--::PARAMS\nname=O'Neil\nn=2\n--::QUERY\nselect ':n' from t where name=:name and n=:n", "UTF-8")).body;
        // The page escapes every single quote as &#39;.
        assertTrue(body.contains("select &#39;:n&#39; from t where name=&#39;O&#39;&#39;Neil&#39; and n=&#39;2&#39;"));
    }
}
