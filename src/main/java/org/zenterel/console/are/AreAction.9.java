package org.zenterel.console.are;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import zenterel.platform.HtmlUtils;
import zenterel.platform.SystemChannel;

import org.zenterel.framework.core.CoreUtils;
import org.zenterel.framework.core.DData;
import org.zenterel.framework.core.DList;
import org.zenterel.framework.core.JConfig;
import org.zenterel.framework.core.hs.FileInfoUtils;
import org.zenterel.framework.core.hs.PerformanceAgent;
import org.zenterel.framework.core.hs.Txt;
import org.zenterel.framework.web.annotation.Control;
import org.zenterel.framework.web.annotation.Link;
import org.zenterel.platform.common.CommonUtils;

/**
 * Console pages for the database area. Each handler builds a whole HTML page in a Txt and writes
 * it out with toPrint.
 */
@Control(40)
public class AreAction extends SystemChannel
{
	
	/**
	 * Lists the keys of PerformanceAgent.getDbConnectionMap(), sorted. The table is drawn only
	 * when DATABASE.conn_trace is true; otherwise a disabled button names the setting.
	 */
	@Link("/jstarkconsole/are/are_running_query.do")
	public void doAreRunningQuery()
		throws Exception
	{
		JConfig c_config = JConfig.getInstance();
		
		boolean is_conn_trace = c_config.getBoolean("DATABASE.conn_trace");
		
		ConcurrentHashMap cmap = PerformanceAgent.getDbConnectionMap();
		
		Set set2 = cmap.keySet();
	    	
	    // The first pass only counts the keys so the array below can be sized. The map is
	    // concurrent, so a second pass may see a different key set.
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
	    
	    
	    String[] name = new String[j];
		String d_name = "";
		
		Set set = cmap.keySet();
    	
	    Iterator keys = set.iterator();
	    
	    int k=0; 
	    
	    // Any exception while filling the array is swallowed, so the page still renders from
	    // whatever was collected.
	    try  
	    {
	    	if (keys!=null) 
	    	{
	    		while (keys.hasNext()) 
			    {
			    	
			    	name[k] = (String) keys.next();
			    	
			    	k++;
			    }
	    	}
	    }
	    catch(Exception e){ }
	    
	    // Exchange sort, ascending by String.compareTo, which is case-sensitive. For example,
	    // {"b", "a", "C"} ends up as {"C", "a", "b"}.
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
			
			// indexOf(...) != 0 means "does not start with". Keys that begin with this prefix are
			// left out of the list.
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
		// Wrapped in try so that a page with no parent function does not stop the table init on
		// the next line.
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
		
		// Set on ro before getCate() and getTabList(ro, ...) are called. "C" matches the Running
		// Query tab code below.
		ro.set("j_cate", "C");
		
		txt.a(getCate());
		
		txt.a("</div>");
		txt.a("<div class=\"jskui_main\">");
		
		ro.set("j_tab", "C");
		
		DList tablist = new DList();
		
		tablist.add(new String[]{"JDCP", "F"});
		tablist.add(new String[]{"Connection", "A"});
		tablist.add(new String[]{"Execute Query", "B"});
		
		// The Running Query tab appears only when conn_trace is on, but fn_tab still routes "C"
		// either way.
		if (c_config.getBoolean("DATABASE.conn_trace"))
		{
			tablist.add(new String[]{"Running Query", "C"});
		}
		
		tablist.add(new String[]{"Query Trace", "D"});
		tablist.add(new String[]{"Tablespace", "E"});
		
		txt.a(HtmlUtils.getTabList(ro, tablist, true, 130));
		
		// This check and the one below are exclusive, so exactly one of the disabled button or the
		// key table is emitted.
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
				txt.a("               <td>"+list.i+"</td>");
				// Keys are raw text from the map and are escaped before being placed in element
				// content.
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
	
	/**
	 * Applies a delete, then an insert, from a POST, and only then reads the trace map, so the
	 * table shows the result of this request.
	 */
	@Link("/jstarkconsole/are/are_query_trace.do")
	public void doAreQueryTrace()
		throws Exception
	{
		
		
		// A POST carrying both key and program_key deletes first and then inserts.
		if (ro.isInsideRequest() && ro.isPost())
		{
			
			if (!ro.nullString("key"))
			{
				
				PerformanceAgent.setQueryTraceDelete(ro.getString("key"));
			}
		}
		
		if (ro.isInsideRequest() && ro.isPost())
		{
			
			if (!ro.nullString("program_key"))
			{
				
				// remove spaces from the entered program key before registering it
				ro.set("program_key", ro.getString("program_key").replaceAll(" ", ""));
			
				// Only U+0020 spaces are removed; tabs and other whitespace stay in the registered
				// key.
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
			    	// Values are cast to String. A non-String value throws here, and the catch
			    	// below swallows it.
			    	value[k] = (String) cmap.get(name[k]);
			    	
			    	k++;
			    }
	    	}
	    }
	    catch(Exception e){ }
	    
	    // Same exchange sort as the running-query page. value[] is swapped in step with name[] so
	    // each count stays paired with its key.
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
		txt.a("    var v_key;");
		txt.a("    function fn_delete_trace(key)");
		txt.a("    {");
		// The key is held in v_key because fn_delete_trace_save is passed as a callback and takes
		// no arguments.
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
		// Copies the visible field into the hidden program_key, which is the only name the server
		// reads.
		txt.a("        jskfn.getId(\"program_key\").value=jskfn.getId(\"program_name\").value;");
		txt.a("        document.jskform.action = jskfn_open_url(\"/jstarkconsole/are/are_query_trace.do\");");
		txt.a("        jskfn_document(document.jskform);");
		txt.a("    };");
		txt.a("    function fn_trace()");
		txt.a("    {");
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
		// The hidden key and program_key inputs are filled by script just before submit; both post
		// empty otherwise.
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
		Txt txt = new Txt();
		
		// The service is used only for ORACLE. Any failure leaves both lists empty, so the tables
		// below render with headers only.
		AreService service = AreServiceFactory.getInstance();
		
		DList tlist = new DList();
		DList list = new DList();
		
		try
		{
			// Any other DBMS value skips the queries; the page body then shows the unsupported
			// message.
			String dbms = CoreUtils.getDBMS();
			
			if ("ORACLE".equals(dbms))
			{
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
				txt.a("       <td class=\"jskui_right\">"+CoreUtils.toComma(tlist.getString("total_mb"))+"</td>");
				txt.a("       <td class=\"jskui_right\">"+CoreUtils.toComma(tlist.getString("used_mb"))+"</td>");
				txt.a("       <td class=\"jskui_right\">"+CoreUtils.toComma(tlist.getString("free_mb"))+"</td>");
				txt.a("       <td class=\"jskui_right\">"+tlist.getString("used_rate")+"%"+"</td>");
				txt.a("    </tr>");
			}
			
			txt.a("    </table>");
			// Closes the group opened before the DBMS check and opens a second one. The closing
			// div after the if/else ends whichever group is open, keeping the markup balanced in
			// both branches.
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
	
	/**
	 * Maps & < > " ' to entities, so the result can sit in element text and in attributes quoted
	 * either way. Each character is handled once, so an existing "&amp;" becomes "&amp;amp;"; pass
	 * raw text only. Null in gives null out, and string concatenation then prints "null".
	 */
	private static String escapeHtml(String s)
	{
		if (s == null) return null;
		StringBuilder sb = new StringBuilder(s.length());
		for (int i=0; i<s.length(); i++)
		{
			char ch = s.charAt(i);
			switch (ch)
			{
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(ch);
			}
		}
		return sb.toString();
	}
	
	private static String escapeJs(String s)
	{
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
	
}
