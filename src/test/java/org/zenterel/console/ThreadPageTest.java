/*
 * Drives the runtime console through ConsoleServer.get and ConsoleServer.post and checks the HTML
 * it returns. Pages are checked against values the test reads from the JVM itself, such as this
 * thread's id and its CPU time. Other tests cover how requests are dispatched: an unknown link, an
 * action that throws, and a saved parameter set. The last test needs the POST to store vtype on
 * the server before the following GETs run.
 */
package org.zenterel.console;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.zenterel.framework.core.hs.LogBean;
import org.zenterel.framework.core.hs.RealtimeLog;

/** The runtime console's thread list and stack trace, and the dispatch rules under them. */
public class ThreadPageTest
{
    /**
     * Id of the thread that builds the test instance. The thread list must show this id, and its
     * stack trace must show this test method, so the requests are expected to run while this
     * thread is in that method.
     */
    private final long me = Thread.currentThread().getId();

    @Test
    public void threadListFiltersAndTracesLive() throws Exception
    {
        ThreadMXBean tmx = ManagementFactory.getThreadMXBean();
        // ThreadMXBean gives CPU time in nanoseconds, and dividing by 1000000 turns it into ms.
        // The value is read before the request and again after it, and CPU time only grows. So if
        // it reads 120 ms before and 135 ms after, the shown value must lie in 120..135.
        long before = tmx.getThreadCpuTime(me) / 1000000;
        ConsoleServer.Page all = ConsoleServer.get("/jstarkconsole/are/index.do?vtype=0");
        // Matches this thread's row: an id cell, a one-word state cell, then the right-aligned
        // digits of the CPU time.
        Matcher cpu = Pattern.compile("<td>" + me + "</td>\\s*<td>\\w+</td>\\s*<td class=\"jskui_right\">(\\d+)</td>").matcher(all.body);
        assertTrue(cpu.find());
        // The CPU time column is in ms.
        long shown = Long.parseLong(cpu.group(1));
        assertTrue(before <= shown && shown <= tmx.getThreadCpuTime(me) / 1000000);
        assertEquals(200, all.status);
        // index.do with vtype=0 renders the Thread tab (fn_tab('B')) as the selected tab.
        assertTrue(all.body.contains("jskui_tab_item jskui_tab_item_selected\" style=\"width:130px\" onclick=\"fn_tab('B');\">Thread"));
        assertTrue("this test's thread is listed", all.body.contains("id=\"stdata_" + me + "\""));
        assertTrue(all.body.contains("ThreadPageTest.threadListFiltersAndTracesLive"));
        // Level 1 keeps only the framework's own threads.
        assertFalse(ConsoleServer.get("/jstarkconsole/are/are_thread.do?vtype=1").body.contains("stdata_" + me + "\""));

        // The trace key is the thread id. The state reads RUNNABLE because this thread is busy
        // making the request for its own trace.
        ConsoleServer.Page trace = ConsoleServer.get("/jstarkconsole/are/are_stack_trace.do?trace_key=" + me + "&refresh=true");
        assertTrue(trace.body.contains("Stack Trace [" + me + "] :: RUNNABLE"));
        assertTrue(trace.body.contains("ThreadPageTest.threadListFiltersAndTracesLive"));
    }

    @Test
    public void unknownLinkIs404() throws Exception
    {
        assertEquals(404, ConsoleServer.get("/jstarkconsole/are/no_such_page.do").status);
    }

    @Test
    public void actionExceptionAnswers500AndIsKeptAsApplicationError() throws Exception
    {
        // The named settings page throws for a set that does not exist.
        assertEquals(500, ConsoleServer.get("/jstarkconsole/are/are_properties_config_ex.do?j_tab=nothing").status);
        // Takes the newest application error, which must be the one logged by the failing request
        // just above.
        LogBean last = RealtimeLog.getAppErr().get(RealtimeLog.getAppErr().size() - 1);
        assertEquals("/jstarkconsole/are/are_properties_config_ex.do", last.apm_url);
        assertEquals("doArePropertiesConfigEx", last.apm_domethod);
        assertTrue(last.apm_msg.startsWith("java.lang.NullPointerException"));
        assertTrue(last.apm_content.contains("AreAction.doArePropertiesConfigEx"));
    }

    @Test
    public void parameterSetIsSavedAndGivenBack() throws Exception
    {
        // j_param=set asks the page to store vtype=2 as its saved parameter rather than just
        // render it.
        ConsoleServer.post("/jstarkconsole/are/are_thread.do", "j_param=set&vtype=2");
        // A request without vtype gets the saved value; one that carries it keeps its own.
        assertTrue(ConsoleServer.get("/jstarkconsole/are/are_thread.do").body.contains("value=\"2\" onclick=\"fn_search(); return false;\" class=\"jskui_style_radio\" checked"));
        assertTrue(ConsoleServer.get("/jstarkconsole/are/are_thread.do?vtype=0").body.contains("value=\"0\" onclick=\"fn_search(); return false;\" class=\"jskui_style_radio\" checked"));
    }
}
