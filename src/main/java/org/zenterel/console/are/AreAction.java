/*
 * Serves the console's runtime pages. Each @Link method reads live state from the JVM, framework
 * singletons, the connection pool, caches, the session or the request shield. It may first perform
 * one action chosen by request flags, and then writes a whole HTML page into a Txt buffer that is
 * sent once with toPrint. getCate draws the category strip, which is wired to fn_cate from
 * getScript, and each page draws its own tab strip with its own fn_tab. Pages set j_cate and j_tab
 * on the shared request object ro just before drawing the strips, so the marked entry matches the
 * page.
 */
package org.zenterel.console.are;
import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import zenterel.platform.HtmlUtils;
import zenterel.platform.SystemChannel;

import org.zenterel.framework.core.CoreUtils;
import org.zenterel.framework.core.DList;
import org.zenterel.framework.core.hs.Txt;
import org.zenterel.framework.web.annotation.Control;
import org.zenterel.framework.web.annotation.Link;
import org.zenterel.platform.common.CommonUtils;
import java.lang.management.CompilationMXBean;
import java.lang.management.RuntimeMXBean;
import java.util.List;
import zenterel.framework.ZenteRelBase;
import org.zenterel.framework.core.hs.ApplicationMaster;
import org.zenterel.framework.core.hs.RedisPool;
import org.zenterel.utils.DateUtils;
import redis.clients.jedis.Jedis;
import java.lang.management.MemoryMXBean;
import java.lang.management.MemoryPoolMXBean;
import java.util.Date;
import org.zenterel.framework.core.hs.FileInfoUtils;
import java.lang.management.GarbageCollectorMXBean;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import org.zenterel.framework.core.DData;
import org.zenterel.framework.core.JConfig;
import org.zenterel.framework.core.JConfigEx;
import org.zenterel.framework.core.JDataFactory;
import org.zenterel.framework.core.JDataSource;
import org.zenterel.framework.core.hs.PropertiesBean;
import org.zenterel.framework.core.hs.PerformanceAgent;
import java.util.ArrayList;
import java.util.Collections;
import org.zenterel.framework.core.ValidCheck;
import org.zenterel.framework.core.hs.RequestShield;
import org.zenterel.framework.core.hs.TrackingMap;
import org.zenterel.framework.watch.ZenteRelCollectorAnnotations;
import org.zenterel.framework.web.annotation.AnnotationsManager;
import java.util.HashMap;
import javax.servlet.http.Cookie;
import org.zenterel.framework.web.ZenteRelSecurity;
import org.zenterel.framework.core.JCache;
import org.zenterel.framework.core.hs.FileInfoBean;
import java.net.URL;
import org.zenterel.framework.core.hs.XQuery;
import org.zenterel.utils.ClassesUtils;

/**
 * The class extends SystemChannel and inherits ro, setParamSet, setParam, toPrint and toMove from
 * it; every page below relies on ro holding the current request when its method runs.
 */
@Control(40)
public class AreAction extends SystemChannel
{
    /**
     * Returns true without looking at the request; no page in this class adds pre-processing of
     * its own here.
     */
    public Boolean StartMethod() throws Exception
    {
        return true;
    }

    /**
     * Has an empty body and adds no work of its own.
     */
    public void FinishMethod() throws Exception
    {
    }

    /**
     * The index link produces exactly the thread page by calling doAreThread in the same request,
     * so it shares that page's vtype parameter set and its defaults.
     */
    @Link("/jstarkconsole/are/index.do")
    public void doIndex() throws Exception
    {
        this.doAreThread();
    }

    /**
     * Builds the fn_cate JavaScript embedded in every page, including popups and the chart frame.
     * It maps a category code from the strip drawn by getCate to that category's first page, so
     * the codes here and in getCate must be changed together. Example: the Database entry carries
     * C, which opens the pool page are_jdcp.do rather than are_database_info.do, and System (A)
     * opens the thread page rather than the Information tab.
     */
    private String getScript()
    {
        Txt txt = new Txt();

        txt.a("    function fn_cate(j_cate)");
        txt.a("    {");

        // Each branch replaces the whole document through jskfn_open_url with a console-relative
        // path; a code that matches no branch does nothing.
        txt.a("        if(j_cate=='A'){document.location = jskfn_open_url(\"/jstarkconsole/are/are_thread.do\");}");
        txt.a("        else if(j_cate=='B'){document.location = jskfn_open_url(\"/jstarkconsole/are/are_properties_config.do\");}");
        txt.a("        else if(j_cate=='C'){document.location = jskfn_open_url(\"/jstarkconsole/are/are_jdcp.do\");}");
        txt.a("        else if(j_cate=='D'){document.location = jskfn_open_url(\"/jstarkconsole/are/are_fileupload_storage.do\");}");
        txt.a("        else if(j_cate=='E'){document.location = jskfn_open_url(\"/jstarkconsole/are/are_data_cache.do\");}");
        txt.a("        else if(j_cate=='F'){document.location = jskfn_open_url(\"/jstarkconsole/are/are_class.do\");}");
        txt.a("        else if(j_cate=='G'){document.location = jskfn_open_url(\"/jstarkconsole/are/are_session.do\");}");
        txt.a("        else if(j_cate=='H'){document.location = jskfn_open_url(\"/jstarkconsole/are/are_shield.do\");}");
        txt.a("    };");

        return txt.toString();
    }

    /**
     * Renders the category strip from label/code pairs in display order, which is not code order:
     * Database (C) is listed before Configuration (B). getTabList receives ro with the names
     * fn_cate and j_cate, and every caller sets j_cate on ro just before this call, which decides
     * the marked category.
     */
    private String getCate()
    {
        DList catelist = new DList();
        catelist.add(new String[]{ "System", "A" });
        catelist.add(new String[]{ "Database", "C" });
        catelist.add(new String[]{ "Configuration", "B" });
        catelist.add(new String[]{ "File / Storage", "D" });
        catelist.add(new String[]{ "Cache", "E" });
        catelist.add(new String[]{ "Class", "F" });
        catelist.add(new String[]{ "Session / Cookie", "G" });
        catelist.add(new String[]{ "Security", "H" });

        return HtmlUtils.getTabList(ro, catelist, "fn_cate", "j_cate", true);
    }

    /**
     * Lists the threads of the current thread's group, including its subgroups because enumerate
     * recurses by default, with id, state, CPU time and user time. Threads whose names start with
     * ZENTEREL- also show elapsed or start time, client IP, route and a Tracking button, all
     * decoded from the name. The vtype radio filters the rows and reposts to this page. Each row
     * keeps its HTML stack trace in a hidden stdata_<id> field, which the stack-trace popup copies
     * from its opener.
     */
    @Link("/jstarkconsole/are/are_thread.do")
    public void doAreThread() throws Exception
    {
        // vtype is this method's only registered parameter, under its own set name; the form below
        // also posts j_param=set with it.
        this.setParamSet("org.zenterel.console.are.AreAction.doAreThread");
        this.setParam(new String[]{ "vtype" });

        // The default A reaches only the hidden j_tab field written below; the tab strip is later
        // forced to B, so this default never decides the marked tab.
        ro.setDefault("j_tab", "A");

        Txt txt = new Txt();

        txt.a("<!DOCTYPE html>");

        txt.a("<html lang=\"ko\">");
        txt.a("<head>");
        // Shared head markup built from the request; every page writes it first, before its own
        // script block.
        txt.a(CommonUtils.getHeader(ro));

        txt.a("<script type=\"text/javascript\">");

        txt.a("    window.onload = function()");
        txt.a("    {");
        // The try/catch lets the page load without error when the parent window has no
        // jskfn_offloading.
        txt.a("        try{parent.jskfn_offloading();}catch(e){}");
        // Makes the thread table resizable by its id jskid_resizable_table once the page has
        // loaded, so that id must match the table written below.
        txt.a("        jskfn_resizable_table_init(\"jskid_resizable_table\",false);");
        txt.a("    };");

        // Script errors are passed to jskfn_error, and the inner try keeps a missing handler from
        // raising a second error.
        txt.a("    window.onerror = function(msg,url,line)");
        txt.a("    {");
        txt.a("        try{jskfn_error(msg,url,line);}catch(e){}");
        txt.a("    };");

        // Tab codes: A Information (are_system.do), B Thread, C Basic Memory, D Advanced Memory, E
        // GC, G Redis; there is no F. Every JVM page repeats this mapping, so a new tab must be
        // added to each copy and to each tablist.
        txt.a("    function fn_tab(j_tab)");
        txt.a("    {");
        txt.a("        if(j_tab==\"A\")");
        txt.a("        {");
        txt.a("            document.location = jskfn_open_url(\"/jstarkconsole/are/are_system.do\");");
        txt.a("        }");
        txt.a("        else if(j_tab==\"B\")");
        txt.a("        {");
        txt.a("            document.location = jskfn_open_url(\"/jstarkconsole/are/are_thread.do\");");
        txt.a("        }");
        txt.a("        else if(j_tab==\"C\")");
        txt.a("        {");
        txt.a("            document.location = jskfn_open_url(\"/jstarkconsole/are/are_basic_memory.do\");");
        txt.a("        }");
        txt.a("        else if(j_tab==\"D\")");
        txt.a("        {");
        txt.a("            document.location = jskfn_open_url(\"/jstarkconsole/are/are_advanced_memory.do\");");
        txt.a("        }");
        txt.a("        else if(j_tab==\"E\")");
        txt.a("        {");
        txt.a("            document.location = jskfn_open_url(\"/jstarkconsole/are/are_gc.do\");");
        txt.a("        }");
        txt.a("        else if(j_tab==\"G\")");
        txt.a("        {");
        txt.a("            document.location = jskfn_open_url(\"/jstarkconsole/are/are_redis.do\");");
        txt.a("        }");
        txt.a("    };");

        // Adds fn_cate, which the category strip in the header calls.
        txt.a(this.getScript());

        // Opens the APM tracking popup 100 pixels narrower and shorter than the screen;
        // tracking_key is the name prefix placed in each request-thread row's Tracking button.
        txt.a("    function fn_tracking_view(tracking_key)");
        txt.a("    {");
        txt.a("        var i_screen_with=window.screen.width-100;");
        txt.a("        var i_screen_height=window.screen.height-100;");
        txt.a("        jskfn_popup_middle(\"tracking_information\", jskfn_open_url(\"/jstarkconsole/apm/apm_tracking_information.do\")+\"?tracking_key=\"+tracking_key, i_screen_with, i_screen_height, 1, 1);");
        txt.a("    };");

        // Opens the stack-trace popup for one numeric thread id. That popup reads stdata_<id> from
        // this window as its opener, so it shows data only while this page is still open.
        txt.a("    function fn_trace_view(trace_key)");
        txt.a("    {");
        txt.a("        var i_screen_with=window.screen.width-100;");
        txt.a("        var i_screen_height=window.screen.height-100;");
        txt.a("        jskfn_popup_middle(\"trace_information\", jskfn_open_url(\"/jstarkconsole/are/are_stack_trace.do\")+\"?trace_key=\"+trace_key, i_screen_with, i_screen_height, 1, 1);");
        txt.a("    };");

        // Reposts the form to this same page, which is how a click on a vtype radio takes effect.
        txt.a("    function fn_search()");
        txt.a("    {");
        txt.a("        document.jskform.action = jskfn_open_url(\"/jstarkconsole/are/are_thread.do\");");
        txt.a("        jskfn_document(document.jskform);");
        txt.a("    };");

        txt.a("</script>");

        txt.a("</head>");
        txt.a("<body>");

        txt.a("<form name=\"jskform\" method=\"post\" action=\"\">");
        txt.a("<input name=\"jskid_submitblock\" id=\"jskid_submitblock\" style=\"display:none;\" />");
        // j_param=set is posted with every search together with the parameter set registered
        // above.
        txt.a("<input type=\"hidden\" name=\"j_param\" id=\"j_param\" value=\"set\" />");

        // 탭 값은 영문자와 숫자만 출력한다.
        String j_tab = ro.getString("j_tab");
        if( j_tab != null )
        {
            // Example: B"x> becomes Bx. A missing value stays null and is printed as the text null
            // in the hidden field.
            j_tab = j_tab.replaceAll("[^A-Za-z0-9_]", "");
        }
        txt.a("<input type=\"hidden\" name=\"j_tab\" id=\"j_tab\" value=\""+j_tab+"\" />");

        txt.a("<div class=\"jskui_header\">");
        // Marks System (A) in the category strip whatever j_cate the request carried.
        ro.set("j_cate", "A");
        txt.a(this.getCate());
        txt.a("</div>");

        txt.a("<div class=\"jskui_main\">");

        // Set only after the hidden j_tab field has been written, so the form keeps the request's
        // value while the strip marks Thread (B).
        ro.set("j_tab", "B");
        DList tablist = new DList();
        tablist.add(new String[]{ "Thread", "B" });
        tablist.add(new String[]{ "Basic Memory", "C" });
        tablist.add(new String[]{ "Advanced Memory", "D" });
        tablist.add(new String[]{ "GC", "E" });
        tablist.add(new String[]{ "Redis", "G" });
        // Information (A) is listed last although its code sorts first; display order follows this
        // list, not the codes.
        tablist.add(new String[]{ "Information", "A" });

        txt.a(HtmlUtils.getTabList(ro, tablist, true, 130));
        txt.a("    <div class=\"jskui_button_bar\">");
        // Shows both the formatted server time and the raw epoch milliseconds at the moment the
        // page was built, so two snapshots can be compared exactly.
        txt.a("    "+CoreUtils.getTime()+" - "+System.currentTimeMillis()+"");
        // vtype defaults to 1, Level 1. Each radio compares its own value with ro, so for 0, 1 or
        // 2 exactly one radio is checked; any other value checks none while the filter below shows
        // all threads.
        ro.setDefault("vtype", "1");
        // Radio values are 0 (All), 1 (Level 1) and 2 (Level 2), while the element ids vtype_1 to
        // vtype_3 are one higher than the values. A click submits through fn_search and returns
        // false, so the browser's default radio action does not also run.
        txt.a("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<input type=\"radio\" name=\"vtype\" id=\"vtype_1\" value=\"0\" onclick=\"fn_search(); return false;\" class=\"jskui_style_radio\" "+( ro.equals("vtype", "0") ? "checked=\"checked\"" : "" )+" />");
        txt.a("<label for=\"vtype_1\" class=\"jskui_style_radio_label\">All</label>");
        txt.a("&nbsp;&nbsp;");
        txt.a("<input type=\"radio\" name=\"vtype\" id=\"vtype_2\" value=\"1\" onclick=\"fn_search(); return false;\" class=\"jskui_style_radio\" "+( ro.equals("vtype", "1") ? "checked=\"checked\"" : "" )+" />");
        txt.a("<label for=\"vtype_2\" class=\"jskui_style_radio_label\">Level 1</label>");
        txt.a("&nbsp;&nbsp;");
        txt.a("<input type=\"radio\" name=\"vtype\" id=\"vtype_3\" value=\"2\" onclick=\"fn_search(); return false;\" class=\"jskui_style_radio\" "+( ro.equals("vtype", "2") ? "checked=\"checked\"" : "" )+" />");
        txt.a("<label for=\"vtype_3\" class=\"jskui_style_radio_label\">Level 2</label>");
        txt.a("    </div>");
        txt.a("    <div class=\"jskui_group\">");
        txt.a("    <div class=\"jskui_resizable_table\">");
        txt.a("    <table class=\"jskui_table jskui_nostripe_x\" id=\"jskid_resizable_table\">");
        txt.a("    <tr>");
        txt.a("    <th width=\"40\">No</th>");
        txt.a("    <th width=\"60\">Thread ID</th>");
        txt.a("    <th width=\"105\">Status</th>");
        txt.a("    <th width=\"90\">Cpu Time(ms)</th>");
        txt.a("    <th width=\"90\">User Time(ms)</th>");
        txt.a("    <th width=\"60\">Trace</th>");
        txt.a("    <th width=\"135\">Last Call</th>");
        txt.a("    <th width=\"100\">Client IP</th>");
        txt.a("    <th width=\"90\">Route</th>");
        txt.a("    <th width=\"75\">Tracking</th>");
        txt.a("    <th>Block</th>");
        txt.a("    </tr>");

        // CPU and user times come from this bean in nanoseconds; the row cells divide by 1,000,000
        // to print whole milliseconds, so 2,500,000 ns shows as 2.
        ThreadMXBean tmx = ManagementFactory.getThreadMXBean();

        // 그룹 정보를 얻는다.
        ThreadGroup threadgroup = Thread.currentThread().getThreadGroup();

        // 그룹 쓰레드 수 정보를 얻는다.
        int thread_num = threadgroup.activeCount();

        // 그룹 쓰레드 컬렉션 정보를 얻는다.
        Thread[] threads = new Thread[thread_num];

        // 그룹 쓰레드를 배열에 담고, 실제로 담긴 수를 쓴다.
        thread_num = threadgroup.enumerate (threads);

        // The per-row working variables live outside the loop. trace and blocked are cleared at
        // the top of each pass, and tcolor and col1 to col4 are set on every path before use, so
        // no value carries over from the previous thread.
        String tstate = "";
        String tname = "";
        String tkey = "";
        String tcolor = "";
        String[] atname = null;
        String route = "";
        long ntime = 0;
        String trace = "";
        StackTraceElement[] element = null;
        String blocked = "";

        String col1 = "";
        String col2 = "";
        String col3 = "";
        String col4 = "";

        // Counts only rows that pass the vtype filter, so the No column stays consecutive while
        // Thread ID shows the real id.
        int num = 0;

        // 그룹쓰레드를 루핑한다.
        for(int i = 0; i <thread_num; i++)
        {
            // thread_num now holds the number of threads enumerate actually stored, so every index
            // read here holds a thread; threads started after activeCount was taken may be missing
            // from this snapshot.
            tname = threads[i].getName();
            // The state name as text, such as RUNNABLE, BLOCKED, WAITING or TIMED_WAITING; the
            // colour and time tests below compare these strings.
            tstate = threads[i].getState().toString();
            trace = "";
            blocked = "";
            // The stack is captured here once per row and can differ from the state read just
            // above, because the thread keeps running in between.
            element = threads[i].getStackTrace();

            for(int j=0; j<element.length; j++)
            {
                trace += " ["+ j + "] " + element[j].getClassName() + "." + CoreUtils.toHtml(element[j].getMethodName()) + " :: " + element[j].getFileName() + " [" + element[j].getLineNumber() + " line]<br />";
            }

            boolean watch_flag = false;
            // A name with one of these three watcher prefixes marks a service thread. Such rows
            // get their own colour and show the full name across the five detail columns.
            if( tname.startsWith("ZENTEREL PERFORMANCE WATCHER") || tname.startsWith("ZENTEREL LOGGING WATCHER") || tname.startsWith("ZENTEREL JDCP WATCHER") )
            {
                watch_flag = true;
            }

            // BLOCKED takes precedence over every other colour. The block check further down can
            // later turn the row grey for names that carry a ">>" part.
            if( "BLOCKED".equals(tstate) )
            {
                tcolor = "#F6A2A2";
            }
            else if( watch_flag )
            {
                tcolor = "#E5F3FB";
            }
            else if ( tname.startsWith("ZENTEREL-") )
            {
                // Request threads get a colour by state: one for RUNNABLE, one for TIMED_WAITING
                // and one for every other state. BLOCKED never reaches here because it is handled
                // first.
                if( "RUNNABLE".equals(tstate) )
                {
                    tcolor = "#F3D71C";
                }
                else if( "TIMED_WAITING".equals(tstate) )
                {
                    tcolor = "#FFA466";
                }
                else
                {
                    tcolor = "#FCE9C6";
                }
            }
            else
            {
                tcolor = "#ffffff";
            }

            // A ZENTEREL- name packs request data. The part before << is the tracking key; the
            // part after << is the client IP, optionally followed by >> and a block text. Example:
            // KEY<<IP>>RULE gives tkey KEY, ip IP and blocked RULE.
            if( tname.startsWith("ZENTEREL-") )
            {
                atname = tname.split("<<");
                tkey = atname[0];
                // Read for each row, so each elapsed time is measured against the moment its own
                // row was built.
                ntime = System.currentTimeMillis();
                String stime = "";

                // "ZENTEREL--" is 10 characters, so its 9-character base-36 start time is at 10..19.
                // For "ZENTEREL-" it is at 9..18. A shorter key throws
                // StringIndexOutOfBoundsException, and a decoded value that is not yyyyMMddHHmmss
                // makes parse throw. Either one aborts the whole page.
                if( tname.startsWith("ZENTEREL--") )
                {
                    stime = CoreUtils.toString(CoreUtils.decode36(tkey.substring(10, 19)));
                }
                else
                {
                    stime = CoreUtils.toString(CoreUtils.decode36(tkey.substring(9, 18)));
                }

                // The decoded text must match yyyyMMddHHmmss exactly and is read in the JVM's
                // default time zone. mtime is then now minus the start in milliseconds; for
                // example, a start 90 seconds ago gives about 90000.
                Calendar cal = Calendar.getInstance();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                cal.setTime(sdf.parse(stime));

                long mtime = ntime - cal.getTimeInMillis();

                // Busy states (RUNNABLE, BLOCKED, TIMED_WAITING) show running time through
                // getElapseShort. Any other state shows the start time instead, rebuilt from the
                // 14 digits by position: characters 0-3 are the year, 4-5 the month and 6-7 the
                // day, followed by hour, minute and second.
                if( "RUNNABLE".equals(tstate) || "BLOCKED".equals(tstate) || "TIMED_WAITING".equals(tstate) )
                {
                    col1 = CoreUtils.getElapseShort(mtime);
                }
                else
                {
                    col1 = stime.substring(0,4)+"-"+stime.substring(4,6)+"-"+stime.substring(6,8)+" "
                         + stime.substring(8,10)+":"+stime.substring(10,12)+":"+stime.substring(12,14)+"";
                }
                // The "ZENTEREL--" test must come first, because every "ZENTEREL--" name also starts
                // with "ZENTEREL-".
                if( tname.startsWith("ZENTEREL--") )
                {
                    // A double hyphen after the prefix gives the REQUEST route and a single hyphen
                    // the ACTION route.
                    route = "REQUEST";
                }
                else if( tname.startsWith("ZENTEREL-") )
                {
                    route = "ACTION";
                }
                else
                {
                    route = "";
                }

                // aip[0] is the client IP. Text after >> fills the Block column and switches the
                // row to the blocked colour, overriding the state colour chosen above, including
                // the BLOCKED one.
                if( atname[1] != null )
                {
                    String[] aip = atname[1].split(">>");
                    String ip = aip[0];
                    if( aip.length > 1 )
                    {
                       blocked = aip[1];
                       tcolor = "#B2B2B2";
                    }
                    // When the thread's IP equals the requester's own address, the cell shows me
                    // instead.
                    col2 = (ip.equals(ro.getIp())) ? "me" : ip;
                }
                else
                {
                    col2 = "";
                }
                col3 = route;
                // Only rows without block text get a Tracking button; blocked rows leave the
                // Tracking cell empty.
                if( "".equals(blocked) )
                {
                    col4 = "<button type=\"button\" class=\"jskui_button_small\" onclick=\"fn_tracking_view('"+tkey+"'); return false;\">Tracking</button>";
                }
                else
                {
                    col4 = "";
                }
                // From here tname holds only the key, so the vtype filter and the watcher cell
                // test the key rather than the full name with its << and >> parts.
                tname = tkey;
            }
            else
            {
                // Threads without the ZENTEREL- prefix carry no encoded data, so their detail
                // cells stay empty.
                col1 = "";
                col2 = "";
                col3 = "";
                col4 = "";
            }

            // vtype "2": running "ZENTEREL-" threads, plus "ZENTEREL " service threads except the
            // framework thread. vtype "1": any name starting with "ZENTEREL". Any other value: all
            // threads.
            if( ro.equals("vtype", "2") ? ( (tname.startsWith("ZENTEREL-") && tstate.startsWith("RUNNABLE")) || (tname.startsWith("ZENTEREL ") && !tname.equals("ZENTEREL FRAMEWORK THREAD")) ) : ro.equals("vtype", "1") ? tname.startsWith("ZENTEREL") : true )
            {
                // num is incremented only for rows that are printed.
                num++;
                txt.a("    <tr style=\"background-color:"+tcolor+"\">");
                // The hidden stdata_<id> value holds the trace for the popup. Ids come from
                // Thread.getId, the same number fn_trace_view receives and the popup later reduces
                // to digits.
                txt.a("    <td>"+num+"<input type=\"hidden\" name=\"stdata_"+threads[i].getId()+"\" id=\"stdata_"+threads[i].getId()+"\" value=\""+CoreUtils.toHtml(trace)+"\" /></td>");
                txt.a("    <td>"+threads[i].getId()+"</td>");
                txt.a("    <td>"+tstate+"</td>");
                // getThreadCpuTime and getThreadUserTime return -1 when measurement is off or the
                // thread has ended, and integer division turns that into 0 here.
                txt.a("    <td class=\"jskui_right\">"+tmx.getThreadCpuTime(threads[i].getId())/1000000+"</td>");
                txt.a("    <td class=\"jskui_right\">"+tmx.getThreadUserTime(threads[i].getId())/1000000+"</td>");
                // Trace opens the popup by thread id rather than by row number, so it still
                // reaches the right thread after filtering.
                txt.a("    <td><button type=\"button\" class=\"jskui_button_small\" onclick=\"fn_trace_view('"+threads[i].getId()+"'); return false;\">Trace</button></td>");
                // Watcher rows merge the five detail cells into one spanning cell, so every row
                // still has the header's eleven cells.
                if( watch_flag )
                {
                    txt.a("    <td class=\"jskui_left\" colspan=\"5\">"+tname+"</td>");
                }
                else
                {
                    txt.a("    <td>"+col1+"</td>");
                    txt.a("    <td>"+col2+"</td>");
                    txt.a("    <td>"+col3+"</td>");
                    txt.a("    <td>"+col4+"</td>");
                    txt.a("    <td class=\"jskui_left\">"+blocked+"</td>");
                }
                txt.a("    </tr>");
            }
        }

        txt.a("    </table>");
        txt.a("    </div>");
        txt.a("    </div>");
        txt.a("</div>");
        txt.a("</form>");

        txt.a("</body>");
        txt.a("</html>");

        // The whole page is built in memory and handed over once at the end, so an exception
        // anywhere above produces none of it.
        this.toPrint(txt);
    }

    /**
     * Popup that shows one thread's stack. On first open, onload copies the trace from the
     * opener's stdata_<id> field. With refresh=true the server instead rescans the current thread
     * group, rebuilds the trace itself and adds the state and time to the header. trace_key is
     * reduced to digits before it is written into any script, link or heading.
     */
    @Link("/jstarkconsole/are/are_stack_trace.do")
    public void doAreStackTrace() throws Exception
    {
        Txt txt = new Txt();

        String trace = "";
        String trace_state = "";

        // 출력에는 숫자로 된 쓰레드 ID만 쓴다.
        String trace_key = ro.getString("trace_key");
        if( trace_key != null )
        {
            // Example: 12a"3 becomes 123; a missing key stays null.
            trace_key = trace_key.replaceAll("[^0-9]", "");
        }

        // The server looks threads up only on refresh; the first view takes its data entirely from
        // the opener page.
        if( ro.equals("refresh", "true") )
        {
            // 그룹 정보를 얻는다.
            ThreadGroup threadgroup = Thread.currentThread().getThreadGroup();

            // 그룹 쓰레드 수 정보를 얻는다.
            int thread_num = threadgroup.activeCount();

            // 그룹 쓰레드 컬렉션 정보를 얻는다.
            Thread[] threads = new Thread[thread_num];

            // 그룹 쓰레드를 배열에 담고, 실제로 담긴 수를 쓴다.
            thread_num = threadgroup.enumerate (threads);

            StackTraceElement[] element = null;

            for(int i = 0; i <thread_num; i++)
            {
                // Matching uses ro.getLong on the raw parameter, not the filtered string. A thread
                // that has ended since the list was built matches nothing, which leaves trace and
                // state empty.
                if( threads[i].getId()==ro.getLong("trace_key") )
                {
                    trace_state = threads[i].getState().toString();
                    trace = "";
                    element = threads[i].getStackTrace();

                    // Same frame format as the thread list, so a refreshed trace looks like the
                    // one copied from the opener.
                    for(int j=0; j<element.length; j++)
                    {
                        trace += " ["+ j + "] " + element[j].getClassName() + "." + CoreUtils.toHtml(element[j].getMethodName()) + " :: " + element[j].getFileName() + " [" + element[j].getLineNumber() + " line]<br />";
                    }
                }
            }
        }

        txt.a("<!DOCTYPE html>");

        txt.a("<html lang=\"ko\">");
        txt.a("<head>");
        txt.a(CommonUtils.getHeader(ro));

        txt.a("<script type=\"text/javascript\">");

        txt.a("    window.onload = function()");
        txt.a("    {");
        txt.a("        try{parent.jskfn_offloading();}catch(e){}");

        if( !ro.equals("refresh", "true") )
        {
        // Without refresh, the cell is filled in the browser through opener.jskfn. If the opener
        // is closed or has moved to another page, the lookup fails and window.onerror reports it.
        txt.a("        jskfn.getId(\"id_trace\").innerHTML=opener.jskfn.getId('stdata_"+trace_key+"').value;");
        }

        // Brings the popup to the front after it loads.
        txt.a("        this.focus();");
        txt.a("    };");

        txt.a("    window.onerror = function(msg,url,line)");
        txt.a("    {");
        txt.a("        try{jskfn_error(msg,url,line);}catch(e){}");
        txt.a("    };");

        txt.a("    function fn_refresh()");
        txt.a("    {");
        // Refresh reloads this popup by GET with refresh=true and the digits-only key, so later
        // views come from the server instead of the opener.
        txt.a("        document.location=\""+CoreUtils.getContext()+"/jstarkconsole/are/are_stack_trace.do?trace_key="+trace_key+"&refresh=true\";");
        txt.a("    };");

        txt.a("    function fn_close()");
        txt.a("    {");
        txt.a("        top.close();");
        txt.a("    }; ");

        txt.a("</script>");

        txt.a("</head>");
        txt.a("<body>");

        txt.a("<form name=\"jskform\" method=\"post\" action=\"\">");
        txt.a("<input name=\"jskid_submitblock\" id=\"jskid_submitblock\" style=\"display:none;\" />");
        txt.a("<input type=\"hidden\" name=\"query\" id=\"query\" />");
        txt.a("<input type=\"hidden\" name=\"query_id\" id=\"query_id\" />");

        txt.a("<div class=\"jskui_header\">");
        txt.a("    <div class=\"jskui_header_title\">Trace Information</div>");
        txt.a("    <div class=\"jskui_header_sub\"></div>");
        txt.a("</div>");

        txt.a("<div class=\"jskui_main\">");
        txt.a("    <div class=\"jskui_button_bar\">");
        txt.a("    <button type=\"button\" onclick=\"fn_refresh(); return false;\">Refresh</button>");
        txt.a("    <button type=\"button\" onclick=\"fn_close(); return false;\">Close</button>");
        txt.a("    </div>");
        txt.a("    <div class=\"jskui_group\">");
        txt.a("    <table class=\"jskui_table jskui_nostripe_x\">");
        txt.a("    <tr>");
        if( ro.equals("refresh", "true") )
        {
        // Refreshed views add the thread state and the build time, both as text and as epoch
        // milliseconds.
        txt.a("    <th>Stack Trace ["+trace_key+"] :: "+trace_state+" :: "+CoreUtils.getTime()+" - "+System.currentTimeMillis()+"</th>");
        }
        else
        {
        txt.a("    <th>Stack Trace ["+trace_key+"]</th>");
        }
        txt.a("    </tr>");
        txt.a("    <tr>");
        // Empty on first view, where onload fills the cell; on refresh it holds the trace built on
        // the server.
        txt.a("    <td class=\"jskui_left\" id=\"id_trace\">"+trace+"</td>");
        txt.a("    </tr>");
        txt.a("    </tr>");
        txt.a("    </table>");
        txt.a("    </div>");
        txt.a("</div>");
        txt.a("</form>");

        txt.a("</body>");
        txt.a("</html>");

        this.toPrint(txt);
    }

