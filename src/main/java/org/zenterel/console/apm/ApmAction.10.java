package org.zenterel.console.apm;

import java.io.File;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import zenterel.platform.HtmlUtils;
import zenterel.platform.SystemChannel;

import org.zenterel.framework.core.CoreUtils;
import org.zenterel.framework.core.DData;
import org.zenterel.framework.core.DList;
import org.zenterel.framework.core.HttpRequest;
import org.zenterel.framework.core.JConfig;
import org.zenterel.framework.core.JConfigEx;
import org.zenterel.framework.core.JLog;
import org.zenterel.framework.core.hs.ApplicationMaster;
import org.zenterel.framework.core.hs.FileInfoUtils;
import org.zenterel.framework.core.hs.MeteorManager;
import org.zenterel.framework.core.hs.Txt;
import org.zenterel.framework.web.annotation.Control;
import org.zenterel.framework.web.annotation.Link;
import org.zenterel.platform.common.CommonUtils;

/**
 * Console pages for the application monitor: a listing and download of log files, and a paged view
 * of tracked requests. All HTML is built as text, so every request or list value goes through
 * escapeHtml, and also through escapeJs first when it lands inside a JavaScript string.
 */
@Control(40)
public class ApmAction extends SystemChannel
{
    /**
     * Lists files in LOGFILE.path whose names end with LOGFILE.ext, sorted by name, and shows the
     * total size of every regular file in that directory.
     */
    @Link("/jstarkconsole/apm/apm_consolelog_file.do")
	public void doApmConsoleLogFile() throws Exception
	{
		DList list = new DList();
		JConfig conf = JConfig.getInstance();
		
		String log_path = conf.getString("LOGFILE.path");
		log_path = CoreUtils.toConvertPath(log_path);
		
		String log_ext = conf.getString("LOGFILE.ext");
		
		// listFiles() returns null when the path is not a readable directory; the page then shows
		// an empty table and a total of 0.
		File[] entry = new File(log_path).listFiles();
    	
		long log_file_size = 0;
		
		if(entry != null)
		{
			// Uses the JVM's default locale and time zone for the "Last Modify" column.
			DateFormat dateFormat = DateFormat.getDateTimeInstance();
	        
    		String name = null, date = null, size = null;
    		
	    	for(int i=0; i<entry.length; i++)
	    	{
	    		// Skips directories and any entry that is not a regular file, so neither is
	    		// counted in the total.
	    		if(entry[i].isDirectory()
	    		|| !entry[i].isFile()){ continue; }
	    		
	    		name = entry[i].getName();
	    		date = dateFormat.format(new Date(entry[i].lastModified()));
	    		size = FileInfoUtils.convertFileSize(entry[i].length());
	    		
	    		// every file counts toward the total size, only log files are listed
	    		log_file_size += entry[i].length();
	    		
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
        ro.set("j_cate", "C");
        txt.a(getCate());
        txt.a("</div>");
        txt.a("<div class=\"jskui_main\">");
        txt.a("    <div class=\"jskui_button_bar\">");
        txt.a("<table border=\"0\" width=\"100%\">");
        txt.a("<tr>");
        txt.a("<td align=\"left\">LOGGING WATCHER : ");
        if(ApplicationMaster.is_logging)
        { txt.a("ON"); }
        else{ txt.a("OFF"); }
        txt.a("</td>");
        txt.a("<td align=\"right\">");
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
        
        list.setSort("name", "asc");
		while(list.next())
		{
	        txt.a("    <tr onclick=\"jskfn_tr_click_one(this);\" onmouseover=\"jskfn_tr_mouseover(this);\" onmouseout=\"jskfn_tr_mouseout(this);\">");
	        txt.a("       <td>" + list.i + "</td>");
	        // escapeJs runs first so the name is a valid JS string literal. escapeHtml runs second
	        // because the browser HTML-decodes the onclick attribute before running it.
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
     * Sends the named file from the log directory as a download. When "file" is absent or empty,
     * nothing is written to the response.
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
		    // Each KSC5601 byte of the name becomes one ISO-8859-1 char, so the raw bytes reach
		    // the download header unchanged.
		    String filename = new String(name.getBytes("KSC5601"),"ISO-8859-1");
			HttpRequest.toFileDownload(ro, path + name, filename);
		}
	}

    /**
     * Reconnect action. It re-enables only the watchers configured to start, always turns logging
     * on, then renders the tracking page. If the connection fails again, that page clears the
     * flags and shows Reconnect once more.
     */
    @Link("/jstarkconsole/apm/apm_tracking_again.do")
	public void doApmTrackingAgain() throws Exception
	{
    	Thread.currentThread().setName("ZENTEREL FRAMEWORK THREAD");

        if(JConfigEx.getInstance("watch").getBoolean("watch", "TRACKING.startup"))
        { ApplicationMaster.is_tracking = true; }

		if(JConfigEx.getInstance("watch").getBoolean("watch", "PERFORMANCE.startup"))
        { ApplicationMaster.is_performance = true; }

		ApplicationMaster.is_logging = true;
		doApmTracking();
	}
	
    /**
     * Paged list of tracked requests for one date and type. tcount is kept between requests so
     * that paging works on a fixed number of entries.
     */
    @Link("/jstarkconsole/apm/apm_tracking.do")
	public void doApmTracking() throws Exception
	{
		ro.setDefault("tdate", CoreUtils.getTime("yyyy-MM-dd"));
		ro.setDefault("ttype", "TRACKING");
		ro.setDefault("j_page_row", 20);
		
		DList list = new DList();
		
		long tm_count = 0;
		
		if(ApplicationMaster.is_tracking)
		{
			MeteorManager mm = MeteorManager.getInstance();
			
			try
			{
				// A failure here sets the shared static flag to false for every later request. The
				// count stays 0 and the page then shows the Reconnect alert.
				tm_count = mm.getTrackingMaxCount(ro.getString("tip"), ro.getString("ttype"), ro.getString("tdate"));
			}
			catch(Exception e)
			{
				ApplicationMaster.is_tracking = false;
				
				SimpleDateFormat format = new SimpleDateFormat ("yyyyMMddHHmmss");
				String timestamp = format.format(new Date());
				
				JLog.sys("[" + ApplicationMaster.hostname + ":" + ApplicationMaster.uid + "]\u2235" 
						+ timestamp + "\u318d" + "JSTARKFRAMEWORK TRACKING STOP");
			}
			
			// tcount is a snapshot of the entry count. It is set from the current maximum only
			// when empty, which happens on the first view and after the date, type or IP changes.
			// After that it is only lowered. For example, with 500 entries on first view, tcount
			// stays 500 while new entries arrive, so pages do not shift. If the maximum drops to
			// 30, tcount becomes 30.
			ro.setDefault("tcount", tm_count);
			if(tm_count < ro.getLong("tcount"))
			{ ro.set("tcount", tm_count); }

			// The pager counts all current entries (tm_count), not the tcount snapshot.
			ro.set("jskroot_list_count", tm_count);
			ro.set("jskroot_list_page", ro.getPage("j_page"));
			// This must be set before the data call below, which reads the page size back as
			// jskroot_list_page_row.
			ro.set("jskroot_list_page_row", ro.getString("j_page_row"));
			
			try
			{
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
        // Clearing tcount makes the server take a new count snapshot for the new date.
        txt.a("        jskfn.getId(\"tcount\").value=\"\";");
        txt.a("        document.jskform.action = jskfn_open_url(\"/jstarkconsole/apm/apm_tracking.do\");");
        txt.a("        jskfn_document(document.jskform);");
        txt.a("    };");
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
        txt.a("    function fn_type_ip(tip)");
        txt.a("    {");
        // Index 5 is the "IP" option. This depends on the option order in the ttype select below.
        txt.a("        jskfn.getId(\"ttype\").selectedIndex=5;");
        txt.a("        jskfn.getId(\"tcount\").value=\"\";");
        txt.a("        jskfn.getId(\"tip\").style.display=\"inline\";");
        txt.a("        jskfn.getId(\"tip\").value=tip;");
        txt.a("        fn_search();");
        txt.a("    };");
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
        ro.set("j_cate", "F");
        txt.a(getCate());
        txt.a("</div>");
        txt.a("<div class=\"jskui_main\">");
        // a watcher configured to start but no longer running means the connection was lost
        if((JConfigEx.getInstance("watch").getBoolean("watch", "TRACKING.startup") && !ApplicationMaster.is_tracking)
        || (JConfigEx.getInstance("watch").getBoolean("watch", "PERFORMANCE.startup") && !ApplicationMaster.is_performance))
        {
			// All three flags are cleared together. Monitoring stays off until the Reconnect
			// button goes through apm_tracking_again.do.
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
	        txt.a("<select name=\"ttype\" id=\"ttype\" onchange=\"fn_type_change()\">");
	        txt.a("<option value=\"TRACKING\" " + (ro.equals("ttype", "TRACKING")?" selected=\"selected\" ":"") + ">All</option>");
	        txt.a("<option value=\"ERROR\" " + (ro.equals("ttype", "ERROR")?" selected=\"selected\" ":"") + ">Error</option>");
	        txt.a("<option value=\"WARN\" " + (ro.equals("ttype", "WARN")?" selected=\"selected\" ":"") + ">Warning</option>");
	        txt.a("<option value=\"404\" " + (ro.equals("ttype", "404")?" selected=\"selected\" ":"") + ">404</option>");
	        txt.a("<option value=\"BLOCK\" " + (ro.equals("ttype", "BLOCK")?" selected=\"selected\" ":"") + ">Block</option>");
	        txt.a("<option value=\"IP\" " + (ro.equals("ttype", "IP")?" selected=\"selected\" ":"") + ">IP</option>");
	        txt.a("</select>");
			txt.a("<input type=\"text\" name=\"tcount\" id=\"tcount\" value=\"" + escapeHtml(ro.getString("tcount")) + "\" style=\"text-align:center;width:100px\" readonly=\"readonly\" />");
			txt.a("<input type=\"text\" name=\"tip\" id=\"tip\" value=\"" + escapeHtml(ro.getString("tip")) + "\" style=\"text-align:center;width:200px;" + (!ro.equals("ttype","IP")?"display:none":"") + "\" />");
	        txt.a("    </td>");
	        txt.a("    <td class=\"jskui_center\" width=\"100px\" style=\"padding:3px\">");
	        txt.a("    <button type=\"button\" onclick=\"fn_search(); return false;\">Search</button>");
	        txt.a("    </td>");
	        txt.a("    </tr>");
	        txt.a("    </table>");
	        txt.a("    </div>");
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
		        // Only one status mark is shown, in this order of precedence: blocked, error,
		        // warning, 404, unfinished, then a finished request.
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
		        // elasped is divided by 1,000,000 and shown with one decimal. For example, 1234567
		        // is shown as 1.2.
		        txt.a("       <td class=\"jskui_right\">" + CoreUtils.toComma(CoreUtils.toString(df.format(((double)list.getLong("elasped") / (double)1000000)))) + "</td>");
		        txt.a("       <td class=\"jskui_left\" style=\"cursor:pointer\" onclick=\"fn_tracking_view('" + escapeHtml(escapeJs(list.getString("tracking_id"))) +"'); return false;\">" + escapeHtml(list.getString("url")) + "</td>");
		        txt.a("       <td><a href=\"javascript:fn_type_ip('" + escapeHtml(escapeJs(list.getString("client_ip"))) + "')\">" + escapeHtml(list.getString("client_ip")) + "</a></td>");
		        // A client_id holding the text "null" is shown as an empty cell.
		        txt.a("       <td>" + (list.equals("client_id", "null") ? "" : escapeHtml(list.getString("client_id"))) + "</td>");
		        txt.a("    </tr>");
			}
	        txt.a("    </table>");
	        txt.a("    </div>");
	        txt.a("    </div>");
	        // Page sizes offered are 20, 40, 80, 150 and 300. The default of 20 comes from
	        // j_page_row above.
	        txt.a("    <div class=\"jskui_group jskui_center\"><table width='100%' style='padding:0px'><tr><td width='100' style='padding:0px'></td><td style='padding:0px'>" + HtmlUtils.getPageList(ro) + "</td><td width='100' class='jskui_right' style='padding:0px'><select id='j_page_row' name='j_page_row' onchange='fn_page_row()'><option value='20' " + (ro.equals("j_page_row", "20") ? " selected='selected' ":"") + ">20</option><option value='40' " + (ro.equals("j_page_row", "40") ? " selected='selected' ":"") + ">40</option><option value='80' " + (ro.equals("j_page_row", "80") ? " selected='selected' ":"") + ">80</option><option value='150' " + (ro.equals("j_page_row", "150") ? " selected='selected' ":"") + ">150</option><option value='300' " + (ro.equals("j_page_row", "300") ? " selected='selected' ":"") + ">300</option></select></td></tr></table></div>");
        }
        txt.a("</div>");
        txt.a("</form>");
        txt.a("</body>");
        txt.a("</html>");
        toPrint(txt);
	}    

	/**
	 * Escapes the five HTML-significant characters, including both quote kinds, so the result is
	 * usable in text and in either single- or double-quoted attributes. A null input gives an
	 * empty string.
	 */
	private static String escapeHtml(String s)
	{
		if(s == null) { return ""; }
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
}
