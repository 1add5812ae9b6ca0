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

/**
 * Console page for threads in the caller's thread group: a list view with one row per thread, and
 * a stack trace popup.
 */
@Control(40)
public class AreAction extends SystemChannel
{
    public Boolean StartMethod() throws Exception
    {
        return true;
    }

    public void FinishMethod() throws Exception
    {
    }

    /**
     * The index route shows the same page as are_thread.do.
     */
    @Link("/jstarkconsole/are/index.do")
    public void doIndex() throws Exception
    {
        this.doAreThread();
    }

    private String getScript()
    {
        Txt txt = new Txt();

        txt.a("    function fn_cate(j_cate)");
        txt.a("    {");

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
     * Tabs are matched by their letter, not their position, so "Configuration" ("B") can be listed
     * after "Database" ("C"). Each letter must match a branch in fn_cate.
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

    @Link("/jstarkconsole/are/are_thread.do")
    public void doAreThread() throws Exception
    {
        this.setParamSet("org.zenterel.console.are.AreAction.doAreThread");
        this.setParam(new String[]{ "vtype" });

        ro.setDefault("j_tab", "A");

        Txt txt = new Txt();

        txt.a("<!DOCTYPE html>");

        txt.a("<html lang=\"ko\">");
        txt.a("<head>");
        txt.a(CommonUtils.getHeader(ro));

        txt.a("<script type=\"text/javascript\">");

        txt.a("    window.onload = function()");
        txt.a("    {");
        // Wrapped in try so the page still loads when there is no parent frame providing
        // jskfn_offloading.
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

        txt.a(this.getScript());

        txt.a("    function fn_tracking_view(tracking_key)");
        txt.a("    {");
        txt.a("        var i_screen_with=window.screen.width-100;");
        txt.a("        var i_screen_height=window.screen.height-100;");
        txt.a("        jskfn_popup_middle(\"tracking_information\", jskfn_open_url(\"/jstarkconsole/apm/apm_tracking_information.do\")+\"?tracking_key=\"+tracking_key, i_screen_with, i_screen_height, 1, 1);");
        txt.a("    };");

        txt.a("    function fn_trace_view(trace_key)");
        txt.a("    {");
        txt.a("        var i_screen_with=window.screen.width-100;");
        txt.a("        var i_screen_height=window.screen.height-100;");
        txt.a("        jskfn_popup_middle(\"trace_information\", jskfn_open_url(\"/jstarkconsole/are/are_stack_trace.do\")+\"?trace_key=\"+trace_key, i_screen_with, i_screen_height, 1, 1);");
        txt.a("    };");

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
        txt.a("<input type=\"hidden\" name=\"j_param\" id=\"j_param\" value=\"set\" />");

        // 탭 값은 영문자와 숫자만 출력한다.
        String j_tab = ro.getString("j_tab");
        if( j_tab != null )
        {
            // The underscore is kept as well. Quotes and angle brackets are removed, so the value
            // cannot close the attribute. A null value is not filtered and prints as "null".
            j_tab = j_tab.replaceAll("[^A-Za-z0-9_]", "");
        }
        txt.a("<input type=\"hidden\" name=\"j_tab\" id=\"j_tab\" value=\""+j_tab+"\" />");

        txt.a("<div class=\"jskui_header\">");
        // Marks the "System" category as the selected one in the header tabs.
        ro.set("j_cate", "A");
        txt.a(this.getCate());
        txt.a("</div>");

        txt.a("<div class=\"jskui_main\">");

        // Overwritten after the hidden j_tab field is written, so the "Thread" tab renders as
        // selected whatever was requested.
        ro.set("j_tab", "B");
        DList tablist = new DList();
        tablist.add(new String[]{ "Thread", "B" });
        tablist.add(new String[]{ "Basic Memory", "C" });
        tablist.add(new String[]{ "Advanced Memory", "D" });
        tablist.add(new String[]{ "GC", "E" });
        tablist.add(new String[]{ "Redis", "G" });
        tablist.add(new String[]{ "Information", "A" });

        txt.a(HtmlUtils.getTabList(ro, tablist, true, 130));
        txt.a("    <div class=\"jskui_button_bar\">");
        // Shows the snapshot time both formatted and as epoch milliseconds.
        txt.a("    "+CoreUtils.getTime()+" - "+System.currentTimeMillis()+"");
        // With no vtype given, the list is filtered to "Level 1".
        ro.setDefault("vtype", "1");
        // Radio ids are one higher than their values: vtype_1 carries "0", vtype_2 carries "1".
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

        ThreadMXBean tmx = ManagementFactory.getThreadMXBean();

        // 그룹 정보를 얻는다.
        ThreadGroup threadgroup = Thread.currentThread().getThreadGroup();

        // 그룹 쓰레드 수 정보를 얻는다.
        int thread_num = threadgroup.activeCount();

        // 그룹 쓰레드 컬렉션 정보를 얻는다.
        Thread[] threads = new Thread[thread_num];

        // 그룹 쓰레드를 배열에 담고, 실제로 담긴 수를 쓴다.
        thread_num = threadgroup.enumerate (threads);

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

        int num = 0;

        // 그룹쓰레드를 루핑한다.
        for(int i = 0; i <thread_num; i++)
        {
            // Every slot below the count returned by enumerate is filled, so threads[i] is not
            // null here. Threads started after activeCount was read may be left out.
            tname = threads[i].getName();
            tstate = threads[i].getState().toString();
            // trace and blocked are reused across iterations and must be reset for each thread.
            trace = "";
            blocked = "";
            element = threads[i].getStackTrace();

            for(int j=0; j<element.length; j++)
            {
                trace += " ["+ j + "] " + element[j].getClassName() + "." + element[j].getMethodName() + " :: " + element[j].getFileName() + " [" + element[j].getLineNumber() + " line]" + "<br />";
            }

            boolean watch_flag = false;
            // Watcher rows show the full thread name across the last five columns instead of the
            // request details.
            if( tname.startsWith("ZENTEREL PERFORMANCE WATCHER") || tname.startsWith("ZENTEREL LOGGING WATCHER") || tname.startsWith("ZENTEREL JDCP WATCHER") )
            {
                watch_flag = true;
            }

            // BLOCKED takes precedence over every other colour. Line 343 can later turn the row
            // grey for names that carry a ">>" part.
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

            // Expected name layout: key, then "<<", then client IP, optionally followed by ">>"
            // and block text. The name must contain "<<" with text after it, or atname[1] throws.
            if( tname.startsWith("ZENTEREL-") )
            {
                atname = tname.split("<<");
                tkey = atname[0];
                ntime = System.currentTimeMillis();
                String stime = "";

                // "ZENTEREL--" is 8 characters, so its 9-character base-36 start time is at 8..17.
                // For "ZENTEREL-" it is at 7..16. A shorter key throws
                // StringIndexOutOfBoundsException, and a decoded value that is not yyyyMMddHHmmss
                // makes parse throw. Either one aborts the whole page.
                if( tname.startsWith("ZENTEREL--") )
                {
                    stime = CoreUtils.toString(CoreUtils.decode36(tkey.substring(8, 17)));
                }
                else
                {
                    stime = CoreUtils.toString(CoreUtils.decode36(tkey.substring(7, 16)));
                }

                Calendar cal = Calendar.getInstance();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                cal.setTime(sdf.parse(stime));

                // Elapsed milliseconds since the thread's request started. For example, a start
                // 90000 ms before ntime gives mtime = 90000.
                long mtime = ntime - cal.getTimeInMillis();

                // Active threads show how long they have been running. Other states show when they
                // started, e.g. "20231105143012" becomes "2023-11-05 14:30:12".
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

                if( atname[1] != null )
                {
                    String[] aip = atname[1].split(">>");
                    String ip = aip[0];
                    if( aip.length > 1 )
                    {
                       blocked = aip[1];
                       tcolor = "#B2B2B2";
                    }
                    // An IP equal to the requester's own is shown as "me".
                    col2 = (ip.equals(ro.getIp())) ? "me" : ip;
                }
                else
                {
                    col2 = "";
                }
                col3 = route;
                // Blocked threads get no Tracking button.
                if( "".equals(blocked) )
                {
                    col4 = "<button type=\"button\" class=\"jskui_button_small\" onclick=\"fn_tracking_view('"+tkey+"'); return false;\">Tracking</button>";
                }
                else
                {
                    col4 = "";
                }
                // From here on the name is only the key. The filter below therefore tests the key,
                // not the IP or block text.
                tname = tkey;
            }
            else
            {
                // Threads not started by the framework have no request details, so their columns
                // are cleared of the previous row's values.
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
                // num counts only the rows shown, so it can differ from i.
                num++;
                txt.a("    <tr style=\"background-color:"+tcolor+"\">");
                // The trace is stored per thread id. The stack trace popup reads it through its
                // opener by the id stdata_<threadId>.
                txt.a("    <td>"+num+"<input type=\"hidden\" name=\"stdata_"+threads[i].getId()+"\" id=\"stdata_"+threads[i].getId()+"\" value=\""+trace+"\" /></td>");
                txt.a("    <td>"+threads[i].getId()+"</td>");
                txt.a("    <td>"+tstate+"</td>");
                // getThreadCpuTime and getThreadUserTime return -1 for a thread that has ended or
                // when CPU time measurement is disabled. Integer division turns that into 0.
                txt.a("    <td class=\"jskui_right\">"+tmx.getThreadCpuTime(threads[i].getId())/1000+"</td>");
                txt.a("    <td class=\"jskui_right\">"+tmx.getThreadUserTime(threads[i].getId())/1000+"</td>");
                txt.a("    <td><button type=\"button\" class=\"jskui_button_small\" onclick=\"fn_trace_view('"+threads[i].getId()+"'); return false;\">Trace</button></td>");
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

        this.toPrint(txt);
    }

    /**
     * Two modes. On first open, the trace is copied from the opener's hidden field. With
     * refresh=true, the live thread is looked up again and its current stack is read.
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
            // Only digits stay, so the key can be written into the script and markup below. It may
            // become empty.
            trace_key = trace_key.replaceAll("[^0-9]", "");
        }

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
                // If no thread in the group has this id (for example, it has ended), trace and
                // trace_state stay empty.
                if( threads[i].getId()==ro.getLong("trace_key") )
                {
                    trace_state = threads[i].getState().toString();
                    trace = "";
                    element = threads[i].getStackTrace();

                    for(int j=0; j<element.length; j++)
                    {
                        trace += " ["+ j + "] " + element[j].getClassName() + "." + element[j].getMethodName() + " :: " + element[j].getFileName() + " [" + element[j].getLineNumber() + " line]" + "<br />";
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

        // The copy only works when the popup was opened from the thread list page, which holds the
        // stdata_ fields.
        if( !ro.equals("refresh", "true") )
        {
        txt.a("        jskfn.getId(\"id_trace\").innerHTML=opener.jskfn.getId('stdata_"+trace_key+"').value;");
        }

        txt.a("        this.focus();");
        txt.a("    };");

        txt.a("    window.onerror = function(msg,url,line)");
        txt.a("    {");
        txt.a("        try{jskfn_error(msg,url,line);}catch(e){}");
        txt.a("    };");

        txt.a("    function fn_refresh()");
        txt.a("    {");
        // Refreshing reloads with the filtered key and refresh=true, so the stack is read live
        // rather than copied from the opener.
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
        txt.a("    <th>Stack Trace ["+trace_key+"] :: "+trace_state+" :: "+CoreUtils.getTime()+" - "+System.currentTimeMillis()+"</th>");
        }
        else
        {
        txt.a("    <th>Stack Trace ["+trace_key+"]</th>");
        }
        txt.a("    </tr>");
        txt.a("    <tr>");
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
}
