package org.zenterel.console.are;

import java.lang.management.CompilationMXBean;
import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;
import java.util.List;

import zenterel.framework.ZenteRelBase;
import zenterel.platform.HtmlUtils;
import zenterel.platform.SystemChannel;

import org.zenterel.framework.core.CoreUtils;
import org.zenterel.framework.core.DList;
import org.zenterel.framework.core.hs.ApplicationMaster;
import org.zenterel.framework.core.hs.RedisPool;
import org.zenterel.framework.core.hs.Txt;
import org.zenterel.framework.web.annotation.Control;
import org.zenterel.framework.web.annotation.Link;
import org.zenterel.platform.common.CommonUtils;
import org.zenterel.utils.DateUtils;

import redis.clients.jedis.Jedis;

/**
 * Console controller for the runtime pages. Each handler builds the whole HTML page into a Txt and
 * sends it with toPrint, so nothing reaches the client if a step throws first.
 */
@Control(40)
public class AreAction  extends SystemChannel
{
	@Link("/jstarkconsole/are/are_system.do")
	public void doAreSystem() throws Exception 
	{
		// Gives j_tab a value when the request has none, so the hidden field below is filled.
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
			// These letters must match the second element of each tablist entry below; a tab whose
			// letter has no branch here does nothing when clicked.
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
			// This reads j_tab before line 104 overwrites it. The hidden field therefore carries
			// the request's value, or "A" from setDefault, not the tab forced below.
			txt.a("<input type=\"hidden\" name=\"j_tab\" id=\"j_tab\" value=\"" + toAttr(ro.getString("j_tab")) + "\" />");
		
			txt.a("<div class=\"jskui_header\">");
			// Set just before the argument-less getCate(), so anything that call reads from ro
			// sees category "A".
			ro.set("j_cate","A");
			txt.a( this.getCate() );
			txt.a("</div>");
			
			
			txt.a("<div class=\"jskui_main\">");
			// Forced to "A" after the hidden field is written and before getTabList(ro, ...). The
			// Information tab is marked current whatever the request sent.
			ro.set("j_tab","A");
			
			// Tabs appear in the order they are added, with Information ("A") last. Each entry is
			// {label, letter}.
			DList tablist = new DList();
			tablist.add(new String[]{"Thread","B"});
			tablist.add(new String[]{"Basic Memory","C"});
			tablist.add(new String[]{"Advanced Memory","D"});
			tablist.add(new String[]{"GC","E"});
			tablist.add(new String[]{"Redis","G"});
			tablist.add(new String[]{"Information","A"});
			
			txt.a( HtmlUtils.getTabList(ro,tablist,true,130) );
			
			
			Runtime rt = Runtime.getRuntime();    
			int processors = rt.availableProcessors();
			
			String serverip = ApplicationMaster.getIp();
			String serverhostname = ApplicationMaster.getHostname();

			
			// Both values are in milliseconds. The start time is since the epoch; the uptime is
			// since JVM start.
			long jvmStartTime =  ManagementFactory.getRuntimeMXBean().getStartTime();
			long jvmUpTime = ManagementFactory.getRuntimeMXBean().getUptime();
			RuntimeMXBean runtimeMXBean = ManagementFactory.getRuntimeMXBean();
			List arguments = runtimeMXBean.getInputArguments();
			
			
			txt.a("    <div class=\"jskui_group\">");
			txt.a("    <table class=\"jskui_table jskui_nostripe_y\">");
		
			txt.a("    <tr>");
			txt.a("    <th width=\"200\" class=\"jskui_left\">Now Time</th>");
			txt.a("    <td class=\"jskui_left\">" + DateUtils.getTime() + "</td>" );
			txt.a("    </tr>");
		
			txt.a("    <tr>");
			txt.a("    <th class=\"jskui_left\">Server Start Time</th>");
			txt.a("    <td class=\"jskui_left\">" + DateUtils.getTime("",jvmStartTime) + "</td>" );
			txt.a("    </tr>");
		
			txt.a("    <tr>");
			txt.a("    <th class=\"jskui_left\">Operating Hour</th>");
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
			txt.a("    <td class=\"jskui_left\">" + ro.getRequest().getServerPort() + "</td>" );
			txt.a("    </tr>");
			
			
			
			txt.a("    <tr>");
			txt.a("    <th class=\"jskui_left\">ZENTEREL FRAMEWORK Version</th>");
			txt.a("    <td class=\"jskui_left\">" + ApplicationMaster.version + " &nbsp;&nbsp;&nbsp;&nbsp;<a onclick=\"window.open('http://framework.example')\">http://framework.example</a></td> ");
			txt.a("    </tr>");
			
			txt.a("    <tr>");
			txt.a("    <th class=\"jskui_left\">ZENTEREL HOME</th>");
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
			txt.a("    <td class=\"jskui_left\">" + ZenteRelBase.properties_auto_reload + "</td> ");
			txt.a("    </tr>");
			

			txt.a("    <tr>");
			txt.a("    <th class=\"jskui_left\">Web Context-Path</th>");
			txt.a("    <td class=\"jskui_left\">" + ApplicationMaster.jcontext + "</td>" );
			txt.a("    </tr>");
			
			txt.a("    <tr>");
			txt.a("    <th class=\"jskui_left\">System Context Root Path</th>");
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
			txt.a("    <td class=\"jskui_left\">" + CoreUtils.toLong(ApplicationMaster.getPid()) + "</td>" );
			txt.a("    </tr>");

			txt.a("    <tr>");
			txt.a("    <th class=\"jskui_left\">JVM Options</th>");
			txt.a("    <td class=\"jskui_left\">");
			// The first option gets no leading break, so three options produce a<br />b<br />c.
			for(int i=0;i<arguments.size();i++)
			{
				String ipstr = (String)arguments.get(i);
				if(i>0) {txt.a("<br />");}
				txt.a(ipstr);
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
			txt.a("    <td><textarea style=\"width:100%;height:100px;border:0px;font-size:8pt\">" + System.getProperty("java.class.path") + "</textarea></td>" );
			txt.a("    </tr>");
			
			txt.a("    <tr>");
			txt.a("    <th class=\"jskui_left\">Java Library Path</th>");
			txt.a("    <td><textarea style=\"width:100%;height:100px;border:0px;font-size:8pt\">" + System.getProperty("java.library.path") + "</textarea></td>" );
			txt.a("    </tr>");
			
			txt.a("    <tr>");
			txt.a("    <th class=\"jskui_left\">Java Ext Directorys</th>");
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

			// Not every JVM sets this property. The row is written only when it exists, so the
			// page never shows "null" here.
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

			
			// The property is fetched once for the null check and again for the search. The
			// WebLogic row appears only when the launch command contains "weblogic".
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
			// Multiplied by 1000 because getElapse is given milliseconds (compare jvmUpTime
			// above). This treats session_timeout as seconds: 1800 becomes 1800000 ms.
			txt.a("    <td class=\"jskui_left\">" +  CoreUtils.getElapse(ApplicationMaster.session_timeout*1000)   + "</td>" );
			txt.a("    </tr>");
			
			// getCompilationMXBean returns null on a JVM without a compilation system.
			// getTotalCompilationTime throws when time monitoring is unsupported. The catch lets
			// the rest of the table still render in both cases.
			try
			{
				CompilationMXBean cpbean = ManagementFactory.getCompilationMXBean();
				txt.a("    <tr>");
				txt.a("    <th class=\"jskui_left\">Compliers Name</th>");
				txt.a("    <td class=\"jskui_left\">" + cpbean.getName() + "</td>" );
				txt.a("    </tr>");
				
				txt.a("    <tr>");
				txt.a("    <th class=\"jskui_left\">Total Compilation Time</th>");
				// The raw value is milliseconds, shown without formatting.
				txt.a("    <td class=\"jskui_left\">" +  cpbean.getTotalCompilationTime()  + "</td>" );
				txt.a("    </tr>");
			}
			catch(Exception e){}
			txt.a("    </table>");
			
			txt.a("    </div>");
			
			txt.a("</div>");

			
			txt.a("</form>");
		}
		txt.a("</body>");
		txt.a("</html>");
		
		toPrint(txt);	
	}
	
	
	
	
	@Link("/jstarkconsole/are/are_redis.do")
	public void doAreRedis() throws Exception 
	{
		// Starts empty, so the page still renders with an empty cell when there is no pool or when
		// any Redis call fails; those exceptions are dropped.
		String info = "";
		try
		{
			// When no pool exists, Redis is never contacted and info stays empty.
			if(RedisPool.getInstance().jedispool!=null)
			{
				Jedis jedis = RedisPool.getInstance().jedispool.getResource();
				try
				{
					info = jedis.info();
				}
				finally
				{
					// Closing in finally hands the connection back even when info() throws.
					jedis.close();
				}
			}
		}
		catch(Exception ex){}
		
		
		// Same default as the system page, so the hidden field is filled even though the tab is
		// forced to "G" later.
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
			txt.a("<input type=\"hidden\" name=\"j_tab\" id=\"j_tab\" value=\"" + toAttr(ro.getString("j_tab")) + "\" />");
		
			txt.a("<div class=\"jskui_header\">");
			ro.set("j_cate","A");
			txt.a( this.getCate() );
			txt.a("</div>");
			
			
			txt.a("<div class=\"jskui_main\">");
			// Forced to "G" after the hidden field is written, so the tab list marks Redis as
			// current.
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
			// Redis INFO lines end in CRLF. Replacing only \r puts a break before each remaining
			// \n, and HTML folds that \n into whitespace.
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
		if(s==null) {return null;}
		// The initial size is only a lower bound; the builder grows when escapes lengthen the
		// text.
		StringBuilder sb = new StringBuilder(s.length());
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
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
