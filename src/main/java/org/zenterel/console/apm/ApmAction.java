/*
 * Builds every page of an APM web console as HTML strings with inline JavaScript. The pages are a
 * dashboard with live, snapshot and daily views, realtime event buffers, a log file list with
 * download, monitoring and programs pages made of iframes, query binding, and request tracking.
 * Each handler gathers rows from MeteorManager, RealtimeLog, the watch database or the APM
 * service, writes the markup into a fresh Txt and passes it to toPrint. The tab bar from getCate
 * and the fn_cate script from getScript tie the pages together, and every page that draws the tab
 * bar sets j_cate first. The static ApplicationMaster flags is_logging, is_tracking and
 * is_performance are shared state: several pages read them, failures and the reconnect check clear
 * them, and apm_tracking_again.do sets them again.
 */
package org.zenterel.console.apm;
import org.zenterel.framework.core.DataBase;
import java.util.List;
import java.util.Arrays;
import java.text.Format;

import javax.servlet.http.HttpSession;

import zenterel.platform.HtmlUtils;
import zenterel.platform.SystemChannel;
import org.zenterel.framework.core.DList;
import org.zenterel.framework.core.hs.RealtimeLog;
import org.zenterel.framework.core.hs.Txt;
import org.zenterel.framework.web.annotation.Control;
import org.zenterel.framework.web.annotation.Link;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import org.zenterel.framework.core.CoreUtils;
import org.zenterel.framework.core.JConfigEx;
import org.zenterel.framework.core.hs.ApplicationMaster;
import org.zenterel.framework.core.hs.FileInfoUtils;
import org.zenterel.framework.core.hs.MeteorManager;
import org.zenterel.framework.core.hs.PerformanceAgent;
import org.zenterel.platform.common.CommonUtils;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import org.zenterel.framework.core.WatchDataBase;
import org.zenterel.framework.watch.ZenteRelCollector;
import org.zenterel.utils.DateUtils;
import org.zenterel.framework.core.DData;
import java.util.ArrayList;
import org.zenterel.framework.core.hs.LogBean;
import org.zenterel.framework.core.hs.LoggingManager;
import java.io.File;
import java.text.DateFormat;
import java.text.DecimalFormat;
import org.zenterel.framework.core.HttpRequest;
import org.zenterel.framework.core.JConfig;
import org.zenterel.framework.core.JLog;

/**
 * The class declares no fields of its own, so its handlers share data only through values on ro,
 * the static flags of ApplicationMaster, the RealtimeLog buffers, the watch database and the query
 * strings that the generated scripts send back. Most handlers end by handing a finished Txt to
 * toPrint. The download handler instead passes a file to HttpRequest.toFileDownload, and the
 * reconnect handler finishes by calling the tracking handler.
 */
@Control(40)
public class ApmAction extends SystemChannel{
	/**
	 * StartMethod returns true unconditionally, and FinishMethod below has an empty body.
	 */
	public Boolean StartMethod()throws Exception{return true;}
	public void FinishMethod()throws Exception{}
	/**
	 * The index route renders exactly what apm_realtime.do renders by delegating to doApmRealtime,
	 * so the apm_type default of live applies here as well.
	 */
	@Link("/jstarkconsole/apm/index.do")
	public void doIndex() throws Exception{
		doApmRealtime();
	}

	/**
	 * Builds the fn_cate script that every page with the tab bar includes. The letter a clicked
	 * tab passes in selects the route to load: A the dashboard, B realtime events, C the console
	 * log file list, D monitoring, E programs and F tracking. Any other letter leaves the page
	 * where it is, since no branch matches. The letters here must stay in step with those getCate
	 * assigns to its tabs.
	 */
	private String getScript() {
		Txt txt = new Txt();
		txt.a("    function fn_cate(j_cate)");
		txt.a("    {");
		txt.a("        if(j_cate=='A'){document.location = jskfn_open_url(\"/jstarkconsole/apm/apm_realtime.do\");}");
		txt.a("        else if(j_cate=='B'){document.location = jskfn_open_url(\"/jstarkconsole/apm/apm_realtime_event.do\");}");
		txt.a("        else if(j_cate=='C'){document.location = jskfn_open_url(\"/jstarkconsole/apm/apm_consolelog_file.do\");}");
		txt.a("        else if(j_cate=='D'){document.location = jskfn_open_url(\"/jstarkconsole/apm/apm_monitoring.do\");}");
		txt.a("        else if(j_cate=='E'){document.location = jskfn_open_url(\"/jstarkconsole/apm/apm_programs.do\");}");
		txt.a("        else if(j_cate=='F'){document.location = jskfn_open_url(\"/jstarkconsole/apm/apm_tracking.do\");}");
		txt.a("    };");
		return txt.toString();
	}

	/**
	 * Builds the category tab bar at the top of each page. The tab order differs from the letter
	 * order, because Tracking (F) sits second, right after the Dashboard. Each page sets j_cate on
	 * ro just before calling this. The same ro, the key name j_cate and the handler name fn_cate
	 * all go to HtmlUtils.getTabList, so the letters must match the branches in getScript.
	 */
	private String getCate() {
		// The Realtime Event label carries the combined size of the application error and database
		// error buffers. For example, 3 application errors and 2 service errors give Realtime
		// Event [5]. The slow, trace and console buffers are not counted in this number.
		int count = RealtimeLog.getAppErr().size() + RealtimeLog.getDBErr().size();
		DList catelist = new DList();
		catelist.add(new String[] { 
				"Dashboard",
				"A" });
		catelist.add(new String[] {
				"Tracking",
				"F" });
		catelist.add(new String[] {
				"Realtime Event [" + count + "]",
				"B" });
		catelist.add(new String[] {
				"Console Log",
				"C" });
		catelist.add(new String[] {
				"Monitoring",
				"D" });
		catelist.add(new String[] {
				"Programs",
				"E" });
		return HtmlUtils.getTabList(ro, catelist, "fn_cate", "j_cate", true);
	}

	/**
	 * Dispatches the dashboard on apm_type. live reads the in-memory performance rows, while
	 * snapshot and daily query stored rows through doApmDashBoardSnapshot. Any other apm_type
	 * value produces no page at all, because none of the three branches runs.
	 */
	@Link("/jstarkconsole/apm/apm_realtime.do")
	public void doApmRealtime() throws Exception {
		HttpSession session = ro.getHttpSession();
		// Copies zenterel_session into the HTTP session only when one exists.
		if (session!=null) session.setAttribute("zenterel_session", ro.getSession("zenterel_session"));
		// The default is applied before the comparisons, so a request without apm_type takes the
		// live branch.
		ro.setDefault("apm_type", "live");
		if(ro.equals("apm_type", "live")) {
			doApmDashBoardLive();
		}else if(ro.equals("apm_type", "snapshot")) {
			doApmDashBoardSnapshot();
		}else if(ro.equals("apm_type", "daily")) {
			doApmDashBoardDaily();
		}
	}

