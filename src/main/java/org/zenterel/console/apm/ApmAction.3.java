package org.zenterel.console.apm;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import zenterel.platform.SystemChannel;

import org.zenterel.framework.core.CoreUtils;
import org.zenterel.framework.core.DList;
import org.zenterel.framework.core.WatchDataBase;
import org.zenterel.framework.core.hs.ApplicationMaster;
import org.zenterel.framework.core.hs.FileInfoUtils;
import org.zenterel.framework.core.hs.PerformanceAgent;
import org.zenterel.framework.core.hs.Txt;
import org.zenterel.framework.watch.ZenteRelCollector;
import org.zenterel.framework.web.annotation.Control;
import org.zenterel.platform.common.CommonUtils;
import org.zenterel.utils.DateUtils;

@Control( 40 )
public class ApmAction extends SystemChannel
{
    /**
     * Builds the APM dashboard snapshot page: works out the time window, queries the last
     * 50 stored samples up to the base time, and writes the HTML, styles and chart scripts.
     */
    private void doApmDashBoardSnapshot() throws Exception
    {
        Txt txt = new Txt();

        String query  = "";
        String dbms   = "";
        String basedate = "";
        String basetime = "";
        String prev     = "";
        String next     = "";
        String basetm   = "";
        
        // With no "base" parameter the window ends at the current time; otherwise it ends at the
        // requested time. Both branches leave basetm as epoch milliseconds, with prev and next two
        // minutes either side of it.
        if (ro.nullString("base"))
        {
            // Formatting to whole seconds and parsing back through the same pattern drops the
            // milliseconds, so basetm lands on a whole second here.
            basedate = DateUtils.getTime("yyyy-MM-dd");
            basetime = DateUtils.getTime("HH:mm:ss");
            
            Calendar cal = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            cal.setTime(sdf.parse(basedate+" "+basetime));
            basetm = CoreUtils.toString(cal.getTime().getTime());
            // The +240 below is applied to the already shifted calendar. Example: a base of
            // 12:00:00 gives prev 11:58:00, then 11:58:00 + 240 s gives next 12:02:00.
            cal.add(Calendar.SECOND, -120);
            prev = sdf.format(cal.getTime());
            cal.add(Calendar.SECOND, +240);
            next = sdf.format(cal.getTime());
        }
        else
        {
            // The parameter is split by position as "yyyy-MM-dd HH:mm:ss": characters 0–9 are the
            // date, index 10 is the separator and 11–18 are the time. Anything past index 18 is
            // ignored. This is the shape fn_prev, fn_next, jskfn_calendar and jskfn_time send
            // back.
            basedate = ro.getString("base").substring(0, 10);
            basetime = ro.getString("base").substring(11, 19);

            Calendar cal = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            cal.setTime(sdf.parse(basedate+" "+basetime));
            // A base later than now is pulled back to now, so the window never reaches into the
            // future. Only basetm, prev and next follow this; the date and time inputs below still
            // show the requested values. After the pull-back, basetm keeps the milliseconds of the
            // current time.
            if (cal.getTime().getTime() > new Date().getTime()) { cal.setTime(new Date()); }
            basetm = CoreUtils.toString(cal.getTime().getTime());
            cal.add(Calendar.SECOND, -120);
            prev = sdf.format(cal.getTime());
            cal.add(Calendar.SECOND, +240);
            next = sdf.format(cal.getTime());
        }

        // When samples are watched externally, the configured watch DBMS decides the SQL dialect
        // rather than the application's own database.
        if (!ZenteRelCollector.watch_external) { dbms = CoreUtils.getDBMS(); }
        else { dbms = ZenteRelCollector.watch_dbms; }
        
        // Each dialect selects the 50 newest rows with d2 at or before basetm for this server's IP
        // and port, then re-sorts them ascending. That puts the oldest sample first and the newest
        // last, which the code below depends on.
        if ("ORACLE".equals(dbms) || "CUBRID".equals(dbms))
        {
            // rownum is assigned in an outer select over the already ordered inner query, so it
            // counts rows in d2-descending order. Filtering on rownum at the same level as the
            // ORDER BY would number the rows before sorting them.
            query  = "select * from (select rownum rnum,t1.* from (select * from zenterel_apm_data";
            query += " where d1='"+ApplicationMaster.getIp()+"' and d8='"+ApplicationMaster.port+"' and d2<="+basetm+" order by d2 desc ) t1 ) t2 where rnum<=50 order by d2 asc";
        }
        else if ("MSSQL".equals(dbms))
        {
            query  = "select * from (select top 50 * from zenterel_apm_data where d1='"+ApplicationMaster.getIp()+"' and d8='"+ApplicationMaster.port+"' and d2<="+basetm+" order by d2 desc) t1 order by d2 asc";
        }
        else if ("MARIADB".equals(dbms))
        {
            query  = "select * from (select * from zenterel_apm_data where d1='"+ApplicationMaster.getIp()+"' and d8='"+ApplicationMaster.port+"' and d2<="+basetm+" order by d2 desc limit 50) t1 order by d2 asc";
        }
        else if ("POSTGRESQL".equals(dbms))
        {
            query  = "select * from (select * from zenterel_apm_data where d1='"+ApplicationMaster.getIp()+"' and d8='"+ApplicationMaster.port+"' and d2<="+basetm+" order by d2 desc limit 50) t1 order by d2 asc";
        }
        
        WatchDataBase db = new WatchDataBase();
        DList list = db.getDatabaseDList(query);
        
        // Because the rows are ascending, the last row is the newest sample; its d32 and d16 feed
        // the heap size and storage text.
        String l_d32 = list.getString((list.size()-1), "d32");
        String l_d16 = FileInfoUtils.convertFileSize(list.getLong((list.size()-1), "d16"));
        
        MemoryMXBean mmxbean = ManagementFactory.getMemoryMXBean();
        // The memory chart's y-axis maximum comes from this JVM's current heap limit, not from a
        // stored sample.
        long heapmemory = mmxbean.getHeapMemoryUsage().getMax();

        txt.a("<!DOCTYPE html>");
        txt.a("<html lang=\"ko\">");
        txt.a("<head>");
        txt.a(CommonUtils.getHeader(ro));
        txt.a("<link href=\""+jcontext+"/web/home/common/c3/c3.min.css?"+CoreUtils.getRevision()+"\" rel=\"stylesheet\" type=\"text/css\" />");
        txt.a("<script src=\""+jcontext+"/web/home/common/c3/c3.min.js?"+CoreUtils.getRevision()+"\"></script>");
        txt.a("<script src=\""+jcontext+"/web/home/common/d3/d3.min.js?"+CoreUtils.getRevision()+"\" charset=\"utf-8\"></script>");
        txt.a("<script type=\"text/javascript\">");
        txt.a("    function fn_change_type(apm_type)");
        txt.a("    {");
        txt.a("        document.location = jskfn_open_url(\"/jstarkconsole/apm/apm_realtime.do\")+\"?apm_type=\"+apm_type;");
        txt.a("    };");
        txt.a("    function jskfn_calendar()");
        txt.a("    {");
        // Both picker functions rebuild "base" as date, a space, then time, matching the
        // positional split used when the page is built.
        txt.a("        document.location = jskfn_open_url(\"/jstarkconsole/apm/apm_realtime.do\")+\"?apm_type=snapshot&base=\"+jskfn.getId(\"basedate\").value+\" \"+jskfn.getId(\"basetime\").value;");
        txt.a("    };");
        txt.a("    function jskfn_time()");
        txt.a("    {");
        txt.a("        document.location = jskfn_open_url(\"/jstarkconsole/apm/apm_realtime.do\")+\"?apm_type=snapshot&base=\"+jskfn.getId(\"basedate\").value+\" \"+jskfn.getId(\"basetime\").value;");
        txt.a("    };");
        txt.a("    function fn_prev()");
        txt.a("    {");
        // prev and next are fixed into the script when the page is rendered, so each click moves
        // the window by exactly two minutes from the current base.
        txt.a("        document.location = jskfn_open_url(\"/jstarkconsole/apm/apm_realtime.do\")+\"?apm_type=snapshot&base="+prev+"\";");
        txt.a("    };");
        txt.a("    function fn_next()");
        txt.a("    {");
        txt.a("        document.location = jskfn_open_url(\"/jstarkconsole/apm/apm_realtime.do\")+\"?apm_type=snapshot&base="+next+"\";");
        txt.a("    };");
        txt.a(getScript());
        txt.a("</script>");
        txt.a("<style type='text/css'>");
        txt.a("body{margin:0px;padding:0px;}table{border-spacing:0px;border:0px;}tr,td{padding:0px;background-color:#ffffff;}");
        txt.a("</style>");
        txt.a("</head>");
        txt.a("<body>");
        txt.a("<div class=\"jskui_header\">");
        {
            // Sets the category value on the request object before the header is built.
            ro.set("j_cate", "A");
            txt.a(getCate());
        }
        txt.a("</div>");
        txt.a("<div class=\"jskui_main\">");
        {
            txt.a("<div class=\"jskui_button_bar\">");
            txt.a("    <table width=\"100%\" border=\"0\">");
            txt.a("    <tr height=\"25\">");
            txt.a("        <td align=\"left\">");
            {
                txt.a("<input type=\"text\" name=\"basedate\" id=\"basedate\" value=\""+basedate+"\" class=\"jskui_calendar_style\" onclick=\"jskfn_calendar_init(this);\" readonly=\"readonly\" /> ");
                txt.a("<input type=\"text\" name=\"basetime\" id=\"basetime\" value=\""+basetime+"\" class=\"jskui_time_style3\" onclick=\"jskfn_time_init(this);\" readonly=\"readonly\" /> ");
                txt.a("<button type=\"button\" onclick=\"fn_prev(); return false;\" class=\"jskui_button_small\">Prev</button> ");
                txt.a("<button type=\"button\" onclick=\"fn_next(); return false;\" class=\"jskui_button_small\">Next</button> ");
            }
            txt.a("        </td>");
            txt.a("        <td align=\"right\">");
            {
                // Only the button whose name matches the apm_type parameter gets the blue
                // highlight.
                txt.a("<button type=\"button\" onclick=\"fn_change_type('live'); return false;\" class=\"jskui_button_small "+(ro.equals("apm_type", "live")?"jskui_button_color_blue":"")+"\">Live</button> ");
                txt.a("<button type=\"button\" onclick=\"fn_change_type('snapshot'); return false;\" class=\"jskui_button_small "+(ro.equals("apm_type", "snapshot")?"jskui_button_color_blue":"")+"\">Snapshot</button> ");
                txt.a("<button type=\"button\" onclick=\"fn_change_type('daily'); return false;\" class=\"jskui_button_small "+(ro.equals("apm_type", "daily")?"jskui_button_color_blue":"")+"\">Daily</button>");
            }
            txt.a("        </td>");
            txt.a("    </tr>");
            txt.a("    </table>");
            txt.a("</div>");
            txt.a("    <div class=\"jskui_group\">");
            txt.a("<table width=\"1300\" boarder=\"1\" align=\"center\" style=\"width:1300px;word-break:break-all;table-layout:fixed;\">");
            txt.a("<tr>");
            txt.a("<td width=\"970\" align=\"left\" style=\"vertical-align:top\">");
            {
                txt.a("    <table id=\"graph\" style=\"width:906px;border-collapse:collapse;border-spacing:0px;border:1px solid #F3F3F3;background-color:#ffffff;\">");
                
                String label = "";
                String color = "";
                long   value = 0;

                // Column j reads row ls-50+j, so the rightmost column (j=49) is the newest row.
                // This keeps the grid aligned with the 50-point charts below it.
                int ls = list.getSize();
                
                // Rows are drawn from i=7 down to 1, so the highest bucket sits at the top. The
                // labels run from "10 ↑" down to "0 - 0.2".
                for (int i=7; i>0; i--)
                {
                    txt.a("    <tr>");
                    
                    if (i==7) { label = "10 \u2191"; }
                    else if (i==6) { label = "6 - 10"; }
                    else if (i==5) { label = "3 - 6";  }
                    else if (i==4) { label = "1 - 3";  }
                    else if (i==3) { label = "0.5 - 1";  }
                    else if (i==2) { label = "0.2 - 0.5";  }
                    else if (i==1) { label = "0 - 0.2";  }
                    txt.a("        <td style=\"height:18px;font-size:8px;padding:0px;width:54px;border:1px solid #F3F3F3\" align=\"center\">"+label+"</td>");
                    
                    for (int j=0; j<50; j++)
                    {
                        // Bucket row i reads column d(33+i): i=7 reads d40 and i=1 reads d34. The
                        // labels, colours and this column offset must change together.
                        value = list.getInt(ls-50+j,"d"+(33+i));
                        
                        // Each bucket has its own hue, shaded darker as the count rises past 0, 5,
                        // 10 and 25; a zero count leaves the cell white. Example: a count of 12 in
                        // row i=6 gives "#EF6B5F", and 30 gives "#E74C3C".
                        if (i==7)
                        {
                            if (value > 25)   { color = "#5D5D5D"; }
                            else if (value > 10)   { color = "#777676"; }
                            else if (value > 5)   { color = "#919090"; }
                            else if (value > 0)   { color = "#A4A4A4"; }
                            else { color = "#FFFFFF"; }
                        }
                        else if (i==6)
                        {
                            if (value > 25)   { color = "#E74C3C"; }
                            else if (value > 10)   { color = "#EF6B5F"; }
                            else if (value > 5)   { color = "#F28277"; }
                            else if (value > 0)   { color = "#FF9B91"; }
                            else { color = "#FFFFFF"; }
                        }
                        else if (i==5)
                        {
                            if (value > 25)   { color = "#9B59B6"; }
                            else if (value > 10)   { color = "#B271CC"; }
                            else if (value > 5)   { color = "#CC90E4"; }
                            else if (value > 0)   { color = "#E1B0F5"; }
                            else { color = "#FFFFFF"; }                            
                        }
                        else if (i==4)
                        {
                            if (value > 25)   { color = "#689EAB"; }
                            else if (value > 10)   { color = "#86B6C2"; }
                            else if (value > 5)   { color = "#A0CAD4"; }
                            else if (value > 0)   { color = "#B7DCE5"; }
                            else { color = "#FFFFFF"; }                            
                        }
                        else if (i==3)
                        {
                            if (value > 25)   { color = "#3498DB"; }
                            else if (value > 10)   { color = "#56ABE4"; }
                            else if (value > 5)   { color = "#7ABFED"; }
                            else if (value > 0)   { color = "#A1D5F7"; }
                            else { color = "#FFFFFF"; }                            
                        }
                        else if (i==2)
                        {
                            if (value > 25)   { color = "#1ABB9C"; }
                            else if (value > 10)   { color = "#38C9AD"; }
                            else if (value > 5)   { color = "#5BDBC2"; }
                            else if (value > 0)   { color = "#86ECD8"; }
                            else { color = "#FFFFFF"; }                            
                        }
                        else if (i==1)
                        {
                            if (value > 25)   { color = "#AABB1A"; }
                            else if (value > 10)   { color = "#BACA36"; }
                            else if (value > 5)   { color = "#D2E05B"; }
                            else if (value > 0)   { color = "#E8F387"; }
                            else { color = "#FFFFFF"; }                            
                        }
                        
                        // Rows 6 and 4 get a coloured bottom border, drawing a line under the "6 -
                        // 10" and "1 - 3" rows.
                        if (i==6)
                        {
                            txt.a("    <td style=\"width:16px;margin:0px;padding:0px;border:1px solid #F3F3F3;border-bottom-color:#E38379;text-align:center;font-size:8px;background:"+color+"\">");
                            // Zero counts print nothing, so empty cells stay blank rather than
                            // showing 0.
                            if (value>0) { txt.a(value+""); }
                            txt.a("</td>");
                        }
                        else if (i==4)
                        {
                            txt.a("    <td style=\"width:16px;margin:0px;padding:0px;border:1px solid #F3F3F3;border-bottom-color:#79A6E3;text-align:center;font-size:8px;background:"+color+"\">");
                            if (value>0) { txt.a(value+""); }
                            txt.a("</td>");
                        }
                        else
                        {
                            txt.a("    <td style=\"width:16px;margin:0px;padding:0px;border:1px solid #F3F3F3;text-align:center;font-size:8px;background:"+color+"\">");
                            if (value>0) { txt.a(value+""); }
                            txt.a("</td>");
                        }
                    }
                    txt.a("    </tr>");
                }
                txt.a("    </table>");
                
                txt.a("    <div class=\"jskui_br\"></div>");
                txt.a("    <table width=\"100%\" border=\"0\">");
                txt.a("    <tr>");
                txt.a("        <td><div id=\"chart_rae\" style=\"width:961px;height:185px;\"></div></td>");
                txt.a("    </tr>");
                txt.a("    </table>");
                txt.a("    <table width=\"100%\" border=\"0\">");
                txt.a("    <tr>");
                txt.a("        <td><div id=\"chart_ces\" style=\"width:961px;height:185px;\"></div></td>");
                txt.a("    </tr>");
                txt.a("    </table>");
                txt.a("    <table width=\"100%\" border=\"0\">");
                txt.a("    <tr>");
                txt.a("        <td><div id=\"chart_memory\" style=\"width:961px;height:185px;\"></div></td>");
                txt.a("    </tr>");
                txt.a("    </table>");
            }
            txt.a("</td>");
            txt.a("<td valign=\"top\">");
            {
                txt.a("    <table width=\"100%\" border=\"0\">");
                txt.a("    <tr>");
                txt.a("        <td>");
                txt.a("    <table width=\"100%\" border=\"0\">");
                txt.a("    <tr>");
                txt.a("        <td width=\"230\" style=\"vertical-algin:top;\"><div id=\"t_d99\" style=\"width:100%;height:30px;text-align:center;line-height:25px;font-size:20px;font-weight:bold;\">"+CoreUtils.toComma(PerformanceAgent.getHttpRequest()+"")+"</div><div id=\"chart_ase\" style=\"width:100%;height:120px;\"></div></td>");
                txt.a("    </tr>");
                txt.a("    <tr><td align=\"center\" height=\"20\" style=\"vertical-align:top\">Transaction</td></tr>");
                txt.a("    </table>");
                txt.a("        </td>");
                txt.a("        <td width=\"130\" style=\"vertical-align:bottom\">");
                txt.a("    <table width=\"100%\" border=\"0\">");
                txt.a("    <tr>");
                txt.a("        <td width=\"130\" style=\"vertical-align:bottom\">");
                txt.a("            <table width=\"100%\" border=\"0\">");
                txt.a("            <tr><td align=\"center\"><div id=\"chart_dbms\" style=\"width:120px;height:130px;\"></div></td></tr>");
                txt.a("            <tr><td align=\"center\" height=\"20\" style=\"vertical-align:top\">JDCP</td></tr>");
                txt.a("            </table>");
                txt.a("        </td>");
                txt.a("    </tr>");
                txt.a("    </table>");
                txt.a("        </td>");
                txt.a("    </tr>");
                txt.a("    </table>");
                txt.a("    <table width=\"100%\" border=\"0\">");
                txt.a("    <tr>");
                txt.a("        <td style=\"width:50%;\">");
                txt.a("    <table width=\"100%\" border=\"0\">");
                txt.a("    <tr height=\"175\">");
                txt.a("        <td>");
                txt.a("            <table width=\"100%\" border=\"0\">");
                txt.a("            <tr><td align=\"center\" height=\"40\">heap size (byte) :<br /><span id=\"t_d32\">"+CoreUtils.toComma(l_d32)+"</span></td></tr>");
                txt.a("            <tr><td align=\"center\"><div id=\"chart_heap_ratio\" style=\"width:100%;height:100px\"></div></td></tr>");
                txt.a("            <tr><td align=\"center\" height=\"20\">heap memory (%)</td></tr>");
                txt.a("            </table>");
                txt.a("        </td>");
                txt.a("    </tr>");
                txt.a("    </table>");
                txt.a("        </td>");
                txt.a("        <td style=\"width:50%;\">");
                txt.a("    <table width=\"100%\" border=\"0\">");
                txt.a("    <tr height=\"175\">");
                txt.a("        <td>");
                txt.a("            <table width=\"100%\" border=\"0\">");
                txt.a("            <tr><td align=\"center\" height=\"40\"></td></tr>");
                txt.a("            <tr><td align=\"center\"><div id=\"chart_cpu\" style=\"width:100%;height:100px;\"></div></td></tr>");
                txt.a("            <tr><td align=\"center\" height=\"20\">cpu</td></tr>");
                txt.a("            </table>");
                txt.a("        </td>");
                txt.a("    </tr>");
                txt.a("    </table>");
                txt.a("        </td>");
                txt.a("    </tr>");
                txt.a("    </table>");
                txt.a("    <table width=\"100%\" border=\"0\">");
                txt.a("    <tr>");
                txt.a("        <td style=\"width:50%;\">");
                txt.a("    <table width=\"100%\" border=\"0\">");
                txt.a("    <tr height=\"140\">");
                txt.a("        <td>");
                txt.a("            <table width=\"100%\" border=\"0\">");
                txt.a("            <tr><td align=\"center\"><div id=\"chart_perm_ratio\" style=\"width:100%;height:100px\"></div></td></tr>");
                txt.a("            <tr><td align=\"center\" height=\"20\">perm memory (%)</td></tr>");
                txt.a("            </table>");
                txt.a("        </td>");
                txt.a("    </tr>");
                txt.a("    </table>");
                txt.a("        </td>");
                txt.a("        <td style=\"width:50%;\">");
                txt.a("    <table width=\"100%\" border=\"0\">");
                txt.a("    <tr height=\"140\">");
                txt.a("        <td>");
                txt.a("            <table width=\"100%\" border=\"0\">");
                txt.a("            <tr><td align=\"center\"><div id=\"chart_storage\" style=\"width:100%;height:100px;\"></div></td></tr>");
                txt.a("            <tr><td align=\"center\" height=\"20\">storage : <span id=\"t_d16\">"+l_d16+"</span></td></tr>");
                txt.a("            </table>");
                txt.a("        </td>");
                txt.a("    </tr>");
                txt.a("    </table>");
                txt.a("        </td>");
                txt.a("    </tr>");
                txt.a("    </table>");
                txt.a("    <table width=\"100%\" border=\"0\">");
                txt.a("    <tr height=\"140\">");
                txt.a("        <td width=\"85\">");
                txt.a("            <table width=\"100%\" border=\"0\">");
                txt.a("            <tr><td align=\"center\"><div id=\"chart_minorgc\" style=\"width:100%;height:110px\"></div></td></tr>");
                txt.a("            <tr><td align=\"center\" height=\"20\">minor gc</td></tr>");
                txt.a("            </table>");
                txt.a("        </td>");
                txt.a("        <td width=\"85\">");
                txt.a("            <table width=\"100%\" border=\"0\">");
                txt.a("            <tr><td align=\"center\"><div id=\"chart_majorgc\" style=\"width:100%;height:110px\"></div></td></tr>");
                txt.a("            <tr><td align=\"center\" height=\"20\">major gc</td></tr>");
                txt.a("            </table>");
                txt.a("        </td>");
                txt.a("        <td width=\"156\">");
                txt.a("            <table width=\"100%\" border=\"0\">");
                txt.a("            <tr><td align=\"center\"><div id=\"chart_fileio\" style=\"width:100%;height:110px;\"></div></td></tr>");
                txt.a("            <tr><td align=\"center\" height=\"20\">file I/O</td></tr>");
                txt.a("            </table>");
                txt.a("        </td>");
                txt.a("    </tr>");
                txt.a("    </table>");
                txt.a("    <table width=\"100%\" border=\"0\">");
                txt.a("    <tr height=\"140\">");
                txt.a("        <td width=\"93\">");
                txt.a("            <table width=\"100%\" border=\"0\">");
                txt.a("            <tr><td align=\"center\"><div id=\"chart_session\" style=\"width:100%;height:110px\"></div></td></tr>");
                txt.a("            <tr><td align=\"center\" height=\"20\">session</td></tr>");
                txt.a("            </table>");
                txt.a("        </td>");
                txt.a("        <td width=\"140\">");
                txt.a("            <table width=\"100%\" border=\"0\">");
                txt.a("            <tr><td align=\"center\"><div id=\"chart_thread\" style=\"width:100%;height:110px;\"></div></td></tr>");
                txt.a("            <tr><td align=\"center\" height=\"20\">thread</td></tr>");
                txt.a("            </table>");
                txt.a("        </td>");
                txt.a("        <td width=\"93\">");
                txt.a("            <table width=\"100%\" border=\"0\">");
                txt.a("            <tr><td align=\"center\"><div id=\"chart_class\" style=\"width:100%;height:110px\"></div></td></tr>");
                txt.a("            <tr><td align=\"center\" height=\"20\">loaded class</td></tr>");
                txt.a("            </table>");
                txt.a("        </td>");
                txt.a("    </tr>");
                txt.a("    </table>");
            }
            txt.a("</td>");
            txt.a("</tr>");
            txt.a("</table>");
            txt.a("    </div>");
        }
        txt.a("</div>");
        txt.a("<script>");
        // Array variables hold one entry per chart point, while the plain variables hold a single
        // value for the gauges and bar charts, taken from the newest sample.
        txt.a("var cd_d2 = [];var cd_d3 = [];var cd_d9 = [];var cd_d13 = [];var cd_d5 = [];var cd_d7 = [];var cd_d11 = [];var cd_d32 = [];var cd_d21 = [];var cd_d23 = [];var cd_d19;var cd_d20;var cd_d10;var cd_d12;var cd_d14;var cd_d29;var cd_d28;var cd_d30;var cd_d26;var cd_d15;var cd_d17;var cd_d18;var cd_d33;var cd_d31;var cd_d22;var cd_d24;var cd_d27;var cd_td32;var cd_td25;var cd_td16;");

        // pad the series up to 50 points, then push the stored samples
        {
            list.init();
            
            // The line charts index cd_d2[0] through cd_d2[49] directly, so every series must hold
            // exactly 50 entries. Missing points are padded at the front with a "-" label and
            // zeros, so the real samples stay right-aligned. Example: 30 rows give 20 padding
            // entries followed by the 30 samples.
            if (list.size()<50)
            {
                // list.size() does not change inside this loop, so the bound is fixed at the
                // number of missing points.
                for (int i=0; i<(50-list.size()); i++)
                {
                    txt.a("cd_d2.push(\"-\");cd_d3.push(0);cd_d9.push(0);cd_d13.push(0);cd_d5.push(0);cd_d7.push(0);cd_d11.push(0);cd_d32.push(0);cd_d21.push(0);cd_d23.push(0);");
                }
            }

            while (list.next())
            {
                // Column values are written into the script as raw text, so each one ends up as a
                // JavaScript literal. Only d2 is converted, from epoch milliseconds into a time
                // label for the x axis.
                txt.a("cd_d2.push(\""+convertLongToTime(list.getLong("d2"))+"\");cd_d3.push("+list.getString("d3")+");cd_d9.push("+list.getString("d9")+");cd_d13.push("+list.getString("d13")+");cd_d5.push("+list.getString("d5")+");cd_d7.push("+list.getString("d7")+");cd_d11.push("+list.getString("d11")+");cd_d32.push("+list.getString("d32")+");cd_d21.push("+list.getString("d21")+");cd_d23.push("+list.getString("d23")+");");

                // Gauges and bar charts show one value each, taken from the last row, which is the
                // newest sample.
                if (list.isLast())
                {
                    txt.a("cd_d19="+list.getString("d19")+";cd_d20="+list.getString("d20")+";cd_d10="+list.getString("d10")+";cd_d12="+list.getString("d12")+";cd_d14="+list.getString("d14")+";cd_d29="+list.getString("d29")+";cd_d28="+list.getString("d28")+";cd_d30="+list.getString("d30")+";cd_d26="+list.getString("d26")+";cd_d15="+list.getString("d15")+";cd_d17="+list.getString("d17")+";cd_d18="+list.getString("d18")+";cd_d33="+list.getString("d33")+";cd_d31="+list.getString("d31")+";cd_d22="+list.getString("d22")+";cd_d24="+list.getString("d24")+";cd_d27="+list.getString("d27")+";");
                }
            }
        }

        txt.a("window.onload = function()");
        txt.a("{");
        // The call is wrapped so that a page opened without that parent function still renders.
        txt.a("    try{parent.jskfn_offloading();}catch(e){}");
        // All the charts share this one try block, so an exception in one chart silently stops
        // every chart generated after it.
        txt.a("    try{");
        // All three line charts share the cd_d2 labels as their category x axis. Culling keeps at
        // most 9 tick labels out of the 50 points.
        txt.a("var chart_rae = c3.generate({padding:{left:55,right:55},bindto: '#chart_rae',point:{show:false},data: {x:'x',columns: [['x', cd_d2[0],cd_d2[1],cd_d2[2],cd_d2[3],cd_d2[4],cd_d2[5],cd_d2[6],cd_d2[7],cd_d2[8],cd_d2[9],cd_d2[10],cd_d2[11],cd_d2[12],cd_d2[13],cd_d2[14],cd_d2[15],cd_d2[16],cd_d2[17],cd_d2[18],cd_d2[19],cd_d2[20],cd_d2[21],cd_d2[22],cd_d2[23],cd_d2[24],cd_d2[25],cd_d2[26],cd_d2[27],cd_d2[28],cd_d2[29],cd_d2[30],cd_d2[31],cd_d2[32],cd_d2[33],cd_d2[34],cd_d2[35],cd_d2[36],cd_d2[37],cd_d2[38],cd_d2[39],cd_d2[40],cd_d2[41],cd_d2[42],cd_d2[43],cd_d2[44],cd_d2[45],cd_d2[46],cd_d2[47],cd_d2[48],cd_d2[49]],['data_r', cd_d3[0],cd_d3[1],cd_d3[2],cd_d3[3],cd_d3[4],cd_d3[5],cd_d3[6],cd_d3[7],cd_d3[8],cd_d3[9],cd_d3[10],cd_d3[11],cd_d3[12],cd_d3[13],cd_d3[14],cd_d3[15],cd_d3[16],cd_d3[17],cd_d3[18],cd_d3[19],cd_d3[20],cd_d3[21],cd_d3[22],cd_d3[23],cd_d3[24],cd_d3[25],cd_d3[26],cd_d3[27],cd_d3[28],cd_d3[29],cd_d3[30],cd_d3[31],cd_d3[32],cd_d3[33],cd_d3[34],cd_d3[35],cd_d3[36],cd_d3[37],cd_d3[38],cd_d3[39],cd_d3[40],cd_d3[41],cd_d3[42],cd_d3[43],cd_d3[44],cd_d3[45],cd_d3[46],cd_d3[47],cd_d3[48],cd_d3[49]],['data_a', cd_d9[0],cd_d9[1],cd_d9[2],cd_d9[3],cd_d9[4],cd_d9[5],cd_d9[6],cd_d9[7],cd_d9[8],cd_d9[9],cd_d9[10],cd_d9[11],cd_d9[12],cd_d9[13],cd_d9[14],cd_d9[15],cd_d9[16],cd_d9[17],cd_d9[18],cd_d9[19],cd_d9[20],cd_d9[21],cd_d9[22],cd_d9[23],cd_d9[24],cd_d9[25],cd_d9[26],cd_d9[27],cd_d9[28],cd_d9[29],cd_d9[30],cd_d9[31],cd_d9[32],cd_d9[33],cd_d9[34],cd_d9[35],cd_d9[36],cd_d9[37],cd_d9[38],cd_d9[39],cd_d9[40],cd_d9[41],cd_d9[42],cd_d9[43],cd_d9[44],cd_d9[45],cd_d9[46],cd_d9[47],cd_d9[48],cd_d9[49]],['data_e', cd_d13[0],cd_d13[1],cd_d13[2],cd_d13[3],cd_d13[4],cd_d13[5],cd_d13[6],cd_d13[7],cd_d13[8],cd_d13[9],cd_d13[10],cd_d13[11],cd_d13[12],cd_d13[13],cd_d13[14],cd_d13[15],cd_d13[16],cd_d13[17],cd_d13[18],cd_d13[19],cd_d13[20],cd_d13[21],cd_d13[22],cd_d13[23],cd_d13[24],cd_d13[25],cd_d13[26],cd_d13[27],cd_d13[28],cd_d13[29],cd_d13[30],cd_d13[31],cd_d13[32],cd_d13[33],cd_d13[34],cd_d13[35],cd_d13[36],cd_d13[37],cd_d13[38],cd_d13[39],cd_d13[40],cd_d13[41],cd_d13[42],cd_d13[43],cd_d13[44],cd_d13[45],cd_d13[46],cd_d13[47],cd_d13[48],cd_d13[49]]],names: {data_r: 'http request',data_a: 'action slow',data_e: 'error'},colors: {data_r: '#008BB9',data_a: '#FF7F0E',data_e: '#FF0E0E'},types: {data_r: 'area',data_a: 'area',data_e: 'area'},axes: {data_r: 'y',data_a: 'y2',data_e: 'y2'}},axis : {x: {type: 'category',tick: {culling: {max: 9},multiline: false}},y : {tick: {format: function (d) {return tickformat(d);}},label: {text: 'http request',position: 'outer-middle'}},y2: {tick: {format: function (d) {return tickformat(d);}},show: true,label: {text: 'action slow/error',position: 'outer-middle'}}}});");
        txt.a("var chart_ces = c3.generate({padding:{left:55,right:55},bindto: '#chart_ces',point:{show:false},data: {x:'x',columns: [['x', cd_d2[0],cd_d2[1],cd_d2[2],cd_d2[3],cd_d2[4],cd_d2[5],cd_d2[6],cd_d2[7],cd_d2[8],cd_d2[9],cd_d2[10],cd_d2[11],cd_d2[12],cd_d2[13],cd_d2[14],cd_d2[15],cd_d2[16],cd_d2[17],cd_d2[18],cd_d2[19],cd_d2[20],cd_d2[21],cd_d2[22],cd_d2[23],cd_d2[24],cd_d2[25],cd_d2[26],cd_d2[27],cd_d2[28],cd_d2[29],cd_d2[30],cd_d2[31],cd_d2[32],cd_d2[33],cd_d2[34],cd_d2[35],cd_d2[36],cd_d2[37],cd_d2[38],cd_d2[39],cd_d2[40],cd_d2[41],cd_d2[42],cd_d2[43],cd_d2[44],cd_d2[45],cd_d2[46],cd_d2[47],cd_d2[48],cd_d2[49]],['data_c', cd_d5[0],cd_d5[1],cd_d5[2],cd_d5[3],cd_d5[4],cd_d5[5],cd_d5[6],cd_d5[7],cd_d5[8],cd_d5[9],cd_d5[10],cd_d5[11],cd_d5[12],cd_d5[13],cd_d5[14],cd_d5[15],cd_d5[16],cd_d5[17],cd_d5[18],cd_d5[19],cd_d5[20],cd_d5[21],cd_d5[22],cd_d5[23],cd_d5[24],cd_d5[25],cd_d5[26],cd_d5[27],cd_d5[28],cd_d5[29],cd_d5[30],cd_d5[31],cd_d5[32],cd_d5[33],cd_d5[34],cd_d5[35],cd_d5[36],cd_d5[37],cd_d5[38],cd_d5[39],cd_d5[40],cd_d5[41],cd_d5[42],cd_d5[43],cd_d5[44],cd_d5[45],cd_d5[46],cd_d5[47],cd_d5[48],cd_d5[49]],['data_e', cd_d7[0],cd_d7[1],cd_d7[2],cd_d7[3],cd_d7[4],cd_d7[5],cd_d7[6],cd_d7[7],cd_d7[8],cd_d7[9],cd_d7[10],cd_d7[11],cd_d7[12],cd_d7[13],cd_d7[14],cd_d7[15],cd_d7[16],cd_d7[17],cd_d7[18],cd_d7[19],cd_d7[20],cd_d7[21],cd_d7[22],cd_d7[23],cd_d7[24],cd_d7[25],cd_d7[26],cd_d7[27],cd_d7[28],cd_d7[29],cd_d7[30],cd_d7[31],cd_d7[32],cd_d7[33],cd_d7[34],cd_d7[35],cd_d7[36],cd_d7[37],cd_d7[38],cd_d7[39],cd_d7[40],cd_d7[41],cd_d7[42],cd_d7[43],cd_d7[44],cd_d7[45],cd_d7[46],cd_d7[47],cd_d7[48],cd_d7[49]],['data_s', cd_d11[0],cd_d11[1],cd_d11[2],cd_d11[3],cd_d11[4],cd_d11[5],cd_d11[6],cd_d11[7],cd_d11[8],cd_d11[9],cd_d11[10],cd_d11[11],cd_d11[12],cd_d11[13],cd_d11[14],cd_d11[15],cd_d11[16],cd_d11[17],cd_d11[18],cd_d11[19],cd_d11[20],cd_d11[21],cd_d11[22],cd_d11[23],cd_d11[24],cd_d11[25],cd_d11[26],cd_d11[27],cd_d11[28],cd_d11[29],cd_d11[30],cd_d11[31],cd_d11[32],cd_d11[33],cd_d11[34],cd_d11[35],cd_d11[36],cd_d11[37],cd_d11[38],cd_d11[39],cd_d11[40],cd_d11[41],cd_d11[42],cd_d11[43],cd_d11[44],cd_d11[45],cd_d11[46],cd_d11[47],cd_d11[48],cd_d11[49]]],names: {data_c: 'service connection',data_e: 'service execution',data_s: 'service slow'},colors: {data_c: '#13CA00',data_e: '#0F9C00',data_s: '#D54FD0'},types: {data_c: 'area',data_e: 'area',data_s: 'area'},axes: {data_c: 'y',data_e: 'y',data_s: 'y2'}},axis : {x: {type: 'category',tick: {culling: {max: 9},multiline: false}},y : {tick: {format: function (d) {return tickformat(d);}},label: {text: 'service connection/execution',position: 'outer-middle'}},y2: {tick: {format: function (d) {return tickformat(d);}},show: true,label: {text: 'service slow',position: 'outer-middle'}}}});");
        // The heap series is plotted on y with its maximum fixed to this JVM's heap limit; the GC
        // counts go on y2 with an automatic scale.
        txt.a("var chart_memory = c3.generate({padding:{left:55,right:55},bindto: '#chart_memory',point:{show:false},data: {x:'x',columns: [['x', cd_d2[0],cd_d2[1],cd_d2[2],cd_d2[3],cd_d2[4],cd_d2[5],cd_d2[6],cd_d2[7],cd_d2[8],cd_d2[9],cd_d2[10],cd_d2[11],cd_d2[12],cd_d2[13],cd_d2[14],cd_d2[15],cd_d2[16],cd_d2[17],cd_d2[18],cd_d2[19],cd_d2[20],cd_d2[21],cd_d2[22],cd_d2[23],cd_d2[24],cd_d2[25],cd_d2[26],cd_d2[27],cd_d2[28],cd_d2[29],cd_d2[30],cd_d2[31],cd_d2[32],cd_d2[33],cd_d2[34],cd_d2[35],cd_d2[36],cd_d2[37],cd_d2[38],cd_d2[39],cd_d2[40],cd_d2[41],cd_d2[42],cd_d2[43],cd_d2[44],cd_d2[45],cd_d2[46],cd_d2[47],cd_d2[48],cd_d2[49]],['data_h', cd_d32[0],cd_d32[1],cd_d32[2],cd_d32[3],cd_d32[4],cd_d32[5],cd_d32[6],cd_d32[7],cd_d32[8],cd_d32[9],cd_d32[10],cd_d32[11],cd_d32[12],cd_d32[13],cd_d32[14],cd_d32[15],cd_d32[16],cd_d32[17],cd_d32[18],cd_d32[19],cd_d32[20],cd_d32[21],cd_d32[22],cd_d32[23],cd_d32[24],cd_d32[25],cd_d32[26],cd_d32[27],cd_d32[28],cd_d32[29],cd_d32[30],cd_d32[31],cd_d32[32],cd_d32[33],cd_d32[34],cd_d32[35],cd_d32[36],cd_d32[37],cd_d32[38],cd_d32[39],cd_d32[40],cd_d32[41],cd_d32[42],cd_d32[43],cd_d32[44],cd_d32[45],cd_d32[46],cd_d32[47],cd_d32[48],cd_d32[49]],['data_mig', cd_d21[0],cd_d21[1],cd_d21[2],cd_d21[3],cd_d21[4],cd_d21[5],cd_d21[6],cd_d21[7],cd_d21[8],cd_d21[9],cd_d21[10],cd_d21[11],cd_d21[12],cd_d21[13],cd_d21[14],cd_d21[15],cd_d21[16],cd_d21[17],cd_d21[18],cd_d21[19],cd_d21[20],cd_d21[21],cd_d21[22],cd_d21[23],cd_d21[24],cd_d21[25],cd_d21[26],cd_d21[27],cd_d21[28],cd_d21[29],cd_d21[30],cd_d21[31],cd_d21[32],cd_d21[33],cd_d21[34],cd_d21[35],cd_d21[36],cd_d21[37],cd_d21[38],cd_d21[39],cd_d21[40],cd_d21[41],cd_d21[42],cd_d21[43],cd_d21[44],cd_d21[45],cd_d21[46],cd_d21[47],cd_d21[48],cd_d21[49]],['data_mjg', cd_d23[0],cd_d23[1],cd_d23[2],cd_d23[3],cd_d23[4],cd_d23[5],cd_d23[6],cd_d23[7],cd_d23[8],cd_d23[9],cd_d23[10],cd_d23[11],cd_d23[12],cd_d23[13],cd_d23[14],cd_d23[15],cd_d23[16],cd_d23[17],cd_d23[18],cd_d23[19],cd_d23[20],cd_d23[21],cd_d23[22],cd_d23[23],cd_d23[24],cd_d23[25],cd_d23[26],cd_d23[27],cd_d23[28],cd_d23[29],cd_d23[30],cd_d23[31],cd_d23[32],cd_d23[33],cd_d23[34],cd_d23[35],cd_d23[36],cd_d23[37],cd_d23[38],cd_d23[39],cd_d23[40],cd_d23[41],cd_d23[42],cd_d23[43],cd_d23[44],cd_d23[45],cd_d23[46],cd_d23[47],cd_d23[48],cd_d23[49]]],names: {data_h: 'heap memory',data_mig: 'minor gc',data_mjg: 'major gc'},colors: {data_h: '#848484',data_mig: '#232323',data_mjg: '#FF580E'},types: {data_h: 'area',data_mig: 'area',data_mjg: 'area'},axes: {data_h: 'y',data_mig: 'y2',data_mjg: 'y2'}},axis : {x: {type: 'category',tick: {culling: {max: 9},multiline: false}},y : {max:"+heapmemory+", tick: {format: function (d) {return tickformat(d);}},label: {text: 'heap memory',position: 'outer-middle'}},y2: {tick: {format: function (d) {return tickformat(d);}},show: true,label: {text: 'minor / major gc',position: 'outer-middle'}}}});");
        // Each gauge switches colour at its threshold percentages: heap at 80/85/95, perm at
        // 70/80/90, storage at 60/75/90 and cpu at 50/70/90.
        txt.a("var chart_heap_ratio = c3.generate({bindto: '#chart_heap_ratio',data: {columns: [['data_h', cd_d19]],type: 'gauge',names: {data_h: 'heap'}},gauge: {},color: {pattern: ['#60B044', '#F6C600', '#F97600','#FF0000'],threshold: {values: [80, 85, 95, 100]}}});");
        txt.a("var chart_perm_ratio = c3.generate({bindto: '#chart_perm_ratio',data: {columns: [['data_h', cd_d20]],type: 'gauge',names: {data_h: 'perm'}},gauge: {},color: {pattern: ['#60B044', '#F6C600', '#F97600','#FF0000'],threshold: {values: [70, 80, 90, 100]}}});");
        // The bar charts disable tooltips and the x axis because each shows a single value per
        // series, printed on the bar as a label.
        txt.a("var chart_ase = c3.generate({padding:{left:40},bindto: '#chart_ase',data: {columns: [['data_a', cd_d10],['data_s', cd_d12],['data_e', cd_d14]],type: 'bar',colors: {data_a: '#FF7F0E',data_s: '#EF8AEB',data_e: '#FF0E0E'},names: {data_a: 'action t/w',data_s: 'service t/w',data_e: 'error'},labels: true},bar: {width: {ratio: 0.8}},axis : {x: {show:false},y : {tick: {format: function (d) {return tickformat(d);}}}},tooltip: {show: false}});");
        txt.a("var chart_dbms = c3.generate({padding:{left:40},bindto: '#chart_dbms',data: {columns: [['data_p', cd_d30],['data_a', cd_d15]],type: 'bar',colors: {data_p: '#60B044',data_a: '#B74053'},names: {data_p: 'pool',data_a: 'active'},labels: true},bar: {width: {ratio: 0.8}},axis : {x: {show:false},y : {tick: {format: function (d) {return tickformat(d);}}}},tooltip: {show: false}});");
        txt.a("var chart_thread = c3.generate({padding:{left:40},bindto: '#chart_thread',data: {columns: [['data_n', cd_d29],['data_p', cd_d28]],type: 'bar',colors: {data_n: '#7C9DF1',data_p: '#1C91C2'},names: {data_n: 'now',data_p: 'peak'},labels: true},bar: {width: {ratio: 0.8}},axis : {x: {show:false},y : {tick: {format: function (d) {return tickformat(d);}}}},tooltip: {show: false}});");
        txt.a("var chart_session = c3.generate({padding:{left:40},bindto: '#chart_session',data: {columns: [['data_s', cd_d26]],type: 'bar',colors: {data_s: '#909CFF'},labels: true},legend: {show: false},bar: {width: {ratio: 0.8}},axis : {x: {show:false},y : {tick: {format: function (d) {return tickformat(d);}}}},tooltip: {show: false}});");
        txt.a("var chart_fileio = c3.generate({padding:{left:40},bindto: '#chart_fileio',data: {columns: [['data_u', cd_d17],['data_d', cd_d18]],type: 'bar',colors: {data_u: '#2B8F98',data_d: '#45573C'},names: {data_u: 'upload',data_d: 'download'},labels: true},bar: {width: {ratio: 0.8}},axis : {x: {show:false},y : {tick: {format: function (d) {return tickformat(d);}}}},tooltip: {show: false}});");
        txt.a("var chart_storage = c3.generate({bindto: '#chart_storage',data: {columns: [['data_s', cd_d33]],type: 'gauge',names: {data_s: 'storage'}},gauge: {},color: {pattern: ['#60B044', '#F6C600', '#F97600','#FF0000'],threshold: {values: [60, 75, 90, 100]}}});");
        txt.a("var chart_class = c3.generate({bindto: '#chart_class',data: {columns: [['data_c', cd_d31]],type: 'bar',colors: {data_c: '#3C4B57'},labels: true},legend: {show: false},bar: {width: {ratio: 0.8}},axis : {x: {show:false},y : {tick: {format: function (d) {return tickformat(d);}}}},tooltip: {show: false}});");
        txt.a("var chart_minorgc = c3.generate({padding:{left:40},bindto: '#chart_minorgc',data: {columns: [['data_mig', cd_d22]],type: 'bar',colors: {data_mig: '#232323'},labels: true},legend: {show: false},bar: {width: {ratio: 0.8}},axis : {x: {show:false},y : {tick: {format: function (d) {return tickformat(d);}}}},tooltip: {show: false}});");
        txt.a("var chart_majorgc = c3.generate({padding:{left:40},bindto: '#chart_majorgc',data: {columns: [['data_mjg', cd_d24]],type: 'bar',colors: {data_mjg: '#FF580E'},labels: true},legend: {show: false},bar: {width: {ratio: 0.8}},axis : {x: {show:false},y : {tick: {format: function (d) {return tickformat(d);}}}},tooltip: {show: false}});");
        txt.a("var chart_cpu = c3.generate({bindto: '#chart_cpu',data: {columns: [['data_c', cd_d27]],type: 'gauge',names: {data_c: 'cpu'}},gauge: {},color: {pattern: ['#60B044', '#F6C600', '#F97600','#FF0000'],threshold: {values: [50, 70, 90, 100]}}});");
        txt.a("    }catch(e){}");
        txt.a("};");
        txt.a("function tickformat(d)");
        txt.a("{");
        txt.a("    var vv=d;");
        // Large ticks are truncated, not rounded, to two decimals with a unit suffix: 1234567
        // becomes "1.23M" and 2500 becomes "2.5K".
        txt.a("    if(vv>=1000000000){vv=(Math.floor((d/1000000000)*100)/100)+\"G\";}");
        txt.a("    else if(vv>=1000000){vv=(Math.floor((d/1000000)*100)/100)+\"M\";}");
        txt.a("    else if(vv>=1000){vv=(Math.floor((d/1000)*100)/100)+\"K\";}");
        // Values below 1, and fractional values below 1000, get an empty label, which hides
        // fractional ticks on small axes.
        txt.a("    else if(d<1 || d.toString().indexOf(\".\")>-1){vv=\"\";}");
        txt.a("    return vv;");
        txt.a("};");
        txt.a("</script>");
        txt.a("</body>");
        txt.a("</html>");
        
        // The whole page is built in txt first and written out only in this single call.
        toPrint(txt);
    }
}
