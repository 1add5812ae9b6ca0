/*
 * Checks that the runtime console's system, memory, GC and Redis pages show the same values this
 * JVM reports through ProcessHandle, Runtime and the management beans. The comparison is possible
 * because ConsoleServer runs the webapp in this same process. The chart frame test checks the
 * script a request generates and that jsk.js defines the functions it calls. The Redis test points
 * the shared pool at a port with no server and puts the real pool back in a finally block.
 */
package org.zenterel.console;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.management.GarbageCollectorMXBean;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryPoolMXBean;

import org.junit.Test;
import org.zenterel.framework.core.hs.RedisPool;

import redis.clients.jedis.JedisPool;

/** The runtime console's system, memory, GC and Redis pages show this JVM's live values. */
public class SystemPagesTest
{
    @Test
    public void systemPageShowsThisJvm() throws Exception
    {
        String body = ConsoleServer.get("/jstarkconsole/are/are_system.do").body;
        // The process id shown should equal this JVM's own.
        assertTrue(body.contains("<td class=\"jskui_left\">" + ProcessHandle.current().pid() + "</td>"));
        assertTrue(body.contains(System.getProperty("java.vm.name")));
        // The session timeout of web.xml, 30 minutes.
        assertTrue(body.contains("0 day 00:30:00"));
    }

    @Test
    public void basicMemoryPageAndItsChartFrame() throws Exception
    {
        String body = ConsoleServer.get("/jstarkconsole/are/are_basic_memory.do").body;
        // The raw maximum heap size is passed to the chart frame as v1.
        String max = String.valueOf(Runtime.getRuntime().maxMemory());
        assertTrue(body.contains("?v1=" + max + "&v2="));
        // The table shows the same value grouped with commas in the default locale, followed by
        // "bytes".
        assertTrue(body.contains(String.format("%,d", Runtime.getRuntime().maxMemory()) + " bytes"));
        String chart = ConsoleServer.get("/jstarkconsole/are/are_memory_chart.do?v1=400&v2=300&v3=100&v4=200").body;
        assertTrue(chart.contains("jskfn_chart(\"<b>JVM Memory</b>\",400,40,80,340,30,0,\"\");"));
        // With v4=200 the used-memory bar draws 200, in chart color 3.
        assertTrue(chart.contains("jskfn_chart_draw(200,jskfn_comma(\"200\"),\"Used Memory : \"+jskfn_comma(\"200\"),jskfn_chart_color(3));"));
        // A missing value draws as an empty bar.
        assertTrue(ConsoleServer.get("/jstarkconsole/are/are_memory_chart.do?v1=400&v2=300&v4=200").body.contains("jskfn_chart_draw(null,jskfn_comma(\"null\"),\"Free Memory"));
        // jsk.js is served from the webapp's resource directories.
        String script = ConsoleServer.get("/web/home/common/jsk.js").body;
        for( String fn : new String[]{ "jskfn_chart(", "jskfn_chart_init(", "jskfn_chart_draw(", "jskfn_chart_label(", "jskfn_chart_grid(", "jskfn_chart_color(", "jskfn_comma(" } )
        {
            assertTrue(fn, script.contains("function " + fn));
        }
    }

    @Test
    public void advancedMemoryAndGcPagesListEveryPoolAndCollector() throws Exception
    {
        String memory = ConsoleServer.get("/jstarkconsole/are/are_advanced_memory.do").body;
        // Each pool is labeled by its name and its MemoryType, such as "Heap memory".
        for( MemoryPoolMXBean pool : ManagementFactory.getMemoryPoolMXBeans() ) assertTrue(memory.contains(pool.getName() + " (" + pool.getType() + ")"));
        String gc = ConsoleServer.get("/jstarkconsole/are/are_gc.do").body;
        for( GarbageCollectorMXBean bean : ManagementFactory.getGarbageCollectorMXBeans() ) assertTrue(gc.contains(bean.getName()));
    }

    @Test
    public void redisPageShowsServerInfoAndOpensWithoutRedis() throws Exception
    {
        // Needs a reachable Redis server behind the real pool.
        assertTrue(ConsoleServer.get("/jstarkconsole/are/are_redis.do").body.contains("redis_version:"));
        // Keeps the real pool so it can be put back.
        JedisPool real = RedisPool.getInstance().jedispool;
        // A pool whose server is gone: the page still opens, with an empty cell.
        RedisPool.getInstance().jedispool = new JedisPool("127.0.0.1", 1);
        try
        {
            ConsoleServer.Page page = ConsoleServer.get("/jstarkconsole/are/are_redis.do");
            // The page still answers 200 when Redis cannot be reached.
            assertEquals(200, page.status);
            assertTrue(page.body.contains("<td class=\"jskui_left\"></td>"));
        }
        finally
        {
            // Puts the real pool back, so later tests are unaffected.
            RedisPool.getInstance().jedispool = real;
        }
    }
}