    /**
     * Renders the live dashboard from the performance rows that MeteorManager holds, read by index
     * from the end of the list so that the newest row fixes the header values. The page has a heat
     * map of seven bands by 50 columns drawn on the server, three 50-point line charts, and twelve
     * single-value gauges and bars drawn with c3. It also writes a polling script that fetches new
     * samples every interval milliseconds and shifts them into both the charts and the heat map.
     */
    private void doApmDashBoardLive() throws Exception
    {
        Txt txt = new Txt();

        // The default is set again here so that the button bar's apm_type check, which colours the
        // Live button blue, finds live even when the caller did not set it.
        ro.setDefault("apm_type", "live");

        // grep
        DList list = MeteorManager.getInstance().getPerformanceData();

        // The header values come from the newest row. d25 is turned into an elapsed-time text by
        // CoreUtils.getElapse and shown as Operation time. d32 is shown comma-grouped as the heap
        // size, and d16 goes through convertFileSize for the storage caption.
        String l_d25 = CoreUtils.getElapse(list.getLong(list.size() - 1, "d25"));
        String l_d32 = list.getString(list.size() - 1, "d32");
        String l_d16 = FileInfoUtils.convertFileSize(list.getLong(list.size() - 1, "d16"));

        // upper bound of the heap memory chart
        MemoryMXBean mmxbean = ManagementFactory.getMemoryMXBean();
        // The JVM's maximum heap, read from the memory MXBean, becomes the fixed max of the memory
        // chart's left axis. The heap series is therefore drawn against the heap ceiling and not
        // against an auto-scaled range.
        long heapmemory = mmxbean.getHeapMemoryUsage().getMax();
        // Polling delay in milliseconds. The callback script re-arms fn_get_apm_data with
        // setTimeout after every reply, so new samples arrive about every 5 seconds plus the
        // request time.
        long interval = 5000;

        // html start
        txt.a("<!DOCTYPE html>");
        txt.a("<html lang=\"ko\">");
        txt.a("<head>");
        txt.a(CommonUtils.getHeader(ro));
        // The revision value is added as a query string to the c3 and d3 asset URLs, so a changed
        // revision gives the browser a new URL for each asset.
        txt.a("<link href=\"" + jcontext + "/web/home/common/c3/c3.min.css?" + CoreUtils.getRevision() + "\" rel=\"stylesheet\" type=\"text/css\" />");
        txt.a("<script src=\"" + jcontext + "/web/home/common/c3/c3.min.js?" + CoreUtils.getRevision() + "\"></script>");
        txt.a("<script src=\"" + jcontext + "/web/home/common/d3/d3.min.js?" + CoreUtils.getRevision() + "\" charset=\"utf-8\"></script>");
        txt.a("<script type=\"text/javascript\">");
        // fn_change_type reloads the dashboard route with the chosen apm_type, which doApmRealtime
        // then dispatches on.
        txt.a("    function fn_change_type(apm_type)");
        txt.a("    {");
        txt.a("        document.location = jskfn_open_url(\"/jstarkconsole/apm/apm_realtime.do\")+\"?apm_type=\"+apm_type;");
        txt.a("    };");
        // getScript adds fn_cate, the handler that the tab bar from getCate calls.
        txt.a(getScript());
        // Seeds the values the first fn_add_graph call will draw, taken from the newest row.
        // v1..v7 map to d34..d40, the same columns the server-side grid reads as d(33 + i) for i =
        // 1..7.
        txt.a("    var l_v1=" + list.getInt(list.size() - 1, "d34") + ", l_v2=" + list.getInt(list.size() - 1, "d35") + ", l_v3=" + list.getInt(list.size() - 1, "d36") + ", l_v4=" + list.getInt(list.size() - 1, "d37") + ", l_v5=" + list.getInt(list.size() - 1, "d38") + ", l_v6=" + list.getInt(list.size() - 1, "d39") + ", l_v7=" + list.getInt(list.size() - 1, "d40") + ";");
        // fn_add_graph scrolls the heat map one column to the left and writes the newest column.
        // For cells 1 to 49 it copies the background and text from the cell to the right, cell 0
        // being the band label. It then colours cell 50 from the new values. Row 0 is the top
        // band, so v7 lands in row 0 and v1 in row 6, which matches the server loop that writes i
        // = 7 first.
        txt.a("    function fn_add_graph(v1, v2, v3, v4, v5, v6, v7)");
        txt.a("    {");
        txt.a("        var graph = document.getElementById(\"graph\");");
        // The loop stops at i = 49, so the last cell it reads is cell i + 1 = 50, the newest data
        // cell, which is overwritten right after.
        txt.a("        for(var i=1;i<50;i++)");
        txt.a("        {");
        txt.a("            graph.rows[0].cells[i].style.background=graph.rows[0].cells[i+1].style.background;");
        txt.a("            graph.rows[1].cells[i].style.background=graph.rows[1].cells[i+1].style.background;");
        txt.a("            graph.rows[2].cells[i].style.background=graph.rows[2].cells[i+1].style.background;");
        txt.a("            graph.rows[3].cells[i].style.background=graph.rows[3].cells[i+1].style.background;");
        txt.a("            graph.rows[4].cells[i].style.background=graph.rows[4].cells[i+1].style.background;");
        txt.a("            graph.rows[5].cells[i].style.background=graph.rows[5].cells[i+1].style.background;");
        txt.a("            graph.rows[6].cells[i].style.background=graph.rows[6].cells[i+1].style.background;");
        txt.a("            graph.rows[0].cells[i].innerText=graph.rows[0].cells[i+1].innerText;");
        txt.a("            graph.rows[1].cells[i].innerText=graph.rows[1].cells[i+1].innerText;");
        txt.a("            graph.rows[2].cells[i].innerText=graph.rows[2].cells[i+1].innerText;");
        txt.a("            graph.rows[3].cells[i].innerText=graph.rows[3].cells[i+1].innerText;");
        txt.a("            graph.rows[4].cells[i].innerText=graph.rows[4].cells[i+1].innerText;");
        txt.a("            graph.rows[5].cells[i].innerText=graph.rows[5].cells[i+1].innerText;");
        txt.a("            graph.rows[6].cells[i].innerText=graph.rows[6].cells[i+1].innerText;");
        txt.a("        }");
        txt.a("        var c1,c2,c3,c4,c5,c6,c7;");
        // The colour steps mirror the server-side table: the darkest shade above 25, then above
        // 10, above 5 and above 0, and white for zero or less. Each band has its own hue. For
        // example, v3 = 8 falls in the above-5 step and gets #7ABFED.
        txt.a("        if(v7>25)        {c7=\"#5D5D5D\";}");
        txt.a("        else if(v7>10)   {c7=\"#777676\";}");
        txt.a("        else if(v7>5)    {c7=\"#919090\";}");
        txt.a("        else if(v7>0)    {c7=\"#A4A4A4\";}");
        txt.a("        else             {c7=\"#FFFFFF\";}");
        txt.a("        if(v6>25)        {c6=\"#E74C3C\";}");
        txt.a("        else if(v6>10)   {c6=\"#EF6B5F\";}");
        txt.a("        else if(v6>5)    {c6=\"#F28277\";}");
        txt.a("        else if(v6>0)    {c6=\"#FF9B91\";}");
        txt.a("        else             {c6=\"#FFFFFF\";}");
        txt.a("        if(v5>25)        {c5=\"#9B59B6\";}");
        txt.a("        else if(v5>10)   {c5=\"#B271CC\";}");
        txt.a("        else if(v5>5)    {c5=\"#CC90E4\";}");
        txt.a("        else if(v5>0)    {c5=\"#E1B0F5\";}");
        txt.a("        else             {c5=\"#FFFFFF\";}");
        txt.a("        if(v4>25)        {c4=\"#689EAB\";}");
        txt.a("        else if(v4>10)   {c4=\"#86B6C2\";}");
        txt.a("        else if(v4>5)    {c4=\"#A0CAD4\";}");
        txt.a("        else if(v4>0)    {c4=\"#B7DCE5\";}");
        txt.a("        else             {c4=\"#FFFFFF\";}");
        txt.a("        if(v3>25)        {c3=\"#3498DB\";}");
        txt.a("        else if(v3>10)   {c3=\"#56ABE4\";}");
        txt.a("        else if(v3>5)    {c3=\"#7ABFED\";}");
        txt.a("        else if(v3>0)    {c3=\"#A1D5F7\";}");
        txt.a("        else             {c3=\"#FFFFFF\";}");
        txt.a("        if(v2>25)        {c2=\"#1ABB9C\";}");
        txt.a("        else if(v2>10)   {c2=\"#38C9AD\";}");
        txt.a("        else if(v2>5)    {c2=\"#5BDBC2\";}");
        txt.a("        else if(v2>0)    {c2=\"#86ECD8\";}");
        txt.a("        else             {c2=\"#FFFFFF\";}");
        txt.a("        if(v1>25)        {c1=\"#AABB1A\";}");
        txt.a("        else if(v1>10)   {c1=\"#BACA36\";}");
        txt.a("        else if(v1>5)    {c1=\"#D2E05B\";}");
        txt.a("        else if(v1>0)    {c1=\"#E8F387\";}");
        txt.a("        else             {c1=\"#FFFFFF\";}");
        // Colours are placed top-down: c7 goes to row 0 and c1 to row 6, the same order as the
        // label column.
        txt.a("        graph.rows[0].cells[50].style.background=c7;");
        txt.a("        graph.rows[1].cells[50].style.background=c6;");
        txt.a("        graph.rows[2].cells[50].style.background=c5;");
        txt.a("        graph.rows[3].cells[50].style.background=c4;");
        txt.a("        graph.rows[4].cells[50].style.background=c3;");
        txt.a("        graph.rows[5].cells[50].style.background=c2;");
        txt.a("        graph.rows[6].cells[50].style.background=c1;");
        // A band count of zero or less leaves the new cell empty, as the server-side cells do.
        txt.a("        if(v7>0){graph.rows[0].cells[50].innerText=v7;}else{graph.rows[0].cells[50].innerText='';}");
        txt.a("        if(v6>0){graph.rows[1].cells[50].innerText=v6;}else{graph.rows[1].cells[50].innerText='';}");
        txt.a("        if(v5>0){graph.rows[2].cells[50].innerText=v5;}else{graph.rows[2].cells[50].innerText='';}");
        txt.a("        if(v4>0){graph.rows[3].cells[50].innerText=v4;}else{graph.rows[3].cells[50].innerText='';}");
        txt.a("        if(v3>0){graph.rows[4].cells[50].innerText=v3;}else{graph.rows[4].cells[50].innerText='';}");
        txt.a("        if(v2>0){graph.rows[5].cells[50].innerText=v2;}else{graph.rows[5].cells[50].innerText='';}");
        txt.a("        if(v1>0){graph.rows[6].cells[50].innerText=v1;}else{graph.rows[6].cells[50].innerText='';}");
        txt.a("    };");
        // fn_dashboard_again is used by the Reconnect button added at the end of the page. It goes
        // to apm_tracking_again.do, which turns the watchers back on and shows the tracking page.
        txt.a("    function fn_dashboard_again()");
        txt.a("    {");
        txt.a("        document.location = jskfn_open_url(\"/jstarkconsole/apm/apm_tracking_again.do\");");
        txt.a("    };");
        txt.a("</script>");
        txt.a("<style type='text/css'>");
        // Zero padding and spacing on tables and cells keep the 50 narrow heat-map cells in a
        // tight fixed grid.
        txt.a("body{margin:0px;padding:0px;}table{border-spacing:0px;border:0px;}tr,td{padding:0px;background-color:#ffffff;}");
        txt.a("</style>");
        txt.a("</head>");
        txt.a("<body>");
        txt.a("<div class=\"jskui_header\">");
        // j_cate A marks the Dashboard tab in the bar that getCate builds.
        ro.set("j_cate", "A");
        txt.a(getCate());
        txt.a("</div>");
        txt.a("<div class=\"jskui_main\">");
        // The button bar, the dashboard body, the chart script and the start of polling all depend
        // on the same check: the performance watcher is on, the list is not null, and it has at
        // least one row. When the check fails, the page keeps only the header tabs, an empty group
        // and possibly the Reconnect banner.
        if (ApplicationMaster.is_performance && list != null && list.size() > 0)
        {
            txt.a("<div class=\"jskui_button_bar\">");
            txt.a("    <table width=\"100%\" border=\"0\">");
            txt.a("    <tr height=\"25\">");
            txt.a("        <td align=\"left\">");
            txt.a("        <b>Operation time</b> : <span id=\"t_d25\">" + l_d25 + "</span>");
            txt.a("        </td>");
            txt.a("        <td align=\"right\">");
            // The three view buttons post back through fn_change_type. The button matching the
            // current apm_type gets the blue class.
            txt.a("<button type=\"button\" onclick=\"fn_change_type('live'); return false;\" class=\"jskui_button_small " + (ro.equals("apm_type", "live") ? "jskui_button_color_blue" : "") + "\">Live</button> ");
            txt.a("<button type=\"button\" onclick=\"fn_change_type('snapshot'); return false;\" class=\"jskui_button_small " + (ro.equals("apm_type", "snapshot") ? "jskui_button_color_blue" : "") + "\">Snapshot</button> ");
            txt.a("<button type=\"button\" onclick=\"fn_change_type('daily'); return false;\" class=\"jskui_button_small " + (ro.equals("apm_type", "daily") ? "jskui_button_color_blue" : "") + "\">Daily</button>");
            txt.a("        </td>");
            txt.a("    </tr>");
            txt.a("    </table>");
            txt.a("</div>");
        }
        txt.a("    <div class=\"jskui_group\">");
        if (ApplicationMaster.is_performance && list != null && list.size() > 0)
        {
            // Outer layout: a 970-wide left column for the heat map and the three line charts, and
            // a right column for the counters, gauges and bars.
            txt.a("<table width=\"1300\" boarder=\"1\" align=\"center\" style=\"width:1300px;word-break:break-all;table-layout:fixed;\">");
            txt.a("<tr>");
            txt.a("<td width=\"970\" align=\"left\" style=\"vertical-align:top\">");
            // The graph id is what fn_add_graph looks up, and that function indexes this table's
            // row and cell order directly.
            txt.a("    <table id=\"graph\" style=\"width:906px;border-collapse:collapse;border-spacing:0px;border:1px solid #F3F3F3;background-color:#ffffff;\">");
            // label, color and value are reused across all 7 × 50 = 350 cells. Each of them is
            // assigned before use in every iteration.
            String label = "";
            String color = "";
            long value = 0;
            // ls is the row count, used to address the last rows by absolute index.
            int ls = list.getSize();
            // Bands run from i = 7 down to 1. The first table row is therefore column d40,
            // labelled 10 ↑, and the last is d34, labelled 0 - 0.2. fn_add_graph depends on this
            // top-down order.
            for (int i = 7; i > 0; i--)
            {
                txt.a("    <tr>");
                if (i == 7)
                {
                    label = "10 \u2191";
                }
                else if (i == 6)
                {
                    label = "6 - 10";
                }
                else if (i == 5)
                {
                    label = "3 - 6";
                }
                else if (i == 4)
                {
                    label = "1 - 3";
                }
                else if (i == 3)
                {
                    label = "0.5 - 1";
                }
                else if (i == 2)
                {
                    label = "0.2 - 0.5";
                }
                else if (i == 1)
                {
                    label = "0 - 0.2";
                }
                // The label cell is column 0 of each row. It is the cell that the browser-side
                // scroll never touches.
                txt.a("        <td style=\"height:18px;font-size:8px;padding:0px;width:54px;border:1px solid #F3F3F3\" align=\"center\">" + label + "</td>");
                // Each band gets 50 cells, one per sample, with the oldest on the left.
                for (int j = 0; j < 50; j++)
                {
                    // The index ls - 50 + j - 1 walks a 50-row window that ends one row before the
                    // newest. With 120 rows, j = 0 reads index 69 and j = 49 reads index 118.
                    // Index 119 is left for the first fn_add_graph call, whose values are seeded
                    // from that newest row.
                    value = list.getInt(ls - 50 + j - 1, "d" + (33 + i));
                    // Each band has its own hue, and within a band the shade darkens at counts
                    // above 0, 5, 10 and 25, with zero or less white. For example, in band 6 a
                    // count of 12 is above 10 but not above 25, giving #EF6B5F.
                    if (i == 7)
                    {
                        if (value > 25)
                        {
                            color = "#5D5D5D";
                        }
                        else if (value > 10)
                        {
                            color = "#777676";
                        }
                        else if (value > 5)
                        {
                            color = "#919090";
                        }
                        else if (value > 0)
                        {
                            color = "#A4A4A4";
                        }
                        else
                        {
                            color = "#FFFFFF";
                        }
                    }
                    else if (i == 6)
                    {
                        if (value > 25)
                        {
                            color = "#E74C3C";
                        }
                        else if (value > 10)
                        {
                            color = "#EF6B5F";
                        }
                        else if (value > 5)
                        {
                            color = "#F28277";
                        }
                        else if (value > 0)
                        {
                            color = "#FF9B91";
                        }
                        else
                        {
                            color = "#FFFFFF";
                        }
                    }
                    else if (i == 5)
                    {
                        if (value > 25)
                        {
                            color = "#9B59B6";
                        }
                        else if (value > 10)
                        {
                            color = "#B271CC";
                        }
                        else if (value > 5)
                        {
                            color = "#CC90E4";
                        }
                        else if (value > 0)
                        {
                            color = "#E1B0F5";
                        }
                        else
                        {
                            color = "#FFFFFF";
                        }
                    }
                    else if (i == 4)
                    {
                        if (value > 25)
                        {
                            color = "#689EAB";
                        }
                        else if (value > 10)
                        {
                            color = "#86B6C2";
                        }
                        else if (value > 5)
                        {
                            color = "#A0CAD4";
                        }
                        else if (value > 0)
                        {
                            color = "#B7DCE5";
                        }
                        else
                        {
                            color = "#FFFFFF";
                        }
                    }
                    else if (i == 3)
                    {
                        if (value > 25)
                        {
                            color = "#3498DB";
                        }
                        else if (value > 10)
                        {
                            color = "#56ABE4";
                        }
                        else if (value > 5)
                        {
                            color = "#7ABFED";
                        }
                        else if (value > 0)
                        {
                            color = "#A1D5F7";
                        }
                        else
                        {
                            color = "#FFFFFF";
                        }
                    }
                    else if (i == 2)
                    {
                        if (value > 25)
                        {
                            color = "#1ABB9C";
                        }
                        else if (value > 10)
                        {
                            color = "#38C9AD";
                        }
                        else if (value > 5)
                        {
                            color = "#5BDBC2";
                        }
                        else if (value > 0)
                        {
                            color = "#86ECD8";
                        }
                        else
                        {
                            color = "#FFFFFF";
                        }
                    }
                    else if (i == 1)
                    {
                        if (value > 25)
                        {
                            color = "#AABB1A";
                        }
                        else if (value > 10)
                        {
                            color = "#BACA36";
                        }
                        else if (value > 5)
                        {
                            color = "#D2E05B";
                        }
                        else if (value > 0)
                        {
                            color = "#E8F387";
                        }
                        else
                        {
                            color = "#FFFFFF";
                        }
                    }
                    // Bands 6 and 4 add a coloured bottom border, which draws two dividing lines
                    // across the heat map; the other bands share the plain cell style. In all
                    // three cases the count is printed only when it is above zero.
                    if (i == 6)
                    {
                        txt.a("    <td style=\"width:16px;margin:0px;padding:0px;border:1px solid #F3F3F3;border-bottom-color:#E38379;text-align:center;font-size:8px;background:" + color + "\">");
                        if (value > 0)
                        {
                            txt.a("" + value);
                        }
                        txt.a("</td>");
                    }
                    else if (i == 4)
                    {
                        txt.a("    <td style=\"width:16px;margin:0px;padding:0px;border:1px solid #F3F3F3;border-bottom-color:#79A6E3;text-align:center;font-size:8px;background:" + color + "\">");
                        if (value > 0)
                        {
                            txt.a("" + value);
                        }
                        txt.a("</td>");
                    }
                    else
                    {
                        txt.a("    <td style=\"width:16px;margin:0px;padding:0px;border:1px solid #F3F3F3;text-align:center;font-size:8px;background:" + color + "\">");
                        if (value > 0)
                        {
                            txt.a("" + value);
                        }
                        txt.a("</td>");
                    }
                }
                txt.a("    </tr>");
            }
            txt.a("    </table>");
            txt.a("    <div class=\"jskui_br\"></div>");
            txt.a("    <table width=\"100%\" border=\"0\">");
            txt.a("    <tr>");
            // The three chart containers are filled by the c3.generate calls in the script block
            // further down, matched through the chart_ ids.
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
            txt.a("</td>");
            txt.a("<td valign=\"top\">");
            txt.a("    <table width=\"100%\" border=\"0\">");
            txt.a("    <tr>");
            txt.a("        <td>");
            txt.a("    <table width=\"100%\" border=\"0\">");
            txt.a("    <tr>");
            // t_d99 shows PerformanceAgent.getHttpRequest() comma-grouped when the page is built.
            // reload_chart_data later overwrites it with the d99 value from each poll.
            txt.a("        <td width=\"230\" style=\"vertical-algin:top;\"><div id=\"t_d99\" style=\"width:100%;height:30px;text-align:center;line-height:25px;font-size:20px;font-weight:bold;\">" + CoreUtils.toComma(PerformanceAgent.getHttpRequest() + "") + "</div><div id=\"chart_ase\" style=\"width:100%;height:120px;\"></div></td>");
            txt.a("    </tr>");
            // Unlike the snapshot page, the captions on the live page link to the detail pages,
            // here to the tracking list.
            txt.a("    <tr><td align=\"center\" height=\"20\" style=\"vertical-align:top\"><a href=\"/jstarkconsole/apm/apm_tracking.do\">Transaction</a></td></tr>");
            txt.a("    </table>");
            txt.a("        </td>");
            txt.a("        <td width=\"130\" style=\"vertical-align:bottom\">");
            txt.a("    <table width=\"100%\" border=\"0\">");
            txt.a("    <tr>");
            txt.a("        <td width=\"130\" style=\"vertical-align:bottom\">");
            txt.a("            <table width=\"100%\" border=\"0\">");
            txt.a("            <tr><td align=\"center\"><div id=\"chart_dbms\" style=\"width:120px;height:130px;\"></div></td></tr>");
            txt.a("            <tr><td align=\"center\" height=\"20\" style=\"vertical-align:top\"><a href=\"/jstarkconsole/are/are_jdcp.do\">JDCP</a></td></tr>");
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
            // The t_d32 span, together with t_d16 and t_d25, is rewritten by reload_chart_data
            // when a poll brings a different value.
            txt.a("            <tr><td align=\"center\" height=\"40\">heap size (byte) :<br /><span id=\"t_d32\">" + CoreUtils.toComma(l_d32) + "</span></td></tr>");
            txt.a("            <tr><td align=\"center\"><div id=\"chart_heap_ratio\" style=\"width:100%;height:100px\"></div></td></tr>");
            txt.a("            <tr><td align=\"center\" height=\"20\"><a href=\"/jstarkconsole/are/are_advanced_memory.do\">heap memory (%)</a></td></tr>");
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
            // The empty 40-pixel row keeps the cpu gauge level with the heap gauge, whose matching
            // row holds the heap size text.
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
            txt.a("            <tr><td align=\"center\" height=\"20\"><a href=\"/jstarkconsole/are/are_advanced_memory.do\">perm memory (%)</a></td></tr>");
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
            // The storage caption is both a link and the t_d16 span that polls update.
            txt.a("            <tr><td align=\"center\" height=\"20\"><a href=\"/jstarkconsole/are/are_fileupload_storage.do\">storage : <span id=\"t_d16\">" + l_d16 + "</span></a></td></tr>");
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
            txt.a("            <tr><td align=\"center\" height=\"20\"><a href=\"/jstarkconsole/are/are_gc.do\">minor gc</a></td></tr>");
            txt.a("            </table>");
            txt.a("        </td>");
            txt.a("        <td width=\"85\">");
            txt.a("            <table width=\"100%\" border=\"0\">");
            txt.a("            <tr><td align=\"center\"><div id=\"chart_majorgc\" style=\"width:100%;height:110px\"></div></td></tr>");
            txt.a("            <tr><td align=\"center\" height=\"20\"><a href=\"/jstarkconsole/are/are_gc.do\">major gc</a></td></tr>");
            txt.a("            </table>");
            txt.a("        </td>");
            txt.a("        <td width=\"156\">");
            txt.a("            <table width=\"100%\" border=\"0\">");
            txt.a("            <tr><td align=\"center\"><div id=\"chart_fileio\" style=\"width:100%;height:110px;\"></div></td></tr>");
            txt.a("            <tr><td align=\"center\" height=\"20\"><a href=\"/jstarkconsole/are/are_fileupload_status.do\">file I/O</a></td></tr>");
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
            txt.a("            <tr><td align=\"center\" height=\"20\"><a href=\"/jstarkconsole/are/are_thread.do\">thread</a></td></tr>");
            txt.a("            </table>");
            txt.a("        </td>");
            txt.a("        <td width=\"93\">");
            txt.a("            <table width=\"100%\" border=\"0\">");
            txt.a("            <tr><td align=\"center\"><div id=\"chart_class\" style=\"width:100%;height:110px\"></div></td></tr>");
            txt.a("            <tr><td align=\"center\" height=\"20\"><a href=\"/jstarkconsole/are/are_class.do\">loaded class</a></td></tr>");
            txt.a("            </table>");
            txt.a("        </td>");
            txt.a("    </tr>");
            txt.a("    </table>");
            txt.a("</td>");
            txt.a("</tr>");
            txt.a("</table>");
        }
        txt.a("    </div>");
        txt.a("</div>");
        // On the live page the c3.generate calls run as soon as this script is parsed. That works
        // because the chart divs are already written above. The snapshot page defers the same
        // calls to onload instead.
        txt.a("<script>");

        // chart
        if (ApplicationMaster.is_performance && list != null && list.size() > 0)
        {
            // Declares the JavaScript state shared by the chart setup, the polling callback and
            // reload_chart_data. There are ten arrays, each holding one time series, and scalars
            // for the newest gauge and bar values. cd_td32, cd_td25 and cd_td16 hold the header
            // texts and are set only by polls.
            txt.a("var cd_d2 = [];var cd_d3 = [];var cd_d9 = [];var cd_d13 = [];var cd_d5 = [];var cd_d7 = [];var cd_d11 = [];var cd_d32 = [];var cd_d21 = [];var cd_d23 = [];var cd_d19;var cd_d20;var cd_d10;var cd_d12;var cd_d14;var cd_d29;var cd_d28;var cd_d30;var cd_d26;var cd_d15;var cd_d17;var cd_d18;var cd_d33;var cd_d31;var cd_d22;var cd_d24;var cd_d27;var cd_td32;var cd_td25;var cd_td16;");

            // Resets the cursor; rows beyond the newest 50 are skipped, since the charts read 50.
            list.init();
            for (int i = 50; i < list.size(); i++) list.next();
            // The charts below read exactly indexes 0..49 of each series, so a short list is
            // padded at the front with 50 - size placeholders. For example, 30 rows give 20
            // entries of a blank label and value 0, followed by the 30 real ones. Only the ten series
            // arrays are padded; the single values come from the last row. The blank labels differ
            // in length, since c3 merges equal category labels.
            if (list.size() < 50)
            {
                for (int i = 0; i < 50 - list.size(); i++)
                {
                    txt.a("cd_d2.push(\"" + " ".repeat(i + 1) + "\");cd_d3.push(0);cd_d9.push(0);cd_d13.push(0);cd_d5.push(0);cd_d7.push(0);cd_d11.push(0);cd_d32.push(0);cd_d21.push(0);cd_d23.push(0);");
                }
            }
            // Each remaining row appends its time label, formatted as HH:mm:ss by
            // convertLongToTime, and nine numeric series values. The numbers are written into the
            // script as raw text, so these columns must hold numeric text for the script to parse.
            while (list.next())
            {
                txt.a("cd_d2.push(\"" + convertLongToTime(list.getLong("d2")) + "\");cd_d3.push(" + list.getString("d3") + ");cd_d9.push(" + list.getString("d9") + ");cd_d13.push(" + list.getString("d13") + ");cd_d5.push(" + list.getString("d5") + ");cd_d7.push(" + list.getString("d7") + ");cd_d11.push(" + list.getString("d11") + ");cd_d32.push(" + list.getString("d32") + ");cd_d21.push(" + list.getString("d21") + ");cd_d23.push(" + list.getString("d23") + ");");
                // The gauges and bars show single values, so only the newest row, the last one the
                // cursor reaches, sets them.
                if (list.isLast())
                {
                    txt.a("cd_d19=" + list.getString("d19") + ";cd_d20=" + list.getString("d20") + ";cd_d10=" + list.getString("d10") + ";cd_d12=" + list.getString("d12") + ";cd_d14=" + list.getString("d14") + ";cd_d29=" + list.getString("d29") + ";cd_d28=" + list.getString("d28") + ";cd_d30=" + list.getString("d30") + ";cd_d26=" + list.getString("d26") + ";cd_d15=" + list.getString("d15") + ";cd_d17=" + list.getString("d17") + ";cd_d18=" + list.getString("d18") + ";cd_d33=" + list.getString("d33") + ";cd_d31=" + list.getString("d31") + ";cd_d22=" + list.getString("d22") + ";cd_d24=" + list.getString("d24") + ";cd_d27=" + list.getString("d27") + ";");
                }
            }

            // First line chart: d3 on the left axis and d9 and d13 on the right axis, with
            // categorical x labels from cd_d2. Every series names indexes 0 to 49 one by one,
            // which is why the arrays are padded to 50 entries. tickformat shortens the axis
            // labels.
            txt.a("var chart_rae = c3.generate({padding:{left:55,right:55},bindto: '#chart_rae',point:{show:false}, data: {x:'x',columns: [['x', cd_d2[0],cd_d2[1],cd_d2[2],cd_d2[3],cd_d2[4],cd_d2[5],cd_d2[6],cd_d2[7],cd_d2[8],cd_d2[9],cd_d2[10],cd_d2[11],cd_d2[12],cd_d2[13],cd_d2[14],cd_d2[15],cd_d2[16],cd_d2[17],cd_d2[18],cd_d2[19],cd_d2[20],cd_d2[21],cd_d2[22],cd_d2[23],cd_d2[24],cd_d2[25],cd_d2[26],cd_d2[27],cd_d2[28],cd_d2[29],cd_d2[30],cd_d2[31],cd_d2[32],cd_d2[33],cd_d2[34],cd_d2[35],cd_d2[36],cd_d2[37],cd_d2[38],cd_d2[39],cd_d2[40],cd_d2[41],cd_d2[42],cd_d2[43],cd_d2[44],cd_d2[45],cd_d2[46],cd_d2[47],cd_d2[48],cd_d2[49]],['data_r', cd_d3[0],cd_d3[1],cd_d3[2],cd_d3[3],cd_d3[4],cd_d3[5],cd_d3[6],cd_d3[7],cd_d3[8],cd_d3[9],cd_d3[10],cd_d3[11],cd_d3[12],cd_d3[13],cd_d3[14],cd_d3[15],cd_d3[16],cd_d3[17],cd_d3[18],cd_d3[19],cd_d3[20],cd_d3[21],cd_d3[22],cd_d3[23],cd_d3[24],cd_d3[25],cd_d3[26],cd_d3[27],cd_d3[28],cd_d3[29],cd_d3[30],cd_d3[31],cd_d3[32],cd_d3[33],cd_d3[34],cd_d3[35],cd_d3[36],cd_d3[37],cd_d3[38],cd_d3[39],cd_d3[40],cd_d3[41],cd_d3[42],cd_d3[43],cd_d3[44],cd_d3[45],cd_d3[46],cd_d3[47],cd_d3[48],cd_d3[49]],['data_a', cd_d9[0],cd_d9[1],cd_d9[2],cd_d9[3],cd_d9[4],cd_d9[5],cd_d9[6],cd_d9[7],cd_d9[8],cd_d9[9],cd_d9[10],cd_d9[11],cd_d9[12],cd_d9[13],cd_d9[14],cd_d9[15],cd_d9[16],cd_d9[17],cd_d9[18],cd_d9[19],cd_d9[20],cd_d9[21],cd_d9[22],cd_d9[23],cd_d9[24],cd_d9[25],cd_d9[26],cd_d9[27],cd_d9[28],cd_d9[29],cd_d9[30],cd_d9[31],cd_d9[32],cd_d9[33],cd_d9[34],cd_d9[35],cd_d9[36],cd_d9[37],cd_d9[38],cd_d9[39],cd_d9[40],cd_d9[41],cd_d9[42],cd_d9[43],cd_d9[44],cd_d9[45],cd_d9[46],cd_d9[47],cd_d9[48],cd_d9[49]],['data_e', cd_d13[0],cd_d13[1],cd_d13[2],cd_d13[3],cd_d13[4],cd_d13[5],cd_d13[6],cd_d13[7],cd_d13[8],cd_d13[9],cd_d13[10],cd_d13[11],cd_d13[12],cd_d13[13],cd_d13[14],cd_d13[15],cd_d13[16],cd_d13[17],cd_d13[18],cd_d13[19],cd_d13[20],cd_d13[21],cd_d13[22],cd_d13[23],cd_d13[24],cd_d13[25],cd_d13[26],cd_d13[27],cd_d13[28],cd_d13[29],cd_d13[30],cd_d13[31],cd_d13[32],cd_d13[33],cd_d13[34],cd_d13[35],cd_d13[36],cd_d13[37],cd_d13[38],cd_d13[39],cd_d13[40],cd_d13[41],cd_d13[42],cd_d13[43],cd_d13[44],cd_d13[45],cd_d13[46],cd_d13[47],cd_d13[48],cd_d13[49]]],names: {data_r: 'http request',data_a: 'action slow',data_e: 'error'},colors: {data_r: '#008BB9',data_a: '#FF7F0E',data_e: '#FF0E0E'},types: {data_r: 'area',data_a: 'area',data_e: 'area'},axes: {data_r: 'y',data_a: 'y2',data_e: 'y2'}},axis : {x: {type: 'category',tick: {culling: {max: 9},multiline: false}},y : {tick: {format: function (d) {return tickformat(d);}},label: {text: 'http request',position: 'outer-middle'}},y2: {tick: {format: function (d) {return tickformat(d);}},show: true,label: {text: 'action slow/error',position: 'outer-middle'}}}});");
            // Second line chart: d5 and d7 on the left axis and d11 on the right axis, with the
            // same 50 labels.
            txt.a("var chart_ces = c3.generate({padding:{left:55,right:55},bindto: '#chart_ces',point:{show:false},data: {x:'x',columns: [['x', cd_d2[0],cd_d2[1],cd_d2[2],cd_d2[3],cd_d2[4],cd_d2[5],cd_d2[6],cd_d2[7],cd_d2[8],cd_d2[9],cd_d2[10],cd_d2[11],cd_d2[12],cd_d2[13],cd_d2[14],cd_d2[15],cd_d2[16],cd_d2[17],cd_d2[18],cd_d2[19],cd_d2[20],cd_d2[21],cd_d2[22],cd_d2[23],cd_d2[24],cd_d2[25],cd_d2[26],cd_d2[27],cd_d2[28],cd_d2[29],cd_d2[30],cd_d2[31],cd_d2[32],cd_d2[33],cd_d2[34],cd_d2[35],cd_d2[36],cd_d2[37],cd_d2[38],cd_d2[39],cd_d2[40],cd_d2[41],cd_d2[42],cd_d2[43],cd_d2[44],cd_d2[45],cd_d2[46],cd_d2[47],cd_d2[48],cd_d2[49]],['data_c', cd_d5[0],cd_d5[1],cd_d5[2],cd_d5[3],cd_d5[4],cd_d5[5],cd_d5[6],cd_d5[7],cd_d5[8],cd_d5[9],cd_d5[10],cd_d5[11],cd_d5[12],cd_d5[13],cd_d5[14],cd_d5[15],cd_d5[16],cd_d5[17],cd_d5[18],cd_d5[19],cd_d5[20],cd_d5[21],cd_d5[22],cd_d5[23],cd_d5[24],cd_d5[25],cd_d5[26],cd_d5[27],cd_d5[28],cd_d5[29],cd_d5[30],cd_d5[31],cd_d5[32],cd_d5[33],cd_d5[34],cd_d5[35],cd_d5[36],cd_d5[37],cd_d5[38],cd_d5[39],cd_d5[40],cd_d5[41],cd_d5[42],cd_d5[43],cd_d5[44],cd_d5[45],cd_d5[46],cd_d5[47],cd_d5[48],cd_d5[49]],['data_e', cd_d7[0],cd_d7[1],cd_d7[2],cd_d7[3],cd_d7[4],cd_d7[5],cd_d7[6],cd_d7[7],cd_d7[8],cd_d7[9],cd_d7[10],cd_d7[11],cd_d7[12],cd_d7[13],cd_d7[14],cd_d7[15],cd_d7[16],cd_d7[17],cd_d7[18],cd_d7[19],cd_d7[20],cd_d7[21],cd_d7[22],cd_d7[23],cd_d7[24],cd_d7[25],cd_d7[26],cd_d7[27],cd_d7[28],cd_d7[29],cd_d7[30],cd_d7[31],cd_d7[32],cd_d7[33],cd_d7[34],cd_d7[35],cd_d7[36],cd_d7[37],cd_d7[38],cd_d7[39],cd_d7[40],cd_d7[41],cd_d7[42],cd_d7[43],cd_d7[44],cd_d7[45],cd_d7[46],cd_d7[47],cd_d7[48],cd_d7[49]],['data_s', cd_d11[0],cd_d11[1],cd_d11[2],cd_d11[3],cd_d11[4],cd_d11[5],cd_d11[6],cd_d11[7],cd_d11[8],cd_d11[9],cd_d11[10],cd_d11[11],cd_d11[12],cd_d11[13],cd_d11[14],cd_d11[15],cd_d11[16],cd_d11[17],cd_d11[18],cd_d11[19],cd_d11[20],cd_d11[21],cd_d11[22],cd_d11[23],cd_d11[24],cd_d11[25],cd_d11[26],cd_d11[27],cd_d11[28],cd_d11[29],cd_d11[30],cd_d11[31],cd_d11[32],cd_d11[33],cd_d11[34],cd_d11[35],cd_d11[36],cd_d11[37],cd_d11[38],cd_d11[39],cd_d11[40],cd_d11[41],cd_d11[42],cd_d11[43],cd_d11[44],cd_d11[45],cd_d11[46],cd_d11[47],cd_d11[48],cd_d11[49]]],names: {data_c: 'service connection',data_e: 'service execution',data_s: 'service slow'},colors: {data_c: '#13CA00',data_e: '#0F9C00',data_s: '#D54FD0'},types: {data_c: 'area',data_e: 'area',data_s: 'area'},axes: {data_c: 'y',data_e: 'y',data_s: 'y2'}},axis : {x: {type: 'category',tick: {culling: {max: 9},multiline: false}},y : {tick: {format: function (d) {return tickformat(d);}},label: {text: 'service connection/execution',position: 'outer-middle'}},y2: {tick: {format: function (d) {return tickformat(d);}},show: true,label: {text: 'service slow',position: 'outer-middle'}}}});");
            // Third line chart: heap d32 on the left axis, capped at the JVM maximum read above,
            // and d21 and d23 on the right axis.
            txt.a("var chart_memory = c3.generate({padding:{left:55,right:55},bindto: '#chart_memory',point:{show:false},data: {x:'x',columns: [['x', cd_d2[0],cd_d2[1],cd_d2[2],cd_d2[3],cd_d2[4],cd_d2[5],cd_d2[6],cd_d2[7],cd_d2[8],cd_d2[9],cd_d2[10],cd_d2[11],cd_d2[12],cd_d2[13],cd_d2[14],cd_d2[15],cd_d2[16],cd_d2[17],cd_d2[18],cd_d2[19],cd_d2[20],cd_d2[21],cd_d2[22],cd_d2[23],cd_d2[24],cd_d2[25],cd_d2[26],cd_d2[27],cd_d2[28],cd_d2[29],cd_d2[30],cd_d2[31],cd_d2[32],cd_d2[33],cd_d2[34],cd_d2[35],cd_d2[36],cd_d2[37],cd_d2[38],cd_d2[39],cd_d2[40],cd_d2[41],cd_d2[42],cd_d2[43],cd_d2[44],cd_d2[45],cd_d2[46],cd_d2[47],cd_d2[48],cd_d2[49]],['data_h', cd_d32[0],cd_d32[1],cd_d32[2],cd_d32[3],cd_d32[4],cd_d32[5],cd_d32[6],cd_d32[7],cd_d32[8],cd_d32[9],cd_d32[10],cd_d32[11],cd_d32[12],cd_d32[13],cd_d32[14],cd_d32[15],cd_d32[16],cd_d32[17],cd_d32[18],cd_d32[19],cd_d32[20],cd_d32[21],cd_d32[22],cd_d32[23],cd_d32[24],cd_d32[25],cd_d32[26],cd_d32[27],cd_d32[28],cd_d32[29],cd_d32[30],cd_d32[31],cd_d32[32],cd_d32[33],cd_d32[34],cd_d32[35],cd_d32[36],cd_d32[37],cd_d32[38],cd_d32[39],cd_d32[40],cd_d32[41],cd_d32[42],cd_d32[43],cd_d32[44],cd_d32[45],cd_d32[46],cd_d32[47],cd_d32[48],cd_d32[49]],['data_mig', cd_d21[0],cd_d21[1],cd_d21[2],cd_d21[3],cd_d21[4],cd_d21[5],cd_d21[6],cd_d21[7],cd_d21[8],cd_d21[9],cd_d21[10],cd_d21[11],cd_d21[12],cd_d21[13],cd_d21[14],cd_d21[15],cd_d21[16],cd_d21[17],cd_d21[18],cd_d21[19],cd_d21[20],cd_d21[21],cd_d21[22],cd_d21[23],cd_d21[24],cd_d21[25],cd_d21[26],cd_d21[27],cd_d21[28],cd_d21[29],cd_d21[30],cd_d21[31],cd_d21[32],cd_d21[33],cd_d21[34],cd_d21[35],cd_d21[36],cd_d21[37],cd_d21[38],cd_d21[39],cd_d21[40],cd_d21[41],cd_d21[42],cd_d21[43],cd_d21[44],cd_d21[45],cd_d21[46],cd_d21[47],cd_d21[48],cd_d21[49]],['data_mjg', cd_d23[0],cd_d23[1],cd_d23[2],cd_d23[3],cd_d23[4],cd_d23[5],cd_d23[6],cd_d23[7],cd_d23[8],cd_d23[9],cd_d23[10],cd_d23[11],cd_d23[12],cd_d23[13],cd_d23[14],cd_d23[15],cd_d23[16],cd_d23[17],cd_d23[18],cd_d23[19],cd_d23[20],cd_d23[21],cd_d23[22],cd_d23[23],cd_d23[24],cd_d23[25],cd_d23[26],cd_d23[27],cd_d23[28],cd_d23[29],cd_d23[30],cd_d23[31],cd_d23[32],cd_d23[33],cd_d23[34],cd_d23[35],cd_d23[36],cd_d23[37],cd_d23[38],cd_d23[39],cd_d23[40],cd_d23[41],cd_d23[42],cd_d23[43],cd_d23[44],cd_d23[45],cd_d23[46],cd_d23[47],cd_d23[48],cd_d23[49]]],names: {data_h: 'heap memory',data_mig: 'minor gc',data_mjg: 'major gc'},colors: {data_h: '#848484',data_mig: '#232323',data_mjg: '#FF580E'},types: {data_h: 'area',data_mig: 'area',data_mjg: 'area'},axes: {data_h: 'y',data_mig: 'y2',data_mjg: 'y2'}},axis : {x: {type: 'category',tick: {culling: {max: 9},multiline: false}},y : {max:" + heapmemory + ", tick: {format: function (d) {return tickformat(d);}},label: {text: 'heap memory',position: 'outer-middle'}},y2: {tick: {format: function (d) {return tickformat(d);}},show: true,label: {text: 'minor / major gc',position: 'outer-middle'}}}});");
            // Each gauge pairs the same four colours with its own threshold list. Heap uses 80,
            // 85, 95 and 100, perm 70, 80, 90 and 100, storage 60, 75, 90 and 100, and cpu 50, 70,
            // 90 and 100.
            txt.a("var chart_heap_ratio = c3.generate({bindto: '#chart_heap_ratio',data: {columns: [['data_h', cd_d19]],type: 'gauge',names: {data_h: 'heap'}},gauge: {},color: {pattern: ['#60B044', '#F6C600', '#F97600','#FF0000'],threshold: {values: [80, 85, 95, 100]}}});");
            txt.a("var chart_perm_ratio = c3.generate({bindto: '#chart_perm_ratio',data: {columns: [['data_h', cd_d20]],type: 'gauge',names: {data_h: 'perm'}},gauge: {},color: {pattern: ['#60B044', '#F6C600', '#F97600','#FF0000'],threshold: {values: [70, 80, 90, 100]}}});");
            // The bar charts show the newest row's single values: d10, d12 and d14 here, then d30
            // and d15, d29 and d28, d26, d17 and d18, d31, d22 and d24 in the charts that follow.
            txt.a("var chart_ase = c3.generate({padding:{left:40},bindto: '#chart_ase',data: {columns: [['data_a', cd_d10],['data_s', cd_d12],['data_e', cd_d14]],type: 'bar',colors: {data_a: '#FF7F0E',data_s: '#EF8AEB',data_e: '#FF0E0E'},names: {data_a: 'ac slow',data_s: 'se slow',data_e: 'error'},labels: true},bar: {width: {ratio: 0.8}},axis : {x: {show:false},y : {tick: {format: function (d) {return tickformat(d);}}}},tooltip: {show: false}});");
            txt.a("var chart_dbms = c3.generate({padding:{left:40},bindto: '#chart_dbms',data: {columns: [['data_p', cd_d30],['data_a', cd_d15]],type: 'bar',colors: {data_p: '#60B044',data_a: '#B74053'},names: {data_p: 'pool',data_a: 'active'},labels: true},bar: {width: {ratio: 0.8}},axis : {x: {show:false},y : {tick: {format: function (d) {return tickformat(d);}}}},tooltip: {show: false}});");
            txt.a("var chart_thread = c3.generate({padding:{left:40},bindto: '#chart_thread',data: {columns: [['data_n', cd_d29],['data_p', cd_d28]],type: 'bar',colors: {data_n: '#7C9DF1',data_p: '#1C91C2'},names: {data_n: 'now',data_p: 'peak'},labels: true},bar: {width: {ratio: 0.8}},axis : {x: {show:false},y : {tick: {format: function (d) {return tickformat(d);}}}},tooltip: {show: false}});");
            txt.a("var chart_session = c3.generate({padding:{left:40},bindto: '#chart_session',data: {columns: [['data_s', cd_d26]],type: 'bar',colors: {data_s: '#909CFF'},labels: true},legend: {show: false},bar: {width: {ratio: 0.8}},axis : {x: {show:false},y : {tick: {format: function (d) {return tickformat(d);}}}},tooltip: {show: false}});");
            txt.a("var chart_fileio = c3.generate({padding:{left:40},bindto: '#chart_fileio',data: {columns: [['data_u', cd_d17],['data_d', cd_d18]],type: 'bar',colors: {data_u: '#2B8F98',data_d: '#45573C'},names: {data_u: 'upload',data_d: 'download'},labels: true},bar: {width: {ratio: 0.8}},axis : {x: {show:false},y : {tick: {format: function (d) {return tickformat(d);}}}},tooltip: {show: false}});");
            txt.a("var chart_storage = c3.generate({bindto: '#chart_storage',data: {columns: [['data_s', cd_d33]],type: 'gauge',names: {data_s: 'storage'}},gauge: {},color: {pattern: ['#60B044', '#F6C600', '#F97600','#FF0000'],threshold: {values: [60, 75, 90, 100]}}});");
            txt.a("var chart_class = c3.generate({bindto: '#chart_class',data: {columns: [['data_c', cd_d31]],type: 'bar',colors: {data_c: '#3C4B57'},labels: true},legend: {show: false},bar: {width: {ratio: 0.8}},axis : {x: {show:false},y : {tick: {format: function (d) {return tickformat(d);}}}},tooltip: {show: false}});");
            txt.a("var chart_minorgc = c3.generate({padding:{left:40},bindto: '#chart_minorgc',data: {columns: [['data_mig', cd_d22]],type: 'bar',colors: {data_mig: '#232323'},labels: true},legend: {show: false},bar: {width: {ratio: 0.8}},axis : {x: {show:false},y : {tick: {format: function (d) {return tickformat(d);}}}},tooltip: {show: false}});");
            txt.a("var chart_majorgc = c3.generate({padding:{left:40},bindto: '#chart_majorgc',data: {columns: [['data_mjg', cd_d24]],type: 'bar',colors: {data_mjg: '#FF580E'},labels: true},legend: {show: false},bar: {width: {ratio: 0.8}},axis : {x: {show:false},y : {tick: {format: function (d) {return tickformat(d);}}}},tooltip: {show: false}});");
            txt.a("var chart_cpu = c3.generate({bindto: '#chart_cpu',data: {columns: [['data_c', cd_d27]],type: 'gauge',names: {data_c: 'cpu'}},gauge: {},color: {pattern: ['#60B044', '#F6C600', '#F97600','#FF0000'],threshold: {values: [50, 70, 90, 100]}}});");

            // jskvar_apm_count counts chart reloads for the page restart. d99 holds the newest d99
            // from a poll for the t_d99 counter.
            txt.a("var jskvar_apm_count=0;");
            txt.a("var d99=0;");

            // callback
            txt.a("function fn_get_apm_data()");
            txt.a("{");
            txt.a("    if(jskvar_apm_count>50)");
            txt.a("    {");
            txt.a("        document.location=\"" + jcontext + "/jstarkconsole/apm/apm_realtime.do\";");
            txt.a("    }");
            txt.a("    else");
            txt.a("    {");
            txt.a("        var type = \"XML\";");
            txt.a("        var method = \"post\";");
            txt.a("        var url = \"" + jcontext + "/jstarkconsole/apm_data.do\";");
            txt.a("        var paramset = \"\";");
            // Posts to apm_data.do with an empty parameter string and passes fn_callback_apm_data
            // as the function to receive the XML reply.
            txt.a("        jskfn_ajax(type, method, url, paramset, fn_callback_apm_data);");
            txt.a("    }");
            txt.a("};");
            // fn_callback_apm_data merges one XML reply into the charts, treating each message
            // element as one sample. It first shifts as many entries off the front of every series
            // as there are messages, then pushes each message's values, so the arrays stay at 50
            // entries. For example, a reply of 2 messages drops the 2 oldest points and appends 2
            // new ones.
            txt.a("function fn_callback_apm_data(rxml)");
            txt.a("{");
            txt.a("    try{");

            // xml
            txt.a("    var xml_mes = rxml.getElementsByTagName(\"message\");");
            // An empty reply changes no series, so reload_chart_data and the reload count are both
            // skipped for that poll.
            txt.a("    if(xml_mes.length==0){now_d2=\"\";}");
            txt.a("    else");
            txt.a("    {");
            // drop the oldest entries
            txt.a("        for(var i=0;i<xml_mes.length;i++)");
            txt.a("        {");
            txt.a("            cd_d2.shift();cd_d3.shift();cd_d9.shift();cd_d13.shift();cd_d5.shift();cd_d7.shift();cd_d11.shift();cd_d32.shift();cd_d21.shift();cd_d23.shift();");
            txt.a("        }");
            txt.a("        for(var i=0;i<xml_mes.length;i++)");
            txt.a("        {");

            // grep
            txt.a("            var d1 = jskfn_ajax_xml_get(xml_mes[i],\"d1\");var d2 = jskfn_ajax_xml_get(xml_mes[i],\"d2\");last_d2=d2;var d2_1 = jskfn_ajax_xml_get(xml_mes[i],\"d2.1\");var d3 = jskfn_ajax_xml_get(xml_mes[i],\"d3\");var d9 = jskfn_ajax_xml_get(xml_mes[i],\"d9\");var d13 = jskfn_ajax_xml_get(xml_mes[i],\"d13\");var d5 = jskfn_ajax_xml_get(xml_mes[i],\"d5\");var d7 = jskfn_ajax_xml_get(xml_mes[i],\"d7\");var d11 = jskfn_ajax_xml_get(xml_mes[i],\"d11\");var d32 = jskfn_ajax_xml_get(xml_mes[i],\"d32\");var d21 = jskfn_ajax_xml_get(xml_mes[i],\"d21\");var d23 = jskfn_ajax_xml_get(xml_mes[i],\"d23\");");
            txt.a("            cd_d2.push(d2_1);cd_d3.push(d3);cd_d9.push(d9);cd_d13.push(d13);cd_d5.push(d5);cd_d7.push(d7);cd_d11.push(d11);cd_d32.push(d32);cd_d21.push(d21);cd_d23.push(d23);");
            // Only the last message of a reply sets the gauge, bar and header values, the same
            // newest-wins rule that the page build uses.
            txt.a("            if(i==xml_mes.length-1)");
            txt.a("            {");
            // Alongside the gauge and bar values, the last message also sets the three header
            // texts and d99.
            txt.a("                cd_d19=jskfn_ajax_xml_get(xml_mes[i],\"d19\");cd_d20=jskfn_ajax_xml_get(xml_mes[i],\"d20\");cd_d10=jskfn_ajax_xml_get(xml_mes[i],\"d10\");cd_d12=jskfn_ajax_xml_get(xml_mes[i],\"d12\");cd_d14=jskfn_ajax_xml_get(xml_mes[i],\"d14\");cd_d29=jskfn_ajax_xml_get(xml_mes[i],\"d29\");cd_d28=jskfn_ajax_xml_get(xml_mes[i],\"d28\");cd_d30=jskfn_ajax_xml_get(xml_mes[i],\"d30\");cd_d26=jskfn_ajax_xml_get(xml_mes[i],\"d26\");cd_d15=jskfn_ajax_xml_get(xml_mes[i],\"d15\");cd_d17=jskfn_ajax_xml_get(xml_mes[i],\"d17\");cd_d18=jskfn_ajax_xml_get(xml_mes[i],\"d18\");cd_d33=jskfn_ajax_xml_get(xml_mes[i],\"d33\");cd_d31=jskfn_ajax_xml_get(xml_mes[i],\"d31\");cd_d22=jskfn_ajax_xml_get(xml_mes[i],\"d22\");cd_d24=jskfn_ajax_xml_get(xml_mes[i],\"d24\");cd_d27=jskfn_ajax_xml_get(xml_mes[i],\"d27\");cd_td32=jskfn_ajax_xml_get(xml_mes[i],\"d32\");cd_td25=jskfn_ajax_xml_get(xml_mes[i],\"d25\");cd_td16=jskfn_ajax_xml_get(xml_mes[i],\"d16\");d99=jskfn_ajax_xml_get(xml_mes[i],\"d99\");");
            txt.a("            }");
            // Draws the values kept from the previous message, then replaces them with this
            // message's d34..d40. The heat map therefore runs one message behind the line charts.
            // The first call draws the newest row's values seeded when the page was built.
            txt.a("            fn_add_graph(l_v1, l_v2, l_v3, l_v4, l_v5, l_v6, l_v7);");
            txt.a("            l_v1=jskfn_ajax_xml_get(xml_mes[i],\"d34\");");
            txt.a("            l_v2=jskfn_ajax_xml_get(xml_mes[i],\"d35\");");
            txt.a("            l_v3=jskfn_ajax_xml_get(xml_mes[i],\"d36\");");
            txt.a("            l_v4=jskfn_ajax_xml_get(xml_mes[i],\"d37\");");
            txt.a("            l_v5=jskfn_ajax_xml_get(xml_mes[i],\"d38\");");
            txt.a("            l_v6=jskfn_ajax_xml_get(xml_mes[i],\"d39\");");
            txt.a("            l_v7=jskfn_ajax_xml_get(xml_mes[i],\"d40\");");
            txt.a("        }");
            // The charts are reloaded once after all messages are merged, not once per message.
            txt.a("        reload_chart_data();");
            txt.a("    }");
            // Any error while reading the reply is swallowed. Because setTimeout sits after the
            // catch, polling continues even after a failed reply.
            txt.a("    }catch(e){}");
            // Re-arms the poll. The delay is the Java interval value written into the script.
            txt.a("    setTimeout(fn_get_apm_data, " + interval + ");");
            txt.a("};");

            // reload
            txt.a("var tcd_d19;var tcd_d20;var tcd_d10;var tcd_d12;var tcd_d14;var tcd_d29;var tcd_d28;var tcd_d30;var tcd_d26;var tcd_d15;var tcd_d17;var tcd_d18;var tcd_d33;var tcd_d31;var tcd_d22;var tcd_d24;var tcd_d27;var tcd_d32;var tcd_d25;var tcd_d16;");
            txt.a("function reload_chart_data()");
            txt.a("{");
            // The three line charts are reloaded on every call, because their series shift with
            // every merged sample.
            txt.a("    chart_rae.load({columns: [['x', cd_d2[0],cd_d2[1],cd_d2[2],cd_d2[3],cd_d2[4],cd_d2[5],cd_d2[6],cd_d2[7],cd_d2[8],cd_d2[9],cd_d2[10],cd_d2[11],cd_d2[12],cd_d2[13],cd_d2[14],cd_d2[15],cd_d2[16],cd_d2[17],cd_d2[18],cd_d2[19],cd_d2[20],cd_d2[21],cd_d2[22],cd_d2[23],cd_d2[24],cd_d2[25],cd_d2[26],cd_d2[27],cd_d2[28],cd_d2[29],cd_d2[30],cd_d2[31],cd_d2[32],cd_d2[33],cd_d2[34],cd_d2[35],cd_d2[36],cd_d2[37],cd_d2[38],cd_d2[39],cd_d2[40],cd_d2[41],cd_d2[42],cd_d2[43],cd_d2[44],cd_d2[45],cd_d2[46],cd_d2[47],cd_d2[48],cd_d2[49]],['data_r', cd_d3[0],cd_d3[1],cd_d3[2],cd_d3[3],cd_d3[4],cd_d3[5],cd_d3[6],cd_d3[7],cd_d3[8],cd_d3[9],cd_d3[10],cd_d3[11],cd_d3[12],cd_d3[13],cd_d3[14],cd_d3[15],cd_d3[16],cd_d3[17],cd_d3[18],cd_d3[19],cd_d3[20],cd_d3[21],cd_d3[22],cd_d3[23],cd_d3[24],cd_d3[25],cd_d3[26],cd_d3[27],cd_d3[28],cd_d3[29],cd_d3[30],cd_d3[31],cd_d3[32],cd_d3[33],cd_d3[34],cd_d3[35],cd_d3[36],cd_d3[37],cd_d3[38],cd_d3[39],cd_d3[40],cd_d3[41],cd_d3[42],cd_d3[43],cd_d3[44],cd_d3[45],cd_d3[46],cd_d3[47],cd_d3[48],cd_d3[49]],['data_a', cd_d9[0],cd_d9[1],cd_d9[2],cd_d9[3],cd_d9[4],cd_d9[5],cd_d9[6],cd_d9[7],cd_d9[8],cd_d9[9],cd_d9[10],cd_d9[11],cd_d9[12],cd_d9[13],cd_d9[14],cd_d9[15],cd_d9[16],cd_d9[17],cd_d9[18],cd_d9[19],cd_d9[20],cd_d9[21],cd_d9[22],cd_d9[23],cd_d9[24],cd_d9[25],cd_d9[26],cd_d9[27],cd_d9[28],cd_d9[29],cd_d9[30],cd_d9[31],cd_d9[32],cd_d9[33],cd_d9[34],cd_d9[35],cd_d9[36],cd_d9[37],cd_d9[38],cd_d9[39],cd_d9[40],cd_d9[41],cd_d9[42],cd_d9[43],cd_d9[44],cd_d9[45],cd_d9[46],cd_d9[47],cd_d9[48],cd_d9[49]],['data_e', cd_d13[0],cd_d13[1],cd_d13[2],cd_d13[3],cd_d13[4],cd_d13[5],cd_d13[6],cd_d13[7],cd_d13[8],cd_d13[9],cd_d13[10],cd_d13[11],cd_d13[12],cd_d13[13],cd_d13[14],cd_d13[15],cd_d13[16],cd_d13[17],cd_d13[18],cd_d13[19],cd_d13[20],cd_d13[21],cd_d13[22],cd_d13[23],cd_d13[24],cd_d13[25],cd_d13[26],cd_d13[27],cd_d13[28],cd_d13[29],cd_d13[30],cd_d13[31],cd_d13[32],cd_d13[33],cd_d13[34],cd_d13[35],cd_d13[36],cd_d13[37],cd_d13[38],cd_d13[39],cd_d13[40],cd_d13[41],cd_d13[42],cd_d13[43],cd_d13[44],cd_d13[45],cd_d13[46],cd_d13[47],cd_d13[48],cd_d13[49]]]});");
            txt.a("    chart_ces.load({columns: [['x', cd_d2[0],cd_d2[1],cd_d2[2],cd_d2[3],cd_d2[4],cd_d2[5],cd_d2[6],cd_d2[7],cd_d2[8],cd_d2[9],cd_d2[10],cd_d2[11],cd_d2[12],cd_d2[13],cd_d2[14],cd_d2[15],cd_d2[16],cd_d2[17],cd_d2[18],cd_d2[19],cd_d2[20],cd_d2[21],cd_d2[22],cd_d2[23],cd_d2[24],cd_d2[25],cd_d2[26],cd_d2[27],cd_d2[28],cd_d2[29],cd_d2[30],cd_d2[31],cd_d2[32],cd_d2[33],cd_d2[34],cd_d2[35],cd_d2[36],cd_d2[37],cd_d2[38],cd_d2[39],cd_d2[40],cd_d2[41],cd_d2[42],cd_d2[43],cd_d2[44],cd_d2[45],cd_d2[46],cd_d2[47],cd_d2[48],cd_d2[49]],['data_c', cd_d5[0],cd_d5[1],cd_d5[2],cd_d5[3],cd_d5[4],cd_d5[5],cd_d5[6],cd_d5[7],cd_d5[8],cd_d5[9],cd_d5[10],cd_d5[11],cd_d5[12],cd_d5[13],cd_d5[14],cd_d5[15],cd_d5[16],cd_d5[17],cd_d5[18],cd_d5[19],cd_d5[20],cd_d5[21],cd_d5[22],cd_d5[23],cd_d5[24],cd_d5[25],cd_d5[26],cd_d5[27],cd_d5[28],cd_d5[29],cd_d5[30],cd_d5[31],cd_d5[32],cd_d5[33],cd_d5[34],cd_d5[35],cd_d5[36],cd_d5[37],cd_d5[38],cd_d5[39],cd_d5[40],cd_d5[41],cd_d5[42],cd_d5[43],cd_d5[44],cd_d5[45],cd_d5[46],cd_d5[47],cd_d5[48],cd_d5[49]],['data_e', cd_d7[0],cd_d7[1],cd_d7[2],cd_d7[3],cd_d7[4],cd_d7[5],cd_d7[6],cd_d7[7],cd_d7[8],cd_d7[9],cd_d7[10],cd_d7[11],cd_d7[12],cd_d7[13],cd_d7[14],cd_d7[15],cd_d7[16],cd_d7[17],cd_d7[18],cd_d7[19],cd_d7[20],cd_d7[21],cd_d7[22],cd_d7[23],cd_d7[24],cd_d7[25],cd_d7[26],cd_d7[27],cd_d7[28],cd_d7[29],cd_d7[30],cd_d7[31],cd_d7[32],cd_d7[33],cd_d7[34],cd_d7[35],cd_d7[36],cd_d7[37],cd_d7[38],cd_d7[39],cd_d7[40],cd_d7[41],cd_d7[42],cd_d7[43],cd_d7[44],cd_d7[45],cd_d7[46],cd_d7[47],cd_d7[48],cd_d7[49]],['data_s', cd_d11[0],cd_d11[1],cd_d11[2],cd_d11[3],cd_d11[4],cd_d11[5],cd_d11[6],cd_d11[7],cd_d11[8],cd_d11[9],cd_d11[10],cd_d11[11],cd_d11[12],cd_d11[13],cd_d11[14],cd_d11[15],cd_d11[16],cd_d11[17],cd_d11[18],cd_d11[19],cd_d11[20],cd_d11[21],cd_d11[22],cd_d11[23],cd_d11[24],cd_d11[25],cd_d11[26],cd_d11[27],cd_d11[28],cd_d11[29],cd_d11[30],cd_d11[31],cd_d11[32],cd_d11[33],cd_d11[34],cd_d11[35],cd_d11[36],cd_d11[37],cd_d11[38],cd_d11[39],cd_d11[40],cd_d11[41],cd_d11[42],cd_d11[43],cd_d11[44],cd_d11[45],cd_d11[46],cd_d11[47],cd_d11[48],cd_d11[49]]]});");
            txt.a("    chart_memory.load({columns: [['x', cd_d2[0],cd_d2[1],cd_d2[2],cd_d2[3],cd_d2[4],cd_d2[5],cd_d2[6],cd_d2[7],cd_d2[8],cd_d2[9],cd_d2[10],cd_d2[11],cd_d2[12],cd_d2[13],cd_d2[14],cd_d2[15],cd_d2[16],cd_d2[17],cd_d2[18],cd_d2[19],cd_d2[20],cd_d2[21],cd_d2[22],cd_d2[23],cd_d2[24],cd_d2[25],cd_d2[26],cd_d2[27],cd_d2[28],cd_d2[29],cd_d2[30],cd_d2[31],cd_d2[32],cd_d2[33],cd_d2[34],cd_d2[35],cd_d2[36],cd_d2[37],cd_d2[38],cd_d2[39],cd_d2[40],cd_d2[41],cd_d2[42],cd_d2[43],cd_d2[44],cd_d2[45],cd_d2[46],cd_d2[47],cd_d2[48],cd_d2[49]],['data_h', cd_d32[0],cd_d32[1],cd_d32[2],cd_d32[3],cd_d32[4],cd_d32[5],cd_d32[6],cd_d32[7],cd_d32[8],cd_d32[9],cd_d32[10],cd_d32[11],cd_d32[12],cd_d32[13],cd_d32[14],cd_d32[15],cd_d32[16],cd_d32[17],cd_d32[18],cd_d32[19],cd_d32[20],cd_d32[21],cd_d32[22],cd_d32[23],cd_d32[24],cd_d32[25],cd_d32[26],cd_d32[27],cd_d32[28],cd_d32[29],cd_d32[30],cd_d32[31],cd_d32[32],cd_d32[33],cd_d32[34],cd_d32[35],cd_d32[36],cd_d32[37],cd_d32[38],cd_d32[39],cd_d32[40],cd_d32[41],cd_d32[42],cd_d32[43],cd_d32[44],cd_d32[45],cd_d32[46],cd_d32[47],cd_d32[48],cd_d32[49]],['data_mig', cd_d21[0],cd_d21[1],cd_d21[2],cd_d21[3],cd_d21[4],cd_d21[5],cd_d21[6],cd_d21[7],cd_d21[8],cd_d21[9],cd_d21[10],cd_d21[11],cd_d21[12],cd_d21[13],cd_d21[14],cd_d21[15],cd_d21[16],cd_d21[17],cd_d21[18],cd_d21[19],cd_d21[20],cd_d21[21],cd_d21[22],cd_d21[23],cd_d21[24],cd_d21[25],cd_d21[26],cd_d21[27],cd_d21[28],cd_d21[29],cd_d21[30],cd_d21[31],cd_d21[32],cd_d21[33],cd_d21[34],cd_d21[35],cd_d21[36],cd_d21[37],cd_d21[38],cd_d21[39],cd_d21[40],cd_d21[41],cd_d21[42],cd_d21[43],cd_d21[44],cd_d21[45],cd_d21[46],cd_d21[47],cd_d21[48],cd_d21[49]],['data_mjg', cd_d23[0],cd_d23[1],cd_d23[2],cd_d23[3],cd_d23[4],cd_d23[5],cd_d23[6],cd_d23[7],cd_d23[8],cd_d23[9],cd_d23[10],cd_d23[11],cd_d23[12],cd_d23[13],cd_d23[14],cd_d23[15],cd_d23[16],cd_d23[17],cd_d23[18],cd_d23[19],cd_d23[20],cd_d23[21],cd_d23[22],cd_d23[23],cd_d23[24],cd_d23[25],cd_d23[26],cd_d23[27],cd_d23[28],cd_d23[29],cd_d23[30],cd_d23[31],cd_d23[32],cd_d23[33],cd_d23[34],cd_d23[35],cd_d23[36],cd_d23[37],cd_d23[38],cd_d23[39],cd_d23[40],cd_d23[41],cd_d23[42],cd_d23[43],cd_d23[44],cd_d23[45],cd_d23[46],cd_d23[47],cd_d23[48],cd_d23[49]]]});");
            // A gauge reloads when its own cached value differs. A bar chart with two or three
            // values reloads when any one of them changes, and then it updates all of its cached
            // values.
            txt.a("    if(tcd_d19!=cd_d19){tcd_d19=cd_d19;chart_heap_ratio.load({columns: [['data_h', cd_d19]]});}");
            txt.a("    if(tcd_d20!=cd_d20){tcd_d20=cd_d20;chart_perm_ratio.load({columns: [['data_h', cd_d20]]});}");
            txt.a("    if(tcd_d10!=cd_d10 || tcd_d12!=cd_d12 || tcd_d14!=cd_d14){tcd_d10=cd_d10;tcd_d12=cd_d12;tcd_d14=cd_d14;chart_ase.load({columns: [['data_a', cd_d10],['data_s', cd_d12],['data_e', cd_d14]]});}");
            txt.a("    if(tcd_d28!=cd_d28 || tcd_d29!=cd_d29){tcd_d28=cd_d28;tcd_d29=cd_d29;chart_thread.load({columns: [['data_n', cd_d29],['data_p', cd_d28]]});}");
            txt.a("    if(tcd_d26!=cd_d26){tcd_d26=cd_d26;chart_session.load({columns: [['data_s', cd_d26]]});}");
            txt.a("    if(tcd_d15!=cd_d15 || tcd_d30!=cd_d30){tcd_d15=cd_d15;tcd_d30=cd_d30;chart_dbms.load({columns: [['data_p', cd_d30], ['data_a', cd_d15]]});}");
            txt.a("    if(tcd_d17!=cd_d17 || tcd_d18!=cd_d18){tcd_d17=cd_d17;tcd_d18=cd_d18;chart_fileio.load({columns: [['data_u', cd_d17],['data_d', cd_d18]]});}");
            txt.a("    if(tcd_d33!=cd_d33){tcd_d33=cd_d33;chart_storage.load({columns: [['data_s', cd_d33]]});}");
            txt.a("    if(tcd_d31!=cd_d31){tcd_d31=cd_d31;chart_class.load({columns: [['data_c', cd_d31]]});}");
            txt.a("    if(tcd_d22!=cd_d22){tcd_d22=cd_d22;chart_minorgc.load({columns: [['data_mig', cd_d22]]});}");
            txt.a("    if(tcd_d24!=cd_d24){tcd_d24=cd_d24;chart_majorgc.load({columns: [['data_mjg', cd_d24]]});}");
            txt.a("    if(tcd_d27!=cd_d27){tcd_d27=cd_d27;chart_cpu.load({columns: [['data_c', cd_d27]]});}");
            // The header texts use the cd_td values, which only polls set. t_d32 is comma-grouped
            // with jskfn_comma, like the value the server wrote.
            txt.a("    if(tcd_d16!=cd_td16){tcd_d16=cd_td16;document.getElementById(\"t_d16\").innerHTML=cd_td16;}");
            txt.a("    if(tcd_d25!=cd_td25){tcd_d25=cd_td25;document.getElementById(\"t_d25\").innerHTML=cd_td25;}");
            txt.a("    if(tcd_d32!=cd_td32){tcd_d32=cd_td32;document.getElementById(\"t_d32\").innerHTML=jskfn_comma(cd_td32);}");
            // The request counter is rewritten on every reload, without the change check that the
            // other widgets use.
            txt.a("    document.getElementById(\"t_d99\").innerHTML=d99;");
            // This count drives the full-page restart in fn_get_apm_data.
            txt.a("    jskvar_apm_count=jskvar_apm_count+1;");
            txt.a("};");
        }

        // onload
        txt.a("window.onload = function()");
        txt.a("{");
        txt.a("    try{parent.jskfn_offloading();}catch(e){}");
        if (ApplicationMaster.is_performance && list != null && list.size() > 0)
        {
            txt.a("    fn_get_apm_data();");
        }
        txt.a("};");

        // util
        txt.a("function tickformat(d)");
        txt.a("{");
        txt.a("    var vv=d;");
        txt.a("    if(vv>=1000000000){vv=(Math.floor((d/1000000000)*100)/100)+\"G\";}");
        txt.a("    else if(vv>=1000000){vv=(Math.floor((d/1000000)*100)/100)+\"M\";}");
        txt.a("    else if(vv>=1000){vv=(Math.floor((d/1000)*100)/100)+\"K\";}");
        txt.a("    else if(d<1 || d.toString().indexOf(\".\")>-1){vv=\"\";}");
        txt.a("    return vv;");
        txt.a("};");

        // html end
        txt.a("</script>");

        // reconnect
        if ((JConfigEx.getInstance("watch").getBoolean("watch", "TRACKING.startup") && !ApplicationMaster.is_tracking) || (JConfigEx.getInstance("watch").getBoolean("watch", "PERFORMANCE.startup") && !ApplicationMaster.is_performance))
        {
            ApplicationMaster.is_logging = false;
            ApplicationMaster.is_tracking = false;
            ApplicationMaster.is_performance = false;
            txt.a("<div class=\"jskui_alert_danger\">");
            txt.a("    <button type=\"button\" onclick=\"fn_dashboard_again(); return false;\">Reconnect</button>");
            txt.a("</div>");
        }

        txt.a("</body>");
        txt.a("</html>");
        toPrint(txt);
    }

