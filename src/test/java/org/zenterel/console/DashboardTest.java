/*
 * Tests the APM dashboard against each database through the shared ConsoleServer. Before every
 * test it points the webapp at the database and writes 60 rows into zenterel_apm_data for this
 * server's IP and port, with timestamps from start. It deletes everything older than one day past
 * start afterwards. The snapshot and daily tests count the chart script's push calls in the page
 * HTML. The live test waits for MeteorManager to collect samples and polls apm_data.do. It then
 * swaps the contents of MeteorManager's private window list through reflection, restoring them in
 * a finally block.
 */
package org.zenterel.console;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;
import org.junit.runners.Parameterized.Parameters;
import org.zenterel.framework.core.DData;
import org.zenterel.framework.core.DList;
import org.zenterel.framework.core.hs.ApplicationMaster;
import org.zenterel.framework.core.hs.MeteorManager;

/** The APM dashboard: live view and its polling, snapshot and daily views, on both servers. */
@RunWith(Parameterized.class)
public class DashboardTest
{
    /**
     * The name pattern labels each run with its DBMS string, MARIADB or POSTGRESQL.
     */
    @Parameters(name = "{0}")
    public static Collection<Object[]> data() { return Databases.both(); }

    private final String dbms;
    /**
     * Epoch milliseconds of 2020-01-01 09:55:00 in the JVM's default time zone; set in
     * storeSamples and used by removeSamples and fill.
     */
    private long start;

    public DashboardTest(String dbms) { this.dbms = dbms; }

    /**
     * Splitting on the quoted text with limit -1 keeps trailing empty pieces, so the piece count
     * minus one equals the number of matches. For example, "a,b," split on "," gives ["a","b",""],
     * which counts 2.
     */
    private static int count(String text, String part)
    {
        return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }


    /** 60 samples of this server, 5 seconds apart, ending at 2020-01-01 09:59:55. */
    @Before
    public void storeSamples() throws Exception
    {
        Databases.use(dbms);
        ConsoleServer.get("/jstarkconsole/are/are_gc.do");
        // Parsed in the JVM's default time zone, the same zone the expected clock times are
        // written in.
        start = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2020-01-01 09:55:00").getTime();
        // Removes every row with d2 before start plus one day, older rows included, so only this
        // setup's samples fall in the tested times.
        Databases.sql("delete from zenterel_apm_data where d2<:end", "end", String.valueOf(start + 86400000L));
        for( int k = 0; k < 60; k++ )
        {
            // Row k has d2 = start + k·5000; k = 59 gives start + 295000, which is 09:59:55. d3 is
            // '1' in every row, and the daily view's sum of 60 depends on that.
            Databases.sql("insert into zenterel_apm_data (d1,d2,d8,d3,d19) values (:ip,:d2,:port,'1','12.5')",
                "ip", ApplicationMaster.getIp(), "d2", String.valueOf(start + k * 5000L), "port", ApplicationMaster.port);
        }
    }

    @After
    public void removeSamples() throws Exception
    {
        // The same bound as setup, so any rows a test leaves within that day are removed as well.
        Databases.sql("delete from zenterel_apm_data where d2<:end", "end", String.valueOf(start + 86400000L));
    }

    @Test
    public void snapshotShowsTheFiftySamplesUpToItsTimeAndMovesTwoMinutes() throws Exception
    {
        String body = ConsoleServer.get("/jstarkconsole/apm/apm_realtime.do?apm_type=snapshot&base=2020-01-01%2010:00:00").body;
        // With base 10:00:00, the 50 latest rows up to base are k = 10 to 59: 10·5 s after
        // 09:55:00 is 09:55:50, the first one asserted.
        assertEquals(50, count(body, "cd_d2.push("));
        assertTrue(body.contains("cd_d2.push(\"09:55:50\")"));
        assertTrue(body.contains("cd_d2.push(\"09:59:55\")"));
        // The earlier and later links move the base by two minutes each way: 09:58:00 and
        // 10:02:00.
        assertTrue(body.contains("apm_type=snapshot&base=2020-01-01 09:58:00"));
        assertTrue(body.contains("&base=2020-01-01 10:02:00"));
    }

    @Test
    public void dailyShowsTheChosenDayInParts() throws Exception
    {
        String body = ConsoleServer.get("/jstarkconsole/apm/apm_realtime.do?apm_type=daily&base=2020-01-01%2000:00:00").body;
        // The 60 samples fall in one of the day's 50 parts: their counts are summed.
        assertTrue(body.contains("cd_d2.push(\"09:55:00\");cd_d3.push(60);"));
        // The earlier link on the daily view goes back one whole day.
        assertTrue(body.contains("apm_type=daily&base=2019-12-31 00:00:00"));
    }