	/**
	 * Information tab: one table of values read fresh for each request. It shows current and JVM
	 * start time, uptime, host, IP and port, framework settings from ApplicationMaster and
	 * ZenteRelBase, servlet paths, processor count, JVM and OS system properties, JVM options,
	 * session timeout and JIT compiler data. It changes no state.
	 */
	@Link("/jstarkconsole/are/are_system.do")
	public void doAreSystem() throws Exception 
	{
		// This default reaches only the hidden j_tab field; the tab strip is forced to A below in
		// every case.
		ro.setDefault("j_tab", "A");
		
		Txt txt = new Txt();		
		txt.a("<!DOCTYPE html>");
		txt.a("<html lang=\"ko\">");
		txt.a("<head>");
		{
			txt.a( CommonUtils.getHeader(ro) );
			txt.a("<script type=\"text/javascript\">");
			txt.a("    window.onload = function()");
			txt.a("    {");
			txt.a("        try{parent.jskfn_offloading();}catch(e){}");
			txt.a("    };");
			
			txt.a("    window.onerror = function(msg,url,line)");
			txt.a("    {");
			txt.a("        try{jskfn_error(msg,url,line);}catch(e){}");
			txt.a("    };");
			
			txt.a("    function fn_tab(j_tab)");
			txt.a("    {");
			txt.a("        if(j_tab==\"A\")");
			txt.a("        {");
			txt.a("            document.location = jskfn_open_url(\"/jstarkconsole/are/are_system.do\");");
			txt.a("        }");
			txt.a("        else if(j_tab==\"B\")");
			txt.a("        {");
			txt.a("            document.location = jskfn_open_url(\"/jstarkconsole/are/are_thread.do\");");
			txt.a("        }");

			txt.a("        else if(j_tab==\"C\")");
			txt.a("        {");
			txt.a("            document.location = jskfn_open_url(\"/jstarkconsole/are/are_basic_memory.do\");");
			txt.a("        }");

			txt.a("        else if(j_tab==\"D\")");
			txt.a("        {");
			txt.a("            document.location = jskfn_open_url(\"/jstarkconsole/are/are_advanced_memory.do\");");		
			txt.a("        }");

			txt.a("        else if(j_tab==\"E\")");
			txt.a("        {");
			txt.a("            document.location = jskfn_open_url(\"/jstarkconsole/are/are_gc.do\");");
			txt.a("        }");

			txt.a("        else if(j_tab==\"G\")");
			txt.a("        {");
			txt.a("            document.location = jskfn_open_url(\"/jstarkconsole/are/are_redis.do\");");
			txt.a("        }");

			
			txt.a("    };");
			
			txt.a( this.getScript() );
			
			txt.a("</script>");
		}
		txt.a("</head>");

		
		txt.a("<body>");
		{
			txt.a("<form name=\"jskform\" method=\"post\" action=\"\">");
			txt.a("<input name=\"jskid_submitblock\" id=\"jskid_submitblock\" style=\"display:none;\" />");
			// This reads j_tab before it is forced below, so the hidden field carries the request's
			// value, or "A" from setDefault.
			txt.a("<input type=\"hidden\" name=\"j_tab\" id=\"j_tab\" value=\"" + toAttr(ro.getString("j_tab")) + "\" />");
		
			txt.a("<div class=\"jskui_header\">");
			ro.set("j_cate","A");
			// Draws the header strip with System (A) marked.
			txt.a( this.getCate() );
			txt.a("</div>");
			
			
			txt.a("<div class=\"jskui_main\">");
			// Marks Information (A) in the tab strip.
			ro.set("j_tab","A");
			
			DList tablist = new DList();
			tablist.add(new String[]{"Thread","B"});
			tablist.add(new String[]{"Basic Memory","C"});
			tablist.add(new String[]{"Advanced Memory","D"});
			tablist.add(new String[]{"GC","E"});
			tablist.add(new String[]{"Redis","G"});
			tablist.add(new String[]{"Information","A"});
			
			txt.a( HtmlUtils.getTabList(ro,tablist,true,130) );
			
			
			// The processor count as the JVM reports it, which can be lower than the machine's
			// count when the process is limited.
			Runtime rt = Runtime.getRuntime();    
			int processors = rt.availableProcessors();
			
			// Server address and hostname as ApplicationMaster reports them, read once for the
			// table below.
			String serverip = ApplicationMaster.getIp();
			String serverhostname = ApplicationMaster.getHostname();

			
			// Start time is in epoch milliseconds and uptime in milliseconds since that start,
			// both from RuntimeMXBean.
			long jvmStartTime =  ManagementFactory.getRuntimeMXBean().getStartTime();
			long jvmUpTime = ManagementFactory.getRuntimeMXBean().getUptime();
			RuntimeMXBean runtimeMXBean = ManagementFactory.getRuntimeMXBean();
			// getInputArguments returns the options passed to the JVM itself, not the
			// application's arguments; the raw List is read with casts in the options row.
			List arguments = runtimeMXBean.getInputArguments();
			
			
			txt.a("    <div class=\"jskui_group\">");
			txt.a("    <table class=\"jskui_table jskui_nostripe_y\">");
		
			txt.a("    <tr>");
			txt.a("    <th width=\"200\" class=\"jskui_left\">Now Time</th>");
			// The current server time as formatted by DateUtils.
			txt.a("    <td class=\"jskui_left\">" + DateUtils.getTime() + "</td>" );
			txt.a("    </tr>");
		
			txt.a("    <tr>");
			txt.a("    <th class=\"jskui_left\">Server Start Time</th>");
			txt.a("    <td class=\"jskui_left\">" + DateUtils.getTime("",jvmStartTime) + "</td>" );
			txt.a("    </tr>");
		
			txt.a("    <tr>");
			txt.a("    <th class=\"jskui_left\">Operating Hour</th>");
			// Uptime as a readable duration through CoreUtils.getElapse.
			txt.a("    <td class=\"jskui_left\">" +  CoreUtils.getElapse(jvmUpTime) + "</td>" );
			txt.a("    </tr>");
		
			txt.a("    <tr>");
			txt.a("    <th class=\"jskui_left\">Server Hostname</th>");
			txt.a("    <td class=\"jskui_left\">" + serverhostname + "</td>" );
			txt.a("    </tr>");
		
			txt.a("    <tr>");
			txt.a("    <th class=\"jskui_left\">Server IP</th>");
			txt.a("    <td class=\"jskui_left\">" + serverip + "</td>" );
			txt.a("    </tr>");
			
			txt.a("    <tr>");
			txt.a("    <th class=\"jskui_left\">Server Port</th>");
			// The port of the connector this request arrived on, so it can differ between requests
			// when the server listens on several ports.
			txt.a("    <td class=\"jskui_left\">" + ro.getRequest().getServerPort() + "</td>" );
			txt.a("    </tr>");
			
			
			
			txt.a("    <tr>");
			txt.a("    <th class=\"jskui_left\">ZENTEREL FRAMEWORK Version</th>");
			txt.a("    <td class=\"jskui_left\">" + ApplicationMaster.version + " &nbsp;&nbsp;&nbsp;&nbsp;<a onclick=\"window.open('http://framework.example')\">http://framework.example</a></td> ");
			txt.a("    </tr>");
			
			txt.a("    <tr>");
			txt.a("    <th class=\"jskui_left\">ZENTEREL HOME</th>");
			// Home and name go through CoreUtils.toConvertPath before display.
			txt.a("    <td class=\"jskui_left\">" +  CoreUtils.toConvertPath(ApplicationMaster.getZenteRelHome())  + "</td> ");
			txt.a("    </tr>");

			txt.a("    <tr>");
			txt.a("    <th class=\"jskui_left\">ZENTEREL NAME</th>");
			txt.a("    <td class=\"jskui_left\">" +  CoreUtils.toConvertPath(ApplicationMaster.getZenteRelName())  + "</td> ");
			txt.a("    </tr>");
			
			txt.a("    <tr>");
			txt.a("    <th class=\"jskui_left\">ZENTEREL ENV</th>");
			txt.a("    <td class=\"jskui_left\">" + ApplicationMaster.getEnv() + "</td> ");
			txt.a("    </tr>");
			
			txt.a("    <tr>");
			txt.a("    <th class=\"jskui_left\">ZENTEREL PROPERTES RELOAD</th>");
			// A static flag read directly from ZenteRelBase.
			txt.a("    <td class=\"jskui_left\">" + ZenteRelBase.properties_auto_reload + "</td> ");
			txt.a("    </tr>");
			

			txt.a("    <tr>");
			txt.a("    <th class=\"jskui_left\">Web Context-Path</th>");
			// The context path stored in ApplicationMaster.jcontext.
			txt.a("    <td class=\"jskui_left\">" + ApplicationMaster.jcontext + "</td>" );
			txt.a("    </tr>");
			
			txt.a("    <tr>");
			txt.a("    <th class=\"jskui_left\">System Context Root Path</th>");
			// getRealPath returns null when the web application is not deployed from an unpacked
			// directory, and the cell then shows null; the WEB-INF row below behaves the same way.
			txt.a("    <td class=\"jskui_left\">" + ro.getRequest().getSession().getServletContext().getRealPath( "" ) + "</td>" );
			txt.a("    </tr>");
			
			txt.a("    <tr>");
			txt.a("    <th class=\"jskui_left\">System WEB-INF Path</th>");
			txt.a("    <td class=\"jskui_left\">" + ro.getRequest().getSession().getServletContext().getRealPath( "WEB-INF" ) + "</td>" );
			txt.a("    </tr>");
			
			txt.a("    <tr>");
			txt.a("    <th class=\"jskui_left\">Java CPU Processors</th>");
			txt.a("    <td class=\"jskui_left\">" + processors + "</td>" );
			txt.a("    </tr>");
			
			txt.a("    <tr>");
			txt.a("    <th class=\"jskui_left\">JVM Version</th>");
			txt.a("    <td class=\"jskui_left\">" + System.getProperty("java.version") + "</td>" );
			txt.a("    </tr>");
			
			txt.a("    <tr>");
			txt.a("    <th class=\"jskui_left\">JVM Vendor</th>");
			txt.a("    <td class=\"jskui_left\">" + System.getProperty("java.vendor") + "</td>" );
			txt.a("    </tr>");
			
			txt.a("    <tr>");
			txt.a("    <th class=\"jskui_left\">JVM Name</th>");
			txt.a("    <td class=\"jskui_left\">" + System.getProperty("java.vm.name") + "</td>" );
			txt.a("    </tr>");
			
			txt.a("    <tr>");
			txt.a("    <th class=\"jskui_left\">JVM Mode</th>");
			txt.a("    <td class=\"jskui_left\">" + System.getProperty("java.vm.info") + "</td>" );
			txt.a("    </tr>");
			
			
			txt.a("    <tr>");
			txt.a("    <th class=\"jskui_left\">JVM PID</th>");
			// The PID from ApplicationMaster is printed through CoreUtils.toLong.
			txt.a("    <td class=\"jskui_left\">" + CoreUtils.toLong(ApplicationMaster.getPid()) + "</td>" );
			txt.a("    </tr>");

			txt.a("    <tr>");
			txt.a("    <th class=\"jskui_left\">JVM Options</th>");
			txt.a("    <td class=\"jskui_left\">");
			// Options are joined with a <br /> placed before the second and each later entry, so
			// no break leads or trails; an empty list leaves the cell empty.
			for(int i=0;i<arguments.size();i++)
			{
				String option = (String)arguments.get(i);
				if(i>0) {txt.a("<br />");}
				txt.a(option);
			}
			txt.a("    </td>");
			txt.a("    </tr>");

			txt.a("    <tr>");
			txt.a("    <th class=\"jskui_left\">Java Installed Directory</th>");
			txt.a("    <td class=\"jskui_left\">" + System.getProperty("java.home") + "</td>" );
			txt.a("    </tr>");
			
			txt.a("    <tr>");
			txt.a("    <th class=\"jskui_left\">Java Class Version</th>");
			txt.a("    <td class=\"jskui_left\">" + System.getProperty("java.class.version") + "</td>" );
			txt.a("    </tr>");
			
			txt.a("    <tr>");
			txt.a("    <th class=\"jskui_left\">Java Class Path</th>");
			// Long path lists are placed in a textarea, so they scroll instead of widening the
			// table; the library path row below does the same.
			txt.a("    <td><textarea style=\"width:100%;height:100px;border:0px;font-size:8pt\">" + System.getProperty("java.class.path") + "</textarea></td>" );
			txt.a("    </tr>");
			
			txt.a("    <tr>");
			txt.a("    <th class=\"jskui_left\">Java Library Path</th>");
			txt.a("    <td><textarea style=\"width:100%;height:100px;border:0px;font-size:8pt\">" + System.getProperty("java.library.path") + "</textarea></td>" );
			txt.a("    </tr>");
			
			txt.a("    <tr>");
			txt.a("    <th class=\"jskui_left\">Java Ext Directorys</th>");
			// On a JVM that does not define java.ext.dirs, getProperty returns null and the cell
			// shows null.
			txt.a("    <td class=\"jskui_left\">" + System.getProperty("java.ext.dirs") + "</td>" );
			txt.a("    </tr>");
			
			txt.a("    <tr>");
			txt.a("    <th class=\"jskui_left\">OS Name</th>");
			txt.a("    <td class=\"jskui_left\">" + System.getProperty("os.name") + "</td>" );
			txt.a("    </tr>");

			txt.a("    <tr>");
			txt.a("    <th class=\"jskui_left\">OS Version</th>");
			txt.a("    <td class=\"jskui_left\">" + System.getProperty("os.version") + "</td>" );
			txt.a("    </tr>");
			
			txt.a("    <tr>");
			txt.a("    <th class=\"jskui_left\">OS Architecture</th>");
			txt.a("    <td class=\"jskui_left\">" + System.getProperty("os.arch") + "</td>" );
			txt.a("    </tr>");

			// The sun.java.command and sun.java.launcher rows appear only when the JVM sets these
			// properties; each property is read twice.
			if(System.getProperty("sun.java.command")!=null)
			{
				txt.a("    <tr>");
				txt.a("    <th class=\"jskui_left\">Command</th>");
				txt.a("    <td class=\"jskui_left\">" + System.getProperty("sun.java.command") + "</td>" );
				txt.a("    </tr>");
			}
			
			if(System.getProperty("sun.java.launcher")!=null)
			{
				txt.a("    <tr>");
				txt.a("    <th class=\"jskui_left\">Launcher</th>");
				txt.a("    <td class=\"jskui_left\">" + System.getProperty("sun.java.launcher") + "</td>" );
				txt.a("    </tr>");
			}
			
			txt.a("    <tr>");
			txt.a("    <th class=\"jskui_left\">File encoding</th>");
			txt.a("    <td class=\"jskui_left\">" +  System.getProperty("file.encoding") + "</td>" );
			txt.a("    </tr>");

			
			// The server-name row appears only when the launch command contains the literal
			// checked here. The null test must come first so that indexOf is never called on null.
			if(System.getProperty("sun.java.command")!=null && System.getProperty("sun.java.command").indexOf("weblogic")>-1)
			{
				txt.a("    <tr>");
				txt.a("    <th class=\"jskui_left\">weblogic Name</th>");
				txt.a("    <td class=\"jskui_left\">" + System.getProperty("weblogic.Name") + "</td>" );
				txt.a("    </tr>");
			}
			
			txt.a("    <tr>");
			txt.a("    <th class=\"jskui_left\">User Name</th>");
			txt.a("    <td class=\"jskui_left\">" + System.getProperty("user.name") + "</td>" );
			txt.a("    </tr>");
			
			txt.a("    <tr>");
			txt.a("    <th class=\"jskui_left\">User Home</th>");
			txt.a("    <td class=\"jskui_left\">" + System.getProperty("user.home") + "</td>" );
			txt.a("    </tr>");
			
			txt.a("    <tr>");
			txt.a("    <th class=\"jskui_left\">User Directory</th>");
			txt.a("    <td class=\"jskui_left\">" + System.getProperty("user.dir") + "</td>" );
			txt.a("    </tr>");
			
			txt.a("    <tr>");
			txt.a("    <th class=\"jskui_left\">Session Timeout</th>");
			// ApplicationMaster.session_timeout is multiplied by 1000 before it is formatted as a
			// duration.
			txt.a("    <td class=\"jskui_left\">" +  CoreUtils.getElapse(ApplicationMaster.session_timeout*1000)   + "</td>" );
			txt.a("    </tr>");
			
			// Compilation data is optional. getCompilationMXBean returns null on a JVM without a
			// JIT compiler, and getTotalCompilationTime throws when timing is unsupported. The
			// empty catch swallows either, so these rows can be cut short or missing while the
			// rest of the page is still printed. The total time is in milliseconds.
			try
			{
				CompilationMXBean cpbean = ManagementFactory.getCompilationMXBean();
				txt.a("    <tr>");
				txt.a("    <th class=\"jskui_left\">Compliers Name</th>");
				txt.a("    <td class=\"jskui_left\">" + cpbean.getName() + "</td>" );
				txt.a("    </tr>");
				
				txt.a("    <tr>");
				txt.a("    <th class=\"jskui_left\">Total Compilation Time</th>");
				txt.a("    <td class=\"jskui_left\">" +  cpbean.getTotalCompilationTime()  + "</td>" );
				txt.a("    </tr>");
			}
			catch(Exception e){}
			// Closes the table whether or not the compiler rows were written.
			txt.a("    </table>");
			
			txt.a("    </div>");
			
			txt.a("</div>");

			
			txt.a("</form>");
		}
		txt.a("</body>");
		txt.a("</html>");
		
		toPrint(txt);	
	}
	
	
	
	
	/**
	 * Redis tab: fetches the raw INFO reply from the server behind RedisPool before any output is
	 * built. If no pool exists or any call fails, the empty catch leaves info empty and the page
	 * shows an empty cell.
	 */
	@Link("/jstarkconsole/are/are_redis.do")
	public void doAreRedis() throws Exception 
	{
		String info = "";
		try
		{
			if(RedisPool.getInstance().jedispool!=null)
			{
				// Borrows one connection; the finally block closes it even when info throws, and
				// for a pooled Jedis closing returns it to the pool.
				Jedis jedis = RedisPool.getInstance().jedispool.getResource();
				try
				{
					info = jedis.info();
				}
				finally
				{
					jedis.close();
				}
			}
		}
		catch(Exception ex){}
		
		
		// Affects only the hidden j_tab field; the strip is forced to G below.
		ro.setDefault("j_tab", "A");
		
		Txt txt = new Txt();
		txt.a("<!DOCTYPE html>");
		txt.a("<html lang=\"ko\">");
		txt.a("<head>");
		{
			txt.a( CommonUtils.getHeader(ro) );			
			
			txt.a("<script type=\"text/javascript\">");
			txt.a("    window.onload = function()");
			txt.a("    {");
			txt.a("        try{parent.jskfn_offloading();}catch(e){}");
			txt.a("    };");
			
			txt.a("    window.onerror = function(msg,url,line)");
			txt.a("    {");
			txt.a("        try{jskfn_error(msg,url,line);}catch(e){}");
			txt.a("    };");
			
			txt.a("    function fn_tab(j_tab)");
			txt.a("    {");
			txt.a("        if(j_tab==\"A\")");
			txt.a("        {");
			txt.a("            document.location = jskfn_open_url(\"/jstarkconsole/are/are_system.do\");");
			txt.a("        }");
			txt.a("        else if(j_tab==\"B\")");
			txt.a("        {");
			txt.a("            document.location = jskfn_open_url(\"/jstarkconsole/are/are_thread.do\");");
			txt.a("        }");

			txt.a("        else if(j_tab==\"C\")");
			txt.a("        {");
			txt.a("            document.location = jskfn_open_url(\"/jstarkconsole/are/are_basic_memory.do\");");
			txt.a("        }");

			txt.a("        else if(j_tab==\"D\")");
			txt.a("        {");
			txt.a("            document.location = jskfn_open_url(\"/jstarkconsole/are/are_advanced_memory.do\");");		
			txt.a("        }");

			txt.a("        else if(j_tab==\"E\")");
			txt.a("        {");
			txt.a("            document.location = jskfn_open_url(\"/jstarkconsole/are/are_gc.do\");");
			txt.a("        }");

			txt.a("        else if(j_tab==\"G\")");
			txt.a("        {");
			txt.a("            document.location = jskfn_open_url(\"/jstarkconsole/are/are_redis.do\");");
			txt.a("        }");

			
			txt.a("    };");
			
			txt.a( this.getScript() );
			
			txt.a("</script>");
		}
		txt.a("</head>");
		
		
		txt.a("<body>");
		{
			txt.a("<form name=\"jskform\" method=\"post\" action=\"\">");
			txt.a("<input name=\"jskid_submitblock\" id=\"jskid_submitblock\" style=\"display:none;\" />");
			// Echoes the request's j_tab, or A from the default, through toAttr, so quotes and
			// angle brackets are written as entities.
			txt.a("<input type=\"hidden\" name=\"j_tab\" id=\"j_tab\" value=\"" + toAttr(ro.getString("j_tab")) + "\" />");
		
			txt.a("<div class=\"jskui_header\">");
			ro.set("j_cate","A");
			txt.a( this.getCate() );
			txt.a("</div>");
			
			
			txt.a("<div class=\"jskui_main\">");
			// Marks Redis (G) in the tab strip.
			ro.set("j_tab","G");
			
			DList tablist = new DList();
			tablist.add(new String[]{"Thread","B"});
			tablist.add(new String[]{"Basic Memory","C"});
			tablist.add(new String[]{"Advanced Memory","D"});
			tablist.add(new String[]{"GC","E"});
			tablist.add(new String[]{"Redis","G"});
			tablist.add(new String[]{"Information","A"});
			
			txt.a( HtmlUtils.getTabList(ro,tablist,true,130) );
			
			txt.a("    <div class=\"jskui_group\">");
			txt.a("    <table class=\"jskui_table\">");
			
			
			txt.a("    <tr>");			
			// INFO lines end with a carriage return and line feed. Each carriage return becomes
			// <br /> while the line feed stays as whitespace, so every line starts a new row of
			// text.
			txt.a("    <td class=\"jskui_left\">" + info.replace("\r", "<br />") + "</td>");
			txt.a("    </tr>");
			
			txt.a("    </table>");			
			txt.a("    </div>");
			
			txt.a("</div>");

			
			txt.a("</form>");
		}
		txt.a("</body>");
		txt.a("</html>");
		
		toPrint(txt);
	}
	