    /**
     * Builds the APM dashboard snapshot page: works out the time window, queries the last
     * 50 stored samples up to the base time, and writes the HTML, styles and chart scripts.
     */
    private void doApmDashBoardSnapshot() throws Exception
    {
        // The window values are kept as strings, because they go straight into SQL text and into
        // the prev and next URLs.
        Txt txt = new Txt();

        String query  = "";
        String dbms   = "";
        String basedate = "";
        String basetime = "";
        String prev     = "";
        String next     = "";
        String basetm   = "";
        
        // Without base, the base time is the current time. prev and next lie 120 seconds on either
        // side, because the calendar moves back 120 seconds and then forward 240. For example,
        // base 10:00:00 gives prev 09:58:00 and next 10:02:00. basetm is the base as epoch
        // milliseconds, the bound used in the query.
        if (ro.nullString("base"))
        {
            basedate = DateUtils.getTime("yyyy-MM-dd");
            basetime = DateUtils.getTime("HH:mm:ss");
            
            // Calendar and SimpleDateFormat use the JVM's default time zone, so basetm is the base
            // read as local time.
            Calendar cal = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            cal.setTime(sdf.parse(basedate+" "+basetime));
            basetm = CoreUtils.toString(cal.getTime().getTime());
            cal.add(Calendar.SECOND, -120);
            prev = sdf.format(cal.getTime());
            cal.add(Calendar.SECOND, +240);
            next = sdf.format(cal.getTime());
        }
        else
        {
            // base is read in the form yyyy-MM-dd HH:mm:ss: the first 10 characters are the date
            // and characters 11 to 18 are the time. A base shorter than 19 characters makes
            // substring throw StringIndexOutOfBoundsException.
            basedate = ro.getString("base").substring(0, 10);
            basetime = ro.getString("base").substring(11, 19);

            Calendar cal = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            cal.setTime(sdf.parse(basedate+" "+basetime));
            // A base in the future is clamped to now, so the window never ends after the present.
            // prev and next are then taken from the clamped time, while the date and time inputs
            // still show the base that was requested.
            if (cal.getTime().getTime() > new Date().getTime()) { cal.setTime(new Date()); }
            basetm = CoreUtils.toString(cal.getTime().getTime());
            cal.add(Calendar.SECOND, -120);
            prev = sdf.format(cal.getTime());
            cal.add(Calendar.SECOND, +240);
            next = sdf.format(cal.getTime());
        }

        // The DBMS name decides the SQL dialect. When the collector is external, the watch
        // database's own setting is used; otherwise the application's setting is used.
        if (!ZenteRelCollector.watch_external) { dbms = CoreUtils.getDBMS(); }
        else { dbms = ZenteRelCollector.watch_dbms; }
        
        // Each dialect selects the 50 newest rows for this server's ip and port with d2 at or
        // before basetm, newest first. The outer query then reorders them oldest first, so the
        // list ends with the sample closest to the base. Oracle and CUBRID use rownum, MSSQL uses
        // top 50, and MariaDB and PostgreSQL use limit 50.
        if ("ORACLE".equals(dbms) || "CUBRID".equals(dbms))
        {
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
        
        DList list;
        // The daily view replaces the stored-row query with the aggregated day buckets from
        // getDailyList, and the query text built above is not used.
        if (ro.equals("apm_type", "daily"))
        {
            // The daily view draws the chosen day in the snapshot's form; Prev and Next move a day.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            // day starts at midnight of basedate in the default time zone, because only the date
            // part is parsed. prev and next keep basetime, so 12:00:00 on one day gives the same
            // time one day earlier and one day later.
            Calendar day = Calendar.getInstance();
            day.setTime(sdf.parse(basedate));
            list = getDailyList(day.getTimeInMillis());
            day.add(Calendar.DATE, -1);
            prev = sdf.format(day.getTime())+" "+basetime;
            day.add(Calendar.DATE, +2);
            next = sdf.format(day.getTime())+" "+basetime;
        }
        else
        {
        // The snapshot view reads its rows through WatchDataBase with the dialect query built
        // above.
        WatchDataBase db = new WatchDataBase();
        list = db.getDatabaseDList(query);
        }
        
        // The header values come from the last row, which is the newest because of the ascending
        // order.
        String l_d32 = list.getString((list.size()-1), "d32");
        String l_d16 = FileInfoUtils.convertFileSize(list.getLong((list.size()-1), "d16"));
        
        // The same heap maximum as on the live page, used as the max of the memory chart's left
        // axis.
        MemoryMXBean mmxbean = ManagementFactory.getMemoryMXBean();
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
        // jskfn_calendar and jskfn_time both reload this view with a base built from the two input
        // values joined by a space. That is the form the substring split above reads back. The
        // current apm_type is carried over.
        txt.a("    function jskfn_calendar()");
        txt.a("    {");
        txt.a("        document.location = jskfn_open_url(\"/jstarkconsole/apm/apm_realtime.do\")+\"?apm_type="+ro.getString("apm_type")+"&base=\"+jskfn.getId(\"basedate\").value+\" \"+jskfn.getId(\"basetime\").value;");
        txt.a("    };");
        txt.a("    function jskfn_time()");
        txt.a("    {");
        txt.a("        document.location = jskfn_open_url(\"/jstarkconsole/apm/apm_realtime.do\")+\"?apm_type="+ro.getString("apm_type")+"&base=\"+jskfn.getId(\"basedate\").value+\" \"+jskfn.getId(\"basetime\").value;");
        txt.a("    };");
        // fn_prev and fn_next carry window bounds computed on the server: 120 seconds apart in the
        // snapshot view and one day apart in the daily view.
        txt.a("    function fn_prev()");
        txt.a("    {");
        txt.a("        document.location = jskfn_open_url(\"/jstarkconsole/apm/apm_realtime.do\")+\"?apm_type="+ro.getString("apm_type")+"&base="+prev+"\";");
        txt.a("    };");
        txt.a("    function fn_next()");
        txt.a("    {");
        txt.a("        document.location = jskfn_open_url(\"/jstarkconsole/apm/apm_realtime.do\")+\"?apm_type="+ro.getString("apm_type")+"&base="+next+"\";");
        txt.a("    };");
        // getScript adds fn_cate for the tab bar.
        txt.a(getScript());
        txt.a("</script>");
        txt.a("<style type='text/css'>");
        txt.a("body{margin:0px;padding:0px;}table{border-spacing:0px;border:0px;}tr,td{padding:0px;background-color:#ffffff;}");
        txt.a("</style>");
        txt.a("</head>");
        txt.a("<body>");
        txt.a("<div class=\"jskui_header\">");
        {
            // j_cate A marks the Dashboard tab, the same as on the live page.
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
                // The date and time inputs show the requested base, even when the query used a
                // clamped one. They are read-only and change only through the picker functions
                // that their onclick handlers start.
                txt.a("<input type=\"text\" name=\"basedate\" id=\"basedate\" value=\""+basedate+"\" class=\"jskui_calendar_style\" onclick=\"jskfn_calendar_init(this);\" readonly=\"readonly\" /> ");
                txt.a("<input type=\"text\" name=\"basetime\" id=\"basetime\" value=\""+basetime+"\" class=\"jskui_time_style3\" onclick=\"jskfn_time_init(this);\" readonly=\"readonly\" /> ");
                txt.a("<button type=\"button\" onclick=\"fn_prev(); return false;\" class=\"jskui_button_small\">Prev</button> ");
                txt.a("<button type=\"button\" onclick=\"fn_next(); return false;\" class=\"jskui_button_small\">Next</button> ");
            }
            txt.a("        </td>");
            txt.a("        <td align=\"right\">");
            {
                // The Live, Snapshot and Daily buttons work as on the live page, and the current
                // view is shown in blue.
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
                // The same heat-map table as on the live page, but static, since no script scrolls
                // it here.
                txt.a("    <table id=\"graph\" style=\"width:906px;border-collapse:collapse;border-spacing:0px;border:1px solid #F3F3F3;background-color:#ffffff;\">");
                
                String label = "";
                String color = "";
                long   value = 0;

                // ls is the row count, and the 50 columns are the last 50 rows in order.
                int ls = list.getSize();
                
                // Bands run from 7 down to 1, so the top row shows d40 and the bottom row d34,
                // matching the live layout.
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
                        // The window here is ls - 50 + j, the last 50 rows including the newest.
                        // The live page stops one row short, because its newest row is drawn by
                        // the first poll. With exactly 50 rows, j runs over indexes 0 to 49.
                        value = list.getInt(ls-50+j,"d"+(33+i));
                        
                        // Band hues and steps are the same as on the live page: darker above 0, 5,
                        // 10 and 25, and white otherwise.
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
                        
                        // Bands 6 and 4 get a coloured bottom border as dividers. Counts are shown
                        // only when they are above zero.
                        if (i==6)
                        {
                            txt.a("    <td style=\"width:16px;margin:0px;padding:0px;border:1px solid #F3F3F3;border-bottom-color:#E38379;text-align:center;font-size:8px;background:"+color+"\">");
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
                // The counter above the transaction bars shows PerformanceAgent's current request
                // count, not a stored value, even in this historical view. The captions on this
                // page are plain text and not links.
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
                // The heap size shown is d32 of the newest row, comma-grouped.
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
        // The same JavaScript state as on the live page, but here no poll ever changes it after
        // the page is built.
        txt.a("var cd_d2 = [];var cd_d3 = [];var cd_d9 = [];var cd_d13 = [];var cd_d5 = [];var cd_d7 = [];var cd_d11 = [];var cd_d32 = [];var cd_d21 = [];var cd_d23 = [];var cd_d19;var cd_d20;var cd_d10;var cd_d12;var cd_d14;var cd_d29;var cd_d28;var cd_d30;var cd_d26;var cd_d15;var cd_d17;var cd_d18;var cd_d33;var cd_d31;var cd_d22;var cd_d24;var cd_d27;var cd_td32;var cd_td25;var cd_td16;");

        // pad the series up to 50 points, then push the stored samples
        {
            // init puts the cursor before the first row. No rows are skipped here, because the
            // dialect queries return at most 50 rows and the daily buckets number at most 50.
            list.init();
            
            // The line charts index cd_d2[0] through cd_d2[49] directly, so every series must hold
            // exactly 50 entries. Missing points are padded at the front with a blank label and
            // zeros, so the real samples stay right-aligned. Example: 30 rows give 20 padding
            // entries followed by the 30 samples. The blank labels differ in length, since c3
            // merges equal category labels.
            if (list.size()<50)
            {
                for (int i=0; i<(50-list.size()); i++)
                {
                    txt.a("cd_d2.push(\"" + " ".repeat(i + 1) + "\");cd_d3.push(0);cd_d9.push(0);cd_d13.push(0);cd_d5.push(0);cd_d7.push(0);cd_d11.push(0);cd_d32.push(0);cd_d21.push(0);cd_d23.push(0);");
                }
            }

            while (list.next())
            {
                // One row gives one point, oldest first. The time label is the HH:mm:ss of d2,
                // which for daily rows is the earliest sample in the bucket.
                txt.a("cd_d2.push(\""+convertLongToTime(list.getLong("d2"))+"\");cd_d3.push("+list.getString("d3")+");cd_d9.push("+list.getString("d9")+");cd_d13.push("+list.getString("d13")+");cd_d5.push("+list.getString("d5")+");cd_d7.push("+list.getString("d7")+");cd_d11.push("+list.getString("d11")+");cd_d32.push("+list.getString("d32")+");cd_d21.push("+list.getString("d21")+");cd_d23.push("+list.getString("d23")+");");

                // The newest row sets the gauge and bar values.
                if (list.isLast())
                {
                    txt.a("cd_d19="+list.getString("d19")+";cd_d20="+list.getString("d20")+";cd_d10="+list.getString("d10")+";cd_d12="+list.getString("d12")+";cd_d14="+list.getString("d14")+";cd_d29="+list.getString("d29")+";cd_d28="+list.getString("d28")+";cd_d30="+list.getString("d30")+";cd_d26="+list.getString("d26")+";cd_d15="+list.getString("d15")+";cd_d17="+list.getString("d17")+";cd_d18="+list.getString("d18")+";cd_d33="+list.getString("d33")+";cd_d31="+list.getString("d31")+";cd_d22="+list.getString("d22")+";cd_d24="+list.getString("d24")+";cd_d27="+list.getString("d27")+";");
                }
            }
        }

        // The charts are created in onload inside a try, after the chart divs exist. Any error
        // stops the remaining chart setup silently, and no error reaches the page.
        txt.a("window.onload = function()");
        txt.a("{");
        txt.a("    try{parent.jskfn_offloading();}catch(e){}");
        txt.a("    try{");
        txt.a("var chart_rae = c3.generate({padding:{left:55,right:55},bindto: '#chart_rae',point:{show:false},data: {x:'x',columns: [['x', cd_d2[0],cd_d2[1],cd_d2[2],cd_d2[3],cd_d2[4],cd_d2[5],cd_d2[6],cd_d2[7],cd_d2[8],cd_d2[9],cd_d2[10],cd_d2[11],cd_d2[12],cd_d2[13],cd_d2[14],cd_d2[15],cd_d2[16],cd_d2[17],cd_d2[18],cd_d2[19],cd_d2[20],cd_d2[21],cd_d2[22],cd_d2[23],cd_d2[24],cd_d2[25],cd_d2[26],cd_d2[27],cd_d2[28],cd_d2[29],cd_d2[30],cd_d2[31],cd_d2[32],cd_d2[33],cd_d2[34],cd_d2[35],cd_d2[36],cd_d2[37],cd_d2[38],cd_d2[39],cd_d2[40],cd_d2[41],cd_d2[42],cd_d2[43],cd_d2[44],cd_d2[45],cd_d2[46],cd_d2[47],cd_d2[48],cd_d2[49]],['data_r', cd_d3[0],cd_d3[1],cd_d3[2],cd_d3[3],cd_d3[4],cd_d3[5],cd_d3[6],cd_d3[7],cd_d3[8],cd_d3[9],cd_d3[10],cd_d3[11],cd_d3[12],cd_d3[13],cd_d3[14],cd_d3[15],cd_d3[16],cd_d3[17],cd_d3[18],cd_d3[19],cd_d3[20],cd_d3[21],cd_d3[22],cd_d3[23],cd_d3[24],cd_d3[25],cd_d3[26],cd_d3[27],cd_d3[28],cd_d3[29],cd_d3[30],cd_d3[31],cd_d3[32],cd_d3[33],cd_d3[34],cd_d3[35],cd_d3[36],cd_d3[37],cd_d3[38],cd_d3[39],cd_d3[40],cd_d3[41],cd_d3[42],cd_d3[43],cd_d3[44],cd_d3[45],cd_d3[46],cd_d3[47],cd_d3[48],cd_d3[49]],['data_a', cd_d9[0],cd_d9[1],cd_d9[2],cd_d9[3],cd_d9[4],cd_d9[5],cd_d9[6],cd_d9[7],cd_d9[8],cd_d9[9],cd_d9[10],cd_d9[11],cd_d9[12],cd_d9[13],cd_d9[14],cd_d9[15],cd_d9[16],cd_d9[17],cd_d9[18],cd_d9[19],cd_d9[20],cd_d9[21],cd_d9[22],cd_d9[23],cd_d9[24],cd_d9[25],cd_d9[26],cd_d9[27],cd_d9[28],cd_d9[29],cd_d9[30],cd_d9[31],cd_d9[32],cd_d9[33],cd_d9[34],cd_d9[35],cd_d9[36],cd_d9[37],cd_d9[38],cd_d9[39],cd_d9[40],cd_d9[41],cd_d9[42],cd_d9[43],cd_d9[44],cd_d9[45],cd_d9[46],cd_d9[47],cd_d9[48],cd_d9[49]],['data_e', cd_d13[0],cd_d13[1],cd_d13[2],cd_d13[3],cd_d13[4],cd_d13[5],cd_d13[6],cd_d13[7],cd_d13[8],cd_d13[9],cd_d13[10],cd_d13[11],cd_d13[12],cd_d13[13],cd_d13[14],cd_d13[15],cd_d13[16],cd_d13[17],cd_d13[18],cd_d13[19],cd_d13[20],cd_d13[21],cd_d13[22],cd_d13[23],cd_d13[24],cd_d13[25],cd_d13[26],cd_d13[27],cd_d13[28],cd_d13[29],cd_d13[30],cd_d13[31],cd_d13[32],cd_d13[33],cd_d13[34],cd_d13[35],cd_d13[36],cd_d13[37],cd_d13[38],cd_d13[39],cd_d13[40],cd_d13[41],cd_d13[42],cd_d13[43],cd_d13[44],cd_d13[45],cd_d13[46],cd_d13[47],cd_d13[48],cd_d13[49]]],names: {data_r: 'http request',data_a: 'action slow',data_e: 'error'},colors: {data_r: '#008BB9',data_a: '#FF7F0E',data_e: '#FF0E0E'},types: {data_r: 'area',data_a: 'area',data_e: 'area'},axes: {data_r: 'y',data_a: 'y2',data_e: 'y2'}},axis : {x: {type: 'category',tick: {culling: {max: 9},multiline: false}},y : {tick: {format: function (d) {return tickformat(d);}},label: {text: 'http request',position: 'outer-middle'}},y2: {tick: {format: function (d) {return tickformat(d);}},show: true,label: {text: 'action slow/error',position: 'outer-middle'}}}});");
        txt.a("var chart_ces = c3.generate({padding:{left:55,right:55},bindto: '#chart_ces',point:{show:false},data: {x:'x',columns: [['x', cd_d2[0],cd_d2[1],cd_d2[2],cd_d2[3],cd_d2[4],cd_d2[5],cd_d2[6],cd_d2[7],cd_d2[8],cd_d2[9],cd_d2[10],cd_d2[11],cd_d2[12],cd_d2[13],cd_d2[14],cd_d2[15],cd_d2[16],cd_d2[17],cd_d2[18],cd_d2[19],cd_d2[20],cd_d2[21],cd_d2[22],cd_d2[23],cd_d2[24],cd_d2[25],cd_d2[26],cd_d2[27],cd_d2[28],cd_d2[29],cd_d2[30],cd_d2[31],cd_d2[32],cd_d2[33],cd_d2[34],cd_d2[35],cd_d2[36],cd_d2[37],cd_d2[38],cd_d2[39],cd_d2[40],cd_d2[41],cd_d2[42],cd_d2[43],cd_d2[44],cd_d2[45],cd_d2[46],cd_d2[47],cd_d2[48],cd_d2[49]],['data_c', cd_d5[0],cd_d5[1],cd_d5[2],cd_d5[3],cd_d5[4],cd_d5[5],cd_d5[6],cd_d5[7],cd_d5[8],cd_d5[9],cd_d5[10],cd_d5[11],cd_d5[12],cd_d5[13],cd_d5[14],cd_d5[15],cd_d5[16],cd_d5[17],cd_d5[18],cd_d5[19],cd_d5[20],cd_d5[21],cd_d5[22],cd_d5[23],cd_d5[24],cd_d5[25],cd_d5[26],cd_d5[27],cd_d5[28],cd_d5[29],cd_d5[30],cd_d5[31],cd_d5[32],cd_d5[33],cd_d5[34],cd_d5[35],cd_d5[36],cd_d5[37],cd_d5[38],cd_d5[39],cd_d5[40],cd_d5[41],cd_d5[42],cd_d5[43],cd_d5[44],cd_d5[45],cd_d5[46],cd_d5[47],cd_d5[48],cd_d5[49]],['data_e', cd_d7[0],cd_d7[1],cd_d7[2],cd_d7[3],cd_d7[4],cd_d7[5],cd_d7[6],cd_d7[7],cd_d7[8],cd_d7[9],cd_d7[10],cd_d7[11],cd_d7[12],cd_d7[13],cd_d7[14],cd_d7[15],cd_d7[16],cd_d7[17],cd_d7[18],cd_d7[19],cd_d7[20],cd_d7[21],cd_d7[22],cd_d7[23],cd_d7[24],cd_d7[25],cd_d7[26],cd_d7[27],cd_d7[28],cd_d7[29],cd_d7[30],cd_d7[31],cd_d7[32],cd_d7[33],cd_d7[34],cd_d7[35],cd_d7[36],cd_d7[37],cd_d7[38],cd_d7[39],cd_d7[40],cd_d7[41],cd_d7[42],cd_d7[43],cd_d7[44],cd_d7[45],cd_d7[46],cd_d7[47],cd_d7[48],cd_d7[49]],['data_s', cd_d11[0],cd_d11[1],cd_d11[2],cd_d11[3],cd_d11[4],cd_d11[5],cd_d11[6],cd_d11[7],cd_d11[8],cd_d11[9],cd_d11[10],cd_d11[11],cd_d11[12],cd_d11[13],cd_d11[14],cd_d11[15],cd_d11[16],cd_d11[17],cd_d11[18],cd_d11[19],cd_d11[20],cd_d11[21],cd_d11[22],cd_d11[23],cd_d11[24],cd_d11[25],cd_d11[26],cd_d11[27],cd_d11[28],cd_d11[29],cd_d11[30],cd_d11[31],cd_d11[32],cd_d11[33],cd_d11[34],cd_d11[35],cd_d11[36],cd_d11[37],cd_d11[38],cd_d11[39],cd_d11[40],cd_d11[41],cd_d11[42],cd_d11[43],cd_d11[44],cd_d11[45],cd_d11[46],cd_d11[47],cd_d11[48],cd_d11[49]]],names: {data_c: 'service connection',data_e: 'service execution',data_s: 'service slow'},colors: {data_c: '#13CA00',data_e: '#0F9C00',data_s: '#D54FD0'},types: {data_c: 'area',data_e: 'area',data_s: 'area'},axes: {data_c: 'y',data_e: 'y',data_s: 'y2'}},axis : {x: {type: 'category',tick: {culling: {max: 9},multiline: false}},y : {tick: {format: function (d) {return tickformat(d);}},label: {text: 'service connection/execution',position: 'outer-middle'}},y2: {tick: {format: function (d) {return tickformat(d);}},show: true,label: {text: 'service slow',position: 'outer-middle'}}}});");
        // The heap axis max is the JVM maximum read while this page was built, not the maximum at
        // the time the samples were stored.
        txt.a("var chart_memory = c3.generate({padding:{left:55,right:55},bindto: '#chart_memory',point:{show:false},data: {x:'x',columns: [['x', cd_d2[0],cd_d2[1],cd_d2[2],cd_d2[3],cd_d2[4],cd_d2[5],cd_d2[6],cd_d2[7],cd_d2[8],cd_d2[9],cd_d2[10],cd_d2[11],cd_d2[12],cd_d2[13],cd_d2[14],cd_d2[15],cd_d2[16],cd_d2[17],cd_d2[18],cd_d2[19],cd_d2[20],cd_d2[21],cd_d2[22],cd_d2[23],cd_d2[24],cd_d2[25],cd_d2[26],cd_d2[27],cd_d2[28],cd_d2[29],cd_d2[30],cd_d2[31],cd_d2[32],cd_d2[33],cd_d2[34],cd_d2[35],cd_d2[36],cd_d2[37],cd_d2[38],cd_d2[39],cd_d2[40],cd_d2[41],cd_d2[42],cd_d2[43],cd_d2[44],cd_d2[45],cd_d2[46],cd_d2[47],cd_d2[48],cd_d2[49]],['data_h', cd_d32[0],cd_d32[1],cd_d32[2],cd_d32[3],cd_d32[4],cd_d32[5],cd_d32[6],cd_d32[7],cd_d32[8],cd_d32[9],cd_d32[10],cd_d32[11],cd_d32[12],cd_d32[13],cd_d32[14],cd_d32[15],cd_d32[16],cd_d32[17],cd_d32[18],cd_d32[19],cd_d32[20],cd_d32[21],cd_d32[22],cd_d32[23],cd_d32[24],cd_d32[25],cd_d32[26],cd_d32[27],cd_d32[28],cd_d32[29],cd_d32[30],cd_d32[31],cd_d32[32],cd_d32[33],cd_d32[34],cd_d32[35],cd_d32[36],cd_d32[37],cd_d32[38],cd_d32[39],cd_d32[40],cd_d32[41],cd_d32[42],cd_d32[43],cd_d32[44],cd_d32[45],cd_d32[46],cd_d32[47],cd_d32[48],cd_d32[49]],['data_mig', cd_d21[0],cd_d21[1],cd_d21[2],cd_d21[3],cd_d21[4],cd_d21[5],cd_d21[6],cd_d21[7],cd_d21[8],cd_d21[9],cd_d21[10],cd_d21[11],cd_d21[12],cd_d21[13],cd_d21[14],cd_d21[15],cd_d21[16],cd_d21[17],cd_d21[18],cd_d21[19],cd_d21[20],cd_d21[21],cd_d21[22],cd_d21[23],cd_d21[24],cd_d21[25],cd_d21[26],cd_d21[27],cd_d21[28],cd_d21[29],cd_d21[30],cd_d21[31],cd_d21[32],cd_d21[33],cd_d21[34],cd_d21[35],cd_d21[36],cd_d21[37],cd_d21[38],cd_d21[39],cd_d21[40],cd_d21[41],cd_d21[42],cd_d21[43],cd_d21[44],cd_d21[45],cd_d21[46],cd_d21[47],cd_d21[48],cd_d21[49]],['data_mjg', cd_d23[0],cd_d23[1],cd_d23[2],cd_d23[3],cd_d23[4],cd_d23[5],cd_d23[6],cd_d23[7],cd_d23[8],cd_d23[9],cd_d23[10],cd_d23[11],cd_d23[12],cd_d23[13],cd_d23[14],cd_d23[15],cd_d23[16],cd_d23[17],cd_d23[18],cd_d23[19],cd_d23[20],cd_d23[21],cd_d23[22],cd_d23[23],cd_d23[24],cd_d23[25],cd_d23[26],cd_d23[27],cd_d23[28],cd_d23[29],cd_d23[30],cd_d23[31],cd_d23[32],cd_d23[33],cd_d23[34],cd_d23[35],cd_d23[36],cd_d23[37],cd_d23[38],cd_d23[39],cd_d23[40],cd_d23[41],cd_d23[42],cd_d23[43],cd_d23[44],cd_d23[45],cd_d23[46],cd_d23[47],cd_d23[48],cd_d23[49]]],names: {data_h: 'heap memory',data_mig: 'minor gc',data_mjg: 'major gc'},colors: {data_h: '#848484',data_mig: '#232323',data_mjg: '#FF580E'},types: {data_h: 'area',data_mig: 'area',data_mjg: 'area'},axes: {data_h: 'y',data_mig: 'y2',data_mjg: 'y2'}},axis : {x: {type: 'category',tick: {culling: {max: 9},multiline: false}},y : {max:"+heapmemory+", tick: {format: function (d) {return tickformat(d);}},label: {text: 'heap memory',position: 'outer-middle'}},y2: {tick: {format: function (d) {return tickformat(d);}},show: true,label: {text: 'minor / major gc',position: 'outer-middle'}}}});");
        // The gauges use the same threshold lists as on the live page.
        txt.a("var chart_heap_ratio = c3.generate({bindto: '#chart_heap_ratio',data: {columns: [['data_h', cd_d19]],type: 'gauge',names: {data_h: 'heap'}},gauge: {},color: {pattern: ['#60B044', '#F6C600', '#F97600','#FF0000'],threshold: {values: [80, 85, 95, 100]}}});");
        txt.a("var chart_perm_ratio = c3.generate({bindto: '#chart_perm_ratio',data: {columns: [['data_h', cd_d20]],type: 'gauge',names: {data_h: 'perm'}},gauge: {},color: {pattern: ['#60B044', '#F6C600', '#F97600','#FF0000'],threshold: {values: [70, 80, 90, 100]}}});");
        // On this page the transaction bars carry the legend names action t/w and service t/w.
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
        // The catch is empty, so a failed chart leaves only the charts created before it.
        txt.a("    }catch(e){}");
        txt.a("};");
        // The same tick formatter as on the live page: G, M and K suffixes cut to two decimals,
        // and fractional or below-1 values left blank.
        txt.a("function tickformat(d)");
        txt.a("{");
        txt.a("    var vv=d;");
        txt.a("    if(vv>=1000000000){vv=(Math.floor((d/1000000000)*100)/100)+\"G\";}");
        txt.a("    else if(vv>=1000000){vv=(Math.floor((d/1000000)*100)/100)+\"M\";}");
        txt.a("    else if(vv>=1000){vv=(Math.floor((d/1000)*100)/100)+\"K\";}");
        txt.a("    else if(d<1 || d.toString().indexOf(\".\")>-1){vv=\"\";}");
        txt.a("    return vv;");
        txt.a("};");
        txt.a("</script>");
        txt.a("</body>");
        txt.a("</html>");
        
        toPrint(txt);
    }

    /**
     * Formats an epoch millisecond value as HH:mm:ss in the default time zone and drops the date.
     * A new SimpleDateFormat is created on each call. For example, 3,723,000 ms gives 01:02:03 in
     * a UTC zone.
     */
    private String convertLongToTime(long time)
    {
	Date date = new Date(time);
	Format format = new SimpleDateFormat("HH:mm:ss");
	return format.format(date);
    }

    /** Called for apm_type=daily: the snapshot page over one day, by default today. */
    private void doApmDashBoardDaily() throws Exception
    {
        // The daily view shares the snapshot renderer, which checks apm_type itself and switches
        // to getDailyList with a one-day prev and next.
        doApmDashBoardSnapshot();
    }

    /**
     * One day of this server's samples from its start in ms, in 50 equal parts, oldest first:
     * counts in an interval are summed, running totals and levels take their highest value.
     */
    private DList getDailyList(long dayStart) throws Exception
    {
        // The numbers are held as text, because membership is tested with String.valueOf of the
        // loop index. Every other column from 3 to 40 falls to max.
        List<String> sums = Arrays.asList("3", "5", "7", "9", "11", "13", "21", "23", "34", "35", "36", "37", "38", "39", "40");
        StringBuilder sql = new StringBuilder("select min(d1) d1, min(d2) d2, min(d8) d8");
        // Adds one select item per column from 3 to 40, skipping 8, which is already selected as
        // min(d8). For example, i = 5 adds , sum(d5) d5 and i = 6 adds , max(d6) d6.
        for (int i = 3; i <= 40; i++)
        {
            if (i != 8) sql.append(sums.contains(String.valueOf(i)) ? ", sum(d" : ", max(d").append(i).append(") d").append(i);
        }
        // Buckets are 1,728,000 ms wide, one fiftieth of 86,400,000, so a day splits into groups
        // numbered 0 to 49. A sample 3,600,000 ms after dayStart falls in floor(3600000 / 1728000)
        // = 2. A bucket without samples produces no row, so fewer than 50 rows can come back, and
        // the caller pads them at the front.
        sql.append(" from zenterel_apm_data where d1=:ip and d8=:port and d2>=:start and d2<:end group by floor((d2-:start)/1728000) order by min(d2)");
        // The statement runs on the watch database with ip, port, start and end bound by name. end
        // is exclusive and equals dayStart plus 86,400,000.
        DataBase db = new WatchDataBase().getWatchDatabase();
        // The calls run in the order query, prepare, set, execute, and then getDList for the
        // result rows.
        db.query(sql.toString());
        db.prepare();
        db.set("ip", ApplicationMaster.getIp());
        db.set("port", ApplicationMaster.port);
        db.set("start", String.valueOf(dayStart));
        db.set("end", String.valueOf(dayStart + 86400000L));
        db.execute();
        return db.getDList();
    }

    private static String toJsString(String s)
    {
	if (s == null)
	{
	    return s;
	}
	StringBuilder sb = new StringBuilder(s.length());
	for (char c : s.toCharArray())
	{
	    if (c < 0x20 || c == '"' || c == '\'' || c == '\\' || c == '<' || c == '>' || c == '&' || c == '/' || c == '\u2028' || c == '\u2029')
	    {
		sb.append(String.format("\\u%04x", (int) c));
	    }
	    else
	    {
		sb.append(c);
	    }
	}
	return sb.toString();
    }

    /**
     * Replaces the five HTML-significant characters with entities, for use in text and attribute
     * values. A null input is returned as null. For example, a<b becomes a&lt;b and a single quote
     * becomes &#39;.
     */
    private static String toHtml(String s)
    {
	if (s == null)
	{
	    return s;
	}
	StringBuilder sb = new StringBuilder(s.length());
	for (char c : s.toCharArray())
	{
	    switch (c)
	    {
		case '&': sb.append("&amp;"); break;
		case '<': sb.append("&lt;"); break;
		case '>': sb.append("&gt;"); break;
		case '"': sb.append("&quot;"); break;
		case '\'': sb.append("&#39;"); break;
		default: sb.append(c);
	    }
	}
	return sb.toString();
    }

    /**
     * Monitoring page: a tab for each distinct apm_server, a date range, four type radios with
     * counts, and two iframes filled by apm_graph_list.do and apm_view_list.do. Both frame routes
     * pass the same parameter set name and field list as this handler.
     */
    @Link("/jstarkconsole/apm/apm_monitoring.do")
    public void doApmMonitoring() throws Exception
    {
	// The name ApmAction.doApmMonitoring is also the one that doApmGraphList and doApmViewList
	// pass, with the same four fields.
	setParamSet("ApmAction.doApmMonitoring");
	setParam(new String[] { "apm_type", "j_tab", "sdt", "edt" });

	// sdt defaults to seven days before today, converted from yyyyMMdd to a dash-separated date by
	// CoreUtils.toDate. edt defaults to today. Without dates, the range therefore covers the last
	// week.
	ro.set("sdt", ro.getString("sdt", CoreUtils.toDate(DateUtils.getAddDay(DateUtils.getTime("yyyyMMdd"), "", -7), "-")));
	ro.set("edt", ro.getString("edt", DateUtils.getTime("yyyy-MM-dd")));

	// The server tabs come from the distinct apm_server values stored in the APM table.
	DList jsk_list_agent = new WatchDataBase().getDatabaseDList("select apm_server from zenterel_apm group by apm_server");

	// j_tab defaults to this server's own ip, so this server's tab is the selected one when its ip
	// appears in the list.
	ro.set("j_tab", ro.getString("j_tab", ApplicationMaster.getIp()));
	// The type defaults to EE, application errors, the first radio.
	ro.setDefault("apm_type", "EE");

	/*
	 * 카운트 정보 얻기
	 */
	ApmService service = ApmServiceFactory.getInstance();
	// The counts beside each radio come from the service and are read as EE, DE, AT and DT.
	DData jsk_count = service.getMonitorCount(ro);

	Txt jsk_out = new Txt();
	jsk_out.a("<!DOCTYPE html>");
	jsk_out.a("<html lang=\"ko\">");
	jsk_out.a("<head>");
	jsk_out.a(CommonUtils.getHeader(ro));
	jsk_out.a("<script type=\"text/javascript\">");
	jsk_out.a("    window.onload = function()");
	jsk_out.a("    {");
	jsk_out.a("        try{parent.jskfn_offloading();}catch(e){}");
	jsk_out.a("        jskfn_frame_height(\"jskid_content_frame\",0,0,0);");
	// When the page loads, both frames get their first URL with the current tab, type and dates,
	// each escaped by toJsString for the JavaScript string.
	jsk_out.a("        jskfn.getId(\"jskid_graph_frame\").src=jskfn_open_url(\"/jstarkconsole/apm/apm_graph_list.do\")+\"?j_tab=" + toJsString(ro.getString("j_tab")) + "&apm_type=" + toJsString(ro.getString("apm_type")) + "&sdt=" + toJsString(ro.getString("sdt")) + "&edt=" + toJsString(ro.getString("edt")) + "\";");
	jsk_out.a("        jskfn.getId(\"jskid_content_frame\").src=jskfn_open_url(\"/jstarkconsole/apm/apm_view_list.do\")+\"?j_tab=" + toJsString(ro.getString("j_tab")) + "&apm_type=" + toJsString(ro.getString("apm_type")) + "&sdt=" + toJsString(ro.getString("sdt")) + "&edt=" + toJsString(ro.getString("edt")) + "\";");
	jsk_out.a("    };");
	jsk_out.a("    window.onerror = function(msg,url,line)");
	jsk_out.a("    {");
	jsk_out.a("        try{jskfn_error(msg,url,line);}catch(e){}");
	jsk_out.a("    };");
	jsk_out.a("    window.onresize = function()");
	jsk_out.a("    {");
	jsk_out.a("        jskfn_frame_height(\"jskid_content_frame\",0,0,0);");
	jsk_out.a("    };");
	// iapm_type keeps the chosen type in the browser, so later frame reloads use it without a
	// round trip to the server.
	jsk_out.a("    var iapm_type=\"" + toJsString(ro.getString("apm_type")) + "\";");
	// fn_change_apm_type ticks the matching radio by position: EE 0, DE 1, AT 2 and DT 3, the
	// order in which the radios are written below. It then reloads both frames with the current
	// date inputs and j_param=set.
	jsk_out.a("    function fn_change_apm_type(apm_type)");
	jsk_out.a("    {");
	jsk_out.a("        if(apm_type==\"EE\")");
	jsk_out.a("        {");
	jsk_out.a("            jskfn.getName(\"apm_type\")[0].checked=true;");
	jsk_out.a("        }");
	jsk_out.a("        else if(apm_type==\"DE\")");
	jsk_out.a("        {");
	jsk_out.a("            jskfn.getName(\"apm_type\")[1].checked=true;");
	jsk_out.a("        }");
	jsk_out.a("        else if(apm_type==\"AT\")");
	jsk_out.a("        {");
	jsk_out.a("            jskfn.getName(\"apm_type\")[2].checked=true;");
	jsk_out.a("        }");
	jsk_out.a("        else if(apm_type==\"DT\")");
	jsk_out.a("        {");
	jsk_out.a("            jskfn.getName(\"apm_type\")[3].checked=true;");
	jsk_out.a("        }");
	jsk_out.a("        iapm_type=apm_type;");
	jsk_out.a("        jskfn.getId(\"jskid_graph_frame\").src=jskfn_open_url(\"/jstarkconsole/apm/apm_graph_list.do\")+\"?j_tab=" + toJsString(ro.getString("j_tab")) + "&apm_type=\"+iapm_type+\"&sdt=\"+jskfn.getId(\"sdt\").value+\"&edt=\"+jskfn.getId(\"edt\").value+\"&j_param=set\";");
	jsk_out.a("        jskfn.getId(\"jskid_content_frame\").src=jskfn_open_url(\"/jstarkconsole/apm/apm_view_list.do\")+\"?j_tab=" + toJsString(ro.getString("j_tab")) + "&apm_type=\"+iapm_type+\"&sdt=\"+jskfn.getId(\"sdt\").value+\"&edt=\"+jskfn.getId(\"edt\").value+\"&j_param=set\";");
	jsk_out.a("    };");
	// fn_change_detail_day and fn_change_detail_time are called from the graph frame when a bar is
	// clicked. They reload only the list frame, for a single day or for one day and tm.
	jsk_out.a("    function fn_change_detail_day(dt)");
	jsk_out.a("    {");
	jsk_out.a("        jskfn.getId(\"jskid_content_frame\").src=jskfn_open_url(\"/jstarkconsole/apm/apm_view_list.do\")+\"?j_tab=" + toJsString(ro.getString("j_tab")) + "&apm_type=\"+iapm_type+\"&sdt=\"+dt+\"&edt=\"+dt;");
	jsk_out.a("    };");
	jsk_out.a("    function fn_change_detail_time(dt,tm)");
	jsk_out.a("    {");
	jsk_out.a("        jskfn.getId(\"jskid_content_frame\").src=jskfn_open_url(\"/jstarkconsole/apm/apm_view_list.do\")+\"?j_tab=" + toJsString(ro.getString("j_tab")) + "&apm_type=\"+iapm_type+\"&sdt=\"+dt+\"&edt=\"+dt+\"&tm=\"+tm;");
	jsk_out.a("    };");
	jsk_out.a("    function fn_page_reload()");
	jsk_out.a("    {");
	// fn_page_reload reloads both frames with the current type and the date inputs. The graph
	// frame goes back to step 1 because no step is passed.
	jsk_out.a("        jskfn.getId(\"jskid_graph_frame\").src=jskfn_open_url(\"/jstarkconsole/apm/apm_graph_list.do\")+\"?j_tab=" + toJsString(ro.getString("j_tab")) + "&apm_type=\"+iapm_type+\"&sdt=\"+jskfn.getId(\"sdt\").value+\"&edt=\"+jskfn.getId(\"edt\").value+\"&j_param=set\";");
	jsk_out.a("        jskfn.getId(\"jskid_content_frame\").src=jskfn_open_url(\"/jstarkconsole/apm/apm_view_list.do\")+\"?j_tab=" + toJsString(ro.getString("j_tab")) + "&apm_type=\"+iapm_type+\"&sdt=\"+jskfn.getId(\"sdt\").value+\"&edt=\"+jskfn.getId(\"edt\").value+\"&j_param=set\";");
	jsk_out.a("    };");
	// After the calendar picker, sdt and edt are linked by jskfn_calendar_link, and both frames
	// reload when the picked input was either of the two dates.
	jsk_out.a("    function jskfn_calendar()");
	jsk_out.a("    {");
	jsk_out.a("        jskfn_calendar_link(2,jskvar_calendar_name,\"sdt\",\"edt\");");
	jsk_out.a("        if(jskvar_calendar_name==\"sdt\" || jskvar_calendar_name==\"edt\")");
	jsk_out.a("        {");
	jsk_out.a("            fn_page_reload();");
	jsk_out.a("        }");
	jsk_out.a("    };");
	// fn_tab submits the form to the monitoring route with the new j_tab, so the whole page,
	// including the counts, is rebuilt for that server.
	jsk_out.a("    function fn_tab(j_tab)");
	jsk_out.a("    {");
	jsk_out.a("        document.jskform.action = jskfn_open_url(\"/jstarkconsole/apm/apm_monitoring.do\")+\"?j_tab=\"+j_tab;");
	jsk_out.a("        jskfn_document(document.jskform);");
	jsk_out.a("    };");
	jsk_out.a(getScript());
	jsk_out.a("</script>");
	jsk_out.a("</head>");
	jsk_out.a("<body>");
	jsk_out.a("<form name=\"jskform\" method=\"post\" action=\"\">");
	jsk_out.a("<input name=\"jskid_submitblock\" id=\"jskid_submitblock\" style=\"display:none;\" />");
	// Every form submit carries j_param=set, the same pair that the frame reload URLs add.
	jsk_out.a("<input type=\"hidden\" name=\"j_param\" id=\"j_param\" value=\"set\" />");

	jsk_out.a("<div class=\"jskui_header\">");
	// j_cate D marks the Monitoring tab.
	ro.set("j_cate", "D");
	jsk_out.a(getCate());
	jsk_out.a("</div>");

	jsk_out.a("<div class=\"jskui_main\">");
	jsk_out.a("<div class=\"jskui_tab_group jskui_tab_group_br\">");
	while (jsk_list_agent.next())
	{
	    jsk_out.a("    <div class=\"jskui_tab_item jskui_tab_item_width_150 " + (jsk_list_agent.equals("apm_server", ro.getString("j_tab")) ? "jskui_tab_item_selected" : "") + "\" onclick=\"fn_tab('" + toHtml(toJsString(jsk_list_agent.getString("apm_server"))) + "');\">" + toHtml(jsk_list_agent.getString("apm_server")) + "</div>");
	}
	jsk_out.a("</div>");

	jsk_out.a("    <div class=\"jskui_group\">");
	jsk_out.a("    <table class=\"jskui_search jskui_nostripe_y\">");
	jsk_out.a("    <tr>");
	jsk_out.a("    <th width=\"80\">Date</th>");
	jsk_out.a("    <td width=\"260\">");
	// The date inputs are read-only and change only through the calendar picker, whose callback
	// jskfn_calendar reloads the frames.
	jsk_out.a("    <input type=\"text\" name=\"sdt\" id=\"sdt\" value=\"" + toHtml(ro.getString("sdt")) + "\" class=\"jskui_calendar_style\" onclick=\"jskfn_calendar_init(this);\" readonly=\"readonly\" />~<input type=\"text\" name=\"edt\" id=\"edt\" value=\"" + toHtml(ro.getString("edt")) + "\" class=\"jskui_calendar_style\" onclick=\"jskfn_calendar_init(this);\" readonly=\"readonly\" />");
	jsk_out.a("    </td>");
	jsk_out.a("    <th width=\"80\">Type</th>");
	jsk_out.a("    <td>");
	// The radio order here fixes the indexes that fn_change_apm_type uses.
	jsk_out.a("    <input type=\"radio\" name=\"apm_type\" id=\"apm_type_1\" value=\"EE\" class=\"jskui_style_radio\" " + (ro.equals("apm_type", "EE") ? "checked" : "") + " onclick=\"fn_change_apm_type('EE');\" />");
	jsk_out.a("    <label for=\"apm_type_1\" class=\"jskui_style_radio_label\">Application Error [" + jsk_count.getInt("EE") + "]</label>");
	jsk_out.a("    &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;");
	jsk_out.a("    <input type=\"radio\" name=\"apm_type\" id=\"apm_type_2\" value=\"DE\" class=\"jskui_style_radio\" " + (ro.equals("apm_type", "DE") ? "checked" : "") + " onclick=\"fn_change_apm_type('DE');\" />");
	jsk_out.a("    <label for=\"apm_type_2\" class=\"jskui_style_radio_label\">Service Error [" + jsk_count.getInt("DE") + "]</label>");
	jsk_out.a("    &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;");
	jsk_out.a("    <input type=\"radio\" name=\"apm_type\" id=\"apm_type_3\" value=\"AT\" class=\"jskui_style_radio\" " + (ro.equals("apm_type", "AT") ? "checked" : "") + " onclick=\"fn_change_apm_type('AT');\" />");
	jsk_out.a("    <label for=\"apm_type_3\" class=\"jskui_style_radio_label\">Action Slow [" + jsk_count.getInt("AT") + "]</label>");
	jsk_out.a("    &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;");
	jsk_out.a("    <input type=\"radio\" name=\"apm_type\" id=\"apm_type_4\" value=\"DT\" class=\"jskui_style_radio\" " + (ro.equals("apm_type", "DT") ? "checked" : "") + " onclick=\"fn_change_apm_type('DT');\" />");
	jsk_out.a("    <label for=\"apm_type_4\" class=\"jskui_style_radio_label\">Service Slow [" + jsk_count.getInt("DT") + "]</label>");
	jsk_out.a("    </td>");
	jsk_out.a("    </tr>");
	jsk_out.a("    </table>");
	jsk_out.a("    </div>");

	jsk_out.a("    <div class=\"jskui_group\">");
	// The graph frame starts empty until onload sets its src, and so does the list frame below it.
	jsk_out.a("<iframe name=\"jskid_graph_frame\" id=\"jskid_graph_frame\" src=\"\" frameborder=\"0\" width=\"100%\" height=\"125\" scrolling=\"auto\" style=\"margin: 0px;\"></iframe>");
	jsk_out.a("    </div>");

	jsk_out.a("    <div class=\"jskui_group\">");
	jsk_out.a("<iframe name=\"jskid_content_frame\" id=\"jskid_content_frame\" src=\"\" frameborder=\"0\" width=\"100%\" height=\"200\" scrolling=\"no\" style=\"margin: 0px;\"></iframe>");
	jsk_out.a("    </div>");
	jsk_out.a("</div>");
	jsk_out.a("</form>");
	jsk_out.a("</body>");
	jsk_out.a("</html>");

	toPrint(jsk_out);
    }

    /**
     * Graph frame for the monitoring page: one bar per period from the service's list, with day
     * bars at step 1 and hour bars at step 2. Clicking a bar tells the parent page to load the
     * matching detail list. A day bar also reloads this frame for that day at step 2.
     */
    @Link("/jstarkconsole/apm/apm_graph_list.do")
    public void doApmGraphList() throws Exception
    {
	setParamSet("ApmAction.doApmMonitoring");
	setParam(new String[] { "apm_type", "j_tab", "sdt", "edt" });
	// step defaults to 1, the day view.
	ro.setDefault("step", "1");

	ApmService service = ApmServiceFactory.getInstance();

	DList jsk_list = service.getGraphList(ro);
	String jsk_step = ro.getString("step", "1");

	Txt jsk_out = new Txt();
	jsk_out.a("<!DOCTYPE html>");
	jsk_out.a("<html lang=\"ko\">");
	jsk_out.a("<head>");
	jsk_out.a(CommonUtils.getHeader(ro));
	jsk_out.a("<script type=\"text/javascript\">");
	jsk_out.a("    window.onerror = function(msg,url,line)");
	jsk_out.a("    {");
	jsk_out.a("        try{jskfn_error(msg,url,line);}catch(e){}");
	jsk_out.a("    };");
	jsk_out.a("    function fn_view_up()");
	jsk_out.a("    {");
	jsk_out.a("        parent.fn_page_reload();");
	jsk_out.a("    };");
	jsk_out.a("    function fn_view_day(dt)");
	jsk_out.a("    {");
	jsk_out.a("        parent.fn_change_detail_day(dt);");
	// A day click reloads this frame with sdt and edt both set to that day and step=2, keeping the
	// tab and type.
	jsk_out.a("        document.location = jskfn_open_url(\"/jstarkconsole/apm/apm_graph_list.do\")+\"?j_tab=" + toJsString(ro.getString("j_tab")) + "&apm_type=" + toJsString(ro.getString("apm_type")) + "&sdt=\"+dt+\"&edt=\"+dt+\"&step=2\";");
	jsk_out.a("    };");
	jsk_out.a("    function fn_view_time(dt,tm)");
	jsk_out.a("    {");
	jsk_out.a("        parent.fn_change_detail_time(dt,tm);");
	jsk_out.a("    };");
	jsk_out.a("</script>");
	jsk_out.a("</head>");
	jsk_out.a("<body class=\"jskui_body_white\">");

	// When the service list is null, only an empty body is written.
	if (!jsk_list.isNull())
	{
	    String jsk_color = "";
	    // The slow types AT and DT draw yellow bars and the error types EE and DE draw red ones.
	    // Any other type leaves the colour empty.
	    if (ro.equals("apm_type", "AT"))
	    {
		jsk_color = "#ffeb46";
	    }
	    else if (ro.equals("apm_type", "DT"))
	    {
		jsk_color = "#ffeb46";
	    }
	    else if (ro.equals("apm_type", "EE"))
	    {
		jsk_color = "#c51f1f";
	    }
	    else if (ro.equals("apm_type", "DE"))
	    {
		jsk_color = "#c51f1f";
	    }
	    jsk_out.a("    <table class=\"jskui_scroll\">");
	    jsk_out.a("        <tr height=\"70\">");
	    // At step 2 an UP cell comes first. It asks the parent to reload both frames with the full
	    // date range, which returns to the day view.
	    if ("2".equals(jsk_step))
	    {
		jsk_out.a("            <td width=\"80\" height=\"70\" align=\"center\">");
		jsk_out.a("                <a onclick=\"fn_view_up(); return false;\">UP</a>");
		jsk_out.a("            </td>");
	    }
	    int jsk_cnt = 0;
	    int jsk_height = 0;
	    // jsk_max is the largest cnt across the list, used to scale the bars to at most 68 pixels.
	    int jsk_max = CoreUtils.getListMax(jsk_list, "cnt");
	    // Hour bars are narrower, 70 wide instead of 80.
	    String i_width = "80";
	    if ("2".equals(ro.getString("step")))
	    {
		i_width = "70";
	    }
	    while (jsk_list.next())
	    {
		jsk_out.a("        <td width=\"" + i_width + "\" height=\"70\" align=\"center\" valign=\"bottom\" style=\"border:1px solid #c9c9c9;\">");
		jsk_cnt = jsk_list.getInt("cnt");
		if (jsk_cnt > 0)
		{
		    // The height is cnt * 68 / jsk_max in integer arithmetic, truncated before Math.round
		    // sees it. For example, cnt 3 with a max of 20 gives 204 / 20 = 10 pixels, and the
		    // largest bar gets 68. Rows with a cnt of 0 draw no bar and leave an empty bordered
		    // cell.
		    jsk_height = Math.round(jsk_cnt * 68 / jsk_max);
		    jsk_out.a("            <table style=\"height:" + jsk_height + "px !important;\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">");
		    jsk_out.a("            <tr>");
		    jsk_out.a("            <td width=\"30\" align=\"right\" valign=\"bottom\" style=\"border:0px;text-align:right;height:" + jsk_height + "px\">");
		    jsk_out.a("            <table width=\"30\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">");
		    jsk_out.a("            <tr style=\"height:" + jsk_height + "px !important\">");
		    // At step 1 a bar click passes the day dt. At step 2 it passes both dt and the hour
		    // tm. Both values are JavaScript-escaped first and HTML-escaped second.
		    if ("1".equals(jsk_step))
		    {
			jsk_out.a("        <td height=\"" + jsk_height + "\" bgcolor=\"" + jsk_color + "\" onclick=\"fn_view_day('" + toHtml(toJsString(jsk_list.getString("dt"))) + "');\" style=\"cursor:pointer;border:0px;height:" + jsk_height + "px !important\"></td>");
		    }
		    else if ("2".equals(jsk_step))
		    {
			jsk_out.a("        <td height=\"" + jsk_height + "\" bgcolor=\"" + jsk_color + "\" onclick=\"fn_view_time('" + toHtml(toJsString(jsk_list.getString("dt"))) + "','" + toHtml(toJsString(jsk_list.getString("tm"))) + "');\" style=\"cursor:pointer;border:0px;height:" + jsk_height + "px !important\"></td>");
		    }
		    jsk_out.a("            </tr>");
		    jsk_out.a("            </table>");
		    jsk_out.a("            </td>");
		    // The count is printed beside the bar in a second 35-wide cell.
		    jsk_out.a("            <td width=\"35\" valign=\"bottom\" style=\"border:0px;text-align:left\">" + jsk_list.getString("cnt") + "</td>");
		    jsk_out.a("            </tr>");
		    jsk_out.a("            </table>");
		}
		jsk_out.a("        </td>");
	    }
	    jsk_out.a("        </tr>");
	    // The label row walks the same list again after init resets the cursor. At step 2 its
	    // first cell shows sdt under the UP column so that the columns line up.
	    jsk_out.a("        <tr bgcolor=\"#7b95a8\" height=\"25\">");
	    if ("2".equals(jsk_step))
	    {
		jsk_out.a("            <td align=\"center\"><font color=\"#ffffff\">" + toHtml(ro.getString("sdt")) + "</font></td>");
	    }
	    for (jsk_list.init(); jsk_list.next();)
	    {
		if ("1".equals(jsk_step))
		{
		    jsk_out.a("        <td align=\"center\"><a onclick=\"fn_view_day('" + toHtml(toJsString(jsk_list.getString("dt"))) + "'); return false;\"><font color=\"#ffffff\">" + toHtml(jsk_list.getString("dt")) + "</font></a></td>");
		}
		else if ("2".equals(jsk_step))
		{
		    jsk_out.a("        <td align=\"center\"><a onclick=\"fn_view_time('" + toHtml(toJsString(jsk_list.getString("dt"))) + "','" + toHtml(toJsString(jsk_list.getString("tm"))) + "'); return false;\"><font color=\"#ffffff\">" + toHtml(jsk_list.getString("tm")) + "</font></a></td>");
		}
	    }
	    jsk_out.a("        </tr>");
	    jsk_out.a("    </table>");
	}

	jsk_out.a("</body>");
	jsk_out.a("</html>");

	toPrint(jsk_out);
    }

	
	/**
	 * APM 목록 조회
 	 */
    @Link("/jstarkconsole/apm/apm_view_list.do")
    public void doApmViewList() throws Exception
    {
        // Shares the monitoring parameter set, so the list uses the type, tab and dates passed in
        // the frame URL.
        setParamSet("ApmAction.doApmMonitoring");
        setParam(new String[] { "apm_type", "j_tab", "sdt", "edt" });
        
        ApmService apmService = ApmServiceFactory.getInstance();                              
        // The detail rows come from getDetailList on the service.
        DList list = apmService.getDetailList(ro);                
        
        /*==========================================================================================================*/
        /*HTML */
        /*============================================================================================================*/
        Txt page = new Txt();
    	 
        page.a("<!DOCTYPE html>");
        page.a("<html lang=\"ko\">");
        page.a("<head>");
            /*=============================================================================================================================
            include common css, js
            ================================================================================================================================*/ 
            page.a(CommonUtils.getHeader(ro));
           /*=============================================================================================================================
            local css, js 
            ================================================================================================================================*/
               
               /* screen  js*/ 
               page.a("<script type=\"text/javascript\">"); 
               page.a("    window.onload = function()");                 
               page.a("    {");            
               page.a("        try{parent.jskfn_offloading();}catch(e){}");
               
               page.a("        jskfn_resizable_table_init(\"jskid_scroll_th\",true);");
               page.a("        jskfn_frame_resize(\"jskid_content_frame\",0);");  
               page.a("        jskfn_scroll_td_resize();"); 
               page.a("    };");
               
               page.a("    window.onerror = function(msg,url,line)");
               page.a("    {");
               page.a("        try{jskfn_error(msg,url,line);}catch(e){}");
               page.a("    };");
               
               page.a("    window.onresize = function()");                 
               page.a("    {");            
               page.a("        jskfn_frame_resize(\"jskid_content_frame\",0);");   
               page.a("    };");
               
               /* variables */
               page.a("    var jskvar_sort=\"" + escapeJs(ro.getString("jskvar_sort")) + "\";");
               page.a("    var jskvar_sort_type=\"" + escapeJs(ro.getString("jskvar_sort_type", "asc")) + "\";");
               
               /* methods */
               page.a("    function fn_sort(column)");
               page.a("    {");
               // Clicking a header flips the direction: asc becomes desc, and anything else
               // becomes asc. The new value then goes into the URL.
               page.a("        if(jskvar_sort_type==\"asc\")");
               page.a("        {");
               page.a("            jskvar_sort_type=\"desc\";");
               page.a("        }");
               page.a("        else");
               page.a("        {");
               page.a("            jskvar_sort_type=\"asc\";");
               page.a("        }");
               // The sort link keeps j_tab, apm_type, the sdt/edt range, the hour tm and the current
               // j_page from this request. Only the column and the toggled direction come from the
               // browser at click time.
               page.a("        document.location = jskfn_open_url(\"/jstarkconsole/apm/apm_view_list.do\")+\"?j_tab=" + escapeJs(ro.getString("j_tab")) + "&apm_type=" + escapeJs(ro.getString("apm_type")) + "&sdt=" + escapeJs(ro.getString("sdt")) + "&edt=" + escapeJs(ro.getString("edt")) + "&tm=" + escapeJs(ro.getString("tm")) + "&jskvar_sort=\"+column+\"&jskvar_sort_type=\"+jskvar_sort_type+\"&j_page=" + escapeJs(ro.getString("j_page")) + "\";");
               page.a("    };");
               page.a("    function fn_view(apm_key)");
               page.a("    {");
               // The popup is sized 100 pixels smaller than the screen in each direction.
               page.a("        var i_screen_with=window.screen.width-100;");
               page.a("        var i_screen_height=window.screen.height-100;");
               // fn_view appends apm_key straight onto the query string, so the key is encoded as
               // one URI component in the browser before it is used.
               page.a("        apm_key=encodeURIComponent(apm_key);");
               // gtype=m sends the detail popup down its getDetailInfoM branch. The programs list
               // uses p instead.
               page.a("        jskfn_popup_middle(\"apm_information\", jskfn_open_url(\"/jstarkconsole/apm/apm_view_information.do\")+\"?gtype=m&j_tab=" + escapeJs(ro.getString("j_tab")) + "&apm_type=" + escapeJs(ro.getString("apm_type")) + "&apm_key=\"+apm_key, i_screen_with, i_screen_height, 1, 1);");
               page.a("    };");
               page.a("    function fn_page(page_no)");
               page.a("    {");
               // fn_page keeps the sort and all filters and changes only j_page.
               page.a("        document.location = jskfn_open_url(\"/jstarkconsole/apm/apm_view_list.do\")+\"?j_tab=" + escapeJs(ro.getString("j_tab")) + "&apm_type=" + escapeJs(ro.getString("apm_type")) + "&sdt=" + escapeJs(ro.getString("sdt")) + "&edt=" + escapeJs(ro.getString("edt")) + "&tm=" + escapeJs(ro.getString("tm")) + "&jskvar_sort=\"+jskvar_sort+\"&jskvar_sort_type=\"+jskvar_sort_type+\"&j_page=\"+page_no;");
               page.a("    };");
            
            page.a("</script>");
           
        page.a("</head>");
        
        /*==========================================================================================================*/
        /*END HEADER */
        /*============================================================================================================*/  
        
        page.a("<body class=\"jskui_body_white\">");
           
            // Each type has its own header table and row layout. An unknown apm_type writes no
            // header or rows, leaving only the closing tags and the pager.
            if(ro.equals("apm_type", "AT"))
            {
                // The header table sits in its own div apart from the rows, so the row div can
                // scroll on its own and call jskfn_frame_th_left. jskid_scroll_th is the id passed
                // to jskfn_resizable_table_init in onload.
                page.a("    <div id=\"jskid_scroll_th_div\" class=\"jskui_scroll_th_div\">");
                page.a("    <div class=\"jskui_resizable_table\">");
                page.a("    <table id=\"jskid_scroll_th\" class=\"jskui_scroll\">");
                page.a("        <tr>");
                page.a("        <th width=\"50\">no.</th>");
                // HtmlUtils.sort adds the marker for the current sort column. Each header's column
                // name is what fn_sort sends back as jskvar_sort.
                page.a("        <th width=\"130\"><a onclick=\"fn_sort('apm_time'); return false;\">Time" + HtmlUtils.sort(ro,"apm_time") + "</a></th>");
                page.a("        <th width=\"100\"><a onclick=\"fn_sort('apm_elapsed'); return false;\">Elapsed(ms)" +  HtmlUtils.sort(ro,"apm_elapsed") + "</a></th>");
                page.a("        <th width=\"400\"><a onclick=\"fn_sort('apm_url'); return false;\">Url" +  HtmlUtils.sort(ro,"apm_url") + "</a></th>");
                page.a("        <th width=\"400\"><a onclick=\"fn_sort('apm_program'); return false;\">Program" +  HtmlUtils.sort(ro,"apm_program") + "</a></th>"); 
                page.a("        <th width=\"250\"><a onclick=\"fn_sort('apm_domethod'); return false;\">ooMethod" +  HtmlUtils.sort(ro,"apm_domethod") + "</a></th>");
                page.a("        <th width=\"120\"><a onclick=\"fn_sort('apm_use_ip'); return false;\">Use IP" +  HtmlUtils.sort(ro,"apm_use_ip") + "</a></th>");
                page.a("        </tr>");
                page.a("    </table>");
                page.a("    </div>");
                page.a("    </div>");
                page.a("    <div id=\"jskid_scroll_td_div\" class=\"jskui_scroll_td_div\" onscroll=\"jskfn_frame_th_left()\">");
                page.a("    <table id=\"jskid_scroll_td\" class=\"jskui_scroll\">");
                
                /* contents */
                while (list.next())
                {
                	page.a("        <tr onclick=\"fn_view('" + escapeJs(list.getString("apm_key")) + "');\" onmouseover=\"jskfn_tr_mouseover(this);\" onmouseout=\"jskfn_tr_mouseout(this);\" style=\"cursor:pointer\"> ");
                	page.a("        <td style=\"vertical-align:top\">" + list.getCountDesc() + "</td>");
                    // Each stored text goes through escapeHtml, which also turns a null into an
                    // empty cell.
                    page.a("        <td class=\"jskui_left\" style=\"vertical-align:top\">" + escapeHtml(list.getString("apm_time")) + "</td>");
                    page.a("        <td class=\"jskui_right\" style=\"vertical-align:top\">" + escapeHtml(list.getString("apm_elapsed")) + "</td>");
                    page.a("        <td class=\"jskui_left\" style=\"vertical-align:top\">" + escapeHtml(list.getString("apm_url")) + "</td>");
                    page.a("        <td class=\"jskui_left\" style=\"vertical-align:top\">" + escapeHtml(list.getString("apm_program")) + "</td>");
                    page.a("        <td class=\"jskui_left\" style=\"vertical-align:top\">" + escapeHtml(list.getString("apm_domethod")) + "</td>");
                    page.a("        <td style=\"vertical-align:top\">" + escapeHtml(list.getString("apm_use_ip")) + "</td>");
                    page.a("        </tr>");
                }
            }
            else if(ro.equals("apm_type", "DT"))
            {
                // DT rows list program, query, query parameters and query name, with wide Query
                // and Query Params columns for long statements.
                page.a("    <div id=\"jskid_scroll_th_div\" class=\"jskui_scroll_th_div\">");
                page.a("    <div class=\"jskui_resizable_table\">");
                page.a("    <table id=\"jskid_scroll_th\" class=\"jskui_scroll\">");
                page.a("        <tr>");
                page.a("        <th width=\"50\">no.</th>");
                page.a("        <th width=\"130\"><a onclick=\"fn_sort('apm_time'); return false;\">Time" + HtmlUtils.sort(ro,"apm_time") + "</a></th>");
                page.a("        <th width=\"100\"><a onclick=\"fn_sort('apm_elapsed'); return false;\">Elapsed(ms)" +  HtmlUtils.sort(ro,"apm_elapsed") + "</a></th>");
                page.a("        <th width=\"300\"><a onclick=\"fn_sort('apm_program'); return false;\">Program" +  HtmlUtils.sort(ro,"apm_program") + "</a></th>");
                page.a("        <th width=\"2000\"><a onclick=\"fn_sort('apm_query'); return false;\">Query" +  HtmlUtils.sort(ro,"apm_query") + "</a></th>");
                page.a("        <th width=\"1500\"><a onclick=\"fn_sort('apm_query_params'); return false;\">Query Params" +  HtmlUtils.sort(ro,"apm_query_params") + "</a></th>");
                page.a("        <th width=\"100\"><a onclick=\"fn_sort('apm_query_name'); return false;\">Query Name" +  HtmlUtils.sort(ro,"apm_query_name") + "</a></th>");
                page.a("        </tr>");
                page.a("    </table>");
                page.a("    </div>");
                page.a("    </div>");
                page.a("    <div id=\"jskid_scroll_td_div\" class=\"jskui_scroll_td_div\" onscroll=\"jskfn_frame_th_left()\">");
                page.a("    <table id=\"jskid_scroll_td\" class=\"jskui_scroll\">");
                
                /* contents */
                while (list.next())
                {
                	page.a("        <tr onclick=\"fn_view('" + escapeJs(list.getString("apm_key")) + "');\" onmouseover=\"jskfn_tr_mouseover(this);\" onmouseout=\"jskfn_tr_mouseout(this);\" style=\"cursor:pointer\"> ");
                	page.a("        <td style=\"vertical-align:top\">" + list.getCountDesc() + "</td>");
                    page.a("        <td class=\"jskui_left\" style=\"vertical-align:top\">" + escapeHtml(list.getString("apm_time")) + "</td>");
                    page.a("        <td class=\"jskui_right\" style=\"vertical-align:top\">" + escapeHtml(list.getString("apm_elapsed")) + "</td>");
                    page.a("        <td class=\"jskui_left\" style=\"vertical-align:top\">" + escapeHtml(list.getString("apm_program")) + "</td>");
                    page.a("        <td class=\"jskui_left\" style=\"vertical-align:top\">" + escapeHtml(list.getString("apm_query")) + "</td>");
                    page.a("        <td class=\"jskui_left\" style=\"vertical-align:top\">" + escapeHtml(list.getString("apm_query_params")) + "</td>");
                    page.a("        <td class=\"jskui_left\" style=\"vertical-align:top\">" + escapeHtml(list.getString("apm_query_name")) + "</td>");
                    page.a("        </tr>");
                }
            }
            else if(ro.equals("apm_type", "EE"))
            {
                // EE rows list class, file, message and content, with a 3000-wide Content column.
                page.a("    <div id=\"jskid_scroll_th_div\" class=\"jskui_scroll_th_div\">");
                page.a("    <div class=\"jskui_resizable_table\">");
                page.a("    <table id=\"jskid_scroll_th\" class=\"jskui_scroll\">");
                page.a("        <tr>");
                page.a("        <th width=\"50\">no.</th>");
                page.a("        <th width=\"130\"><a onclick=\"fn_sort('apm_time'); return false;\">Time" + HtmlUtils.sort(ro,"apm_time") + "</a></th>");
                page.a("        <th width=\"300\"><a onclick=\"fn_sort('apm_class'); return false;\">Class" +  HtmlUtils.sort(ro,"apm_class") + "</a></th>"); 
                page.a("        <th width=\"300\"><a onclick=\"fn_sort('apm_file'); return false;\">File" +  HtmlUtils.sort(ro,"apm_file") + "</a></th>");
                page.a("        <th width=\"600\"><a onclick=\"fn_sort('apm_msg'); return false;\">Msg" +  HtmlUtils.sort(ro,"apm_msg") + "</a></th>");
                page.a("        <th width=\"3000\"><a onclick=\"fn_sort('apm_content'); return false;\">Content" +  HtmlUtils.sort(ro,"apm_content") + "</a></th>");
                page.a("        </tr>");
                page.a("    </table>");
                page.a("    </div>");
                page.a("    </div>");
                page.a("    <div id=\"jskid_scroll_td_div\" class=\"jskui_scroll_td_div\" onscroll=\"jskfn_frame_th_left()\">");
                page.a("    <table id=\"jskid_scroll_td\" class=\"jskui_scroll\">");
                
                /* contents */
                while (list.next())
                {
                	page.a("        <tr onclick=\"fn_view('" + escapeJs(list.getString("apm_key")) + "');\" onmouseover=\"jskfn_tr_mouseover(this);\" onmouseout=\"jskfn_tr_mouseout(this);\" style=\"cursor:pointer\">");
                    page.a("        <td style=\"vertical-align:top\">" + list.getCountDesc() + "</td>");
                    page.a("        <td class=\"jskui_left\" style=\"vertical-align:top\">" + escapeHtml(list.getString("apm_time")) + "</td>");
                    page.a("        <td class=\"jskui_left\" style=\"vertical-align:top\">" + escapeHtml(list.getString("apm_class")) + "</td>");
                    page.a("        <td class=\"jskui_left\" style=\"vertical-align:top\">" + escapeHtml(list.getString("apm_file")) + "</td>");
                    page.a("        <td class=\"jskui_left\" style=\"vertical-align:top\">" + escapeHtml(list.getString("apm_msg")) + "</td>");
                    page.a("        <td class=\"jskui_left\" style=\"vertical-align:top\">" + escapeHtml(list.getString("apm_content")) + "</td>");
                    page.a("        </tr>");
                }
            }
            else if(ro.equals("apm_type", "DE"))
            {
                // DE rows combine the program, the message and the query columns.
                page.a("    <div id=\"jskid_scroll_th_div\" class=\"jskui_scroll_th_div\">");
                page.a("    <div class=\"jskui_resizable_table\">");
                page.a("    <table id=\"jskid_scroll_th\" class=\"jskui_scroll\">");
                page.a("        <tr>");
                page.a("        <th width=\"50\">no.</th>");
                page.a("        <th width=\"130\"><a onclick=\"fn_sort('apm_time'); return false;\">Time" + HtmlUtils.sort(ro,"apm_time") + "</a></th>");
                page.a("        <th width=\"300\"><a onclick=\"fn_sort('apm_program'); return false;\">Program" +  HtmlUtils.sort(ro,"apm_program") + "</a></th>");
                page.a("        <th width=\"400 \"><a onclick=\"fn_sort('apm_msg'); return false;\">Msg" +  HtmlUtils.sort(ro,"apm_msg") + "</a></th>");
                page.a("        <th width=\"2000\"><a onclick=\"fn_sort('apm_query'); return false;\">Query" +  HtmlUtils.sort(ro,"apm_query") + "</a></th>");
                page.a("        <th width=\"1500\"><a onclick=\"fn_sort('apm_query_params'); return false;\">Query Params" +  HtmlUtils.sort(ro,"apm_query_params") + "</a></th>");
                page.a("        <th width=\"100\"><a onclick=\"fn_sort('apm_query_name'); return false;\">Query Name" +  HtmlUtils.sort(ro,"apm_query_name") + "</a></th>");
                page.a("        </tr>");
                page.a("    </table>");
                page.a("    </div>");
                page.a("    </div>");
                page.a("    <div id=\"jskid_scroll_td_div\" class=\"jskui_scroll_td_div\" onscroll=\"jskfn_frame_th_left()\">");
                page.a("    <table id=\"jskid_scroll_td\" class=\"jskui_scroll\">");
                
                /* contents */
                while (list.next())
                {
                	page.a("        <tr onclick=\"fn_view('" + escapeJs(list.getString("apm_key")) + "');\" onmouseover=\"jskfn_tr_mouseover(this);\" onmouseout=\"jskfn_tr_mouseout(this);\" style=\"cursor:pointer\">");
                    page.a("        <td style=\"vertical-align:top\">" + list.getCountDesc() + "</td>");
                    page.a("        <td class=\"jskui_left\" style=\"vertical-align:top\">" + escapeHtml(list.getString("apm_time")) + "</td>");
                    page.a("        <td class=\"jskui_left\" style=\"vertical-align:top\">" + escapeHtml(list.getString("apm_program")) + "</td>");
                    page.a("        <td class=\"jskui_left\" style=\"vertical-align:top\">" + escapeHtml(list.getString("apm_msg")) + "</td>");
                    page.a("        <td class=\"jskui_left\" style=\"vertical-align:top\">" + escapeHtml(list.getString("apm_query")) + "</td>");
                    page.a("        <td class=\"jskui_left\" style=\"vertical-align:top\">" + escapeHtml(list.getString("apm_query_params")) + "</td>");
                    page.a("        <td class=\"jskui_left\" style=\"vertical-align:top\">" + escapeHtml(list.getString("apm_query_name")) + "</td>");
                    page.a("        </tr>");
                }
            }
            
            page.a("    </table>");
            
            // page 
            page.a("    <div class=\"jskui_br\"></div>");
            // The pager is built from the list by HtmlUtils.getPageList.
            page.a("    <div class=\"jskui_group jskui_center jskui_nomargin\">" + HtmlUtils.getPageList(list) + "</div>");		
            page.a("    </div>");
            page.a("</body>");
        page.a("</html>");
       
        toPrint(page);
    }

	/*
	 * APM programs page: server tabs, date range, error type filters and an embedded list frame.
	 */
	@Link("/jstarkconsole/apm/apm_programs.do")
	public void doApmPrograms() throws Exception
	{
		// The programs pages use their own parameter set name, ApmAction.doApmPrograms, which
		// apm_programs_list.do also passes. It is separate from the monitoring set.
		setParamSet("ApmAction.doApmPrograms");
		setParam(new String[] { "apm_type", "j_tab", "sdt", "edt" });
		// The same default range as monitoring: seven days back to today.
		ro.set("sdt", ro.getString("sdt", CoreUtils.toDate(DateUtils.getAddDay(DateUtils.getTime("yyyyMMdd"), "", -7), "-")));
		ro.set("edt", ro.getString("edt", DateUtils.getTime("yyyy-MM-dd")));
	
		WatchDataBase db = new WatchDataBase();
		// The server tabs come from the distinct apm_server values, as on the monitoring page.
		DList list = db.getDatabaseDList("select apm_server from zenterel_apm group by apm_server");
	
		ro.setDefault("apm_type", "EE");
		// j_tab defaults to this server's ip.
		ro.set("j_tab", ro.getString("j_tab", ApplicationMaster.getIp()));
	
		ApmService service = ApmServiceFactory.getInstance();
		// The radio counts come from getProgramsCount.
		DData count = service.getProgramsCount(ro);
	
		Txt txt = new Txt();
	
		txt.a("<!DOCTYPE html>");
		txt.a("<html lang=\"ko\">");
		txt.a("<head>");
		txt.a(CommonUtils.getHeader(ro));
		txt.a("<script type=\"text/javascript\">");
	
		txt.a("    window.onload = function()");
		txt.a("    {");
		txt.a("        try{parent.jskfn_offloading();}catch(e){}");
		txt.a("        jskfn_frame_height(\"jskid_content_frame\",0,0,0);");
	
		// On load, only one frame is filled here, the programs list, with the current tab, type
		// and dates.
		txt.a("        jskfn.getId(\"jskid_content_frame\").src=jskfn_open_url(\"/jstarkconsole/apm/apm_programs_list.do\")+\"?j_tab=" + escapeJs(ro.getString("j_tab")) + "&apm_type=" + escapeJs(ro.getString("apm_type")) + "&sdt=" + escapeJs(ro.getString("sdt")) + "&edt=" + escapeJs(ro.getString("edt")) + "\";");
	
		txt.a("    };");
	
		txt.a("    window.onerror = function(msg,url,line)");
		txt.a("    {");
		txt.a("        try{jskfn_error(msg,url,line);}catch(e){}");
		txt.a("    };");
	
		txt.a("    window.onresize = function()");
		txt.a("    {");
		txt.a("        jskfn_frame_height(\"jskid_content_frame\",0,0,0);");
		txt.a("    };");
	
		txt.a("    var iapm_type=\"" + escapeJs(ro.getString("apm_type")) + "\";");
	
		// The same radio positions as on the monitoring page: EE 0, DE 1, AT 2 and DT 3. Only the
		// list frame reloads.
		txt.a("    function fn_change_apm_type(apm_type)");
		txt.a("    {");
		txt.a("        if(apm_type==\"EE\")");
		txt.a("        {");
		txt.a("            jskfn.getName(\"apm_type\")[0].checked=true;");
		txt.a("        }");
		txt.a("        else if(apm_type==\"DE\")");
		txt.a("        {");
		txt.a("            jskfn.getName(\"apm_type\")[1].checked=true;");
		txt.a("        }");
		txt.a("        else if(apm_type==\"AT\")");
		txt.a("        {");
		txt.a("            jskfn.getName(\"apm_type\")[2].checked=true;");
		txt.a("        }");
		txt.a("        else if(apm_type==\"DT\")");
		txt.a("        {");
		txt.a("            jskfn.getName(\"apm_type\")[3].checked=true;");
		txt.a("        }");
		txt.a("        iapm_type=apm_type;");
		txt.a("        jskfn.getId(\"jskid_content_frame\").src=jskfn_open_url(\"/jstarkconsole/apm/apm_programs_list.do\")+\"?j_tab=" + escapeJs(ro.getString("j_tab")) + "&apm_type=\"+iapm_type+\"&sdt=\"+jskfn.getId(\"sdt\").value+\"&edt=\"+jskfn.getId(\"edt\").value+\"&j_param=set\";");
		txt.a("    };");
	
		txt.a("    function fn_page_reload()");
		txt.a("    {");
		txt.a("        jskfn.getId(\"jskid_content_frame\").src=jskfn_open_url(\"/jstarkconsole/apm/apm_programs_list.do\")+\"?j_tab=" + escapeJs(ro.getString("j_tab")) + "&apm_type=\"+iapm_type+\"&sdt=\"+jskfn.getId(\"sdt\").value+\"&edt=\"+jskfn.getId(\"edt\").value+\"&j_param=set\";");
		txt.a("    };");
	
		txt.a("    function jskfn_calendar()");
		txt.a("    {");
		txt.a("        jskfn_calendar_link(2,jskvar_calendar_name,\"sdt\",\"edt\");");
		txt.a("        if(jskvar_calendar_name==\"sdt\" || jskvar_calendar_name==\"edt\")");
		txt.a("        {");
		txt.a("            fn_page_reload();");
		txt.a("        }");
		txt.a("    };");
	
		txt.a("    function fn_tab(j_tab)");
		txt.a("    {");
		// fn_tab resubmits the form to the programs route with the chosen server tab.
		txt.a("        document.jskform.action = jskfn_open_url(\"/jstarkconsole/apm/apm_programs.do\")+\"?j_tab=\"+j_tab;");
		txt.a("        jskfn_document(document.jskform);");
		txt.a("    };");
	
		txt.a(this.getScript());
	
		txt.a("</script>");
		txt.a("</head>");
		txt.a("<body>");
		txt.a("<form name=\"jskform\" method=\"post\" action=\"\">");
		txt.a("<input name=\"jskid_submitblock\" id=\"jskid_submitblock\" style=\"display:none;\" />");
		txt.a("<input type=\"hidden\" name=\"j_param\" id=\"j_param\" value=\"set\" />");
		txt.a("<div class=\"jskui_header\">");
		// j_cate E marks the Programs tab.
		ro.set("j_cate", "E");
		txt.a(this.getCate());
		txt.a("</div>");
		txt.a("<div class=\"jskui_main\">");
		txt.a("<div class=\"jskui_tab_group jskui_tab_group_br\">");
		while (list.next())
		{
			txt.a("    <div class=\"jskui_tab_item jskui_tab_item_width_150 " + (list.equals("apm_server", ro.getString("j_tab")) ? "jskui_tab_item_selected" : "") + "\" onclick=\"fn_tab('" + escapeJs(list.getString("apm_server")) + "');\">" + escapeHtml(list.getString("apm_server")) + "</div>");
		}
		txt.a("</div>");
	
		txt.a("    <div class=\"jskui_group\">");
		txt.a("    <table class=\"jskui_search jskui_nostripe_y\">");
		txt.a("    <tr>");
		txt.a("    <th width=\"80\">Date</th>");
		txt.a("    <td width=\"260\">");
		txt.a("    <input type=\"text\" name=\"sdt\" id=\"sdt\" value=\"" + escapeHtml(ro.getString("sdt")) + "\" class=\"jskui_calendar_style\" onclick=\"jskfn_calendar_init(this);\" readonly=\"readonly\" />~<input type=\"text\" name=\"edt\" id=\"edt\" value=\"" + escapeHtml(ro.getString("edt")) + "\" class=\"jskui_calendar_style\" onclick=\"jskfn_calendar_init(this);\" readonly=\"readonly\" />");
		txt.a("    </td>");
		txt.a("    <th width=\"80\">Type</th>");
		txt.a("    <td>");
		txt.a("    <input type=\"radio\" name=\"apm_type\" id=\"apm_type_1\" value=\"EE\" class=\"jskui_style_radio\" " + (ro.equals("apm_type", "EE") ? "checked" : "") + " onclick=\"fn_change_apm_type('EE');\" />");
		txt.a("    <label for=\"apm_type_1\" class=\"jskui_style_radio_label\">Application Error [" + count.getInt("EE") + "]</label>");
		txt.a("    &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;");
		txt.a("    <input type=\"radio\" name=\"apm_type\" id=\"apm_type_2\" value=\"DE\" class=\"jskui_style_radio\" " + (ro.equals("apm_type", "DE") ? "checked" : "") + " onclick=\"fn_change_apm_type('DE');\" />");
		txt.a("    <label for=\"apm_type_2\" class=\"jskui_style_radio_label\">Service Error [" + count.getInt("DE") + "]</label>");
		txt.a("    &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;");
		txt.a("    <input type=\"radio\" name=\"apm_type\" id=\"apm_type_3\" value=\"AT\" class=\"jskui_style_radio\" " + (ro.equals("apm_type", "AT") ? "checked" : "") + " onclick=\"fn_change_apm_type('AT');\" />");
		txt.a("    <label for=\"apm_type_3\" class=\"jskui_style_radio_label\">Action Slow [" + count.getInt("AT") + "]</label>");
		txt.a("    &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;");
		txt.a("    <input type=\"radio\" name=\"apm_type\" id=\"apm_type_4\" value=\"DT\" class=\"jskui_style_radio\" " + (ro.equals("apm_type", "DT") ? "checked" : "") + " onclick=\"fn_change_apm_type('DT');\" />");
		txt.a("    <label for=\"apm_type_4\" class=\"jskui_style_radio_label\">Service Slow [" + count.getInt("DT") + "]</label>");
		txt.a("    </td>");
		txt.a("    </tr>");
		txt.a("    </table>");
		txt.a("    </div>");
	
		txt.a("    <div class=\"jskui_group\">");
		// This page has a single iframe, which jskfn_frame_height sizes on load and on resize.
		txt.a("<iframe name=\"jskid_content_frame\" id=\"jskid_content_frame\" src=\"\" frameborder=\"0\" width=\"100%\" height=\"340\" scrolling=\"no\" style=\"margin: 0px;\"></iframe>");
		txt.a("    </div>");
	
		txt.a("</div>");
		txt.a("</form>");
		txt.a("</body>");
		txt.a("</html>");
		this.toPrint(txt);
	}

	/**
	 * Aggregated programs list for the frame. Each row is a program, query or error source with
	 * its count, plus average, maximum and minimum elapsed times for the slow types. Clicking a
	 * row opens the detail popup with gtype=p and a key built from the row.
	 */
	@Link("/jstarkconsole/apm/apm_programs_list.do")
	public void doApmProgramsList() throws Exception
	{
		setParamSet("ApmAction.doApmPrograms");
		setParam(new String[]{"apm_type","j_tab","sdt","edt"});
		ApmService service = ApmServiceFactory.getInstance();
		// The rows come from getProgramsList on the service.
		DList list = service.getProgramsList(ro);
		Txt txt = new Txt();
		
		txt.a("<!DOCTYPE html>");
		txt.a("<html lang=\"ko\">");
		txt.a("<head>");
		txt.a(CommonUtils.getHeader(ro));
		txt.a("<script type=\"text/javascript\">");
		txt.a("    window.onload = function()");
		txt.a("    {");
		txt.a("        try{parent.jskfn_offloading();}catch(e){}");
		txt.a("        jskfn_resizable_table_init(\"jskid_scroll_th\",true);");
		txt.a("        jskfn_frame_resize(\"jskid_content_frame\",0);");
		txt.a("        jskfn_scroll_td_resize();");
		txt.a("    };");
		txt.a("    window.onerror = function(msg,url,line)");
		txt.a("    {");
		txt.a("        try{jskfn_error(msg,url,line);}catch(e){}");
		txt.a("    };");
		txt.a("    window.onresize = function()");
		txt.a("    {");
		txt.a("        jskfn_frame_resize(\"jskid_content_frame\",0);");
		txt.a("    };");

		// js() turns a missing value into the text null, because it starts from String.valueOf.
		// The escapeJs used by the other lists gives an empty string instead.
		txt.a("    var jskvar_sort=\""+js(ro.getString("jskvar_sort"))+"\";");
		txt.a("    var jskvar_sort_type=\""+js(ro.getString("jskvar_sort_type","asc"))+"\";");
		txt.a("    function fn_sort(column)");
		txt.a("    {");
		txt.a("        if(jskvar_sort_type==\"asc\")");
		txt.a("        {");
		txt.a("            jskvar_sort_type=\"desc\";");
		txt.a("        }");
		txt.a("        else");
		txt.a("        {");
		txt.a("            jskvar_sort_type=\"asc\";");
		txt.a("        }");
		txt.a("        document.location = jskfn_open_url(\"/jstarkconsole/apm/apm_programs_list.do\")+\"?j_tab="+js(ro.getString("j_tab"))+"&apm_type="+js(ro.getString("apm_type"))+"&sdt="+js(ro.getString("sdt"))+"&edt="+js(ro.getString("edt"))+"&jskvar_sort=\"+column+\"&jskvar_sort_type=\"+jskvar_sort_type+\"&j_page="+js(ro.getString("j_page"))+"\";");
		txt.a("    };");

		txt.a("    function fn_view(apm_key)");
		txt.a("    {");
		txt.a("        var i_screen_with=window.screen.width-100;");
		txt.a("        var i_screen_height=window.screen.height-100;");
		txt.a("        apm_key=encodeURIComponent(apm_key);");
		// gtype=p selects the getDetailInfoP branch in the detail popup.
		txt.a("        jskfn_popup_middle(\"apm_information\", jskfn_open_url(\"/jstarkconsole/apm/apm_view_information.do\")+\"?gtype=p&j_tab="+js(ro.getString("j_tab"))+"&apm_type="+js(ro.getString("apm_type"))+"&apm_key=\"+apm_key, i_screen_with, i_screen_height, 1, 1);");
		txt.a("    };");

		txt.a("    function fn_page(page_no)");
		txt.a("    {");
		txt.a("        document.location = jskfn_open_url(\"/jstarkconsole/apm/apm_programs_list.do\")+\"?j_tab="+js(ro.getString("j_tab"))+"&apm_type="+js(ro.getString("apm_type"))+"&sdt="+js(ro.getString("sdt"))+"&edt="+js(ro.getString("edt"))+"&jskvar_sort=\"+jskvar_sort+\"&jskvar_sort_type=\"+jskvar_sort_type+\"&j_page=\"+page_no;");
		txt.a("    };");
		
		txt.a("</script>");
		txt.a("</head>");
		txt.a("<body class=\"jskui_body_white\">");
		

		// the table's columns depend on the APM type
		if(ro.equals("apm_type","DT"))
		{
			txt.a("    <div id=\"jskid_scroll_th_div\" class=\"jskui_scroll_th_div\">");
			txt.a("    <div class=\"jskui_resizable_table\">");
			txt.a("    <table id=\"jskid_scroll_th\" class=\"jskui_scroll\">");
			txt.a("        <tr>");
			txt.a("        <th width=\"50\">No.</th>");
			txt.a("        <th width=\"80\"><a onclick=\"fn_sort('a_avg'); return false;\">Avg(ms)"+HtmlUtils.sort(ro,"a_avg")+"</a></th>");
			txt.a("        <th width=\"80\"><a onclick=\"fn_sort('a_max'); return false;\">Max(ms)"+HtmlUtils.sort(ro,"a_max")+"</a></th>");
			txt.a("        <th width=\"80\"><a onclick=\"fn_sort('a_min'); return false;\">Min(ms)"+HtmlUtils.sort(ro,"a_min")+"</a></th>");
			txt.a("        <th width=\"80\"><a onclick=\"fn_sort('cnt'); return false;\">Count"+HtmlUtils.sort(ro,"cnt")+"</a></th>");
			txt.a("        <th width=\"600\"><a onclick=\"fn_sort('apm_program'); return false;\">Program"+HtmlUtils.sort(ro,"apm_program")+"</a></th>");
			txt.a("        <th width=\"2000\"><a onclick=\"fn_sort('apm_query'); return false;\">Query"+HtmlUtils.sort(ro,"apm_query")+"</a></th>");
			txt.a("        </tr>");
			txt.a("    </table>");
			txt.a("    </div>");
			txt.a("    </div>");
			txt.a("    <div id=\"jskid_scroll_td_div\" class=\"jskui_scroll_td_div\" onscroll=\"jskfn_frame_th_left()\">");
			txt.a("    <table id=\"jskid_scroll_td\" class=\"jskui_scroll\">");
			while(list.next())
			{
				// For DT the popup key is the program name. The key is JavaScript-escaped by js
				// and then HTML-escaped by html for the attribute.
				txt.a("        <tr onclick=\"fn_view('"+html(js(list.getString("apm_program")))+"');\" onmouseover=\"jskfn_tr_mouseover(this);\" onmouseout=\"jskfn_tr_mouseout(this);\" style=\"cursor:pointer\">");
				txt.a("        <td style=\"vertical-align:top\">"+list.getCountDesc()+"</td>");
				// Average, maximum, minimum and count are written as the service returns them,
				// without escaping.
				txt.a("        <td style=\"vertical-align:top\">"+list.getString("a_avg")+"</td>");
				txt.a("        <td style=\"vertical-align:top\">"+list.getString("a_max")+"</td>");
				txt.a("        <td style=\"vertical-align:top\">"+list.getString("a_min")+"</td>");
				txt.a("        <td style=\"vertical-align:top\">"+list.getString("cnt")+"</td>");
				txt.a("        <td class=\"jskui_left\" style=\"vertical-align:top\">"+html(list.getString("apm_program"))+"</td>");
				txt.a("        <td class=\"jskui_left\" style=\"vertical-align:top\">"+html(list.getString("apm_query"))+"</td>");
				txt.a("        </tr>");
			}
		}
		if(ro.equals("apm_type","AT"))
		{
			txt.a("    <div id=\"jskid_scroll_th_div\" class=\"jskui_scroll_th_div\">");
			txt.a("    <div class=\"jskui_resizable_table\">");
			txt.a("    <table id=\"jskid_scroll_th\" class=\"jskui_scroll\">");
			txt.a("        <tr>");
			txt.a("        <th width=\"50\">No.</th>");
			txt.a("        <th width=\"80\"><a onclick=\"fn_sort('a_avg'); return false;\">Avg(ms)"+HtmlUtils.sort(ro,"a_avg")+"</a></th>");
			txt.a("        <th width=\"80\"><a onclick=\"fn_sort('a_max'); return false;\">Max(ms)"+HtmlUtils.sort(ro,"a_max")+"</a></th>");
			txt.a("        <th width=\"80\"><a onclick=\"fn_sort('a_min'); return false;\">Min(ms)"+HtmlUtils.sort(ro,"a_min")+"</a></th>");
			txt.a("        <th width=\"80\"><a onclick=\"fn_sort('cnt'); return false;\">Count"+HtmlUtils.sort(ro,"cnt")+"</a></th>");
			txt.a("        <th width=\"500\"><a onclick=\"fn_sort('apm_program'); return false;\">Program"+HtmlUtils.sort(ro,"apm_program")+"</a></th>");
			txt.a("        <th width=\"400\"><a onclick=\"fn_sort('apm_domethod'); return false;\">doMethod"+HtmlUtils.sort(ro,"apm_domethod")+"</a></th>");
			txt.a("        </tr>");
			txt.a("    </table>");
			txt.a("    </div>");
			txt.a("    </div>");
			txt.a("    <div id=\"jskid_scroll_td_div\" class=\"jskui_scroll_td_div\" onscroll=\"jskfn_frame_th_left()\">");
			txt.a("    <table id=\"jskid_scroll_td\" class=\"jskui_scroll\">");
			while(list.next())
			{
				// For AT the key is the program and the doMethod joined with nothing between them.
				// For example, program a.B with method doX gives a.BdoX.
				txt.a("        <tr onclick=\"fn_view('"+html(js(list.getString("apm_program")+list.getString("apm_domethod")))+"');\" onmouseover=\"jskfn_tr_mouseover(this);\" onmouseout=\"jskfn_tr_mouseout(this);\" style=\"cursor:pointer\">");
				txt.a("        <td style=\"vertical-align:top\">"+list.getCountDesc()+"</td>");
				txt.a("        <td style=\"vertical-align:top\">"+list.getString("a_avg")+"</td>");
				txt.a("        <td style=\"vertical-align:top\">"+list.getString("a_max")+"</td>");
				txt.a("        <td style=\"vertical-align:top\">"+list.getString("a_min")+"</td>");
				txt.a("        <td style=\"vertical-align:top\">"+list.getString("cnt")+"</td>");
				txt.a("        <td class=\"jskui_left\" style=\"vertical-align:top\">"+html(list.getString("apm_program"))+"</td>");
				txt.a("        <td class=\"jskui_left\" style=\"vertical-align:top\">"+html(list.getString("apm_domethod"))+"</td>");
				txt.a("        </tr>");
			}
		}
		else if(ro.equals("apm_type","EE"))
		{
			txt.a("    <div id=\"jskid_scroll_th_div\" class=\"jskui_scroll_th_div\">");
			txt.a("    <div class=\"jskui_resizable_table\">");
			txt.a("    <table id=\"jskid_scroll_th\" class=\"jskui_scroll\">");
			txt.a("        <tr>");
			txt.a("        <th width=\"50\">No.</th>");
			txt.a("        <th width=\"80\"><a onclick=\"fn_sort('cnt'); return false;\">Count"+HtmlUtils.sort(ro,"cnt")+"</a></th>");
			txt.a("        <th width=\"400\"><a onclick=\"fn_sort('apm_class'); return false;\">Class"+HtmlUtils.sort(ro,"apm_class")+"</a></th>");
			txt.a("        <th width=\"600\"><a onclick=\"fn_sort('apm_file'); return false;\">File"+HtmlUtils.sort(ro,"apm_file")+"</a></th>");
			txt.a("        <th width=\"1000\"><a onclick=\"fn_sort('apm_msg'); return false;\">Msg"+HtmlUtils.sort(ro,"apm_msg")+"</a></th>");
			txt.a("        </tr>");
			txt.a("    </table>");
			txt.a("    </div>");
			txt.a("    </div>");
			txt.a("    <div id=\"jskid_scroll_td_div\" class=\"jskui_scroll_td_div\" onscroll=\"jskfn_frame_th_left()\">");
			txt.a("    <table id=\"jskid_scroll_td\" class=\"jskui_scroll\">");
			while(list.next())
			{
				// For EE the key joins the class and the file in the same way.
				txt.a("        <tr onclick=\"fn_view('"+html(js(list.getString("apm_class")+list.getString("apm_file")))+"');\" onmouseover=\"jskfn_tr_mouseover(this);\" onmouseout=\"jskfn_tr_mouseout(this);\" style=\"cursor:pointer\">");
				txt.a("        <td style=\"vertical-align:top\">"+list.getCountDesc()+"</td>");
				txt.a("        <td style=\"vertical-align:top\">"+list.getString("cnt")+"</td>");
				txt.a("        <td class=\"jskui_left\" style=\"vertical-align:top\">"+html(list.getString("apm_class"))+"</td>");
				txt.a("        <td class=\"jskui_left\" style=\"vertical-align:top\">"+html(list.getString("apm_file"))+"</td>");
				txt.a("        <td class=\"jskui_left\" style=\"vertical-align:top\">"+html(list.getString("apm_msg"))+"</td>");
				txt.a("        </tr>");
			}
		}
		else if(ro.equals("apm_type","DE"))
		{
			txt.a("    <div id=\"jskid_scroll_th_div\" class=\"jskui_scroll_th_div\">");
			txt.a("    <div class=\"jskui_resizable_table\">");
			txt.a("    <table id=\"jskid_scroll_th\" class=\"jskui_scroll\">");
			txt.a("        <tr>");
			txt.a("        <th width=\"50\">No.</th>");
			txt.a("        <th width=\"80\"><a onclick=\"fn_sort('cnt'); return false;\">Count"+HtmlUtils.sort(ro,"cnt")+"</a></th>");
			txt.a("        <th width=\"350\"><a onclick=\"fn_sort('apm_program'); return false;\">Program"+HtmlUtils.sort(ro,"apm_program")+"</a></th>");
			txt.a("        <th width=\"600\"><a onclick=\"fn_sort('apm_msg'); return false;\">Msg"+HtmlUtils.sort(ro,"apm_msg")+"</a></th>");
			txt.a("        <th width=\"2000\"><a onclick=\"fn_sort('apm_query'); return false;\">Query"+HtmlUtils.sort(ro,"apm_query")+"</a></th>");
			txt.a("        </tr>");
			txt.a("    </table>");
			txt.a("    </div>");
			txt.a("    </div>");
			txt.a("    <div id=\"jskid_scroll_td_div\" class=\"jskui_scroll_td_div\" onscroll=\"jskfn_frame_th_left()\">");
			txt.a("    <table id=\"jskid_scroll_td\" class=\"jskui_scroll\">");
			while(list.next())
			{
				// For DE the key is the program, as for DT.
				txt.a("        <tr onclick=\"fn_view('"+html(js(list.getString("apm_program")))+"');\" onmouseover=\"jskfn_tr_mouseover(this);\" onmouseout=\"jskfn_tr_mouseout(this);\" style=\"cursor:pointer\">");
				txt.a("        <td style=\"vertical-align:top\">"+list.getCountDesc()+"</td>");
				txt.a("        <td style=\"vertical-align:top\">"+list.getString("cnt")+"</td>");
				txt.a("        <td class=\"jskui_left\" style=\"vertical-align:top\">"+html(list.getString("apm_program"))+"</td>");
				txt.a("        <td class=\"jskui_left\" style=\"vertical-align:top\">"+html(list.getString("apm_msg"))+"</td>");
				txt.a("        <td class=\"jskui_left\" style=\"vertical-align:top\">"+html(list.getString("apm_query"))+"</td>");
				txt.a("        </tr>");
			}
		}

		txt.a("    </table>");
		txt.a("    <div class=\"jskui_br\"></div>");
		txt.a("    <div class=\"jskui_group jskui_center jskui_nomargin\">"+HtmlUtils.getPageList(list)+"</div>");
		txt.a("    </div>");
		txt.a("</body>");
		txt.a("</html>");
		toPrint(txt);
	}

	private static String js(String s)
	{
		String v = String.valueOf(s);
		StringBuilder sb = new StringBuilder(v.length());
		for(int i=0;i<v.length();i++)
		{
			char c = v.charAt(i);
			if(c<0x20 || c=='"' || c=='\'' || c=='\\' || c=='<' || c=='>' || c=='&' || c=='\u2028' || c=='\u2029')
			{
				sb.append(String.format("\\u%04x",(int)c));
			}
			else
			{
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Uses the same five entities as toHtml, but a null input becomes the text null instead of
	 * staying null.
	 */
	private static String html(String s)
	{
		String v = String.valueOf(s);
		StringBuilder sb = new StringBuilder(v.length());
		for(int i=0;i<v.length();i++)
		{
			char c = v.charAt(i);
			switch(c)
			{
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

  /**
   * Detail popup. gtype m loads rows through getDetailInfoM and p through getDetailInfoP; any
   * other gtype keeps the empty list, so the page shows only its frame. Each row becomes its own
   * table laid out by apm_type, followed by three spacers.
   */
  @Link("/jstarkconsole/apm/apm_view_information.do")
  public void doApmViewInformation()throws Exception
  {
    ApmService oService = ApmServiceFactory.getInstance();
    
    String gtype = ro.getString("gtype");
    DList list = new DList();
    
    if("m".equals(gtype))
    {
      list = oService.getDetailInfoM(ro);
    }
    else if("p".equals(gtype))
    {
      list = oService.getDetailInfoP(ro);
    }
    Txt txt = new Txt();
    txt.a("<!DOCTYPE html>");
    txt.a("<html lang=\"ko\">");
    txt.a("<head>");
    txt.a(CommonUtils.getHeader(ro));
    txt.a("<script type=\"text/javascript\">");
    txt.a("    window.onerror = function(msg,url,line)");
    txt.a("    {");
    txt.a("        try{jskfn_error(msg,url,line);}catch(e){}");
    // After reporting an error, the popup takes focus again.
    txt.a("        this.focus();");
    txt.a("    };");
    // fn_close closes the top window, the popup that fn_view opened.
    txt.a("    function fn_close()");
    txt.a("    {");
    txt.a("        top.close();");
    txt.a("    }; ");
    // fn_bind copies the hidden textarea named by bind into the form's query field, records the
    // target cell id in query_id, and submits the form to apm_query_bind.do. That route's page
    // writes the bound query into the cell with that id in its parent.
    txt.a("    function fn_bind(bind,query)");
    txt.a("    {");
    txt.a("        jskfn.getId(\"query\").value=jskfn.getId(bind).value;");
    txt.a("        jskfn.getId(\"query_id\").value=query;");
    txt.a("        document.jskform.action = jskfn_open_url(\"/jstarkconsole/apm/apm_query_bind.do\");");
    txt.a("        jskfn_submit(document.jskform);");
    txt.a("    };");
    txt.a("    function fn_tracking_view(tracking_key)");
    txt.a("    {");
    txt.a("        var i_screen_with=window.screen.width-100;");
    txt.a("        var i_screen_height=window.screen.height-100;");
    // The tracking popup receives the key exactly as given. The buttons on this page pass
    // apm_query_key.
    txt.a("        jskfn_popup_middle(\"tracking_information\", jskfn_open_url(\"/jstarkconsole/apm/apm_tracking_information.do\")+\"?tracking_key=\"+tracking_key, i_screen_with, i_screen_height, 1, 1);");
    txt.a("    };");
    txt.a("</script>");
    txt.a("</head>");
    txt.a("<body>");
    txt.a("<form name=\"jskform\" method=\"post\" action=\"\">");
    txt.a("<input name=\"jskid_submitblock\" id=\"jskid_submitblock\" style=\"display:none;\" />");
    txt.a("<input type=\"hidden\" name=\"query\" id=\"query\" />");
    txt.a("<input type=\"hidden\" name=\"query_id\" id=\"query_id\" />");
    txt.a("<div class=\"jskui_header\">");
    txt.a("    <div class=\"jskui_header_title\">Detail Information</div>");
    txt.a("    <div class=\"jskui_header_sub\"></div>");
    txt.a("</div>");
    txt.a("<div class=\"jskui_main\">");
    txt.a("    <div class=\"jskui_button_bar\">");
    txt.a("    <button type=\"button\" onclick=\"fn_close(); return false;\">Close</button>");
    txt.a("    </div>");
    txt.a("    <div class=\"jskui_group\">");
    // The four type blocks are separate if statements, and only the block matching apm_type writes
    // rows.
    if(ro.equals("apm_type","AT"))
    {
      while(list.next())
      {
        txt.a("    <table class=\"jskui_table jskui_nostripe_y\">");
        txt.a("    <tr>");
        txt.a("    <th width=\"90\" class=\"jskui_left\">Server</th>");
        txt.a("    <td class=\"jskui_left\">"+list.getString("apm_server")+"</td>");
        txt.a("    </tr>");
        txt.a("    <tr>");
        txt.a("    <th class=\"jskui_left\">Time</th>");
        // The Tracking View button appears only when apm_query_key starts with the prefix tested
        // here. Other keys show just the time.
        txt.a("    <td class=\"jskui_left\">"+list.getString("apm_time")+(list.getString("apm_query_key").startsWith("ZENTEREL-")?"&nbsp;&nbsp;<button type=\"button\" class=\"jskui_button_small\" onclick=\"fn_tracking_view('"+list.getString("apm_query_key")+"'); return false;\">Tracking View</button>":"")+"</td>");
        txt.a("    </tr>");      
        txt.a("    <tr>");
        txt.a("    <th class=\"jskui_left\">Url</th>");
        // The url and the client ip go through CoreUtils.toHtml, while server, program and
        // doMethod are written as they are stored.
        txt.a("    <td class=\"jskui_left\">"+CoreUtils.toHtml(list.getString("apm_url"))+"</td>");
        txt.a("    </tr>");      
        txt.a("    <tr>");
        txt.a("    <th class=\"jskui_left\">Program</th>");
        txt.a("    <td class=\"jskui_left\">"+list.getString("apm_program")+"</td>");
        txt.a("    </tr>");
        txt.a("    <tr>");
        txt.a("    <th class=\"jskui_left\">doMethod</th>");
        txt.a("    <td class=\"jskui_left\">"+list.getString("apm_domethod")+"</td>");
        txt.a("    </tr>");      
        txt.a("    <tr>");
        txt.a("    <th class=\"jskui_left\">Elapsed(ms)</th>");
        txt.a("    <td class=\"jskui_left\">"+list.getString("apm_elapsed")+"</td>");
        txt.a("    </tr>");  
        txt.a("    <tr>");
        txt.a("    <th class=\"jskui_left\">Use IP</th>");
        txt.a("    <td class=\"jskui_left\">"+CoreUtils.toHtml(list.getString("apm_use_ip"))+"</td>");
        txt.a("    </tr>");
        // The User row appears only when apm_map is not empty according to nullString. Spaces in
        // it become line breaks after escaping.
        if(!list.nullString("apm_map"))
        {
          txt.a("    <tr>");
          txt.a("    <th class=\"jskui_left\">User</th>");
          txt.a("    <td class=\"jskui_left\">"+CoreUtils.toHtml(list.getString("apm_map")).replace(" ","<br />")+"</td>");
          txt.a("    </tr>");
        }
        txt.a("    </table>");
        txt.a("    <div class=\"jskui_br\"></div>");
        txt.a("    <div class=\"jskui_br\"></div>");
        txt.a("    <div class=\"jskui_br\"></div>");
      }
    }
    if(ro.equals("apm_type","DT"))
    {
      while(list.next())
      {
        txt.a("    <table class=\"jskui_table jskui_nostripe_y\">");
        txt.a("    <tr>");
        txt.a("    <th width=\"90\" class=\"jskui_left\">Server</th>");
        txt.a("    <td class=\"jskui_left\">"+list.getString("apm_server")+"</td>");
        txt.a("    </tr>");  
        txt.a("    <tr>");
        txt.a("    <th class=\"jskui_left\">Time</th>");
        txt.a("    <td class=\"jskui_left\">"+list.getString("apm_time")+(list.getString("apm_query_key").startsWith("ZENTEREL-")?"&nbsp;&nbsp;<button type=\"button\" class=\"jskui_button_small\" onclick=\"fn_tracking_view('"+list.getString("apm_query_key")+"'); return false;\">Tracking View</button>":"")+"</td>");
        txt.a("    </tr>");        
        txt.a("    <tr>");
        txt.a("    <th class=\"jskui_left\">Program</th>");
        txt.a("    <td class=\"jskui_left\">"+list.getString("apm_program")+"</td>");
        txt.a("    </tr>");
        txt.a("    <tr>");
        txt.a("    <th class=\"jskui_left\">Elapsed(ms)</th>");
        txt.a("    <td class=\"jskui_left\">"+list.getString("apm_elapsed")+"</td>");
        txt.a("    </tr>");
        txt.a("    <tr>");
        txt.a("    <th class=\"jskui_left\">Query Params</th>");
        txt.a("    <td class=\"jskui_left\">"+CoreUtils.toHtmlBr(list.getString("apm_query_params"))+"</td>");
        txt.a("    </tr>");
        txt.a("    <tr>");
        txt.a("    <th class=\"jskui_left\">Query</th>");
        // The query cell id, query_ followed by list.i, is the target that fn_bind passes as
        // query_id, so the bound text later replaces this cell's content.
        txt.a("    <td class=\"jskui_left\" id=\"query_"+list.i+"\">"+CoreUtils.toHtml(list.getString("apm_query")).replaceAll("\n","<br />"));
        // Bind is offered only when both the parameters and the query are non-empty and the query
        // name is not JCO.
        if(!list.nullString("apm_query_params") && !list.nullString("apm_query") && !list.equals("apm_query_name","JCO"))
        {
          txt.a("        <br /><button type=\"button\" name=\"Bind\" id=\"Bind\" onclick=\"fn_bind('bind_"+list.i+"','query_"+list.i+"'); return false;\" class=\"jskui_button_small\">Bind</button>");
          // The hidden textarea holds --::PARAMS followed by the parameters, then --::QUERY
          // followed by the query. That is the text the bind route receives. Both parts are
          // HTML-escaped here, and reading the textarea's value gives the unescaped text back.
          txt.a("<textarea name=\"bind_"+list.i+"\" id=\"bind_"+list.i+"\" style=\"display:none\">");
          txt.a("--::PARAMS");
          txt.a(""+CoreUtils.toHtml(list.getString("apm_query_params")));
          txt.a("--::QUERY");
          txt.a(""+CoreUtils.toHtml(list.getString("apm_query")));
          txt.a("</textarea>");
        }
        txt.a("    </td>");
        txt.a("    </tr>");        
        txt.a("    <tr>");        
        txt.a("    <th class=\"jskui_left\">Query Name</th>");
        txt.a("    <td class=\"jskui_left\">"+list.getString("apm_query_name")+"&nbsp;</td>");
        txt.a("    </tr>");        
        txt.a("    <tr>");        
        txt.a("    <th class=\"jskui_left\">Use IP</th>");
        txt.a("    <td class=\"jskui_left\">"+CoreUtils.toHtml(list.getString("apm_use_ip"))+"</td>");
        txt.a("    </tr>");  
        if(!list.nullString("apm_map"))
        {
          txt.a("    <tr>");
          txt.a("    <th class=\"jskui_left\">User</th>");
          txt.a("    <td class=\"jskui_left\">"+CoreUtils.toHtml(list.getString("apm_map")).replace(" ","<br />")+"</td>");
          txt.a("    </tr>");
        }
        txt.a("    </table>");
        txt.a("    <div class=\"jskui_br\"></div>");
        txt.a("    <div class=\"jskui_br\"></div>");
        txt.a("    <div class=\"jskui_br\"></div>");
      }
    }
    // EE rows show message, class, file and content. Message and content go through toHtmlBr.
    if(ro.equals("apm_type","EE"))
    {
    while(list.next())
    {
      txt.a("    <table class=\"jskui_table jskui_nostripe_y\">");
      txt.a("    <tr>");
      txt.a("    <th width=\"90\" class=\"jskui_left\">Server</th>");
      txt.a("    <td class=\"jskui_left\">"+list.getString("apm_server")+"</td>");
      txt.a("    </tr>");  
      txt.a("    <tr>");
      txt.a("    <th class=\"jskui_left\">Time</th>");
      txt.a("    <td class=\"jskui_left\">"+list.getString("apm_time")+(list.getString("apm_query_key").startsWith("ZENTEREL-")?"&nbsp;&nbsp;<button type=\"button\" class=\"jskui_button_small\" onclick=\"fn_tracking_view('"+list.getString("apm_query_key")+"'); return false;\">Tracking View</button>":"")+"</td>");
      txt.a("    </tr>");      
      txt.a("    <tr>");
      txt.a("    <th class=\"jskui_left\">Msg</th>");
      txt.a("    <td class=\"jskui_left\">"+CoreUtils.toHtmlBr(list.getString("apm_msg"))+"</td>");
      txt.a("    </tr>");       
      txt.a("    <tr>");      
      txt.a("    <th class=\"jskui_left\">Class</th>");
      txt.a("    <td class=\"jskui_left\">"+list.getString("apm_class")+"</td>");
      txt.a("    </tr>");        
      txt.a("    <tr>");      
      txt.a("    <th class=\"jskui_left\">File</th>");
      txt.a("    <td class=\"jskui_left\">"+list.getString("apm_file")+"</td>");
      txt.a("    </tr>");    
      txt.a("    <tr>");      
      txt.a("    <th class=\"jskui_left\">Content</th>");
      txt.a("    <td class=\"jskui_left\">"+CoreUtils.toHtmlBr(list.getString("apm_content"))+"</td>");
      txt.a("    </tr>");        
      txt.a("    <tr>");      
      txt.a("    <th class=\"jskui_left\">Use IP</th>");
      txt.a("    <td class=\"jskui_left\">"+CoreUtils.toHtml(list.getString("apm_use_ip"))+"</td>");
      txt.a("    </tr>");
      if(!list.nullString("apm_map"))
      {
        txt.a("    <tr>");
        txt.a("    <th class=\"jskui_left\">User</th>");
        txt.a("    <td class=\"jskui_left\">"+CoreUtils.toHtml(list.getString("apm_map")).replace(" ","<br />")+"</td>");
        txt.a("    </tr>");
      }
      txt.a("    </table>");
      txt.a("    <div class=\"jskui_br\"></div>");
      txt.a("    <div class=\"jskui_br\"></div>");
      txt.a("    <div class=\"jskui_br\"></div>");
    }
  }
  // DE rows show the program, the message and the query fields, with the same Bind rule as DT.
  if(ro.equals("apm_type","DE"))
  {
    while(list.next())
    {
      txt.a("    <table class=\"jskui_table jskui_nostripe_y\">");
      txt.a("    <tr>");
      txt.a("    <th width=\"90\" class=\"jskui_left\">Server</th>");
      txt.a("    <td class=\"jskui_left\">"+list.getString("apm_server")+"</td>");
      txt.a("    </tr>");  
      txt.a("    <tr>");
      txt.a("    <th class=\"jskui_left\">Time</th>");
      txt.a("    <td class=\"jskui_left\">"+list.getString("apm_time")+(list.getString("apm_query_key").startsWith("ZENTEREL-")?"&nbsp;&nbsp;<button type=\"button\" class=\"jskui_button_small\" onclick=\"fn_tracking_view('"+list.getString("apm_query_key")+"'); return false;\">Tracking View</button>":"")+"</td>");
      txt.a("    </tr>");        
      txt.a("    <tr>");
      txt.a("    <th class=\"jskui_left\">Program</th>");
      txt.a("    <td class=\"jskui_left\">"+list.getString("apm_program")+"</td>");
      txt.a("    </tr>");    
      txt.a("    <tr>");
      txt.a("    <th class=\"jskui_left\">Msg</th>");
      txt.a("    <td class=\"jskui_left\">"+CoreUtils.toHtmlBr(list.getString("apm_msg"))+"</td>");
      txt.a("    </tr>");  
      txt.a("    <tr>");
      txt.a("    <th class=\"jskui_left\">Query Params</th>");
      txt.a("    <td class=\"jskui_left\">"+CoreUtils.toHtmlBr(list.getString("apm_query_params"))+"</td>");
      txt.a("    </tr>");
      txt.a("    <tr>");
      txt.a("    <th class=\"jskui_left\">Query</th>");
      txt.a("    <td class=\"jskui_left\" id=\"query_"+list.i+"\">"+CoreUtils.toHtml(list.getString("apm_query")).replaceAll("\n","<br />"));
      if(!list.nullString("apm_query_params") && !list.nullString("apm_query") && !list.equals("apm_query_name","JCO"))
      {
        // The Bind button and the textarea follow the DT layout, with list.i tying the button to
        // its textarea and cell.
        txt.a("        <br /><br /><button type=\"button\" id=\"Bind\" name=\"Bind\" onclick=\"fn_bind('bind_"+list.i+"','query_"+list.i+"'); return false;\" class=\"jskui_button_small\">Bind</button>");
        txt.a("<textarea id=\"bind_"+list.i+"\" name=\"bind_"+list.i+"\" style=\"display:none\">");
        txt.a("--::PARAMS");
        txt.a(""+CoreUtils.toHtml(list.getString("apm_query_params")));
        txt.a("--::QUERY");
        txt.a(""+CoreUtils.toHtml(list.getString("apm_query")));
        txt.a("</textarea>");
      }
      txt.a("    </td>");
      txt.a("    </tr>");        
      txt.a("    <tr>");        
      txt.a("    <th class=\"jskui_left\">Query Name</th>");
      txt.a("    <td class=\"jskui_left\">"+list.getString("apm_query_name")+"&nbsp;</td>");
      txt.a("    </tr>");        
      txt.a("    <tr>");        
      txt.a("    <th class=\"jskui_left\">Use IP</th>");
      txt.a("    <td class=\"jskui_left\">"+CoreUtils.toHtml(list.getString("apm_use_ip"))+"</td>");
      txt.a("    </tr>");  
      if(!list.nullString("apm_map"))
      {
        txt.a("    <tr>");
        txt.a("    <th class=\"jskui_left\">User</th>");
        txt.a("    <td class=\"jskui_left\">"+CoreUtils.toHtml(list.getString("apm_map")).replace(" ","<br />")+"</td>");
        txt.a("    </tr>");
      }
      txt.a("    </table>");
      txt.a("    <div class=\"jskui_br\"></div>");
      txt.a("    <div class=\"jskui_br\"></div>");
      txt.a("    <div class=\"jskui_br\"></div>");
    }
  }
  txt.a("    </div>");  
  txt.a("</div>");  
  txt.a("</form>");
  txt.a("</body>");
  txt.a("</html>");
  toPrint(txt);
  }

  /**
   * Turns a posted query and parameter block into one bound query. reHtml first reverses the HTML
   * escaping, and then CoreUtils.toQueryBind does the binding. The page's onload writes the result
   * into the parent element whose id is query_id.
   */
  @Link("/jstarkconsole/apm/apm_query_bind.do")
  public void doApmQueryBind()throws Exception
  {
    Txt txt = new Txt();
    String query = CoreUtils.reHtml(ro.getString("query"));
    
    query = CoreUtils.toQueryBind(query,true);
    
    txt.a("<!DOCTYPE html>");
    txt.a("<html lang=\"ko\">");
    txt.a("<head>");
    txt.a(CommonUtils.getHeader(ro));
    txt.a("<script type=\"text/javascript\">");
    txt.a("    window.onload = function()");
    txt.a("    {");
    // the element id is written into a script string, so only id characters are kept
    txt.a("        parent.jskfn.getId(\""+ro.getString("query_id").replaceAll("[^A-Za-z0-9_]","")+"\").innerHTML=jskfn.getId(\"query\").innerHTML;");
    txt.a("    };");
    txt.a("    window.onerror = function(msg,url,line)");
    txt.a("    {");
    txt.a("        try{jskfn_error(msg,url,line);}catch(e){}");
    txt.a("    };");
    txt.a("</script>");
    txt.a("</head>");
    txt.a("<body>");
    // The result is HTML-escaped and its newlines become <br /> inside the query div, whose
    // innerHTML the onload copies to the parent.
    txt.a("<div name=\"query\" id=\"query\" style=\"width:100%;height:300px;\" wrap=\"off\">"+CoreUtils.toHtml(query).replaceAll("\n","<br />")+"</div>");
    txt.a("</body>");
    txt.a("</html>");
    toPrint(txt);    
  }
  
  /**
   * Same as apm_query_bind.do, except that <br /> and <br> in the posted text are turned back into
   * newlines first. This suits input taken from rendered HTML.
   */
  @Link("/jstarkconsole/apm/apm_query_bind2.do")
  public void doApmQueryBind2()throws Exception
  {
    Txt txt = new Txt();
    String query = CoreUtils.reHtml(ro.getString("query"));
    
    // replaceAll treats its first argument as a regular expression, but these two patterns contain
    // no special characters, so they match literally.
    query = query.replaceAll("<br />","\n");
    query = query.replaceAll("<br>","\n");
    
    query = CoreUtils.toQueryBind(query,true);
    
    txt.a("<!DOCTYPE html>");
    txt.a("<html lang=\"ko\">");
    txt.a("<head>");
    txt.a(CommonUtils.getHeader(ro));
    txt.a("<script type=\"text/javascript\">");
    txt.a("    window.onload = function()");
    txt.a("    {");
    // the element id is written into a script string, so only id characters are kept
    txt.a("        parent.jskfn.getId(\""+ro.getString("query_id").replaceAll("[^A-Za-z0-9_]","")+"\").innerHTML=jskfn.getId(\"query\").innerHTML;");
    txt.a("    };");
    txt.a("    window.onerror = function(msg,url,line)");
    txt.a("    {");
    txt.a("        try{jskfn_error(msg,url,line);}catch(e){}");
    txt.a("    };");
    txt.a("</script>");
    txt.a("</head>");
    txt.a("<body>");
    txt.a("<div name=\"query\" id=\"query\" style=\"width:100%;height:300px;\" wrap=\"off\">"+CoreUtils.toHtml(query).replaceAll("\n","<br />")+"</div>");
    txt.a("</body>");
    txt.a("</html>");
    toPrint(txt);    
  }

    /**
     * Shows one of the six realtime buffers, chosen by j_tab: EE application errors, DE service
     * errors, AT action slow, DT service slow, TL query trace and CS console. With reset=true the
     * buffer is cleared before it is read, so the page shows it empty. An unknown j_tab keeps the
     * empty list.
     */
    @Link("/jstarkconsole/apm/apm_realtime_event.do")
    public void doApmRealtimeEvent() throws Exception
    {
        // j_tab defaults to EE.
        ro.setDefault("j_tab", "EE");

        ArrayList list = new ArrayList();

        if(ro.equals("j_tab", "EE"))
        {
            // Clearing happens before the read, so the list taken next is the cleared buffer.
            if(ro.getBoolean("reset")) RealtimeLog.setAppErrClear();
            list = RealtimeLog.getAppErr();
        }
        else if(ro.equals("j_tab", "DE"))
        {
            if(ro.getBoolean("reset")) RealtimeLog.setDBErrClear();
            list = RealtimeLog.getDBErr();
        }
        else if(ro.equals("j_tab", "AT"))
        {
            if(ro.getBoolean("reset")) RealtimeLog.setActionWarnClear();
            list = RealtimeLog.getActionWarn();
        }
        else if(ro.equals("j_tab", "DT"))
        {
            if(ro.getBoolean("reset")) RealtimeLog.setDBWarnClear();
            list = RealtimeLog.getDBWarn();
        }
        else if(ro.equals("j_tab", "TL"))
        {
            if(ro.getBoolean("reset")) RealtimeLog.setDBTraceClear();
            list = RealtimeLog.getDBTrace();
        }
        else if(ro.equals("j_tab", "CS"))
        {
            if(ro.getBoolean("reset")) RealtimeLog.setConsoleClear();
            list = RealtimeLog.getConsole();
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
        txt.a("    function fn_tab(j_tab)");
        txt.a("    {");
        // fn_tab reloads this route with the chosen sub-tab and no reset.
        txt.a("        document.location = jskfn_open_url(\"/jstarkconsole/apm/apm_realtime_event.do\")+\"?j_tab=\"+j_tab;");
        txt.a("    };");
        txt.a("    function fn_bind(bind,query)");
        txt.a("    {");
        txt.a("        jskfn.getId(\"query\").value=jskfn.getId(bind).value;");
        txt.a("        jskfn.getId(\"query_id\").value=query;");
        txt.a("         document.jskform.action = jskfn_open_url(\"/jstarkconsole/apm/apm_query_bind.do\");");
        txt.a("        jskfn_submit(document.jskform);");
        txt.a("    };");
        txt.a("    function fn_reset()");
        txt.a("    {");
        // Reset first asks for confirmation through the parent frame, and then fn_reset_save
        // reloads with reset=true.
        txt.a("        parent.jskfn_confirm(\"Are you sure you want to delete?\", fn_reset_save);");
        txt.a("    };");
        txt.a("    function fn_reset_save()");
        txt.a("    {");
        // the tab code comes from the request; keep only plain characters inside the script
        txt.a("        document.location = jskfn_open_url(\"/jstarkconsole/apm/apm_realtime_event.do\")+\"?reset=true&j_tab="+String.valueOf(ro.getString("j_tab")).replaceAll("[^A-Za-z0-9_]", "")+"\";");
        txt.a("    };");
        txt.a(getScript());
        txt.a("</script>");
        txt.a("</head>");
        txt.a("<body>");
        txt.a("<form name=\"jskform\" method=\"post\" action=\"\">");
        txt.a("<input name=\"jskid_submitblock\" id=\"jskid_submitblock\" style=\"display:none;\" />");
        txt.a("<input type=\"hidden\" name=\"query\" id=\"query\" />");
        txt.a("<input type=\"hidden\" name=\"query_id\" id=\"query_id\" />");
        txt.a("<div class=\"jskui_header\">");
        // j_cate B marks the Realtime Event tab.
        ro.set("j_cate","B");
        txt.a(getCate());
        txt.a("</div>");
        txt.a("<div class=\"jskui_main\">");
        // The sub-tabs show the current size of each buffer, and their codes match the j_tab
        // branches above.
        DList tablist = new DList();
        tablist.add(new String[] {"Application Error [" + RealtimeLog.getAppErr().size() + "]", "EE"});
        tablist.add(new String[] {"Service Error [" + RealtimeLog.getDBErr().size() + "]", "DE"});
        tablist.add(new String[] {"Action Slow [" + RealtimeLog.getActionWarn().size() + "]", "AT"});
        tablist.add(new String[] {"Service Slow [" + RealtimeLog.getDBWarn().size() + "]", "DT"});
        tablist.add(new String[] {"Query Trace [" + RealtimeLog.getDBTrace().size() + "]", "TL"});
        tablist.add(new String[] {"Console [" + RealtimeLog.getConsole().size() + "]", "CS"});
        txt.a(HtmlUtils.getTabList(ro, tablist, true,180));

        String query = "";
        String query_params = "";
        String lc_str="";
        // The bar appears when the logging watcher is on or the buffer has entries. Its left cell
        // shows the logging buffer size, and its right cell holds the Reset button for a non-empty
        // buffer.
        if( ApplicationMaster.is_logging || (list!=null && list.size()>0))
        {
            txt.a("<div class=\"jskui_button_bar\" style=\"padding:1px\">");
            txt.a("    <table width=\"100%\" border=\"0\">");
            txt.a("    <tr height=\"25\">");
            txt.a("        <td align=\"left\" style=\"padding-left:10px\">");
            if(ApplicationMaster.is_logging) {
                LoggingManager ls = LoggingManager.getInstance();
                // A failure while reading the buffer length turns the static logging flag off,
                // which other pages then see as well.
                try {
                    txt.a("        Logging Data Buffered Size : "+ls.getBufferedLength());
                } catch (Exception e0) {
                    ApplicationMaster.is_logging = false;
                }
            }
            txt.a("        </td>");
            txt.a("        <td align=\"right\">");
            if( list !=null && list.size()>0 )
            {
                txt.a("<button type=\"button\" id=\"reset\" name=\"reset\" onclick=\"fn_reset(); return false\">Reset</button>");
            }
            txt.a("        </td>");
            txt.a("    </tr>");
            txt.a("    </table>");
            txt.a("</div>");
        }

        txt.a("    <div class=\"jskui_group\">");
        // AT entries are written as one table per LogBean, separated by 35-pixel spacers. The tabs
        // below follow the same pattern.
        if(ro.equals("j_tab", "AT") && list!=null && list.size()>0)
        {
            LogBean lcclass = null;
            for(int i=0;i<list.size();i++)
            {
                lcclass = (LogBean)list.get(i);
                if(i != 0) txt.a("    <div style=\"height:35px;\"></div>");
                txt.a("    <table class=\"jskui_table jskui_nostripe_y\">");
                txt.a("    <tr>");
                txt.a("    <th width=\"90\" class=\"jskui_left\">Server</th>");
                txt.a("    <td class=\"jskui_left\">"+lcclass.apm_server+"</td>");
                txt.a("    </tr>");
                txt.a("    <tr>");
                txt.a("    <th class=\"jskui_left\">Time</th>");
                txt.a("    <td class=\"jskui_left\">"+lcclass.apm_time+"</td>");
                txt.a("    </tr>");
                txt.a("    <tr>");
                txt.a("    <th class=\"jskui_left\">Url</th>");
                txt.a("    <td class=\"jskui_left\">"+CoreUtils.toHtml(lcclass.apm_url)+"</td>");
                txt.a("    </tr>");
                txt.a("    <tr>");
                txt.a("    <th class=\"jskui_left\">Program</th>");
                txt.a("    <td class=\"jskui_left\">"+CoreUtils.toHtml(lcclass.apm_program)+"</td>");
                txt.a("    </tr>");
                txt.a("    <tr>");
                txt.a("    <th class=\"jskui_left\">doMethod</th>");
                txt.a("    <td class=\"jskui_left\">"+CoreUtils.toHtml(lcclass.apm_domethod)+"</td>");
                txt.a("    </tr>");
                txt.a("    <tr>");
                txt.a("    <th class=\"jskui_left\">Elapsed(ms)</th>");
                txt.a("    <td class=\"jskui_left\">"+lcclass.apm_elapsed+"</td>");
                txt.a("    </tr>");
                txt.a("    <tr>");
                txt.a("    <th class=\"jskui_left\">Use IP</th>");
                txt.a("    <td class=\"jskui_left\">"+CoreUtils.toHtml(lcclass.apm_use_ip)+"</td>");
                txt.a("    </tr>");
                // The User row is skipped when apm_map is null, empty or no longer than two
                // characters. A longer map is shown with its spaces turned into line breaks.
                if(lcclass.apm_map!=null && !"".equals(lcclass.apm_map) && lcclass.apm_map.length()>2)
                {
                    txt.a("    <tr>");
                    txt.a("    <th class=\"jskui_left\">User</th>");
                    txt.a("    <td class=\"jskui_left\">"+CoreUtils.toHtml(lcclass.apm_map).replace(" ","<br />")+"</td>");
                    txt.a("    </tr>");
                }
                txt.a("    </table>");
            }
        }
        else if( (ro.equals("j_tab", "DT") || ro.equals("j_tab", "TL")) && list!=null && list.size()>0)
        {
            LogBean lcclass = null;
            for(int i=0;i<list.size();i++)
            {
                lcclass = (LogBean)list.get(i);
                if(i != 0) txt.a("    <div style=\"height:35px;\"></div>");
                txt.a("    <table class=\"jskui_table jskui_nostripe_y\">");
                txt.a("    <tr>");
                txt.a("    <th width=\"90\" class=\"jskui_left\">Server</th>");
                txt.a("    <td class=\"jskui_left\">"+lcclass.apm_server+"</td>");
                txt.a("    </tr>");
                txt.a("    <tr>");
                txt.a("    <th class=\"jskui_left\">Time</th>");
                txt.a("    <td class=\"jskui_left\">"+lcclass.apm_time+"</td>");
                txt.a("    </tr>");
                txt.a("    <tr>");
                txt.a("    <th class=\"jskui_left\">Program</th>");
                txt.a("    <td class=\"jskui_left\">"+CoreUtils.toHtml(lcclass.apm_program)+"</td>");
                txt.a("    </tr>");
                txt.a("    <tr>");
                txt.a("    <th class=\"jskui_left\">Elapsed(ms)</th>");
                txt.a("    <td class=\"jskui_left\">"+lcclass.apm_elapsed+"</td>");
                txt.a("    </tr>");
                txt.a("    <tr>");
                txt.a("    <th class=\"jskui_left\">Query Params</th>");
                txt.a("    <td class=\"jskui_left\">"+CoreUtils.toHtmlBr(CoreUtils.toHtml(lcclass.apm_query_params))+"</td>");
                txt.a("    </tr>");
                txt.a("    <tr>");
                txt.a("    <th class=\"jskui_left\">Query</th>");
                // query_ followed by i becomes the target id for fn_bind, as in the detail popup.
                // Here i is the position in the buffer.
                txt.a("    <td class=\"jskui_left\" id=\"query_"+i+"\">"+CoreUtils.toHtml(lcclass.apm_query).replaceAll("\n","<br />"));

                if(lcclass.apm_query_params!=null && !"".equals(lcclass.apm_query_params) && lcclass.apm_query!=null && !"".equals(lcclass.apm_query) && !"JCO".equals(lcclass.apm_query_name))
                {
                    txt.a("        <br /><button type=\"button\" name=\"Bind\" id=\"Bind\" onclick=\"fn_bind('bind_"+i+"','query_"+i+"'); return false;\" class=\"jskui_button_small\">Bind</button>");
                    txt.a("<textarea name=\"bind_"+i+"\" id=\"bind_"+i+"\" style=\"display:none\">");
                    txt.a("--::PARAMS");
                    txt.a(CoreUtils.toHtml(lcclass.apm_query_params)+"");
                    txt.a("--::QUERY");
                    txt.a(CoreUtils.toHtml(lcclass.apm_query)+"");
                    txt.a("</textarea>");
                }

                txt.a("    </td>");
                txt.a("    </tr>");

                // Query Name is shown only when it is set.
                if(lcclass.apm_query_name!=null && !"".equals(lcclass.apm_query_name))
                {
                    txt.a("    <tr>");
                    txt.a("    <th class=\"jskui_left\">Query Name</th>");
                    txt.a("    <td class=\"jskui_left\">"+CoreUtils.toHtml(lcclass.apm_query_name)+"&nbsp;</td>");
                    txt.a("    </tr>");
                }

                txt.a("    <tr>");
                txt.a("    <th class=\"jskui_left\">Use IP</th>");
                txt.a("    <td class=\"jskui_left\">"+CoreUtils.toHtml(lcclass.apm_use_ip)+"</td>");
                txt.a("    </tr>");
                if(lcclass.apm_map!=null && !"".equals(lcclass.apm_map) && lcclass.apm_map.length()>2)
                {
                    txt.a("    <tr>");
                    txt.a("    <th class=\"jskui_left\">User</th>");
                    txt.a("    <td class=\"jskui_left\">"+CoreUtils.toHtml(lcclass.apm_map).replace(" ","<br />")+"</td>");
                    txt.a("    </tr>");
                }
                txt.a("    </table>");
            }
        }
        else if(ro.equals("j_tab", "EE") && list!=null && list.size()>0)
        {
            LogBean lcclass = null;
            for(int i=0;i<list.size();i++)
            {
                lcclass = (LogBean)list.get(i);
                if(i != 0) txt.a("    <div style=\"height:35px;\"></div>");
                txt.a("    <table class=\"jskui_table jskui_nostripe_y\">");
                txt.a("    <tr>");
                txt.a("    <th width=\"90\" class=\"jskui_left\">Server</th>");
                txt.a("    <td class=\"jskui_left\">"+lcclass.apm_server+"</td>");
                txt.a("    </tr>");
                txt.a("    <tr>");
                txt.a("    <th class=\"jskui_left\">Time</th>");
                txt.a("    <td class=\"jskui_left\">"+lcclass.apm_time+"</td>");
                txt.a("    </tr>");
                txt.a("    <tr>");
                txt.a("    <th class=\"jskui_left\">Msg</th>");
                txt.a("    <td class=\"jskui_left\">"+CoreUtils.toHtmlBr(CoreUtils.toHtml(lcclass.apm_msg))+"</td>");
                txt.a("    </tr>");
                txt.a("    <tr>");
                txt.a("    <th class=\"jskui_left\">Class</th>");
                txt.a("    <td class=\"jskui_left\">"+CoreUtils.toHtml(lcclass.apm_class)+"</td>");
                txt.a("    </tr>");
                txt.a("    <tr>");
                txt.a("    <th class=\"jskui_left\">File</th>");
                txt.a("    <td class=\"jskui_left\">"+CoreUtils.toHtml(lcclass.apm_file)+"</td>");
                txt.a("    </tr>");
                txt.a("    <tr>");
                txt.a("    <th class=\"jskui_left\">Content</th>");
                txt.a("    <td class=\"jskui_left\">"+CoreUtils.toHtmlBr(CoreUtils.toHtml(lcclass.apm_content))+"</td>");
                txt.a("    </tr>");
                txt.a("    <tr>");
                txt.a("    <th class=\"jskui_left\">Use IP</th>");
                txt.a("    <td class=\"jskui_left\">"+CoreUtils.toHtml(lcclass.apm_use_ip)+"</td>");
                txt.a("    </tr>");
                if(lcclass.apm_map!=null && !"".equals(lcclass.apm_map) && lcclass.apm_map.length()>2)
                {
                    txt.a("    <tr>");
                    txt.a("    <th class=\"jskui_left\">User</th>");
                    txt.a("    <td class=\"jskui_left\">"+CoreUtils.toHtml(lcclass.apm_map).replace(" ","<br />")+"</td>");
                    txt.a("    </tr>");
                }
                txt.a("    </table>");
            }
        }
        else if(ro.equals("j_tab", "DE") && list!=null && list.size()>0)
        {
            LogBean lcclass = null;
            for(int i=0;i<list.size();i++)
            {
                lcclass = (LogBean)list.get(i);
                if(i != 0) txt.a("    <div style=\"height:35px;\"></div>");
                txt.a("    <table class=\"jskui_table jskui_nostripe_y\">");
                txt.a("    <tr>");
                txt.a("    <th width=\"90\" class=\"jskui_left\">Server</th>");
                txt.a("    <td class=\"jskui_left\">"+lcclass.apm_server+"</td>");
                txt.a("    </tr>");
                txt.a("    <tr>");
                txt.a("    <th class=\"jskui_left\">Time</th>");
                txt.a("    <td class=\"jskui_left\">"+lcclass.apm_time+"</td>");
                txt.a("    </tr>");
                txt.a("    <tr>");
                txt.a("    <th class=\"jskui_left\">Program</th>");
                txt.a("    <td class=\"jskui_left\">"+CoreUtils.toHtml(lcclass.apm_program)+"</td>");
                txt.a("    </tr>");
                txt.a("    <tr>");
                txt.a("    <th class=\"jskui_left\">Msg</th>");
                txt.a("    <td class=\"jskui_left\">"+CoreUtils.toHtmlBr(CoreUtils.toHtml(lcclass.apm_msg))+"</td>");
                txt.a("    </tr>");
                txt.a("    <tr>");
                txt.a("    <th class=\"jskui_left\">Query Params</th>");
                txt.a("    <td class=\"jskui_left\">"+CoreUtils.toHtmlBr(CoreUtils.toHtml(lcclass.apm_query_params))+"</td>");
                txt.a("    </tr>");
                txt.a("    <tr>");
                txt.a("    <th class=\"jskui_left\">Query</th>");
                txt.a("    <td class=\"jskui_left\" id=\"query_"+i+"\">"+CoreUtils.toHtml(lcclass.apm_query).replaceAll("\n","<br />"));
                if(lcclass.apm_query_params!=null && !"".equals(lcclass.apm_query_params) && lcclass.apm_query!=null && !"".equals(lcclass.apm_query) && !"JCO".equals(lcclass.apm_query_name))
                {
                    txt.a("        <br /><button type=\"button\" id=\"Bind\" name=\"Bind\" onclick=\"fn_bind('bind_"+i+"','query_"+i+"'); return false;\" class=\"jskui_button_small\">Bind</button>");
                    txt.a("<textarea name=\"bind_"+i+"\" id=\"bind_"+i+"\" style=\"display:none\">");
                    txt.a("--::PARAMS");
                    txt.a(CoreUtils.toHtml(lcclass.apm_query_params)+"");
                    txt.a("--::QUERY");
                    txt.a(CoreUtils.toHtml(lcclass.apm_query)+"");
                    txt.a("</textarea>");
                }
                txt.a("    </td>");
                txt.a("    </tr>");
                if(lcclass.apm_query_name!=null && !"".equals(lcclass.apm_query_name))
                {
                    txt.a("    <tr>");
                    txt.a("    <th class=\"jskui_left\">Query Name</th>");
                    txt.a("    <td class=\"jskui_left\">"+CoreUtils.toHtml(lcclass.apm_query_name)+"&nbsp;</td>");
                    txt.a("    </tr>");
                }
                txt.a("    <tr>");
                txt.a("    <th class=\"jskui_left\">Use IP</th>");
                txt.a("    <td class=\"jskui_left\">"+CoreUtils.toHtml(lcclass.apm_use_ip)+"</td>");
                txt.a("    </tr>");
                if(lcclass.apm_map!=null && !"".equals(lcclass.apm_map) && lcclass.apm_map.length()>2)
                {
                    txt.a("    <tr>");
                    txt.a("    <th class=\"jskui_left\">User</th>");
                    txt.a("    <td class=\"jskui_left\">"+CoreUtils.toHtml(lcclass.apm_map).replace(" ","<br />")+"</td>");
                    txt.a("    </tr>");
                }
                txt.a("    </table>");
            }
        }
        else if(ro.equals("j_tab", "CS") && list!=null && list.size()>0)
        {
            // Console entries are plain strings. Each is HTML-escaped with its newlines turned
            // into <br />. An entry containing --::PARAMS also gets a Bind button, and its hidden
            // textarea holds the whole escaped entry.
            for(int i=0;i<list.size();i++)
            {
                lc_str = (String)list.get(i);
                query = CoreUtils.toHtml(lc_str).replaceAll("\n","<br />");
                if(i != 0) txt.a("    <div style=\"height:35px;\"></div>");
                if( lc_str.indexOf("--::PARAMS")>-1 )
                {
                    query_params = CoreUtils.toHtml(lc_str);

                    // drop a leading line break
                    if(query.startsWith("<br />")) query = query.substring("<br />".length());
                    else if(query.startsWith("<br>")) query = query.substring("<br>".length());

                    txt.a("<table class=\"jskui_layout\">");
                    txt.a("<tr height=\"30\">");
                    txt.a("<td class=\"jskui_left\" style=\"background:#ffffff\">"+query+"</td>");
                    txt.a("</tr>");
                    txt.a("<tr>");
                    // The button cell carries the query_ id, so after binding the bound query
                    // replaces the button.
                    txt.a("<td class=\"jskui_left\" style=\"background:#ffffff\" id=\"query_"+i+"\">");
                    txt.a("<button type=\"button\" name=\"Bind\" id=\"Bind\" onclick=\"fn_bind('bind_"+i+"','query_"+i+"'); return false;\" class=\"jskui_button_small\">Bind</button>");
                    txt.a("<textarea name=\"bind_"+i+"\" id=\"bind_"+i+"\" style=\"display:none\">");
                    txt.a(query_params);
                    txt.a("</textarea>");
                    txt.a("</td>");
                    txt.a("</tr>");
                    txt.a("</table>");
                }
                else
                {
                    // drop a leading line break
                    if(query.startsWith("<br />")) query = query.substring("<br />".length());
                    else if(query.startsWith("<br>")) query = query.substring("<br>".length());

                    txt.a("<table class=\"jskui_layout\">");
                    txt.a("<tr height=\"30\">");
                    txt.a("<td class=\"jskui_left\" style=\"background:#ffffff\">"+query+"</td>");
                    txt.a("</tr>");
                    txt.a("</table>");
                }
            }
        }
        txt.a("    </div>");
        txt.a("</div>");
        txt.a("</form>");
        txt.a("</body>");
        txt.a("</html>");
        toPrint(txt);
    }

    /**
     * Lists the files in the configured LOGFILE.path whose names end with LOGFILE.ext, sorted by
     * name, with size and modification time. Clicking a name posts it to
     * apm_consolelog_file_view.do for download.
     */
    @Link("/jstarkconsole/apm/apm_consolelog_file.do")
	public void doApmConsoleLogFile() throws Exception
	{
		DList list = new DList();
		JConfig conf = JConfig.getInstance();
		
		String log_path = conf.getString("LOGFILE.path");
		// The configured path goes through CoreUtils.toConvertPath before use, in the same way as
		// in the download handler.
		log_path = CoreUtils.toConvertPath(log_path);
		
		String log_ext = conf.getString("LOGFILE.ext");
		
		// listFiles returns null when the path does not denote a directory or cannot be read. The
		// list then stays empty and the total stays 0.
		File[] entry = new File(log_path).listFiles();
    	
		long log_file_size = 0;
		
		if(entry != null)
		{
			// Modification times use the JVM's default date-time format and locale.
			DateFormat dateFormat = DateFormat.getDateTimeInstance();
	        
    		String name = null, date = null, size = null;
    		
	    	for(int i=0; i<entry.length; i++)
	    	{
	    		// Directories and anything that is not a regular file are skipped and not counted.
	    		if(entry[i].isDirectory()
	    		|| !entry[i].isFile()){ continue; }
	    		
	    		name = entry[i].getName();
	    		date = dateFormat.format(new Date(entry[i].lastModified()));
	    		size = FileInfoUtils.convertFileSize(entry[i].length());
	    		
	    		// every file counts toward the total size, only log files are listed
	    		log_file_size += entry[i].length();
	    		
	    		// The extension is matched with endsWith exactly as configured, so with .log a
	    		// file named a.log matches and a.log.1 does not.
	    		if(name.endsWith(log_ext))
	    		{
		    		DData fdata = new DData();
		    		fdata.set("name", name);
		    		fdata.set("date", date);
		    		fdata.set("size", size);
		    		list.add(fdata);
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
        txt.a("        jskfn_resizable_table_init(\"jskid_resizable_table\", false);");
        txt.a("    };");
        txt.a("    window.onerror = function(msg,url,line)");
        txt.a("    {");
        txt.a("        try{jskfn_error(msg,url,line);}catch(e){}");
        txt.a("    };");
        txt.a("    function fn_view(key)");
        txt.a("    {");
        txt.a("        jskfn.getId(\"file\").value=key;");
        txt.a("        document.jskform.action = jskfn_open_url(\"/jstarkconsole/apm/apm_consolelog_file_view.do\");");
        txt.a("        jskfn_submit(document.jskform);");
        txt.a("    };");
        txt.a(getScript());
        txt.a("</script>");
        txt.a("</head>"); 
        txt.a("<body>"); 
        txt.a("<form name=\"jskform\" method=\"post\" action=\"\">");
        txt.a("<input name=\"jskid_submitblock\" id=\"jskid_submitblock\" style=\"display:none;\" />");
        txt.a("<input type=\"hidden\" name=\"file\" id=\"file\" />");
        txt.a("<div class=\"jskui_header\">");
        // j_cate C marks the Console Log tab.
        ro.set("j_cate", "C");
        txt.a(getCate());
        txt.a("</div>");
        txt.a("<div class=\"jskui_main\">");
        txt.a("    <div class=\"jskui_button_bar\">");
        txt.a("<table border=\"0\" width=\"100%\">");
        txt.a("<tr>");
        txt.a("<td align=\"left\">LOGGING WATCHER : ");
        // Shows whether the logging watcher flag is on.
        if(ApplicationMaster.is_logging)
        { txt.a("ON"); }
        else{ txt.a("OFF"); }
        txt.a("</td>");
        txt.a("<td align=\"right\">");
        // The total covers every regular file counted above, including files not listed.
        txt.a("Log File Total Size : " + FileInfoUtils.convertFileSize(log_file_size));
        txt.a("</td>");
        txt.a("</tr>");
        txt.a("</table>");
        txt.a("    </div>");
        txt.a("    <div class=\"jskui_group\">");
        txt.a("    <div class=\"jskui_resizable_table\">");
        txt.a("    <table class=\"jskui_table jskui_nostripe_x\" id=\"jskid_resizable_table\">");
        txt.a("    <tr>");
        txt.a("    <th width=\"60\">No.</th>");
        txt.a("    <th>Name</th>");
        txt.a("    <th width=\"80\">Size</th>");
        txt.a("    <th width=\"180\">Last Modify</th>");
        txt.a("    </tr>");
        
        // Sorts by name in ascending order before the rows are written.
        list.setSort("name", "asc");
		while(list.next())
		{
	        txt.a("    <tr onclick=\"jskfn_tr_click_one(this);\" onmouseover=\"jskfn_tr_mouseover(this);\" onmouseout=\"jskfn_tr_mouseout(this);\">");
	        txt.a("       <td>" + list.i + "</td>");
	        // The name reaches fn_view JavaScript-escaped by escapeJs and then HTML-escaped. The
	        // visible text is only HTML-escaped.
	        txt.a("       <td class=\"jskui_left\"><a onclick=\"fn_view('" + escapeHtml(escapeJs(list.getString("name"))) +"'); return false;\">" + escapeHtml(list.getString("name")) + "</a></td>");
	        txt.a("       <td class=\"jskui_right\">" + escapeHtml(list.getString("size")) + "</td>");
	        txt.a("       <td>" + escapeHtml(list.getString("date")) + "</td>");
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
     * Downloads one log file from the configured log path. Without a file value, nothing is
     * written.
     */
    @Link("/jstarkconsole/apm/apm_consolelog_file_view.do")
	public void doApmConsoleLogFileView() throws Exception
	{
		if(!ro.nullString("file"))
		{
			JConfig conf = JConfig.getInstance();
			String path = conf.getString("LOGFILE.path");
			path = CoreUtils.toConvertPath(path);
			// keep only the file name so the download stays inside the log directory
			String name = new File(ro.getString("file")).getName();
			
			ro.getRequest().setCharacterEncoding("utf-8");
		    // The name's KSC5601 bytes are carried in an ISO-8859-1 string, one char per byte, and
		    // passed to toFileDownload as the download name.
		    String filename = new String(name.getBytes("KSC5601"),"ISO-8859-1");
			// path + name joins the two without a separator, so the converted path must end with
			// one for the result to point into the directory.
			HttpRequest.toFileDownload(ro, path + name, filename);
		}
	}

    /**
     * Reconnect handler. It renames the thread, turns tracking and performance back on where the
     * watch config asks for them at startup, always turns logging on, and then renders the
     * tracking page.
     */
    @Link("/jstarkconsole/apm/apm_tracking_again.do")
	public void doApmTrackingAgain() throws Exception
	{
    	Thread.currentThread().setName("ZENTEREL FRAMEWORK THREAD");

        if(JConfigEx.getInstance("watch").getBoolean("watch", "TRACKING.startup"))
        { ApplicationMaster.is_tracking = true; }

		if(JConfigEx.getInstance("watch").getBoolean("watch", "PERFORMANCE.startup"))
        { ApplicationMaster.is_performance = true; }

		// Logging is switched on whatever the config says, unlike the other two flags.
		ApplicationMaster.is_logging = true;
		doApmTracking();
	}
	
    /**
     * Tracking list: pages through the entries of one date and type, optionally for one IP. A
     * fixed entry count, tcount, keeps paging stable. A failure in either tracking call turns
     * tracking off and logs a stop line; when the config asks for tracking at startup, the
     * reconnect check then shows the Reconnect banner.
     */
    @Link("/jstarkconsole/apm/apm_tracking.do")
	public void doApmTracking() throws Exception
	{
		// The date defaults to today, the type to TRACKING, the All option, and the page size to
		// 20, one of the sizes in the selector at the bottom.
		ro.setDefault("tdate", CoreUtils.getTime("yyyy-MM-dd"));
		ro.setDefault("ttype", "TRACKING");
		ro.setDefault("j_page_row", 20);
		
		DList list = new DList();
		
		long tm_count = 0;
		
		// When tracking is off, the list stays empty and no count is set.
		if(ApplicationMaster.is_tracking)
		{
			MeteorManager mm = MeteorManager.getInstance();
			
			try
			{
				// getTrackingMaxCount gives the number of entries for tip, ttype and tdate.
				tm_count = mm.getTrackingMaxCount(ro.getString("tip"), ro.getString("ttype"), ro.getString("tdate"));
			}
			catch(Exception e)
			{
				// The flag change is static and ends tracking for every page until a reconnect.
				ApplicationMaster.is_tracking = false;
				
				SimpleDateFormat format = new SimpleDateFormat ("yyyyMMddHHmmss");
				String timestamp = format.format(new Date());
				
				JLog.sys("[" + ApplicationMaster.hostname + ":" + ApplicationMaster.uid + "]\u2235" 
						+ timestamp + "\u318d" + "JSTARKFRAMEWORK TRACKING STOP");
			}
			
			// tcount takes tm_count when it is missing and is otherwise only lowered, never
			// raised. For example, tcount 120 with 130 entries now stays 120, while tcount 120
			// with 100 entries becomes 100. The scripts clear the tcount input before a new date
			// or type search.
			ro.setDefault("tcount", tm_count);
			if(tm_count < ro.getLong("tcount"))
			{ ro.set("tcount", tm_count); }

			// The pager counts the tcount snapshot, the same entries the data call pages through.
			ro.set("jskroot_list_count", ro.getLong("tcount"));
			ro.set("jskroot_list_page", ro.getPage("j_page"));
			// The page row count set here is read back as an int for the data call.
			ro.set("jskroot_list_page_row", ro.getString("j_page_row"));
			
			try
			{
				// The data call pages through tcount entries, using page j_page and
				// jskroot_list_page_row rows per page.
				list = mm.getTrackingData(ro.getString("tip"), ro.getString("ttype"), ro.getString("tdate"), 
						ro.getLong("tcount"), ro.getPage("j_page"), ro.getInt("jskroot_list_page_row"));
			}
			catch(Exception e)
			{
				ApplicationMaster.is_tracking = false;
				
				SimpleDateFormat format = new SimpleDateFormat ("yyyyMMddHHmmss");
				String timestamp = format.format(new Date());
				
				JLog.sys("\u2235" + "[" + ApplicationMaster.hostname + ":" + ApplicationMaster.uid + "] "
						+ timestamp + "\u318d" + "JSTARKFRAMEWORK TRACKING STOP");
			}
		}

		// Formats elapsed values with one decimal.
		DecimalFormat df = new DecimalFormat("0.0");
		
        Txt txt = new Txt();
        txt.a("<!DOCTYPE html>");
        txt.a("<html lang=\"ko\">"); 
        txt.a("<head>"); 
        txt.a(CommonUtils.getHeader(ro));
        txt.a("<script type=\"text/javascript\">");
        txt.a("    window.onload = function()");
        txt.a("    {");
        txt.a("        try{parent.jskfn_offloading();}catch(e){}");
        txt.a("        jskfn_resizable_table_init(\"jskid_resizable_table\", false);");
        txt.a("    };");
        txt.a("    window.onerror = function(msg,url,line)");
        txt.a("    {");
        txt.a("        try{jskfn_error(msg,url,line);}catch(e){}");
        txt.a("    };");
        txt.a("    function fn_tracking_view(tracking_key)");
        txt.a("    {");
		txt.a("        var i_screen_with=window.screen.width-100;");
		txt.a("        var i_screen_height=window.screen.height-100;");
		txt.a("        jskfn_popup_middle(\"tracking_information\", jskfn_open_url(\"/jstarkconsole/apm/apm_tracking_information.do\")+\"?tracking_key=\"+tracking_key, i_screen_with, i_screen_height, 1, 1);");
        txt.a("    };");
        
        txt.a("    function jskfn_calendar()");
        txt.a("    {");
        // Picking a date clears tcount, so the next request counts the entries for the new date
        // afresh.
        txt.a("        jskfn.getId(\"tcount\").value=\"\";");
        txt.a("        document.jskform.action = jskfn_open_url(\"/jstarkconsole/apm/apm_tracking.do\");");
        txt.a("        jskfn_document(document.jskform);");
        txt.a("    };");
        // fn_page and fn_page_row submit the whole form, which carries tdate, ttype, tcount and
        // tip. A changed row count returns to page 1.
        txt.a("    function fn_page(j_page)");
        txt.a("    {");
        txt.a("        jskfn.getId(\"j_page\").value=j_page;");
        txt.a("        document.jskform.action = jskfn_open_url(\"/jstarkconsole/apm/apm_tracking.do\");");
        txt.a("        jskfn_document(document.jskform);");
        txt.a("    };");
        txt.a("    function fn_page_row()");
        txt.a("    {");
        txt.a("        jskfn.getId(\"j_page\").value=\"1\";");
        txt.a("        document.jskform.action = jskfn_open_url(\"/jstarkconsole/apm/apm_tracking.do\");");
        txt.a("        jskfn_document(document.jskform);");
        txt.a("    };");
        txt.a("    function fn_search()");
        txt.a("    {");
        txt.a("        jskfn.getId(\"j_page\").value=\"1\";");
        txt.a("        document.jskform.action = jskfn_open_url(\"/jstarkconsole/apm/apm_tracking.do\");");
        txt.a("        jskfn_document(document.jskform);");
        txt.a("    };");
        // Choosing IP only reveals the tip input and waits for Search. Any other type hides and
        // clears tip, resets the page and the count, and submits at once.
        txt.a("    function fn_type_change()");
        txt.a("    {");
        txt.a("        if(jskfn.getId(\"ttype\").value==\"IP\")");
        txt.a("        {");
        txt.a("            jskfn.getId(\"tip\").style.display=\"inline\";");
        txt.a("            jskfn.getId(\"tcount\").value=\"\";");
        txt.a("        }");
        txt.a("        else");
        txt.a("        {");
        txt.a("            jskfn.getId(\"tip\").style.display=\"none\";");
        txt.a("            jskfn.getId(\"tip\").value=\"\";");
        txt.a("            jskfn.getId(\"j_page\").value=\"1\";");
        txt.a("            jskfn.getId(\"tcount\").value=\"\";");
        txt.a("            document.jskform.action = jskfn_open_url(\"/jstarkconsole/apm/apm_tracking.do\");");
        txt.a("            jskfn_document(document.jskform);");
        txt.a("        }");
        txt.a("    };");
        // fn_type_ip selects index 5, the sixth option, IP, fills tip with the clicked client
        // address and searches.
        txt.a("    function fn_type_ip(tip)");
        txt.a("    {");
        txt.a("        jskfn.getId(\"ttype\").selectedIndex=5;");
        txt.a("        jskfn.getId(\"tcount\").value=\"\";");
        txt.a("        jskfn.getId(\"tip\").style.display=\"inline\";");
        txt.a("        jskfn.getId(\"tip\").value=tip;");
        txt.a("        fn_search();");
        txt.a("    };");
        // fn_tracking_again posts to apm_tracking_again.do, which turns the watchers back on.
        txt.a("    function fn_tracking_again()");
        txt.a("    {");
        txt.a("        jskfn.getId(\"j_page\").value=\"1\";");
        txt.a("        document.jskform.action = jskfn_open_url(\"/jstarkconsole/apm/apm_tracking_again.do\");");
        txt.a("        jskfn_document(document.jskform);");
        txt.a("    };");
        txt.a(getScript());
        txt.a("</script>");
        txt.a("</head>"); 
        txt.a("<body>"); 
        txt.a("<form name=\"jskform\" method=\"post\" action=\"\">");
        txt.a("<input name=\"jskid_submitblock\" id=\"jskid_submitblock\" style=\"display:none;\" />");
        txt.a("<input type=\"hidden\" name=\"j_param\" id=\"j_param\" value=\"set\" />");
        txt.a("<input type=\"hidden\" name=\"j_page\" id=\"j_page\" value=\"\" />");
        txt.a("<div class=\"jskui_header\">");
        // j_cate F marks the Tracking tab.
        ro.set("j_cate", "F");
        txt.a(getCate());
        txt.a("</div>");
        txt.a("<div class=\"jskui_main\">");
        // a watcher configured to start but no longer running means the connection was lost
        if((JConfigEx.getInstance("watch").getBoolean("watch", "TRACKING.startup") && !ApplicationMaster.is_tracking)
        || (JConfigEx.getInstance("watch").getBoolean("watch", "PERFORMANCE.startup") && !ApplicationMaster.is_performance))
        {
			// All three flags are cleared together, so logging and performance stop as well, and
			// only the Reconnect button is shown instead of the search form and the list.
			ApplicationMaster.is_logging = false;
    		ApplicationMaster.is_tracking = false;
        	ApplicationMaster.is_performance = false;

        	txt.a("<div class=\"jskui_alert_danger\">");
	        txt.a("    <button type=\"button\" onclick=\"fn_tracking_again(); return false;\">Reconnect</button>");
	        txt.a("</div>");
        }
		else
		{
	        txt.a("    <div class=\"jskui_group\">");
	        txt.a("    <table class=\"jskui_search jskui_nostripe_y\">");
	        txt.a("    <tr>");
	        txt.a("    <th width=\"100\">Date</th>");
	        txt.a("    <td>");
	        txt.a("<input type=\"text\" name=\"tdate\" id=\"tdate\" value=\"" + escapeHtml(ro.getString("tdate")) + "\" class=\"jskui_calendar_style\" onclick=\"jskfn_calendar_init(this);\" readonly=\"readonly\" />");
	        // The option values are the type codes sent to the tracking calls, and the current
	        // ttype is preselected.
	        txt.a("<select name=\"ttype\" id=\"ttype\" onchange=\"fn_type_change()\">");
	        txt.a("<option value=\"TRACKING\" " + (ro.equals("ttype", "TRACKING")?" selected=\"selected\" ":"") + ">All</option>");
	        txt.a("<option value=\"ERROR\" " + (ro.equals("ttype", "ERROR")?" selected=\"selected\" ":"") + ">Error</option>");
	        txt.a("<option value=\"WARN\" " + (ro.equals("ttype", "WARN")?" selected=\"selected\" ":"") + ">Warning</option>");
	        txt.a("<option value=\"404\" " + (ro.equals("ttype", "404")?" selected=\"selected\" ":"") + ">404</option>");
	        txt.a("<option value=\"BLOCK\" " + (ro.equals("ttype", "BLOCK")?" selected=\"selected\" ":"") + ">Block</option>");
	        txt.a("<option value=\"IP\" " + (ro.equals("ttype", "IP")?" selected=\"selected\" ":"") + ">IP</option>");
	        txt.a("</select>");
			// tcount is shown read-only and posted back with the form, which is how the count
			// snapshot survives paging.
			txt.a("<input type=\"text\" name=\"tcount\" id=\"tcount\" value=\"" + escapeHtml(ro.getString("tcount")) + "\" style=\"text-align:center;width:100px\" readonly=\"readonly\" />");
			// The IP input stays hidden unless the type is IP.
			txt.a("<input type=\"text\" name=\"tip\" id=\"tip\" value=\"" + escapeHtml(ro.getString("tip")) + "\" style=\"text-align:center;width:200px;" + (!ro.equals("ttype","IP")?"display:none":"") + "\" />");
	        txt.a("    </td>");
	        txt.a("    <td class=\"jskui_center\" width=\"100px\" style=\"padding:3px\">");
	        txt.a("    <button type=\"button\" onclick=\"fn_search(); return false;\">Search</button>");
	        txt.a("    </td>");
	        txt.a("    </tr>");
	        txt.a("    </table>");
	        txt.a("    </div>");
	        // HtmlUtils.getPageList(ro) is called after the jskroot_list count, page and row size
	        // have been set on ro, and the same pager appears again below the table.
	        txt.a("    <div class=\"jskui_group jskui_center\">" + HtmlUtils.getPageList(ro) + "</div>");
	        txt.a("    <div class=\"jskui_group\">");
	        txt.a("    <div class=\"jskui_resizable_table\">");
	        txt.a("    <table class=\"jskui_table jskui_nostripe_x\" id=\"jskid_resizable_table\">");
	        txt.a("    <tr>");
	        txt.a("    <th width=\"60\">No.</th>");
	        txt.a("    <th width=\"160\">Time</th>");
	        txt.a("    <th width=\"45\">Status</th>");
	        txt.a("    <th width=\"75\">Elasped(ms)</th>");
	        txt.a("    <th>Url</th>");
	        txt.a("    <th width=\"120\">Client IP</th>");
	        txt.a("    <th width=\"150\">ID</th>");
	        txt.a("    </tr>");
	        while(list.next())
			{
		        txt.a("    <tr onclick=\"jskfn_tr_click_one(this);\" onmouseover=\"jskfn_tr_mouseover(this);\" onmouseout=\"jskfn_tr_mouseout(this);\" >");
		        txt.a("       <td>" + escapeHtml(list.getString("no")) + "</td>");
		        txt.a("       <td>" + escapeHtml(list.getString("start_time")) + "</td>");
		        // Status priority runs blocked, error, warning, 404, unfinished, and otherwise
		        // finished, and only the first true flag decides. For example, an entry that is
		        // both blocked and in error shows the red open circle.
		        if(list.getBoolean("blocked"))
		        { txt.a("       <td><font color=\"#E54242\">\u25cb</font></td>"); }
		        else if(list.getBoolean("error"))
		        { txt.a("       <td><font color=\"#E54242\">\u25cf</font></td>"); }
		        else if(list.getBoolean("warning"))
		        { txt.a("       <td><font color=\"#F0C20B\">\u25cf</font></td>"); }
		        else if(list.getBoolean("page404"))
		        { txt.a("       <td><font color=\"#000000\">\u25cf</font></td>"); }
		        else if(!list.getBoolean("finished"))
		        { txt.a("       <td><font color=\"#000000\">\u25cb</font></td>"); }
		        else{ txt.a("       <td><font color=\"#5CB85C\">\u25cf</font></td>"); }
		        // elapsed is divided by 1,000,000 and shown with one decimal. For example, 1234567
		        // is shown as 1.2.
		        txt.a("       <td class=\"jskui_right\">" + CoreUtils.toComma(CoreUtils.toString(df.format(((double)list.getLong("elapsed") / 1000000)))) + "</td>");
		        // The url cell opens the tracking popup for tracking_id, passed through escapeJs
		        // and then escapeHtml.
		        txt.a("       <td class=\"jskui_left\" style=\"cursor:pointer\" onclick=\"fn_tracking_view('" + escapeHtml(escapeJs(list.getString("tracking_id"))) +"'); return false;\">" + escapeHtml(list.getString("url")) + "</td>");
		        // Clicking a client address filters the list by that address through fn_type_ip.
		        txt.a("       <td><a href=\"javascript:fn_type_ip('" + escapeHtml(escapeJs(list.getString("client_ip"))) + "')\">" + escapeHtml(list.getString("client_ip")) + "</a></td>");
		        // A client_id whose text is null is shown as empty.
		        txt.a("       <td>" + (list.equals("client_id", "null") ? "" : escapeHtml(list.getString("client_id"))) + "</td>");
		        txt.a("    </tr>");
			}
	        txt.a("    </table>");
	        txt.a("    </div>");
	        txt.a("    </div>");
	        // The row-count selector offers 20, 40, 80, 150 and 300 and marks the current
	        // j_page_row.
	        txt.a("    <div class=\"jskui_group jskui_center\"><table width='100%' style='padding:0px'><tr><td width='100' style='padding:0px'></td><td style='padding:0px'>" + HtmlUtils.getPageList(ro) + "</td><td width='100' class='jskui_right' style='padding:0px'><select id='j_page_row' name='j_page_row' onchange='fn_page_row()'><option value='20' " + (ro.equals("j_page_row", "20") ? " selected='selected' ":"") + ">20</option><option value='40' " + (ro.equals("j_page_row", "40") ? " selected='selected' ":"") + ">40</option><option value='80' " + (ro.equals("j_page_row", "80") ? " selected='selected' ":"") + ">80</option><option value='150' " + (ro.equals("j_page_row", "150") ? " selected='selected' ":"") + ">150</option><option value='300' " + (ro.equals("j_page_row", "300") ? " selected='selected' ":"") + ">300</option></select></td></tr></table></div>");
        }
        txt.a("</div>");
        txt.a("</form>");
        txt.a("</body>");
        txt.a("</html>");
        toPrint(txt);
	}    

	/**
	 * Escapes the five HTML-significant characters. Unlike toHtml and html, it gives an empty
	 * string for null. For example, <b> becomes &lt;b&gt;.
	 */
	private static String escapeHtml(String s)
	{
		if(s == null) { return ""; }
		// The extra 16 chars of capacity leave room for a few entities before the builder grows.
		StringBuilder sb = new StringBuilder(s.length() + 16);
		for(int i=0; i<s.length(); i++)
		{
			char c = s.charAt(i);
			switch(c)
			{
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	private static String escapeJs(String s)
	{
		if(s == null) { return ""; }
		StringBuilder sb = new StringBuilder(s.length() + 16);
		for(int i=0; i<s.length(); i++)
		{
			char c = s.charAt(i);
			if((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
			|| c == '.' || c == ':' || c == '-' || c == '_')
			{ sb.append(c); }
			else
			{ sb.append(String.format("\\u%04x", (int)c)); }
		}
		return sb.toString();
	}

    /**
     * Tracking detail popup: the entries of one tracking key in order, each with the gap to the
     * next entry, a task name and state decoded from the type codes, and a note built for its
     * type. The total elapsed and the largest gap are marked after the table. When tracking is
     * off, the list stays empty.
     */
    @Link("/jstarkconsole/apm/apm_tracking_information.do")
    public void doApmTrackingInformation() throws Exception {
        DList list = new DList();
        if (ApplicationMaster.is_tracking) {
            MeteorManager mm = MeteorManager.getInstance();
            list = mm.getTrackingInfo(ro.getString("tracking_key"));
        }
        // The first entry's type_main sets the route: S shows ACTION and Q shows REQUEST. S, Q and
        // T routes also show the user agent and referer.
        String route = list.getString(0, "type_main");
        String routenm = "";
        String useragent = "";
        String referer = "";
        if ("S".equals(route) || "Q".equals(route) || "T".equals(route)) {
            // Header values come from the client, so they are escaped before output
            useragent = CoreUtils.toHtml(list.getString(0, "note2"));
            referer = CoreUtils.toHtml(list.getString(0, "note3"));
        }
        if ("S".equals(route)) {
            routenm = "ACTION";
        } else if ("Q".equals(route)) {
            routenm = "REQUEST";
        }

        long total = 0;
        boolean end_flag = false;
        long duration = 0;
        String task = "";
        String state = "";
        String statenm = "";
        String note = "";
        String bgcolor = "";
        // Gaps and the total are nanoseconds shown as seconds with five decimals. For example,
        // 1,500,000 ns gives 0.00150.
        DecimalFormat df = new DecimalFormat("0.00000");

        Txt txt = new Txt();
        txt.a("<!DOCTYPE html>");
        txt.a("<html lang=\"ko\">");
        txt.a("<head>");
        txt.a(CommonUtils.getHeader(ro));
        txt.a("<script type=\"text/javascript\">");
        txt.a("    window.onload = function()");
        txt.a("    {");
        txt.a("        this.focus();");
        txt.a("    };");
        txt.a("    window.onerror = function(msg,url,line)");
        txt.a("    {");
        txt.a("        try{jskfn_error(msg,url,line);}catch(e){}");
        txt.a("    };");
        txt.a("    function fn_close()");
        txt.a("    {");
        txt.a("        top.close();");
        txt.a("    };");
        txt.a("    function fn_bind(bind,query)");
        txt.a("    {");
        txt.a("        jskfn.getId(\"query\").value=jskfn.getId(bind).value;");
        txt.a("        jskfn.getId(\"query_id\").value=query;");
        txt.a("        document.jskform.action = jskfn_open_url(\"/jstarkconsole/apm/apm_query_bind.do\");");
        txt.a("        jskfn_submit(document.jskform);");
        txt.a("    };");
        txt.a("</script>");
        txt.a("</head>");
        txt.a("<body>");
        txt.a("<form name=\"jskform\" method=\"post\" action=\"\">");
        txt.a("<input name=\"jskid_submitblock\" id=\"jskid_submitblock\" style=\"display:none;\" />");
        txt.a("<input type=\"hidden\" name=\"query\" id=\"query\" />");
        txt.a("<input type=\"hidden\" name=\"query_id\" id=\"query_id\" />");
        txt.a("<div class=\"jskui_header\">");
        txt.a("    <div class=\"jskui_header_title\">Tracking Information</div>");
        txt.a("    <div class=\"jskui_header_sub\"></div>");
        txt.a("</div>");
        txt.a("<div class=\"jskui_main\">");
        txt.a("    <div class=\"jskui_button_bar\">");
        txt.a("    <button type=\"button\" onclick=\"fn_close(); return false;\">Close</button>");
        txt.a("    </div>");
        txt.a("    <div class=\"jskui_group\">");
        txt.a("    <table class=\"jskui_table jskui_nostripe_y\">");
        txt.a("    <tr>");
        txt.a("    <th width=\"10%\" class=\"jskui_left\">IP / PORT</th>");
        // The IP shown is this server's, with the port taken from the first entry.
        txt.a("    <td width=\"23%\" class=\"jskui_left\">" + ApplicationMaster.getIp() + " : " + list.getString(0, "server_port") + "</td>");
        txt.a("    <th width=\"10%\" class=\"jskui_left\">Thread ID</th>");
        txt.a("    <td width=\"23%\" class=\"jskui_left\">" + CoreUtils.toHtml(list.getString(0, "thread_id")) + "</td>");
        txt.a("    <th width=\"10%\" class=\"jskui_left\">Elapsed(sec)</th>");
        // Elapsed is filled in by the script after the table, once the last entry has given the
        // total.
        txt.a("    <td width=\"23%\" class=\"jskui_left\" id=\"id_elapsed\"></td>");
        txt.a("    </tr>");
        txt.a("    <tr>");
        txt.a("    <th class=\"jskui_left\">Client IP</th>");
        txt.a("    <td class=\"jskui_left\"><b>" + CoreUtils.toHtml(list.getString(0, "client_ip")) + "</b></td>");
        txt.a("    <th class=\"jskui_left\">Route</th>");
        txt.a("    <td class=\"jskui_left\">" + routenm + "</td>");
        txt.a("    <th class=\"jskui_left\">Call Time</th>");
        txt.a("    <td class=\"jskui_left\">" + list.getString(0, "time") + "</td>");
        txt.a("    </tr>");
        txt.a("    <tr>");
        txt.a("    <th class=\"jskui_left\">User Agent</th>");
        txt.a("    <td class=\"jskui_left\" colspan=\"5\">" + useragent + "</td>");
        txt.a("    </tr>");
        txt.a("    <tr>");
        txt.a("    <th class=\"jskui_left\">Referer</th>");
        txt.a("    <td class=\"jskui_left\" colspan=\"5\">" + referer + "</td>");
        txt.a("    </tr>");
        txt.a("    </table>");
        txt.a("    <div class=\"jskui_br\"></div>");
        txt.a("    <table class=\"jskui_table jskui_nostripe_x\">");
        txt.a("    <tr>");
        txt.a("    <th width=\"30\">No.</th>");
        txt.a("    <th width=\"90\">Time/Flow</th>");
        txt.a("    <th width=\"65\">Gap(sec)</th>");
        txt.a("    <th width=\"120\">Task</th>");
        txt.a("    <th width=\"50\">State</th>");
        txt.a("    <th>Note</th>");
        txt.a("    </tr>");

        // One pass over the rows computes each gap, the total, the largest gap and whether an end
        // entry was seen.
        long max_duration = 0;
        long max_seq = 0;
        while (list.next()) {
            // The background is reset to white for each row before the type rules choose a colour.
            bgcolor = "#ffffff";
            if (!list.isLast()) {
                // The gap is the nanotime at index list.i minus this row's nanotime.
                duration = list.getLong(list.i, "nanotime") - list.getLong("nanotime");
            } else {
                // The last row gives the total, its nanotime minus the first row's nanotime, and a
                // gap of 0. For example, a first value of 1,000,000,000 and a last value of
                // 3,345,678,901 give a total of 2.34568 seconds.
                total = list.getLong("nanotime") - list.getLong(0, "nanotime");
                duration = 0;
            }
            // Only a strictly larger gap replaces the maximum, so ties keep the earliest row.
            // max_seq stores list.i for that row's cell id.
            if (max_duration < duration) {
                max_duration = duration;
                max_seq = list.i;
            }

            // Main Task 구분
            task = list.getString("type_main");
            // type_main codes map to task names, and an unknown code is shown as the code itself.
            if ("S".equals(task)) {
                task = "ACTION";
            } else if ("Q".equals(task)) {
                task = "REQUEST";
            } else if ("H".equals(task)) {
                task = "HTTP";
            } else if ("M".equals(task)) {
                task = "MOVE";
            } else if ("R".equals(task)) {
                task = "REDIRECT";
            } else if ("F".equals(task)) {
                task = "VIEW";
            } else if ("I".equals(task)) {
                task = "INCLUDE";
            } else if ("D".equals(task)) {
                task = "SERVICE";
            } else if ("C".equals(task)) {
                task = "DB CONNECTION";
            } else if ("E".equals(task)) {
                task = "DB EXECUTE";
            } else if ("B".equals(task)) {
                task = "DB EXECUTE BATCH";
            } else if ("G".equals(task)) {
                task = "DB EXECUTE LOG";
            } else if ("K".equals(task)) {
                task = "INVOKE";
            } else if ("A".equals(task)) {
                task = "ACTION LOG";
            } else if ("X".equals(task)) {
                task = "ERROR";
            } else if ("P".equals(task)) {
                task = "USER";
            } else if ("U".equals(task)) {
                task = "UPLOAD";
            } else if ("O".equals(task)) {
                task = "DOWNLOAD";
            } else if ("Z".equals(task)) {
                task = "CUSTOM";
            } else if ("T".equals(task)) {
                task = "BLOCKED";
            }

            // Sub Task 구분
            state = list.getString("type_sub");
            // type_sub S, E and T mean START, END and TIME. Any other code shows empty.
            if ("S".equals(state)) {
                statenm = "START";
            } else if ("E".equals(state)) {
                statenm = "END";
            } else if ("T".equals(state)) {
                statenm = "TIME";
            } else {
                statenm = "";
            }

            // Note 구분
            note = "";
            // The note and background depend on the type_main and type_sub pair, and the first
            // matching branch wins. The later checks for JCO, Z and the warning or error colours
            // can still override it.
            if (list.equals("type_main", "S") && list.equals("type_sub", "S")) {
                bgcolor = "#A0CFE3";
                note = CoreUtils.toHtml(list.getString("note1"));
            } else if (list.equals("type_main", "Q") && list.equals("type_sub", "S")) {
                bgcolor = "#C9EFBC";
                note = CoreUtils.toHtml(list.getString("note1"));
            } else if (list.equals("type_main", "Q") && list.equals("type_sub", "E") && !list.equals("note1", "404")) {
                // A request end that is not a 404 shows the session id from note2 and note3 with
                // line breaks.
                note = "SessionID : " + CoreUtils.toHtml(list.getString("note2")) + "<br />" + CoreUtils.toHtml(list.getString("note3")).replace("\n", "<br />");
            } else if (list.equals("type_main", "Q") && list.equals("type_sub", "T")) {
                // A JSSL time entry shows note1 as a byte count on its own colour.
                if (list.equals("note2", "JSSL")) {
                    bgcolor = "#C6A999";
                    note = "JSSL : " + CoreUtils.toComma(list.getString("note1")) + " bytes";
                } else {
                    note = CoreUtils.toHtml(list.getString("note1"));
                }
            } else if (list.equals("type_main", "D") && list.equals("type_sub", "S")) {
                bgcolor = "#A0CFE3";
                note = CoreUtils.toHtml(list.getString("note1"));
            } else if (list.equals("type_main", "C") && list.equals("type_sub", "S")) {
                bgcolor = "#E7CAE5";
                note = "name : " + CoreUtils.toHtml(list.getString("note1")) + "<br />dbms : " + CoreUtils.toHtml(list.getString("note2"));
            } else if ((list.equals("type_main", "E") || list.equals("type_main", "B")) && list.equals("type_sub", "S")) {
                bgcolor = "#F7FFE3";
                // For a query start, the note shows the parameters and the query, then a Bind
                // button and a hidden textarea tied together by list.i, as in the detail popup.
                note = "--::PARAMS<br />";
                // Spaces become &nbsp; so the column alignment of the parameter dump survives HTML
                // whitespace collapsing.
                note += CoreUtils.toHtml(list.getString("note3")).replaceAll(" ", "&nbsp;").replaceAll("\n", "<br />");
                note += "<br />--::QUERY<br />";
                note += CoreUtils.toHtml(list.getString("note2")).replaceAll("\n", "<br />");
                note += "<div id=\"query_" + list.i + "\" style=\"padding-top:15px;padding-left:0px;paddding-right:0px;padding-bottom:5px\">";
                note += "<button type=\"button\" name=\"Bind\" id=\"Bind\" onclick=\"fn_bind('bind_" + list.i + "','query_" + list.i + "'); return false;\" class=\"jskui_button_small\">Bind</button>";
                note += "<textarea name=\"bind_" + list.i + "\" id=\"bind_" + list.i + "\" style=\"display:none\">";
                note += "--::PARAMS\n";
                note += CoreUtils.toHtml(list.getString("note3")) + "\n";
                note += "--::QUERY\n";
                note += CoreUtils.toHtml(list.getString("note2")) + "\n";
                note += "</textarea>";
                note += "</div>";
            } else if (list.equals("type_main", "G") && list.equals("type_sub", "T")) {
                // DB execute log
                if (list.equals("note2", "INFO")) {
                    // INFO notes show only the type. WARN adds note3 comma-grouped as elapsed
                    // milliseconds, and other types add note3 escaped.
                    note = "type : " + list.getString("note2");
                } else {
                    if (list.equals("note2", "WARN")) {
                        note = "type : " + list.getString("note2") + "<br />" + CoreUtils.toComma(list.getString("note3")) + " elapsed(ms)";
                    } else {
                        note = "type : " + CoreUtils.toHtml(list.getString("note2")) + "<br />" + CoreUtils.toHtml(list.getString("note3"));
                    }
                }
            } else if (list.equals("type_main", "E") && list.equals("type_sub", "E")) {
                // An execute end shows the applied count only when it is above zero.
                if (list.getInt("note1") > 0) {
                    note = CoreUtils.toComma(list.getString("note1")) + " applied";
                }
            } else if (list.equals("type_main", "C") && list.equals("type_sub", "E")) {
                note = CoreUtils.toComma(list.getString("note1")) + " fetch";
            } else if (list.equals("type_main", "P") && list.equals("type_sub", "T")) {
                // 사용자 호출
                note = "client:" + CoreUtils.toHtml(list.getString("note1")) + "<br />no:" + CoreUtils.toHtml(list.getString("note2")) + "<br />id:" + CoreUtils.toHtml(list.getString("note3"));
            } else if (list.equals("type_main", "F") && list.equals("type_sub", "S")) {
                // View
                bgcolor = "#FFFD75";
                // View, move and include starts show the target from note1 and a byte count from
                // note3.
                note = CoreUtils.toHtml(list.getString("note1")) + "<br />" + CoreUtils.toComma(list.getString("note3")) + " bytes";
            } else if (list.equals("type_main", "M") && list.equals("type_sub", "S")) {
                // Move
                bgcolor = "#FFFD75";
                note = CoreUtils.toHtml(list.getString("note1")) + "<br />" + CoreUtils.toComma(list.getString("note3")) + " bytes";
            } else if (list.equals("type_main", "I") && list.equals("type_sub", "S")) {
                // Include
                bgcolor = "#FFFD75";
                note = CoreUtils.toHtml(list.getString("note1")) + "<br />" + CoreUtils.toComma(list.getString("note3")) + " bytes";
            } else if (list.equals("type_main", "R") && list.equals("type_sub", "S")) {
                // Redirect
                bgcolor = "#FFFD75";
                note = CoreUtils.toHtml(list.getString("note1"));
            } else if (list.equals("type_main", "H") && list.equals("type_sub", "S")) {
                // HTTP
                bgcolor = "#F9F9F9";
                note = CoreUtils.toHtml(list.getString("note2"));
            } else if (list.equals("type_main", "U")) {
                // UPLOAD
                if (list.equals("type_sub", "S")) {
                    bgcolor = "#F9F9F9";
                } else if (list.equals("type_sub", "T")) {
                    bgcolor = "#FCD2B6";
                }

                // note2 carries storage, path and file joined by @@. With exactly three parts,
                // each part is shown; otherwise note2 is shown whole as the storage. For example,
                // s@@p@@f gives storage s, path p and file f.
                String[] filesinfo = list.getString("note2").split("@@");
                if (filesinfo.length == 3) {
                    note = "name : " + CoreUtils.toHtml(list.getString("note3")) + "<br />storage : " + CoreUtils.toHtml(filesinfo[0]) + "<br />path : " + CoreUtils.toHtml(filesinfo[1]) + "<br />file : " + CoreUtils.toHtml(filesinfo[2]);
                    note += "<br />size : " + CoreUtils.toComma(list.getString("note1")) + " bytes";
                } else {
                    note = "name : " + CoreUtils.toHtml(list.getString("note3")) + "<br />storage : " + CoreUtils.toHtml(list.getString("note2"));
                }
            } else if (list.equals("type_main", "O") && list.equals("type_sub", "S")) {
                // DOWNLOAD
                bgcolor = "#FCD2B6";
                note = "name : " + CoreUtils.toHtml(list.getString("note3")) + "<br />file : " + CoreUtils.toHtml(list.getString("note2")) + "<br />size : " + CoreUtils.toHtml(list.getString("note1"));
            } else if (list.equals("type_main", "A") && list.equals("type_sub", "T")) {
                // ACTION LOG
                note = CoreUtils.toComma(list.getString("note1")) + " elapsed(ms)";
            } else if (list.equals("type_main", "X") && list.equals("type_sub", "T")) {
                // ERROR
                note = CoreUtils.toHtml(list.getString("note1")) + "<br />" + CoreUtils.toHtml(list.getString("note2")) + "<br />" + CoreUtils.toHtml(list.getString("note3"));
            } else if (list.equals("type_main", "U") && list.equals("type_sub", "T")) {
                // UPLOAD
                bgcolor = "#FCD2B6";
                note = "name : " + CoreUtils.toHtml(list.getString("note3")) + "<br />file : " + CoreUtils.toHtml(list.getString("note2")) + "<br />size : " + CoreUtils.toHtml(list.getString("note1"));
            } else if (list.equals("type_main", "K") && list.equals("type_sub", "T")) {
                // Invoke
                note = CoreUtils.toHtml(list.getString("note1")) + "<br />" + CoreUtils.toHtml(list.getString("note2"));
                // Invoke rows whose note1 ends in one of the listed !-suffixed method names get a
                // grey background. A note3 equal to false turns the background yellow instead.
                if (list.getString("note1").endsWith("!StartAction") || list.getString("note1").endsWith("!StartMethod") || list.getString("note1").endsWith("!FinishMethod") || list.getString("note1").endsWith("!FinishAction") || list.getString("note1").endsWith("!toPrint") || list.getString("note1").endsWith("!toView") || list.getString("note1").endsWith("!toInclude") || list.getString("note1").endsWith("!toRedirect") || list.getString("note1").endsWith("!toMove")) {
                    bgcolor = "#E4E1E1";
                }
                if (list.getString("note3").equals("false")) {
                    bgcolor = "#FFFD75";
                }
            } else if ((list.equals("type_main", "S") || list.equals("type_main", "Q")) && list.equals("type_sub", "E") && list.equals("note1", "404")) {
                // An S or Q end with note1 404 shows a not-found note.
                note = "404 page not found";
            }

            // JCO Connect
            if (list.equals("type_main", "C") && list.equals("type_sub", "S") && list.equals("note1", "JCO")) {
                bgcolor = "#E7CAE5";
                task = "JCO CONNECTION";
                note = CoreUtils.toHtml(list.getString("note2"));
            } else if (list.equals("type_main", "C") && list.equals("type_sub", "T") && list.equals("note1", "JCO")) {
                task = "JCO CONNECTION";
                note = "";
            } else if (list.equals("type_main", "E") && list.equals("type_sub", "S") && list.equals("note1", "JCO")) {
                // JCO Execute
                bgcolor = "#F7FFE3";
                task = "JCO EXECUTE";
                note = "--::RFC<br />";
                note += CoreUtils.toHtml(list.getString("note2")) + "<br />";
                note += CoreUtils.toHtml(list.getString("note3")).replace("\n", "<br />");
            } else if (list.equals("type_main", "E") && list.equals("type_sub", "E") && list.equals("note1", "JCO")) {
                task = "JCO EXECUTE";
                note = "";
            } else if (list.equals("type_main", "C") && list.equals("type_sub", "E") && list.equals("note1", "JCO")) {
                task = "JCO CONNECTION";
                note = "";
            } else if (list.equals("type_main", "G") && list.equals("type_sub", "T") && list.equals("note1", "JCO")) {
                task = "JCO EXECUTE LOG";
                if (list.equals("note2", "INFO")) {
                    note = "type : " + list.getString("note2");
                } else {
                    if (list.equals("note2", "WARN")) {
                        note = "type : " + list.getString("note2") + "<br />" + CoreUtils.toComma(list.getString("note3")) + " elapsed(ms)";
                    } else {
                        note = "type : " + CoreUtils.toHtml(list.getString("note2")) + "<br />" + CoreUtils.toHtml(list.getString("note3"));
                    }
                }
            } else if (list.equals("type_main", "T")) {
                // Blocked requests
                if (list.equals("type_sub", "I")) {
                    // The blocked type_sub code selects a bracketed prefix, and the three notes
                    // follow it.
                    note = "[IP BLOCKED] ";
                } else if (list.equals("type_sub", "A")) {
                    note = "[AGENT BLOCKED] ";
                } else if (list.equals("type_sub", "D")) {
                    note = "[DOMAIN BLOCKED] ";
                } else if (list.equals("type_sub", "S")) {
                    note = "[SSL BLOCKED] ";
                } else if (list.equals("type_sub", "X")) {
                    note = "[SECURITY BLOCKED] ";
                }
                note = note + CoreUtils.toHtml(list.getString("note1")) + "<br />" + CoreUtils.toHtml(list.getString("note2")) + "<br />" + CoreUtils.toHtml(list.getString("note3"));
            }

            // end_flag turns on at an end entry of the route's own main type: S with S/E, or Q
            // with Q/E. Without such an entry, the elapsed total gets a trailing + sign.
            if (("S".equals(route) && list.equals("type_main", "S") && "E".equals(state)) || ("Q".equals(route) && list.equals("type_main", "Q") && "E".equals(state))) {
                end_flag = true;
            }
            // Custom Z entries always show all three notes, whatever the chains above set.
            if (list.equals("type_main", "Z")) {
                note = CoreUtils.toHtml(list.getString("note1")) + "<br />" + CoreUtils.toHtml(list.getString("note2")) + "<br />" + CoreUtils.toHtml(list.getString("note3"));
            }
            // Warning-type log rows and action log rows turn yellow, and error-type log rows and
            // ERROR tasks turn red, overriding the earlier colours.
            if ((list.equals("type_main", "G") && list.equals("type_sub", "T") && list.equals("note2", "WARN")) || (list.equals("type_main", "A") && list.equals("type_sub", "T"))) {
                bgcolor = "#FFE580";
            } else if ((list.equals("type_main", "G") && list.equals("type_sub", "T") && list.equals("note2", "ERR")) || "ERROR".equals(task)) {
                bgcolor = "#FEA9A9";
            }
            txt.a("    <tr style=\"background-color:" + bgcolor + "\">");
            txt.a("    <td>" + list.i + "</td>");
            txt.a("    <td>" + CoreUtils.toSubstring(list.getString("time"), 11, 12) + "</td>");
            // Each gap cell's id carries list.i, so the script at the end can find the cell with
            // the largest gap.
            txt.a("    <td class=\"jskui_right\" id=\"max_seq_" + list.i + "\">" + CoreUtils.toComma(df.format(duration / 1000000000.0)) + "</td>");
            txt.a("    <td>" + task + "</td>");
            txt.a("    <td>" + statenm + "</td>");
            txt.a("    <td class=\"jskui_left\">" + note + "</td>");
            txt.a("    </tr>");
        }

        // An empty list gets a single No data found row.
        if (list.isNull()) {
            txt.a("    <tr>");
            txt.a("    <td colspan=\"6\" style=\"height:100px\">No data found.</td>");
            txt.a("    </tr>");
        }

        txt.a("    </table>");
        txt.a("    </div>");
        txt.a("</div>");

        txt.a("<script type=\"text/javascript\">");
        // Without an end entry, the total is shown with a trailing +, marking a request that was
        // not seen to finish.
        if (end_flag) {
            txt.a("    jskfn.getId(\"id_elapsed\").innerHTML=\"" + CoreUtils.toComma(CoreUtils.toString(df.format(total / 1000000000.0))) + "\";");
        } else {
            txt.a("    jskfn.getId(\"id_elapsed\").innerHTML=\"" + CoreUtils.toComma(CoreUtils.toString(df.format(total / 1000000000.0))) + "+\";");
        }
        // Highlights the gap cell of max_seq in red with white text. The try absorbs a missing
        // element, for example when the table has no rows.
        txt.a("try{jskfn.getId(\"max_seq_" + max_seq + "\").style.backgroundColor=\"#EA4335\";jskfn.getId(\"max_seq_" + max_seq + "\").style.color=\"#FFFFFF\";jskfn.getId(\"max_seq_" + max_seq + "\").style.fontSize=\"14px\";}catch(e){}");
        txt.a("</script>");
        txt.a("</form>");
        txt.a("</body>");
        txt.a("</html>");
        toPrint(txt);
    }
}