    @Test
    public void liveViewShowsThisJvmAndPollsNewSamples() throws Exception
    {
        // Allows up to 12 seconds for MeteorManager's first sample to arrive.
        long deadline = System.currentTimeMillis() + 12000;
        while( MeteorManager.getInstance().getPerformanceData().isNull() && System.currentTimeMillis() < deadline ) Thread.sleep(200);
        String live = ConsoleServer.get("/jstarkconsole/apm/index.do").body;
        assertTrue(live.contains("cd_d2.push("));
        assertTrue(live.contains("/jstarkconsole/apm_data.do"));
        // The page has every sample so far: the next poll brings only what comes after it.
        ConsoleServer.Page none = ConsoleServer.post("/jstarkconsole/apm_data.do", "");
        assertEquals(0, count(none.body, "<message>"));
        // Polled often, each new sample comes alone.
        String xml = "";
        // Polls every 250 ms for up to 6 seconds until a response contains a message element.
        for( deadline = System.currentTimeMillis() + 6000; !xml.contains("<message>") && System.currentTimeMillis() < deadline; Thread.sleep(250) )
        {
            xml = ConsoleServer.post("/jstarkconsole/apm_data.do", "").body;
        }
        assertEquals(1, count(xml, "<message>"));
        // These patterns check the formats of the fields: a clock time, a day count with a clock,
        // bytes with a "B" unit, and a number with comma grouping.
        assertTrue(xml.matches("(?s).*<d2.1>\\d\\d:\\d\\d:\\d\\d</d2.1>.*"));
        assertTrue(xml.matches("(?s).*<d25>\\d+ day \\d\\d:\\d\\d:\\d\\d</d25>.*"));
        assertTrue(xml.matches("(?s).*<d16>\\d+ B</d16>.*"));
        assertTrue(xml.matches("(?s).*<d99>[\\d,]+</d99>.*"));
        DList window = MeteorManager.getInstance().getPerformanceData();
        // The in-memory window holds at most 51 samples.
        assertTrue(window.size() <= 51);
        // The next sample of the idle program counts no service connection or execution: the
        // watchers' own writes count nothing.
        long newest = window.getLong(window.size() - 1, "d2");
        // Waits up to 6 seconds for a sample with a newer d2 to reach the end of the window.
        for( deadline = System.currentTimeMillis() + 6000; window.getLong(window.size() - 1, "d2") == newest && System.currentTimeMillis() < deadline; Thread.sleep(200) )
        {
            window = MeteorManager.getInstance().getPerformanceData();
        }
        assertEquals("0", window.getString(window.size() - 1, "d5"));
        assertEquals("0", window.getString(window.size() - 1, "d7"));

        // A sample has just come, so the window can be filled before the next one: the heat map
        // is seeded from the newest sample, and the charts draw the newest 50 of 51.
        Field field = MeteorManager.class.getDeclaredField("window");
        field.setAccessible(true);
        @SuppressWarnings("unchecked")
        LinkedList<DData> samples = (LinkedList<DData>) field.get(MeteorManager.getInstance());
        // A copy of the real samples, restored in the finally block so later tests see the
        // collector's own data.
        List<DData> kept = new ArrayList<DData>(samples);
        try
        {
            fill(samples, 3);
            // With 3 samples, the newest is k = 2, whose d34 is 3.
            assertTrue(ConsoleServer.get("/jstarkconsole/apm/index.do").body.contains("var l_v1=3,"));
            fill(samples, 51);
            String full = ConsoleServer.get("/jstarkconsole/apm/index.do").body;
            // With 51 samples, k runs from 0 to 50. The newest 50 span k = 1 (09:55:05) to k = 50
            // (start + 250 s = 09:59:10), so k = 0 at 09:55:00 is left out.
            assertTrue(full.contains("cd_d2.push(\"09:59:10\")"));
            assertFalse(full.contains("cd_d2.push(\"09:55:00\")"));
        }
        finally
        {
            // Holds the list's own monitor while restoring, the same lock fill uses.
            synchronized(samples) { samples.clear(); samples.addAll(kept); }
        }
    }

    /** Samples 5 seconds apart from 09:55:00, the k-th counting k + 1 fast requests. */
    private void fill(LinkedList<DData> samples, int n)
    {
        // Clears and refills under the list's monitor, so the list is not seen half-filled while
        // it is locked.
        synchronized(samples)
        {
            samples.clear();
            for( int k = 0; k < n; k++ )
            {
                DData d = new DData();
                // d2 is start + k·5000 ms, so k = 2 is 09:55:10.
                d.set("d2", start + k * 5000L);
                d.set("d34", k + 1);
                samples.add(d);
            }
        }
    }
}
