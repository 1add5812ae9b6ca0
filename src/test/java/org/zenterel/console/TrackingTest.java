/*
 * Checks that the console records each request and lists today's requests filtered by type (404,
 * ERROR, client IP). It also checks that a tracking key opens that request's events in order.
 * Other tests cover the thread page's view of the running request, the static ApplicationMaster
 * flags that Reconnect turns back on, and the console log files. The tracked list and the flags
 * are static state shared across tests, so assertions look for this test's own URLs instead of
 * exact counts.
 */
package org.zenterel.console;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.zenterel.framework.core.CoreUtils;
import org.zenterel.framework.core.JConfig;
import org.zenterel.framework.core.JLog;
import org.zenterel.framework.core.hs.ApplicationMaster;

/** Request tracking, the tracked thread names, Reconnect and the console log files. */
public class TrackingTest
{
    private static String firstKey(String page)
    {
        // 18 is the length of "fn_tracking_view('", so at points to the key's first character, and
        // the key runs to the next quote. The page must contain such a call.
        int at = page.indexOf("fn_tracking_view('") + 18;
        return page.substring(at, page.indexOf('\'', at));
    }

    @Test
    public void requestsShowOnTodaysListsByType() throws Exception
    {
        // One request of each kind: a 404, an action that throws (500), and a normal page.
        ConsoleServer.get("/jstarkconsole/are/missing_page.do");
        ConsoleServer.get("/jstarkconsole/are/are_properties_config_ex.do?j_tab=nothing");
        ConsoleServer.get("/jstarkconsole/are/are_gc.do");
        String all = ConsoleServer.get("/jstarkconsole/apm/apm_tracking.do").body;
        assertTrue(all.contains("/jstarkconsole/are/are_gc.do"));
        String missing = ConsoleServer.get("/jstarkconsole/apm/apm_tracking.do?ttype=404").body;
        assertTrue(missing.contains("/jstarkconsole/are/missing_page.do"));
        assertFalse(missing.contains("/jstarkconsole/are/are_gc.do"));
        String errors = ConsoleServer.get("/jstarkconsole/apm/apm_tracking.do?ttype=ERROR").body;
        assertTrue(errors.contains("/jstarkconsole/are/are_properties_config_ex.do"));
        assertFalse(errors.contains("/jstarkconsole/are/are_gc.do"));
        assertTrue(ConsoleServer.get("/jstarkconsole/apm/apm_tracking.do?ttype=IP&tip=127.0.0.1").body.contains("/jstarkconsole/are/are_gc.do"));
        assertFalse(ConsoleServer.get("/jstarkconsole/apm/apm_tracking.do?ttype=IP&tip=10.9.9.9").body.contains("/jstarkconsole/are/are_gc.do"));
        // A frozen count of 3 pages over the first three requests of the day, newest first.
        String frozen = ConsoleServer.get("/jstarkconsole/apm/apm_tracking.do?tcount=3&j_page_row=20").body;
        // Row numbers run from 3 down to 1, and none reaches 4, however many requests came later.
        assertTrue(frozen.contains("<td>3</td>"));
        assertTrue(frozen.contains("<td>1</td>"));
        assertFalse(frozen.contains("<td>4</td>"));
        // The pager counts the same frozen entries.
        String pager = ConsoleServer.get("/jstarkconsole/apm/apm_tracking.do?tcount=3&j_page_row=1").body;
        // With one row per page, the three frozen entries give pages 1 to 3, so the pager links
        // reach fn_page(3) and stop there.
        assertTrue(pager.contains("fn_page(3)"));
        assertFalse(pager.contains("fn_page(4)"));
    }

