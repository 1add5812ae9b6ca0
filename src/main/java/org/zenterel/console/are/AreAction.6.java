package org.zenterel.console.are;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import zenterel.platform.HtmlUtils;
import zenterel.platform.SystemChannel;

import org.zenterel.framework.core.CoreUtils;
import org.zenterel.framework.core.DList;
import org.zenterel.framework.core.JConfig;
import org.zenterel.framework.core.hs.ApplicationMaster;
import org.zenterel.framework.core.hs.TrackingMap;
import org.zenterel.framework.core.hs.Txt;
import org.zenterel.framework.watch.ZenteRelCollectorAnnotations;
import org.zenterel.framework.web.annotation.AnnotationsManager;
import org.zenterel.framework.web.annotation.Control;
import org.zenterel.framework.web.annotation.Link;
import org.zenterel.platform.common.CommonUtils;

@Control(40)
public class AreAction extends SystemChannel
{

	/**
	 * Shows every configuration entry, sorted by key. A confirmed POST with init_flag=yes first
	 * clears the configuration map and TrackingMap.hidden_url.
	 */
	@Link("/jstarkconsole/are/are_properties_config.do")
	public void doArePropertiesConfig() throws Exception
	{
		// The reset runs only for an inside request sent as a POST with init_flag=yes.
		// fn_init_save in the page script sets that hidden field and posts the form back to this
		// URL.
		if(ro.isInsideRequest())
		{
			if(ro.isPost())
			{
				if(ro.equals("init_flag", "yes"))
				{
					JConfig conf_init = JConfig.getInstance();
					
					conf_init.configmap	= null;
					
					TrackingMap.hidden_url = null;
				}
			}
		}
		
		// The TreeMap copy below throws NullPointerException if configmap is still null. So after
		// a reset this page relies on getInstance or getLastDate having refilled it.
		JConfig conf_list = JConfig.getInstance();
		
		ro.set("last_time", conf_list.getLastDate());
		
		// This flag only drives the "Finished." banner further down.
		if(ro.isPost())
		{
			if(ro.equals("init_flag", "yes"))
			{
				ro.set("init", "Y");
			}
		}
		
		ConcurrentHashMap list = conf_list.configmap;
		// Copying into a TreeMap sorts the rows by key in natural String order. It also gives a
		// snapshot, so entries changed during rendering don't shift the loop.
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
		// Tab codes A, C and D open the three fixed pages. Any other code, such as "mail", opens
		// are_properties_config_ex.do?j_tab=mail. The codes must match the second element of each
		// tablist entry.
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
		
		// Set before getCate() and getTabList(), which are given ro after these values are stored.
		ro.set("j_cate", "B");
		txt.a(getCate());
		
		txt.a( "</div>");

		txt.a( "<div class=\"jskui_main\">");
		
		ro.set("j_tab","A");
		
		/* Tab */
		DList tablist = new DList();
		
		tablist.add(new String[]{"Application","A"});
		tablist.add(new String[]{"@Link / @Control","C"});
		tablist.add(new String[]{"@Upload","D"});
		
		ConcurrentHashMap clist = conf_list.configmap;
		// This iterates the live ConcurrentHashMap, so the extra tabs come in no fixed order,
		// unlike the sorted rows.
		Set setc = clist.keySet();
		Iterator keysc = setc.iterator();
		
		String namec = null;
		String nameca = null;
		
		if(keysc!=null)
		{
			while(keysc.hasNext())
			{
				namec = (String)keysc.next();
				
				// The text matches anywhere in the key. The tab name is the segment after the
				// first dot: "PROPERTIES.mail" gives tab "mail", and "PROPERTIES.mail.host" gives
				// "mail" as well. One tab is added per matching key.
				if(namec.indexOf("PROPERTIES.")>-1)
				{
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
			// Row numbers start at 1.
			i++;
			
			key		= (String)treeMapIter.next();
			// Values must be Strings, or the cast throws ClassCastException.
			value	= (String)treeMap.get(key);
			
			// A key whose properties_encode entry is "X" has its value shown as a fixed mask. The
			// map itself is left unchanged.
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

	/**
	 * Lists each registered link, sorted by path, with its target and its LOGIN, POST, UNIQUE and
	 * INSIDE settings. A confirmed reset rescans annotations before the maps are read.
	 */
	@Link("/jstarkconsole/are/are_at_link.do")
	public void doAreAtLink() throws Exception
	{
		if(ro.isInsideRequest())
		{
			if(ro.isPost())
			{
				if(ro.equals("init_flag", "yes"))
				{
					// The rescan must run before annotationsLink and annotationsControl are read
					// below, so the table shows the new result.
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
		
		ConcurrentHashMap amap = AnnotationsManager.annotationsLink;
		ConcurrentHashMap rmap = AnnotationsManager.annotationsControl;
		
		// The sorted snapshot orders rows by link path. Only annotationsLink decides which rows
		// appear.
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
			// annotationsControl is keyed by the target from annotationsLink plus a suffix. A
			// target "pkg.Cls.doX" is looked up as "pkg.Cls.doX@LOGIN", "pkg.Cls.doX@POST_METHOD",
			// and so on.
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
		if(ro.isInsideRequest())
		{
			if(ro.isPost())
			{
				if(ro.equals("init_flag", "yes"))
				{
					// The rescan runs before annotationsUpload is read below.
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

		// Keys are class/method names and values are storage strings. Both must be Strings for the
		// casts in the loop.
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

}