	/**
	 * Escapes the five characters that could end or break a double-quoted HTML attribute. For
	 * example, a"b<c becomes a&quot;b&lt;c. A null input returns null, and string concatenation
	 * then prints it as "null".
	 */
	private static String toAttr(String s)
	{
		// Null is handed back unchanged, so the caller decides how it prints.
		if(s==null) {return null;}
		StringBuilder sb = new StringBuilder(s.length());
		// Characters are checked one at a time, so each is replaced at most once, and an ampersand
		// produced by a replacement is never examined again.
		for(int i=0;i<s.length();i++)
		{
			char c = s.charAt(i);
			switch(c)
			{
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				// Every other character, including newlines and non-ASCII text, is copied
				// unchanged.
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

    //++ 액션호출 ++// 
    
    @Link("/jstarkconsole/are/are_basic_memory.do")
    public void doAreBasicMemory() throws Exception
    {
        // Basic memory tab: reads Runtime max, total and free memory once and derives used as
        // total minus free. It shows the four values in a table and hands the same numbers to
        // are_memory_chart.do in the chart frame. Example: total 512 MB and free 200 MB give used
        // 312 MB.
        long max = 0, total = 0, free = 0, used = 0;
        Txt txt = new Txt();
        txt.a("<!DOCTYPE html>");
        txt.a("<html lang=\"ko\">");
        txt.a("<head>");
        txt.a(CommonUtils.getHeader(ro));
        txt.a("<script type=\"text/javascript\">");
        txt.a("    window.onload = function()");
        txt.a("    {");
        txt.a("        try{parent.jskfn_offloading();}catch(e){}");
        // Memory is read while the onload script is being written, because the values are embedded
        // in it. The table below reuses these variables, so chart and table show one snapshot.
        Runtime rt = Runtime.getRuntime();
        max = rt.maxMemory();
        total = rt.totalMemory();
        free = rt.freeMemory();
        // Used counts only the heap currently allocated, total minus free; space the JVM could
        // still grow into up to max is not part of it.
        used = total - free;
        // The query string carries v1 max, v2 total, v3 free and v4 used, and the chart page reads
        // exactly these names.
        txt.a("        jskfn.getId(\"chart_frame\").src = jskfn_open_url(\"/jstarkconsole/are/are_memory_chart.do\")+\"?v1="+max+"&v2="+total+"&v3="+free+"&v4="+used+"\";");
        txt.a("    };");
        txt.a("    window.onerror = function(msg,url,line)");
        txt.a("    {");
        txt.a("        try{jskfn_error(msg,url,line);}catch(e){}");
        txt.a("    };");
        txt.a("    function fn_tab(j_tab)");
        txt.a("    {");
        txt.a("        if(j_tab==\"A\")");
        txt.a("        {");
        txt.a("            document.location = jskfn_open_url(\"/jstarkconsole/are/are_system.do\");");
        txt.a("        }");
        txt.a("        else if(j_tab==\"B\")");
        txt.a("        {");
        txt.a("            document.location = jskfn_open_url(\"/jstarkconsole/are/are_thread.do\");");
        txt.a("        }");
        txt.a("        else if(j_tab==\"C\")");
        txt.a("        {");
        txt.a("            document.location = jskfn_open_url(\"/jstarkconsole/are/are_basic_memory.do\");");
        txt.a("        }");
        txt.a("        else if(j_tab==\"D\")");
        txt.a("        {");
        txt.a("            document.location = jskfn_open_url(\"/jstarkconsole/are/are_advanced_memory.do\");");
        txt.a("        }");
        txt.a("        else if(j_tab==\"E\")");
        txt.a("        {");
        txt.a("            document.location = jskfn_open_url(\"/jstarkconsole/are/are_gc.do\");");
        txt.a("        }");
        txt.a("        else if(j_tab==\"G\")");
        txt.a("        {");
        txt.a("            document.location = jskfn_open_url(\"/jstarkconsole/are/are_redis.do\");");
        txt.a("        }");
        txt.a("    };");
        txt.a(getScript());
        txt.a("</script>");
        txt.a("</head>");
        txt.a("<body>");
        txt.a("<form name=\"jskform\" method=\"post\" action=\"\">");
        txt.a("<input name=\"jskid_submitblock\" id=\"jskid_submitblock\" style=\"display:none;\" />");
        // toSafeAttr escapes the request's j_tab for the attribute; null prints as null.
        txt.a("<input type=\"hidden\" name=\"j_tab\" id=\"j_tab\" value=\""+toSafeAttr(ro.getString("j_tab"))+"\" />");
        txt.a("<div class=\"jskui_header\">");
        // Marks System (A) in the header.
        ro.set("j_cate","A");
        txt.a(getCate());
        txt.a("</div>");
        txt.a("<div class=\"jskui_main\">");
        // Marks Basic Memory (C).
        ro.set("j_tab","C");
        DList tablist = new DList();
        tablist.add(new String[]{"Thread","B"});
        tablist.add(new String[]{"Basic Memory","C"});
        tablist.add(new String[]{"Advanced Memory","D"});
        tablist.add(new String[]{"GC","E"});
        tablist.add(new String[]{"Redis","G"});
        tablist.add(new String[]{"Information","A"});
        txt.a(HtmlUtils.getTabList(ro, tablist, true, 130));
        txt.a("    <div class=\"jskui_group\">");
        txt.a("<table class=\"jskui_layout\">");
        txt.a("<tr>");
        txt.a("<td class=\"jskui_width_50\">");
        txt.a("    <table class=\"jskui_table jskui_nostripe_y\">");
        txt.a("    <tr>");
        txt.a("    <th width=\"120\" class=\"jskui_left\">Time</th>");
        // Date.toString format in the server's default time zone.
        txt.a("    <td class=\"jskui_left\">"+(new Date())+"</td>");
        txt.a("    </tr>");
        txt.a("    <tr>");
        txt.a("    <th class=\"jskui_left\">Max Memory</th>");
        // Each size appears twice: through convertFileSize and as the exact byte count with
        // thousands separators.
        txt.a("    <td class=\"jskui_left\">"+FileInfoUtils.convertFileSize(max)+" ("+CoreUtils.toComma(CoreUtils.toString(max))+" bytes)</td>");
        txt.a("    </tr>");
        txt.a("    <tr>");
        txt.a("    <th class=\"jskui_left\">Total Memory</th>");
        txt.a("    <td class=\"jskui_left\">"+FileInfoUtils.convertFileSize(total)+" ("+CoreUtils.toComma(CoreUtils.toString(total))+" bytes)</td>");
        txt.a("    </tr>");
        txt.a("    <tr>");
        txt.a("    <th class=\"jskui_left\">Free Memory</th>");
        txt.a("    <td class=\"jskui_left\">"+FileInfoUtils.convertFileSize(free)+" ("+CoreUtils.toComma(CoreUtils.toString(free))+" bytes)</td>");
        txt.a("    </tr>");
        txt.a("    <tr>");
        txt.a("    <th class=\"jskui_left\">Used Memory</th>");
        txt.a("    <td class=\"jskui_left\">"+FileInfoUtils.convertFileSize(used)+" ("+CoreUtils.toComma(CoreUtils.toString(used))+" bytes)</td>");
        txt.a("    </tr>");
        txt.a("    </table>");
        txt.a("</td>");
        txt.a("<td class=\"jskui_width_50\">");
        // The iframe starts with an empty src that onload fills, so the chart loads only after
        // this page has finished loading.
        txt.a("    <iframe name=\"chart_frame\" id=\"chart_frame\" scrolling=\"auto\" src=\"\" frameborder=\"0\" width=\"100%\" height=\"420\" style=\"padding:0px;margin:0px;\"></iframe>");
        txt.a("</td>");
        txt.a("</tr>");
        txt.a("</table>");
        txt.a("    </div>");
        txt.a("</div>");
        txt.a("</form>");
        txt.a("</body>");
        txt.a("</html>");
        toPrint(txt);
    }

    /**
     * Chart page loaded into the basic-memory iframe. It reads v1 to v4 from the query string,
     * strips each to digits and minus signs, and writes them as numbers into calls to the shared
     * jskfn_chart functions. These draw a Max bar, a Total bar and a Free/Used bar, with Used
     * drawn before Free.
     */
    @Link("/jstarkconsole/are/are_memory_chart.do")
    public void doAreMemoryChart() throws Exception
    {
        Txt txt = new Txt();
        txt.a("<!DOCTYPE html>");
        txt.a("<html lang=\"ko\">");
        txt.a("<head>");
        txt.a(CommonUtils.getHeader(ro));
        txt.a("<script type=\"text/javascript\">");
        txt.a("    window.onload = function()");
        txt.a("    {");
        // Drawing waits for onload, and onresize calls jskfn_chart_grid again when the frame
        // changes size.
        txt.a("        fn_make_chart();");
        txt.a("    };");
        txt.a("    window.onresize = function()");
        txt.a("    {");
        txt.a("        jskfn_chart_grid();");
        txt.a("    };");
        txt.a("    function fn_make_chart()");
        txt.a("    {");
        // v1, the max memory, is also the second argument of jskfn_chart here, not only the Max
        // bar's value.
        txt.a("        jskfn_chart(\"<b>JVM Memory</b>\","+toSafeNumber(ro.getString("v1"))+",40,80,340,30,0,\"\");");
        txt.a("        jskfn_chart_init(\"M\");");
        // Each value appears three times: as the bar value, as quoted text for jskfn_comma, and
        // inside the label. A missing value makes toSafeNumber return null, which appears as the
        // word null.
        txt.a("        jskfn_chart_draw("+toSafeNumber(ro.getString("v1"))+",jskfn_comma(\""+toSafeNumber(ro.getString("v1"))+"\"),\"Max Memory : \"+jskfn_comma(\""+toSafeNumber(ro.getString("v1"))+"\"),jskfn_chart_color(0));");
        txt.a("        jskfn_chart_label(\"Max\");");
        txt.a("        jskfn_chart_init(\"M\");");
        txt.a("        jskfn_chart_draw("+toSafeNumber(ro.getString("v2"))+",jskfn_comma(\""+toSafeNumber(ro.getString("v2"))+"\"),\"Total Memory : \"+jskfn_comma(\""+toSafeNumber(ro.getString("v2"))+"\"),jskfn_chart_color(1));");
        txt.a("        jskfn_chart_label(\"Total\");");
        txt.a("        jskfn_chart_init(\"M\");");
        // Used is drawn before Free within the same init block, and the pair shares the Free/Used
        // label.
        txt.a("        jskfn_chart_draw("+toSafeNumber(ro.getString("v4"))+",jskfn_comma(\""+toSafeNumber(ro.getString("v4"))+"\"),\"Used Memory : \"+jskfn_comma(\""+toSafeNumber(ro.getString("v4"))+"\"),jskfn_chart_color(3));");
        txt.a("        jskfn_chart_draw("+toSafeNumber(ro.getString("v3"))+",jskfn_comma(\""+toSafeNumber(ro.getString("v3"))+"\"),\"Free Memory : \"+jskfn_comma(\""+toSafeNumber(ro.getString("v3"))+"\"),jskfn_chart_color(2));");
        txt.a("        jskfn_chart_label(\"Free/Used\");");
        txt.a("        jskfn_chart_grid();");
        txt.a("    };");
        txt.a(getScript());
        txt.a("</script>");
        txt.a("</head>");
        txt.a("<body class=\"jskui_body_white\">");
        // Empty cells with fixed ids for the chart script to fill; the bottom row holds a literal
        // 0.
        txt.a("<table name=\"jskid_chart_grid\" id=\"jskid_chart_grid\" class=\"jskui_chart\">");
        txt.a("<tr><td colspan=\"2\" class=\"jskui_chart_th_top\" id=\"jskid_chart_title\"></td></tr>");
        txt.a("<tr><td class=\"jskui_chart_th\" id=\"jskid_chart_lv5\"></td><td class=\"jskui_chart_td\"></td></tr>");
        txt.a("<tr><td class=\"jskui_chart_th\" id=\"jskid_chart_lv4\"></td><td class=\"jskui_chart_td_gray\"></td></tr>");
        txt.a("<tr><td class=\"jskui_chart_th\" id=\"jskid_chart_lv3\"></td><td class=\"jskui_chart_td\"></td></tr>");
        txt.a("<tr><td class=\"jskui_chart_th\" id=\"jskid_chart_lv2\"></td><td class=\"jskui_chart_td_gray\"></td></tr>");
        txt.a("<tr><td class=\"jskui_chart_th\" id=\"jskid_chart_lv1\"></td><td class=\"jskui_chart_td\"></td></tr>");
        txt.a("<tr><td class=\"jskui_chart_th_bottom\">0</td><td></td></tr>");
        txt.a("</table>");
        txt.a("</body>");
        txt.a("</html>");
        toPrint(txt);
    }

    /**
     * Advanced memory tab: heap and non-heap totals from MemoryMXBean, then one block per memory
     * pool. Each block has up to three rows (current, peak and collection usage), each with max,
     * init, used and committed sizes. Any exception while building the table is swallowed, so the
     * page may end with part of the table or none of it.
     */
    @Link("/jstarkconsole/are/are_advanced_memory.do")
    public void doAreAdvancedMemory() throws Exception
    {
        Txt txt = new Txt();
        txt.a("<!DOCTYPE html>");
        txt.a("<html lang=\"ko\">");
        txt.a("<head>");
        txt.a(CommonUtils.getHeader(ro));
        txt.a("<script type=\"text/javascript\">");
        txt.a("    window.onload = function()");
        txt.a("    {");
        txt.a("        try{parent.jskfn_offloading();}catch(e){}");
        txt.a("    };");
        txt.a("    window.onerror = function(msg,url,line)");
        txt.a("    {");
        txt.a("        try{jskfn_error(msg,url,line);}catch(e){}");
        txt.a("    };");
        txt.a("    function fn_tab(j_tab)");
        txt.a("    {");
        txt.a("        if(j_tab==\"A\")");
        txt.a("        {");
        txt.a("            document.location = jskfn_open_url(\"/jstarkconsole/are/are_system.do\");");
        txt.a("        }");
        txt.a("        else if(j_tab==\"B\")");
        txt.a("        {");
        txt.a("            document.location = jskfn_open_url(\"/jstarkconsole/are/are_thread.do\");");
        txt.a("        }");
        txt.a("        else if(j_tab==\"C\")");
        txt.a("        {");
        txt.a("            document.location = jskfn_open_url(\"/jstarkconsole/are/are_basic_memory.do\");");
        txt.a("        }");
        txt.a("        else if(j_tab==\"D\")");
        txt.a("        {");
        txt.a("            document.location = jskfn_open_url(\"/jstarkconsole/are/are_advanced_memory.do\");");
        txt.a("        }");
        txt.a("        else if(j_tab==\"E\")");
        txt.a("        {");
        txt.a("            document.location = jskfn_open_url(\"/jstarkconsole/are/are_gc.do\");");
        txt.a("        }");
        txt.a("        else if(j_tab==\"G\")");
        txt.a("        {");
        txt.a("            document.location = jskfn_open_url(\"/jstarkconsole/are/are_redis.do\");");
        txt.a("        }");
        txt.a("    };");
        txt.a(getScript());
        txt.a("</script>");
        txt.a("</head>");
        txt.a("<body>");
        txt.a("<form name=\"jskform\" method=\"post\" action=\"\">");
        txt.a("<input name=\"jskid_submitblock\" id=\"jskid_submitblock\" style=\"display:none;\" />");
        // The same toSafeAttr echo of the request's j_tab as on the basic memory page.
        txt.a("<input type=\"hidden\" name=\"j_tab\" id=\"j_tab\" value=\""+toSafeAttr(ro.getString("j_tab"))+"\" />");
        txt.a("<div class=\"jskui_header\">");
        ro.set("j_cate","A");
        txt.a(getCate());
        txt.a("</div>");
        txt.a("<div class=\"jskui_main\">");
        // Marks Advanced Memory (D).
        ro.set("j_tab","D");
        DList tablist = new DList();
        tablist.add(new String[]{"Thread","B"});
        tablist.add(new String[]{"Basic Memory","C"});
        tablist.add(new String[]{"Advanced Memory","D"});
        tablist.add(new String[]{"GC","E"});
        tablist.add(new String[]{"Redis","G"});
        tablist.add(new String[]{"Information","A"});
        txt.a(HtmlUtils.getTabList(ro, tablist, true, 130));
        try
        {
            MemoryMXBean mmxbean = ManagementFactory.getMemoryMXBean();
            List mpxbean = ManagementFactory.getMemoryPoolMXBeans();
            txt.a("    <div class=\"jskui_group\">");
            txt.a("    <table class=\"jskui_table jskui_nostripe_x\">");
            txt.a("    <tr>");
            txt.a("    <th colspan=\"3\">Usage</th>");
            txt.a("    <th width=\"150\">Max</th>");
            txt.a("    <th width=\"150\">Init</th>");
            txt.a("    <th width=\"150\">Used</th>");
            txt.a("    <th width=\"150\">Committed</th>");
            txt.a("    </tr>");
            txt.a("    <tr onmouseover=\"jskfn_tr_mouseover(this);\" onmouseout=\"jskfn_tr_mouseout(this);\" style=\"cursor:pointer\">");
            txt.a("    <td width=\"150\" class=\"jskui_align\" rowspan=\"2\">TOTAL</td>");
            txt.a("    <td class=\"jskui_left\" colspan=\"2\">Heap Memory Usage</td>");
            // MemoryUsage.getMax returns -1 when no maximum is defined, and that value is handed
            // to convertFileSize unchanged.
            txt.a("    <td class=\"jskui_right\">"+FileInfoUtils.convertFileSize(mmxbean.getHeapMemoryUsage().getMax())+"</td>");
            txt.a("    <td class=\"jskui_right\">"+FileInfoUtils.convertFileSize(mmxbean.getHeapMemoryUsage().getInit())+"</td>");
            txt.a("    <td class=\"jskui_right\">"+FileInfoUtils.convertFileSize(mmxbean.getHeapMemoryUsage().getUsed())+"</td>");
            txt.a("    <td class=\"jskui_right\">"+FileInfoUtils.convertFileSize(mmxbean.getHeapMemoryUsage().getCommitted())+"</td>");
            txt.a("    </tr>");
            txt.a("    <tr onmouseover=\"jskfn_tr_mouseover(this);\" onmouseout=\"jskfn_tr_mouseout(this);\" style=\"cursor:pointer\">");
            txt.a("    <td class=\"jskui_left\" colspan=\"2\" style=\"border-left-width:1px !important;\">Non-heap Memory Usage</td>");
            txt.a("    <td class=\"jskui_right\">"+FileInfoUtils.convertFileSize(mmxbean.getNonHeapMemoryUsage().getMax())+"</td>");
            txt.a("    <td class=\"jskui_right\">"+FileInfoUtils.convertFileSize(mmxbean.getNonHeapMemoryUsage().getInit())+"</td>");
            txt.a("    <td class=\"jskui_right\">"+FileInfoUtils.convertFileSize(mmxbean.getNonHeapMemoryUsage().getUsed())+"</td>");
            txt.a("    <td class=\"jskui_right\">"+FileInfoUtils.convertFileSize(mmxbean.getNonHeapMemoryUsage().getCommitted())+"</td>");
            txt.a("    </tr>");
            int j = mpxbean.size();
            for(int i=0;i<j;i++)
            {
                MemoryPoolMXBean mxbean = (MemoryPoolMXBean)mpxbean.get(i);
                // rcnt counts the usage kinds present and becomes the rowspan of the group and
                // name cells. Example: a pool with current and peak usage but no collection usage
                // gives rcnt 2.
                int rcnt = 0;
                if(mxbean.getUsage()!=null)
                {
                    rcnt++;
                }
                if(mxbean.getPeakUsage()!=null)
                {
                    rcnt++;
                }
                // getCollectionUsage returns null for pools that do not support it, so many pools
                // have two rows.
                if(mxbean.getCollectionUsage()!=null)
                {
                    rcnt++;
                }
                if(mxbean.getUsage()!=null)
                {
                    // The Memory Usage row opens the pool block and carries the two cells that
                    // span rcnt rows.
                    txt.a("    <tr onmouseover=\"jskfn_tr_mouseover(this);\" onmouseout=\"jskfn_tr_mouseout(this);\" style=\"cursor:pointer\">");
                    txt.a("    <td width=\"150\" class=\"jskui_align\" rowspan=\""+rcnt+"\">Memory Pools</td>");
                    txt.a("    <td class=\"jskui_left\" rowspan=\""+rcnt+"\">"+mxbean.getName()+" ("+mxbean.getType()+")</td>");
                    txt.a("    <td width=\"150\" class=\"jskui_left\">Memory Usage</td>");
                    txt.a("    <td class=\"jskui_right\">"+FileInfoUtils.convertFileSize(mxbean.getUsage().getMax())+"</td>");
                    txt.a("    <td class=\"jskui_right\">"+FileInfoUtils.convertFileSize(mxbean.getUsage().getInit())+"</td>");
                    txt.a("    <td class=\"jskui_right\">"+FileInfoUtils.convertFileSize(mxbean.getUsage().getUsed())+"</td>");
                    txt.a("    <td class=\"jskui_right\">"+FileInfoUtils.convertFileSize(mxbean.getUsage().getCommitted())+"</td>");
                    txt.a("    </tr>");
                }
                if(mxbean.getPeakUsage()!=null)
                {
                    txt.a("    <tr onmouseover=\"jskfn_tr_mouseover(this);\" onmouseout=\"jskfn_tr_mouseout(this);\" style=\"cursor:pointer\">");
                    // Later rows of a block set their own left border, because their first cells
                    // belong to the spanning cells above.
                    txt.a("    <td width=\"150\" class=\"jskui_left\" style=\"border-left-width:1px !important;\">Peak Usage</td>");
                    txt.a("    <td class=\"jskui_right\">"+FileInfoUtils.convertFileSize(mxbean.getPeakUsage().getMax())+"</td>");
                    txt.a("    <td class=\"jskui_right\">"+FileInfoUtils.convertFileSize(mxbean.getPeakUsage().getInit())+"</td>");
                    txt.a("    <td class=\"jskui_right\">"+FileInfoUtils.convertFileSize(mxbean.getPeakUsage().getUsed())+"</td>");
                    txt.a("    <td class=\"jskui_right\">"+FileInfoUtils.convertFileSize(mxbean.getPeakUsage().getCommitted())+"</td>");
                    txt.a("    </tr>");
                }
                if(mxbean.getCollectionUsage()!=null)
                {
                    txt.a("    <tr onmouseover=\"jskfn_tr_mouseover(this);\" onmouseout=\"jskfn_tr_mouseout(this);\" style=\"cursor:pointer\">");
                    txt.a("    <td width=\"150\" class=\"jskui_left\" style=\"border-left-width:1px !important;\">Collection Usage</td>");
                    txt.a("    <td class=\"jskui_right\">"+FileInfoUtils.convertFileSize(mxbean.getCollectionUsage().getMax())+"</td>");
                    txt.a("    <td class=\"jskui_right\">"+FileInfoUtils.convertFileSize(mxbean.getCollectionUsage().getInit())+"</td>");
                    txt.a("    <td class=\"jskui_right\">"+FileInfoUtils.convertFileSize(mxbean.getCollectionUsage().getUsed())+"</td>");
                    txt.a("    <td class=\"jskui_right\">"+FileInfoUtils.convertFileSize(mxbean.getCollectionUsage().getCommitted())+"</td>");
                    txt.a("    </tr>");
                }
            }
            txt.a("    </table>");
            txt.a("    </div>");
        }
        catch(Exception e){}
        txt.a("</div>");
        txt.a("</form>");
        txt.a("</body>");
        txt.a("</html>");
        toPrint(txt);   
    }

    /*
     * Keeps only digits and minus signs of a request value written into script code
     */
    private static String toSafeNumber(String value)
    {
        // A missing value (null, or "" from the request) is passed through as null.
        if(value==null||"".equals(value)){return null;}
        // Minus signs are kept wherever they appear. Example: 12,345 becomes 12345, -1 stays -1
        // and 1-2 stays 1-2.
        return value.replaceAll("[^0-9\\-]", "");
    }

    /*
     * Escapes a request value written into an HTML attribute
     */
    private static String toSafeAttr(String value)
    {
        // Single quotes are not escaped; every caller writes the result into a double-quoted
        // attribute.
        if(value==null){return null;}
        // The ampersand is replaced first so the entities added by the later replacements are not
        // escaped again. For example, a"b becomes a&quot;b.
        return value.replace("&","&amp;").replace("\"","&quot;").replace("<","&lt;").replace(">","&gt;");
    }

	
	/**
     * GC
     * 
     */
    @Link("/jstarkconsole/are/are_gc.do")
    public void doAreGC() throws Exception
    {
    	// GC tab: one row per GarbageCollectorMXBean with its name, collection count, total
    	// collection time in milliseconds and average time per collection. Example: 40 collections
    	// taking 1,000 ms average 25 ms; integer division drops the remainder, so 1,010 ms also
    	// gives 25.
    	Txt txt = new Txt();

    	txt.a("<!DOCTYPE html>");
    	txt.a("<html lang=\"ko\">");
    	txt.a("<head>");
    	txt.a(CommonUtils.getHeader(ro));
    	txt.a("<script type=\"text/javascript\">");
    	txt.a("    window.onload = function()");
    	txt.a("    {");
    	txt.a("        try{parent.jskfn_offloading();}catch(e){}");
    	// Enables resizing of the GC table by its id.
    	txt.a("        jskfn_resizable_table_init(\"jskid_resizable_table\",false);");
    	txt.a("    };");
    	txt.a("    window.onerror = function(msg,url,line)");
    	txt.a("    {");
    	txt.a("        try{jskfn_error(msg,url,line);}catch(e){}");
    	txt.a("    };");
    	txt.a("    function fn_tab(j_tab)");
    	txt.a("    {");
		txt.a("        if(j_tab==\"A\")");
		txt.a("        {");
		txt.a("            document.location = jskfn_open_url(\"/jstarkconsole/are/are_system.do\");");
		txt.a("        }");
		txt.a("        else if(j_tab==\"B\")");
		txt.a("        {");
		txt.a("            document.location = jskfn_open_url(\"/jstarkconsole/are/are_thread.do\");");
		txt.a("        }");
		txt.a("        else if(j_tab==\"C\")");
		txt.a("        {");
		txt.a("            document.location = jskfn_open_url(\"/jstarkconsole/are/are_basic_memory.do\");");
		txt.a("        }");
		txt.a("        else if(j_tab==\"D\")");
		txt.a("        {");
		txt.a("            document.location = jskfn_open_url(\"/jstarkconsole/are/are_advanced_memory.do\");");
		txt.a("        }");
		txt.a("        else if(j_tab==\"E\")");
		txt.a("        {");
		txt.a("            document.location = jskfn_open_url(\"/jstarkconsole/are/are_gc.do\");");
		txt.a("        }");
		txt.a("        else if(j_tab==\"G\")");
		txt.a("        {");
		txt.a("            document.location = jskfn_open_url(\"/jstarkconsole/are/are_redis.do\");");
		txt.a("        }");
    	txt.a("    };");
    	txt.a(getScript());
    	txt.a("</script>");
    	txt.a("</head>");

    	txt.a("<body>");
    	txt.a("<form name=\"jskform\" method=\"post\" action=\"\">");
    	txt.a("<input name=\"jskid_submitblock\" id=\"jskid_submitblock\" style=\"display:none;\" />");
    	// escape the request value before echoing it into the attribute
    	String tabValue = String.valueOf(ro.getString("j_tab"))
    			.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
    	// A missing j_tab reaches this field as the text null, because String.valueOf runs before
    	// the replacements.
    	txt.a("<input type=\"hidden\" name=\"j_tab\" id=\"j_tab\" value=\""+tabValue+"\" />");

    	// j_category
    	txt.a("<div class=\"jskui_header\">");
    	// Marks System (A).
    	ro.set("j_cate", "A");
    	txt.a(getCate());
    	txt.a("</div>");

    	// j_tab
    	txt.a("<div class=\"jskui_main\">");
    	// Marks GC (E).
    	ro.set("j_tab", "E");
    	DList tablist = new DList();
    	tablist.add(new String[]{"Thread","B"});
    	tablist.add(new String[]{"Basic Memory","C"});
    	tablist.add(new String[]{"Advanced Memory","D"});
    	tablist.add(new String[]{"GC","E"});
    	tablist.add(new String[]{"Redis","G"});
    	tablist.add(new String[]{"Information","A"});
    	txt.a(HtmlUtils.getTabList(ro, tablist, true, 130));
    	txt.a("    <div class=\"jskui_group\">");

    	txt.a("    <div class=\"jskui_resizable_table\">");
    	txt.a("    <table class=\"jskui_table jskui_nostripe_x\" id=\"jskid_resizable_table\">");
    	txt.a("    <tr>");
    	txt.a("    <th width=\"25%\">GC Name</th>");
    	txt.a("    <th width=\"25%\">Total Count</th>");
    	txt.a("    <th width=\"25%\">Total Time(ms)</th>");
    	txt.a("    <th width=\"25%\">Average Time(ms)</th>");
    	txt.a("    </tr>");

    	// One bean per collector in the running JVM; the raw List is cast entry by entry.
    	List gcBeans = ManagementFactory.getGarbageCollectorMXBeans();
    	if(gcBeans != null){
    		long count = 0l;
    		long milliseconds = 0l;
    		int gcBeanCnt = gcBeans.size();
    		for(int i = 0;i<gcBeanCnt;i++){
    			GarbageCollectorMXBean gcBean = (GarbageCollectorMXBean)gcBeans.get(i);
    			count = gcBean.getCollectionCount();
    			milliseconds= gcBean.getCollectionTime();
    			// getCollectionCount and getCollectionTime return -1 when a collector does not
    			// report them; the count > 0 test keeps those values and zero counts out of the
    			// division.
    			if(count >0){
    				txt.a("    <tr onmouseover=\"jskfn_tr_mouseover(this);\" onmouseout=\"jskfn_tr_mouseout(this);\" style=\"cursor:pointer\">");
    				txt.a("    <td class=\"jskui_align\">" + gcBean.getName() + "</td>");
    				txt.a("    <td class=\"jskui_right\">" + count + "</td>");
    				txt.a("    <td class=\"jskui_right\">" + milliseconds + "</td>");
    				txt.a("    <td class=\"jskui_right\">" + (milliseconds/count) + "</td>");
    				txt.a("    </tr>");    				
    			}else{
    				txt.a("    <tr onmouseover=\"jskfn_tr_mouseover(this);\" onmouseout=\"jskfn_tr_mouseout(this);\" style=\"cursor:pointer\">");
    				txt.a("    <td class=\"jskui_align\">" + gcBean.getName() + "</td>");
    				txt.a("    <td class=\"jskui_right\">" + count + "</td>");
    				txt.a("    <td class=\"jskui_right\">" + milliseconds + "</td>");
    				txt.a("    <td class=\"jskui_right\">" + milliseconds + "</td>");
    				txt.a("    </tr>");    				
    			}
    		}
    	}
    	
    	txt.a("    </table>");
    	txt.a("    </div>");

    	txt.a("    </div>");
    	txt.a("</div>");

    	txt.a("</form>");
    	txt.a("</body>");

    	txt.a("</html>");

    	toPrint(txt);
    }

	/**
	 * Shows one extra properties file, named by j_tab, as a sorted key/value table, masking values
	 * whose key properties_encode marks X. An internal POST with init_flag=yes first clears that
	 * file's cached map and then reports Finished. The tab strip lists the fixed Configuration
	 * tabs plus one tab per PROPERTIES.<name> key in JConfig.
	 */
	@Link("/jstarkconsole/are/are_properties_config_ex.do")
	public void doArePropertiesConfigEx() throws Exception
	{
		// The reset needs isInsideRequest, POST and init_flag=yes; the Finished flag further down
		// checks only POST and init_flag.
		if(ro.isInsideRequest() && ro.isPost() && ro.equals("init_flag","yes"))
		{
			// getInstance runs first so that properties_map holds an entry for this name before it
			// is fetched and its pmap is cleared.
			JConfigEx.getInstance(ro.getString("j_tab"));
			PropertiesBean amap=JConfigEx.properties_map.get(ro.getString("j_tab"));
			amap.pmap=null;
		}
		// getInstance is called again and its pmap is read right after, so a reset depends on this
		// call filling pmap anew.
		JConfigEx amap_list=JConfigEx.getInstance(ro.getString("j_tab"));
		// The load time of this file, shown in the button bar; ro carries it to the output.
		ro.set("last_time",amap_list.getLastDate(ro.getString("j_tab")));
		if(ro.isPost() && ro.equals("init_flag","yes"))
		{
			ro.set("init","Y");
		}
		PropertiesBean amap=JConfigEx.properties_map.get(ro.getString("j_tab"));
		ConcurrentHashMap<String,String> alist=amap.pmap;
		// The TreeMap copy gives natural String order and a fixed snapshot of the concurrent map
		// while the rows are written.
		TreeMap<String,String> btm=new TreeMap<String,String>(alist);
		Iterator it=btm.keySet().iterator();
		Txt txt=new Txt();
		txt.a("<!DOCTYPE html>");
		txt.a("<html lang=\"ko\">");
		txt.a("<head>");
		txt.a(CommonUtils.getHeader(ro));
		txt.a("<script type=\"text/javascript\">");
		txt.a("    window.onload = function()");
		txt.a("    {");
		txt.a("        try{parent.jskfn_offloading();}catch(e){}");
		txt.a("        jskfn_resizable_table_init(\"jskid_resizable_table\",false);");
		txt.a("    };");
		txt.a("    window.onerror = function(msg,url,line)");
		txt.a("    {");
		txt.a("        try{jskfn_error(msg,url,line);}catch(e){}");
		txt.a("    };");
		txt.a("    function fn_init()");
		txt.a("    {");
		txt.a("        parent.jskfn_confirm(\"Are you sure you want to reset?\", fn_init_save);");
		txt.a("    };");
		txt.a("    function fn_init_save()");
		txt.a("    {");
		txt.a("        jskfn.getId(\"init_flag\").value=\"yes\";");
		// The file name is URL-encoded into the reset target, so the post returns to the same
		// file.
		txt.a("        document.jskform.action = jskfn_open_url(\"/jstarkconsole/are/are_properties_config_ex.do\")+\"?j_tab="+URLEncoder.encode(ro.getString("j_tab"),"UTF-8")+"\";");
		txt.a("        jskfn_document(document.jskform);");
		txt.a("    };");
		txt.a("    function fn_tab(j_tab)");
		txt.a("    {");
		txt.a("        if(j_tab==\"A\")");
		txt.a("        {");
		txt.a("            document.location = jskfn_open_url(\"/jstarkconsole/are/are_properties_config.do\");");
		txt.a("        }");
		txt.a("        else if(j_tab==\"C\")");
		txt.a("        {");
		txt.a("            document.location = jskfn_open_url(\"/jstarkconsole/are/are_at_link.do\");");
		txt.a("        }");
		txt.a("        else if(j_tab==\"D\")");
		txt.a("        {");
		txt.a("            document.location = jskfn_open_url(\"/jstarkconsole/are/are_at_upload.do\");");
		txt.a("        }");
		// Any tab code other than A, C or D is taken as a properties name and opened on this page;
		// this is how the dynamic PROPERTIES tabs navigate.
		txt.a("        else");
		txt.a("        {");
		txt.a("            document.location = jskfn_open_url(\"/jstarkconsole/are/are_properties_config_ex.do\")+\"?j_tab=\"+j_tab;");
		txt.a("        }");
		txt.a("    };");
		txt.a(getScript());
		txt.a("</script>");
		txt.a("</head>");
		txt.a("<body>");
		txt.a("<form name=\"jskform\" method=\"post\" action=\"\">");
		txt.a("<input name=\"jskid_submitblock\" id=\"jskid_submitblock\" style=\"display:none;\" />");
		txt.a("<input type=\"hidden\" name=\"init_flag\" id=\"init_flag\" />");
		txt.a("<div class=\"jskui_header\">");
		// Marks Configuration (B) in the header.
		ro.set("j_cate","B");
		txt.a(getCate());
		txt.a("</div>");
		txt.a("<div class=\"jskui_main\">");
		// Unlike the other pages, j_tab is not overwritten here. The request's j_tab is the
		// properties name, and it also marks the matching dynamic tab.
		DList tablist=new DList();
		tablist.add(new String[]{"Application","A"});
		tablist.add(new String[]{"@Link / @Control","C"});
		tablist.add(new String[]{"@Upload","D"});
		JConfig conf_list=JConfig.getInstance();
		ConcurrentHashMap clist=conf_list.configmap;
		Set setc=clist.keySet();
		Iterator keysc=setc.iterator();
		if(keysc!=null)
		{
			while(keysc.hasNext())
			{
				String namec=(String)keysc.next();
				// indexOf accepts the marker anywhere in the key, and split takes the second
				// dot-separated part. Example: PROPERTIES.mail gives a tab whose label and code
				// are both mail. Each matching key adds its own tab.
				if(namec.indexOf("PROPERTIES.")>-1){
					String nameca=namec.split("[.]")[1];
					tablist.add(new String[]{nameca,nameca});
				}
			}
		}
		txt.a(HtmlUtils.getTabList(ro,tablist,true,110));
		txt.a("    <div class=\"jskui_button_bar\">");
		// last_time was placed on ro above and is read back here.
		txt.a("    <table border=\"0\" width=\"100%\"><tr><td align=\"left\"><button type=\"button\" onclick=\"fn_init(); return false;\">Reset</button></td><td align=\"right\">Last Data Load Date : "+ro.getString("last_time")+"</td></tr></table>");
		txt.a("    </div>");
		if(ro.equals("init","Y"))
		{
			txt.a("    <div class=\"jskui_alert_success\">Finished.</div>");
		}
		txt.a("    <div class=\"jskui_group\">");
		txt.a("    <div class=\"jskui_resizable_table\">");
		txt.a("    <table class=\"jskui_table jskui_nostripe_x\" id=\"jskid_resizable_table\">");
		txt.a("    <tr>");
		txt.a("    <th width=\"80\">No.</th>");
		txt.a("    <th width=\"350\">Name</th>");
		txt.a("    <th>Value</th>");
		txt.a("    </tr>");
		int i=0;
		String value="";
		String key="";
		while(it.hasNext())
		{
			i++;
			key=(String)it.next();
			value=(String)btm.get(key);
			// Keys that properties_encode maps to X show a fixed mask in place of the value, so
			// the real value is not written to the page.
			if("X".equals(ApplicationMaster.properties_encode.get(key)))
			{
				value="*******";
			}
			txt.a("    <tr>");
			txt.a("       <td>"+i+"</td>");
			txt.a("       <td class=\"jskui_left\">"+key+"</td>");
			txt.a("       <td class=\"jskui_left\">"+value+"</td>");
			txt.a("    </tr>");
		}
		txt.a("    </table>");
		txt.a("    </div>");
		txt.a("    </div>");
		txt.a("</div>");
		txt.a("</form>");
		txt.a("</body>");
		txt.a("</html>");
		toPrint(txt);
	}

	/**
	 * Connection tab of Database: shows URL, user, product and driver names and versions from the
	 * metadata DData returned by AreService.getDatabaseMeta. It reads no request parameters and
	 * changes no state.
	 */
	@Link("/jstarkconsole/are/are_database_info.do")
	public void doAreDatabaseInfo() throws Exception
	{
		AreService service=AreServiceFactory.getInstance();
		DData meta=service.getDatabaseMeta();
		Txt txt=new Txt();
		txt.a("<!DOCTYPE html>");
		txt.a("<html lang=\"ko\">");
		txt.a("<head>");
		txt.a(CommonUtils.getHeader(ro));
		txt.a("<script type=\"text/javascript\">");
		txt.a("    window.onload = function()");
		txt.a("    {");
		txt.a("        try{parent.jskfn_offloading();}catch(e){}");
		txt.a("    };");
		txt.a("    window.onerror = function(msg,url,line)");
		txt.a("    {");
		txt.a("        try{jskfn_error(msg,url,line);}catch(e){}");
		txt.a("    };");
		txt.a("    function fn_tab(j_tab)");
		txt.a("    {");
		txt.a("        if(j_tab==\"A\")");
		txt.a("        {");
		txt.a("            document.location = jskfn_open_url(\"/jstarkconsole/are/are_database_info.do\");");
		txt.a("        }");
		txt.a("        else if(j_tab==\"B\")");
		txt.a("        {");
		txt.a("            document.location = jskfn_open_url(\"/jstarkconsole/are/are_execute_query.do\");");
		txt.a("        }");
		txt.a("        else if(j_tab==\"C\")");
		txt.a("        {");
		txt.a("            document.location = jskfn_open_url(\"/jstarkconsole/are/are_running_query.do\");");
		txt.a("        }");
		txt.a("        else if(j_tab==\"D\")");
		txt.a("        {");
		txt.a("            document.location = jskfn_open_url(\"/jstarkconsole/are/are_query_trace.do\");");
		txt.a("        }");
		txt.a("        else if(j_tab==\"E\")");
		txt.a("        {");
		txt.a("            document.location = jskfn_open_url(\"/jstarkconsole/are/are_tablespace.do\");");
		txt.a("        }");
		txt.a("        else if(j_tab==\"F\")");
		txt.a("        {");
		txt.a("            document.location = jskfn_open_url(\"/jstarkconsole/are/are_jdcp.do\");");
		txt.a("        }");
		txt.a("    };");
		txt.a(getScript());
		txt.a("</script>");
		txt.a("</head>");
		txt.a("<body>");
		txt.a("<form name=\"jskform\" method=\"post\" action=\"\">");
		txt.a("<input name=\"jskid_submitblock\" id=\"jskid_submitblock\" style=\"display:none;\" />");
		txt.a("<div class=\"jskui_header\">");
		// Marks Database (C) in the header.
		ro.set("j_cate","C");
		txt.a(getCate());
		txt.a("</div>");
		txt.a("<div class=\"jskui_main\">");
		// Marks Connection (A), this page's code in the Database strip.
		ro.set("j_tab","A");
		DList tablist=new DList();
		tablist.add(new String[]{"JDCP","F"});
		tablist.add(new String[]{"Connection","A"});
		tablist.add(new String[]{"Execute Query","B"});
		// Running Query is listed only while DATABASE.conn_trace is on; every Database page
		// repeats this test, so their strips match.
		if(JConfig.getInstance().getBoolean("DATABASE.conn_trace")){
			tablist.add(new String[]{"Running Query","C"});
		}
		tablist.add(new String[]{"Query Trace","D"});
		tablist.add(new String[]{"Tablespace","E"});
		txt.a(HtmlUtils.getTabList(ro,tablist,true,130));
		txt.a("<div class=\"jskui_main\">");
		txt.a("    <div class=\"jskui_group\">");
		txt.a("    <table class=\"jskui_table jskui_nostripe_y\">");
		txt.a("    <tr>");
		txt.a("    <th width=\"180\" class=\"jskui_left\">Url</th>");
		txt.a("    <td class=\"jskui_left\">"+meta.getString("URL")+"</td>");
		txt.a("    </tr>");
		txt.a("    <tr>");
		txt.a("    <th class=\"jskui_left\">User Name</th>");
		txt.a("    <td class=\"jskui_left\">"+meta.getString("USERNAME")+"</td>");
		txt.a("    </tr>");
		txt.a("    <tr>");
		txt.a("    <th class=\"jskui_left\">Database Product Name</th>");
		txt.a("    <td class=\"jskui_left\">"+meta.getString("DATABASEPRODUCTNAME")+"</td>");
		txt.a("    </tr>");
		txt.a("    <tr>");
		txt.a("    <th class=\"jskui_left\">Database Product Version</th>");
		txt.a("    <td class=\"jskui_left\">"+meta.getString("DATABASEPRODUCTVERSION")+"</td>");
		txt.a("    </tr>");
		txt.a("    <tr>");
		txt.a("    <th class=\"jskui_left\">Driver Name</th>");
		txt.a("    <td class=\"jskui_left\">"+meta.getString("DRIVERNAME")+"</td>");
		txt.a("    </tr>");
		txt.a("    <tr>");
		txt.a("    <th class=\"jskui_left\">Driver Version</th>");
		txt.a("    <td class=\"jskui_left\">"+meta.getString("DRIVERVERSION")+"</td>");
		txt.a("    </tr>");
		txt.a("    </table>");
		txt.a("    </div>");
		txt.a("</div>");
		txt.a("</form>");
		txt.a("</body>");
		txt.a("</html>");
		toPrint(txt);
	}

	/**
	 * Pool tab: summary counters from JDataFactory, then one row per pooled JDataSource with
	 * status, times, last class/method, a Query button and a Close button. Each row also holds a
	 * hidden pqdata_<i> div with the escaped parameters and query, which the are_jdcp_query.do
	 * popup copies from its opener.
	 */
	@Link("/jstarkconsole/are/are_jdcp.do")
	public void doAreJDCP() throws Exception
	{
		Txt txt=new Txt();
		txt.a("<!DOCTYPE html>");
		txt.a("<html lang=\"ko\">");
		txt.a("<head>");
		txt.a(CommonUtils.getHeader(ro));
		txt.a("<script type=\"text/javascript\">");
		txt.a("    window.onload = function()");
		txt.a("    {");
		txt.a("        try{parent.jskfn_offloading();}catch(e){}");
		txt.a("        jskfn_resizable_table_init(\"jskid_resizable_table\",false);");
		txt.a("    };");
		txt.a("    window.onerror = function(msg,url,line)");
		txt.a("    {");
		txt.a("        try{jskfn_error(msg,url,line);}catch(e){}");
		txt.a("    };");
		txt.a("    function fn_tab(j_tab)");
		txt.a("    {");
		txt.a("        if(j_tab==\"A\")");
		txt.a("        {");
		txt.a("            document.location = jskfn_open_url(\"/jstarkconsole/are/are_database_info.do\");");
		txt.a("        }");
		txt.a("        else if(j_tab==\"B\")");
		txt.a("        {");
		txt.a("            document.location = jskfn_open_url(\"/jstarkconsole/are/are_execute_query.do\");");
		txt.a("        }");
		txt.a("        else if(j_tab==\"C\")");
		txt.a("        {");
		txt.a("            document.location = jskfn_open_url(\"/jstarkconsole/are/are_running_query.do\");");
		txt.a("        }");
		txt.a("        else if(j_tab==\"D\")");
		txt.a("        {");
		txt.a("            document.location = jskfn_open_url(\"/jstarkconsole/are/are_query_trace.do\");");
		txt.a("        }");
		txt.a("        else if(j_tab==\"E\")");
		txt.a("        {");
		txt.a("            document.location = jskfn_open_url(\"/jstarkconsole/are/are_tablespace.do\");");
		txt.a("        }");
		txt.a("        else if(j_tab==\"F\")");
		txt.a("        {");
		txt.a("            document.location = jskfn_open_url(\"/jstarkconsole/are/are_jdcp.do\");");
		txt.a("        }");
		txt.a("    };");
		txt.a("    function fn_query_view(pool_id)");
		txt.a("    {");
		txt.a("        var i_screen_with=window.screen.width-100;");
		txt.a("        var i_screen_height=window.screen.height-100;");
		// Passes the row index, which the popup uses to find pqdata_<index> in this page.
		txt.a("        jskfn_popup_middle(\"query_information\", jskfn_open_url(\"/jstarkconsole/are/are_jdcp_query.do\")+\"?pool_id=\"+pool_id, i_screen_with, i_screen_height, 1, 1);");
		txt.a("    };");
		txt.a("    var v_pool_id;");
		txt.a("    function fn_force_close(pool_id)");
		txt.a("    {");
		// The id is kept in v_pool_id because the confirm callback takes no arguments.
		txt.a("        v_pool_id=pool_id;");
		txt.a("        parent.jskfn_confirm(\"Are you sure?\\nThis connection pool will be closed.\", fn_force_close_save);");
		txt.a("    };");
		txt.a("    function fn_force_close_save()");
		txt.a("    {");
		// Closing is a GET to are_jdcp_force_close.do, which then redraws this page.
		txt.a("        document.location = jskfn_open_url(\"/jstarkconsole/are/are_jdcp_force_close.do\")+\"?&pool_id=\"+v_pool_id;");
		txt.a("    };");
		txt.a(getScript());
		txt.a("</script>");
		txt.a("</head>");
		txt.a("<body>");
		txt.a("<form name=\"jskform\" method=\"post\" action=\"\">");
		txt.a("<input name=\"jskid_submitblock\" id=\"jskid_submitblock\" style=\"display:none;\" />");
		txt.a("<div class=\"jskui_header\">");
		ro.set("j_cate","C");
		txt.a(getCate());
		txt.a("</div>");
		txt.a("<div class=\"jskui_main\">");
		// Marks JDCP (F).
		ro.set("j_tab","F");
		DList tablist=new DList();
		tablist.add(new String[]{"JDCP","F"});
		tablist.add(new String[]{"Connection","A"});
		tablist.add(new String[]{"Execute Query","B"});
		if(JConfig.getInstance().getBoolean("DATABASE.conn_trace")){
			tablist.add(new String[]{"Running Query","C"});
		}
		tablist.add(new String[]{"Query Trace","D"});
		tablist.add(new String[]{"Tablespace","E"});
		txt.a(HtmlUtils.getTabList(ro,tablist,true,130));
		txt.a("<div class=\"jskui_main\">");
		txt.a("    <div class=\"jskui_group\">");
		txt.a("    <table class=\"jskui_table jskui_nostripe_y\">");
		txt.a("    <tr>");
		txt.a("    <th width=\"170\">Max Count</th>");
		// Each counter comes from a separate JDataFactory call, so the values are taken at
		// slightly different moments and need not add up exactly.
		txt.a("    <td width=\"200\" class=\"jskui_left\">"+JDataFactory.getMaxCount()+"</td>");
		txt.a("    <th width=\"170\">Min Count</th>");
		txt.a("    <td class=\"jskui_left\">"+JDataFactory.getMinCount()+"</td>");
		txt.a("    </tr>");
		txt.a("    <tr>");
		txt.a("    <th>Pool Count</th>");
		txt.a("    <td class=\"jskui_left\">"+JDataFactory.getPoolCount()+"</td>");
		txt.a("    <th>Timeout Count</th>");
		txt.a("    <td class=\"jskui_left\">"+JDataFactory.getTimeoutCount()+"</td>");
		txt.a("    </tr>");
		txt.a("    <tr>");
		txt.a("    <th>Active Count</th>");
		txt.a("    <td class=\"jskui_left\">"+JDataFactory.getActiveCount()+"</td>");
		txt.a("    <th>Unassigned Count</th>");
		txt.a("    <td class=\"jskui_left\">"+JDataFactory.getUnassignedCount()+"</td>");
		txt.a("    </tr>");
		txt.a("    <tr>");
		txt.a("    <th>Waiting Count</th>");
		txt.a("    <td class=\"jskui_left\">"+JDataFactory.getWaitingCount()+"</td>");
		txt.a("    <th>Exception Count</th>");
		txt.a("    <td class=\"jskui_left\">"+JDataFactory.getExceptionCount()+"</td>");
		txt.a("    </tr>");
		txt.a("    <tr>");
		txt.a("    </tr>");
		txt.a("    </table>");
		txt.a("    </div>");
		// notTime is read once, so every running row measures its elapsed time from the same
		// moment.
		CopyOnWriteArrayList pool_list=JDataFactory.getPoolList();
		long notTime=System.currentTimeMillis();
		boolean run_flag=false;
		boolean close_flag=false;
		// With no pools, the second table is left out entirely.
		if(!pool_list.isEmpty()){
			txt.a("    <div class=\"jskui_group\">");
			txt.a("    <div class=\"jskui_resizable_table\">");
			txt.a("    <table class=\"jskui_table jskui_nostripe_x\" id=\"jskid_resizable_table\">");
			txt.a("    <tr>");
			txt.a("    <th width=\"60\">ID</th>");
			txt.a("    <th width=\"90\">Status</th>");
			txt.a("    <th width=\"160\">Creation Time</th>");
			txt.a("    <th width=\"160\">Last Access Time</th>");
			txt.a("    <th>Last Class/Method</th>");
			txt.a("    <th width=\"80\">Last Query</th>");
			txt.a("    <th width=\"100\">Note</th>");
			txt.a("    </tr>");
			JDataSource ds=null;
			String bgcolor="";
			String status="";
			int j=pool_list.size();
			for(int i=0;i<j;i++){
				ds=(JDataSource)pool_list.get(i);
				// Status precedence: RUNNING when getIsRunning is true, else CLOSED when
				// getIsClosed is true, else WAITING; the colour follows the same order.
				if(ds.getIsRunning()){
					bgcolor="#F3D71C";
				}
				else if(ds.getIsClosed()){
					bgcolor="#FFFFFF";
				}
				else{
					bgcolor="#FCE9C6";
				}
				if(ds.getIsRunning()){
					run_flag=true;
				}
				else{
					run_flag=false;
				}
				if(ds.getIsClosed()){
					close_flag=true;
				}
				else{
					close_flag=false;
				}
				if(run_flag){
					status="RUNNING";
				}
				else if(close_flag){
					status="CLOSED";
				}
				else{
					status="WAITING";
				}
				txt.a("    <tr style=\"background-color:"+bgcolor+"\">");
				// Pool ids are shown one-based, so id 0 appears as 1.
				txt.a("    <td>"+(ds.getPoolId()+1)+"</td>");
				txt.a("    <td>"+status+"</td>");
				txt.a("    <td>"+ds.getCreationTime()+"</td>");
				txt.a("    <td>");
				// Running entries show the time since getLastTime; the others show
				// getLastAccessTime as returned.
				if(run_flag){
					txt.a(CoreUtils.getElapseShort(notTime-ds.getLastTime()));
				}
				else{
					txt.a(ds.getLastAccessTime());
				}
				txt.a("</td>");
				// The class/method text passes through CoreUtils.toHtml before display.
				txt.a("    <td class=\"jskui_left\">"+CoreUtils.toHtml(ds.getRunningClassMethodName())+"</td>");
				// The hidden block starts with a --::PARAMS marker and the parameters, followed by
				// --::QUERY and the query. Both parts go through CoreUtils.toHtml before <br />
				// and &nbsp; are added, so the added tags stay markup. Spaces become &nbsp; only
				// in the parameters.
				String query="--::PARAMS<br />";
				query+=CoreUtils.toHtml(ds.getRunningQueryParams()).replaceAll(" ","&nbsp;").replaceAll("\n","<br />");
				query+="<br />--::QUERY<br />";
				query+=CoreUtils.toHtml(ds.getRunningQuery()).replaceAll("\n","<br />");
				txt.a("    <td>");
				// The Query button appears only when getRunningQuery is not empty, but the hidden
				// block is written for every row.
				if(!"".equals(ds.getRunningQuery())){
					txt.a("<button type=\"button\" class=\"jskui_button_small\" onclick=\"fn_query_view('"+i+"'); return false;\">Query</button>");
				}
				txt.a("</td>");
				txt.a("    <td>");
				// fn_force_close is reached from here: it closes this connection after a confirm.
				if(!close_flag){ txt.a("<button type=\"button\" class=\"jskui_button_small\" onclick=\"fn_force_close('"+ds.getPoolId()+"'); return false;\">Close</button>"); }
				// The hidden div's id uses the row index i, matching the argument given to
				// fn_query_view above.
				txt.a("<div style=\"display:none\" id=\"pqdata_"+i+"\" >"+query+"</div>    </td>");
				txt.a("    </tr>");
			}
			txt.a("    </table>");
			txt.a("    </div>");
			txt.a("    </div>");
		}
		txt.a("</div>");
		txt.a("</form>");
		txt.a("</body>");
		txt.a("</html>");
		toPrint(txt);
	}

  // {REM} ARE_JDCP_FORCE_CLOSE
      @Link("/jstarkconsole/are/are_jdcp_force_close.do")
      public void doAreJDCPForceClose() throws Exception
      {
        // close
        CopyOnWriteArrayList pool_list = JDataFactory.getPoolList();
        // Calls setForceRelease on every pooled JDataSource whose id equals pool_id, then redraws
        // the pool page in the same response, so the browser stays on this URL. An id that matches
        // nothing changes no pool.
        if(!pool_list.isEmpty())
        {
          JDataSource ds = null;
          int j = pool_list.size();
          for(int i=0;i<j;i++)
          {
            ds = (JDataSource)pool_list.get(i);
            if(ds.getPoolId()==ro.getInt("pool_id"))
            {
              ds.setForceRelease();
            }
          }
        }
        // Renders the pool page directly in this response.
        doAreJDCP();
      }
  // {END-REM}

  // {REM} ARE_JDCP_QUERY
      @Link("/jstarkconsole/are/are_jdcp_query.do")
      public void doAreJDCPQuery() throws Exception
      {
        // HTML
        Txt txt = new Txt();
        // Popup for one pool row: it shows Pool ID as pool_id + 1 and, in onload, copies the
        // innerHTML of pqdata_<pool_id> from the opener. Because pool_id goes through getInt, only
        // a number reaches the script.
        txt.a("<!DOCTYPE html>");
        txt.a("<html lang=\"ko\">");
        txt.a("<head>");
        txt.a(CommonUtils.getHeader(ro));
        txt.a("<script type=\"text/javascript\">");
        txt.a("    window.onload = function()");
        txt.a("    {");
        txt.a("        try{parent.jskfn_offloading();}catch(e){}");
        txt.a("        jskfn.getId(\"id_query\").innerHTML=opener.jskfn.getId('pqdata_"+ro.getInt("pool_id")+"').innerHTML;");
        txt.a("        this.focus();");
        txt.a("    };");
        txt.a("    window.onerror = function(msg,url,line)");
        txt.a("    {");
        txt.a("        try{jskfn_error(msg,url,line);}catch(e){}");
        txt.a("    };");
        txt.a("    function fn_bind()");
        txt.a("    {");
        // Bind copies the shown query into the hidden query field, names its source element in
        // query_id, posts the form to the APM bind page and then hides the button.
        txt.a("        jskfn.getId(\"query\").value=jskfn.getId(\"id_query\").innerHTML;");
        txt.a("        jskfn.getId(\"query_id\").value=\"id_query\";");
        txt.a("        document.jskform.action = jskfn_open_url(\"/jstarkconsole/apm/apm_query_bind2.do\");");
        txt.a("        jskfn_submit(document.jskform);");
        txt.a("        jskfn.getId(\"btn_bind\").style.display=\"none\";");
        txt.a("    };");
        txt.a("    function fn_close()");
        txt.a("    {");
        // Closes the popup window.
        txt.a("        top.close();");
        txt.a("    }; ");
        txt.a("</script>");
        txt.a("</head>");
        txt.a("<body>");
        txt.a("<form name=\"jskform\" method=\"post\" action=\"\">");
        txt.a("<input name=\"jskid_submitblock\" id=\"jskid_submitblock\" style=\"display:none;\" />");
        txt.a("<input type=\"hidden\" name=\"query\" id=\"query\" />");
        txt.a("<input type=\"hidden\" name=\"query_id\" id=\"query_id\" />");
        txt.a("<div class=\"jskui_header\">");
        txt.a("    <div class=\"jskui_header_title\">Query Information</div>");
        txt.a("    <div class=\"jskui_header_sub\"></div>");
        txt.a("</div>");
        txt.a("<div class=\"jskui_main\">");
        txt.a("    <div class=\"jskui_button_bar\">");
        txt.a("    <button type=\"button\" onclick=\"fn_bind(); return false;\" id=\"btn_bind\">Bind</button>");
        txt.a("    <button type=\"button\" onclick=\"fn_close(); return false;\">Close</button>");
        txt.a("    </div>");
        txt.a("    <div class=\"jskui_group\">");
        txt.a("    <table class=\"jskui_table jskui_nostripe_x\">");
        txt.a("    <tr>");
        txt.a("    <th>Pool ID ["+(ro.getInt("pool_id")+1)+"]</th>");
        txt.a("    </tr>");
        txt.a("    <tr>");
        txt.a("    <td class=\"jskui_left\" id=\"id_query\"></td>");
        txt.a("    </tr>");
        txt.a("    </tr>");
        txt.a("    </table>");
        txt.a("    </div>");
        txt.a("</div>");
        txt.a("</form>");
        txt.a("</body>");
        txt.a("</html>");
        // OUT
        toPrint(txt);
      }
  // {END-REM}

      @Link("/jstarkconsole/are/are_execute_query.do")
      public void doAreExecuteQuery() throws Exception
      {
        // Query runner for the ORACLE DBMS value. On an internal POST with a query,
        // AreService.getExecuteQuery runs it and returns list1 with column data and list2 with
        // rows, and the call is timed. Other DBMS values get the not-supported text. Results show
        // as a fixed header table above a scrolling body, followed by a page list.
        Txt txt = new Txt();

        // Handed to the service through ro as pagenum.
        int pagenum = 50;

        // PARAM
        setParamSet("AreAction.executeQuery");
        // The explain-plan page registers query under the same set name, AreAction.executeQuery.
        setParam(new String[]{"query"});

        // DATA
        DList list1 = null;
        DList list2 = null;
        // The DBMS name from CoreUtils, compared with the ORACLE literal here and again while
        // writing the page.
        String dbms = CoreUtils.getDBMS();
        long time = 0;

        if("ORACLE".equals(dbms))
        {
          // SERVICE
          if(!ro.nullString("query") && ro.isPost() && ro.isInsideRequest())
          {
              AreService areService = AreServiceFactory.getInstance();
              ro.set("pagenum",pagenum);
              long stime = System.currentTimeMillis();
              DData data = areService.getExecuteQuery(ro);
              long etime = System.currentTimeMillis();
              // Milliseconds measured around the service call only, not the page build.
              time = (etime-stime);

              list1 = (DList)data.get("list1");
              list2 = (DList)data.get("list2");
          }
          // Set on ro so that the Execute Plan button appears.
          ro.set("oracle","true");
        }

        boolean oracle = ro.getBoolean("oracle");

        // HTML
        txt.a("<!DOCTYPE html>");
        txt.a("<html lang=\"ko\">");
        txt.a("<head>");
        txt.a(CommonUtils.getHeader(ro));
        txt.a("<script type=\"text/javascript\">");
        txt.a("    window.onload = function()");
        txt.a("    {");
        txt.a("        try{parent.jskfn_offloading();}catch(e){}");
        // After load, the header table becomes resizable and the content frame and scroll cells
        // are resized; the try blocks ignore missing helpers.
        txt.a("        jskfn_resizable_table_init(\"jskid_scroll_th\",true);");
        txt.a("        try{jskfn_frame_resize(\"jskid_content_frame\",-50);}catch(e){}");
        txt.a("        try{jskfn_scroll_td_resize();}catch(e){}");
        txt.a("    };");
        txt.a("    window.onerror = function(msg,url,line)");
        txt.a("    {");
        txt.a("        try{jskfn_error(msg,url,line);}catch(e){}");
        txt.a("    };");
        txt.a("    window.onresize = function()");
        txt.a("    {");
        txt.a("        try{jskfn_frame_resize(\"jskid_content_frame\",-50);}catch(e){}");
        txt.a("    };");
        // Run resets the page number to 1 before posting; fn_page posts the same form with the
        // chosen page number.
        txt.a("    function fn_run()");
        txt.a("    {");
        txt.a("        jskfn.getId(\"j_page\").value = \"1\";");
        txt.a("        document.jskform.action = jskfn_open_url(\"/jstarkconsole/are/are_execute_query.do\");");
        txt.a("        jskfn_document(document.jskform);");
        txt.a("    };");
        txt.a("    function fn_page(page_no)");
        txt.a("    {");
        txt.a("        jskfn.getId(\"j_page\").value = page_no;");
        txt.a("        document.jskform.action = jskfn_open_url(\"/jstarkconsole/are/are_execute_query.do\");");
        txt.a("        jskfn_document(document.jskform);");
        txt.a("    };");
        // Plan posts the same form, query included, to the explain-plan page.
        txt.a("    function fn_plan()");
        txt.a("    {");
        txt.a("        jskfn.getId(\"j_page\").value = \"1\";");
        txt.a("        document.jskform.action = jskfn_open_url(\"/jstarkconsole/are/are_explain_plan.do\");");
        txt.a("        jskfn_document(document.jskform);");
        txt.a("    };");
        txt.a("    function fn_tab(j_tab)");
        txt.a("    {");
        txt.a("        if(j_tab==\"A\")");
        txt.a("        {");
        txt.a("            document.location = jskfn_open_url(\"/jstarkconsole/are/are_database_info.do\");");
        txt.a("        }");
        txt.a("        else if(j_tab==\"B\")");
        txt.a("        {");
        txt.a("            document.location = jskfn_open_url(\"/jstarkconsole/are/are_execute_query.do\");");
        txt.a("        }");
        txt.a("        else if(j_tab==\"C\")");
        txt.a("        {");
        txt.a("            document.location = jskfn_open_url(\"/jstarkconsole/are/are_running_query.do\");");
        txt.a("        }");
        txt.a("        else if(j_tab==\"D\")");
        txt.a("        {");
        txt.a("            document.location = jskfn_open_url(\"/jstarkconsole/are/are_query_trace.do\");");
        txt.a("        }");
        txt.a("        else if(j_tab==\"E\")");
        txt.a("        {");
        txt.a("            document.location = jskfn_open_url(\"/jstarkconsole/are/are_tablespace.do\");");
        txt.a("        }");
        txt.a("        else if(j_tab==\"F\")");
        txt.a("        {");
        txt.a("            document.location = jskfn_open_url(\"/jstarkconsole/are/are_jdcp.do\");");
        txt.a("        }");
        txt.a("    };");
        txt.a(getScript());
        txt.a("</script>");
        txt.a("</head>");
        txt.a("<body>");
        txt.a("<form name=\"jskform\" method=\"post\" action=\"\">");
        txt.a("<input name=\"jskid_submitblock\" id=\"jskid_submitblock\" style=\"display:none;\" />");
        txt.a("<input type=\"hidden\" name=\"j_param\" id=\"j_param\" value=\"set\" />");
        // The current page number from ro.getPage, posted back with each run or page change.
        txt.a("<input type=\"hidden\" name=\"j_page\" id=\"j_page\" value=\""+ro.getPage("j_page")+"\" />");
        txt.a("<div class=\"jskui_header\">");
        ro.set("j_cate", "C");
        txt.a(getCate());
        txt.a("</div>");
        txt.a("<div class=\"jskui_main\">");
        // Marks Execute Query (B); the explain-plan page marks the same tab.
        ro.set("j_tab","B");
        DList tablist = new DList();
        tablist.add(new String[]{"JDCP","F"});
        tablist.add(new String[]{"Connection","A"});
        tablist.add(new String[]{"Execute Query","B"});
        if(JConfig.getInstance().getBoolean("DATABASE.conn_trace"))
        {
          tablist.add(new String[]{"Running Query","C"});
        }
        tablist.add(new String[]{"Query Trace","D"});
        tablist.add(new String[]{"Tablespace","E"});
        txt.a(HtmlUtils.getTabList(ro,tablist,true,130));
        if("ORACLE".equals(dbms))
        {
          txt.a("    <div class=\"jskui_button_bar\">");
          txt.a("    <button name=\"button\" type=\"button\" onclick=\"fn_run(); return false;\">Run</button>");
          if(oracle)
          {
            txt.a("    <button name=\"button\" type=\"button\" onclick=\"fn_plan(); return false;\">Execute Plan</button>");
          }
          txt.a("    </div>");
          if(ro.isPost() && !ro.nullString("query"))
          {
            // Success needs both lists present and non-empty, and shows the total row count and
            // the elapsed time. The error text appears when list1 is missing or empty; when list1
            // is present and list2 empty, no message is shown.
            if(list1!=null && !list1.isNull() && list2!=null && !list2.isNull())
            {
              txt.a("    <div class=\"jskui_alert_success\">Success ["+list2.getTotalCount()+"] "+CoreUtils.toComma(time+"")+" ms</div>");
            }
            else
            if(list1==null || list1.isNull())
            {
              txt.a("    <div class=\"jskui_alert_danger\">error</div>");
            }
          }
        }
        txt.a("    <div class=\"jskui_group\">");
        if("ORACLE".equals(dbms))
        {
          // escape markup so the echoed query cannot close the textarea
          txt.a("    <textarea name=\"query\" id=\"query\" style=\"width:100%;height:100px;overflow:visible;padding:5px\" wrap=\"off\">"+String.valueOf(ro.getString("query")).replace("&","&amp;").replace("<","&lt;")+"</textarea>");
          txt.a("    </div>");
          txt.a("    <div class=\"jskui_group\">");
          if(ro.isPost() && !ro.nullString("query") && list1!=null && !list1.isNull())
          {
              txt.a("        <div id=\"jskid_scroll_th_div\" class=\"jskui_scroll_th_div\">");
              txt.a("    <div class=\"jskui_resizable_table\">");
              txt.a("        <table class=\"jskui_scroll\" id=\"jskid_scroll_th\">");
              txt.a("        <tr>");
              // Header cells start at list1 index 2: index 2 becomes NUM and indexes 3 to size-1
              // become column names, so the first two entries never become headers.
              for(int i=2;i<list1.size();i++)
              {
                if(i==2)
                {
                  txt.a("            <th width=\"50\">NUM</th>");
                }
                else
                {
                  txt.a("            <th width=\"120\">"+htmlCell(list1.getString(i,"columnname",""))+"</th>");
                }
              }
              txt.a("        </tr>");
              txt.a("        </table>");
              txt.a("        </div>");
              txt.a("        </div>");
              txt.a("        <div id=\"jskid_scroll_td_div\" class=\"jskui_scroll_td_div\" onscroll=\"jskfn_frame_th_left()\">");
              txt.a("        <table id=\"jskid_scroll_td\" class=\"jskui_scroll\">");
              if(list2!=null && !list2.isNull())
              {
                while(list2.next())
                {
                  txt.a("            <tr>");
                  // Body cells are shifted one place against the headers. The row number comes
                  // from list2 column 2, and the header at list1 index i labels list2 column i+1.
                  // Example: with list1 size 6, the headers are NUM, c3, c4 and c5, and the body
                  // reads columns 2, 4, 5 and 6.
                  for(int i=3;i<=list1.size();i++)
                  {
                    if(i==3)
                    {
                      txt.a("                <th>"+htmlCell(list2.getString(CoreUtils.toString(2),""))+"</th>");
                    }
                    else
                    {
                      txt.a("                <td>"+htmlCell(list2.getString(CoreUtils.toString(i),""))+"</td>");
                    }
                  }
                  txt.a("            </tr>");
                }
              }
              txt.a("        </table>");
              txt.a("        </div>");
              txt.a("    <div class=\"jskui_br\"></div>");
              // The page list is built by HtmlUtils from list2.
              txt.a("    <div class=\"jskui_group jskui_center jskui_nomargin\">"+HtmlUtils.getPageList(list2)+"</div>");
          }
        }
        else
        {
          txt.a("sorry, this function is not supported.");
        }
        txt.a("</div>");
        txt.a("</form>");
        txt.a("</body>");
        txt.a("</html>");
        // OUT
        toPrint(txt);
      }

      @Link("/jstarkconsole/are/are_explain_plan.do")
      public void doAreExplainPlan() throws Exception
      {
        // PARAM
        setParamSet("AreAction.executeQuery");
        // Explain-plan page reached from Execute Plan. On an internal POST with a query, it gets
        // plan rows from AreService.getExplainPlan and renders them, marking cells that contain
        // TABLE ACCESS FULL. It registers query under the same set name as doAreExecuteQuery and
        // marks the same Execute Query tab; Run posts back to that page.
        setParam(new String[]{"query"});

        // DATA
        DList list3 = null;

        if(!ro.nullString("query") && ro.isPost() && ro.isInsideRequest())
        {
          try
          {
            // SERVICE
            AreService areService = AreServiceFactory.getInstance();
            list3 = areService.getExplainPlan(ro);
          }
          catch(Exception e)
          {
            // Rethrows unchanged, so a failing plan request ends the page as an uncaught exception
            // would.
            throw e;
          }
        }

        String dbms = CoreUtils.getDBMS();

        // Unlike the run page, this page sets oracle on ro to true or false in every case.
        if("ORACLE".equals(dbms))
        {
          ro.set("oracle","true");
        }
        else
        {
          ro.set("oracle","false");
        }

        boolean oracle = ro.getBoolean("oracle");

        // HTML
        Txt txt = new Txt();
        txt.a("<!DOCTYPE html>");
        txt.a("<html lang=\"ko\">");
        txt.a("<head>");
        txt.a(CommonUtils.getHeader(ro));
        txt.a("<script type=\"text/javascript\">");
        txt.a("    window.onload = function()");
        txt.a("    {");
        txt.a("        try{parent.jskfn_offloading();}catch(e){}");
        txt.a("        jskfn_resizable_table_init(\"jskid_resizable_table\",true);");
        txt.a("        try{jskfn_frame_resize(\"jskid_content_frame\",-10);}catch(e){}");
        txt.a("    };");
        txt.a("    window.onerror = function(msg,url,line)");
        txt.a("    {");
        txt.a("        try{jskfn_error(msg,url,line);}catch(e){}");
        txt.a("    };");
        txt.a("    window.onresize = function()");
        txt.a("    {");
        txt.a("        try{jskfn_frame_resize(\"jskid_content_frame\",-10);}catch(e){}");
        txt.a("    };");
        txt.a("    function fn_run()");
        txt.a("    {");
        txt.a("        document.jskform.action = jskfn_open_url(\"/jstarkconsole/are/are_execute_query.do\");");
        txt.a("        jskfn_document(document.jskform);");
        txt.a("    };");
        txt.a("    function fn_page(page_no)");
        txt.a("    {");
        txt.a("        jskfn.getId(\"j_page\").value = page_no;");
        txt.a("        document.jskform.action = jskfn_open_url(\"/jstarkconsole/are/are_execute_query.do\");");
        txt.a("        jskfn_document(document.jskform);");
        txt.a("    };");
        txt.a("    function fn_plan()");
        txt.a("    {");
        txt.a("        document.jskform.action = jskfn_open_url(\"/jstarkconsole/are/are_explain_plan.do\");");
        txt.a("        jskfn_document(document.jskform);");
        txt.a("    };");
        txt.a("    function fn_tab(j_tab)");
        txt.a("    {");
        txt.a("        if(j_tab==\"A\")");
        txt.a("        {");
        txt.a("            document.location = jskfn_open_url(\"/jstarkconsole/are/are_database_info.do\");");
        txt.a("        }");
        txt.a("        else if(j_tab==\"B\")");
        txt.a("        {");
        txt.a("            document.location = jskfn_open_url(\"/jstarkconsole/are/are_execute_query.do\");");
        txt.a("        }");
        txt.a("        else if(j_tab==\"C\")");
        txt.a("        {");
        txt.a("            document.location = jskfn_open_url(\"/jstarkconsole/are/are_running_query.do\");");
        txt.a("        }");
        txt.a("        else if(j_tab==\"D\")");
        txt.a("        {");
        txt.a("            document.location = jskfn_open_url(\"/jstarkconsole/are/are_query_trace.do\");");
        txt.a("        }");
        txt.a("        else if(j_tab==\"E\")");
        txt.a("        {");
        txt.a("            document.location = jskfn_open_url(\"/jstarkconsole/are/are_tablespace.do\");");
        txt.a("        }");
        txt.a("        else if(j_tab==\"F\")");
        txt.a("        {");
        txt.a("            document.location = jskfn_open_url(\"/jstarkconsole/are/are_jdcp.do\");");
        txt.a("        }");
        txt.a("    };");
        txt.a(getScript());
        txt.a("</script>");
        txt.a("</head>");
        txt.a("<body>");
        txt.a("<form name=\"jskform\" method=\"post\" action=\"\">");
        txt.a("<input name=\"jskid_submitblock\" id=\"jskid_submitblock\" style=\"display:none;\" />");
        txt.a("<input type=\"hidden\" name=\"j_param\" id=\"j_param\" value=\"set\" />");
        txt.a("<input type=\"hidden\" name=\"j_page\" id=\"j_page\" value=\""+ro.getPage("j_page")+"\" />");
        txt.a("<div class=\"jskui_header\">");
        ro.set("j_cate", "C");
        txt.a(getCate());
        txt.a("</div>");
        txt.a("<div class=\"jskui_main\">");
        ro.set("j_tab","B");
        DList tablist = new DList();
        tablist.add(new String[]{"JDCP","F"});
        tablist.add(new String[]{"Connection","A"});
        tablist.add(new String[]{"Execute Query","B"});
        if(JConfig.getInstance().getBoolean("DATABASE.conn_trace"))
        {
          tablist.add(new String[]{"Running Query","C"});
        }
        tablist.add(new String[]{"Query Trace","D"});
        tablist.add(new String[]{"Tablespace","E"});
        txt.a(HtmlUtils.getTabList(ro,tablist,true,130));
        txt.a("    <div class=\"jskui_button_bar\">");
        txt.a("    <button name=\"button\" type=\"button\" onclick=\"fn_run(); return false;\">Run</button>");
        if(oracle)
        {
          txt.a("    <button name=\"button\" type=\"button\" onclick=\"fn_plan(); return false;\">Execute Plan</button>");
        }
        txt.a("    </div>");
        txt.a("    <div class=\"jskui_group\">");
        // escape markup so the echoed query cannot close the textarea
        txt.a("    <textarea name=\"query\" id=\"query\" style=\"width:100%;height:100px;overflow:visible;padding:5px\" wrap=\"off\">"+String.valueOf(ro.getString("query")).replace("&","&amp;").replace("<","&lt;")+"</textarea>");
        txt.a("    </div>");
        txt.a("    <div class=\"jskui_group\">");
        if(ro.isPost() && !ro.nullString("query") && list3!=null && !list3.isNull())
        {
          txt.a("        <div id=\"jskid_scroll_td_div\" class=\"jskui_scroll_td_div\">");
          txt.a("    <div class=\"jskui_resizable_table\">");
          txt.a("        <table class=\"jskui_scroll\" id=\"jskid_resizable_table\">");
          // The first list3 row is the header row and later rows become data cells; each row's
          // cell count comes from its own size field.
          while(list3.next())
          {
            txt.a("            <tr>");
            int j = list3.getInt("size");
            for(int i=0;i<j;i++)
            {
              if(list3.isFirst())
              {
                // Header widths depend only on column position: the first column, the second, and
                // every later one.
                if(i==0)
                {
                  txt.a("                <th width=\"1\">"+escapeHtml(list3.getString(i+""))+"</th>");
                }
                else
                if(i==1)
                {
                  txt.a("                <th width=\"50\">"+escapeHtml(list3.getString(i+""))+"</th>");
                }
                else
                {
                  txt.a("                <th width=\"200\">"+escapeHtml(list3.getString(i+""))+"</th>");
                }
              }
              else
              {
                // Cells containing TABLE ACCESS FULL are printed bold and coloured.
                if(list3.getString(i+"").indexOf("TABLE ACCESS FULL")>-1)
                {
                  txt.a("                <td class=\"jskui_left\"><b style=\"color:#ff0000\">"+escapeHtml(list3.getString(i+""))+"</b></td> ");
                }
                else
                {
                  txt.a("                <td class=\"jskui_left\">"+escapeHtml(list3.getString(i+""))+"</td> ");
                }
              }
            }
            txt.a("            </tr>");
          }
          txt.a("        </table>");
          txt.a("        </div>");
          txt.a("    </div>");
        }
        txt.a("    </div>");
        txt.a("</div>");
        txt.a("</form>");
        txt.a("</body>");
        txt.a("</html>");
        // OUT
        toPrint(txt);
      }

      private static String escapeHtml(String s)
      {
        // Returns an empty string for null, unlike toAttr and toSafeAttr, so callers never print
        // the text null.
        if(s==null)
        {
          return "";
        }
        // The ampersand is replaced first, so the entities added by later replacements are not
        // escaped again. Example: <a href='x'> becomes &lt;a href=&#39;x&#39;&gt;.
        return s.replace("&","&amp;").replace("<","&lt;").replace(">","&gt;").replace("\"","&quot;").replace("'","&#39;");
      }

      private static String htmlCell(String s)
      {
        // Null or empty cells become a non-breaking-space entity so the cell keeps its height;
        // every other value goes through escapeHtml.
        if(s==null || s.length()==0)
        {
          return "&nbsp";
        }
        return escapeHtml(s);
      }

	
	@Link("/jstarkconsole/are/are_running_query.do")
	public void doAreRunningQuery()
		throws Exception
	{
		// Running Query tab: collects the keys of PerformanceAgent's connection map, sorts them,
		// drops keys that begin with the control service's getControl name, and lists the rest
		// when DATABASE.conn_trace is on. With tracing off the map is still read, but only a
		// disabled button showing the setting is drawn.
		JConfig c_config = JConfig.getInstance();
		
		boolean is_conn_trace = c_config.getBoolean("DATABASE.conn_trace");
		
		ConcurrentHashMap cmap = PerformanceAgent.getDbConnectionMap();
		
		Set set2 = cmap.keySet();
	    	
	    Iterator keys2 = set2.iterator();
	    
	    // The map is walked twice, once to size the array and once to fill it. ConcurrentHashMap
	    // iterators never throw ConcurrentModificationException, so changes between the walks only
	    // change which keys are seen.
	    int j=0; 
	    
	    try  
	    {
	    	if (keys2!=null) 
	    	{
	    		while (keys2.hasNext()) 
			    {
	    			keys2.next();
	    			j++;
			    }
	    	}
	    }
	    catch(Exception e){ }
	    
	    
	    String[] name = new String[j];
		String d_name = "";
		
		Set set = cmap.keySet();
    	
	    Iterator keys = set.iterator();
	    
	    int k=0; 
	    
	    try  
	    {
	    	if (keys!=null) 
	    	{
	    		while (keys.hasNext()) 
			    {
			    	
			    	// If keys were added after counting, this store runs past the array's end; the
			    	// surrounding catch then stops filling and keeps the first j keys.
			    	name[k] = (String) keys.next();
			    	
			    	k++;
			    }
	    	}
	    }
	    catch(Exception e){ }
	    // a key removed since the count leaves no empty slot behind
	    if (k<j) name = java.util.Arrays.copyOf(name, k);
	    
	    // Exchange sort in ascending String.compareTo order, quadratic in the number of keys.
	    // Example: b, a, c ends as a, b, c.
	    for (int i=0; i<name.length-1; i++ ) 
		{
			for (int ii=i+1; ii<name.length; ii++ ) 
			{
				if (name[i].compareTo(name[ii]) > 0) 
				{
					
					d_name = name[i];
					
					name[i] = name[ii];
					name[ii] = d_name;
				}
			}
		}	 
		 
		DList list = new DList();
		
		for (int i=0; i<name.length; i++ )
		{
			DData ddata = new DData();
			
			ddata.set("name", name[i]);
			
			// indexOf != 0 drops only keys that begin with this name; keys that contain it further
			// along stay in the list.
			if (name[i].indexOf("org.zenterel.platform.control.ControlService.getControl")!=0)
			{
			
				list.add(ddata);
			}
		}
		
		Txt txt = new Txt();
		
		txt.a("<!DOCTYPE html>");
		txt.a("<html lang=\"ko\">");
		txt.a("<head>");
		txt.a(CommonUtils.getHeader(ro));
		txt.a("<script type=\"text/javascript\">");
		txt.a("    window.onload = function()");
		txt.a("    {");
		txt.a("        try{parent.jskfn_offloading();}catch(e){}");
		txt.a("        jskfn_resizable_table_init(\"jskid_resizable_table\",false);");
		txt.a("    };");
		txt.a("    window.onerror = function(msg,url,line)");
		txt.a("    {");
		txt.a("        try{jskfn_error(msg,url,line);}catch(e){}");
		txt.a("    };");
		txt.a("    function fn_tab(j_tab)");
		txt.a("    {");
		txt.a("        if(j_tab==\"A\")");
		txt.a("        {");
		txt.a("            document.location = jskfn_open_url(\"/jstarkconsole/are/are_database_info.do\");");
		txt.a("        }");
		txt.a("        else if(j_tab==\"B\")");
		txt.a("        {");
		txt.a("            document.location = jskfn_open_url(\"/jstarkconsole/are/are_execute_query.do\");");
		txt.a("        }");
		txt.a("        else if(j_tab==\"C\")");
		txt.a("        {");
		txt.a("            document.location = jskfn_open_url(\"/jstarkconsole/are/are_running_query.do\");");
		txt.a("        }");
		txt.a("        else if(j_tab==\"D\")");
		txt.a("        {");
		txt.a("            document.location = jskfn_open_url(\"/jstarkconsole/are/are_query_trace.do\");");
		txt.a("        }");
		txt.a("        else if(j_tab==\"E\")");
		txt.a("        {");
		txt.a("            document.location = jskfn_open_url(\"/jstarkconsole/are/are_tablespace.do\");");
		txt.a("        }");
		txt.a("        else if(j_tab==\"F\")");
		txt.a("        {");
		txt.a("            document.location = jskfn_open_url(\"/jstarkconsole/are/are_jdcp.do\");");
		txt.a("        }");
		txt.a("    };");
		txt.a(getScript());
		txt.a("</script>");
		txt.a("</head>");
		txt.a("<body>");
		txt.a("<form name=\"jskform\" method=\"post\" action=\"\">");
		txt.a("<input name=\"jskid_submitblock\" id=\"jskid_submitblock\" style=\"display:none;\" />");
		txt.a("<input type=\"hidden\" name=\"key\" id=\"key\" />");
		txt.a("<div class=\"jskui_header\">");
		
		ro.set("j_cate", "C");
		
		txt.a(getCate());
		
		txt.a("</div>");
		txt.a("<div class=\"jskui_main\">");
		
		ro.set("j_tab", "C");
		
		DList tablist = new DList();
		
		tablist.add(new String[]{"JDCP", "F"});
		tablist.add(new String[]{"Connection", "A"});
		tablist.add(new String[]{"Execute Query", "B"});
		
		if (c_config.getBoolean("DATABASE.conn_trace"))
		{
			tablist.add(new String[]{"Running Query", "C"});
		}
		
		tablist.add(new String[]{"Query Trace", "D"});
		tablist.add(new String[]{"Tablespace", "E"});
		
		txt.a(HtmlUtils.getTabList(ro, tablist, true, 130));
		
		// With tracing off, a disabled button showing the setting takes the place of the table.
		if (is_conn_trace!=true)
		{
			txt.a("    <div class=\"jskui_button_bar\">");
			txt.a("    <button type=\"button\" disabled=\"disabled\">DATABASE.conn_trace=false</button>");
			txt.a("    </div>");
		}
		
		txt.a("    <div class=\"jskui_group\">");
		
		if (is_conn_trace==true)
		{
			txt.a("    <div class=\"jskui_resizable_table\">");
			txt.a("    <table class=\"jskui_table jskui_nostripe_x\" id=\"jskid_resizable_table\">");
			txt.a("    <tr>");
			txt.a("    <th width=\"60\">No.</th>");
			txt.a("    <th>KEY</th>");	
			txt.a("    </tr>");
			
			while ( list.next() )
			{
				txt.a("            <tr>");
				// list.i is the DList row position, used as the row number.
				txt.a("               <td>"+list.i+"</td>");
				txt.a("               <td class=\"jskui_left\">"+escapeHtml(list.getString("name"))+"</td>");
				txt.a("            </tr>");
			}
			
			txt.a("    </table>");
			txt.a("    </div>");
		}
		
		txt.a("    </div>");
		
		txt.a("</div>");
		txt.a("</form>");
		txt.a("</body>");
		txt.a("</html>");
		
		toPrint(txt);
	}
	
	@Link("/jstarkconsole/are/are_query_trace.do")
	public void doAreQueryTrace()
		throws Exception
	{
		
		
		// Query Trace tab: an internal POST may delete one traced key (key) and add one program
		// key (program_key, spaces removed) through PerformanceAgent, and both can happen in one
		// request. The trace map is then listed sorted by key when DATABASE.query_trace is on,
		// each value shown as a link to the APM realtime event page.
		if (ro.isInsideRequest() && ro.isPost())
		{
			
			if (!ro.nullString("key"))
			{
				
				// When both fields are filled, the deletion runs before the insertion.
				PerformanceAgent.setQueryTraceDelete(ro.getString("key"));
			}
		}
		
		if (ro.isInsideRequest() && ro.isPost())
		{
			
			if (!ro.nullString("program_key"))
			{
				
				// remove spaces from the entered program key before registering it
				ro.set("program_key", ro.getString("program_key").replaceAll(" ", ""));
			
				// Example: a.b. Svc.get becomes a.b.Svc.get.
				PerformanceAgent.setQueryTraceInsert(ro.getString("program_key"));
			}
		}
		
		
		JConfig c_config = JConfig.getInstance();
		
		boolean is_query_trace = c_config.getBoolean("DATABASE.query_trace");
		
		ConcurrentHashMap cmap = PerformanceAgent.getQueryTraceMap();
		
		Set set2 = cmap.keySet();
	    	
	    Iterator keys2 = set2.iterator();
	    
	    int j=0; 
	    
	    try  
	    {
	    	if (keys2!=null) 
	    	{
	    		while (keys2.hasNext()) 
			    {
	    			keys2.next();
	    			j++;
			    }
	    	}
	    }
	    catch(Exception e){ }
	    
	    
	    // value is kept index-aligned with name, so each key keeps its own count.
	    String[] name = new String[j];
		String[] value = new String[j];		
		String d_name = "";		
		String d_value = "";
		
		Set set = cmap.keySet();
    	
	    Iterator keys = set.iterator();
	    
	    int k=0; 
	    
	    try  
	    {
	    	if (keys!=null) 
	    	{
	    		while (keys.hasNext()) 
			    {
			    	
			    	name[k] = (String) keys.next();
			    	// The value is read by key after the iterator has moved on, so a key removed
			    	// in between gives a null value, and the cast of null succeeds.
			    	value[k] = (String) cmap.get(name[k]);
			    	
			    	k++;
			    }
	    	}
	    }
	    catch(Exception e){ }
	    // a key removed since the count leaves no empty slot behind
	    if (k<j) { name = java.util.Arrays.copyOf(name, k); value = java.util.Arrays.copyOf(value, k); }
	    
	    // The exchange sort moves name and value together, so the pairs stay aligned.
	    for (int i=0; i<name.length-1; i++ ) 
		{
			for (int ii=i+1; ii<name.length; ii++ ) 
			{
				if (name[i].compareTo(name[ii]) > 0) 
				{
					
					d_name = name[i];
					d_value = value[i];
					
					name[i] = name[ii];
					value[i] = value[ii];
					
					name[ii] = d_name;
					value[ii] = d_value;
				}
			}
		}	 
		 
		DList list = new DList();
		
		for (int i=0; i<name.length; i++ )
		{
			DData ddata = new DData();
			
			ddata.set("name", name[i]);
			ddata.set("value", value[i]);
			
			list.add(ddata);
		}
		
		Txt txt = new Txt();
		
		txt.a("<!DOCTYPE html>");
		txt.a("<html lang=\"ko\">");
		txt.a("<head>");
		txt.a(CommonUtils.getHeader(ro));
		txt.a("<script type=\"text/javascript\">");
		txt.a("    window.onload = function()");
		txt.a("    {");
		txt.a("        try{parent.jskfn_offloading();}catch(e){}");
		txt.a("        jskfn_resizable_table_init(\"jskid_resizable_table\",false);");
		txt.a("    };");
		txt.a("    window.onerror = function(msg,url,line)");
		txt.a("    {");
		txt.a("        try{jskfn_error(msg,url,line);}catch(e){}");
		txt.a("    };");
		// v_key holds the key across the confirm, because its callback takes no arguments.
		txt.a("    var v_key;");
		txt.a("    function fn_delete_trace(key)");
		txt.a("    {");
		txt.a("        v_key=key;");
		txt.a("        parent.jskfn_confirm(\"Are you sure you want to delete?\", fn_delete_trace_save);");
		txt.a("    };");
		txt.a("    function fn_delete_trace_save()");
		txt.a("    {");
		txt.a("        jskfn.getId(\"key\").value=v_key;");
		txt.a("        document.jskform.action = jskfn_open_url(\"/jstarkconsole/are/are_query_trace.do\");");
		txt.a("        jskfn_document(document.jskform);");
		txt.a("    };");
		txt.a("    function fn_add_trace()");
		txt.a("    {");
		// Copies the visible program_name into the hidden program_key before posting.
		txt.a("        jskfn.getId(\"program_key\").value=jskfn.getId(\"program_name\").value;");
		txt.a("        document.jskform.action = jskfn_open_url(\"/jstarkconsole/are/are_query_trace.do\");");
		txt.a("        jskfn_document(document.jskform);");
		txt.a("    };");
		txt.a("    function fn_trace()");
		txt.a("    {");
		// Opens the APM realtime event page on its TL tab.
		txt.a("        document.location = jskfn_open_url(\"/jstarkconsole/apm/apm_realtime_event.do\")+\"?j_tab=TL\";");
		txt.a("    };");
		txt.a("    function fn_tab(j_tab)");
		txt.a("    {");
		txt.a("        if(j_tab==\"A\")");
		txt.a("        {");
		txt.a("            document.location = jskfn_open_url(\"/jstarkconsole/are/are_database_info.do\");");
		txt.a("        }");
		txt.a("        else if(j_tab==\"B\")");
		txt.a("        {");
		txt.a("            document.location = jskfn_open_url(\"/jstarkconsole/are/are_execute_query.do\");");
		txt.a("        }");
		txt.a("        else if(j_tab==\"C\")");
		txt.a("        {");
		txt.a("            document.location = jskfn_open_url(\"/jstarkconsole/are/are_running_query.do\");");
		txt.a("        }");
		txt.a("        else if(j_tab==\"D\")");
		txt.a("        {");
		txt.a("            document.location = jskfn_open_url(\"/jstarkconsole/are/are_query_trace.do\");");
		txt.a("        }");
		txt.a("        else if(j_tab==\"E\")");
		txt.a("        {");
		txt.a("            document.location = jskfn_open_url(\"/jstarkconsole/are/are_tablespace.do\");");
		txt.a("        }");
		txt.a("        else if(j_tab==\"F\")");
		txt.a("        {");
		txt.a("            document.location = jskfn_open_url(\"/jstarkconsole/are/are_jdcp.do\");");
		txt.a("        }");
		txt.a("    };");
		txt.a(getScript());
		txt.a("</script>");
		txt.a("</head>");
		txt.a("<body>");
		txt.a("<form name=\"jskform\" method=\"post\" action=\"\">");
		txt.a("<input name=\"jskid_submitblock\" id=\"jskid_submitblock\" style=\"display:none;\" />");
		txt.a("<input type=\"hidden\" name=\"key\" id=\"key\" />");
		txt.a("<input type=\"hidden\" name=\"program_key\" id=\"program_key\" />"); 
		txt.a("<div class=\"jskui_header\">");
		
		ro.set("j_cate", "C");
		
		txt.a(getCate());
		
		txt.a("</div>");
		txt.a("<div class=\"jskui_main\">");
		
		ro.set("j_tab", "D");
		
		DList tablist = new DList();
		
		tablist.add(new String[]{"JDCP", "F"});
		tablist.add(new String[]{"Connection", "A"});
		tablist.add(new String[]{"Execute Query", "B"});
		
		if (c_config.getBoolean("DATABASE.conn_trace"))
		{
			tablist.add(new String[]{"Running Query", "C"});
		}
		
		tablist.add(new String[]{"Query Trace", "D"});
		tablist.add(new String[]{"Tablespace", "E"});
		
		txt.a(HtmlUtils.getTabList(ro, tablist, true, 130));
		
		txt.a("    <div class=\"jskui_button_bar\">");
		
		// With query_trace off, Trace Add is replaced by a disabled button and no table is shown.
		if (is_query_trace==true)
		{
			txt.a("    <button type=\"button\" onclick=\"fn_add_trace(); return false;\">Trace Add</button>");
		}
		else
		{
			txt.a("    <button type=\"button\" disabled=\"disabled\">DATABASE.query_trace=false</button>");
		}
		
		txt.a("    </div>");
		txt.a("    <div class=\"jskui_group\">");
		
		txt.a("    Example) home.example.sample.SampleService.getList");
		
		txt.a("    <div class=\"jskui_br\"></div>");
		
		txt.a("    <table class=\"jskui_search jskui_nostripe_y\">");
		txt.a("    <tr>");
		txt.a("    <th width=\"160\">Program Name / JCO</th>");
		txt.a("    <td><input type=\"text\" name=\"program_name\" id=\"program_name\" style=\"width:100%\" /></td>");	
		txt.a("    </tr>");
		txt.a("    </table>");
		
		txt.a("    </div>");

		
		txt.a("    <div class=\"jskui_group\">");
		
		if (is_query_trace==true)
		{
			txt.a("    <div class=\"jskui_resizable_table\">");
			txt.a("    <table class=\"jskui_table jskui_nostripe_x\" id=\"jskid_resizable_table\">");
			txt.a("    <tr>");
			txt.a("    <th width=\"60\">No.</th>");
			txt.a("    <th width=\"60\">Del</th>");
			txt.a("    <th width=\"60\">Cnt</th>");
			txt.a("    <th>Key</th>");	
			txt.a("    </tr>");
			
			while ( list.next() )
			{
				txt.a("            <tr>");
				txt.a("               <td>"+list.i+"</td>");
				// The key sits inside a single-quoted JS string that sits inside an HTML
				// attribute. The browser decodes the attribute before the JS runs, so escapeJs
				// must be applied first and escapeHtml outermost. For example, O'Brien becomes
				// O\'Brien, then O\&#39;Brien, and the script sees O\'Brien.
				txt.a("               <td><a onclick=\"fn_delete_trace('"+escapeHtml(escapeJs(list.getString("name")))+"'); return false;\">Delete</a></td>");
				// The count links to the realtime event page and carries no key.
				txt.a("               <td><a onclick=\"fn_trace(); return false;\">"+escapeHtml(list.getString("value"))+"</a></td>");
				txt.a("               <td class=\"jskui_left\">"+escapeHtml(list.getString("name"))+"</td>");
				txt.a("            </tr>");
			}
			
			txt.a("    </table>");
			txt.a("    </div>");
		}
		
		txt.a("    </div>");
		txt.a("</div>");
		txt.a("</form>");
		txt.a("</body>");
		txt.a("</html>");
		
		toPrint(txt);
	}

	@Link("/jstarkconsole/are/are_tablespace.do")
	public void doAreTablespace()
		throws Exception
	{
		// Tablespace tab: for the ORACLE DBMS value, loads tablespace usage and table sizes from
		// AreService. Any failure is swallowed and leaves the unloaded lists empty, so those
		// tables show headers only. Other DBMS values get the not-supported text.
		Txt txt = new Txt();
		
		AreService service = AreServiceFactory.getInstance();
		
		DList tlist = new DList();
		DList list = new DList();
		
		try
		{
			String dbms = CoreUtils.getDBMS();
			
			if ("ORACLE".equals(dbms))
			{
				// Both lists load inside one try; if getTables fails, the tablespace list already
				// loaded is still shown.
				tlist = service.getTableSpace();
				list = service.getTables();
			}
		}
		catch(Exception e)
		{
		
		}
		
		txt.a("<!DOCTYPE html>");
		txt.a("<html lang=\"ko\">");
		txt.a("<head>");
		txt.a(CommonUtils.getHeader(ro));
		txt.a("<script type=\"text/javascript\">");
		txt.a("    window.onload = function()");
		txt.a("    {");
		txt.a("        try{parent.jskfn_offloading();}catch(e){}");
		txt.a("    };");
		txt.a("    window.onerror = function(msg,url,line)");
		txt.a("    {");
		txt.a("        try{jskfn_error(msg,url,line);}catch(e){}");
		txt.a("    };");
		txt.a("    function fn_tab(j_tab)");
		txt.a("    {");
		txt.a("        if(j_tab==\"A\")");
		txt.a("        {");
		txt.a("            document.location = jskfn_open_url(\"/jstarkconsole/are/are_database_info.do\");");
		txt.a("        }");
		txt.a("        else if(j_tab==\"B\")");
		txt.a("        {");
		txt.a("            document.location = jskfn_open_url(\"/jstarkconsole/are/are_execute_query.do\");");
		txt.a("        }");
		txt.a("        else if(j_tab==\"C\")");
		txt.a("        {");
		txt.a("            document.location = jskfn_open_url(\"/jstarkconsole/are/are_running_query.do\");");
		txt.a("        }");
		txt.a("        else if(j_tab==\"D\")");
		txt.a("        {");
		txt.a("            document.location = jskfn_open_url(\"/jstarkconsole/are/are_query_trace.do\");");
		txt.a("        }");
		txt.a("        else if(j_tab==\"E\")");
		txt.a("        {");
		txt.a("            document.location = jskfn_open_url(\"/jstarkconsole/are/are_tablespace.do\");");
		txt.a("        }");
		txt.a("        else if(j_tab==\"F\")");
		txt.a("        {");
		txt.a("            document.location = jskfn_open_url(\"/jstarkconsole/are/are_jdcp.do\");");
		txt.a("        }");
		txt.a("    };");
		txt.a(getScript());
		txt.a("</script>");
		txt.a("</head>");
		txt.a("<body>");
		txt.a("<form name=\"jskform\" method=\"post\" action=\"\">");
		txt.a("<input name=\"jskid_submitblock\" id=\"jskid_submitblock\" style=\"display:none;\" />");
		txt.a("<div class=\"jskui_header\">");
		
		ro.set("j_cate", "C");
		
		txt.a(getCate());
		
		txt.a("</div>");
		txt.a("<div class=\"jskui_main\">");
		
		// Marks Tablespace (E).
		ro.set("j_tab", "E");
		
		DList tablist = new DList();
		
		tablist.add(new String[]{"JDCP", "F"});
		tablist.add(new String[]{"Connection", "A"});
		tablist.add(new String[]{"Execute Query", "B"});
		
		JConfig c_config = JConfig.getInstance();
		
		if (c_config.getBoolean("DATABASE.conn_trace"))
		{
			tablist.add(new String[]{"Running Query", "C"});
		}
		
		tablist.add(new String[]{"Query Trace", "D"});
		tablist.add(new String[]{"Tablespace", "E"});
		
		txt.a(HtmlUtils.getTabList(ro, tablist, true, 130));
		
		txt.a("    <div class=\"jskui_group\">");
		
		String dbms = CoreUtils.getDBMS();
		
		if ("ORACLE".equals(dbms))
		{
			txt.a("    <table class=\"jskui_table jskui_nostripe_x\">");
			txt.a("    <tr>");
			txt.a("    <th width=\"60\">No.</th>");	
			txt.a("    <th>Tablespace Name</th>");
			txt.a("    <th>Total(Mbyte)</th>");
			txt.a("    <th>Used(Mbyte)</th>");
			txt.a("    <th>Free(Mbyte)</th>");
			txt.a("    <th width=\"120\">Used(%)</th>");
			txt.a("    </tr>");
			
			while (tlist.next())
			{
				txt.a("    <tr>");
				txt.a("       <td>"+tlist.i+"</td>");
				txt.a("       <td class=\"jskui_left\">"+tlist.getString("tablespace_name")+"</td>");
				// Megabyte figures are shown with thousands separators, and used_rate gets a
				// percent sign appended.
				txt.a("       <td class=\"jskui_right\">"+CoreUtils.toComma(tlist.getString("total_mb"))+"</td>");
				txt.a("       <td class=\"jskui_right\">"+CoreUtils.toComma(tlist.getString("used_mb"))+"</td>");
				txt.a("       <td class=\"jskui_right\">"+CoreUtils.toComma(tlist.getString("free_mb"))+"</td>");
				txt.a("       <td class=\"jskui_right\">"+tlist.getString("used_rate")+"%</td>");
				txt.a("    </tr>");
			}
			
			txt.a("    </table>");
			txt.a("    </div>");		
			
			txt.a("    <div class=\"jskui_group\">");
			
			txt.a("    <table class=\"jskui_table jskui_nostripe_x\">");
			txt.a("    <tr>");
			txt.a("    <th width=\"60\">No.</th>");	
			txt.a("    <th>Table Name</th>");
			txt.a("    <th>Rows</th>");
			txt.a("    <th>Col Size</th>");
			txt.a("    <th width=\"120\">Estimated Size</th>");
			txt.a("    </tr>");
			
			while (list.next())
			{
				txt.a("    <tr>");
				txt.a("       <td>"+list.i+"</td>");
				txt.a("       <td class=\"jskui_left\">"+list.getString("table_name")+"</td>");
				txt.a("       <td class=\"jskui_right\">"+CoreUtils.toComma(list.getString("num_rows"))+"</td>");
				// col_byte and table_size are read as longs and formatted as file sizes.
				txt.a("       <td class=\"jskui_right\">"+FileInfoUtils.convertFileSize(list.getLong("col_byte"))+"</td>");
				txt.a("       <td class=\"jskui_right\">"+FileInfoUtils.convertFileSize(list.getLong("table_size"))+"</td>");
				txt.a("    </tr>");
			}
			
			txt.a("    </table>");
		}
		else
		{
			txt.a("sorry, this function is not supported.");
		}
		
		txt.a("    </div>");		
		
		txt.a("</div>");
		txt.a("</form>");
		txt.a("</body>");
		txt.a("</html>");
		
		toPrint(txt);
	}	
	
	private static String escapeJs(String s)
	{
		// Escapes for a JavaScript string in either quote style. Backslash goes first so later
		// escapes are not doubled, then both quotes, CR and LF, and the angle brackets as the
		// u003C and u003E escapes, so the result cannot form a tag such as a closing script tag.
		// Null stays null. No HTML escaping is done here; the caller adds it on top.
		if (s == null) return null;
		StringBuilder sb = new StringBuilder(s.length());
		for (int i=0; i<s.length(); i++)
		{
			char ch = s.charAt(i);
			switch (ch)
			{
				case '\\': sb.append("\\\\"); break;
				case '\'': sb.append("\\'"); break;
				case '"': sb.append("\\\""); break;
				case '\n': sb.append("\\n"); break;
				case '\r': sb.append("\\r"); break;
				case '<': sb.append("\\u003C"); break;
				case '>': sb.append("\\u003E"); break;
				default: sb.append(ch);
			}
		}
		return sb.toString();
	}

    /**
     * Request shield settings page
     * @throws Exception the Exception
     */
    @Link("/jstarkconsole/are/are_shield.do")
    public void doAreShield() throws Exception
    {
        // Request-shield page. It applies at most one switch action, checked in the order init,
        // good IP on/off, bad IP on/off and bad agent on/off, and at most one list edit: adding or
        // deleting a good IP, a bad IP or a bad agent. It then draws the switches, the three lists
        // and an onload alert naming what was done. Every action arrives as a GET parameter set by
        // the fn_* scripts below.
        String serverip = ApplicationMaster.getIp();

        if(ro.getBoolean("init"))
        {
            //요청보호 초기화 설정
            RequestShield.rsinit = false;
            RequestShield.init();
        }
        else if(ro.getBoolean("good_ip_on"))
        {
            //요청보호 GOOD IP 보호기능 ON
            RequestShield.setGoodIpCheck(true, ro.getIp());
        }
        else if(ro.getBoolean("good_ip_off"))
        {
            //요청보호 GOOD IP 보호기능 OFF
            RequestShield.setGoodIpCheck(false, ro.getIp());
        }
        else if(ro.getBoolean("bad_ip_on"))
        {
            //요청보호 BAD IP 보호기능 ON
            RequestShield.setBadIpCheck(true);
        }
        else if(ro.getBoolean("bad_ip_off"))
        {
            //요청보호 BAD IP 보호기능 OFF
            RequestShield.setBadIpCheck(false);
        }
        else if(ro.getBoolean("bad_agent_on"))
        {
            //요청보호 BAD AGENT 보호기능 ON
            RequestShield.setBadAgentCheck(true);
        }
        else if(ro.getBoolean("bad_agent_off"))
        {
            //요청보호 BAD AGENT 보호기능 OFF
            RequestShield.setBadAgentCheck(false);
        }

        // errcode stays empty unless getCheckIp rejects an add, so the alert below can tell Saved
        // apart from an error.
        String errcode = "";
        if( ! ro.nullString("add_good_ip"))
        {
            //요청보호 GOOD IP 추가
            errcode = getCheckIp(ro.getString("add_good_ip").trim());

            if("".equals(errcode))
            {
                RequestShield.setGoodIpAdd(ro.getString("add_good_ip").trim());
            }
        }
        else if( ! ro.nullString("delete_good_ip"))
        {
            //요청보호 GOOD IP 삭제
            if(ro.equals("delete_good_ip", ro.getIp()) && RequestShield.goodipcheck)
            {
                //접속 현재 IP 는 삭제 금지
            }
            else
            {
                RequestShield.setGoodIpDelete(ro.getString("delete_good_ip").trim());
            }
        }
        else if( ! ro.nullString("add_bad_ip"))
        {
            //요청보호 BAD IP 추가
            if(ro.equals("add_bad_ip", ro.getIp()))
            {
                //접속 현재 IP 는 추가 금지
            }
            else
            {
                errcode = getCheckIp(ro.getString("add_bad_ip").trim());

                if("".equals(errcode))
                {
                    RequestShield.setBadIpAdd(ro.getString("add_bad_ip").trim());
                }
            }
        }
        else if( ! ro.nullString("delete_bad_ip"))
        {
            //요청보호 BAD IP 삭제
            RequestShield.setBadIpDelete(ro.getString("delete_bad_ip").trim());
        }
        else if( ! ro.nullString("add_bad_agent"))
        {
            //요청보호 BAD AGENT 추가
            String agent = CoreUtils.toHtmlMore(ro.getRequest().getHeader("User-Agent")).toLowerCase();
            if(agent.indexOf(CoreUtils.toHtmlMore(ro.getString("add_bad_agent").trim().toLowerCase())) != -1)
            {
                //접속 현재 AGENT 는 추가 금지
            }
            else
            {
                RequestShield.setBadAgentAdd(CoreUtils.reHtml(ro.getString("add_bad_agent").trim().toLowerCase()).replaceAll("'",""));
            }
        }
        else if( ! ro.nullString("delete_bad_agent"))
        {
            //요청보호 BAD AGENT 삭제
            RequestShield.setBadAgentDelete(ro.getString("delete_bad_agent").trim().toLowerCase());
        }


        Txt txt = new Txt();
        txt.a(    "<!DOCTYPE html>"                                                                                                                             );
        txt.a(    "<html lang=\"ko\">"                                                                                                                          );
        txt.a(    "<head>"                                                                                                                                      );
        txt.a(        CommonUtils.getHeader(ro)                                                                                                                 );
        txt.a(        "<script type=\"text/javascript\">"                                                                                                       );
        txt.a(        "    window.onload = function()"                                                                                                          );
        txt.a(        "    {"                                                                                                                                   );
        txt.a(        "        try{parent.jskfn_offloading();}catch(e){}"                                                                                       );
        // The alert names the switch that ran; a Reload (init) shows no alert.
        if(ro.getBoolean("good_ip_on"))
        {
            txt.a("        parent.jskfn_alert(\"Good IP ON\");");
        }
        else if(ro.getBoolean("good_ip_off"))
        {
            txt.a("        parent.jskfn_alert(\"Good IP OFF\");");
        }
        else if(ro.getBoolean("bad_ip_on"))
        {
            txt.a("        parent.jskfn_alert(\"Bad IP ON\");");
        }
        else if(ro.getBoolean("bad_ip_off"))
        {
            txt.a("        parent.jskfn_alert(\"Bad IP OFF\");");
        }
        else if(ro.getBoolean("bad_agent_on"))
        {
            txt.a("        parent.jskfn_alert(\"Bad Agent ON\");");
        }
        else if(ro.getBoolean("bad_agent_off"))
        {
            txt.a("        parent.jskfn_alert(\"Bad Agent OFF\");");
        }
        if( ! ro.nullString("add_good_ip"))
        {
            if(!"".equals(errcode))
            {
                // errcode is always one of getCheckIp's fixed messages, none of which contains a
                // double quote, so it is written into the string literal as it is.
                txt.a("        parent.jskfn_alert_red(\"" + errcode + "\");");
            }
            else
            {
                txt.a("        parent.jskfn_alert(\"Saved\");");
            }
        }
        else if( ! ro.nullString("delete_good_ip"))
        {
            txt.a("        parent.jskfn_alert(\"Deleted\");");
        }
        else if( ! ro.nullString("add_bad_ip"))
        {
            if(!"".equals(errcode))
            {
                txt.a("        parent.jskfn_alert_red(\"" + errcode + "\");");
            }
            else
            {
                txt.a("        parent.jskfn_alert(\"Saved\");");
            }
        }
        else if( ! ro.nullString("delete_bad_ip"))
        {
            txt.a("        parent.jskfn_alert(\"Deleted\");");
        }
        else if( ! ro.nullString("add_bad_agent"))
        {
            txt.a("        parent.jskfn_alert(\"Saved\");");
        }
        else if( ! ro.nullString("delete_bad_agent"))
        {
            txt.a("        parent.jskfn_alert(\"Deleted\");");
        }
        txt.a(    "    };"                                                                                                                                      );
        txt.a(    "    window.onerror = function(msg,url,line)"                                                                                                 );
        txt.a(    "    {"                                                                                                                                       );
        txt.a(    "        try{jskfn_error(msg,url,line);}catch(e){}"                                                                                           );
        txt.a(    "    };"                                                                                                                                      );
        txt.a(    "    function fn_tab(j_tab)"                                                                                                                  );
        txt.a(    "    {"                                                                                                                                       );
        txt.a(    "        if(j_tab==\"A\")"                                                                                                                    );
        txt.a(    "        {"                                                                                                                                   );
        txt.a(    "            document.location = jskfn_open_url(\"/jstarkconsole/are/are_shield.do\");"                                                       );
        txt.a(    "        }"                                                                                                                                   );
        txt.a(    "    };"                                                                                                                                      );
        txt.a(    "    function fn_good_ip_on()"                                                                                                                );
        txt.a(    "    {"                                                                                                                                       );
        // Each switch is a GET back to this page carrying one flag, which the else-if chain at the
        // top picks up.
        txt.a(    "        document.location = jskfn_open_url(\"/jstarkconsole/are/are_shield.do\")+\"?good_ip_on=true\";"                                   );
        txt.a(    "    };"                                                                                                                                      );
        txt.a(    "    function fn_good_ip_off()"                                                                                                               );
        txt.a(    "    {"                                                                                                                                       );
        txt.a(    "        document.location = jskfn_open_url(\"/jstarkconsole/are/are_shield.do\")+\"?good_ip_off=true\";"                                  );
        txt.a(    "    };"                                                                                                                                      );
        txt.a(    "    function fn_bad_ip_on()"                                                                                                                 );
        txt.a(    "    {"                                                                                                                                       );
        txt.a(    "        document.location = jskfn_open_url(\"/jstarkconsole/are/are_shield.do\")+\"?bad_ip_on=true\";"                                     );
        txt.a(    "    };"                                                                                                                                      );
        txt.a(    "    function fn_bad_ip_off()"                                                                                                                );
        txt.a(    "    {"                                                                                                                                       );
        txt.a(    "        document.location = jskfn_open_url(\"/jstarkconsole/are/are_shield.do\")+\"?bad_ip_off=true\";"                                    );
        txt.a(    "    };"                                                                                                                                      );
        txt.a(    "    function fn_bad_agent_on()"                                                                                                              );
        txt.a(    "    {"                                                                                                                                       );
        txt.a(    "        document.location = jskfn_open_url(\"/jstarkconsole/are/are_shield.do\")+\"?bad_agent_on=true\";"                                  );
        txt.a(    "    };"                                                                                                                                      );
        txt.a(    "    function fn_bad_agent_off()"                                                                                                             );
        txt.a(    "    {"                                                                                                                                       );
        txt.a(    "        document.location = jskfn_open_url(\"/jstarkconsole/are/are_shield.do\")+\"?bad_agent_off=true\";"                                 );
        txt.a(    "    };"                                                                                                                                      );
        txt.a(    "    function fn_init()"                                                                                                                      );
        txt.a(    "    {"                                                                                                                                       );
        txt.a(    "        document.location = jskfn_open_url(\"/jstarkconsole/are/are_shield.do\")+\"?init=true\";"                                            );
        txt.a(    "    };"                                                                                                                                      );
        txt.a(    "    function fn_add_good_ip()"                                                                                                               );
        txt.a(    "    {"                                                                                                                                       );
        // List edits also navigate by GET, carrying the typed value in a single parameter.
        txt.a(    "        document.location = jskfn_open_url(\"/jstarkconsole/are/are_shield.do\")+\"?add_good_ip=\"+jskfn.getId(\"g_ip\").value;"              );
        txt.a(    "    };"                                                                                                                                      );
        txt.a(    "    function fn_delete_good_ip(gip)"                                                                                                         );
        txt.a(    "    {"                                                                                                                                       );
        txt.a(    "        document.location = jskfn_open_url(\"/jstarkconsole/are/are_shield.do\")+\"?delete_good_ip=\"+gip;"                                );
        txt.a(    "    };"                                                                                                                                      );
        txt.a(    "    function fn_add_bad_ip()"                                                                                                                );
        txt.a(    "    {"                                                                                                                                       );
        txt.a(    "        document.location = jskfn_open_url(\"/jstarkconsole/are/are_shield.do\")+\"?add_bad_ip=\"+jskfn.getId(\"b_ip\").value;"              );
        txt.a(    "    };"                                                                                                                                      );
        txt.a(    "    function fn_delete_bad_ip(bip)"                                                                                                          );
        txt.a(    "    {"                                                                                                                                       );
        txt.a(    "        document.location = jskfn_open_url(\"/jstarkconsole/are/are_shield.do\")+\"?delete_bad_ip=\"+bip;"                                  );
        txt.a(    "    };"                                                                                                                                      );
        txt.a(    "    function fn_add_bad_agent()"                                                                                                             );
        txt.a(    "    {"                                                                                                                                       );
        txt.a(    "        document.location = jskfn_open_url(\"/jstarkconsole/are/are_shield.do\")+\"?add_bad_agent=\"+jskfn.getId(\"b_agent\").value;"        );
        txt.a(    "    };"                                                                                                                                      );
        txt.a(    "    function fn_delete_bad_agent(bagent)"                                                                                                    );
        txt.a(    "    {"                                                                                                                                       );
        txt.a(    "        document.location = jskfn_open_url(\"/jstarkconsole/are/are_shield.do\")+\"?delete_bad_agent=\"+bagent;"                          );
        txt.a(    "    };"                                                                                                                                      );
        txt.a(        getScript()                                                                                                                               );
        txt.a(        "</script>"                                                                                                                               );
        txt.a(    "</head>"                                                                                                                                     );
        txt.a(    "<body>"                                                                                                                                      );
        txt.a(    "<form name=\"jskform\" method=\"post\" action=\"\">"                                                                                         );
        txt.a(    "<input name=\"jskid_submitblock\" id=\"jskid_submitblock\" style=\"display:none;\" />"                                                       );
        txt.a(    "<div class=\"jskui_header\">"                                                                                                                );
        ro.set("j_cate", "H");
        txt.a(    getCate()                                                                                                                                     );
        txt.a(    "</div>"                                                                                                                                      );
        txt.a(    "<div class=\"jskui_main\">"                                                                                                                  );
        // Marks Shield (A), the only tab.
        ro.set("j_tab", "A");
        DList tablist = new DList();
        tablist.add(new String[]{"Shield","A"});
        txt.a(HtmlUtils.getTabList(ro, tablist, true, 130));
        txt.a(    "    <div class=\"jskui_button_bar\">"                                                                                                        );
        txt.a(    "    <button type=\"button\" onclick=\"fn_init(); return false;\">Reload</button>"                                                             );
        txt.a(    "    </div>"                                                                                                                                  );
        txt.a(    "    <div class=\"jskui_group\">"                                                                                                             );
        txt.a(    "    <table class=\"jskui_table jskui_nostripe_y\">"                                                                                          );
        txt.a(    "    <tr>"                                                                                                                                    );
        txt.a(    "    <th width=\"120\" class=\"jskui_left\">Client IP</th>"                                                                                   );
        // The client IP as ro resolves it, the same value the self-protection checks above compare
        // against.
        txt.a(    "    <td class=\"jskui_left\">" + ro.getIp() + "</td>"                                                                                        );
        txt.a(    "    </tr>"                                                                                                                                   );
        txt.a(    "    <tr>"                                                                                                                                    );
        txt.a(    "    <th class=\"jskui_left\">Server IP</th>"                                                                                                 );
        txt.a(    "    <td class=\"jskui_left\">" + serverip + "</td>"                                                                                             );
        txt.a(    "    </tr>"                                                                                                                                   );
        txt.a(    "    </table>"                                                                                                                                );
        txt.a(    "    </div>"                                                                                                                                  );
        txt.a(    "    <div class=\"jskui_group\">"                                                                                                             );
        txt.a(    "    <table class=\"jskui_table jskui_nostripe_x\">"                                                                                          );
        txt.a(    "    <tr>"                                                                                                                                    );
        txt.a(    "    <th width=\"33%\">Good IP</th>"                                                                                                          );
        txt.a(    "    <th width=\"33%\">Bad IP</th>"                                                                                                           );
        txt.a(    "    <th width=\"33%\">Bad Agent</th>"                                                                                                        );
        txt.a(    "    </tr>"                                                                                                                                   );
        txt.a(    "    <tr height=\"40\">"                                                                                                                      );
        txt.a(    "    <td>"                                                                                                                                    );
        // The On button carries the highlight class while the switch is active; Off never does, so
        // the state shows only on On.
        if(RequestShield.goodipcheck)
        {
            txt.a(    "<button type=\"button\" class=\"jskui_button_color_green\" onclick=\"fn_good_ip_on(); return false;\">On</button>"                   );
        }
        else
        {
            txt.a(    "<button type=\"button\" onclick=\"fn_good_ip_on(); return false;\">On</button>"                                                      );
        }
        txt.a(    "<button type=\"button\" onclick=\"fn_good_ip_off(); return false;\">Off</button>"                                                          );
        txt.a(    "    </td>"                                                                                                                                   );
        txt.a(    "    <td>"                                                                                                                                    );
        if(RequestShield.badipcheck)
        {
            txt.a(    "<button type=\"button\" class=\"jskui_button_color_green\" onclick=\"fn_bad_ip_on(); return false;\">On</button>"                     );
        }
        else
        {
            txt.a(    "<button type=\"button\" onclick=\"fn_bad_ip_on(); return false;\">On</button>"                                                        );
        }
        txt.a(    "<button type=\"button\" onclick=\"fn_bad_ip_off(); return false;\">Off</button>"                                                            );
        txt.a(    "    </td>"                                                                                                                                   );
        txt.a(    "    <td>"                                                                                                                                    );
        if(RequestShield.badagentcheck)
        {
            txt.a(    "<button type=\"button\" class=\"jskui_button_color_green\" onclick=\"fn_bad_agent_on(); return false;\">On</button>"                 );
        }
        else
        {
            txt.a(    "<button type=\"button\" onclick=\"fn_bad_agent_on(); return false;\">On</button>"                                                    );
        }
        txt.a(    "<button type=\"button\" onclick=\"fn_bad_agent_off(); return false;\">Off</button>"                                                         );
        txt.a(    "    </td>"                                                                                                                                   );
        txt.a(    "    </tr>"                                                                                                                                   );
        txt.a(    "    <tr>"                                                                                                                                    );
        txt.a(    "    <td valign=\"top\" style=\"padding:5px;vertical-align:top\">"                                                                            );
        txt.a(    "    <table class=\"jskui_search jskui_nostripe_y\">"                                                                                         );
        txt.a(    "    <tr>"                                                                                                                                    );
        txt.a(    "    <td><input type=\"text\" name=\"g_ip\" id=\"g_ip\" value=\"\" style=\"width:100%\" /></td>"                                               );
        txt.a(    "    <td width=\"80\"><button type=\"button\" class=\"jskui_button_small jskui_button_color_blue\" onclick=\"fn_add_good_ip(); return false;\">Add</button></td>");
        txt.a(    "    </tr>"                                                                                                                                   );
        List list = new ArrayList();
        String ip = "";
        Set set = RequestShield.good_ip.keySet();
        // The good IP keys are copied and sorted as strings, so entries starting with 100 come
        // before entries starting with 20.
        for(Iterator keys = set.iterator(); keys != null && keys.hasNext();)
        {
            ip = (String)keys.next();
            list.add(ip);
        }
        Collections.sort(list);
        int j = list.size();
        for(int i=0;i< j;i++)
        {
            ip = list.get(i).toString();
            txt.a(    "    <tr>"                                                                                                                                );
            txt.a(    "    <td class=\"jskui_left\">"+ip+"</td>"                                                                                                );
            // Each entry's Delete passes the entry back through fn_delete_good_ip.
            txt.a(    "    <td width=\"80\"><button type=\"button\" class=\"jskui_button_small\" onclick=\"fn_delete_good_ip('"+ip+"'); return false;\">Delete</button></td>"       );
            txt.a(    "    </tr>"                                                                                                                               );
        }
        List list2 = new ArrayList();
        String ip2 = "";
        // good_ip_map keys are listed after the editable entries as centred rows without a Delete
        // button.
        Set set2 = RequestShield.good_ip_map.keySet();
        for(Iterator keys = set2.iterator(); keys != null && keys.hasNext();)
        {
            ip2 = (String)keys.next();
            list2.add(ip2);
        }
        Collections.sort(list2);
        int j2 = list2.size();
        for(int i=0;i< j2;i++)
        {
            ip2 = list2.get(i).toString();
            txt.a(    "    <tr>"                                                                                                                                );
            txt.a(    "    <td class=\"jskui_center\" colspan=\"2\">"+ip2+"</td>"                                                                               );
            txt.a(    "    </tr>"                                                                                                                               );
        }
        txt.a(    "    </table>"                                                                                                                                );
        txt.a(    "    </td>"                                                                                                                                   );
        txt.a(    "    <td valign=\"top\" style=\"padding:5px;vertical-align:top\">"                                                                            );
        txt.a(    "    <table class=\"jskui_search jskui_nostripe_y\">"                                                                                         );
        txt.a(    "    <tr>"                                                                                                                                    );
        txt.a(    "    <td><input type=\"text\" name=\"b_ip\" id=\"b_ip\" value=\"\" style=\"width:100%\" /></td>"                                               );
        txt.a(    "    <td width=\"80\"><button type=\"button\" class=\"jskui_button_small jskui_button_color_blue\" onclick=\"fn_add_bad_ip(); return false;\">Add</button></td>");
        txt.a(    "    </tr>"                                                                                                                                   );
        List list3 = new ArrayList();
        String ip3 = "";
        Set set3 = RequestShield.bad_ip.keySet();
        for(Iterator keys = set3.iterator(); keys != null && keys.hasNext();)
        {
            ip3 = (String)keys.next();
            list3.add(ip3);
        }
        Collections.sort(list3);
        int j3 = list3.size();
        for(int i=0; i < j3; i++)
        {
            ip3 = list3.get(i).toString();
            txt.a(    "    <tr>"                                                                                                                                );
            txt.a(    "    <td class=\"jskui_left\">"+ip3+"</td>"                                                                                                );
            txt.a(    "    <td width=\"80\"><button type=\"button\" class=\"jskui_button_small\" onclick=\"fn_delete_bad_ip('"+ip3+"'); return false;\">Delete</button></td>"          );
            txt.a(    "    </tr>"                                                                                                                               );
        }
        // bad_ip_map keys are likewise listed read-only below the bad IP entries.
        List list4 = new ArrayList();
        String ip4 = "";
        Set set4 = RequestShield.bad_ip_map.keySet();
        for(Iterator keys = set4.iterator(); keys != null && keys.hasNext();)
        {
            ip4 = (String)keys.next();
            list4.add(ip4);
        }
        Collections.sort(list4);
        int j4 = list4.size();
        for(int i=0;i<j4;i++)
        {
            ip4 = list4.get(i).toString();
            txt.a(    "    <tr>"                                                                                                                                );
            txt.a(    "    <td class=\"jskui_center\" colspan=\"2\">"+ip4+"</td>"                                                                               );
            txt.a(    "    </tr>"                                                                                                                               );
        }
        txt.a(    "    </table>"                                                                                                                                );
        txt.a(    "    </td>"                                                                                                                                   );
        txt.a(    "    <td valign=\"top\" style=\"padding:5px;vertical-align:top\">"                                                                            );
        txt.a(    "    <table class=\"jskui_search jskui_nostripe_y\">"                                                                                         );
        txt.a(    "    <tr>"                                                                                                                                    );
        txt.a(    "    <td><input type=\"text\" name=\"b_agent\" id=\"b_agent\" value=\"\" style=\"width:100%\" /></td>"                                         );
        txt.a(    "    <td width=\"80\"><button type=\"button\" class=\"jskui_button_small jskui_button_color_blue\" onclick=\"fn_add_bad_agent(); return false;\">Add</button></td>");
        txt.a(    "    </tr>"                                                                                                                                   );
        // The clone of bad_agent is what gets sorted and listed.
        List list5 = (List)RequestShield.bad_agent.clone();
        Collections.sort(list5);
        int j5 = list5.size();
        for(int i=0;i<j5;i++)
        {
            txt.a(    "    <tr>"                                                                                                                                );
            // Display uses toHtmlMore while the Delete argument uses toJsString, because the same
            // value lands in element text and in a script string.
            txt.a(    "    <td class=\"jskui_left\">"+CoreUtils.toHtmlMore(String.valueOf(list5.get(i)))+"</td>"                                                                                      );
            txt.a(    "    <td width=\"80\"><button type=\"button\" class=\"jskui_button_small\" onclick=\"fn_delete_bad_agent('"+toJsString(list5.get(i))+"'); return false;\">Delete</button></td>");
            txt.a(    "    </tr>"                                                                                                                               );
        }
        txt.a(    "    </table>"                                                                                                                                );
        txt.a(    "    </td>"                                                                                                                                   );
        txt.a(    "    </tr>"                                                                                                                                   );
        txt.a(    "    </table>"                                                                                                                                );
        // Matches the three forms getCheckIp accepts: a plain address, a * octet, and one range
        // octet a-b.
        txt.a(    "    <br /> IP Example) <br />123.123.123.123 <br />123.123.123.* <br />123.123.123.1-123");
        txt.a(    "    </div>"                                                                                                                                  );
        txt.a(    "</div>"                                                                                                                                      );
        txt.a(    "</form>"                                                                                                                                     );
        txt.a(    "</body>"                                                                                                                                     );
        txt.a(    "</html>"                                                                                                                                     );

        toPrint(txt);
    }

    private String toJsString(Object value)
    {
        // Writes every character other than a letter, digit, space, dot, minus or underscore as a
        // backslash-u escape with four lowercase hex digits, so the text can sit unchanged in a
        // single-quoted script string inside a double-quoted attribute. isLetterOrDigit also keeps
        // non-ASCII letters. Null becomes the text null. Example: a'b becomes a, then
        // backslash-u0027, then b.
        String s = String.valueOf(value);
        StringBuilder sb = new StringBuilder(s.length());
        for(int i=0;i<s.length();i++)
        {
            char c = s.charAt(i);
            if(Character.isLetterOrDigit(c) || c == ' ' || c == '.' || c == '-' || c == '_')
            {
                sb.append(c);
            }
            else
            {
                // A character outside the basic plane arrives as two surrogate chars; each is
                // escaped separately, and JavaScript joins the pair again.
                sb.append(String.format("\\u%04x", (int)c));
            }
        }
        return sb.toString();
    }

    private String getCheckIp(String ip)
    {
        String errcode = "";
        // The checks run from the broadest to the finest, and the first failing check decides the
        // message.
        if(ip.indexOf("*") > -1 && ip.indexOf("-") > -1)
        {
            errcode = "Please enter only one */-";
        }
        else if(ip.indexOf("*")!=ip.lastIndexOf("*"))
        {
            errcode = "Please enter only one *";
        }
        else if(ip.indexOf("-")!=ip.lastIndexOf("-"))
        {
            errcode = "Please enter only one -";
        }
        else if(ip.indexOf("-.") > -1 || ip.indexOf(".-") > -1)
        {
            errcode = "Input format incorrect.";
        }
        else
        {
            // After *, - and dots are stripped, ValidCheck.isNumber must accept what is left, so
            // letters and other signs fail before the parts are examined.
            String ips = ip.replaceAll("[*]", "");
            ips = ips.replaceAll("[-]", "");
            ips = ips.replaceAll("[.]", "");
            if(!ValidCheck.isNumber(ips))
            {
                errcode = "Please enter numbers only";
            }
            else
            {
                // split drops trailing empty strings, so 1.2.3. gives three parts and fails the
                // count of four.
                String[] ipa = ip.split("[.]");
                if(ipa == null || ipa.length != 4)
                {
                    errcode = "Input format incorrect.";
                }
                else
                {
                    // The loop does not stop at the first bad part, but every message it can set
                    // is the same text.
                    for(int i=0;i<ipa.length;i++)
                    {
                        // A * must make up the whole part, so 1* is rejected.
                        if(ipa[i].indexOf("*") > -1 && ! "*".equals(ipa[i]))
                        {
                            errcode = "Input format incorrect.";
                        }
                        else if(ipa[i].indexOf("-") > -1)
                        {
                            String[] ipb = ipa[i].split("-");
                            if(ipb == null || ipb.length != 2)
                            {
                                errcode = "Input format incorrect.";
                            }
                            else
                            {
                                // Both range ends must be numbers with the start below the end, so
                                // 5-5 and 9-3 are rejected.
                                if(! ValidCheck.isNumber(ipb[0]) || ! ValidCheck.isNumber(ipb[1]) || CoreUtils.toInt(ipb[0]) >= CoreUtils.toInt(ipb[1]))
                                {
                                    errcode = "Input format incorrect.";
                                }
                                else
                                {
                                    if(CoreUtils.toInt(ipb[0]) < 0 || CoreUtils.toInt(ipb[0]) > 255 || CoreUtils.toInt(ipb[1]) < 0 || CoreUtils.toInt(ipb[1]) > 255)
                                    {
                                        errcode = "Input format incorrect.";
                                    }
                                }
                            }
                        }
                        else
                        {
                            // A lone * matches any value of this octet and needs no range check.
                            if("*".equals(ipa[i]))
                            {
                                // a single wildcard octet is accepted as is
                            }
                            else
                            {
                                if(CoreUtils.toInt(ipa[i]) < 0 || CoreUtils.toInt(ipa[i]) > 255)
                                {
                                    errcode = "Input format incorrect.";
                                }
                            }
                        }
                    }
                }
            }
        }
        return errcode;
    }

	@Link("/jstarkconsole/are/are_properties_config.do")
	public void doArePropertiesConfig() throws Exception
	{
		// Application tab of Configuration: lists every JConfig key sorted, masking values that
		// properties_encode marks X. An internal POST with init_flag=yes first sets JConfig's
		// configmap and TrackingMap.hidden_url to null, and the page then reports Finished.
		if(ro.isInsideRequest())
		{
			if(ro.isPost())
			{
				if(ro.equals("init_flag", "yes"))
				{
					JConfig conf_init = JConfig.getInstance();
					
					// Both shared references are cleared. The listing below reads configmap from
					// getInstance again, so it depends on that call filling the map anew.
					conf_init.configmap	= null;
					
					TrackingMap.hidden_url = null;
				}
			}
		}
		
		JConfig conf_list = JConfig.getInstance();
		
		// The configuration's load time, shown in the button bar.
		ro.set("last_time", conf_list.getLastDate());
		
		if(ro.isPost())
		{
			if(ro.equals("init_flag", "yes"))
			{
				ro.set("init", "Y");
			}
		}
		
		ConcurrentHashMap list = conf_list.configmap;
		// A sorted snapshot of the concurrent map, read by key below.
		TreeMap treeMap = new TreeMap(list);
		Iterator treeMapIter = treeMap.keySet().iterator();
		
		Txt txt = new Txt();

		txt.a( "<!DOCTYPE html>");
		txt.a( "<html lang=\"ko\">");
		txt.a( "<head>");
		txt.a(CommonUtils.getHeader(ro));
		txt.a( "<script type=\"text/javascript\">");
		txt.a( "    window.onload = function()");
		txt.a( "    {");
		txt.a( "        try{parent.jskfn_offloading();}catch(e){}");
		txt.a( "        jskfn_resizable_table_init(\"jskid_resizable_table\",false);");
		txt.a( "    };");
		txt.a( "    window.onerror = function(msg,url,line)");
		txt.a( "    {");
		txt.a( "        try{jskfn_error(msg,url,line);}catch(e){}");
		txt.a( "    };");
		
		txt.a( "    function fn_init()");
		txt.a( "    {");
		txt.a( "        parent.jskfn_confirm(\"Are you sure you want to reset?\", fn_init_save);");
		txt.a( "    };");
		txt.a( "    function fn_init_save()");
		txt.a( "    {");
		txt.a( "        jskfn.getId(\"init_flag\").value=\"yes\";");
		txt.a( "        document.jskform.action = jskfn_open_url(\"/jstarkconsole/are/are_properties_config.do\");");
		txt.a( "        jskfn_document(document.jskform);");
		txt.a( "    };");
		txt.a( "    function fn_tab(j_tab)");
		txt.a( "    {");
		txt.a( "        if(j_tab==\"A\")");
		txt.a( "        {");
		txt.a( "            document.location = jskfn_open_url(\"/jstarkconsole/are/are_properties_config.do\");");
		txt.a( "        }");
		txt.a( "        else if(j_tab==\"C\")");
		txt.a( "        {");
		txt.a( "            document.location = jskfn_open_url(\"/jstarkconsole/are/are_at_link.do\");");
		txt.a( "        }");
		txt.a( "        else if(j_tab==\"D\")");
		txt.a( "        {");
		txt.a( "            document.location = jskfn_open_url(\"/jstarkconsole/are/are_at_upload.do\");");
		txt.a( "        }");
		txt.a( "        else");
		txt.a( "        {");
		txt.a( "            document.location = jskfn_open_url(\"/jstarkconsole/are/are_properties_config_ex.do\")+\"?j_tab=\"+j_tab;");
		txt.a( "        }");
		txt.a( "    };");
		
		txt.a(getScript());

		txt.a( "</script>");
		txt.a( "</head>");
		txt.a( "<body>");		
		
		txt.a( "<form name=\"jskform\" method=\"post\" action=\"\">");
		txt.a( "<input name=\"jskid_submitblock\" id=\"jskid_submitblock\" style=\"display:none;\" />");
		txt.a( "<input type=\"hidden\" name=\"init_flag\" id=\"init_flag\" />");
		
		txt.a( "<div class=\"jskui_header\">");
		
		ro.set("j_cate", "B");
		txt.a(getCate());
		
		txt.a( "</div>");

		txt.a( "<div class=\"jskui_main\">");
		
		// Marks Application (A).
		ro.set("j_tab","A");
		
		/* Tab */
		DList tablist = new DList();
		
		tablist.add(new String[]{"Application","A"});
		tablist.add(new String[]{"@Link / @Control","C"});
		tablist.add(new String[]{"@Upload","D"});
		
		ConcurrentHashMap clist = conf_list.configmap;
		Set setc = clist.keySet();
		Iterator keysc = setc.iterator();
		
		String namec = null;
		String nameca = null;
		
		if(keysc!=null)
		{
			while(keysc.hasNext())
			{
				namec = (String)keysc.next();
				
				if(namec.indexOf("PROPERTIES.")>-1)
				{
					// The same dynamic tabs as on the extra-properties page: PROPERTIES.mail gives
					// a tab mail, which opens through fn_tab's else branch.
					nameca = namec.split("[.]")[1];
					
					tablist.add(new String[]{nameca,nameca});
				}
			}
		}
		
		txt.a(HtmlUtils.getTabList(ro,tablist,true,110));
		
		txt.a("    <div class=\"jskui_button_bar\">");
		txt.a("    <table border=\"0\" width=\"100%\"><tr><td align=\"left\"><button type=\"button\" onclick=\"fn_init(); return false;\">Reset</button></td><td align=\"right\">Last Data Load Date : "+ro.getString("last_time")+"</td></tr></table>");
		txt.a("    </div>");
		
		if(ro.equals("init","Y"))
		{
			txt.a("    <div class=\"jskui_alert_success\">Finished.</div>");
		}
		
		txt.a("    <div class=\"jskui_group\">");
		txt.a("    <div class=\"jskui_resizable_table\">");
		txt.a("    <table class=\"jskui_table jskui_nostripe_x\" id=\"jskid_resizable_table\">");
		txt.a("    <tr>");
		txt.a("    <th width=\"80\">No.</th>");
		txt.a("    <th width=\"350\">Name</th>");
		txt.a("    <th>Value</th>");
		txt.a("    </tr>");
		
		int i = 0;
		String value = "";
		String key = "";

		while(treeMapIter.hasNext())
		{
			i++;
			
			key		= (String)treeMapIter.next();
			value	= (String)treeMap.get(key);
			
			if("X".equals(ApplicationMaster.properties_encode.get(key)))
			{
				value = "*******";
			}
			
			txt.a("        <tr>");
			txt.a ("           <td>"+i+"</td>");
			txt.a ("           <td class=\"jskui_left\">"+key+"</td>");
			txt.a ("           <td class=\"jskui_left\">"+value+"</td>");
			txt.a("        </tr>");
		}
							
		txt.a("    </table>");
		
		txt.a("    </div>");
		txt.a("    </div>");
		
		txt.a("</div>");
		
		txt.a( "</form>");
		txt.a( "</body>");
		txt.a( "</html>");
		
		toPrint(txt);
	}

	@Link("/jstarkconsole/are/are_at_link.do")
	public void doAreAtLink() throws Exception
	{
		// @Link / @Control tab: lists each registered link path, sorted, with the class/method it
		// maps to and four flags looked up in annotationsControl. An internal POST with
		// init_flag=yes first rescans annotations through
		// ZenteRelCollectorAnnotations.scanAnnotations, and the page then reports Finished.
		if(ro.isInsideRequest())
		{
			if(ro.isPost())
			{
				if(ro.equals("init_flag", "yes"))
				{
					ZenteRelCollectorAnnotations.scanAnnotations();
				}
			}
		}
		
		if(ro.isPost())
		{
			if(ro.equals("init_flag", "yes"))
			{
				ro.set("init", "Y");
			}
		}
		
		// The maps are read after any rescan, so the list includes its results.
		ConcurrentHashMap amap = AnnotationsManager.annotationsLink;
		ConcurrentHashMap rmap = AnnotationsManager.annotationsControl;
		
		TreeMap treeMap = new TreeMap(amap);
		Iterator treeMapIter = treeMap.keySet().iterator();
		
		Txt txt = new Txt();

		txt.a( "<!DOCTYPE html>");
		txt.a( "<html lang=\"ko\">");
		txt.a( "<head>");
		txt.a(CommonUtils.getHeader(ro));
		txt.a( "<script type=\"text/javascript\">");
		txt.a( "    window.onload = function()");
		txt.a( "    {");
		txt.a( "        try{parent.jskfn_offloading();}catch(e){}");
		txt.a( "        jskfn_resizable_table_init(\"jskid_resizable_table\",false);");
		txt.a( "    };");
		txt.a( "    window.onerror = function(msg,url,line)");
		txt.a( "    {");
		txt.a( "        try{jskfn_error(msg,url,line);}catch(e){}");
		txt.a( "    };");
		txt.a( "    function fn_tab(j_tab)");
		txt.a( "    {");
		txt.a( "        if(j_tab==\"A\")");
		txt.a( "        {");
		txt.a( "            document.location = jskfn_open_url(\"/jstarkconsole/are/are_properties_config.do\");");
		txt.a( "        }");
		txt.a( "        else if(j_tab==\"C\")");
		txt.a( "        {");
		txt.a( "            document.location = jskfn_open_url(\"/jstarkconsole/are/are_at_link.do\");");
		txt.a( "        }");
		txt.a( "        else if(j_tab==\"D\")");
		txt.a( "        {");
		txt.a( "            document.location = jskfn_open_url(\"/jstarkconsole/are/are_at_upload.do\");");
		txt.a( "        }");
		txt.a( "        else");
		txt.a( "        {");
		txt.a( "            document.location = jskfn_open_url(\"/jstarkconsole/are/are_properties_config_ex.do\")+\"?j_tab=\"+j_tab;");
		txt.a( "        }");
		txt.a( "    };");
		txt.a( "    function fn_init()");
		txt.a( "    {");
		txt.a( "        parent.jskfn_confirm(\"Are you sure you want to reset?\", fn_init_save);");
		txt.a( "    };");
		txt.a( "    function fn_init_save()");
		txt.a( "    {");
		txt.a( "        jskfn.getId(\"init_flag\").value=\"yes\";");
		txt.a( "        document.jskform.action = jskfn_open_url(\"/jstarkconsole/are/are_at_link.do\");");
		txt.a( "        jskfn_document(document.jskform);");
		txt.a( "    };");
		
		txt.a(getScript());
		
		txt.a( "</script>");
		txt.a( "</head>");
		txt.a( "<body>");		
		
		txt.a( "<form name=\"jskform\" method=\"post\" action=\"\">");
		txt.a( "<input name=\"jskid_submitblock\" id=\"jskid_submitblock\" style=\"display:none;\" />");
		txt.a( "<input type=\"hidden\" name=\"init_flag\" id=\"init_flag\" />");
		
		txt.a( "<div class=\"jskui_header\">");
		
		
		ro.set("j_cate", "B");
		txt.a(getCate());
		
		txt.a( "</div>");
		txt.a( "<div class=\"jskui_main\">");
		
		// Marks @Link / @Control (C).
		ro.set("j_tab","C");
		
		/* Tab */
		DList tablist = new DList();
		
		tablist.add(new String[]{"Application","A"});
		tablist.add(new String[]{"@Link / @Control","C"});
		tablist.add(new String[]{"@Upload","D"});
		
		JConfig conf_list = JConfig.getInstance();
		
		ConcurrentHashMap clist = conf_list.configmap;
		Set setc = clist.keySet();
		Iterator keysc = setc.iterator();
		
		String namec = null;
		String nameca = null;
		
		if(keysc!=null)
		{
			while(keysc.hasNext())
			{
				namec = (String)keysc.next();
				
				if(namec.indexOf("PROPERTIES.")>-1)
				{
					nameca = namec.split("[.]")[1];
					
					tablist.add(new String[]{nameca,nameca});
				}
			}
		}
		
		txt.a(HtmlUtils.getTabList(ro,tablist,true,110));

		txt.a("    <div class=\"jskui_button_bar\">");
		txt.a("    <table border=\"0\" width=\"100%\"><tr><td align=\"left\"><button type=\"button\" onclick=\"fn_init(); return false;\">Reset</button></td><td align=\"right\"></td></tr></table>");
		txt.a("    </div>");
		
		if(ro.equals("init","Y"))
		{
			txt.a("    <div class=\"jskui_alert_success\">Finished.</div>");
		}
		
		txt.a("    <div class=\"jskui_group\">");
		txt.a("    <div class=\"jskui_resizable_table\">");
		txt.a("    <table class=\"jskui_table jskui_nostripe_x\" id=\"jskid_resizable_table\">");
		txt.a("    <tr>");
		txt.a("    <th width=\"80\">No.</th>");
		txt.a("    <th width=\"450\">Link</th>");
		txt.a("    <th>Class/Method</th>");
		txt.a("    <th width=\"60\">LOGIN</th>");
		txt.a("    <th width=\"60\">POST</th>");
		txt.a("    <th width=\"60\">UNIQUE</th>");
		txt.a("    <th width=\"60\">INSIDE</th>");
		txt.a("    </tr>");
		
		int i = 0;
		String value = "";
		String key = "";
			
		while(treeMapIter.hasNext())
		{
			i++;
			
			key		= (String)treeMapIter.next();
			value	= (String)treeMap.get(key);
			
			txt.a("        <tr>");
			txt.a ("           <td>"+i+"</td>");
			txt.a ("           <td class=\"jskui_left\">"+key+"</td>");
			txt.a ("           <td class=\"jskui_left\">"+value+"</td>");
			// Flags are looked up by appending a suffix to the mapped class/method. Example: a
			// link mapped to X.doY reads X.doY@LOGIN, @POST_METHOD, @UNIQUE and @INSIDE; a missing
			// entry reaches CoreUtils.toString as null.
			txt.a ("           <td>"+CoreUtils.toString(rmap.get(value+"@LOGIN"))+"</td>");
			txt.a ("           <td>"+CoreUtils.toString(rmap.get(value+"@POST_METHOD"))+"</td>");
			txt.a ("           <td>"+CoreUtils.toString(rmap.get(value+"@UNIQUE"))+"</td>");
			txt.a ("           <td>"+CoreUtils.toString(rmap.get(value+"@INSIDE"))+"</td>");
			txt.a("        </tr>");
		}
							
		txt.a("    </table>");
		txt.a("    </div>");
		txt.a("    </div>");
		
		txt.a("</div>");
		
		txt.a( "</form>");
		txt.a( "</body>");
		txt.a( "</html>");
		
		toPrint(txt);
	}

	@Link("/jstarkconsole/are/are_at_upload.do")
	public void doAreAtUpload() throws Exception
	{
		// @Upload tab: the same rescan-then-list flow as the @Link page, over
		// AnnotationsManager.annotationsUpload. Each row shows a class/method key and its storage
		// value, sorted by key.
		if(ro.isInsideRequest())
		{
			if(ro.isPost())
			{
				if(ro.equals("init_flag", "yes"))
				{
					ZenteRelCollectorAnnotations.scanAnnotations();
				}
			}
		}
		
		if(ro.isPost())
		{
			if(ro.equals("init_flag", "yes"))
			{
				ro.set("init", "Y");
			}
		}
		
		ConcurrentHashMap amap = AnnotationsManager.annotationsUpload;

		TreeMap treeMap = new TreeMap(amap);
		Iterator treeMapIter = treeMap.keySet().iterator();
		
		Txt txt = new Txt();

		txt.a( "<!DOCTYPE html>");
		txt.a( "<html lang=\"ko\">");
		txt.a( "<head>");
		txt.a(CommonUtils.getHeader(ro));
		txt.a( "<script type=\"text/javascript\">");
		txt.a( "    window.onload = function()");
		txt.a( "    {");
		txt.a( "        try{parent.jskfn_offloading();}catch(e){}");
		txt.a( "        jskfn_resizable_table_init(\"jskid_resizable_table\",false);");
		txt.a( "    };");
		txt.a( "    window.onerror = function(msg,url,line)");
		txt.a( "    {");
		txt.a( "        try{jskfn_error(msg,url,line);}catch(e){}");
		txt.a( "    };");
		txt.a( "    function fn_tab(j_tab)");
		txt.a( "    {");
		txt.a( "        if(j_tab==\"A\")");
		txt.a( "        {");
		txt.a( "            document.location = jskfn_open_url(\"/jstarkconsole/are/are_properties_config.do\");");
		txt.a( "        }");
		txt.a( "        else if(j_tab==\"C\")");
		txt.a( "        {");
		txt.a( "            document.location = jskfn_open_url(\"/jstarkconsole/are/are_at_link.do\");");
		txt.a( "        }");
		txt.a( "        else if(j_tab==\"D\")");
		txt.a( "        {");
		txt.a( "            document.location = jskfn_open_url(\"/jstarkconsole/are/are_at_upload.do\");");
		txt.a( "        }");
		txt.a( "        else");
		txt.a( "        {");
		txt.a( "            document.location = jskfn_open_url(\"/jstarkconsole/are/are_properties_config_ex.do\")+\"?j_tab=\"+j_tab;");
		txt.a( "        }");
		txt.a( "    };");
		txt.a( "    function fn_init()");
		txt.a( "    {");
		txt.a( "        parent.jskfn_confirm(\"Are you sure you want to reset?\", fn_init_save);");
		txt.a( "    };");
		txt.a( "    function fn_init_save()");
		txt.a( "    {");
		txt.a( "        jskfn.getId(\"init_flag\").value=\"yes\";");
		txt.a( "        document.jskform.action = jskfn_open_url(\"/jstarkconsole/are/are_at_upload.do\");");
		txt.a( "        jskfn_document(document.jskform);");
		txt.a( "    };");
		
		txt.a(getScript());
		
		txt.a( "</script>");
		txt.a( "</head>");
		txt.a( "<body>");		
		txt.a( "<form name=\"jskform\" method=\"post\" action=\"\">");
		txt.a( "<input name=\"jskid_submitblock\" id=\"jskid_submitblock\" style=\"display:none;\" />");
		txt.a( "<input type=\"hidden\" name=\"init_flag\" id=\"init_flag\" />");
		
		txt.a( "<div class=\"jskui_header\">");
		
		ro.set("j_cate", "B");
		txt.a(getCate());
		
		txt.a( "</div>");
		
		txt.a( "<div class=\"jskui_main\">");
		// Marks @Upload (D).
		ro.set("j_tab","D");
		
		/* Tab */
		DList tablist = new DList();
		
		tablist.add(new String[]{"Application","A"});
		tablist.add(new String[]{"@Link / @Control","C"});
		tablist.add(new String[]{"@Upload","D"});
		
		JConfig conf_list = JConfig.getInstance();
		
		ConcurrentHashMap clist = conf_list.configmap;
		Set setc = clist.keySet();
		Iterator keysc = setc.iterator();
		
		String namec = null;
		String nameca = null;
		
		if(keysc!=null)
		{
			while(keysc.hasNext())
			{
				namec = (String)keysc.next();
				
				if(namec.indexOf("PROPERTIES.")>-1)
				{
					nameca = namec.split("[.]")[1];
					
					tablist.add(new String[]{nameca,nameca});
				}
			}
		}
		
		txt.a(HtmlUtils.getTabList(ro,tablist,true,110));
		
		txt.a("    <div class=\"jskui_button_bar\">");
		txt.a("    <table border=\"0\" width=\"100%\"><tr><td align=\"left\"><button type=\"button\" onclick=\"fn_init(); return false;\">Reset</button></td><td align=\"right\"></td></tr></table>");
		txt.a("    </div>");
		
		if(ro.equals("init","Y"))
		{
			txt.a("    <div class=\"jskui_alert_success\">Finished.</div>");
		}
		
		txt.a("    <div class=\"jskui_group\">");
		txt.a("    <div class=\"jskui_resizable_table\">");
		txt.a("    <table class=\"jskui_table jskui_nostripe_x\" id=\"jskid_resizable_table\">");
		txt.a("    <tr>");
		txt.a("    <th width=\"80\">No.</th>");
		txt.a("    <th width=\"550\">Class/Method</th>");
		txt.a("    <th>Storage</th>");
		txt.a("    </tr>");
		
		int i = 0;
		String value = "";
		String key = "";
			
		while(treeMapIter.hasNext())
		{
			i++;
			
			key		= (String)treeMapIter.next();
			value	= (String)treeMap.get(key);

			txt.a("        <tr>");
			txt.a ("           <td>"+i+"</td>");
			txt.a ("           <td class=\"jskui_left\">"+key+"</td>");
			txt.a ("           <td class=\"jskui_left\">"+value+"</td>");
			txt.a("        </tr>");
		}
							
		txt.a("    </table>");
		txt.a("    </div>");
		txt.a("    </div>");
		
		txt.a("</div>");
		
		txt.a( "</form>");
		txt.a( "</body>");
		txt.a( "</html>");
		
		toPrint(txt);
	}

  /**
   * ask: /jstarkconsole/are/are_session.do
   */
  @Link("/jstarkconsole/are/are_session.do")
  public void doAreSession() throws Exception {
    // Session tab: lists the attributes from ro.getSessionAll, sorted by name, with a delete
    // button per row and a Reset button. Each action is an internal POST that changes state, then
    // calls toMove to this page's URL and returns without drawing the page itself.
    if ( ro.isInsideRequest() && ro.isPost() && ro.equals("init_flag","yes") )
    {
      // Reset hands the whole request to ZenteRelSecurity.setZenterelSessionDelete.
      ZenteRelSecurity.setZenterelSessionDelete(ro);
      ro.set("init_flag", "");
      toMove(CoreUtils.getContext()+ "/jstarkconsole/are/are_session.do", null);
      return;
    }

    if ( ro.isInsideRequest() && ro.isPost() && !ro.nullString("del_key") )
    {
      // A delete writes an empty string under the name through setSession.
      ro.setSession(ro.getString("del_key"), "");
      ro.set("del_key", "");
      toMove(CoreUtils.getContext()+ "/jstarkconsole/are/are_session.do", null);
      return;
    }

    DList list = new DList();

    // Reached with init_flag=yes on a POST only when isInsideRequest was false, and that case
    // draws an empty table.
    if ( !ro.isPost() || !ro.equals("init_flag","yes") )
    {
      // Session values are cast to String, so every value in this map must be a String.
      HashMap se = ro.getSessionAll();
      int j = 0;
      if ( se != null )
      {
        Set sset = se.keySet();
        Iterator skeys = sset.iterator();
        if ( skeys != null )
        {
          while ( skeys.hasNext() )
          {
            skeys.next();
            j++;
          }
        }
      }

      // The arrays are sized from the first walk over the same map.
      String[] name = new String[j];
      String[] value = new String[j];

      String d_name = "";
      String d_value = "";

      int k = 0;
      if ( se != null )
      {
        Set sset = se.keySet();
        Iterator skeys = sset.iterator();
        if ( skeys != null )
        {
          while ( skeys.hasNext() )
          {
            name[k] = (String)skeys.next();
            value[k] = (String)se.get(name[k]);
            k++;
          }
        }
      }

      // Exchange sort by name; a null name stays where it is.
      for ( int i=0; i<name.length-1; i++ )
      {
        for ( int ii=i+1; ii<name.length; ii++ )
        {
          if ( name[i] != null && name[ii] != null && name[i].compareTo(name[ii]) > 0 )
          {
            d_name=name[i];
            d_value=value[i];
            name[i]=name[ii];
            value[i]=value[ii];
            name[ii]=d_name;
            value[ii]=d_value;
          }
        }
      }

      for ( int i=0; i<name.length; i++ )
      {
        DData ddata = new DData();
        ddata.set("name", name[i]);
        ddata.set("value", value[i]);
        list.add(ddata);
      }
    }

    Txt txt = new Txt();

    txt.a("<!DOCTYPE html>");
    txt.a("<html lang=\"ko\">");
    txt.a("<head>");

    txt.a(CommonUtils.getHeader(ro));

    txt.a("<script type=\"text/javascript\">");
    txt.a("    window.onload = function()");
    txt.a("    {");
    txt.a("        try{parent.jskfn_offloading();}catch(e){}");
    txt.a("        jskfn_resizable_table_init(\"jskid_resizable_table\",false);");
    txt.a("    };");
    txt.a("    window.onerror = function(msg,url,line)");
    txt.a("    {");
    txt.a("        try{jskfn_error(msg,url,line);}catch(e){}");
    txt.a("    };");
    txt.a("    function fn_init()");
    txt.a("    {");
    txt.a("        parent.jskfn_confirm(\"Are you sure you want to reset?\", fn_init_save);");
    txt.a("    };");
    txt.a("    function fn_init_save()");
    txt.a("    {");
    txt.a("        document.jskform.action = jskfn_open_url(\"/jstarkconsole/are/are_session.do\");");
    txt.a("        jskfn.getId(\"init_flag\").value=\"yes\";");
    txt.a("        jskfn_document(document.jskform);");
    txt.a("    };");
    txt.a("    var v_key;");
    txt.a("    function fn_delete_session(key)");
    txt.a("    {");
    txt.a("        v_key=key;");
    txt.a("        parent.jskfn_confirm(\"Are you sure you want to delete?\", fn_delete_session_save);");
    txt.a("    };");
    txt.a("    function fn_delete_session_save()");
    txt.a("    {");
    txt.a("        document.jskform.action = jskfn_open_url(\"/jstarkconsole/are/are_session.do\");");
    txt.a("        jskfn.getId(\"del_key\").value=v_key;");
    txt.a("        jskfn_document(document.jskform);");
    txt.a("    };");
    txt.a("    function fn_tab(j_tab)");
    txt.a("    {");
    txt.a("        if(j_tab==\"A\")");
    txt.a("        {");
    txt.a("            document.location = jskfn_open_url(\"/jstarkconsole/are/are_session.do\");");
    txt.a("        }");
    txt.a("        else if(j_tab==\"B\")");
    txt.a("        {");
    txt.a("            document.location = jskfn_open_url(\"/jstarkconsole/are/are_cookie.do\");");
    txt.a("        }");
    txt.a("    };");
    txt.a(getScript());
    txt.a("</script>");
    txt.a("</head>");
    txt.a("<body>");
    txt.a("<form name=\"jskform\" method=\"post\" action=\"\">");
    txt.a("<input name=\"jskid_submitblock\" id=\"jskid_submitblock\" style=\"display:none;\" />");
    txt.a("<input type=\"hidden\" name=\"init_flag\" id=\"init_flag\" />");
    txt.a("<input type=\"hidden\" name=\"del_key\" id=\"del_key\" />");

    txt.a("<div class=\"jskui_header\">");
    ro.set("j_cate", "G");
    txt.a(getCate());
    txt.a("</div>");

    txt.a("<div class=\"jskui_main\">");

    ro.set("j_tab", "A");
    DList tablist = new DList();
    tablist.add(new String[]{"Session", "A"});
    tablist.add(new String[]{"Cookie", "B"});
    txt.a(HtmlUtils.getTabList(ro, tablist, true, 130));

    txt.a("    <div class=\"jskui_button_bar\">");
    txt.a("    <button type=\"button\" onclick=\"fn_init(); return false;\">Reset</button>");
    txt.a("    </div>");

    txt.a("    <div class=\"jskui_group\">");
    txt.a("    <div class=\"jskui_resizable_table\">");
    txt.a("    <table class=\"jskui_table jskui_nostripe_x\" id=\"jskid_resizable_table\">");
    txt.a("    <tr>");
    txt.a("    <th width=\"5%\">No.</th>");
    txt.a("    <th width=\"30%\">Name</th>");
    txt.a("    <th width=\"60%\">Value</th>");
    txt.a("    <th width=\"5%\">Del</th>");
    txt.a("    </tr>");

    while ( list.next() )
    {
      txt.a("    <tr>");
      txt.a("       <td>"+list.i+"</td>");
      // Names and values go through escapeAreText, and null shows as null.
      txt.a("       <td class=\"jskui_left\">"+escapeAreText(list.getString("name"))+"</td>");
      txt.a("       <td class=\"jskui_left\" style=\"word-wrap:break-word;word-break:break-all;\">"+escapeAreText(list.getString("value"))+"</td>");
      // The zenterel_session row gets no delete button. It can still be cleared by Reset.
      if ( list.equals("name", "zenterel_session") )
      {
        txt.a("       <td>&nbsp;</td>");
      }
      else
      {
        // escapeAreScript prepares the name for the single-quoted fn_delete_session argument.
        txt.a("       <td><button type=\"button\" class=\"jskui_button_small\" onclick=\"fn_delete_session('"+escapeAreScript(list.getString("name"))+"'); return false;\">delete</button></td>");
      }
      txt.a("    </tr>");
    }
    txt.a("    </table>");
    txt.a("    </div>");

    txt.a("<br />");
    txt.a("<table class=\"jskui_table\">");
    txt.a("    <tr>");
    txt.a("        <td class=\"jskui_left\" style=\"padding:10px\">");
    // The current zenterel_session value is shown below the table, with line breaks converted for
    // HTML.
    txt.a(CoreUtils.toHtmlBr(ZenteRelSecurity.getZenterelSessionMessage("[zenterel_session]="+ro.getSession("zenterel_session"))));
    txt.a("        </td>");
    txt.a("    </tr>");
    txt.a("</table>");

    txt.a("    </div>");
    txt.a("</div>");

    txt.a("</form>");
    txt.a("</body>");
    txt.a("</html>");
    toPrint(txt);
  }



  /**
   * ask: /jstarkconsole/are/are_cookie.do
   */
  @Link("/jstarkconsole/are/are_cookie.do")
  public void doAreCookie() throws Exception {
    // Cookie tab: the same flow as the session tab, over the request's cookies. Reset calls
    // setCookieDelAll and a delete writes an empty value through setCookie, each then calling
    // toMove back here and returning. Otherwise the request cookies are listed sorted by name, and
    // JSESSIONID gets no delete button.
    if ( ro.isInsideRequest() && ro.isPost() && ro.equals("init_flag","yes") )
    {
      ro.setCookieDelAll();
      ro.set("init_flag", "");
      toMove(CoreUtils.getContext()+ "/jstarkconsole/are/are_cookie.do", null);
      return;
    }

    if ( ro.isInsideRequest() && ro.isPost() && !ro.nullString("del_key") )
    {
      ro.setCookie(ro.getString("del_key"), "");
      ro.set("del_key", "");
      toMove(CoreUtils.getContext()+ "/jstarkconsole/are/are_cookie.do", null);
      return;
    }

    DList list = new DList();

    if ( !ro.isPost() || !ro.equals("init_flag","yes") )
    {
      // getCookies returns null when the request carries no cookies, and the table is then empty.
      Cookie[] cookies = ro.getRequest().getCookies();
      if ( cookies != null )
      {
        int j = 0;
        // j ends equal to cookies.length.
        for ( int i=0; i<cookies.length; i++ )
        {
          j++;
        }

        String[] name = new String[j];
        String[] value = new String[j];

        String d_name = "";
        String d_value = "";

        for ( int i=0; i<cookies.length; i++ )
        {
          // The arrays are filled by position, so cookies that share a name, as with different
          // paths, each keep their own row.
          name[i] = cookies[i].getName();
          value[i] = cookies[i].getValue();
        }

        for ( int i=0; i<name.length-1; i++ )
        {
          for ( int ii=i+1; ii<name.length; ii++ )
          {
            if ( name[i] != null && name[ii] != null && name[i].compareTo(name[ii]) > 0 )
            {
              d_name=name[i];
              d_value=value[i];
              name[i]=name[ii];
              value[i]=value[ii];
              name[ii]=d_name;
              value[ii]=d_value;
            }
          }
        }

        for ( int i=0; i<name.length; i++ )
        {
          DData ddata = new DData();
          ddata.set("name", name[i]);
          ddata.set("value", value[i]);
          list.add(ddata);
        }
      }
    }

    Txt txt = new Txt();

    txt.a("<!DOCTYPE html>");
    txt.a("<html lang=\"ko\">");
    txt.a("<head>");

    txt.a(CommonUtils.getHeader(ro));

    txt.a("<script type=\"text/javascript\">");
    txt.a("    window.onload = function()");
    txt.a("    {");
    txt.a("        try{parent.jskfn_offloading();}catch(e){}");
    txt.a("        jskfn_resizable_table_init(\"jskid_resizable_table\",false);");
    txt.a("    };");
    txt.a("    window.onerror = function(msg,url,line)");
    txt.a("    {");
    txt.a("        try{jskfn_error(msg,url,line);}catch(e){}");
    txt.a("    };");
    txt.a("    function fn_init()");
    txt.a("    {");
    txt.a("        parent.jskfn_confirm(\"Are you sure you want to reset?\", fn_init_save);");
    txt.a("    };");
    txt.a("    function fn_init_save()");
    txt.a("    {");
    txt.a("        jskfn.getId(\"init_flag\").value=\"yes\";");
    txt.a("        document.jskform.action = jskfn_open_url(\"/jstarkconsole/are/are_cookie.do\");");
    txt.a("        jskfn_document(document.jskform);");
    txt.a("    };");
    txt.a("    var v_key;");
    txt.a("    function fn_delete_cookie(key)");
    txt.a("    {");
    txt.a("        v_key=key;");
    txt.a("        parent.jskfn_confirm(\"Are you sure you want to delete?\", fn_delete_cookie_save);");
    txt.a("    };");
    txt.a("    function fn_delete_cookie_save()");
    txt.a("    {");
    txt.a("        jskfn.getId(\"del_key\").value=v_key;");
    txt.a("        document.jskform.action = jskfn_open_url(\"/jstarkconsole/are/are_cookie.do\");");
    txt.a("        jskfn_document(document.jskform);");
    txt.a("    };");
    txt.a("    function fn_tab(j_tab)");
    txt.a("    {");
    txt.a("        if(j_tab==\"A\")");
    txt.a("        {");
    txt.a("            document.location = jskfn_open_url(\"/jstarkconsole/are/are_session.do\");");
    txt.a("        }");
    txt.a("        else if(j_tab==\"B\")");
    txt.a("        {");
    txt.a("            document.location = jskfn_open_url(\"/jstarkconsole/are/are_cookie.do\");");
    txt.a("        }");
    txt.a("    };");
    txt.a(getScript());
    txt.a("</script>");
    txt.a("</head>");
    txt.a("<body>");
    txt.a("<form name=\"jskform\" method=\"post\" action=\"\">");
    txt.a("<input name=\"jskid_submitblock\" id=\"jskid_submitblock\" style=\"display:none;\" />");
    txt.a("<input type=\"hidden\" name=\"init_flag\" id=\"init_flag\" />");
    txt.a("<input type=\"hidden\" name=\"del_key\" id=\"del_key\" />");

    txt.a("<div class=\"jskui_header\">");
    ro.set("j_cate", "G");
    txt.a(getCate());
    txt.a("</div>");

    txt.a("<div class=\"jskui_main\">");

    ro.set("j_tab", "B");
    DList tablist = new DList();
    tablist.add(new String[]{"Session", "A"});
    tablist.add(new String[]{"Cookie", "B"});
    txt.a(HtmlUtils.getTabList(ro, tablist, true, 130));

    txt.a("    <div class=\"jskui_button_bar\">");
    txt.a("    <button type=\"button\" onclick=\"fn_init(); return false;\">Reset</button>");
    txt.a("    </div>");

    txt.a("    <div class=\"jskui_group\">");
    txt.a("    <div class=\"jskui_resizable_table\">");
    txt.a("    <table class=\"jskui_table jskui_nostripe_x\" id=\"jskid_resizable_table\">");
    txt.a("    <tr>");
    txt.a("    <th width=\"5%\">No.</th>");
    txt.a("    <th width=\"30%\">Name</th>");
    txt.a("    <th width=\"60%\">Value</th>");
    txt.a("    <th width=\"5%\">Del</th>");
    txt.a("    </tr>");

    while ( list.next() )
    {
      txt.a("    <tr>");
      txt.a("       <td>"+list.i+"</td>");
      txt.a("       <td class=\"jskui_left\">"+escapeAreText(list.getString("name"))+"</td>");
      txt.a("       <td class=\"jskui_left\" style=\"word-wrap:break-word;word-break:break-all;\">"+escapeAreText(list.getString("value"))+"</td>");
      // JSESSIONID is never offered for deletion.
      if ( list.equals("name", "JSESSIONID") )
      {
        txt.a("       <td>&nbsp;</td>");
      }
      else
      {
        txt.a("       <td><button type=\"button\" class=\"jskui_button_small\" onclick=\"fn_delete_cookie('"+escapeAreScript(list.getString("name"))+"'); return false;\">delete</button></td>");
      }
      txt.a("    </tr>");
    }
    txt.a("    </table>");
    txt.a("    </div>");

    txt.a("    </div>");
    txt.a("</div>");

    txt.a("</form>");
    txt.a("</body>");
    txt.a("</html>");
    toPrint(txt);
  }

  /**
   * Escapes text for output inside HTML markup; null prints as "null".
   */
  private static String escapeAreText(String text)
  {
    // The ampersand is replaced first, so the added entities are not escaped again. Example:
    // <b>'x' becomes &lt;b&gt;&#39;x&#39;.
    return String.valueOf(text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
        .replace("\"", "&quot;").replace("'", "&#39;");
  }

  /**
   * Escapes text for a single-quoted JavaScript string inside an HTML attribute.
   */
  private static String escapeAreScript(String text)
  {
    // Backslashes are doubled before quotes are escaped, so the added backslashes are not doubled
    // again. The HTML pass runs last because the browser decodes the attribute before the script
    // runs. For example, a'b becomes a\'b and then a\&#39;b, and the handler receives the
    // JavaScript string literal 'a\'b'.
    return escapeAreText(String.valueOf(text).replace("\\", "\\\\").replace("'", "\\'"));
  }

	@Link("/jstarkconsole/are/are_fileupload_storage.do")
	public void doAreFileuploadStorage() throws Exception
	{
		// FILEUPLOAD properties 에 처리를 함..

		JConfigEx.getInstance("fileupload");
		// Storage tab: takes every fileupload property key containing .upload_dir, sorts the keys,
		// measures each directory and shows its size next to the configured storage_size and
		// max_size, with the grand total above. Example: UPLOAD.photo.upload_dir gives the name
		// photo and reads UPLOAD.photo.storage_size and UPLOAD.photo.max_size.
		PropertiesBean pomap = JConfigEx.properties_map.get("fileupload");

		ConcurrentHashMap<String,String> list = pomap.pmap;

		String[] name;
		String[] value;

		int rt = 0;
		String k;

		Set<String> set2 = list.keySet();
		Iterator<String> keys2 = set2.iterator();
		// The map is walked once to count the matching keys and once to fill the arrays.
		if(keys2!=null)
		{
			while(keys2.hasNext())
			{
				k = keys2.next();
				if(k.indexOf(".upload_dir")>-1)
					rt++;
			}
		}

		name = new String[rt];
		value = new String[rt];

		String d_name = "";
		String d_value = "";

		Set<String> set = list.keySet();
		Iterator<String> keys = set.iterator();
		int k2=0;
		if(keys!=null)
		{
			while(keys.hasNext())
			{
				k = keys.next();

				if(k.indexOf(".upload_dir")>-1)
				{
					name[k2]=k;
					value[k2]=list.get( name[k2] );
					k2++;
				}
			}
		}

		// Exchange sort by key that moves each path with its key.
		for(int i=0; i<name.length-1;i++)
		{
			for(int ii=i+1; ii<name.length;ii++)
			{
				if( name[i].compareTo(name[ii])>0 )
				{
					d_name=name[i];
					d_value=value[i];
					name[i]=name[ii];
					value[i]=value[ii];
					name[ii]=d_name;
					value[ii]=d_value;
				}
			}
		}

		long storage_size = 0;
		DList dlist = new DList();

		for(int i=0;i<name.length;i++)
		{
			DData ddata2 = new DData();
			ddata2.set("name", name[i]);
			ddata2.set("value", value[i]);

			// Each size is added to storage_size, so the total shown above is the sum of the rows.
			// Example: directories of 10, 20 and 5 MB give 35 MB.
			long dir_size = CoreUtils.getDirSize( CoreUtils.toConvertPath(value[i]) );
			storage_size+=dir_size;

			ddata2.set("size", FileInfoUtils.convertFileSize(dir_size));

			dlist.add(ddata2);
		}

		// The same fileupload configuration, used here for the per-entry size settings.
		JConfigEx confex = JConfigEx.getInstance("fileupload");

		Txt txt = new Txt();

		txt.a("<!DOCTYPE html>");
		txt.a("<html lang=\"ko\">");
			txt.a("<head>");
			txt.a( CommonUtils.getHeader(ro) );
			txt.a("<script type=\"text/javascript\">");

			txt.a("    window.onload = function()");
			txt.a("    {");
			txt.a("        try{parent.jskfn_offloading();}catch(e){}");
			txt.a("        jskfn_resizable_table_init(\"jskid_resizable_table\",false);");
			txt.a("    };");

			txt.a("    window.onerror = function(msg,url,line)");
			txt.a("    {");
			txt.a("        try{jskfn_error(msg,url,line);}catch(e){}");
			txt.a("    };");

			txt.a("    function fn_tab(j_tab)");
			txt.a("    {");
			txt.a("        if(j_tab==\"A\")");
			txt.a("        {");
			txt.a("            document.location = jskfn_open_url(\"/jstarkconsole/are/are_fileupload_storage.do\");");
			txt.a("        }");
			txt.a("        else if(j_tab==\"B\")");
			txt.a("        {");
			txt.a("            document.location = jskfn_open_url(\"/jstarkconsole/are/are_fileupload_status.do\");");
			txt.a("        }");
			txt.a("    };");

			txt.a( getScript() );

			txt.a("</script>");
			txt.a("</head>");

			txt.a("<body>");
			txt.a("<form name=\"jskform\" method=\"post\" action=\"\">");

			txt.a("<input name=\"jskid_submitblock\" id=\"jskid_submitblock\" style=\"display:none;\" />");
			txt.a("<input type=\"hidden\" name=\"init_flag\" id=\"init_flag\" />");

			txt.a("<div class=\"jskui_header\">");
			ro.set("j_cate","D");
			txt.a( getCate() );
			txt.a("</div>");
			txt.a("<div class=\"jskui_main\">");
			ro.set("j_tab","A");

			DList tablist = new DList();
			tablist.add(new String[]{"Storage","A"} );
			tablist.add(new String[]{"Status","B"} );

			txt.a( HtmlUtils.getTabList(ro, tablist, true, 130) );

			txt.a("    <div class=\"jskui_group jskui_right\">");
			txt.a( "FileUpload Storage Total Size : " + FileInfoUtils.convertFileSize(storage_size));
			txt.a("    </div>");

			txt.a("    <div class=\"jskui_group\">");
			txt.a("    <div class=\"jskui_resizable_table\">");
			txt.a("    <table class=\"jskui_table jskui_nostripe_x\" id=\"jskid_resizable_table\">");
			txt.a("    <tr>");
			txt.a("    <th width=\"60\">No.</th>");
			txt.a("    <th>Name</th>");
			txt.a("    <th>Value</th>");
			txt.a("    <th>Storage</th>");
			txt.a("    <th>Max</th>");
			txt.a("    <th width=\"120\">Size</th>");
			txt.a("    </tr>");

			while( dlist.next() )
			{
				String key = dlist.getString("name");
				// Strips the UPLOAD. prefix and the .upload_dir suffix to get the entry name used
				// in the settings keys.
				key = key.replace("UPLOAD.","");
				key = key.replace(".upload_dir","");

				long s_size = confex.getLong("fileupload", "UPLOAD." + key + ".storage_size");

				String str_size = FileInfoUtils.convertFileSize(s_size);

				long m_size = confex.getLong("fileupload", "UPLOAD." + key + ".max_size");
				String max_size = FileInfoUtils.convertFileSize(m_size);

				txt.a("    <tr>");
				txt.a("       <td>" + dlist.i + "</td>");
				txt.a("       <td class=\"jskui_left\">" + key + "</td>");
				txt.a("       <td class=\"jskui_left\">" + CoreUtils.toConvertPath(dlist.getString("value")) + "</td>");
				txt.a("       <td class=\"jskui_right\">" + str_size + "</td>");
				txt.a("       <td class=\"jskui_right\">" + max_size + "</td>");
				txt.a("       <td class=\"jskui_right\">" + dlist.getString("size") + "</td>");
				txt.a("    </tr>");
			}

			txt.a("    </table>");
			txt.a("    </div>");
			txt.a("    </div>");

			txt.a("</div>");

			txt.a("</form>");
			txt.a("</body>");

		txt.a("</html>");

		toPrint(txt);
	}

	@Link("/jstarkconsole/are/are_fileupload_status.do")
	public void doAreFileuploadStatus() throws Exception
	{
		// Status tab: one row per transfer in FileInfoUtils.file_io_table. Each row shows the
		// transfer's id, path, file name, direction, a two-cell bar sized percent and 100 -
		// percent, byte counts, rate, and elapsed and estimated time. Example: if getPercent gives
		// 25, the bar cells are 25% and 75% wide.
		ConcurrentHashMap<String,FileInfoBean> list = FileInfoUtils.file_io_table;

		Set<String> set = list.keySet();
		Iterator<String> keys = set.iterator();
		FileInfoBean ufclass;
		String name;

		DList dlist = new DList();

		if(keys!=null)
		{
			StringBuilder msg = new StringBuilder();

			while(keys.hasNext())
			{
				name = keys.next();
				ufclass = list.get(name);
				// the transfer may have ended since its key was read
				if(ufclass==null) continue;

				// capacity is at least the length, and delete clamps its end to the length, so
				// this empties the builder for the next row.
				msg.delete(0, msg.capacity() );

				String current = FileInfoUtils.convertFileSize(ufclass.current);
				String total = FileInfoUtils.convertFileSize(ufclass.total);

				int percent = FileInfoUtils.getPercent(ufclass.total, ufclass.current);
				String rate = FileInfoUtils.getRate(ufclass.starttime, ufclass.current);

				String time1 = FileInfoUtils.getTimeElapsed(ufclass.starttime);
				String time2 = FileInfoUtils.getTimeEstimated(ufclass.total, ufclass.starttime, ufclass.current);

				String bar_color;
				String ing_nm;

				// action type 0 is an upload, anything else a download
				if(ufclass.actiontype==0)
				{
					bar_color = "#B0E000";
					ing_nm = "Uploading...";
				}
				else
				{
					bar_color = "#63A0F3";
					ing_nm = "Downloading...";
				}

				// The file name is escaped, and head is then written to the page as built.
				String head = "<br />File : " + escapeHtml(ufclass.filename) + " " + ing_nm + "<br />";
				msg.append("<table height='20px' width='400px' bgcolor='#eeeeee' "
	                      +"style='border:1px solid #cccccc;padding:0px'>"
	                      +"<tr>"
	                        +"<td bgcolor='"+bar_color+"' width='"+ percent +"%' "
	                             +"style='padding:0px;border:0px'>"
	                        +"</td>"
	                        +"<td width='"+ (100 - percent) +"%' "
	                            +"style='padding:0px;border:0px'>"
	                        +"</td>"
	                      +"</tr>"
	                    +"</table></center>");
				// The direction decides only the wording and the bar colour; the figures are the
				// same either way.
				if(ufclass.actiontype==0)
	                msg.append("Upload : " + current + " from " + total + ". (" + percent + "%) (Speed : " + rate + ")<br />");
				else
					msg.append("Download : " + current + " from " + total + ". (" + percent + "%) (Speed : " + rate + ")<br />");

				msg.append("Time : " + time1 + " from " + time2 + "<br />&nbsp;");

				DData ddata = new DData();
				ddata.set("name", ufclass.fileid);
				ddata.set("filepath", ufclass.filepath);
				ddata.set("head", head);
				ddata.set("msg",msg.toString());
				dlist.add(ddata);
			}
		}

		Txt txt = new Txt();

		txt.a("<!DOCTYPE html>");
		txt.a("<html lang=\"ko\">");
			txt.a("<head>");
			txt.a( CommonUtils.getHeader(ro) );
			txt.a("<script type=\"text/javascript\">");

			txt.a("    window.onload = function()");
			txt.a("    {");
			txt.a("        try{parent.jskfn_offloading();}catch(e){}");
			txt.a("        jskfn_resizable_table_init(\"jskid_resizable_table\",false);");
			txt.a("    };");

			txt.a("    window.onerror = function(msg,url,line)");
			txt.a("    {");
			txt.a("        try{jskfn_error(msg,url,line);}catch(e){}");
			txt.a("    };");

			txt.a("    function fn_tab(j_tab)");
			txt.a("    {");
			txt.a("        if(j_tab==\"A\")");
			txt.a("        {");
			txt.a("            document.location = jskfn_open_url(\"/jstarkconsole/are/are_fileupload_storage.do\");");
			txt.a("        }");
			txt.a("        else if(j_tab==\"B\")");
			txt.a("        {");
			txt.a("            document.location = jskfn_open_url(\"/jstarkconsole/are/are_fileupload_status.do\");");
			txt.a("        }");
			txt.a("    };");

			txt.a( getScript() );

			txt.a("</script>");
			txt.a("</head>");

			txt.a("<body>");
			txt.a("<form name=\"jskform\" method=\"post\" action=\"\">");

			txt.a("<input name=\"jskid_submitblock\" id=\"jskid_submitblock\" style=\"display:none;\" />");
			txt.a("<input type=\"hidden\" name=\"init_flag\" id=\"init_flag\" />");

			txt.a("<div class=\"jskui_header\">");
			ro.set("j_cate","D");
			txt.a( getCate() );
			txt.a("</div>");
			txt.a("<div class=\"jskui_main\">");
			ro.set("j_tab","B");

			DList tablist = new DList();
			tablist.add(new String[]{"Storage","A"} );
			tablist.add(new String[]{"Status","B"} );

			txt.a( HtmlUtils.getTabList(ro, tablist, true, 130) );

			txt.a("    <div class=\"jskui_group\">");
			txt.a("    <div class=\"jskui_resizable_table\">");
			txt.a("    <table class=\"jskui_table jskui_nostripe_x\" id=\"jskid_resizable_table\">");
			txt.a("    <tr>");
			txt.a("    <th width=\"60\">No.</th>");
			txt.a("    <th>Name</th>");
			txt.a("    <th width=\"450\">Value</th>");
			txt.a("    </tr>");

			while( dlist.next() )
			{
				txt.a("    <tr>");
				txt.a("       <td>" + dlist.i + "</td>");
				// The Session ID label shows the entry's fileid.
				txt.a("       <td class=\"jskui_left\">Session ID : " + escapeHtml(dlist.getString("name"))+ "<br />Path : " + escapeHtml(dlist.getString("filepath")) + "</td>");
				// msg passes through CoreUtils.reHtml at output, while head does not.
				txt.a("       <td class=\"jskui_left\">" + dlist.getString("head") + CoreUtils.reHtml(dlist.getString("msg")) + "</td>");
				txt.a("    </tr>");
			}

			txt.a("    </table>");
			txt.a("    </div>");
			txt.a("    </div>");

			txt.a("</div>");

			txt.a("</form>");
			txt.a("</body>");

		txt.a("</html>");

		toPrint(txt);
	}

	@Link("/jstarkconsole/are/are_data_cache.do")
	public void doAreDataCache() throws Exception
	{
		// Data Cache tab: an internal POST with del_key removes that entry through JCache.remove.
		// Every row of JCache.getTable is then listed sorted by key with id, last time, count,
		// stored kind and a Delete button that posts the key back here.
		if( ro.isInsideRequest()==true && ro.isPost()==true )
		{
			if(! ro.nullString("del_key") )
			{
				// 캐시 삭제함..
				JCache.remove( ro.getString("del_key") );
			}
		}

		DList list = JCache.getTable();
		
		// Rows are ordered by key, while the Cache ID column shows id.
		list.setSort("key", "asc");
		
		Txt txt = new Txt();

		txt.a("<!DOCTYPE html>");
		txt.a("<html lang=\"ko\">");
			txt.a("<head>");
			txt.a( CommonUtils.getHeader(ro) );
			txt.a("<script type=\"text/javascript\">");

			txt.a("    window.onload = function()");
			txt.a("    {");
			txt.a("        try{parent.jskfn_offloading();}catch(e){}");
			txt.a("        jskfn_resizable_table_init(\"jskid_resizable_table\",false);");
			txt.a("    };");

			txt.a("    window.onerror = function(msg,url,line)");
			txt.a("    {");
			txt.a("        try{jskfn_error(msg,url,line);}catch(e){}");
			txt.a("    };");
			
			txt.a("    var v_key;");

			txt.a("    function fn_delete_cache(key)");
			txt.a("    {");
			txt.a("        v_key=key;");
			txt.a("        parent.jskfn_confirm(\"Are you sure you want to delete?\", fn_delete_cache_save);");
			txt.a("    };");
			txt.a("    function fn_delete_cache_save()");
			txt.a("    {");
			txt.a("        jskfn.getId(\"del_key\").value=v_key;");
			txt.a("        document.jskform.action = jskfn_open_url(\"/jstarkconsole/are/are_data_cache.do\");");
			txt.a("        jskfn_document(document.jskform);");
			txt.a("    };");

			txt.a("    function fn_tab(j_tab)");
			txt.a("    {");
			txt.a("        if(j_tab==\"A\")");
			txt.a("        {");
			txt.a("            document.location = jskfn_open_url(\"/jstarkconsole/are/are_data_cache.do\");");
			txt.a("        }");
			txt.a("        else if(j_tab==\"B\")");
			txt.a("        {");
			txt.a("            document.location = jskfn_open_url(\"/jstarkconsole/are/are_query_cache.do\");");
			txt.a("        }");
			txt.a("        else if(j_tab==\"C\")");
			txt.a("        {");
			txt.a("            document.location = jskfn_open_url(\"/jstarkconsole/are/are_revision_cache.do\");");
			txt.a("        }");
			txt.a("    };");

			txt.a( getScript() );

			txt.a("</script>");
			txt.a("</head>");

			txt.a("<body>");
			txt.a("<form name=\"jskform\" method=\"post\" action=\"\">");

			txt.a("<input name=\"jskid_submitblock\" id=\"jskid_submitblock\" style=\"display:none;\" />");
			txt.a("<input type=\"hidden\" name=\"del_key\" id=\"del_key\" />");

			txt.a("<div class=\"jskui_header\">");
			ro.set("j_cate","E");
			txt.a( getCate() );
			txt.a("</div>");
			txt.a("<div class=\"jskui_main\">");
			ro.set("j_tab","A");

			DList tablist = new DList();
			tablist.add(new String[]{"Data Cache","A"} );
			tablist.add(new String[]{"Query Cache","B"} );
			tablist.add(new String[]{"Revision Cache","C"} );

			txt.a( HtmlUtils.getTabList(ro, tablist, true, 130) );

			txt.a("    <div class=\"jskui_group\">");
			txt.a("    <div class=\"jskui_resizable_table\">");
			txt.a("    <table class=\"jskui_table jskui_nostripe_x\" id=\"jskid_resizable_table\">");
			txt.a("    <tr>");
			txt.a("    <th width=\"50\">No.</th>");
			txt.a("    <th>Cache ID</th>");
			txt.a("    <th width=\"150\">Last Time</th>");
			txt.a("    <th width=\"50\">Cnt</th>");
			txt.a("    <th width=\"80\">Type</th>");
			txt.a("    <th width=\"50\">Del</th>");
			txt.a("    </tr>");

			while( list.next() )
			{
				txt.a("    <tr>");
				txt.a("       <td>" + list.i + "</td>");
				txt.a("       <td class=\"jskui_left\">" + list.getString("id") + "</td>");
				txt.a("       <td>" + DateUtils.getTime("", list.getLong("time")) + "</td>");
				txt.a("       <td>" + list.getString("cnt") + "</td>");
				// The Type cell shows DData, DList, both joined, or nothing, depending on the two
				// flags.
				txt.a("       <td>"+ (list.getBoolean("data")?"DData":"")+(list.getBoolean("list")?"DList":"") + "</td>");
				txt.a("       <td><button type=\"button\" class=\"jskui_button_small\" onclick=\"fn_delete_cache('"+list.getString("key")+"'); return false;\">Delete</button></td>");
				txt.a("    </tr>");
			}

			txt.a("    </table>");
			txt.a("    </div>");
			txt.a("    </div>");

			txt.a("</div>");

			txt.a("</form>");
			txt.a("</body>");

		txt.a("</html>");

		toPrint(txt);
	}

    private static String escapeJsString(String s)
    {
        // Escapes for a JavaScript string literal. Backslash goes first so added escapes are not
        // doubled, then quotes, carriage return and line feed, and < as the hex escape x3C so no
        // tag can start. Null becomes the text null. The caller adds HTML escaping where the
        // result sits in an attribute.
        return String.valueOf(s).replace("\\","\\\\").replace("'","\\'").replace("\"","\\\"").replace("\r","\\r").replace("\n","\\n").replace("<","\\x3C");
    }
    @Link("/jstarkconsole/are/are_query_cache.do")
    public void doAreQueryCache()
    throws Exception
    {
        // Query Cache tab: an internal POST with del_key removes one XQuery entry. XQuery.getTable
        // is then converted to a DList, sorted by key and listed with XML id, name, query text in
        // a textarea, count and Delete. The catch rethrows unchanged and the finally block is
        // empty, so exceptions leave just as they would without the try.
        try
        {
            if(ro.isInsideRequest() && ro.isPost()&& !ro.nullString("del_key"))
            {
                XQuery.remove(ro.getString("del_key"));
            }

            ArrayList alist = XQuery.getTable();
            DList list = CoreUtils.toDList(alist);

            // key sets the order and is the Delete argument, but it is not shown as a column.
            list.setSort("key","asc");

            Txt txt = new Txt();

            txt.a("<!DOCTYPE html>");
            txt.a("<html lang=\"ko\">");
            txt.a("<head>");
            txt.a(CommonUtils.getHeader(ro));

            txt.a("<script type=\"text/javascript\">");
            txt.a("    window.onload = function()");
            txt.a("    {");
            txt.a("        try{parent.jskfn_offloading();}catch(e){}");
            txt.a("        jskfn_resizable_table_init(\"jskid_resizable_table\",false);");
            txt.a("    };");
            txt.a("    window.onerror = function(msg,url,line)");
            txt.a("    {");
            txt.a("        try{jskfn_error(msg,url,line);}catch(e){}");
            txt.a("    };");
            txt.a("    var v_key;");
            txt.a("    function fn_delete_cache(key)");
            txt.a("    {");
            txt.a("        v_key=key;");
            txt.a("        parent.jskfn_confirm(\"Are you sure you want to delete?\",fn_delete_cache_save);");
            txt.a("    };");
            txt.a("    function fn_delete_cache_save()");
            txt.a("    {");
            // The key travels in the hidden del_key field and is posted back to this same URL,
            // where the del_key check at the top of this method picks it up.
            txt.a("        jskfn.getId(\"del_key\").value=v_key;");
            txt.a("        document.jskform.action = jskfn_open_url(\"/jstarkconsole/are/are_query_cache.do\");");
            txt.a("        jskfn_document(document.jskform);");
            txt.a("    };");
            txt.a("    function fn_tab(j_tab)");
            txt.a("    {");
            txt.a("        if(j_tab==\"A\")");
            txt.a("        {");
            txt.a("            document.location = jskfn_open_url(\"/jstarkconsole/are/are_data_cache.do\");");
            txt.a("        }");
            txt.a("        else if(j_tab==\"B\")");
            txt.a("        {");
            txt.a("            document.location = jskfn_open_url(\"/jstarkconsole/are/are_query_cache.do\");");
            txt.a("        }");
            txt.a("        else if(j_tab==\"C\")");
            txt.a("        {");
            txt.a("            document.location = jskfn_open_url(\"/jstarkconsole/are/are_revision_cache.do\");");
            txt.a("        }");
            txt.a("    };");
            txt.a(getScript());
            txt.a("</script>");

            txt.a("</head>");
            txt.a("<body>");

            txt.a("<form name=\"jskform\" method=\"post\" action=\"\">");
            txt.a("<input name=\"jskid_submitblock\" id=\"jskid_submitblock\" style=\"display:none;\" />");
            txt.a("<input type=\"hidden\" name=\"del_key\" id=\"del_key\" />");

            txt.a("<div class=\"jskui_header\">");

            ro.set("j_cate","E");

            txt.a(getCate());

            txt.a("</div>");

            txt.a("<div class=\"jskui_main\">");

            ro.set("j_tab","B");

            DList tablist = new DList();
            tablist.add(new String[]{"Data Cache", "A"});
            tablist.add(new String[]{"Query Cache", "B"});
            tablist.add(new String[]{"Revision Cache", "C"});

            txt.a(HtmlUtils.getTabList(ro,tablist,true,130));

            txt.a("    <div class=\"jskui_group\">");
            txt.a("    <div class=\"jskui_resizable_table\">");
            txt.a("    <table class=\"jskui_table jskui_nostripe_x\" id=\"jskid_resizable_table\">");
            txt.a("    <tr>");
            txt.a("    <th width=\"50\">No.</th>");
            txt.a("    <th width=\"300\">Xml ID</th>");
            txt.a("    <th width=\"100\">Name</th>");
            txt.a("    <th>Query</th>");
            txt.a("    <th width=\"50\">Cnt</th>");
            txt.a("    <th width=\"50\">Del</th>");
            txt.a("    </tr>");

            while(list.next())
            {
                txt.a("    <tr>");
                txt.a("       <td>"+list.i+"</td>");
                txt.a("       <td class=\"jskui_left\">"+escapeHtml(list.getString("xml_file"))+"."+escapeHtml(list.getString("id"))+"</td>");
                txt.a("       <td>"+escapeHtml(list.getString("name"))+"</td>");
                // The query text is escaped, so it stays inside the textarea.
                txt.a("       <td><textarea style=\"width:100%;height:100px;border:0\">"+escapeHtml(list.getString("query"))+"</textarea></td>");
                txt.a("       <td>"+escapeHtml(list.getString("cnt"))+"</td>");
                // The key is JavaScript-escaped first and HTML-escaped second, because the browser
                // decodes the onclick attribute before running it as script. Example: a'b becomes
                // a\'b and then a\&#39;b. The attribute decodes back to a\'b, which the script
                // reads as a'b.
                txt.a("       <td><button type=\"button\" class=\"jskui_button_small\" onclick=\"fn_delete_cache('"+escapeHtml(escapeJsString(list.getString("key")))+"'); return false;\">Delete</button></td>");

                txt.a("    </tr>");
            }

            txt.a("    </table>");
            txt.a("    </div>");
            txt.a("    </div>");

            txt.a("</div>");

            txt.a("</form>");

            txt.a("</body>");
            txt.a("</html>");

            toPrint(txt);
        }
        catch(Exception e)
        {
            throw e;
        }
        finally{}
    }

    @Link("/jstarkconsole/are/are_revision_cache.do")
    public void doAreRevisionCache()
    throws Exception
    {
        // Revision Cache tab: an internal POST with revision=true calls
        // ApplicationMaster.setRevision, and the page then shows CoreUtils.getRevision.
        // fn_revision puts revision=true in the form's action URL and posts the form there.
        try
        {
            if(ro.isInsideRequest() && ro.isPost() && ro.getBoolean("revision"))
            {
                ApplicationMaster.setRevision();
            }

            Txt txt = new Txt();

            txt.a("<!DOCTYPE html>");
            txt.a("<html lang=\"ko\">");
            txt.a("<head>");
            txt.a(CommonUtils.getHeader(ro));

            txt.a("<script type=\"text/javascript\">");
            txt.a("    window.onload = function()");
            txt.a("    {");
            txt.a("        try{parent.jskfn_offloading();}catch(e){}");
            txt.a("    };");
            txt.a("    window.onerror = function(msg,url,line)");
            txt.a("    {");
            txt.a("        try{jskfn_error(msg,url,line);}catch(e){}");
            txt.a("    };");
            txt.a("    function fn_revision()");
            txt.a("    {");
            txt.a("        document.jskform.action = jskfn_open_url(\"/jstarkconsole/are/are_revision_cache.do?revision=true\");");
            txt.a("        jskfn_document(document.jskform);");
            txt.a("    };");
            txt.a("    function fn_tab(j_tab)");
            txt.a("    {");
            txt.a("        if(j_tab==\"A\")");
            txt.a("        {");
            txt.a("            document.location = jskfn_open_url(\"/jstarkconsole/are/are_data_cache.do\");");
            txt.a("        }");
            txt.a("        else if(j_tab==\"B\")");
            txt.a("        {");
            txt.a("            document.location = jskfn_open_url(\"/jstarkconsole/are/are_query_cache.do\");");
            txt.a("        }");
            txt.a("        else if(j_tab==\"C\")");
            txt.a("        {");
            txt.a("            document.location = jskfn_open_url(\"/jstarkconsole/are/are_revision_cache.do\");");
            txt.a("        }");
            txt.a("    };");
            txt.a(getScript());
            txt.a("</script>");

            txt.a("</head>");
            txt.a("<body>");

            txt.a("<form name=\"jskform\" method=\"post\" action=\"\">");
            txt.a("<input name=\"jskid_submitblock\" id=\"jskid_submitblock\" style=\"display:none;\" />");

            txt.a("<div class=\"jskui_header\">");

            ro.set("j_cate","E");

            txt.a(getCate());
            txt.a("</div>");

            txt.a("<div class=\"jskui_main\">");

            ro.set("j_tab","C");

            DList tablist = new DList();
            tablist.add(new String[]{"Data Cache", "A"});
            tablist.add(new String[]{"Query Cache", "B"});
            tablist.add(new String[]{"Revision Cache", "C"});

            txt.a(HtmlUtils.getTabList(ro,tablist,true,130));

            txt.a("    <div class=\"jskui_button_bar\">");
            txt.a("    <button type=\"button\" onclick=\"fn_revision(); return false;\">Revision</button>");
            txt.a("    </div>");
            txt.a("    <div class=\"jskui_group\">");
            txt.a("    <table class=\"jskui_table\">");
            txt.a("    <tr>");
            txt.a("    <th width=\"150\">Vision</th>");
            // The value is read after any setRevision above, so a Revision click shows the new
            // value in its own response.
            txt.a("    <td class=\"jskui_left\">"+CoreUtils.getRevision()+"</td>");
            txt.a("    </tr>");
            txt.a("    </table>");
            txt.a("    </div>");
            txt.a("    </div>");

            txt.a("</div>");

            txt.a("</form>");

            txt.a("</body>");
            txt.a("</html>");

            toPrint(txt);
        }
        catch(Exception e)
        {
            throw e;
        }
        finally{}
    }

    @Link("/jstarkconsole/are/are_class.do")
    public void doAreClass()
    throws Exception
    {
        // Find Class tab: turns a dotted class name, javax.servlet.http.HttpServlet by default,
        // into a /a/b/C.class resource path, looks it up with this class's getResource, and shows
        // where it was found. For a class inside a jar, the URL's file part is cut at the !
        // separator, leaving the jar location.
        try
        {
            String class_name = ro.getString("class_name","javax.servlet.http.HttpServlet");
            // ori_class_name keeps the dotted input for the search field, because class_name is
            // overwritten below.
            ro.set("ori_class_name",class_name);
            URL classUrl = null;
            String jarFile = "";
            if(class_name != null)
            {
                // Example: java.lang.String becomes /java/lang/String.class; trimming happens
                // after the dots are replaced.
                class_name = class_name.replace('.','/').trim();
                class_name = "/"+class_name+".class";
                // The leading slash makes getResource search from the class loader's root instead
                // of this class's package.
                classUrl = getClass().getResource(class_name);

                if(classUrl == null) ro.set("classurl","N");
                else
                {
                    jarFile = classUrl.getFile();

                    // Example: file:/x/lib/a.jar!/p/C.class becomes file:/x/lib/a.jar; without a !
                    // the whole file path is kept.
                    int indexNo = jarFile.indexOf("!");

                    if(indexNo != -1) jarFile = jarFile.substring(0,indexNo);
                }
            }

            // class_name on ro now holds the resource path, which the Class column shows.
            ro.set("class_name",class_name);
            ro.set("jarFile",jarFile);

            Txt txt = new Txt();

            txt.a("<!DOCTYPE html>");
            txt.a("<html lang=\"ko\">");
            txt.a("<head>");
            txt.a(CommonUtils.getHeader(ro));

            txt.a("<script type=\"text/javascript\">");
            txt.a("    window.onload = function()");
            txt.a("    {");
            txt.a("        try{parent.jskfn_offloading();}catch(e){}");
            txt.a("    };");
            txt.a("    window.onerror = function(msg,url,line)");
            txt.a("    {");
            txt.a("        try{jskfn_error(msg,url,line);}catch(e){}");
            txt.a("    };");
            txt.a("    function fn_search() ");
            txt.a("    {");
            txt.a("        if(jskfn.getId(\"class_name\").value != '') ");
            txt.a("        {");
            txt.a("            document.jskform.action = jskfn_open_url(\"/jstarkconsole/are/are_class.do\");");
            txt.a("            jskfn_document(document.jskform);");
            txt.a("        }");
            txt.a("        else ");
            txt.a("        {");
            txt.a("            alert('Please enter the package full name.');");
            txt.a("            document.jskform.class_name.focus();");
            txt.a("        }");
            txt.a("    };");
            txt.a("    function fn_tab(j_tab)");
            txt.a("    {");
            txt.a("        if(j_tab==\"A\")");
            txt.a("        {");
            txt.a("            document.location = jskfn_open_url(\"/jstarkconsole/are/are_class.do\");");
            txt.a("        }");
            txt.a("        else if(j_tab==\"B\")");
            txt.a("        {");
            txt.a("            document.location = jskfn_open_url(\"/jstarkconsole/are/are_all_class.do\");");
            txt.a("        }");
            txt.a("    };");
            txt.a(getScript());
            txt.a("</script>");

            txt.a("</head>");
            txt.a("<body>");

            txt.a("<form name=\"jskform\" method=\"post\" action=\"\">");
            txt.a("<input name=\"jskid_submitblock\" id=\"jskid_submitblock\" style=\"display:none;\" />");

            txt.a("<div class=\"jskui_header\">");

            ro.set("j_cate","F");

            txt.a(getCate());

            txt.a("</div>");

            txt.a("<div class=\"jskui_main\">");

            ro.set("j_tab","A");

            DList tablist = new DList();
            tablist.add(new String[]{"Find Class", "A"});
            tablist.add(new String[]{"All Class", "B"});

            txt.a(HtmlUtils.getTabList(ro,tablist,true,130));

            txt.a("    <div class=\"jskui_button_bar\">");
            txt.a("    <button type=\"button\" onclick=\"fn_search(); return false;\">Search</button>");
            txt.a("    </div>");
            txt.a("    <div class=\"jskui_group\">");
            txt.a("    \u203b Example : javax.servlet.http.HttpServlet");
            txt.a("    <div class=\"jskui_br\"></div>");
            txt.a("    <table class=\"jskui_search jskui_nostripe_y\">");
            txt.a("    <tr>");
            txt.a("    <th width=\"100\">Class Name</th>");
            // request values are HTML-escaped before being echoed into the page
            String ori_class_name = String.valueOf(ro.getString("ori_class_name")).replace("&","&amp;").replace("\"","&quot;").replace("'","&#39;").replace("<","&lt;").replace(">","&gt;");
            txt.a("    <td><input name='class_name' id='class_name' value=\""+ori_class_name+"\" type='text' style=\"width:100%\" /></td>");
            txt.a("    </tr>");
            txt.a("    </table>");
            txt.a("    </div>");
            txt.a("    <div class=\"jskui_group\">");
            txt.a("    <table class=\"jskui_table jskui_nostripe_x\">");
            txt.a("    <tr>");
            txt.a("    <th width=\"100\" class=\"jskui_left\" rowspan=\"2\">Result</th>");
            txt.a("    <th>Class</th>");
            txt.a("    <th>Url</th>");
            txt.a("    </tr>");
            txt.a("    <tr>");
            txt.a("    <td class=\"jskui_left\" style=\"padding:10px;border-left-width:1px !important;\">");
            if(!ro.nullString("class_name")) txt.a(String.valueOf(ro.getString("class_name")).replace("&","&amp;").replace("<","&lt;").replace(">","&gt;"));
            txt.a("    </td>");
            txt.a("    <td class=\"jskui_left\" style=\"padding:10px\">");
            if(!ro.nullString("class_name"))
            {
                 // When nothing was found the cell shows No data found; otherwise it shows the jar
                 // location or file path.
                 if(ro.equals("classurl","N")) txt.a("No data found.");
                 else txt.a(ro.getString("jarFile"));
            }
            txt.a("    </td>");
            txt.a("    </tr>");
            txt.a("    </table>");
            txt.a("    </div>");

            txt.a("</div>");

            txt.a("</form>");

            txt.a("</body>");
            txt.a("</html>");

            toPrint(txt);
        }
        catch(Exception e)
        {
            throw e;
        }
        finally{}
    }

    @Link("/jstarkconsole/are/are_all_class.do")
    public void doAreAllClass()
    throws Exception
    {
        // All Class tab: lists every class ClassesUtils.getAllClasses returns, sorted by name,
        // with its URL. If that call or the sort throws, list becomes null and the page shows the
        // not-supported text.
        try
        {
            DList list = null;

            try
            {
                list = ClassesUtils.getAllClasses();
                list.setSort("name","asc");
            }
            catch(Exception e)
            {
                list = null;
            }

            Txt txt = new Txt();

            txt.a("<!DOCTYPE html>");
            txt.a("<html lang=\"ko\">");
            txt.a("<head>");
            txt.a(CommonUtils.getHeader(ro));

            txt.a("<script type=\"text/javascript\">");
            txt.a("    window.onload = function()");
            txt.a("    {");
            txt.a("        try{parent.jskfn_offloading();}catch(e){}");
            txt.a("        jskfn_resizable_table_init(\"jskid_resizable_table\",false);");
            txt.a("    };");
            txt.a("    window.onerror = function(msg,url,line)");
            txt.a("    {");
            txt.a("        try{jskfn_error(msg,url,line);}catch(e){}");
            txt.a("    };");
            txt.a("    function fn_tab(j_tab)");
            txt.a("    {");
            txt.a("        if(j_tab==\"A\")");
            txt.a("        {");
            txt.a("            document.location = jskfn_open_url(\"/jstarkconsole/are/are_class.do\");");
            txt.a("        }");
            txt.a("        else if(j_tab==\"B\")");
            txt.a("        {");
            txt.a("            document.location = jskfn_open_url(\"/jstarkconsole/are/are_all_class.do\");");
            txt.a("        }");
            txt.a("    };");
            txt.a(getScript());
            txt.a("</script>");

            txt.a("</head>");
            txt.a("<body>");

            txt.a("<form name=\"jskform\" method=\"post\" action=\"\">");
            txt.a("<input name=\"jskid_submitblock\" id=\"jskid_submitblock\" style=\"display:none;\" />");

            txt.a("<div class=\"jskui_header\">");

            ro.set("j_cate","F");

            txt.a(getCate());

            txt.a("</div>");

            txt.a("<div class=\"jskui_main\">");

            ro.set("j_tab","B");

            DList tablist = new DList();
            tablist.add(new String[]{"Find Class", "A"});
            tablist.add(new String[]{"All Class", "B"});

            txt.a(HtmlUtils.getTabList(ro,tablist,true,130));

            if(list != null)
            {
                txt.a("    <div class=\"jskui_group jskui_right\">");
                // The list is built on each request, so the load date shown is simply the current
                // time.
                txt.a("Last Data Load Date : "+DateUtils.getTime());
                txt.a("    </div>");
                txt.a("    <div class=\"jskui_group\">");
                txt.a("    <div class=\"jskui_resizable_table\">");
                txt.a("    <table class=\"jskui_table jskui_nostripe_x\" id=\"jskid_resizable_table\">");
                txt.a("    <tr>");
                txt.a("    <th width=\"5%\">No.</th>");
                txt.a("    <th width=\"35%\">Class</th>");
                txt.a("    <th width=\"60%\">Url</th>");

                txt.a("    </tr>");

                while(list.next())
                {
                    txt.a("        <tr>");
                    txt.a("           <td>"+list.i+"</td>");
                    txt.a("           <td class=\"jskui_left\">"+list.getString("name")+"</td>");
                    txt.a("           <td class=\"jskui_left\">"+list.getString("url")+"</td>");
                    txt.a("        </tr>");
                }

                txt.a("    </table>");
                txt.a("    </div>");
                txt.a("    </div>");
            }
            else
            {
                txt.a("    <div class=\"jskui_group\">");
                txt.a("sorry, this function is not supported.");
                txt.a("    </div>");
            }

            txt.a("</div>");

            txt.a("</form>");

            txt.a("</body>");
            txt.a("</html>");

            toPrint(txt);
        }
        catch(Exception e)
        {
            throw e;
        }
        finally{}
    }
}