    @Test
    public void trackingKeyOpensItsEvents() throws Exception
    {
        // Points the console at MariaDB so that the database info page goes through the MariaDB
        // service.
        Databases.use("MARIADB");
        ConsoleServer.get("/jstarkconsole/are/are_database_info.do");
        // (?s) lets the lazy .*? run across lines, and the whole prefix is dropped up to the view
        // call that opens the database info link. firstKey then finds that request's key, not the
        // newest request's key.
        String key = firstKey(ConsoleServer.get("/jstarkconsole/apm/apm_tracking.do").body.replaceFirst("(?s).*?(fn_tracking_view\\('[^']*'\\); return false;\">/jstarkconsole/are/are_database_info.do)", "$1"));
        String info = ConsoleServer.get("/jstarkconsole/apm/apm_tracking_information.do?tracking_key=" + key).body;
        assertTrue(info.contains("org.zenterel.console.are.AreAction.doAreDatabaseInfo"));
        assertTrue(info.contains("DB CONNECTION"));
        // The service call is a SERVICE row, before the connection it takes.
        int service = info.indexOf("<td>SERVICE</td>");
        assertTrue(service > 0 && service < info.indexOf("org.zenterel.console.are.service.AreServiceMariadb.getDatabaseMeta"));
        assertTrue(info.indexOf("org.zenterel.console.are.service.AreServiceMariadb.getDatabaseMeta") < info.indexOf("DB CONNECTION"));
        assertTrue(info.contains("org.zenterel.console.are.AreAction!toPrint"));
        assertTrue(info.contains("END"));
        // The key is the start time in base 36 after its prefix.
        assertEquals(CoreUtils.getTime("yyyyMMdd"), String.valueOf(CoreUtils.decode36(key.substring(9, 18))).substring(0, 8));
    }

    @Test
    public void threadPageShowsTheRunningTrackedRequest() throws Exception
    {
        String body = ConsoleServer.get("/jstarkconsole/are/are_thread.do?vtype=2").body;
        // The request for the thread page is itself the running tracked one. Its row shows a start
        // time down to the millisecond, then a me cell and an ACTION cell.
        assertTrue(body.matches("(?s).*<td>\\d\\d:\\d\\d:\\d\\d\\.\\d\\d\\d</td>\\s*<td>me</td>\\s*<td>ACTION</td>.*"));
    }

    @Test
    public void reconnectTurnsTheWatchersBackOn() throws Exception
    {
        ConsoleServer.start();
        // With tracking off, the APM index offers the apm_tracking_again.do link, and performance
        // is expected to be off already.
        ApplicationMaster.is_tracking = false;
        assertTrue(ConsoleServer.get("/jstarkconsole/apm/index.do").body.contains("apm_tracking_again.do"));
        assertFalse(ApplicationMaster.is_performance);
        // One Reconnect request sets all three flags back to true.
        ConsoleServer.get("/jstarkconsole/apm/apm_tracking_again.do");
        assertTrue(ApplicationMaster.is_tracking);
        assertTrue(ApplicationMaster.is_performance);
        assertTrue(ApplicationMaster.is_logging);
    }

    @Test
    public void consoleLogFilesAreListedAndDownloaded() throws Exception
    {
        ConsoleServer.start();
        // Writes a known line so that today's log file exists and holds text the download must
        // return.
        JLog.sys("console log line for the test");
        String name = "zenterel_" + CoreUtils.getTime("yyyyMMdd") + ".log";
        File file = new File(CoreUtils.toConvertPath(JConfig.getInstance().getString("LOGFILE.path")), name);
        String list = ConsoleServer.get("/jstarkconsole/apm/apm_consolelog_file.do").body;
        assertTrue(list.contains(">" + name + "</a>"));
        String download = ConsoleServer.post("/jstarkconsole/apm/apm_consolelog_file_view.do", "file=" + name).body;
        assertTrue(download.contains("console log line for the test"));
        // The download must have as many characters as the whole file read as UTF-8, so nothing is
        // cut off or added.
        assertEquals(new String(Files.readAllBytes(file.toPath()), "UTF-8").length(), download.length());
    }
}
