package org.zenterel.console.are;

import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.lang.management.MemoryPoolMXBean;
import java.util.Date;
import java.util.List;
import zenterel.platform.HtmlUtils;
import zenterel.platform.SystemChannel;

import org.zenterel.framework.core.CoreUtils;
import org.zenterel.framework.core.DList;
import org.zenterel.framework.core.hs.FileInfoUtils;
import org.zenterel.framework.core.hs.Txt;
import org.zenterel.framework.web.annotation.Control;
import org.zenterel.framework.web.annotation.Link;
import org.zenterel.platform.common.CommonUtils;

/**
 * Console pages for the runtime: the basic memory view, its chart frame and the advanced memory
 * view. Tabs A, B, E and G link to other console URLs.
 */
@Control(40)
public class AreAction extends SystemChannel
{

    //++ 액션호출 ++// 
    
    @Link("/jstarkconsole/are/are_basic_memory.do")
    public void doAreBasicMemory() throws Exception
    {
        long max = 0, total = 0, free = 0, used = 0;
        Txt txt = new Txt();
        txt.a("<!DOCTYPE html>");
        txt.a("<html lang=\"ko\">");
        txt.a("<head>");
        txt.a(CommonUtils.getHeader(ro));
        txt.a("<script type=\"text/javascript\">");
        txt.a("    window.onload = function()");
        txt.a("    {");
        // The try block keeps the page usable when it is opened without a parent that defines
        // jskfn_offloading.
        txt.a("        try{parent.jskfn_offloading();}catch(e){}");
        Runtime rt = Runtime.getRuntime();
        // Runtime.maxMemory returns Long.MAX_VALUE when the JVM has no heap limit, and that value
        // is shown and charted as it is.
        max = rt.maxMemory();
        total = rt.totalMemory();
        free = rt.freeMemory();
        // Used is measured against the heap the JVM has taken so far, not against max. For
        // example, total 256 MB and free 100 MB give used 156 MB.
        used = total - free;
        // The figures reach the chart frame as v1=max, v2=total, v3=free and v4=used, and
        // doAreMemoryChart reads them back under these names. Renaming or reordering one side
        // means changing the other. The frame source is set only on load, so the chart is
        // requested after this page has finished.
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
        // The request value is escaped because it goes inside a double-quoted attribute.
        txt.a("<input type=\"hidden\" name=\"j_tab\" id=\"j_tab\" value=\""+toSafeAttr(ro.getString("j_tab"))+"\" />");
        txt.a("<div class=\"jskui_header\">");
        // This must be set before getCate so the header renders category A.
        ro.set("j_cate","A");
        txt.a(getCate());
        txt.a("</div>");
        txt.a("<div class=\"jskui_main\">");
        // The hidden j_tab field above has already echoed the incoming value. Setting "C" only
        // here makes the tab list mark this page as current.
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
        // Date.toString formats the time in the server's default time zone.
        txt.a("    <td class=\"jskui_left\">"+(new Date())+"</td>");
        txt.a("    </tr>");
        txt.a("    <tr>");
        txt.a("    <th class=\"jskui_left\">Max Memory</th>");
        txt.a("    <td class=\"jskui_left\">"+FileInfoUtils.convertFileSize(max)+" ("+CoreUtils.toComma(CoreUtils.toString(max))+" bytes)"+"</td>");
        txt.a("    </tr>");
        txt.a("    <tr>");
        txt.a("    <th class=\"jskui_left\">Total Memory</th>");
        txt.a("    <td class=\"jskui_left\">"+FileInfoUtils.convertFileSize(total)+" ("+CoreUtils.toComma(CoreUtils.toString(total))+" bytes)"+"</td>");
        txt.a("    </tr>");
        txt.a("    <tr>");
        txt.a("    <th class=\"jskui_left\">Free Memory</th>");
        txt.a("    <td class=\"jskui_left\">"+FileInfoUtils.convertFileSize(free)+" ("+CoreUtils.toComma(CoreUtils.toString(free))+" bytes)"+"</td>");
        txt.a("    </tr>");
        txt.a("    <tr>");
        txt.a("    <th class=\"jskui_left\">Used Memory</th>");
        txt.a("    <td class=\"jskui_left\">"+FileInfoUtils.convertFileSize(used)+" ("+CoreUtils.toComma(CoreUtils.toString(used))+" bytes)"+"</td>");
        txt.a("    </tr>");
        txt.a("    </table>");
        txt.a("</td>");
        txt.a("<td class=\"jskui_width_50\">");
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
     * This page runs inside the chart iframe of the basic memory page. Every request value is
     * reduced to digits and minus signs before it is written into script.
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
        txt.a("        fn_make_chart();");
        txt.a("    };");
        txt.a("    window.onresize = function()");
        txt.a("    {");
        txt.a("        jskfn_chart_grid();");
        txt.a("    };");
        txt.a("    function fn_make_chart()");
        txt.a("    {");
        // v1 (max) is passed to jskfn_chart as well as drawn as a bar. If the parameter is absent,
        // toSafeNumber returns null, and concatenation writes the literal text null into the
        // script.
        txt.a("        jskfn_chart(\"<b>JVM Memory</b>\","+toSafeNumber(ro.getString("v1"))+",40,80,340,30,0,\"\");");
        txt.a("        jskfn_chart_init(\"M\");");
        txt.a("        jskfn_chart_draw("+toSafeNumber(ro.getString("v1"))+",jskfn_comma(\""+toSafeNumber(ro.getString("v1"))+"\"),\"Max Memory : \"+jskfn_comma(\""+toSafeNumber(ro.getString("v1"))+"\"),jskfn_chart_color(0));");
        txt.a("        jskfn_chart_label(\"Max\");");
        txt.a("        jskfn_chart_init(\"M\");");
        txt.a("        jskfn_chart_draw("+toSafeNumber(ro.getString("v2"))+",jskfn_comma(\""+toSafeNumber(ro.getString("v2"))+"\"),\"Total Memory : \"+jskfn_comma(\""+toSafeNumber(ro.getString("v2"))+"\"),jskfn_chart_color(1));");
        txt.a("        jskfn_chart_label(\"Total\");");
        txt.a("        jskfn_chart_init(\"M\");");
        // Used and free are drawn under one jskfn_chart_init call and share the "Free/Used" label,
        // with used drawn first.
        txt.a("        jskfn_chart_draw("+toSafeNumber(ro.getString("v4"))+",jskfn_comma(\""+toSafeNumber(ro.getString("v4"))+"\"),\"Used Memory : \"+jskfn_comma(\""+toSafeNumber(ro.getString("v4"))+"\"),jskfn_chart_color(3));");
        txt.a("        jskfn_chart_draw("+toSafeNumber(ro.getString("v3"))+",jskfn_comma(\""+toSafeNumber(ro.getString("v3"))+"\"),\"Free Memory : \"+jskfn_comma(\""+toSafeNumber(ro.getString("v3"))+"\"),jskfn_chart_color(2));");
        txt.a("        jskfn_chart_label(\"Free/Used\");");
        txt.a("        jskfn_chart_grid();");
        txt.a("    };");
        txt.a(getScript());
        txt.a("</script>");
        txt.a("</head>");
        txt.a("<body class=\"jskui_body_white\">");
        // The script fills the cells with ids jskid_chart_title and jskid_chart_lv1 to lv5. The
        // bottom row is fixed at 0.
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
        txt.a("<input type=\"hidden\" name=\"j_tab\" id=\"j_tab\" value=\""+toSafeAttr(ro.getString("j_tab"))+"\" />");
        txt.a("<div class=\"jskui_header\">");
        ro.set("j_cate","A");
        txt.a(getCate());
        txt.a("</div>");
        txt.a("<div class=\"jskui_main\">");
        ro.set("j_tab","D");
        DList tablist = new DList();
        tablist.add(new String[]{"Thread","B"});
        tablist.add(new String[]{"Basic Memory","C"});
        tablist.add(new String[]{"Advanced Memory","D"});
        tablist.add(new String[]{"GC","E"});
        tablist.add(new String[]{"Redis","G"});
        tablist.add(new String[]{"Information","A"});
        txt.a(HtmlUtils.getTabList(ro, tablist, true, 130));
        // An exception while reading the management beans is swallowed. Rows already appended
        // stay, and the closing tags below are still written.
        try
        {
            MemoryMXBean mmxbean = ManagementFactory.getMemoryMXBean();
            // This is a raw List, so each element is cast to MemoryPoolMXBean in the loop.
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
            // MemoryUsage.getMax returns -1 when no maximum is defined, and that value goes to
            // convertFileSize unchanged.
            txt.a("    <td class=\"jskui_right\">"+FileInfoUtils.convertFileSize(mmxbean.getHeapMemoryUsage().getMax())+"</td>");
            txt.a("    <td class=\"jskui_right\">"+FileInfoUtils.convertFileSize(mmxbean.getHeapMemoryUsage().getInit())+"</td>");
            txt.a("    <td class=\"jskui_right\">"+FileInfoUtils.convertFileSize(mmxbean.getHeapMemoryUsage().getUsed())+"</td>");
            txt.a("    <td class=\"jskui_right\">"+FileInfoUtils.convertFileSize(mmxbean.getHeapMemoryUsage().getCommitted())+"</td>");
            txt.a("    </tr>");
            txt.a("    <tr onmouseover=\"jskfn_tr_mouseover(this);\" onmouseout=\"jskfn_tr_mouseout(this);\" style=\"cursor:pointer\">");
            // The explicit left border is needed because this row starts under the TOTAL cell that
            // spans two rows.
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
                // rcnt counts how many of the three usage rows this pool will produce, and it
                // becomes the rowspan of the first two cells. For example, with usage and peak
                // present and collection usage null, rcnt is 2.
                int rcnt = 0;
                if(mxbean.getUsage()!=null)
                {
                    rcnt++;
                }
                if(mxbean.getPeakUsage()!=null)
                {
                    rcnt++;
                }
                // MemoryPoolMXBean.getCollectionUsage returns null for pools that do not support
                // collection usage, so the pool may have fewer than three rows.
                if(mxbean.getCollectionUsage()!=null)
                {
                    rcnt++;
                }
                // The spanning "Memory Pools" and pool name cells are written only in this row.
                // The peak and collection rows that follow fill the remaining spanned rows.
                if(mxbean.getUsage()!=null)
                {
                    txt.a("    <tr onmouseover=\"jskfn_tr_mouseover(this);\" onmouseout=\"jskfn_tr_mouseout(this);\" style=\"cursor:pointer\">");
                    txt.a("    <td width=\"150\" class=\"jskui_align\" rowspan=\""+rcnt+"\">Memory Pools</td>");
                    txt.a("    <td class=\"jskui_left\" rowspan=\""+rcnt+"\">"+mxbean.getName()+" ("+mxbean.getType()+")"+"</td>");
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
                    // The left border is set because this row begins under the two spanning cells.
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
        // A null value is passed through as null, not turned into an empty string.
        if(value==null){return null;}
        // Only digits and '-' survive, wherever they stand. For example, "1,024 bytes" becomes
        // "1024", and "12-3" stays "12-3".
        return value.replaceAll("[^0-9\\-]", "");
    }

    /*
     * Escapes a request value written into an HTML attribute
     */
    private static String toSafeAttr(String value)
    {
        if(value==null){return null;}
        // The ampersand is replaced first so the entities added by the later replacements are not
        // escaped again. For example, a"b becomes a&quot;b.
        return value.replace("&","&amp;").replace("\"","&quot;").replace("<","&lt;").replace(">","&gt;");
    }
}
