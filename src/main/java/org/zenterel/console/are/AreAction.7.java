package org.zenterel.console.are;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import zenterel.platform.HtmlUtils;
import zenterel.platform.SystemChannel;

import org.zenterel.framework.core.CoreUtils;
import org.zenterel.framework.core.DData;
import org.zenterel.framework.core.DList;
import org.zenterel.framework.core.JConfig;
import org.zenterel.framework.core.JConfigEx;
import org.zenterel.framework.core.JDataFactory;
import org.zenterel.framework.core.JDataSource;
import org.zenterel.framework.core.hs.ApplicationMaster;
import org.zenterel.framework.core.hs.PropertiesBean;
import org.zenterel.framework.core.hs.Txt;
import org.zenterel.framework.web.annotation.Control;
import org.zenterel.framework.web.annotation.Link;
import org.zenterel.platform.common.CommonUtils;

@Control(40)
public class AreAction extends SystemChannel
{
	@Link("/jstarkconsole/are/are_properties_config_ex.do")
	public void doArePropertiesConfigEx() throws Exception
	{
		if(ro.isInsideRequest() && ro.isPost() && ro.equals("init_flag","yes"))
		{
			JConfigEx.getInstance(ro.getString("j_tab"));
			PropertiesBean amap=(PropertiesBean)JConfigEx.properties_map.get(ro.getString("j_tab"));
			amap.pmap=null;
		}
		JConfigEx amap_list=JConfigEx.getInstance(ro.getString("j_tab"));
		ro.set("last_time",amap_list.getLastDate(ro.getString("j_tab")));
		if(ro.isPost() && ro.equals("init_flag","yes"))
		{
			ro.set("init","Y");
		}
		PropertiesBean amap=(PropertiesBean)JConfigEx.properties_map.get(ro.getString("j_tab"));
		ConcurrentHashMap<String,String> alist=amap.pmap;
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
		txt.a(new StringBuilder().append("        document.jskform.action = jskfn_open_url(\"/jstarkconsole/are/are_properties_config_ex.do\")+\"?j_tab=").append(URLEncoder.encode(ro.getString("j_tab"),"UTF-8")).append("\";").toString());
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
		ro.set("j_cate","B");
		txt.a(getCate());
		txt.a("</div>");
		txt.a("<div class=\"jskui_main\">");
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
				if(namec.indexOf("PROPERTIES.")>-1){
					String nameca=namec.split("[.]")[1];
					tablist.add(new String[]{nameca,nameca});
				}
			}
		}
		txt.a(HtmlUtils.getTabList(ro,tablist,true,110));
		txt.a("    <div class=\"jskui_button_bar\">");
		txt.a(new StringBuilder().append("    <table border=\"0\" width=\"100%\"><tr><td align=\"left\"><button type=\"button\" onclick=\"fn_init(); return false;\">Reset</button></td>").append("<td align=\"right\">Last Data Load Date : ").append(ro.getString("last_time")).append("</td></tr></table>").toString());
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
			if("X".equals(ApplicationMaster.properties_encode.get(key)))
			{
				value="*******";
			}
			txt.a("    <tr>");
			txt.a(new StringBuilder().append("       <td>").append(i).append("</td>").toString());
			txt.a(new StringBuilder().append("       <td class=\"jskui_left\">").append(key).append("</td>").toString());
			txt.a(new StringBuilder().append("       <td class=\"jskui_left\">").append(value).append("</td>").toString());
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
		ro.set("j_cate","C");
		txt.a(getCate());
		txt.a("</div>");
		txt.a("<div class=\"jskui_main\">");
		ro.set("j_tab","A");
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
		txt.a("    <th width=\"180\" class=\"jskui_left\">Url</th>");
		txt.a(new StringBuilder().append("    <td class=\"jskui_left\">").append(meta.getString("URL")).append("</td>").toString());
		txt.a("    </tr>");
		txt.a("    <tr>");
		txt.a("    <th class=\"jskui_left\">User Name</th>");
		txt.a(new StringBuilder().append("    <td class=\"jskui_left\">").append(meta.getString("USERNAME")).append("</td>").toString());
		txt.a("    </tr>");
		txt.a("    <tr>");
		txt.a("    <th class=\"jskui_left\">Database Product Name</th>");
		txt.a(new StringBuilder().append("    <td class=\"jskui_left\">").append(meta.getString("DATABASEPRODUCTNAME")).append("</td>").toString());
		txt.a("    </tr>");
		txt.a("    <tr>");
		txt.a("    <th class=\"jskui_left\">Database Product Version</th>");
		txt.a(new StringBuilder().append("    <td class=\"jskui_left\">").append(meta.getString("DATABASEPRODUCTVERSION")).append("</td>").toString());
		txt.a("    </tr>");
		txt.a("    <tr>");
		txt.a("    <th class=\"jskui_left\">Driver Name</th>");
		txt.a(new StringBuilder().append("    <td class=\"jskui_left\">").append(meta.getString("DRIVERNAME")).append("</td>").toString());
		txt.a("    </tr>");
		txt.a("    <tr>");
		txt.a("    <th class=\"jskui_left\">Driver Version</th>");
		txt.a(new StringBuilder().append("    <td class=\"jskui_left\">").append(meta.getString("DRIVERVERSION")).append("</td>").toString());
		txt.a("    </tr>");
		txt.a("    </table>");
		txt.a("    </div>");
		txt.a("</div>");
		txt.a("</form>");
		txt.a("</body>");
		txt.a("</html>");
		toPrint(txt);
	}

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
		txt.a("        jskfn_popup_middle(\"query_information\", jskfn_open_url(\"/jstarkconsole/are/are_jdcp_query.do\")+\"?pool_id=\"+pool_id, i_screen_with, i_screen_height, 1, 1);");
		txt.a("    };");
		txt.a("    var v_pool_id;");
		txt.a("    function fn_force_close(pool_id)");
		txt.a("    {");
		txt.a("        v_pool_id=pool_id;");
		txt.a("        parent.jskfn_confirm(\"Are you sure?\\nThis connection pool will be closed.\", fn_force_close_save);");
		txt.a("    };");
		txt.a("    function fn_force_close_save()");
		txt.a("    {");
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
		txt.a(new StringBuilder().append("    <td width=\"200\" class=\"jskui_left\">").append(JDataFactory.getMaxCount()).append("</td>").toString());
		txt.a("    <th width=\"170\">Min Count</th>");
		txt.a(new StringBuilder().append("    <td class=\"jskui_left\">").append(JDataFactory.getMinCount()).append("</td>").toString());
		txt.a("    </tr>");
		txt.a("    <tr>");
		txt.a("    <th>Pool Count</th>");
		txt.a(new StringBuilder().append("    <td class=\"jskui_left\">").append(JDataFactory.getPoolCount()).append("</td>").toString());
		txt.a("    <th>Timeout Count</th>");
		txt.a(new StringBuilder().append("    <td class=\"jskui_left\">").append(JDataFactory.getTimeoutCount()).append("</td>").toString());
		txt.a("    </tr>");
		txt.a("    <tr>");
		txt.a("    <th>Active Count</th>");
		txt.a(new StringBuilder().append("    <td class=\"jskui_left\">").append(JDataFactory.getActiveCount()).append("</td>").toString());
		txt.a("    <th>Unassigned Count</th>");
		txt.a(new StringBuilder().append("    <td class=\"jskui_left\">").append(JDataFactory.getUnassignedCount()).append("</td>").toString());
		txt.a("    </tr>");
		txt.a("    <tr>");
		txt.a("    <th>Waiting Count</th>");
		txt.a(new StringBuilder().append("    <td class=\"jskui_left\">").append(JDataFactory.getWaitingCount()).append("</td>").toString());
		txt.a("    <th>Exception Count</th>");
		txt.a(new StringBuilder().append("    <td class=\"jskui_left\">").append(JDataFactory.getExceptionCount()).append("</td>").toString());
		txt.a("    </tr>");
		txt.a("    <tr>");
		txt.a("    </tr>");
		txt.a("    </table>");
		txt.a("    </div>");
		CopyOnWriteArrayList pool_list=JDataFactory.getPoolList();
		long notTime=System.currentTimeMillis();
		boolean run_flag=false;
		boolean close_flag=false;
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
				if(ds.getIsRunnig()){
					bgcolor="#F3D71C";
				}
				else if(ds.getIsClosed()){
					bgcolor="#FFFFFF";
				}
				else{
					bgcolor="#FCE9C6";
				}
				if(ds.getIsRunnig()){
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
				txt.a(new StringBuilder().append("    <tr style=\"background-color:").append(bgcolor).append("\">").toString());
				txt.a(new StringBuilder().append("    <td>").append(ds.getPoolId()+1).append("</td>").toString());
				txt.a(new StringBuilder().append("    <td>").append(status).append("</td>").toString());
				txt.a(new StringBuilder().append("    <td>").append(ds.getCreationTime()).append("</td>").toString());
				txt.a("    <td>");
				if(run_flag){
					txt.a(CoreUtils.getElapseShort(notTime-ds.getLastTime()));
				}
				else{
					txt.a(ds.getLastAccessTime());
				}
				txt.a("</td>");
				txt.a(new StringBuilder().append("    <td class=\"jskui_left\">").append(ds.getRunningClassMethodName()).append("</td>").toString());
				String query="--::PARAMS<br />";
				query+=ds.getRunningQueryParams().replaceAll(" ","&nbsp;").replaceAll("\n","<br />");
				query+="<br />--::QUERY<br />";
				query+=CoreUtils.toHtml(ds.getRunningQuery()).replaceAll("\n","<br />");
				txt.a("    <td>");
				if(!"".equals(ds.getRunningQuery())){
					txt.a(new StringBuilder().append("<button type=\"button\" class=\"jskui_button_small\" onclick=\"fn_query_view('").append(i).append("'); return false;\">Query</button>").toString());
				}
				txt.a("</td>");
				txt.a("    <td>");
				txt.a(new StringBuilder().append("<div style=\"display:none\" id=\"pqdata_").append(i).append("\" >").append(query).append("</div>    </td>").toString());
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
}
